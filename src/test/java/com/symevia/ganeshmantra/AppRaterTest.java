/*
 * Drives AppRater through Mantra's play button under Robolectric, reading the latest alert dialog
 * after each tap. One test rates on the third play and checks the store intent; the other answers
 * Later, then No, thanks, and checks that the count restarts and that prompts then stop.
 */
package com.symevia.ganeshmantra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AppRaterTest
{
	Mantra mantra;

	@Before
	public void open()
	{
		// Robolectric gives each test fresh preferences, so every test starts with a play count of
		// zero.
		mantra = Robolectric.setupActivity(Mantra.class);
	}

	/** Taps play; returns the prompt that it shows, or null. */
	AlertDialog play()
	{
		// Clearing the previous dialog first makes a null result mean that this tap showed none.
		ShadowAlertDialog.reset();
		mantra.findViewById(R.id.play).performClick();
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	void answer(AlertDialog prompt, int button)
	{
		prompt.getButton(button).performClick();
		// The dialog delivers the button's listener through a handler message, so idling the main
		// looper runs it before the test checks results.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void thirdPlayAsksForARating()
	{
		assertNull(play());
		assertNull(play());
		AlertDialog prompt = play();
		assertTrue(prompt.isShowing());
		answer(prompt, DialogInterface.BUTTON_POSITIVE);
		Intent store = shadowOf(mantra).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("market://details?id=com.symevia.ganeshmantra", store.getDataString());
		// The stop flag is now set, so further plays return early and never prompt.
		for(int i=0; i<5; i++)
		{
			assertNull(play());
		}
	}

	@Test
	public void laterAsksAgainAndNoThanksStops()
	{
		play();
		play();
		answer(play(), DialogInterface.BUTTON_NEUTRAL);
		// Later reset the count to 0, so these two plays reach 1 and 2 silently and the next one,
		// reaching 3, prompts again.
		assertNull(play());
		assertNull(play());
		answer(play(), DialogInterface.BUTTON_NEGATIVE);
		for(int i=0; i<5; i++)
		{
			assertNull(play());
		}
	}
}
