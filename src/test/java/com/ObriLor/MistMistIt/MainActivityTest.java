/*
 * Robolectric tests of the main screen, started fresh for each test after the bundled database is
 * installed. They check that the cover hides the action bar until tapped. They check the
 * companion-app prompt, counted in the "OBRILOR" preferences under EXEC_NUMBER, and the drawer
 * buttons that swap the fragment in the rightScreen container. The remaining tests cover the map
 * with and without Play services and the confirmation asked before back exits. onScreen reads
 * whichever fragment currently fills rightScreen.
 */
package com.ObriLor.MistMistIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.MainActivity;
import com.ObriLor.MistMistIt.Activities.MisteryDetailsNew;
import com.ObriLor.MistMistIt.Fragments.CategoriesListingFragment;
import com.ObriLor.MistMistIt.Fragments.ContactsFragment;
import com.ObriLor.MistMistIt.Fragments.InformationFragment;
import com.ObriLor.MistMistIt.Fragments.MainGMapFragment;
import com.ObriLor.MistMistIt.Fragments.NameSearcherFragment;
import com.ObriLor.MistMistIt.Fragments.RegionListingFragment;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	MainActivity main;

	@Before
	public void open() {
		Run.installDatabase();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	Fragment onScreen() {
		return main.getSupportFragmentManager().findFragmentById(R.id.rightScreen);
	}

	@Test
	public void mainScreenShowsCategoriesAndTheCoverHidesTheBarUntilTapped() {
		// At start, categories are shown under the cover, and the action bar is hidden.
		assertTrue(onScreen() instanceof CategoriesListingFragment);
		assertFalse(main.getSupportActionBar().isShowing());
		assertNotNull(main.findViewById(R.id.imgBg));

		main.findViewById(R.id.fascicolo_tmp).performClick();

		// Tapping the cover removes it from the layout and shows the action bar.
		assertNull(main.findViewById(R.id.imgBg));
		assertTrue(main.getSupportActionBar().isShowing());
	}

	@Test
	public void companionPromptOnTheThirdEighthAndEighteenthCountedTap() {
		ViewGroup cover = (ViewGroup) main.findViewById(R.id.imgBg);
		AlertDialog last = null;
		StringBuilder prompted = new StringBuilder();
		for (int tap = 1; tap <= 20; tap++) {
			// Each tap is counted. A new dialog is detected by comparing identity with the last
			// one seen, then dismissed, so the next tap can raise a fresh one.
			cover.getChildAt(0).performClick();
			if (ShadowAlertDialog.getLatestAlertDialog() != last) {
				last = ShadowAlertDialog.getLatestAlertDialog();
				prompted.append(tap).append(' ');
				last.dismiss();
			}
		}
		// Prompts appear on the 3rd, 8th and 18th taps only, while all 20 taps are counted.
		assertEquals("3 8 18 ", prompted.toString());
		assertEquals(20, main.getSharedPreferences("OBRILOR", 0).getInt("EXEC_NUMBER", 0));
	}

	@Test
	public void companionPromptOkOpensTheStoreAndTheOtherButtonDismisses() {
		// With the counter preset to 2, the next tap is the third counted one and raises the
		// prompt.
		prefs().edit().putInt("EXEC_NUMBER", 2).commit();
		main.findViewById(R.id.fascicolo_tmp).performClick();
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(first.isShowing());
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button opens the store details URI for the companion package.
		assertEquals("market://details?id=com.ObriLor.MistMistWo", Run.started(main).getData().toString());

		prefs().edit().putInt("EXEC_NUMBER", 7).commit();
		// A new activity is set up so that its tap reads the counter of 7, making the 8th counted
		// tap.
		main = Robolectric.setupActivity(MainActivity.class);
		main.findViewById(R.id.fascicolo_tmp).performClick();
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Run.until(() -> !prompt.isShowing());
		// The negative button closes the prompt without starting any activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noCompanionPromptNorCountWhenTheCompanionIsInstalled() {
		// With the companion installed, a tap neither prompts nor changes the counter.
		Run.installPackage("com.ObriLor.MistMistWo");
		prefs().edit().putInt("EXEC_NUMBER", 2).commit();

		main.findViewById(R.id.fascicolo_tmp).performClick();

		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(2, prefs().getInt("EXEC_NUMBER", 0));
	}

	SharedPreferences prefs() {
		return main.getSharedPreferences("OBRILOR", 0);
	}

	@Test
	public void eachMenuButtonPutsItsScreenInPlaceAndClosesTheDrawer() {
		DrawerLayout drawer = (DrawerLayout) main.findViewById(R.id.mainDrawerLayout);
		// Pairs of a drawer button and the fragment class it must show. Categories come last, so
		// the loop ends on the starting screen.
		Object[][] menu = { { R.id.typChooseBtnRegioni, RegionListingFragment.class },
				{ R.id.typChooseBtnRicerca, NameSearcherFragment.class },
				{ R.id.typChooseBtnSegnalazioni, ContactsFragment.class },
				{ R.id.typChooseBtnInformazioni, InformationFragment.class },
				{ R.id.typChooseBtnCategorie, CategoriesListingFragment.class } };
		for (Object[] item : menu) {
			// The drawer is reopened in each pass, because each button closes it.
			drawer.openDrawer(Gravity.START);
			// the host draws no frames, so the drawer's slide is stepped here
			Run.until(() -> { drawer.computeScroll(); return drawer.isDrawerOpen(Gravity.START); });
			main.findViewById((Integer) item[0]).performClick();
			Run.until(() -> { drawer.computeScroll(); return !drawer.isDrawerOpen(Gravity.START); });
			assertSame(item[1], onScreen().getClass());
			// The back stack holds one entry after every switch, so the five switches do not pile
			// up entries.
			assertEquals(1, main.getSupportFragmentManager().getBackStackEntryCount());
		}
	}

	@Test
	public void contactsAndInformationShowTheirText() {
		main.findViewById(R.id.typChooseBtnSegnalazioni).performClick();
		Run.until(() -> onScreen() instanceof ContactsFragment);
		// Each text screen puts its TextView as the first child of the fragment's root view.
		assertEquals(main.getString(R.string.CONTACTS_TEXT), ((TextView) ((ViewGroup) onScreen().getView()).getChildAt(0)).getText().toString());

		main.findViewById(R.id.typChooseBtnInformazioni).performClick();
		Run.until(() -> onScreen() instanceof InformationFragment);
		assertEquals(main.getString(R.string.INFORMATION_TEXT), ((TextView) ((ViewGroup) onScreen().getView()).getChildAt(0)).getText().toString());
	}

	@Test
	public void mapButtonWithoutPlayServicesShowsTheirErrorDialog() {
		main.findViewById(R.id.typChooseBtnMappa).performClick();
		// Without Play services, the map button shows an error dialog and leaves categories in
		// place.
		Run.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertTrue(onScreen() instanceof CategoriesListingFragment);
	}

	@Test
	public void mainMapMarksEachFinishedMysteryAndItsInfoWindowOpensTheDetails() {
		Run.installPackage("com.google.android.gms");
		main.findViewById(R.id.typChooseBtnMappa).performClick();
		Run.until(() -> onScreen() instanceof MainGMapFragment);
		GoogleMap map = ((SupportMapFragment) onScreen().getChildFragmentManager().findFragmentById(R.id.mappa)).getMap();
		// Markers are added once their data has loaded, so the test waits for all five.
		Run.until(() -> map.markers.size() == 5);
		assertEquals(41.9, map.camera.target.latitude, 1e-9);
		// The main map opens at zoom 5, wider than the details map's zoom 9.
		assertEquals(5, map.camera.zoom, 0);
		StringBuilder red = new StringBuilder();
		for (Marker marker : map.markers)
			if (marker.options.icon.resourceId == R.drawable.red_marker)
				red.append(marker.options.title).append('|');
		assertEquals("Il fantasma di Castel Sant'Angelo|La spada nella roccia|", red.toString());

		// Clicking the info window of the marker at index 1 opens the details for id "2".
		map.infoWindowClickListener.onInfoWindowClick(map.markers.get(1));
		Intent details = Run.started(main);
		assertEquals(MisteryDetailsNew.class.getName(), details.getComponent().getClassName());
		assertEquals("2", details.getStringExtra(MisteryDetailsNew.MISTERY_NUMBER));
	}

	@Test
	public void backAsksBeforeExiting() {
		// The first back shows a dialog. Its negative button keeps the activity open, and a second
		// back's positive button finishes it.
		back();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(confirm.isShowing());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Run.until(() -> !confirm.isShowing());
		assertFalse(main.isFinishing());

		back();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Run.until(() -> main.isFinishing());
	}

	void back() {
		// A key-down and a key-up are both sent, as a real press would send them.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}
}
