package com.ObriLor.MistMistIt;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.MainActivity;
import com.ObriLor.MistMistIt.Activities.Splash;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app as its host would: Splash, then the MainActivity it opens, and prints the
 * category tiles that the main screen shows. Not a test: it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Splash splash = Robolectric.setupActivity(Splash.class);
		Intent next = Run.started(splash);
		System.out.println("Splash opened " + next.getComponent().getShortClassName());

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ViewGroup firstTile = (ViewGroup) main.findViewById(R.id.cat01);
		Run.until(() -> firstTile.getChildCount() == 2);
		System.out.println("Main screen, categories:");
		for (int id : new int[] { R.id.cat01, R.id.cat02, R.id.cat03, R.id.cat04, R.id.cat05, R.id.cat06 }) {
			ViewGroup tile = (ViewGroup) main.findViewById(id);
			if (tile.getChildCount() == 2)
				System.out.println("  " + ((TextView) tile.getChildAt(1)).getText());
		}
	}
}
