/*
 * Fills a grid of eighteen preset slots with one tile per category, ordered by how many mysteries
 * mention each category. onActivityCreated records the slot ids in order and calls loadListing.
 * loadListing queries the database on a new thread, builds each tile's image and label there, and
 * posts the attach step to the UI thread. The categorie map turns a row's locandina value into a
 * bundled drawable, and a tap on a tile opens CatListing for that category name.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.CatListing;
import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.Classes.ResizableImageView;
import com.ObriLor.MistMistIt.R;

import java.util.ArrayList;
import java.util.HashMap;

public class CategoriesListingFragment extends Fragment {

	/**
	 * Extra key under which CatListing receives the tapped category's name.
	 */
	public static final String ID_CATEGORIA = "ID_CATEGORIA";
	LinearLayout tableLay;
	LinearLayout tableLayBis;
	ScrollView theScroller;

	boolean showConc = true;
	boolean showSale = true;
	boolean showServ = true;

	int listingToShow = 1;

	/**
	 * Keyed by the locandina column with its .jpg suffix removed; a value with no entry yields
	 * null, and the generic exception catch in loadListing then leaves that tile without an image.
	 */
	HashMap<String, Integer> categorie = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
		{
			put("ufo", R.drawable.tag_ufo);
			put("fantasmi", R.drawable.tag_fantasmi);
			put("oopart", R.drawable.tag_oopart);
			put("miracoli", R.drawable.tag_miracoli);
			put("reliquie", R.drawable.tag_reliquie);
			put("oggettiUnici", R.drawable.tag_oggetti_unici);
			put("effettiOttici", R.drawable.tag_effetti_ottici);
			put("leggende", R.drawable.tag_leggende);
			put("poteriMentali", R.drawable.tag_poteri_mentali);
			put("tesoriNascosti", R.drawable.tag_tesori_nascosti);
			put("tecnologiaAvanzata", R.drawable.tag_tecnologia_avanzata);
			put("mostri", R.drawable.tag_mostri);
			put("alieni", R.drawable.tag_alieni);
			put("mistero", R.drawable.tag_mistero);
			put("cerchiGrano", R.drawable.tag_cerchi_grano);
			put("templari", R.drawable.tag_templari);
			put("diavolo", R.drawable.tag_diavolo);
			put("alchimia", R.drawable.tag_alchimia);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.test_gridlayout, container, false);
	}

	/**
	 * Slot view ids in display order: index 0 receives the first query row, which has the highest
	 * count.
	 */
	ArrayList<Integer> relLays = new ArrayList<Integer>();

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		tableLay = (LinearLayout) getView().findViewById(R.id.tableLay);
		theScroller = (ScrollView) getView().findViewById(R.id.theScroller);

		relLays.add(0, R.id.cat01);
		relLays.add(1, R.id.cat02);
		relLays.add(2, R.id.cat03);
		relLays.add(3, R.id.cat04);

		relLays.add(4, R.id.cat05);
		relLays.add(5, R.id.cat06);
		relLays.add(6, R.id.cat07);

		relLays.add(7, R.id.cat08);
		relLays.add(8, R.id.cat09);
		relLays.add(9, R.id.cat10);

		relLays.add(10, R.id.cat11);
		relLays.add(11, R.id.cat12);
		relLays.add(12, R.id.cat13);

		relLays.add(13, R.id.cat14);
		relLays.add(14, R.id.cat15);
		relLays.add(15, R.id.cat16);

		relLays.add(16, R.id.cat17);
		relLays.add(17, R.id.cat18);

		loadListing();
	}

	public void loadListing() {
		// Queries on a worker thread. Changes to views already on screen are posted with
		// runOnUiThread. The activity and the view are taken here, so the worker goes on with
		// them when the screen is left before it ends.
		final FragmentActivity theActivity = getActivity();
		final View theView = getView();
		new Thread(new Runnable() {
			@Override
			public void run() {
				final MyDataBase mioDB = new MyDataBase(theActivity, "", null, 1);
				if (mioDB != null) {

					// Each category row is paired with every mystery whose categorie text contains
					// the category name as a substring, so conteggio is the number of matching
					// mysteries and the most frequent category comes first.
					String SQLGetCategories = "SELECT " + "categoria, categoria_eng, locandina, count(categoria) AS conteggio" + " FROM "
							+ "ana_categorie, ana_misteri" + " WHERE " + "categorie LIKE '%' || categoria || '%'" + " GROUP BY (categoria)"
							+ " ORDER BY conteggio DESC;";

					SQLiteDatabase leggoDB = mioDB.getReadableDatabase();
					Cursor leCategorie = leggoDB.rawQuery(SQLGetCategories, null);
					if (leCategorie != null && leCategorie.getCount() > 0) {
						leCategorie.moveToFirst();
						int iRel = 0;
						do {
							final String theCat = leCategorie.getString(leCategorie.getColumnIndex("categoria"));

							final View.OnClickListener handleClick = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// Starts CatListing 10 ms after the tap through the view's
									// message queue; theCat is the 'categoria' key column, not the
									// displayed label.
									v.postDelayed(new Runnable() {
										public void run() {
											Intent listForCategory = new Intent(getActivity(), CatListing.class);
											listForCategory.putExtra(ID_CATEGORIA, theCat);
											startActivity(listForCategory);
										}
									}, 10);
								}
							};

							final RelativeLayout relLay = (RelativeLayout) theView.findViewById(relLays.get(iRel));
							final LinearLayout linLay = new LinearLayout(theActivity);
							linLay.setOrientation(LinearLayout.VERTICAL);

							// After this increment iRel is the tile's 1-based position, which the
							// text-size steps below use.
							iRel++;

							// on OutOfMemoryError the image is decoded again with a smaller sample size
							final ResizableImageView iw = new ResizableImageView(theActivity);
							try {
								// First try loads the full drawable; an OutOfMemoryError falls
								// back to sampled decoding, and any other exception leaves the
								// tile without an image.
								iw.setImageDrawable(theActivity.getResources().getDrawable(categorie.get(leCategorie.getString(leCategorie.getColumnIndex("locandina")).replace(".jpg", ""))));
							} catch (OutOfMemoryError err) {
								try {
									BitmapFactory.Options options = new BitmapFactory.Options();
									options.inJustDecodeBounds = true;
									BitmapFactory.decodeStream(theActivity.getResources().openRawResource(categorie.get(leCategorie.getString(leCategorie.getColumnIndex("locandina")).replace(".jpg", ""))), null, options);

									int scale = 1;
									// Doubles the sample size while halving again would still
									// leave both sides at least 150 px. Example: a 1200x800 image
									// stops at scale 4, since 1200/4/2 = 150 but 800/4/2 = 100,
									// and decodes at about 300x200.
									while (options.outWidth / scale / 2 >= 150 && options.outHeight / scale / 2 >= 150)
										scale *= 2;
									BitmapFactory.Options options2 = new BitmapFactory.Options();
									options2.inSampleSize = scale;
									Bitmap temp = BitmapFactory.decodeStream(
											theActivity.getResources().openRawResource(categorie.get(leCategorie.getString(leCategorie.getColumnIndex("locandina")).replace(".jpg", ""))), null,
											options2);
									iw.setImageDrawable(new BitmapDrawable(temp));
								} catch (OutOfMemoryError e1) {
									try {
										BitmapFactory.Options options = new BitmapFactory.Options();
										options.inJustDecodeBounds = true;
										BitmapFactory.decodeStream(
												theActivity.getResources().openRawResource(categorie.get(leCategorie.getString(leCategorie.getColumnIndex("locandina")).replace(".jpg", ""))),
												null, options);

										int scale = 1;
										// Second fallback with a 35 px floor: the same 1200x800
										// image stops at scale 16, since 800/16/2 = 25, and
										// decodes at about 75x50; an exception here leaves the
										// image empty.
										while (options.outWidth / scale / 2 >= 35 && options.outHeight / scale / 2 >= 35)
											scale *= 2;
										BitmapFactory.Options options2 = new BitmapFactory.Options();
										options2.inSampleSize = scale;
										Bitmap temp = BitmapFactory.decodeStream(
												theActivity.getResources().openRawResource(categorie.get(leCategorie.getString(leCategorie.getColumnIndex("locandina")).replace(".jpg", ""))),
												null, options2);
										iw.setImageDrawable(new BitmapDrawable(temp));
									} catch (Exception e2) {
									}
								}
							} catch (Exception e) {
							}
							iw.setAdjustViewBounds(true);
							iw.setScaleType(ImageView.ScaleType.FIT_CENTER);

							final TextView tw = new TextView(theActivity);
							// The label reads the column named by the DB_FIELD_CATEGORIA string
							// resource, which can differ from the 'categoria' key passed on tap.
							tw.setText(leCategorie.getString(leCategorie.getColumnIndex(theActivity.getResources().getString(R.string.DB_FIELD_CATEGORIA))));
							tw.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

							tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
							// Later tiles get smaller text: positions 1 to 3 use 20 dip, 4 to 6
							// use 17, 7 to 9 use 14 and the rest 11. The checks run from the
							// widest range to the narrowest, so the last one that matches sets the
							// size.
							if (iRel <= 9)
								tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
							if (iRel <= 6)
								tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
							if (iRel <= 3)
								tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);

							tw.setTextColor(Color.WHITE);
							tw.setPadding(10, 0, 0, 0);
							tw.setTypeface(Typeface.DEFAULT_BOLD);

							// linLay and its image are not on screen yet when they are built on
							// this thread; they only reach the screen when the runnable below
							// attaches them.
							linLay.addView(iw, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

							// The final copies captured here let the runnable attach this row's
							// views after the loop has moved on. The runnable gives the slot a
							// white 2 px frame and the click handler, fills it with the image and
							// pins the label to its bottom centre.
							theActivity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									relLay.setPadding(2, 2, 2, 2);
									relLay.setOnClickListener(handleClick);
									relLay.setBackgroundColor(Color.WHITE);
									relLay.addView(linLay, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

									RelativeLayout.LayoutParams rlPP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
											RelativeLayout.LayoutParams.WRAP_CONTENT);
									rlPP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
									rlPP.addRule(RelativeLayout.CENTER_HORIZONTAL);

									relLay.addView(tw, rlPP);
								}
							});
						} while (leCategorie.moveToNext());
					}
					// The cursor and helper are closed on the worker once every row's attach step
					// has been posted, which does not mean those steps have run yet.
					leCategorie.close();
					mioDB.close();
				}
			}
		}).start();
	}
}
