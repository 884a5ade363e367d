/*
 * Hosts the YouTube IFrame player in a WebView and keeps PlaybackManager, the screens and the
 * float service in step with it. Commands go out as JavaScript strings through js. The page's
 * ready, state and error events come back through Bridge, which posts each one to the main-thread
 * handler. playVideo and onStateChanged then update PlaybackManager, send player broadcasts to the
 * screens and ask VideoFloatService to refresh its notification. The listener must be set before
 * any button is tapped or a video is played, because those paths call it directly.
 */
package lanlevan.musicvideo.tubemusic.youtubeplayer.view;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import org.json.JSONObject;

import lanlevan.musicvideo.tubemusic.TubeMusicFragmentActivity;
import lanlevan.musicvideo.tubemusic.youtubeplayer.playerservice.VideoFloatService;
import unnamed.DisplayUtils;
import unnamed.MusicDataManager;
import unnamed.PlaybackManager;
import unnamed.YoutubeItem;

/**
 * The floating player: a WebView with the YouTube IFrame player page, whose state changes come
 * back through the "Bridge" JavaScript interface, plus the buttons that minimize, maximize and
 * toggle full screen. Minimized, a transparent image covers the page to take the drag and tap.
 */
public class WindowPlayerView extends FrameLayout {

    public interface WindowPlayerListener {
        void onMinimize();

        void onFullScreen(boolean fullScreen);

        void onMaximize();

        void onUpdateNotification();
    }

    /**
     * When the IFrame API script calls onYouTubeIframeAPIReady, the page builds the player and
     * forwards its events. State 1 goes to Bridge.playing, 2 to paused and 0 to ended; other
     * states are ignored. Errors go to Bridge.error with their code.
     */
    private static final String PAGE = "<!DOCTYPE html><html><head><style>html,body{margin:0;height:100%;"
            + "background:#000}</style></head><body><div id=\"player\"></div>"
            + "<script src=\"https://www.youtube.com/iframe_api\"></script><script>var player;"
            + "function onYouTubeIframeAPIReady(){player=new YT.Player('player',{width:'100%',height:'100%',"
            + "playerVars:{playsinline:1,rel:0,fs:0},events:{onReady:function(){Bridge.ready()},"
            + "onStateChange:function(e){if(e.data==1)Bridge.playing();else if(e.data==2)Bridge.paused();"
            + "else if(e.data==0)Bridge.ended()},onError:function(e){Bridge.error(e.data)}}})}</script></body></html>";

    /**
     * Bridge calls arrive off the main thread, so they are re-posted to this main-looper handler
     * before touching views or playback state.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PlaybackManager playbackManager = PlaybackManager.getInstance();
    private final WebView webView;
    private final ImageView imgTouchTotal, btnMinimize, btnFullScreen, btnMaximize;
    private WindowPlayerListener listener;
    /**
     * error is set by a page error or by onScreenOff, and cleared by playVideo or by the page
     * reporting playback. mute mirrors the last mute command sent.
     */
    private boolean minimized, fullScreen, mute, error;

    public WindowPlayerView(Context context) {
        super(context);
        webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        // Lets loadVideoById start playback without a touch on the page.
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
        webView.addJavascriptInterface(new Bridge(), "Bridge");
        // The youtube.com base URL gives the inline page that origin for the API script and the
        // player.
        webView.loadDataWithBaseURL("https://www.youtube.com", PAGE, "text/html", "utf-8", null);
        addView(webView);
        imgTouchTotal = new ImageView(context);
        // Added after the WebView, so it lies on top and takes touches while minimized; the
        // buttons added later lie above both.
        addView(imgTouchTotal);
        btnMinimize = addButton(android.R.drawable.arrow_down_float, Gravity.LEFT);
        btnFullScreen = addButton(android.R.drawable.ic_menu_crop, Gravity.RIGHT);
        btnMaximize = addButton(android.R.drawable.arrow_up_float, Gravity.RIGHT);
        btnMinimize.setOnClickListener(v -> minimizePlayer());
        btnFullScreen.setOnClickListener(v -> {
            fullScreen = !fullScreen;
            listener.onFullScreen(fullScreen);
        });
        btnMaximize.setOnClickListener(v -> listener.onMaximize());
        setMinimizePlayer(false);
    }

    private ImageView addButton(int icon, int gravity) {
        ImageView button = new ImageView(getContext());
        button.setImageResource(icon);
        // Buttons are 36 dp squares pinned to the top-left or top-right corner. Full-screen and
        // maximize share the top-right and are never visible together.
        int size = DisplayUtils.dpToPx(getContext(), 36);
        addView(button, new LayoutParams(size, size, Gravity.TOP | gravity));
        return button;
    }

    public void setOnWindowPlayerListener(WindowPlayerListener listener) {
        this.listener = listener;
    }

    public void setMinimizePlayer(boolean minimized) {
        this.minimized = minimized;
        imgTouchTotal.setVisibility(minimized ? VISIBLE : GONE);
        btnMaximize.setVisibility(minimized ? VISIBLE : GONE);
        btnMinimize.setVisibility(minimized ? GONE : VISIBLE);
        btnFullScreen.setVisibility(minimized ? GONE : VISIBLE);
    }

    public boolean isMinimizePlayer() {
        return minimized;
    }

    public void minimizePlayer() {
        // Leaving full screen is only recorded here; the layout change is left to the listener's
        // onMinimize.
        fullScreen = false;
        listener.onMinimize();
    }

    public void showFullPlayer() {
        fullScreen = false;
        setMinimizePlayer(false);
    }

    /** Back, while the docked or full-screen player has the key focus, shrinks it to the popup. */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !minimized) {
            // Both the down and up events are consumed so Back reaches no other handler, but only
            // the up event minimizes, once per press.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                minimizePlayer();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /** Makes item the current one, loads it (cued only, when cue) and adds it to the history. */
    public void playVideo(YoutubeItem item, boolean cue) {
        if (item == null) return;
        playbackManager.setCurrentItem(item);
        // Playing stays false until the page reports state 1 through Bridge.playing.
        playbackManager.setPlaying(false);
        error = false;
        // JSONObject.quote turns the id into a quoted, escaped JavaScript string literal.
        js((cue ? "player.cueVideoById(" : "player.loadVideoById(") + JSONObject.quote(item.getId()) + ")");
        MusicDataManager dataManager = MusicDataManager.getInstance();
        // Removing before adding keeps one history entry per video, moved to wherever addItem puts
        // it.
        dataManager.removeItem(8, item);
        dataManager.addItem(8, item);
        broadcast(".action.ACTION_LOADING");
        broadcast(".action.ACTION_HISTORY");
        listener.onUpdateNotification();
    }

    public void togglePlay() {
        // The command follows PlaybackManager's playing flag, which page events keep current.
        // While a video is loading the flag is false, so a tap sends playVideo.
        js(playbackManager.isPlaying() ? "player.pauseVideo()" : "player.playVideo()");
    }

    public void playNext() {
        playVideo(playbackManager.next(), false);
    }

    public void playPrevious() {
        playVideo(playbackManager.previous(), false);
    }

    public void toggleMute() {
        mute = !mute;
        js(mute ? "player.mute()" : "player.unMute()");
        // This service action carries the package name prefix, while broadcast passes the bare
        // suffix.
        command(".action.ACTION_UPDATE_VOLUMNE");
    }

    public boolean isMute() {
        return mute;
    }

    /** The page can't play while the screen is off: it pauses and counts as failed until it plays again. */
    public void onScreenOff() {
        error = true;
        js("player.pauseVideo()");
    }

    public boolean isError() {
        return error;
    }

    public ImageView getImgTouchTotal() {
        return imgTouchTotal;
    }

    public void release() {
        // Posted Bridge callbacks are dropped before the WebView is destroyed, so none of them
        // runs against a destroyed page.
        handler.removeCallbacksAndMessages(null);
        webView.destroy();
    }

    private void js(String script) {
        webView.evaluateJavascript(script, null);
    }

    private void broadcast(String action) {
        TubeMusicFragmentActivity.sendPlayerBroadcast(getContext(), action, null, 0);
    }

    private void command(String action) {
        Intent intent = new Intent(getContext(), VideoFloatService.class);
        intent.setAction(getContext().getPackageName() + action);
        getContext().startService(intent);
    }

    private void onStateChanged(boolean playing) {
        playbackManager.setPlaying(playing);
        // Playing clears the error flag, and pausing leaves it unchanged, so the error set by
        // onScreenOff survives its own pause.
        error &= !playing;
        broadcast(playing ? ".action.PLAY" : ".action.ACTION_TOGGLE_PLAY");
        command(".action.ACTION_UPDATE_NOTIFICATION");
    }

    /** Called by the page (on a background thread); every call is handled on the main thread. */
    public class Bridge {
        @JavascriptInterface
        public void ready() {
            // Once the player is built, the current item is loaded and played, so a video chosen
            // before the page was ready still starts.
            handler.post(() -> playVideo(playbackManager.getCurrentItem(), false));
        }

        @JavascriptInterface
        public void playing() {
            handler.post(() -> onStateChanged(true));
        }

        @JavascriptInterface
        public void paused() {
            handler.post(() -> onStateChanged(false));
        }

        @JavascriptInterface
        public void ended() {
            handler.post(() -> {
                // When next returns null, the paused state is reported instead of loading another
                // video.
                YoutubeItem next = playbackManager.next();
                if (next != null) {
                    playVideo(next, false);
                } else {
                    onStateChanged(false);
                }
            });
        }

        @JavascriptInterface
        public void error(int code) {
            handler.post(() -> {
                error = true;
                // The code is not inspected; any error marks the item as failed and clears the
                // playing flag.
                playbackManager.setPlaying(false);
                // PLAY ends the screens' loading state; they show the play icon
                broadcast(".action.PLAY");
                command(".action.ACTION_UPDATE_NOTIFICATION");
            });
        }
    }
}
