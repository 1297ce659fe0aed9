/*
 * Shows every finished mystery on the main map. The map is taken from the nested
 * SupportMapFragment and centred at 41.9, 12.5 with zoom 5. An info-window click then opens
 * MisteryDetailsNew with the marker's database id under MISTERY_NUMBER. The loadPoints thread
 * queries ana_misteri off the UI thread and posts one marker per row back to it. Each marker is
 * stored in mappaMarkers with its id_mmit, and the click listener reads that map. onDestroy
 * removes the nested map fragment.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ObriLor.MistMistIt.Activities.MisteryDetailsNew;
import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.HashMap;

public class MainGMapFragment extends Fragment{

	public static final int MSG_UPDATE_MAP = 13;

	/**
	 * Contiene il riferimento all'oggetto Google Maps
	 */    
	GoogleMap mappa;

	/**
	 * Questo HashMap svolge la funzione di indirizzare un'id del marker con l'id presente nel database
	 */    
	HashMap<Marker, String> mappaMarkers = new HashMap<Marker, String>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		return inflater.inflate(R.layout.main_gmap_layout, container, false);
		
	}

	@Override
	public void onActivityCreated(Bundle arg0) {
		super.onActivityCreated(arg0);

		//=== Inizializzazione Mappa
		mappa = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mappa)).getMap();

		//===Centra subito la mappa
		mappa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.900000,12.5), 5));

		mappa.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){
			@Override
			public void onInfoWindowClick(Marker marker) {
				Intent misteryDetails = new Intent(getActivity(),MisteryDetailsNew.class);
				// The marker object is the key; a marker missing from mappaMarkers sends a null
				// extra.
				misteryDetails.putExtra(MDMapFragment.MISTERY_NUMBER, mappaMarkers.get(marker));	
				startActivity(misteryDetails);
			}
		});

		//===Carica puntini
		loadPoints caricaPunti = new loadPoints(getActivity());
		// Starts the query on a background thread so the UI thread is not held while rows are
		// read; markers arrive as each row is posted.
		caricaPunti.start();
		
	}

	public class loadPoints extends Thread{

		// The activity that opened the map: the thread reads resources and posts markers through
		// it, so it goes on when the map is left before the thread ends.
		private Context _theTrueContext;

		public loadPoints(Context tTC) {
			_theTrueContext = tTC;
		}

		@Override
		public void run(){
			MyDataBase mioDB = new MyDataBase(_theTrueContext,"", null, 1);	
			if (mioDB != null){

				// The finished-flag column name comes from a string resource and is concatenated
				// into the SQL; only the constant 1 is compared, so no arguments are bound.
				String SQLGetMisteries = "SELECT * FROM ana_misteri WHERE "+_theTrueContext.getResources().getString(R.string.DB_FIELD_FINITO)+" = 1";
				
				Cursor iMisteri =  mioDB.getReadableDatabase().rawQuery(SQLGetMisteries, null);
				if (iMisteri != null && iMisteri.getCount() > 0){

					iMisteri.moveToFirst();

					do{

						// Each row is copied into final locals before posting, because the cursor
						// moves on and is closed before the Runnables run. Each marker therefore
						// keeps its own row's data.
						final String poiID = iMisteri.getString(iMisteri.getColumnIndex("id_mmit"));
						final Double poiLat = iMisteri.getDouble(iMisteri.getColumnIndex("latitudine"));
						final Double poiLon = iMisteri.getDouble(iMisteri.getColumnIndex("longitudine"));
						final String poiTitle = iMisteri.getString(iMisteri.getColumnIndex(_theTrueContext.getResources().getString(R.string.DB_FIELD_TITOLO)));
						final String poiSnippet = iMisteri.getString(iMisteri.getColumnIndex(_theTrueContext.getResources().getString(R.string.DB_FIELD_SOTTOTITOLO)));
					    final int isNew = iMisteri.getInt(iMisteri.getColumnIndex("modifica_new"));

						((Activity) _theTrueContext).runOnUiThread(new Runnable(){
							@Override
							public void run(){
								// modifica_new equal to 1 selects the red icon, and any other
								// value the normal one.
								if (isNew == 1){
										Marker mrkr = mappa.addMarker(new MarkerOptions()
												.position(new LatLng(poiLat, poiLon))
												.title(poiTitle)
												.snippet(poiSnippet)
												.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_marker)));
										
										// mappaMarkers is written here on the UI thread, the same
										// thread on which the info-window listener reads it.
										mappaMarkers.put(mrkr, poiID);
								}
								else{
									Marker mrkr = mappa.addMarker(new MarkerOptions()
											.position(new LatLng(poiLat, poiLon))
											.title(poiTitle)
											.snippet(poiSnippet)
											.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
									
									mappaMarkers.put(mrkr, poiID);
								}
							}
						});


					}while(iMisteri.moveToNext());
				}
				// Closing here does not affect the posted Runnables, which hold copies of the row
				// values.
				iMisteri.close();

				mioDB.close();

			}

		}

	}
	
	@Override
	public void onDestroy(){
	    super.onDestroy();
	    try
	    {
	        // Removes the nested map fragment through this fragment's manager. An
	        // IllegalStateException, such as a commit after state has been saved, is swallowed so
	        // destruction still completes.
	        SupportMapFragment f = (SupportMapFragment) getFragmentManager().findFragmentById(R.id.mappa);
	        if (f != null)
	            getFragmentManager().beginTransaction().remove(f).commit();
	    }
	    catch (IllegalStateException e)
	    {

	    }
	}
	
}
