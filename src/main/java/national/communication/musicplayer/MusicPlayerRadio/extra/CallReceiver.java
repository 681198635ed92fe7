/*
 * Pauses the stream when the phone starts ringing, and sends the service another command once the
 * line goes back to idle, but only if the stream was playing when the ring began. Playback state
 * comes from the static fields StreamService.mediaPlayer and PlayerActivity.playState, which other
 * classes also use. Commands go to StreamService as the "cmd" extra of a startService intent.
 */
package national.communication.musicplayer.MusicPlayerRadio.extra;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import national.communication.musicplayer.MusicPlayerRadio.activities.PlayerActivity;
import national.communication.musicplayer.MusicPlayerRadio.services.StreamService;

public class CallReceiver extends BroadcastReceiver
{
    TelephonyManager telephonyManager;
    Context context;
    /**
     * Static so the flag lasts from one broadcast to the next, even when a new receiver instance
     * handles each broadcast. It is set on ringing and cleared on the next idle.
     */
    static boolean wasPlayingBeforeCall = false;



    @Override
    public void onReceive(Context context, Intent intent)
    {
        this.context=context;
        telephonyManager=(TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);

        String phoneStateExtra=intent.getStringExtra(TelephonyManager.EXTRA_STATE);

        System.out.println("Call state "+phoneStateExtra);
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            String incoming_call_number = bundle.getString("incoming_number");
            System.out.println("Incomming Number :...." + incoming_call_number);
        }

        if(phoneStateExtra.equals(TelephonyManager.EXTRA_STATE_RINGING))
        {
            System.out.println("Ringing statte");

            // Pauses only when a player exists and is actually playing. A ring during a paused
            // stream leaves the flag false, so the later idle does nothing.
            if((StreamService.mediaPlayer!=null)&&(StreamService.mediaPlayer.isPlaying()))
            {
                wasPlayingBeforeCall=true;
                PlayerActivity.playState = "play_pause";
                Intent pauseIntent = new Intent(this.context,StreamService.class);
                pauseIntent.putExtra("cmd",StreamService.actionPause);
                this.context.startService(pauseIntent);
            }
        }
        else if(phoneStateExtra.equals(TelephonyManager.EXTRA_STATE_IDLE))
        {

            if(wasPlayingBeforeCall)
            {
                System.out.println("call idel state");

                // Sends actionPause, the same command used when ringing, and only while playState
                // still holds "play_pause".
                if((StreamService.mediaPlayer!=null)&&(PlayerActivity.playState == "play_pause"))
                {
                    PlayerActivity.playState = "play_pause";
                    Intent resumeIntent = new Intent(this.context,StreamService.class);
                    resumeIntent.putExtra("cmd",StreamService.actionPause);
                    this.context.startService(resumeIntent);
                }
                // Cleared whether or not a command was sent, so a later idle broadcast with no
                // ring before it sends nothing.
                wasPlayingBeforeCall = false;

            }


        }
    }
}
