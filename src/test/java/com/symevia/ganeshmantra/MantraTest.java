/*
 * Exercises the Mantra screen and the service it starts under Robolectric, with the bundled audio
 * registered as a 1000 ms clip so that the tests can advance the count by idling the main looper
 * in 1000 ms steps. Helpers tap views, read labels and visibility, take the service intent that
 * the play button records and run the service by hand, and render the notification's layout to
 * read its text. The tests cover choosing and stepping the target, counting up to it, pausing and
 * resuming across recreation, stopping, the notification, the store menu item, the back key and
 * the banner view.
 */
package com.symevia.ganeshmantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.google.ads.AdView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MantraTest
{
	/**
	 * The URI names the package's raw audio resource; the shadow player can only play a source
	 * that has media info registered for it.
	 */
	static final DataSource AUDIO = DataSource.toDataSource("android.resource://com.symevia.ganeshmantra/" + R.raw.audio);
	ActivityController<Mantra> screen;
	Mantra mantra;

	@Before
	public void open()
	{
		// A duration of 1000 ms and no preparation delay.
		ShadowMediaPlayer.addMediaInfo(AUDIO, new ShadowMediaPlayer.MediaInfo(1000, 0));
		// The player lives in a static field that outlasts each test, so it is cleared before the
		// new activity is built.
		MantraService.mediaplayer = null;
		screen = Robolectric.buildActivity(Mantra.class).setup();
		mantra = screen.get();
	}

	void tap(int id)
	{
		mantra.findViewById(id).performClick();
	}

	String text(int id)
	{
		return ((TextView) mantra.findViewById(id)).getText().toString();
	}

	int shown(int id)
	{
		return mantra.findViewById(id).getVisibility();
	}

	/** Taps play and runs the service that it starts. */
	void play()
	{
		tap(R.id.play);
		// Robolectric only records started services, so the test takes the recorded intent and
		// builds the service itself.
		Intent started = shadowOf(mantra).getNextStartedService();
		assertEquals(MantraService.class.getName(), started.getComponent().getClassName());
		MantraService service = Robolectric.buildService(MantraService.class, started).create().get();
		// A restart without Mantra's screen would find no views to count on.
		assertEquals(Service.START_NOT_STICKY, service.onStartCommand(started, 0, 1));
		// Runs what the service posted to the main thread, such as the first count update.
		shadowOf(Looper.getMainLooper()).idle();
	}

	void passes(int n)
	{
		for(int i=0; i<n; i++)
		{
			// Each 1000 ms step lets the clip play through once.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		}
	}

	NotificationManager notifications()
	{
		return (NotificationManager) mantra.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	/** The notification's label and number, as its layout shows them. */
	String notification()
	{
		// Reads the notification posted with id 1; applying its remote views inflates the layout
		// so the labels read as a user sees them.
		View v = shadowOf(notifications()).getNotification(1).contentView.apply(mantra, null);
		return ((TextView) v.findViewById(R.id.number1)).getText() + " " + ((TextView) v.findViewById(R.id.number2)).getText();
	}

	@Test
	public void pickTarget()
	{
		// Each target button is checked after first switching to repeat, which stores "repeat" and
		// hides the step buttons.
		int[] buttons = {R.id.one, R.id.two, R.id.three, R.id.four};
		String[] targets = {"11", "21", "51", "108"};
		for(int i=0; i<buttons.length; i++)
		{
			tap(R.id.repeat);
			assertEquals("\u221E", text(R.id.textView3));
			assertEquals("repeat", Mantra.pref.getString("TARGET_NO", null));
			assertEquals(View.INVISIBLE, shown(R.id.next));
			assertEquals(View.INVISIBLE, shown(R.id.prev));
			tap(buttons[i]);
			assertEquals(targets[i], text(R.id.textView3));
			assertEquals(targets[i], Mantra.pref.getString("TARGET_NO", null));
			assertEquals(View.VISIBLE, shown(R.id.next));
			assertEquals(View.VISIBLE, shown(R.id.prev));
		}
	}

	@Test
	public void stepTarget()
	{
		// From the default target of 11, next gives 12 and two prevs give 10; prev stays visible
		// because the count is still 0.
		tap(R.id.next);
		assertEquals("12", text(R.id.textView3));
		assertEquals("12", Mantra.pref.getString("TARGET_NO", null));
		tap(R.id.prev);
		tap(R.id.prev);
		assertEquals("10", text(R.id.textView3));
		assertEquals(View.VISIBLE, shown(R.id.prev));
	}

	@Test
	public void prevStopsAtTheCount()
	{
		tap(R.id.two);
		play();
		// The count shows 1 as play starts, so 14 passes reach 15, still short of the target of
		// 21.
		passes(14);
		assertEquals("15", text(R.id.textView2));
		tap(R.id.one);
		// With the count at 15 and the chosen target of 11 below it, prev shows 15 and hides
		// itself; a further prev changes nothing.
		tap(R.id.prev);
		assertEquals("15", text(R.id.textView3));
		assertEquals(View.INVISIBLE, shown(R.id.prev));
		tap(R.id.prev);
		assertEquals("15", text(R.id.textView3));
		tap(R.id.next);
		assertEquals(View.VISIBLE, shown(R.id.prev));
		tap(R.id.prev);
		assertEquals("15", text(R.id.textView3));
		assertEquals(View.INVISIBLE, shown(R.id.prev));
	}

	@Test
	public void playCountsToTheTarget()
	{
		play();
		assertTrue(MantraService.mediaplayer.isPlaying());
		assertEquals(AUDIO, shadowOf(MantraService.mediaplayer).getDataSource());
		// The first count appears at once, before any pass completes.
		assertEquals("1", text(R.id.textView2));
		assertEquals(View.GONE, shown(R.id.play));
		passes(1);
		assertEquals("2", text(R.id.textView2));
		// After 1 + 10 passes the count reaches the target of 11 and playback still runs; the next
		// pass ends it.
		passes(9);
		assertEquals("11", text(R.id.textView2));
		assertTrue(MantraService.mediaplayer.isPlaying());
		passes(1);
		assertEquals("11", text(R.id.textView2));
		assertNull(MantraService.mediaplayer);
		assertEquals(View.VISIBLE, shown(R.id.play));
		assertEquals(View.INVISIBLE, shown(R.id.pause));
		// The number label is empty when done, leaving only the joining space after the label.
		assertEquals("Done ", notification());
		// Pause and stop after the end leave the count and notification unchanged.
		tap(R.id.pause);
		tap(R.id.stop);
		assertEquals("11", text(R.id.textView2));
		assertEquals("Done ", notification());
	}

	@Test
	public void infinityNeverEnds()
	{
		tap(R.id.repeat);
		play();
		passes(200);
		// One count at start plus one per pass gives 1 + 200 = 201, with no end in repeat mode.
		assertEquals("201", text(R.id.textView2));
		assertTrue(MantraService.mediaplayer.isPlaying());
	}

	@Test
	public void pauseAndResume()
	{
		play();
		passes(1);
		// Pausing 400 ms into the second pass lets the resumed position prove playback continues
		// rather than restarting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		tap(R.id.pause);
		assertFalse(MantraService.mediaplayer.isPlaying());
		assertEquals("2", text(R.id.textView2));
		assertEquals(View.VISIBLE, shown(R.id.play));
		assertEquals(View.GONE, shown(R.id.pause));
		assertEquals("Paused at: 2", notification());
		play();
		assertTrue(MantraService.mediaplayer.isPlaying());
		assertEquals(400, MantraService.mediaplayer.getCurrentPosition());
		assertEquals("2", text(R.id.textView2));
		assertEquals("Current Count: 2", notification());
		tap(R.id.pause);
		MediaPlayer paused = MantraService.mediaplayer;
		// Recreating builds a new activity while the static player survives, so play resumes the
		// same paused player and the label still reads 2.
		mantra = screen.recreate().get();
		play();
		assertSame(paused, MantraService.mediaplayer);
		assertEquals("2", text(R.id.textView2));
	}

	@Test
	public void stop()
	{
		play();
		passes(2);
		tap(R.id.stop);
		// Stop resets the count, drops the player, stops the service and clears every
		// notification.
		assertEquals("0", text(R.id.textView2));
		assertNull(MantraService.mediaplayer);
		assertEquals(View.VISIBLE, shown(R.id.play));
		assertEquals(MantraService.class.getName(), shadowOf(mantra).getNextStoppedService().getComponent().getClassName());
		assertTrue(shadowOf(notifications()).getAllNotifications().isEmpty());
	}

	@Test
	public void notificationShowsTheCountAndReturnsToMantra()
	{
		play();
		passes(3);
		Notification noti = shadowOf(notifications()).getNotification(1);
		assertTrue((noti.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		assertEquals("Current Count: 4", notification());
		Intent back = shadowOf(noti.contentIntent).getSavedIntent();
		assertEquals(Mantra.class.getName(), back.getComponent().getClassName());
		// These flags bring back an existing Mantra instead of stacking a new one on top.
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, back.getFlags());
	}

	@Test
	public void moreAppsOpensTheStore()
	{
		shadowOf(mantra).clickMenuItem(R.id.menuitem);
		Intent store = shadowOf(mantra).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		// The menu item opens a store search for the publisher's apps.
		assertEquals("market://search?q=pub:Example Developer", store.getDataString());
	}

	@Test
	public void backIsConsumed()
	{
		mantra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		mantra.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		// Back is handled without finishing the activity.
		assertFalse(mantra.isFinishing());
	}

	@Test
	public void resumeLoadsTheBanner()
	{
		// Only checks that the layout inflated the banner as the ad view class.
		assertTrue(mantra.findViewById(R.id.admad) instanceof AdView);
	}
}
