/*
 * Shows a splash layout and moves to Mantra with a zoom transition, either on a tap or by itself
 * after five seconds. The timed move runs on a Timer thread and first checks that the splash is
 * still the top activity, so Mantra is not opened a second time after a tap.
 */
package com.symevia.ganeshmantra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import java.util.Timer;
import java.util.TimerTask;

public class SplashScreen extends Activity
{
	LinearLayout image;
	Timer t;
	@Override
	public void onCreate(Bundle savedinstancestate)
	{
		super.onCreate(savedinstancestate);
		setContentView(R.layout.splashscreen);
		image=findViewById(R.id.ll);
		
		image.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent=new Intent(SplashScreen.this,Mantra.class);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		});
		
		TimerTask tk=new TimerTask()
		{
			@SuppressWarnings("deprecation")
			public void run()
			{
				ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(ACTIVITY_SERVICE);
			    // getRunningTasks(1) gives the foreground task; comparing its top class name with
			    // this class skips the launch once the user has moved on.
			    ComponentName cn = am.getRunningTasks(1).get(0).topActivity;
			    String currentactivity = cn.getClassName();
			    Log.i("##########", currentactivity);
			    
			    if(currentactivity.equals("com.symevia.ganeshmantra.SplashScreen"))
			    {
			    	Intent i=new Intent(SplashScreen.this,Mantra.class);
			    	startActivity(i);
			    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			    }
			}
		};

		t = new Timer();
		// A single run after 5000 ms.
		t.schedule(tk,5000);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// A splash that is gone opens nothing.
		t.cancel();
	}
}
