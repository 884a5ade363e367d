package lanlevan.musicvideo.tubemusic.youtubeplayer.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the notification's actions (show detail, stop, next, play/pause) and hands each one to
 * {@link VideoFloatService} as a service command with the same action.
 */
public class VideoIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getAction() != null) {
            Intent command = new Intent(context, VideoFloatService.class);
            command.setAction(intent.getAction());
            context.startService(command);
        }
    }
}
