/*
 * Shows the finished records whose categorie column contains the category passed in the launching
 * intent, grouped under region headings inside tableLay. onCreate does all the work once. It runs
 * a joined query, then walks the cursor adding a heading, a row and a separator for each record.
 * Each row opens MisteryDetailsNew with that record's id. onStart and onStop open and close an
 * analytics session around the visible lifetime.
 */
package com.ObriLor.MistMistIt.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.Fragments.CategoriesListingFragment;
import com.ObriLor.MistMistIt.R;
import com.flurry.android.FlurryAgent;

public class CatListing extends ActionBarActivity {
	@Override
	public void onCreate(Bundle savedInstanceState)
	{


		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.listing);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// The same intent extra that filters the query is shown as the subtitle.
		getSupportActionBar().setSubtitle(getIntent().getStringExtra(CategoriesListingFragment.ID_CATEGORIA));
		
		LinearLayout myLay = (LinearLayout) findViewById(R.id.tableLay);
		// The layout's single fixed region heading is hidden; the loop below adds a heading for
		// each region instead.
		findViewById(R.id.tw_region_name).setVisibility(View.GONE);

	/////////////////////// CARICAMENTO ///////////////////////
		MyDataBase mioDB = new MyDataBase(getBaseContext(), "", null, 1);
	
		if (mioDB != null)
		{
			// Column names for title, subtitle, region, finished flag and sort order come from
			// string resources. The later getColumnIndex lookups must use the same resource
			// strings. The region column is aliased as reg.
			String SQLGetMisteries = "SELECT id_mmit, " +
					this.getResources().getString(R.string.DB_FIELD_TITOLO) +
					", " +
					this.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO) +
					", ana_regioni." +
					this.getResources().getString(R.string.DB_FIELD_REGIONE) +
					" as reg, modifica_update, modifica_new, categorie FROM ana_misteri, ana_regioni " + 
				
					"WHERE ana_misteri.id_regione = ana_regioni.id_regione " + " AND " +
			
					this.getResources().getString(R.string.DB_FIELD_FINITO) +
					" = 1 AND (categorie LIKE ?)" +
				    " ORDER BY " +
					this.getResources().getString(R.string.DB_FIELD_ORDINAMENTO) +
					", " +
					this.getResources().getString(R.string.DB_FIELD_TITOLO) +
					";";
			
			Log.e("QRY", SQLGetMisteries);
	
			// The argument is wrapped in % wildcards, so LIKE matches any categorie value
			// containing the extra as a substring; for extra "7" the bound value is "%7%".
			Cursor iMisteri = mioDB.getReadableDatabase().rawQuery(SQLGetMisteries,
					new String[] { "%" + getIntent().getStringExtra(CategoriesListingFragment.ID_CATEGORIA) + "%" });
			if (iMisteri != null && iMisteri.getCount() > 0)
			{
				iMisteri.moveToFirst();
				String regione = "";
				
				do
				{
					// A heading is added whenever the region differs, ignoring case, from the
					// previous row's region; the empty starting value gives the first row a
					// heading. Rows are ordered by sort field and title rather than region, so one
					// region can get more than one heading.
					if (iMisteri.getString(iMisteri.getColumnIndex("reg")).equalsIgnoreCase(regione) == false)
					{
						TextView regionName = (TextView)getLayoutInflater().inflate(R.layout.region_name, null);
						regionName.setText(iMisteri.getString(iMisteri.getColumnIndex("reg")));
						regione = iMisteri.getString(iMisteri.getColumnIndex("reg"));
						myLay.addView(regionName);
					}
					
					 // CARICO NORMALMENTE	
					 LinearLayout inflated = (LinearLayout) getLayoutInflater().inflate(R.layout.record_shower, null);
	
					 // The plain row layout is replaced by the updated one, then by the new one,
					 // so a row with both flags set uses the new layout.
					 if (iMisteri.getInt(iMisteri.getColumnIndex("modifica_update")) != 0)
					 {
						 inflated = (LinearLayout) getLayoutInflater().inflate(R.layout.record_shower_upd, null);
					 }
					
					 if (iMisteri.getInt(iMisteri.getColumnIndex("modifica_new")) != 0)
					 {
						 inflated = (LinearLayout) getLayoutInflater().inflate(R.layout.record_shower_new, null);
					 }
					
					 ((TextView)inflated.findViewById(R.id.recordShower_ttl)).setText(iMisteri.getString(iMisteri.getColumnIndex(this.getResources().getString(R.string.DB_FIELD_TITOLO))));
					 ((TextView)inflated.findViewById(R.id.recordShower_uttl)).setText(iMisteri.getString(iMisteri.getColumnIndex(this.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO))));
					
					 myLay.addView(inflated);
					
					 // Captured as a final String so the listener can still pass it as the extra
					 // after the cursor has moved on and closed.
					 final String theID = String.valueOf(iMisteri.getInt(iMisteri.getColumnIndex("id_mmit")));
					
					 View.OnClickListener handleClick = new View.OnClickListener() {
					
					 	@Override
						public void onClick(View v) {
							// Delays count from the click: dark grey at 100 ms, transparent at 300
							// ms, then the details screen opens at 350 ms.
							v.postDelayed(new Runnable() {
								
							 	@Override
								public void run() {
									v.setBackgroundColor(Color.DKGRAY);
								}
							 	
							} , 100 );
								
							v.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									v.setBackgroundColor(Color.TRANSPARENT);
								}
							 	
							} , 300 );					
						
							v.postDelayed(new Runnable() {
								
								@Override
								public void run() {
									Intent misteryDetails = new Intent(CatListing.this, MisteryDetailsNew.class);
									misteryDetails.putExtra(MisteryDetailsNew.MISTERY_NUMBER, theID);
									startActivity(misteryDetails);	
								}
								

							} , 350 );
						}
					 };
					
					 inflated.setOnClickListener(handleClick);
					 
					 // AGGIUNGO LA VIEW DI SEPARAZIONE SE DEVO
					 if (iMisteri.isLast() == false)
					 {
						 View sep = new View(getApplicationContext());
						 sep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
						 sep.setBackgroundColor(Color.parseColor("#939393"));
						 myLay.addView(sep);
					 }
				
				} while (iMisteri.moveToNext());
				
			}
			
			else
			{
				// Reached only when the query returns no rows.
				TextView noMatch = new TextView(getBaseContext());
				noMatch.setText("No match found to display");
				noMatch.setGravity(Gravity.CENTER_HORIZONTAL);
				noMatch.setPadding(2,2,2,2);
				noMatch.setTextColor(Color.RED);
				myLay.addView(noMatch);			
			}
			iMisteri.close();
			 
		}
		
		mioDB.close();
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
	    // The session key is built by joining four string resources; onEndSession in onStop closes
	    // this session.
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.Flurry1) + getResources().getString(R.string.secondoFlurry) + getResources().getString(R.string.FlrParte3) + getResources().getString(R.string.ultimoFlr));
		
	}
	

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}	
}
