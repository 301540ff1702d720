/*
 * Runs the counting screen. The user picks a repeat target (11, 21, 51, 108 or endless), moves it
 * up or down, and controls playback with play, pause and stop buttons. The views and the
 * preferences handle are public statics, so MantraService can update the count and button
 * visibility from its own callbacks. Play starts MantraService, which reads the FLAG preference to
 * choose between a fresh player and a resume; pause and stop call the service's static methods
 * directly. Each target change is also saved as TARGET_NO, and the ad banner is loaded on every
 * resume.
 */
package com.symevia.ganeshmantra;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.ads.AdRequest;
import com.google.ads.AdView;

public class Mantra extends Activity
{
	/**
	 * Static so that MantraService can toggle these buttons and texts; they refer to the views
	 * from the latest onCreate.
	 */
	public static ImageView pause, stop, play, incr, decr;
	public static TextView current_no, target_no;
	AdView mAdmView;
	ImageView one,two,three,four,repeat;
	Intent intent;
	/**
	 * Set in onCreate, and read by change_pref and MantraService.play, so this screen must be
	 * created before either of them runs.
	 */
	public static SharedPreferences pref;
	MediaPlayer mediaplayer;

	@Override
	public void onCreate(Bundle savedinstancestate)
	{
		super.onCreate(savedinstancestate);
		setContentView(R.layout.mantra);
		
		play=findViewById(R.id.play);
		pause=findViewById(R.id.pause);
		stop=findViewById(R.id.stop);
		current_no=findViewById(R.id.textView2);
		target_no=findViewById(R.id.textView3);
		incr=findViewById(R.id.next);
		decr=findViewById(R.id.prev);
		one=findViewById(R.id.one);
		two=findViewById(R.id.two);
		three=findViewById(R.id.three);
		four=findViewById(R.id.four);
		repeat=findViewById(R.id.repeat);
		mAdmView = findViewById(R.id.admad);
	
		pref=PreferenceManager.getDefaultSharedPreferences(Mantra.this);
		// FLAG "0" makes the next play create a fresh player; only pause sets "1", which makes
		// play resume instead. A player kept from an earlier screen keeps its FLAG.
		if(MantraService.mediaplayer==null)
		{
			change_pref("FLAG","0");
		}
		
		// Each preset shows its number, saves it as TARGET_NO and shows both step buttons.
		one.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target_no.setText("11");
				change_pref("TARGET_NO", "11");
				incr.setVisibility(View.VISIBLE);
				decr.setVisibility(View.VISIBLE);
			}
		});
		
		two.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target_no.setText("21");
				change_pref("TARGET_NO", "21");
				incr.setVisibility(View.VISIBLE);
				decr.setVisibility(View.VISIBLE);
			}
		});
		
		three.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target_no.setText("51");
				change_pref("TARGET_NO", "51");
				incr.setVisibility(View.VISIBLE);
				decr.setVisibility(View.VISIBLE);
			}
		});
		 
		four.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				target_no.setText("108");
				change_pref("TARGET_NO", "108");
				incr.setVisibility(View.VISIBLE);
				decr.setVisibility(View.VISIBLE);
			}
		});
		
		repeat.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Endless mode shows the infinity sign but saves "repeat". It hides the step
				// buttons because their handlers parse the shown target as an integer, and the
				// sign would not parse.
				target_no.setText("\u221E");
				change_pref("TARGET_NO", "repeat");
				incr.setVisibility(View.INVISIBLE);
				decr.setVisibility(View.INVISIBLE);
			}
		});
		
		// Wires play, pause and stop before the step buttons get their handlers.
		startmedia();
		
		incr.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Raising the target always leaves room to lower it again, so the down button is
				// shown.
				decr.setVisibility(View.VISIBLE);
				int targ=Integer.parseInt(target_no.getText().toString());
				target_no.setText(""+(targ+1));
				change_pref("TARGET_NO", target_no.getText().toString());
			}
		});
		
		decr.setOnClickListener(new OnClickListener()
		{	
			@Override
			public void onClick(View v)
			{
				// Stops the target from dropping below the current count. Example: target 12,
				// count 11 → target 11 and the button hides; target 11, count 11 → it only hides;
				// target 5, count 8 → target snaps to 8 and hides.
				int targ=Integer.parseInt(target_no.getText().toString());
				int curr=Integer.parseInt(current_no.getText().toString());
				
				if(targ==curr)
				{
					decr.setVisibility(View.INVISIBLE);
				}
				else
				{
					if(targ<=curr)
					{
						decr.setVisibility(View.INVISIBLE);
						target_no.setText(""+curr);
						change_pref("TARGET_NO", target_no.getText().toString());
					}
					else
					{
						target_no.setText(""+(targ-1));
						change_pref("TARGET_NO", target_no.getText().toString());
						
						if((targ-1)==curr)
						{
							decr.setVisibility(View.INVISIBLE);
						}
					}
				}
			}
		});
	}

	@Override
	public void onResume()
	{
		super.onResume();
		AdRequest req = new AdRequest();
		mAdmView.loadAd(req);
	}

	/**
	 * Play calls startService every time. If the service is already running, it gets another
	 * onStartCommand, and that is how a paused player resumes. Stop releases the player through
	 * the static call before it stops the service.
	 */
	public void startmedia()
	{
		try
		{
			intent = new Intent(Mantra.this, MantraService.class);

			play.setOnClickListener(new OnClickListener()
			{
				public void onClick(View v)
				{
					AppRater.app_launched(Mantra.this);
					startService(intent);
				}
			});
			
			pause.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MantraService.pause();
				}
			});

			stop.setOnClickListener(new OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					MantraService.stop();
					stopService(intent);
				}
			});

		}catch(Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * Writes with commit, so a read that follows in MantraService already sees the new value.
	 */
	public static void change_pref(String key,String val)
	{
		SharedPreferences.Editor edit = pref.edit();
		edit.putString(key, val);
		edit.commit();
	}

	public boolean onKeyDown(int keycode,KeyEvent event)
	{
	    // Consuming the back key keeps this screen open; every other key goes to the default
	    // handling.
	    if (keycode == KeyEvent.KEYCODE_BACK)
	    {
	    	 return true;
	    }	  
	    return super.onKeyDown(keycode, event);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		// Returning true shows the inflated menu.
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
		case R.id.menuitem:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Developer"));
			startActivity(intent);
			break;

		default:
			break;
		}

		return true;
	}
}
