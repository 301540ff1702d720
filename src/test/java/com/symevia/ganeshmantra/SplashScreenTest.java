/*
 * Checks that the launcher entry is SplashScreen, that tapping its layout starts Mantra with the
 * zoom transition, and that its timer starts Mantra only while SplashScreen is the running task's
 * top activity. afterTimer sets the top activity through the shadow ActivityManager, then waits in
 * real time for the timer's log message before reading what was started, so the timer test takes
 * real seconds rather than idling the looper.
 */
package com.symevia.ganeshmantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest
{
	SplashScreen splash;

	@Before
	public void launch()
	{
		Context app = RuntimeEnvironment.getApplication();
		// Taking the package's launch intent shows that the manifest makes SplashScreen the entry
		// point.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashScreen.class.getName(), launcher.getComponent().getClassName());
		splash = Robolectric.buildActivity(SplashScreen.class, launcher).setup().get();
	}

	@Test
	public void tapOpensMantraWithZoom()
	{
		splash.findViewById(R.id.ll).performClick();
		assertEquals(Mantra.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(R.anim.zoom_enter, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
		assertEquals(R.anim.zoom_exit, shadowOf(splash).getPendingTransitionExitAnimationResourceId());
	}

	@Test
	public void timerOpensMantraOnlyWhileSplashIsOnTop() throws Exception
	{
		assertEquals(Mantra.class.getName(), afterTimer(SplashScreen.class).getComponent().getClassName());
		// Builds a fresh splash so that a new timer runs against the next top activity.
		launch();
		assertNull(afterTimer(Mantra.class));
	}

	/** Puts the given activity on top, waits for the splash timer to look at it and returns what it started. */
	Intent afterTimer(Class<?> top) throws Exception
	{
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// Only the class in this component changes between the two checks, so it alone decides the
		// outcome.
		task.topActivity = new ComponentName(splash, top);
		shadowOf((ActivityManager) splash.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Arrays.asList(task));
		ShadowLog.clear();
		// Polls up to 100 times at 100 ms, about ten seconds, stopping as soon as the timer logs
		// under its tag.
		for(int i=0; i<100 && ShadowLog.getLogsForTag("##########").isEmpty(); i++)
		{
			Thread.sleep(100);
		}
		// The logged message is the top activity's class name, proving that the timer read the
		// task list set above.
		assertEquals(top.getName(), ShadowLog.getLogsForTag("##########").get(0).msg);
		// The timer logs the top activity just before it decides.
		Thread.sleep(500);
		// Returns null when the timer started nothing, as when Mantra is on top.
		return shadowOf(splash).getNextStartedActivity();
	}
}
