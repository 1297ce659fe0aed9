package com.ObriLor.MistMistIt;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.ObriLor.MistMistIt.Classes.MyDataBase;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Drives the app as its host does: the database check, background threads and the main looper. */
public final class Run {

	/** Lets the app's background threads and the main looper run until the condition holds. */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			if (condition.getAsBoolean())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** The next activity that the given one starts, once it has started one. */
	public static Intent started(Activity from) {
		Intent[] next = new Intent[1];
		until(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
		return next[0];
	}

	/** Installs a package on the device, such as Play services' com.google.android.gms. */
	public static void installPackage(String name) {
		PackageInfo info = new PackageInfo();
		info.packageName = name;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	/** The database check that Splash runs, so that a screen opened directly reads the bundled data. */
	public static void installDatabase() {
		MyDataBase db = new MyDataBase(RuntimeEnvironment.getApplication(), "", null, 1);
		db.checkDB();
		db.close();
	}
}
