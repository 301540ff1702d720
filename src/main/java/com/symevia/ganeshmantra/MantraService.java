/*
 * Plays the bundled audio clip again and again, counting each pass until it reaches the target
 * shown on the Mantra screen, and shows the count in an ongoing notification. The player, paused
 * position, counter and notification are static so that Mantra's pause and stop buttons can act on
 * them without binding. Each start command rebuilds the notification and then plays: FLAG "1"
 * resumes from the saved position, and any other value creates a new player. The completion
 * listener replays the clip while the count is below the target; otherwise it releases the player,
 * marks the notification done and stops the service.
 */
package com.symevia.ganeshmantra;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.IBinder;
import android.view.View;
import android.widget.RemoteViews;

public class MantraService extends Service
{
	/**
	 * Null when nothing is loaded; pause and stop test this, and Mantra uses it to decide whether
	 * to reset FLAG.
	 */
	public static MediaPlayer mediaplayer;
	/**
	 * Position in milliseconds saved by pause and used by play's resume path.
	 */
	static int time;
	/**
	 * Number of the pass now playing: 1 after a fresh start, 0 after stop or completion.
	 */
	static int counter=0;
	public static NotificationManager nm;
	private final static int STATUS_BAR_NOTIFICATION = 1;
	public static Notification noti;
	int flag=0;
	
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}
   
	@Override
	public void onCreate()
	{
		
	}
	
	@Override
	public int onStartCommand(Intent intent,int flags,int startid)
	{
		// Must come before play, because play calls update_noti, which uses nm and noti.
		initialize_notificationbar();
		play();
		// Not restarted after the process dies: Mantra's static views and preferences would be gone.
		return START_NOT_STICKY;
	}
	
	@Override
	public void onDestroy()
	{
		
	}
	
	public void play()
	{
		// The resume path keeps counter, so the count carries on from where it was paused.
		if(Mantra.pref.getString("FLAG", "0").equals("1"))
		{
			mediaplayer.seekTo(time);
			mediaplayer.start();
			Mantra.current_no.setText(""+counter);
			Mantra.play.setVisibility(View.GONE);
			Mantra.pause.setVisibility(View.VISIBLE);	
			Mantra.stop.setVisibility(View.VISIBLE);
			update_noti(counter,"play");
		}
		else
		{
			mediaplayer=MediaPlayer.create(MantraService.this,R.raw.audio);
			mediaplayer.start();
			// The count starts at 1 because the pass just started is the first.
			counter=1;
			Mantra.current_no.setText("1");
			Mantra.play.setVisibility(View.GONE);	
			Mantra.pause.setVisibility(View.VISIBLE);
			Mantra.stop.setVisibility(View.VISIBLE);
			update_noti(counter,"play");
		}
		
		// The target is read when each pass ends, so a target change made during playback takes
		// effect at the next completion.
		mediaplayer.setOnCompletionListener(new OnCompletionListener()
		{
			@Override
			public void onCompletion(MediaPlayer mp)
			{
				int target;
				String tar=Mantra.target_no.getText().toString();
				Mantra.current_no.setText(""+counter);
				
				if(tar.equals("\u221E"))
				{
					// The endless sign maps to a target so large that the loop keeps going until
					// stop is pressed.
					target=999999999;
				}
				else
				{
					target=Integer.parseInt(Mantra.target_no.getText().toString());
				}
				
				int current=Integer.parseInt(Mantra.current_no.getText().toString());
				
				// Example with target 11: passes 1 to 10 each start the next one when they end;
				// when pass 11 ends, 11 is not below 11, so playback finishes.
				if(current<target)
				{
					counter++;
					Mantra.current_no.setText(""+counter);
					mediaplayer.start();
					Mantra.play.setVisibility(View.GONE);
					Mantra.pause.setVisibility(View.VISIBLE);
					Mantra.stop.setVisibility(View.VISIBLE);
					update_noti(counter,"play");
					
					if(counter==target)
					{
						// Once the count reaches the target, the target cannot be lowered any
						// further.
						Mantra.decr.setVisibility(View.INVISIBLE);
					}
				}
				else
				{
					counter=0;
					// Shows the target as the final count.
					Mantra.current_no.setText(Mantra.target_no.getText().toString());
					flag=0;
					// the player is released, so the next play must start fresh
					Mantra.change_pref("FLAG","0");
					mediaplayer.stop();
					mediaplayer.release();
					mediaplayer=null;
					Mantra.play.setVisibility(View.VISIBLE);
					Mantra.pause.setVisibility(View.INVISIBLE);
					Mantra.stop.setVisibility(View.INVISIBLE);
					update_noti(counter,"done");
					stopSelf();
				}
			}
		});
   }

	public static void pause()
	{
		// Only a playing player is paused, so pausing twice or with nothing loaded does nothing.
		if(mediaplayer!=null && mediaplayer.isPlaying())
		{
			Mantra.change_pref("FLAG","1");
			mediaplayer.pause();
			time=mediaplayer.getCurrentPosition();
			Mantra.play.setVisibility(View.VISIBLE);
			Mantra.pause.setVisibility(View.GONE);
			Mantra.stop.setVisibility(View.VISIBLE);
			update_noti(counter,"pause");
		}
	}

	public static void stop()
	{
		// Resets the count to zero and cancels the notification; does nothing when no player
		// exists.
		if(mediaplayer!=null)
		{	
			counter=0;
			Mantra.current_no.setText("0");
			Mantra.change_pref("FLAG","0");
			mediaplayer.stop();
			mediaplayer.release();
			mediaplayer=null;
			Mantra.play.setVisibility(View.VISIBLE);	
			Mantra.pause.setVisibility(View.INVISIBLE);
			Mantra.stop.setVisibility(View.INVISIBLE);
			update_noti(counter,"stop");
		}
	}

	/**
	 * Builds the notification with the older constructor and a custom RemoteViews layout.
	 * FLAG_ONGOING_EVENT marks it as ongoing, and tapping it brings the existing Mantra screen
	 * forward through CLEAR_TOP and SINGLE_TOP.
	 */
	public void initialize_notificationbar()
	{
		nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		noti = new Notification(R.drawable.ic_launcher, "Ganesh Mantra...", System.currentTimeMillis());
		Intent notiIntent = new Intent(Intent.ACTION_MAIN);
		notiIntent.setClass(getApplicationContext(), Mantra.class);
		notiIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, notiIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		noti.flags |= Notification.FLAG_ONGOING_EVENT;
		RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.noti);
		contentView.setImageViewResource(R.id.icon, R.drawable.ic_launcher);
		contentView.setTextViewText(R.id.number2, "0");
		noti.contentView = contentView;
		noti.contentIntent = pi;
		nm.notify(STATUS_BAR_NOTIFICATION, noti);
	}

	/**
	 * "stop" cancels the notification, "pause" shows "Paused at:" with the count, "done" shows
	 * "Done" with no number, and any other value, such as "play", shows "Current Count:". Every
	 * branch except stop reposts the same notification, so nm and noti must already be set.
	 */
	public static void update_noti(int value,String status)
	{
		if(status.equals("stop"))
		{
			nm.cancel(STATUS_BAR_NOTIFICATION);
		}
		else
		{
			if(status.equals("pause"))
			{
				noti.contentView.setTextViewText(R.id.number2, ""+value);
				noti.contentView.setTextViewText(R.id.number1, "Paused at:");
				nm.notify(STATUS_BAR_NOTIFICATION, noti);
			}
			else
			{
				if(status.equals("done"))
				{
					noti.contentView.setTextViewText(R.id.number2, "");
					noti.contentView.setTextViewText(R.id.number1, "Done");
					nm.notify(STATUS_BAR_NOTIFICATION, noti);
				}
				else
				{
					noti.contentView.setTextViewText(R.id.number2, ""+value);
					noti.contentView.setTextViewText(R.id.number1, "Current Count:");
					nm.notify(STATUS_BAR_NOTIFICATION, noti);
				}
			}
		}
	}
}
