/*
 * Robolectric tests of the splash screen and the database check it runs. They check that the logo
 * shows, the database is copied, and MainActivity opens after at least 1500 ms. Back is ignored
 * until the check is done and then leaves without opening main. Stopping, restarting or recreating
 * still opens main once, and the analytics session log follows the lifecycle. A separate test
 * installs hand-made databases and checks which db_version rows the bundled copy replaces.
 */
package com.ObriLor.MistMistIt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ObriLor.MistMistIt.Activities.MainActivity;
import com.ObriLor.MistMistIt.Activities.Splash;
import com.ObriLor.MistMistIt.Classes.MyDataBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

	File dbFile() {
		// Both the tests and install use the path MyDataBase.DB_NAME resolves to in the app's
		// database directory.
		return RuntimeEnvironment.getApplication().getDatabasePath(MyDataBase.DB_NAME);
	}

	@Test
	public void firstStartShowsTheLogoCopiesTheDatabaseAndOpensMainAfter1500ms() {
		long started = SystemClock.uptimeMillis();
		Splash splash = Robolectric.setupActivity(Splash.class);
		ImageView logo = (ImageView) ((ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(R.drawable.logo_gears_tree, shadowOf(logo.getDrawable()).getCreatedFromResId());

		Intent next = Run.started(splash);

		// Run.started idles the looper in 50 ms steps, which advances uptime, so at least 1500 ms
		// must have passed before main starts.
		assertTrue(SystemClock.uptimeMillis() - started >= 1500);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Main receives the STARTING extra with its own name as the value.
		assertEquals(Splash.STARTING, next.getStringExtra(Splash.STARTING));
		assertTrue(splash.isFinishing());
		// The copied database must hold six rows in ana_misteri.
		assertEquals(6, count("SELECT * FROM ana_misteri"));
	}

	@Test
	public void backIsIgnoredUntilTheDatabaseCheckIsDoneThenLeavesWithoutOpeningMain() {
		// The activity is created and made visible but not started, so a back press here must not
		// finish it.
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).create().visible();
		Splash splash = controller.get();
		back(splash);
		assertFalse(splash.isFinishing());

		controller.start();
		long end = System.currentTimeMillis() + 15000;
		// Back is pressed after each idle until the splash finishes, for up to 15 s. Idling
		// another 2000 ms then confirms main was never opened.
		while (!splash.isFinishing() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			back(splash);
		}
		assertTrue(splash.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
		assertNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void leavingAndComingBackOrTurningTheSplashOpensMainOnce() {
		ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
		// Each start in this chain and in the recreation runs a database check.
		controller.pause().stop().restart().start().resume().recreate();
		// each start's database check has sent its message once this task runs after them
		boolean[] checked = new boolean[1];
		// AsyncTask.SERIAL_EXECUTOR runs tasks one at a time in order, so this task runs only
		// after the checks queued before it.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> checked[0] = true);
		Run.until(() -> checked[0]);
		Run.started(controller.get());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		// After the first main start, 3000 more ms open nothing else.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	void back(Splash splash) {
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		splash.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void analyticsSessionStartsAndEndsWithTheActivity() {
		Robolectric.buildActivity(Splash.class).create().start().stop();
		// The FlurryAgent tag must hold the start entry first and the end entry second.
		assertEquals("session started: Splash", ShadowLog.getLogsForTag("FlurryAgent").get(0).msg);
		assertEquals("session ended: Splash", ShadowLog.getLogsForTag("FlurryAgent").get(1).msg);
	}

	/** Installs a database whose db_version holds the given row, or has no db_version when null. */
	void install(int[] version) {
		// The database directory may not exist yet. The "installed" marker table shows whether the
		// file was later replaced.
		dbFile().getParentFile().mkdirs();
		SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(dbFile(), null);
		db.execSQL("CREATE TABLE installed (x INTEGER)");
		if (version != null) {
			db.execSQL("CREATE TABLE db_version (maj INTEGER, med INTEGER, min INTEGER)");
			db.execSQL("INSERT INTO db_version VALUES (?, ?, ?)", new Object[] { version[0], version[1], version[2] });
		}
		db.close();
	}

	boolean replacedByTheBundledCopy() {
		new MyDataBase(RuntimeEnvironment.getApplication(), "", null, 1).checkDB();
		// A file counts as replaced when the marker table is gone and the six bundled rows are
		// present.
		return count("SELECT * FROM sqlite_master WHERE name = 'installed'") == 0 && count("SELECT * FROM ana_misteri") == 6;
	}

	@Test
	public void versionRuleReplacesOlderOrUnreadableCopiesAndKeeps203() {
		// Versions 1.9.9 and 2.0.1 are replaced, and so is a file without db_version. A file at
		// 2.0.3 is kept as it is.
		install(new int[] { 1, 9, 9 });
		assertTrue("1.9.9", replacedByTheBundledCopy());
		dbFile().delete();
		install(new int[] { 2, 0, 1 });
		assertTrue("2.0.1", replacedByTheBundledCopy());
		dbFile().delete();
		install(null);
		assertTrue("no db_version", replacedByTheBundledCopy());
		dbFile().delete();
		install(new int[] { 2, 0, 3 });
		assertFalse("2.0.3", replacedByTheBundledCopy());
	}

	int count(String sql) {
		// The file is opened read-only, so counting cannot change what the next check sees.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(dbFile().getPath(), null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(sql, null);
		int n = c.getCount();
		c.close();
		db.close();
		return n;
	}
}
