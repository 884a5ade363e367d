/*
 * Runs a dimmed save mode for the floating player. onCreate sets playback status 5, sizes the
 * player container from the popup-size setting, shows the current title and drops window
 * brightness to 25 percent. A touch on img_touch, leaving the app or onExitFloat all go through
 * exitSaveMode. That method restores the saved brightness, sets status 1, moves the player back to
 * its floating spot, reopens the main screen when it is not alive, and finishes. Broadcast actions
 * can also stop playback, refresh the title or finish early.
 */
package lanlevan.musicvideo.tubemusic;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import unnamed.DisplayUtils;
import unnamed.SettingManager;
import unnamed.YoutubeItem;

public class TubeMusicSaveModeActivity extends TubeMusicFragmentActivity {
    @BindView(R.id.layout_tube_float)
    RelativeLayout mLayoutPos;
    /**
     * Set on the first window focus, so the player is moved to this layout's position only once,
     * after the container has been laid out.
     */
    private boolean positioned;
    @BindView(R.id.tv_title)
    TextView mTvTitle;
    /**
     * System brightness read before dimming, on the 0 to 255 scale that setScreenBrightness takes;
     * -1 means it could not be read, and it is then not restored.
     */
    private int originalBrightness = -1;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_save_mode;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        musicManager.setPlaybackStatus(5);

        findViewById(R.id.img_touch).setOnTouchListener((v, event) -> {
            exitSaveMode(false);
            return true;
        });

        int floatWidth;
        int floatHeight;
        try {
            // ratioMode indexes both resource arrays; an index outside them throws, and the catch
            // falls back to the fixed player dimensions.
            int ratioMode = SettingManager.getPopupSize(this);
            int[] floatWidthArray = getResources().getIntArray(R.array.list_width_popup_float);
            int[] floatHeightArray = getResources().getIntArray(R.array.list_height_popup_float);
            floatWidth = DisplayUtils.dpToPx(this, floatWidthArray[ratioMode]);
            floatHeight = DisplayUtils.dpToPx(this, floatHeightArray[ratioMode]);
        } catch (Exception ex) {
            ex.printStackTrace();
            floatWidth = getResources().getDimensionPixelOffset(R.dimen.width_player_float);
            floatHeight = getResources().getDimensionPixelOffset(R.dimen.height_player_float);
        }

        // The cast requires mLayoutPos to sit in a LinearLayout; its size is set before
        // setUpPlayerView runs.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mLayoutPos.getLayoutParams();
        params.width = floatWidth;
        params.height = floatHeight;
        mLayoutPos.setLayoutParams(params);
        setUpPlayerView();
        updateTitle();
        setBrightnessPercent(25);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!this.positioned) {
            this.positioned = true;
            movePlayer(this.mLayoutPos.getX(), this.mLayoutPos.getY(), true);
        }
    }

    private void updateTitle() {
        YoutubeItem music = musicManager.getCurrentItem();
        if (music != null) {
            this.mTvTitle.setText(music.getTitle());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is ignored while this screen is shown
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void setBrightnessPercent(int percent) {
        try {
            originalBrightness = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS);
        } catch (Exception ex) {
            ex.printStackTrace();
            originalBrightness = -1;
        }
        Log.e("DCM", "=====>mCurrentBrightNess=" + originalBrightness);
        // For 25 percent, 255 * 25 / 100.0f = 63.75, truncated to 63, which setScreenBrightness
        // turns into 63 / 255, about 0.25 of full window brightness.
        setScreenBrightness((int) (255 * percent / 100.0f));
    }

    private void setScreenBrightness(int value) {
        try {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = value / 255.0f;
            getWindow().setAttributes(lp);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void exitSaveMode(boolean isClicked) {
        // Touch and leave-hint calls act only while the status is still 5, so a repeat after the
        // first exit (status 1) does nothing; onExitFloat passes true and always proceeds.
        if (musicManager.getPlaybackStatus() == 5 || isClicked) {
            if (originalBrightness != -1) {
                setScreenBrightness(originalBrightness);
            }
            musicManager.setPlaybackStatus(1);
            this.keepPlayerState = false;

            int floatingWidth;
            try {
                int ratioMode = SettingManager.getPopupSize(this);
                floatingWidth = DisplayUtils.dpToPx(this,
                        getResources().getIntArray(R.array.list_width_popup_float)[ratioMode]);
            } catch (Exception ex) {
                ex.printStackTrace();
                floatingWidth = getResources().getDimensionPixelOffset(R.dimen.width_player_float);
            }
            // Right-aligns the player: for example, screen width 1080, player width 600 and margin
            // 32 give originX = 448.
            float originX = (getScreenWidth() - floatingWidth) -
                    getResources().getDimensionPixelOffset(R.dimen.activity_horizontal_margin);
            float originY = getResources().getDimensionPixelOffset(R.dimen.pos_youtube_player);
            movePlayer(originX, originY, false);
            if (!dataManager.isMainScreenAlive()) {
                startActivity(new Intent(this, TubeMusicMainActivity.class));
            }
            finish();
        }
    }

    @Override
    public synchronized void onReceiveAction(String data, String action, int response) {
        super.onReceiveAction(data, action, response);
        String packageName = getPackageName();
        // Actions are matched case-insensitively against names prefixed with the package. STOP
        // finishes without restoring brightness, while GO_TO_DETAIL restores it but leaves the
        // playback status unchanged.
        if (action.equalsIgnoreCase(packageName + ".action.STOP")) {
            this.keepPlayerState = false;
            musicManager.setPlaybackStatus(0);
            finish();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_LOADING")) {
            updateTitle();
        } else if (action.equalsIgnoreCase(packageName + ".action.ACTION_GO_TO_DETAIL")) {
            if (originalBrightness != -1) {
                setScreenBrightness(originalBrightness);
            }
            finish();
        }
    }

    @Override
    public void onExitFloat() {
        super.onExitFloat();
        exitSaveMode(true);
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        exitSaveMode(false);
    }
}
