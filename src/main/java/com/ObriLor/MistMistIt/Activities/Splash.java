package com.ObriLor.MistMistIt.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.R;
import com.flurry.android.FlurryAgent;

public class Splash extends Activity {

	// CONSTANTI
	private static final int DB_FINISH = 0x123;
	private static final int TIME_FINISH = 0x125;

	public static final String STARTING = "STARTING";
	static final String NOT_STARTING = "NOT_STARTING";
	public static final boolean DEBUGGING = false;

	// TIMER
	Handler timer;

	// VARIABILI
	private boolean DB_COPIED = false;
	private boolean TIME_EXPIRED = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);

		// Each splash, a recreated one too, starts with neither step done.
		DB_COPIED = false;
		TIME_EXPIRED = false;

		ImageView splashLogo = new ImageView(Splash.this);
		splashLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_gears_tree));
		splashLogo.setScaleType(ImageView.ScaleType.FIT_XY);

		setContentView(splashLogo);

		// the main activity starts only once both the DB check and the minimum splash time are done
		timer = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == DB_FINISH)
					DB_COPIED = true;
				if (msg.what == TIME_FINISH)
					TIME_EXPIRED = true;
				// Once it has launched, the splash is finishing, and a later message launches nothing.
				if (DB_COPIED && TIME_EXPIRED && !isFinishing()) {
					Intent startApp = new Intent(Splash.this, MainActivity.class);
					startApp.putExtra(STARTING, STARTING);
					startActivity(startApp);
					finish();
				}
			}
		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is ignored until the database check has finished. After that, the pending
		// TIME_FINISH is removed so the main activity is not launched after the user has left.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (DB_COPIED) {
				timer.removeMessages(TIME_FINISH);
				return super.onKeyDown(keyCode, event);
			} else
				return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onStart() {
		super.onStart();

		FlurryAgent.onStartSession(Splash.this, getResources().getString(R.string.Flurry1) + getResources().getString(R.string.secondoFlurry)
				+ getResources().getString(R.string.FlrParte3) + getResources().getString(R.string.ultimoFlr));

		new DBChecker().execute();

		// The splash stays up for at least 1500 ms. The check and the timer both start again on
		// every onStart; onStop drops the pending timer.
		timer.sendMessageDelayed(timer.obtainMessage(TIME_FINISH), 1500);
	}

	@Override
	protected void onStop() {
		super.onStop();
		timer.removeMessages(TIME_FINISH);
		FlurryAgent.onEndSession(Splash.this);
	}

	/**
	 * Runs the check off the main thread. The handler was built on the main thread in onCreate, so
	 * handleMessage and the launch run there.
	 */
	class DBChecker extends AsyncTask<Object, Object, Object> {
		@Override
		protected Object doInBackground(Object... arg0) {
			MyDataBase mioDB = new MyDataBase(getApplicationContext(), "", null, 1);
			mioDB.checkDB();
			mioDB.close();
			timer.sendMessage(timer.obtainMessage(DB_FINISH));
			return null;
		}
	}
}
