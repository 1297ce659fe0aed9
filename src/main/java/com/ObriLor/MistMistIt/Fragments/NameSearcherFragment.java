/*
 * Searches finished records whose title or subtitle contains the typed text, lists them under
 * region headers, and opens a details screen when a row is tapped. A new thread runs the search
 * once when the activity is ready. After that, each text change reschedules the same runnable on
 * the handler. The runnable queries the local database on whichever thread runs it and builds each
 * view there. It passes every clear and add to the UI thread through runOnUiThread, so within one
 * run the clear is queued before the new rows.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Activities.MisteryDetailsNew;
import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.R;

import java.util.Locale;

public class NameSearcherFragment extends Fragment{
	boolean showConc = true;
    boolean showSale = true;
    boolean showServ = true;
    /**
     * Built with no Looper argument, so it binds to the thread that constructs the fragment, and
     * the debounced searches run on that thread rather than on a new one.
     */
    final Handler timedStart = new Handler();
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.namesearcher, container, false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		EditText nameToSearch = (EditText)getView().findViewById(R.id.searchingText);
		nameToSearch.addTextChangedListener(new TextWatcher(){
			public void afterTextChanged(Editable s) {
				// restart the search only after typing pauses for 500 ms
				timedStart.removeCallbacks(logica);
				timedStart.postDelayed(logica, 500);
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after){}
			public void onTextChanged(CharSequence s, int start, int before, int count){}
		});
		
		// With an empty box the query below becomes a match-all, so this first run lists every
		// finished record.
		new Thread(logica).start();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// A search still waiting for the typing pause has no screen left to fill.
		timedStart.removeCallbacks(logica);
	}
	
	final Runnable logica = new Runnable(){
		public void run(){
			// Taken once: a search still running when the screen is left goes on with them.
			final FragmentActivity theActivity = getActivity();
			final View theView = getView();
			EditText theText = (EditText)theView.findViewById(R.id.searchingText);
			// Lower-cased with Italian locale rules before it becomes part of the LIKE pattern.
			String textToSearch = theText.getText().toString().toLowerCase(Locale.ITALIAN);
			// Empty input becomes "%", so the pattern below is "%%%", which matches any title;
			// typing "lago" instead gives "%lago%".
			if (textToSearch.length()==0){textToSearch = "%";}

			final LinearLayout myLay = (LinearLayout)theView.findViewById(R.id.searchResultsN);
			theActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Queued before any row of this run, so the old results are removed before the
					// new ones are added.
					if (myLay.getChildCount()>0){myLay.removeAllViews();}
				}
			});
	        MyDataBase mioDB = new MyDataBase(theActivity, "", null, 1);
	        if (mioDB != null){
	        	// Column names come from string resources, so the getColumnIndex lookups below
	        	// must use the same resources. The query keeps only rows whose finished field is 1
	        	// and whose title or subtitle matches, joins each row with its region, and orders
	        	// by the ordering column, then title.
	        	String SQLGetMisteries = "SELECT id_mmit, "+
	        			theActivity.getResources().getString(R.string.DB_FIELD_TITOLO) +", "+
	        			theActivity.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO) + ", ana_regioni."+
	        			theActivity.getResources().getString(R.string.DB_FIELD_REGIONE) + " as reg, modifica_update, modifica_new "+
	        			"FROM ana_misteri, ana_regioni "+
	        			"WHERE ana_misteri.id_regione = ana_regioni.id_regione AND "+
	        			theActivity.getResources().getString(R.string.DB_FIELD_FINITO) + " = 1 AND ("+
	        			theActivity.getResources().getString(R.string.DB_FIELD_TITOLO) +" LIKE ? OR "+
	        			theActivity.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO) +" LIKE ?) "+
	        			"ORDER BY "+
	        			theActivity.getResources().getString(R.string.DB_FIELD_ORDINAMENTO) + ", "+theActivity.getResources().getString(R.string.DB_FIELD_TITOLO)+";";
	        	String likePattern = "%" + textToSearch + "%";
	        	// The typed text is bound as a parameter, once for each LIKE placeholder, instead
	        	// of being spliced into the SQL.
	        	Cursor iMisteri = mioDB.getReadableDatabase().rawQuery(SQLGetMisteries, new String[]{likePattern, likePattern});
	        	if (iMisteri != null && iMisteri.getCount()>0){
	        		iMisteri.moveToFirst();
	        		String regione = "";
	        		do {
						// A header is added each time the region differs from the previous row's,
						// compared ignoring case, so a region appears twice if its rows are not
						// consecutive.
						if (!iMisteri.getString(iMisteri.getColumnIndex("reg")).equalsIgnoreCase(regione)){
							final TextView regionName = (TextView)theActivity.getLayoutInflater().inflate(R.layout.region_name, null);
							regionName.setText(iMisteri.getString(iMisteri.getColumnIndex("reg")));
							regione = iMisteri.getString(iMisteri.getColumnIndex("reg"));
							theActivity.runOnUiThread(new Runnable() {
								public void run() {
									myLay.addView(regionName);
								}
							});
							
						}
						// The layout is picked by flag. When both modifica_update and modifica_new
						// are nonzero, the "new" layout wins because it is checked last.
						LinearLayout inflated = (LinearLayout)theActivity.getLayoutInflater().inflate(R.layout.record_shower, null);
						if (iMisteri.getInt(iMisteri.getColumnIndex("modifica_update"))!=0){
							inflated = (LinearLayout)theActivity.getLayoutInflater().inflate(R.layout.record_shower_upd, null);
						}
						if (iMisteri.getInt(iMisteri.getColumnIndex("modifica_new"))!=0){
							inflated = (LinearLayout)theActivity.getLayoutInflater().inflate(R.layout.record_shower_new, null);
						}						
						
						((TextView)inflated.findViewById(R.id.recordShower_ttl)).setText(iMisteri.getString(iMisteri.getColumnIndex(theActivity.getResources().getString(R.string.DB_FIELD_TITOLO))));
						((TextView)inflated.findViewById(R.id.recordShower_uttl)).setText(iMisteri.getString(iMisteri.getColumnIndex(theActivity.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO))));
						
						// Final copy needed because inflated is reassigned above and the anonymous
						// runnable can only capture a final variable.
						final LinearLayout postME =inflated; 
						theActivity.runOnUiThread(new Runnable() {
							public void run() {myLay.addView(postME);}
						});						
						
						// Taken per row, so each listener carries its own record id, passed as a
						// string under MISTERY_NUMBER.
						final String theID = String.valueOf(iMisteri.getInt(iMisteri.getColumnIndex("id_mmit")));
						View.OnClickListener handleClick = new View.OnClickListener() {
				            public void onClick(View v) {
				            	// Tap feedback: the row turns dark grey at 100 ms and transparent
				            	// at 300 ms, and the details screen starts at 350 ms, after the
				            	// flash is visible.
				            	v.postDelayed(new Runnable() {
									public void run() {v.setBackgroundColor(Color.DKGRAY);}
								},100);
				            	v.postDelayed(new Runnable() {
									public void run() {v.setBackgroundColor(Color.TRANSPARENT);}
								},300);
				            	v.postDelayed(new Runnable() {
									public void run() {
								  		// Uses getActivity() at click time, not the activity
								  		// captured when the search ran.
								  		Intent misteryDetails = new Intent(getActivity(), MisteryDetailsNew.class);
								  		misteryDetails.putExtra(MisteryDetailsNew.MISTERY_NUMBER, theID);
								  		startActivity(misteryDetails);
									}
								},350);
				            }
				        };
	
						inflated.setOnClickListener(handleClick);
					
						// The separator goes only between rows, never after the last one, and is 1
						// pixel high and full width.
						if (!iMisteri.isLast()){
							final View sep = new View(theActivity);
							sep.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 1));
							sep.setBackgroundColor(Color.parseColor("#939393"));
							theActivity.runOnUiThread(new Runnable() {
								public void run() {myLay.addView(sep);}
							});
						}
					} while (iMisteri.moveToNext());
	        	}else{
	        		// Reached when the cursor is null or empty; a single centred red message
	        		// replaces the list.
	        		final TextView noMatch = new TextView(theActivity);
	        		noMatch.setText("No match found to display");
					noMatch.setGravity(Gravity.CENTER_HORIZONTAL);
					noMatch.setPadding(2,2,2,2);
					noMatch.setTextColor(Color.RED);
					theActivity.runOnUiThread(new Runnable() {
            			public void run() {myLay.addView(noMatch);}
            		});				
	        	}
	        	iMisteri.close();
	        	
	        }
	        // A new database helper is opened on each run and closed here at its end.
	        mioDB.close();
		}
	};
	
}
