/*
 * Screen that hosts FragmentVideoPlayer and keeps it in step with the player service. onCreate
 * adds the fragment once. onReceiveAction maps player broadcasts to finishing the screen or to
 * refreshing the fragment's queue, related list or adapter. Both Back and leaving the app hand
 * playback to the thumb player.
 */
package lanlevan.musicvideo.tubemusic;

import android.os.Bundle;

import lanlevan.musicvideo.tubemusic.fragment.FragmentVideoPlayer;

/**
 * The player screen: the floating player docks at its top, over a space of its height, and
 * {@link FragmentVideoPlayer} shows the queue and the related videos. Leaving it (Back, Home)
 * turns the player back into the popup.
 */
public class TubeMusicVideoPlayerActivity extends TubeMusicFragmentActivity {
    private FragmentVideoPlayer playerFragment;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_video_player;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        playerFragment = (FragmentVideoPlayer) getSupportFragmentManager().findFragmentById(R.id.container);
        // After a configuration change the fragment manager restores the fragment, so a new one is
        // added only on first creation.
        if (playerFragment == null) {
            playerFragment = new FragmentVideoPlayer();
            getSupportFragmentManager().beginTransaction().add(R.id.container, playerFragment).commit();
        }
    }

    public void refreshQueue() {
        playerFragment.refreshQueue();
    }

    @Override
    public void onReceiveAction(String data, String action, int response) {
        // Actions are compared, ignoring case, with the package name plus the suffix given to
        // sendPlayerBroadcast.
        super.onReceiveAction(data, action, response);
        String prefix = getPackageName();
        if (action.equalsIgnoreCase(prefix + ".action.STOP")) {
            finish();
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_LOADING")) {
            refreshQueue();
            playerFragment.refreshRelated();
        } else if (action.equalsIgnoreCase(prefix + ".action.PLAY")
                || action.equalsIgnoreCase(prefix + ".action.ACTION_TOGGLE_PLAY")) {
            playerFragment.refreshAdapter();
        } else if (action.equalsIgnoreCase(prefix + ".action.ACTION_FAVORITE")) {
            // onFavoriteChanged sends response 7 for a new favourite; any other value means the
            // item was unmarked.
            onFavoriteUpdated(data, response == 7, false);
        }
    }

    @Override
    public boolean finishWithCleanup() {
        showThumbPlayer();
        finish();
        // Returning true stops onBackPressed from also running the default Back.
        return true;
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        // A screen that is already finishing, through Back or a stop event, does not start the
        // thumb player again.
        if (!isFinishing()) {
            showThumbPlayer();
        }
    }
}
