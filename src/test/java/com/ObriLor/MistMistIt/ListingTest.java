/*
 * Robolectric tests of the category tiles, the category and region listings, and the name search.
 * MainActivity is started after the bundled database is installed. The rows helper turns a
 * listing's children into one line each: a heading, a mystery with its subtitle and background
 * color name, or a divider. Listings can then be compared as a single string. The opens helper
 * taps a view, waits for the activity it starts, checks that activity's class and returns one
 * string extra.
 */
package com.ObriLor.MistMistIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.CatListing;
import com.ObriLor.MistMistIt.Activities.MainActivity;
import com.ObriLor.MistMistIt.Activities.MisteryDetailsNew;
import com.ObriLor.MistMistIt.Activities.RegListing;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ListingTest {

	/**
	 * Row backgrounds rows() can name. PLAIN is 0, fully transparent, and any other color prints
	 * "?".
	 */
	static final int PLAIN = 0, UPDATED = 0xFFD0E8FF, NEW = 0xFFFFE0A0;

	MainActivity main;

	@Before
	public void open() {
		Run.installDatabase();
		main = Robolectric.setupActivity(MainActivity.class);
	}

	/** The rows of a listing: a region heading as "# name", a mystery as "title|subtitle|background", a divider as "-". */
	static String rows(ViewGroup list) {
		StringBuilder out = new StringBuilder();
		// A TextView child is taken as a heading, so the no-match message also prints as "# ...".
		// A LinearLayout is taken as a mystery row, and any other view as a divider.
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (row instanceof TextView)
				out.append("# ").append(((TextView) row).getText());
			else if (row instanceof LinearLayout) {
				out.append(((TextView) row.findViewById(R.id.recordShower_ttl)).getText()).append('|')
						.append(((TextView) row.findViewById(R.id.recordShower_uttl)).getText()).append('|');
				// The cast requires each mystery row's background to be a ColorDrawable.
				int color = ((ColorDrawable) row.getBackground()).getColor();
				out.append(color == NEW ? "new" : color == UPDATED ? "updated" : color == PLAIN ? "plain" : "?");
			} else
				out.append('-');
			out.append('\n');
		}
		return out.toString();
	}

	/** Taps a view and returns the extra that the screen it opens is started with. */
	static String opens(Activity from, View tapped, Class<?> screen, String extra) {
		tapped.performClick();
		// Run.started polls until the tap has started an activity, so a tap that starts nothing
		// fails by timeout.
		Intent started = Run.started(from);
		assertEquals(screen.getName(), started.getComponent().getClassName());
		return started.getStringExtra(extra);
	}

	/** Taps a mystery row and returns the id that the details screen is opened with. */
	static String openDetails(Activity from, View row) {
		return opens(from, row, MisteryDetailsNew.class, MisteryDetailsNew.MISTERY_NUMBER);
	}

	@Test
	public void categoriesRankedByMysteriesWithImageNameAndTextSizeByRank() {
		int[] tiles = { R.id.cat01, R.id.cat02, R.id.cat03, R.id.cat04, R.id.cat05 };
		// Tiles are filled in the background, so the test waits until the fourth tile has both its
		// image holder and its name.
		Run.until(() -> ((ViewGroup) main.findViewById(R.id.cat04)).getChildCount() == 2);
		String[] names = { "Leggende", "Fantasmi", "Templari", "Ufo" };
		// Sizes are in dp, and applyDimension converts them to pixels with the screen's metrics
		// before comparing with getTextSize.
		float[] sizes = { 20, 20, 20, 17 };
		for (int i = 0; i < 4; i++) {
			ViewGroup tile = (ViewGroup) main.findViewById(tiles[i]);
			TextView name = (TextView) tile.getChildAt(1);
			assertEquals(names[i], name.getText().toString());
			assertEquals(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sizes[i], main.getResources().getDisplayMetrics()), name.getTextSize(), 0.01);
			ImageView image = (ImageView) ((ViewGroup) tile.getChildAt(0)).getChildAt(0);
			assertNotNull(image.getDrawable());
			// the name lies at the tile's bottom, so the image must reach it
			assertTrue(tile.getHeight() > 0 && image.getHeight() >= tile.getHeight());
		}
		// With four categories, the fifth tile stays empty.
		assertEquals(0, ((ViewGroup) main.findViewById(R.id.cat05)).getChildCount());

		// A category tile passes the category name, not a number, as ID_CATEGORIA.
		assertEquals("Fantasmi", opens(main, main.findViewById(R.id.cat02), CatListing.class, "ID_CATEGORIA"));
	}

	@Test
	public void categoryListingGroupsFinishedMysteriesByRegionAndOpensDetails() {
		CatListing listing = Robolectric.buildActivity(CatListing.class,
				new Intent().putExtra("ID_CATEGORIA", "Leggende")).setup().get();
		ViewGroup list = (ViewGroup) listing.findViewById(R.id.tableLay);
		// Each region heading is followed by its mysteries, and a "-" divider separates
		// consecutive rows.
		assertEquals("# Lazio\nIl fantasma di Castel Sant'Angelo|La dama degli spalti|new\n-\n"
				+ "# Toscana\nLa spada nella roccia|Il mistero di San Galgano|new\n-\n"
				+ "# Piemonte\nIl triangolo della magia bianca|Torino esoterica|plain\n", rows(list));
		// Child 4 is Toscana's mystery: 0 is the Lazio heading, 1 its row, 2 a divider and 3 the
		// Toscana heading. It opens with id "3".
		assertEquals("3", openDetails(listing, list.getChildAt(4)));
	}

	@Test
	public void categoryWithNoFinishedMysterySaysNoMatch() {
		CatListing listing = Robolectric.buildActivity(CatListing.class,
				new Intent().putExtra("ID_CATEGORIA", "Alchimia")).setup().get();
		// A category with no finished mystery shows a single TextView holding the message.
		assertEquals("No match found to display",
				((TextView) ((ViewGroup) listing.findViewById(R.id.tableLay)).getChildAt(0)).getText().toString());
	}

	@Test
	public void regionsInOrderWithFlagsOpenTheirListing() {
		main.findViewById(R.id.typChooseBtnRegioni).performClick();
		// The region list is built after the fragment switch, so the test waits for the scroller
		// and its four rows.
		Run.until(() -> main.findViewById(R.id.theScroller) != null
				&& ((ViewGroup) main.findViewById(R.id.tableLay)).getChildCount() == 4);
		ViewGroup list = (ViewGroup) main.findViewById(R.id.tableLay);
		String[] regions = { "Lazio", "Toscana", "Sicilia", "Piemonte" };
		for (int i = 0; i < 4; i++) {
			ViewGroup row = (ViewGroup) list.getChildAt(i);
			assertNotNull(((ImageView) row.getChildAt(0)).getDrawable());
			assertEquals(regions[i], ((TextView) row.getChildAt(1)).getText().toString());
		}
		// Region rows pass the region's id as a string, so the second row, Toscana, passes "2".
		assertEquals("2", opens(main, list.getChildAt(1), RegListing.class, "ID_REGIONE"));
	}

	@Test
	public void regionListingShowsItsFinishedMysteriesUnderItsName() {
		RegListing listing = Robolectric.buildActivity(RegListing.class,
				new Intent().putExtra("ID_REGIONE", "1")).setup().get();
		TextView header = (TextView) listing.findViewById(R.id.tw_region_name);
		ViewGroup list = (ViewGroup) listing.findViewById(R.id.tableLay);
		assertEquals("Lazio", header.getText().toString());
		// The region listing has no headings, and the name sits in the separate header.
		assertEquals("Il fantasma di Castel Sant'Angelo|La dama degli spalti|new\n-\n"
				+ "Le luci di Bracciano|Avvistamenti sul lago|updated\n", rows(list));
		// Child 2 is the Bracciano row, after the first row and a divider.
		assertEquals("2", openDetails(listing, list.getChildAt(2)));

		header.performClick();
		assertTrue(listing.isFinishing());
	}

	@Test
	public void searchAfterAPauseInTypingGroupsMatchesByRegion() {
		main.findViewById(R.id.typChooseBtnRicerca).performClick();
		// With no text, the search lists everything in 13 children: 4 headings, 5 mysteries and 4
		// dividers.
		Run.until(() -> main.findViewById(R.id.searchResultsN) != null
				&& ((ViewGroup) main.findViewById(R.id.searchResultsN)).getChildCount() == 13);
		ViewGroup results = (ViewGroup) main.findViewById(R.id.searchResultsN);
		assertEquals("# Lazio\nIl fantasma di Castel Sant'Angelo|La dama degli spalti|new\n-\n"
				+ "Le luci di Bracciano|Avvistamenti sul lago|updated\n-\n"
				+ "# Toscana\nLa spada nella roccia|Il mistero di San Galgano|new\n-\n"
				+ "# Sicilia\nI fantasmi di Palermo|Voci nel palazzo|plain\n-\n"
				+ "# Piemonte\nIl triangolo della magia bianca|Torino esoterica|plain\n", rows(results));

		EditText field = (EditText) main.findViewById(R.id.searchingText);
		field.setText("FANTASM");
		// The search runs only after 500 ms without typing: at 499 ms the full list remains, and 1
		// ms later it is filtered. Matching ignores case, since "FANTASM" finds both "fantasma"
		// and "fantasmi".
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
		assertEquals(13, results.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals("# Lazio\nIl fantasma di Castel Sant'Angelo|La dama degli spalti|new\n-\n"
				+ "# Sicilia\nI fantasmi di Palermo|Voci nel palazzo|plain\n", rows(results));
		// Child 4 is the Palermo row after the Lazio heading, its row, a divider and the Sicilia
		// heading, so it opens id "5".
		assertEquals("5", openDetails(main, results.getChildAt(4)));

		field.setText("esoterica");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// "esoterica" appears only in a subtitle, so subtitles are searched as well as titles.
		assertEquals("# Piemonte\nIl triangolo della magia bianca|Torino esoterica|plain\n", rows(results));

		field.setText("zzz");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals("# No match found to display\n", rows(results));

		field.setText("");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// Emptying the field brings back the full 13-child list.
		assertEquals(13, results.getChildCount());
		// leaving before the pause is over drops the search
		field.setText("spada");
		// The screen is switched before the pause ends. Idling past 500 ms must then raise nothing
		// from the dropped search.
		main.findViewById(R.id.typChooseBtnRegioni).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}
}
