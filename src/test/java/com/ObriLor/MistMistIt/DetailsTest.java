/*
 * Robolectric tests of the mystery details screen, which is opened with a mystery id in the
 * MISTERY_NUMBER extra after the bundled database has been installed. Helpers open the activity,
 * read its action bar tab labels, and select a tab. Selecting a tab idles the main looper and then
 * looks for the added fragment of the expected class. Other helpers build touch events with
 * several pointers and read an ImageView's matrix. The photo and video tests fetch their images
 * from an HttpServer started by MediaServer.start() and stop it in a finally block, so a failed
 * assertion does not leave it running.
 */
package com.ObriLor.MistMistIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.MisteryDetailsNew;
import com.ObriLor.MistMistIt.Fragments.MDDescriptionFragment;
import com.ObriLor.MistMistIt.Fragments.MDMapFragment;
import com.ObriLor.MistMistIt.Fragments.MDPhotosFragment;
import com.ObriLor.MistMistIt.Fragments.MDVideosFragment;
import com.ObriLor.MistMistIt.GalleryUtls.LoaderImagePreView;
import com.ObriLor.MistMistIt.GalleryUtls.LoaderImageView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import mediaserver.MediaServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsTest {

	/**
	 * The activity under test, replaced by each call to open and by recreate.
	 */
	MisteryDetailsNew details;

	@Before
	public void installDatabase() {
		// Screens opened directly skip the splash, so each test first runs the splash's database
		// check to make the bundled data readable.
		Run.installDatabase();
	}

	void open(String mystery) {
		// setup() takes the activity through create, start and resume, so its tabs exist when open
		// returns.
		details = Robolectric.buildActivity(MisteryDetailsNew.class,
				new Intent().putExtra(MisteryDetailsNew.MISTERY_NUMBER, mystery)).setup().get();
	}

	String tabs() {
		StringBuilder out = new StringBuilder();
		// Labels are joined with a space and the trailing space is trimmed, so three tabs give
		// "Scheda Foto Video" and one gives "Scheda".
		for (int i = 0; i < details.getSupportActionBar().getTabCount(); i++)
			out.append(details.getSupportActionBar().getTabAt(i).getText()).append(' ');
		return out.toString().trim();
	}

	/** Selects a tab and returns the fragment it shows. */
	Fragment select(int tab, Class<?> fragment) {
		details.getSupportActionBar().getTabAt(tab).select();
		// Idling lets the fragment work posted by the selection run before the manager's fragments
		// are searched.
		shadowOf(Looper.getMainLooper()).idle();
		// The list can hold null entries, and fragments that are detached but still held count as
		// not shown. The first added, attached fragment of the class is returned.
		for (Fragment f : details.getSupportFragmentManager().getFragments())
			if (f != null && f.getClass() == fragment && f.isAdded() && !f.isDetached())
				return f;
		throw new AssertionError(fragment + " not shown");
	}

	@Test
	public void tabsFollowPhotosVideosAndPlayServicesAndAnyActionBarItemCloses() {
		// The tabs depend on the mystery: 1 has photos and videos, 3 only videos, and 5 neither.
		// Mappa is added only once the Play services package is installed.
		open("1");
		assertEquals("Scheda Foto Video", tabs());
		open("3");
		assertEquals("Scheda Video", tabs());
		open("5");
		assertEquals("Scheda", tabs());
		Run.installPackage("com.google.android.gms");
		open("5");
		assertEquals("Scheda Mappa", tabs());

		// The home item finishes the screen rather than navigating elsewhere.
		details.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		assertTrue(details.isFinishing());
	}

	@Test
	public void aRecreatedScreenShowsOneTabsFragmentNotTwo() {
		// The controller is kept so that the same activity can be recreated later.
		ActivityController<MisteryDetailsNew> controller = Robolectric.buildActivity(MisteryDetailsNew.class,
				new Intent().putExtra(MisteryDetailsNew.MISTERY_NUMBER, "1")).setup();
		details = controller.get();
		select(1, MDPhotosFragment.class);
		// After recreation, exactly one fragment may be added and attached. A restored fragment
		// plus a newly created one would count as two.
		details = controller.recreate().get();
		shadowOf(Looper.getMainLooper()).idle();
		int shown = 0;
		for (Fragment f : details.getSupportFragmentManager().getFragments())
			if (f != null && f.isAdded() && !f.isDetached())
				shown++;
		assertEquals(1, shown);
		// Selecting the first tab must still work after recreation.
		select(0, MDDescriptionFragment.class);
	}

	@Test
	public void descriptionShowsTitleLocationAndTextAsHtml() {
		open("1");
		// The description fragment is registered under the tag "Scheda", the same text as its tab
		// label.
		View tab = details.getSupportFragmentManager().findFragmentByTag("Scheda").getView();
		TextView title = (TextView) tab.findViewById(R.id.mysteryTitle);
		assertEquals("Il fantasma di Castel Sant'Angelo", title.getText().toString());
		assertEquals(Typeface.BOLD, title.getTypeface().getStyle());
		assertEquals(R.drawable.fasc_new_det, shadowOf(title.getBackground()).getCreatedFromResId());
		assertEquals("Roma", ((TextView) tab.findViewById(R.id.mysteryLocation)).getText().toString());
		// The description reaches the WebView through loadDataWithBaseURL as HTML, with a <BR/>
		// between sentences.
		String html = shadowOf((WebView) tab.findViewById(R.id.mysteryDescription)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("del castello.<BR/>I custodi la chiamano la dama bianca."));

		// Tapping the title closes the details screen.
		title.performClick();
		assertTrue(details.isFinishing());

		open("2");
		// Mystery 2 gets no title background, unlike mystery 1.
		assertNull(((TextView) details.getSupportFragmentManager().findFragmentByTag("Scheda").getView()
				.findViewById(R.id.mysteryTitle)).getBackground());
	}

	/**
	 * Turns x,y pairs into one pointer each, with the id equal to its index. For example,
	 * touch(MOVE, 50, 100, 250, 100) gives pointer 0 at (50,100) and pointer 1 at (250,100). An
	 * odd trailing value is dropped by the integer division.
	 */
	static MotionEvent touch(int action, float... xy) {
		MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
		MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
		for (int i = 0; i < ids.length; i++) {
			ids[i] = new MotionEvent.PointerProperties();
			ids[i].id = i;
			at[i] = new MotionEvent.PointerCoords();
			at[i].x = xy[2 * i];
			at[i].y = xy[2 * i + 1];
		}
		// Both times are 0. The x and y precision are 1, and the meta state, button state, device,
		// edge flags, source and flags are all 0.
		return MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/**
	 * Returns the nine values of the view's image matrix, to be read with Matrix's index constants
	 * such as MTRANS_X.
	 */
	static float[] matrix(ImageView view) {
		float[] values = new float[9];
		view.getImageMatrix().getValues(values);
		return values;
	}

	@Test
	public void photosLoadFromTheMediaServerAndOpenFullScreenToDragAndPinch() throws Exception {
		HttpServer server = MediaServer.start();
		try {
			open("1");
			ViewGroup tab = (ViewGroup) select(1, MDPhotosFragment.class).getView();
			Gallery gallery = (Gallery) tab.findViewById(R.id.gallery);
			assertEquals(2, gallery.getCount());
			LoaderImageView photo = (LoaderImageView) gallery.getSelectedView();
			// The photo loads off the main thread, so the test polls until a drawable is set. A
			// width of 64 shows it is the image from the media server.
			Run.until(() -> photo.getDrawable() != null);
			assertEquals(64, photo.getDrawable().getIntrinsicWidth());

			// Clicking a loaded photo adds a full-screen ImageView as the tab root's second child,
			// showing the same drawable.
			gallery.performItemClick(photo, 0, 0);
			assertEquals(2, tab.getChildCount());
			ImageView full = (ImageView) tab.getChildAt(1);
			assertEquals(photo.getDrawable(), full.getDrawable());
			shadowOf(Looper.getMainLooper()).idle();

			float[] before = matrix(full);
			// Dragging from (100,100) to (130,140) must shift the translation by exactly 30 in x
			// and 40 in y.
			full.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			full.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 130, 140));
			full.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 130, 140));
			float[] dragged = matrix(full);
			assertEquals(before[Matrix.MTRANS_X] + 30, dragged[Matrix.MTRANS_X], 0.01);
			assertEquals(before[Matrix.MTRANS_Y] + 40, dragged[Matrix.MTRANS_Y], 0.01);
			full.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
			// A second pointer goes down at index 1, 100 pixels from the first. The move then
			// spreads the pointers to 50 and 250, a distance of 200, so the scale must double.
			full.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
			full.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
			assertEquals(dragged[Matrix.MSCALE_X] * 2, matrix(full)[Matrix.MSCALE_X], 0.01);

			// Back closes only the full-screen view: the tab returns to one child and the activity
			// stays open.
			details.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertEquals(1, tab.getChildCount());
			assertFalse(details.isFinishing());

			// back from another tab, the gallery holds the same photos
			select(0, MDDescriptionFragment.class);
			// Returning to the photos tab after another tab must show the same two photos again.
			assertEquals(2, ((Gallery) select(1, MDPhotosFragment.class).getView().findViewById(R.id.gallery)).getCount());
		} finally {
			server.stop(0);
		}
	}

	/**
	 * The ServerSocket on loopback port 80 accepts connections but never replies, so the photo
	 * stays in its loading state.
	 */
	@Test
	public void photoTapWaitsWhileLoadingAndAFailedLoadShowsTheDefaultImage() throws Exception {
		// a server that takes the connection and never answers keeps the photo loading
		ServerSocket silent = new ServerSocket(80, 50, InetAddress.getLoopbackAddress());
		open("2");
		ViewGroup tab = (ViewGroup) select(1, MDPhotosFragment.class).getView();
		Gallery gallery = (Gallery) tab.findViewById(R.id.gallery);
		LoaderImageView photo = (LoaderImageView) gallery.getSelectedView();
		// Tapping a photo that is still loading shows the wait toast and opens no full-screen
		// view.
		gallery.performItemClick(photo, 0, 0);
		assertEquals(details.getString(R.string.PHOTO_LOADING_WAIT), ShadowToast.getTextOfLatestToast());
		assertEquals(1, tab.getChildCount());

		// Closing the socket makes the load fail. The photo then falls back to ic_launcher, and a
		// tap can open it full screen.
		silent.close();
		Run.until(() -> photo.getDrawable() != null);
		assertEquals(R.drawable.ic_launcher, shadowOf(photo.getDrawable()).getCreatedFromResId());
		gallery.performItemClick(photo, 0, 0);
		assertEquals(2, tab.getChildCount());
	}

	@Test
	public void videoPreviewsCycleThreeFramesAndATapOpensTheVideo() throws Exception {
		HttpServer server = MediaServer.start();
		try {
			open("3");
			Gallery gallery = (Gallery) select(1, MDVideosFragment.class).getView().findViewById(R.id.gallery);
			assertEquals(2, gallery.getCount());
			LoaderImagePreView preview = (LoaderImagePreView) gallery.getSelectedView();
			// The preview's second child is the ImageView that shows the current frame.
			ImageView frame = (ImageView) preview.getChildAt(1);
			// The wait ends once the first frame has loaded and is on screen, so the 2500 ms steps
			// below start from frame 1.
			Run.until(() -> preview.mDrawable1 != null && frame.getDrawable() == preview.mDrawable1);
			assertEquals(36, preview.mDrawable1.getIntrinsicHeight());
			Drawable[] cycle = { preview.mDrawable2, preview.mDrawable3, preview.mDrawable1 };
			// Each 2500 ms step advances the frame: 1 to 2, 2 to 3, and 3 back to 1.
			for (Drawable next : cycle) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
				assertEquals(next, frame.getDrawable());
			}

			// Tapping the preview starts an ACTION_VIEW intent for the video's watch URL.
			gallery.performItemClick(preview, 0, 0);
			Intent video = shadowOf(details).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, video.getAction());
			assertEquals("http://www.youtube.com/watch?v=spada01", video.getDataString());

			// off the screen, the preview stops cycling
			select(0, MDDescriptionFragment.class);
			Drawable shown = frame.getDrawable();
			// Two full cycle periods pass without the frame changing once the videos tab is left.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
			assertEquals(shown, frame.getDrawable());
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void mapTabMarksTheMysteryAtZoom9() {
		// The map tab, at index 3, exists only with Play services installed.
		Run.installPackage("com.google.android.gms");
		open("1");
		Fragment tab = select(3, MDMapFragment.class);
		GoogleMap map = ((SupportMapFragment) tab.getChildFragmentManager().findFragmentById(R.id.mappa)).getMap();
		// Exactly one marker is placed. It carries the title, a red icon and the latitude, and the
		// camera is centred on the same spot at zoom 9.
		assertEquals(1, map.markers.size());
		MarkerOptions marker = map.markers.get(0).options;
		assertEquals("Il fantasma di Castel Sant'Angelo", marker.title);
		assertEquals(R.drawable.red_marker, marker.icon.resourceId);
		assertEquals(41.9031, marker.position.latitude, 1e-9);
		assertEquals(12.4663, map.camera.target.longitude, 1e-9);
		assertEquals(9, map.camera.zoom, 0);
	}
}
