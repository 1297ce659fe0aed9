/*
 * Keeps a copy of a bundled SQLite database in the app's database folder. It replaces that copy
 * when it is missing or unreadable, or when the version stamped in its db_version table is older
 * than the DB_VERSION_* numbers. Splash runs checkDB on a background task before the main screen
 * opens, and other screens then open the same file through getReadableDatabase. checkDB calls
 * createDBIfNecessary, which uses checkDBExistence and copiaDB. Every copy ends by writing the
 * DB_VERSION_* numbers into db_version, and that stamp is what the next check compares against.
 */
package com.ObriLor.MistMistIt.Classes;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.ObriLor.MistMistIt.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MyDataBase extends SQLiteOpenHelper {

	public static final String DB_NAME = "misteriMItaliaDB.jet";
	private static final int DB_VERSION_MAJ = 2;
	private static final int DB_VERSION_MED = 0;
	private static final int DB_VERSION_MIN = 3;
	private static final String DB_PATH_ON_RESOURCES = "DB/";
	/**
	 * Static and rewritten by each constructor, so every path built from it is valid only after a
	 * MyDataBase has been created with a context.
	 */
	private static String DB_PATH_ON_SYSTEM = "";

	private Context contesto;

	/**
	 * dbName is not used: the helper always opens DB_NAME, under the version number passed in.
	 */
	public MyDataBase(Context context, String dbName, SQLiteDatabase.CursorFactory factory, int versione) {
		super(context, DB_NAME, factory, versione);
		this.contesto = context;

		DB_PATH_ON_SYSTEM = context.getDatabasePath(DB_NAME).getParent() + "/";

	}

	/**
	 * Both hooks are empty: the schema and data come only from the copied asset, never from SQL
	 * run here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase ilDB, int oldVersion, int newVersion) {
	}

	@Override
	public void onCreate(SQLiteDatabase ilDB) {
	}

	public void checkDB() {
		createDBIfNecessary();
	}

	public void createDBIfNecessary() {

		if (!checkDBExistence()) {
			// Opening through the helper creates the database file, and its folder, at
			// DB_PATH_ON_SYSTEM before copiaDB writes over it.
			this.getReadableDatabase();
			try {
				copiaDB(false);
			} catch (IOException e) {
				Log.e("DB", contesto.getResources().getString(R.string.ERROR_COPYING_MAIN_DB));
			}
		}

		SQLiteDatabase existing = SQLiteDatabase.openDatabase(DB_PATH_ON_SYSTEM + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);

		if (existing != null) {

			// the bundled DB is copied again when the installed one is older than DB_VERSION_*
			try {
				String SQLgetExistingVersionNumber = "SELECT * from db_version";
				Cursor versioneEsistente = existing.rawQuery(SQLgetExistingVersionNumber, null);
				if (versioneEsistente != null && versioneEsistente.getCount() > 0) {
					versioneEsistente.moveToFirst();
					// Worked cases: an installed stamp of 1.x.x is below major 2 and is recopied;
					// 2.0.1 reaches the minor test below and is recopied because 3 > 1; 2.0.3 and
					// 2.1.0 are kept.
					if (DB_VERSION_MAJ > versioneEsistente.getInt(versioneEsistente.getColumnIndex("maj"))) {
						try {
							copiaDB(true);
						} catch (IOException e) {
							Log.e("DB", contesto.getResources().getString(R.string.ERROR_COPYING_MAIN_DB));
						}
					} else {
						if (DB_VERSION_MAJ == versioneEsistente.getInt(versioneEsistente.getColumnIndex("maj"))) {
							if (versioneEsistente.getInt(versioneEsistente.getColumnIndex("med")) < 0) {
								try {
									copiaDB(true);
								} catch (IOException e) {
									Log.e("DB", contesto.getResources().getString(R.string.ERROR_COPYING_MAIN_DB));
								}
							} else
							if (versioneEsistente.getInt(versioneEsistente.getColumnIndex("med")) == 0) {
								if (DB_VERSION_MIN > versioneEsistente.getInt(versioneEsistente.getColumnIndex("min"))) {
									try {
										copiaDB(true);
									} catch (IOException e) {
										Log.e("DB", contesto.getResources().getString(R.string.ERROR_COPYING_MAIN_DB));
									}
								}
							}
						}
					}
				}
				versioneEsistente.close();
				existing.close();
			} catch (Exception e) {
				existing.close();
				this.getReadableDatabase();
				try {
					copiaDB(false);
				} catch (IOException ee) {
					Log.e("DB", contesto.getResources().getString(R.string.ERROR_COPYING_MAIN_DB));
				}
			}
		}

	}

	/**
	 * Counts as present only when a read-only open succeeds; an open failure reported as
	 * SQLiteException gives false.
	 */
	public boolean checkDBExistence() {
		SQLiteDatabase checkingDB = null;
		try {
			checkingDB = SQLiteDatabase.openDatabase(DB_PATH_ON_SYSTEM + DB_NAME, null, SQLiteDatabase.OPEN_READONLY);
		} catch (SQLiteException e) {
		}
		if (checkingDB != null) {
			checkingDB.close();
		}
		return checkingDB != null;
	}

	public void copiaDB(boolean upgradeOrNew) throws IOException {
		// Before each copy, a file with the same base name and a .sqlite extension is deleted if
		// it exists.
		File oldDb = new File(DB_PATH_ON_SYSTEM + DB_NAME.replace(".jet", ".sqlite"));
		Log.e("OLD_DB", "Checking " + DB_PATH_ON_SYSTEM + DB_NAME.replace(".jet", ".sqlite") + " " + oldDb.exists());
		if (oldDb.exists()) {
			Log.e("OLD_DB", "DELETING");
			oldDb.delete();
		}
		InputStream myIS;
		Log.w("DB", contesto.getResources().getString(R.string.INITIALIZING_MAIN_DB));
		myIS = contesto.getAssets().open(DB_PATH_ON_RESOURCES + DB_NAME);
		// Overwrites the current file, copying in 1 KB chunks. Both streams are closed when the
		// copy fails too.
		OutputStream myOS = null;
		try {
			myOS = new FileOutputStream(DB_PATH_ON_SYSTEM + DB_NAME);
			int bLength;
			byte[] myBuffer = new byte[1024];
			while ((bLength = myIS.read(myBuffer)) > 0) {
				myOS.write(myBuffer, 0, bLength);
			}
			myOS.flush();
		} finally {
			if (myOS != null)
				myOS.close();
			myIS.close();
		}

		// UPDATE DB_VERSION
		SQLiteDatabase newDB = SQLiteDatabase.openDatabase(DB_PATH_ON_SYSTEM + DB_NAME, null, SQLiteDatabase.OPEN_READWRITE);
		// The stamp written here (2, 0, 3) equals the constants, so the next createDBIfNecessary
		// keeps this copy.
		if (newDB != null) {
			String SQLUpdateVersion = "UPDATE db_version SET ";
			SQLUpdateVersion += " maj = " + DB_VERSION_MAJ + ", ";
			SQLUpdateVersion += " med = " + DB_VERSION_MED + ", ";
			SQLUpdateVersion += " min = " + DB_VERSION_MIN;
			newDB.execSQL(SQLUpdateVersion);
			newDB.close();
		}
	}
}
