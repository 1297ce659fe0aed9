/*
 * Shows one mystery on a map. The view is inflated once and reused while the container stays the
 * same. After the activity is created, the row of the ana_misteri table whose id_mmit equals the
 * MISTERY_NUMBER intent extra is read. A single marker is placed from that row and the camera is
 * centred on it at zoom 9. The marker uses red_marker when modifica_new is 1 and marker otherwise.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MDMapFragment extends Fragment {

	/**
	 * Intent extra key that carries the mystery id; MainGMapFragment writes it, and the photo and
	 * video fragments read it as well.
	 */
	public static final String MISTERY_NUMBER = "MISTERY_NUMBER";

	/**
	 * Contiene il riferimento all'oggetto Google Maps
	 */    
	GoogleMap mappa;

	/**
	 * Contiene il riferimento alla view (import della view principale)
	 */    
	View view;
	/**
	 * Container that the cached view was inflated for; onCreateView compares it to decide whether
	 * the view can be reused.
	 */
	ViewGroup previousContainer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// A new view is inflated only when none is cached or the container changed. Otherwise the
		// cached view is detached from its old parent first, because a view can have only one
		// parent and the framework rejects adding one that is still attached.
		if (view == null || previousContainer != container){
			try {
				view = inflater.inflate(R.layout.main_gmap_layout, container, false);
				previousContainer = container;
			} catch (InflateException e) {
				// A failed inflation is only logged, so the previously cached view, or null, is
				// what gets returned.
				Log.w("InflateException happened ou nous", e.getMessage());
			}
		}
		else {
			ViewGroup parent = (ViewGroup) view.getParent();
			if(parent != null){
				parent.removeView(view);
			}
		}
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);


		((RelativeLayout)getView().findViewById(R.id.mapMainContainer)).removeView(getView().findViewById(R.id.fascicolo_tmp));

		//=== Inizializzazione Mappa
		mappa = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.mappa)).getMap();

		//===Carica puntino
		MyDataBase mioDB = new MyDataBase(getActivity(),"", null, 1);	
		if (mioDB != null){

			String SQLCarica = "SELECT * FROM ana_misteri WHERE id_mmit = ?;";
			// A missing extra passes through String.valueOf as the text "null", which matches no
			// id, so no marker is drawn.
			Cursor ilMistero =  mioDB.getReadableDatabase().rawQuery(SQLCarica, new String[]{String.valueOf(getActivity().getIntent().getStringExtra(MISTERY_NUMBER))});
			if (ilMistero != null && ilMistero.getCount() > 0){

				// Only the first row is used if several share the id.
				ilMistero.moveToFirst();
				
				final Double poiLat = ilMistero.getDouble(ilMistero.getColumnIndex("latitudine"));
				final Double poiLon = ilMistero.getDouble(ilMistero.getColumnIndex("longitudine"));
				// Title and subtitle column names are read from string resources rather than
				// written in the query.
				final String poiTitle = ilMistero.getString(ilMistero.getColumnIndex(getResources().getString(R.string.DB_FIELD_TITOLO)));
				final String poiSnippet = ilMistero.getString(ilMistero.getColumnIndex(getResources().getString(R.string.DB_FIELD_SOTTOTITOLO)));
				final int isNew = ilMistero.getInt(ilMistero.getColumnIndex("modifica_new"));
				
				// The values were copied into final locals so this Runnable can capture them after
				// the cursor is closed.
				getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run(){
						if (isNew == 1){
							mappa.addMarker(new MarkerOptions()
							.position(new LatLng(poiLat, poiLon))
							.title(poiTitle)
							.snippet(poiSnippet)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.red_marker)));
						}
						else{
							mappa.addMarker(new MarkerOptions()
							.position(new LatLng(poiLat, poiLon))
							.title(poiTitle)
							.snippet(poiSnippet)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.marker)));
						}
						// Centres on the same point as the marker at zoom level 9.
						mappa.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(poiLat,poiLon), 9));
					}
				});
			}
			ilMistero.close();

			mioDB.close();

		}
		
		
		
	}

}
