/*
 * Lists the videos of one mystery in a Gallery. Addresses from the indirizzo column of ana_video
 * for the intent's mystery id fill elencoFiles. For each position the adapter builds a
 * LoaderImagePreView from the video id found after "v=". It caches that view in imgs and marks the
 * position in initted. Tapping an item opens the watch page for that view's videoId with an
 * ACTION_VIEW intent.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.GalleryUtls.LoaderImagePreView;
import com.ObriLor.MistMistIt.R;

import java.util.ArrayList;

/**
 * 
 * Classe che rappresenta il Fragment x la visualizzazione dei video di un mistero
 *
 */
public class MDVideosFragment extends Fragment {

	
	public static final String VIDEO_ID = "VIDEO_ID";
    
	/**
	 * Elenco dei video da visualizzare per il mistero
	 */
	ArrayList<String> elencoFiles = new ArrayList<String>();

	/**
	 * Array di boolean che segnalano se il widget del video e' gia stato creato
	 */
	Boolean[] initted;
	
	/**
	 * imgs: array dei widget usati per la visualizzazione.
	 * Cosi spessiamo di avere pronto questo array qualora dovessimo rifare la gallery
	 */
	ArrayList<LoaderImagePreView> imgs = new ArrayList<LoaderImagePreView>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mistery_gallery, container, false);
	}

    
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		//===Inizialziezione db
		MyDataBase mioDB = new MyDataBase(getActivity(),"", null, 1);

		if (mioDB != null){

			String SQLCarica = "SELECT * FROM ana_video WHERE id_mmit = ?;";
			
			Cursor iVideo =  mioDB.getReadableDatabase().rawQuery(SQLCarica, new String[]{String.valueOf(getActivity().getIntent().getStringExtra(MDMapFragment.MISTERY_NUMBER))});
			// A tab's fragment comes back attached and runs this again, so the list starts empty.
			elencoFiles.clear();
			if (iVideo != null && iVideo.getCount() > 0){
				iVideo.moveToFirst();
				do{
					elencoFiles.add(iVideo.getString(iVideo.getColumnIndex("indirizzo")));
				}while(iVideo.moveToNext());
			}
			iVideo.close();


			mioDB.close();
		}

		// Boolean[] starts with null elements, and getView unboxes initted[position]. Each slot is
		// therefore set to false explicitly, matching the list size just loaded.
		initted = new Boolean[elencoFiles.size()];
		for(int i= 0; i < initted.length;i++){
			initted[i] = false;
		}

		//=== Inizializza il gallery
		Gallery gallery = (Gallery) getView().findViewById(R.id.gallery);
		gallery.setAdapter(new PageAdapter(getActivity()));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				final LoaderImagePreView vista = (LoaderImagePreView) v;
				// run() is called directly, so the intent is started on the click's own thread.
				new Runnable(){
					@Override
					public void run(){
						// The watch address is built by appending the view's videoId after v=.
						final String theUrl = "http://"+"www."+"youtube"+".com/watch?v="+vista.videoId;
						final Intent i = new Intent(Intent.ACTION_VIEW);
						// ACTION_VIEW lets the system choose whichever app handles that address.
						i.setData(Uri.parse(theUrl));
						startActivity(i);
					}
				}.run();
			}
		});

	}
	
	/**
	 * 
	 *  Adapter x il gallery
	 *
	 */
	public class PageAdapter extends BaseAdapter {

		private Context mContext;
		int mGalleryItemBackground;

		public PageAdapter(Context c) {
			mContext = c;
			TypedArray attr = mContext.obtainStyledAttributes(R.styleable.MisteryGallery);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();
		}

		public int getCount() {
			return elencoFiles.size();
		}

		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			Log.e("GETVIEW"," "+position);

			LoaderImagePreView i;
			//Estrae l'id del video dal link
			String[] estrai = elencoFiles.get(position).split("v=");


			// convertView is ignored; initted decides whether this position already has a cached
			// view in imgs.
			if (!initted[position]){
				i = new LoaderImagePreView(mContext,estrai[1]);
				// Width is three quarters of the display width, and height is three quarters of
				// that width. With integer math, a 1080-wide display gives 810x607.
				i.setLayoutParams(new Gallery.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth()*3/4, getActivity().getWindowManager().getDefaultDisplay().getWidth()*3/4*3/4));

				i.setScaleType(ImageView.ScaleType.FIT_XY);
				i.setBackgroundResource(mGalleryItemBackground);

				initted[position] = true;
				// Inserts at index position, which requires position to be no larger than
				// imgs.size() at that moment. When positions are first built in order 0, 1, 2,
				// each view lands at its own index.
				imgs.add(position,i);
				
				// These logs report which of the preview's three drawables are still null, tagged
				// f when the view is created and t when it is reused.
				if (i.mDrawable1==null)Log.e("GETVIEW","f1 is null");
				if (i.mDrawable2==null)Log.e("GETVIEW","f2 is null");
				if (i.mDrawable3==null)Log.e("GETVIEW","f3 is null");
			}
			else{
				if (imgs.get(position).mDrawable1==null)Log.e("GETVIEW","t1 is null");
				if (imgs.get(position).mDrawable2==null)Log.e("GETVIEW","t2 is null");
				if (imgs.get(position).mDrawable3==null)Log.e("GETVIEW","t3 is null");
				
				i = imgs.get(position);
			}

			return i;
		}
	}



}
