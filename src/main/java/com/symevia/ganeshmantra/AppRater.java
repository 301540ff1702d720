/*
 * Counts plays in a private preferences file and, from the third on, shows a three-button dialog
 * asking for a rating. Each call to app_launched first checks a stop flag, then increments and
 * commits the count, and only then decides whether to prompt. The buttons write back through the
 * same editor: Rate and No, thanks set the stop flag, and Rate also opens the store page for this
 * package, while Later resets the count to zero.
 */
package com.symevia.ganeshmantra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Asks a user who keeps playing the mantra to rate the app: from the third play on, until the user
 * answers Rate or No, thanks. Later starts the count over.
 */
public class AppRater
{
	/**
	 * Compared with >=, so every call from the third on prompts while the stop flag is unset; a
	 * dialog closed without a button leaves the count at 3, and the next call makes it 4 and
	 * prompts again.
	 */
	private final static int LAUNCHES_UNTIL_PROMPT = 3;

	public static void app_launched(final Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		// Checked before counting, so once the flag is set the count stops growing.
		if(prefs.getBoolean("dontshowagain", false))
		{
			return;
		}
		
		final SharedPreferences.Editor editor = prefs.edit();
		int launch_count = prefs.getInt("launch_count", 0) + 1;
		editor.putInt("launch_count", launch_count);
		// commit writes synchronously, so the new count is stored before any dialog appears.
		editor.commit();
		
		if(launch_count >= LAUNCHES_UNTIL_PROMPT)
		{
			new AlertDialog.Builder(context)
				.setTitle("Rate Ganesh Mantra")
				.setMessage("If you enjoy Ganesh Mantra, please take a moment to rate it. Thanks for your support!")
				.setPositiveButton("Rate", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						editor.putBoolean("dontshowagain", true);
						editor.commit();
						context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
					}
				})
				.setNeutralButton("Later", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// Resetting to 0 means two silent calls follow, and the third, reaching 3,
						// prompts again.
						editor.putInt("launch_count", 0);
						editor.commit();
					}
				})
				.setNegativeButton("No, thanks", new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				})
				.show();
		}
	}
}
