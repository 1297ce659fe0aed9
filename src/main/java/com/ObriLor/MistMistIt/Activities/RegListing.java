/*
 * Lists the finished records of one region, whose id arrives in the launching intent, under a
 * single region heading. onCreate wires the heading to close the screen and calls loadListing.
 * loadListing runs a joined query, sets the heading from the first row, and adds a row with a
 * click handler and a separator for each record. Tapping a row opens MisteryDetailsNew with that
 * record's id. onStart and onStop bracket an analytics session.
 */
package com.ObriLor.MistMistIt.Activities;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.Fragments.RegionListingFragment;
import com.ObriLor.MistMistIt.R;
import com.flurry.android.FlurryAgent;

public class RegListing extends ActionBarActivity {

	/**
	 * Container that loadListing fills with rows and separators.
	 */
	LinearLayout tableLay;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listing);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		tableLay = (LinearLayout) findViewById(R.id.tableLay);
		
		// The region heading also works as a back control.
		findViewById(R.id.tw_region_name).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		loadListing();

	}
	
	/**
	 * Appends to tableLay without clearing it, so a second call adds another copy of the rows.
	 * With no matching rows nothing is added and the heading keeps its layout text.
	 */
	public void loadListing()
	{
		// LEGGE DB
		MyDataBase mioDB = new MyDataBase(getApplicationContext(), "", null, 1);
		
		// SE C'E' UN RISULTATO, LO MOSTRA
		if (mioDB != null)
		{
			// COSTRUISCE LA QUERY DI CARICAMENTO MISTERI
			String SQLGetMisteries = "SELECT id_mmit as id, " +
					this.getResources().getString(R.string.DB_FIELD_TITOLO) +
					", " +
					this.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO) +
					", ana_regioni." +
					this.getResources().getString(R.string.DB_FIELD_REGIONE) +
					" AS reg, modifica_update, modifica_new FROM ana_misteri, ana_regioni " +
			
					"WHERE " +
					"ana_misteri.id_regione = ana_regioni.id_regione AND " +
					
					this.getResources().getString(R.string.DB_FIELD_FINITO) +
					" = 1 AND ana_misteri.id_regione = ?" +
				    " ORDER BY " +
					this.getResources().getString(R.string.DB_FIELD_ORDINAMENTO) +
					", " +
					this.getResources().getString(R.string.DB_FIELD_TITOLO) +
					";";
			
			// Filters on an exact region id match. Column names come from string resources and
			// must match the getColumnIndex lookups below; id_mmit is aliased as id.
			Cursor iMisteri = mioDB.getReadableDatabase().rawQuery(SQLGetMisteries,
					new String[] { getIntent().getStringExtra(RegionListingFragment.ID_REGIONE) });
			if (iMisteri != null && iMisteri.getCount() > 0)
			{
				// All rows share one region, so the heading is set once from the first row.
				iMisteri.moveToFirst();
				((TextView)findViewById(R.id.tw_region_name)).setText(iMisteri.getString(iMisteri.getColumnIndex("reg")));
				
				do
				{
					// CARICO NORMALMENTE	
					LinearLayout inflated = (LinearLayout) getLayoutInflater().inflate(R.layout.record_shower, null);

					// The plain layout is replaced by the updated one, then by the new one; with
					// both flags set the new layout is used.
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
					
					tableLay.addView(inflated);
					
					// Read through the alias id and captured as final, so the listener can still
					// use it after the cursor closes.
					final String theID = String.valueOf(iMisteri.getInt(iMisteri.getColumnIndex("id")));
					
					View.OnClickListener handleClick = new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Counted from the click: dark grey at 100 ms, transparent at 300 ms,
							// and the details screen opens at 350 ms.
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
									Intent misteryDetails = new Intent(RegListing.this, MisteryDetailsNew.class);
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
					tableLay.addView(sep);
					}
					
				} while (iMisteri.moveToNext());
				
			}
			iMisteri.close();
				
			mioDB.close();
		}
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	    // The session key is joined from four string resources; onStop ends this session.
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.Flurry1) + getResources().getString(R.string.secondoFlurry) + getResources().getString(R.string.FlrParte3) + getResources().getString(R.string.ultimoFlr));
		
	}
	

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}	
	
	
}
