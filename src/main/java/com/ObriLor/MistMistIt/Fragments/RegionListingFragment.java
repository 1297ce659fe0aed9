/*
 * Shows one tappable row per region, a flag image beside the region name, and opens that region's
 * listing when a row is tapped. onActivityCreated finds the row container and calls loadListing,
 * which reads every region from the local database. The flag for each row comes from the in-memory
 * map, keyed by the image name stored with the region.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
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
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.RegListing;
import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.R;

import java.util.HashMap;

public class RegionListingFragment extends Fragment{
	/**
	 * Extra key under which the tapped region's id is passed as a string to RegListing, which must
	 * read the same key.
	 */
	public final static String ID_REGIONE = "ID_REGIONE";
	boolean showConc = true;
    boolean showSale = true;
    boolean showServ = true;
    LinearLayout tableLay;
    LinearLayout tableLayBis;
    ScrollView theScroller;
    int listingToShow = 1;
	/**
	 * Filled by an instance initializer in an anonymous subclass. Keys are lower case and HashMap
	 * lookups are case-sensitive, so stored image names must match exactly once ".gif" is removed.
	 */
	HashMap<String, Integer> regioni = new HashMap<String, Integer>() {
		private static final long serialVersionUID = 1L;
	{
		put("abruzzo",R.drawable.flg_abruzzo);
		put("aosta",R.drawable.flg_aosta);
		put("basilicata",R.drawable.flg_basilicata);
		put("calabria",R.drawable.flg_calabria);
		put("campania",R.drawable.flg_campania);
		put("emilia",R.drawable.flg_emilia);
		put("friuli",R.drawable.flg_friuli);
		put("lazio",R.drawable.flg_lazio);
		put("liguria",R.drawable.flg_liguria);
		put("lombardia",R.drawable.flg_lombardia);
		put("marche",R.drawable.flg_marche);
		put("molise",R.drawable.flg_molise);
		put("piemonte",R.drawable.flg_piemonte);
		put("puglia",R.drawable.flg_puglia);
		put("sardegna",R.drawable.flg_sardegna);
		put("sicilia",R.drawable.flg_sicilia);
		put("toscana",R.drawable.flg_toscana);
		put("trentino",R.drawable.flg_trentino);
		put("umbria",R.drawable.flg_umbria);
		put("vaticano",R.drawable.flg_vaticano);
		put("veneto",R.drawable.flg_veneto);
	}};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.region_listing, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be set before loadListing, because every row built there is added to this
		// container.
		tableLay = (LinearLayout) getView().findViewById(R.id.tableLay);
		theScroller = (ScrollView) getView().findViewById(R.id.theScroller);

		loadListing();
	}
	
	/**
	 * The query and row building run on a new thread. Rows are attached through runOnUiThread in
	 * cursor order, so the list follows the ordering column. The activity is taken here, so the
	 * thread goes on with it when the screen is left before it ends.
	 */
	public void loadListing(){
		final FragmentActivity theActivity = getActivity();
		new Thread(new Runnable() {
			public void run() {
				MyDataBase mioDB = new MyDataBase(theActivity, "", null, 1);
		        if (mioDB != null){
		        	String SQLGetRegions = "SELECT * FROM ana_regioni ORDER BY "+ theActivity.getResources().getString(R.string.DB_FIELD_ORDINAMENTO) +";";
					Cursor leRegioni = mioDB.getReadableDatabase().rawQuery(SQLGetRegions, null);
					if (leRegioni != null && leRegioni.getCount()>0){
						leRegioni.moveToFirst();
						do{
							// Read on each pass of the loop, so each row's listener carries its
							// own region id.
							final String theID = String.valueOf(leRegioni.getInt(leRegioni.getColumnIndex("id_regione")));
							View.OnClickListener handleClick = new View.OnClickListener() {
					            public void onClick(View v) {
					            	// Tap feedback: the row turns light grey at 100 ms and returns
					            	// to its white background at 300 ms, and the region listing
					            	// starts at 350 ms.
					            	v.postDelayed(new Runnable() {
										public void run() {v.setBackgroundColor(Color.LTGRAY);}
									},100);
					            	v.postDelayed(new Runnable() {
										public void run() {v.setBackgroundColor(Color.WHITE);}
									},300);									
					            	v.postDelayed(new Runnable() {
										public void run() {
											Intent listForRegion = new Intent(getActivity(), RegListing.class);
											listForRegion.putExtra(ID_REGIONE, theID);
											startActivity(listForRegion);
										}
									},350);
					            }
					       };
					       
					       final LinearLayout lh = new LinearLayout(theActivity);
					       lh.setOrientation(LinearLayout.HORIZONTAL);
					       lh.setGravity(Gravity.CENTER_VERTICAL);
					       // The row fills the width with its height fitted to content, and
					       // 1-pixel margins on every side keep rows apart.
					       LayoutParams lhPp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					        lhPp.gravity = Gravity.CENTER_VERTICAL;
					       lhPp.setMargins(1,1,1,1);
					       lh.setLayoutParams(lhPp);					       
					       lh.setOnClickListener(handleClick);
					       lh.setBackgroundColor(Color.WHITE);

					       // the flag drawable is looked up by the image name without its extension
					       ImageView iw = new ImageView(theActivity);
					       // For example "toscana.gif" becomes "toscana", which maps to
					       // flg_toscana. Every stored name must be a key, because get returns
					       // null for an unknown name and unboxing it to an int throws.
					       iw.setImageDrawable(theActivity.getResources().getDrawable(regioni.get(leRegioni.getString(leRegioni.getColumnIndex("locandina")).replace(".gif", ""))));
					       iw.setAdjustViewBounds(true);
					       
					       TextView tw = new TextView(theActivity);
					        tw.setText(leRegioni.getString(leRegioni.getColumnIndex(theActivity.getResources().getString(R.string.DB_FIELD_REGIONE))));
					        tw.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
					        tw.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
					        tw.setTextColor(Color.BLACK);
					        tw.setPadding(10, 0, 0, 0);
							tw.setTypeface(Typeface.DEFAULT_BOLD);
					       
					       lh.addView(iw,new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
					       // Weight 1 gives the name the width left over after the flag takes its
					       // natural size.
					       lh.addView(tw,new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT,1));
			        
					       theActivity.runOnUiThread(new Runnable() {
								public void run() {tableLay.addView(lh);}
							});
						} while (leRegioni.moveToNext());	
					}
					// Closed on the worker thread once every row has been queued for the UI
					// thread.
					leRegioni.close();
					mioDB.close();
		        }
			}
		}).start();

	}
		
}
