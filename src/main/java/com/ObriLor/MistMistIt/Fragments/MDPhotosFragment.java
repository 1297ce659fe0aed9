/*
 * Shows the photos of one mystery in a horizontal Gallery. File names from ana_foto for the
 * intent's mystery id fill elencoFiles. immagini is a parallel list of the same length that caches
 * one LoaderImageView per position, which the adapter builds on first request. Tapping a thumbnail
 * whose drawable is ready lays a full-screen PinchableImageView with that drawable over mainLay.
 * The back key removes this overlay before any key reaches the activity.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.GalleryUtls.LoaderImageView;
import com.ObriLor.MistMistIt.GalleryUtls.PinchableImageView;
import com.ObriLor.MistMistIt.R;

import java.util.ArrayList;

public class MDPhotosFragment extends Fragment {

	/**
	 * File names in cursor order; their index is the gallery position.
	 */
	ArrayList<String> elencoFiles = new ArrayList<String>();
	RelativeLayout mainLay;
	/**
	 * Overlay currently shown; null together with activePos -1 means none, which the back-key
	 * handler checks.
	 */
	ImageView activeView = null;
	int activePos = -1;
	
	/**
	 * Always kept the same length as elencoFiles; a null entry means that position's view has not
	 * been built yet.
	 */
	ArrayList<LoaderImageView> immagini = new ArrayList<LoaderImageView>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.mistery_gallery, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Back with an overlay open removes it and consumes the event. Any other key, or back with
		// no overlay, is passed to the activity's onKeyDown.
		getView().setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK){
					if (activeView != null){
						mainLay.removeView(activeView);
						activeView = null;
						activePos = -1;
						return true;
					}
					else
						return getActivity().onKeyDown(keyCode, event);
				}
				else
					return getActivity().onKeyDown(keyCode, event);
			}
		});

		// The click handler below adds overlays to this layout, so it must be found before the
		// gallery is wired.
		mainLay = (RelativeLayout)getView().findViewById(R.id.mainGalContainer);

		//===Inizialziezione db
		MyDataBase mioDB = new MyDataBase(getActivity(),"", null, 1);

		if (mioDB != null){

			String SQLCarica = "SELECT * FROM ana_foto WHERE id_mmit = ?;";

			Cursor leFoto =  mioDB.getReadableDatabase().rawQuery(SQLCarica, new String[]{String.valueOf(getActivity().getIntent().getStringExtra(MDMapFragment.MISTERY_NUMBER))});
			// A tab's fragment comes back attached and runs this again, so the lists start empty.
			elencoFiles.clear();
			immagini.clear();
			if (leFoto != null && leFoto.getCount() > 0){
				leFoto.moveToFirst();
				do{
					elencoFiles.add(leFoto.getString(leFoto.getColumnIndex("file")));
					// A null placeholder keeps immagini index-aligned with elencoFiles so getView
					// can look up and set by position.
					immagini.add(null);
				}while(leFoto.moveToNext());
			}
			leFoto.close();


			mioDB.close();
		}



		//=== Inizializza il gallery
		Gallery gallery = (Gallery) getView().findViewById(R.id.gallery);
		gallery.setAdapter(new ImageAdapter(getActivity()));
		gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// A null drawable means the image has not arrived yet, so a toast asks the user to
				// wait instead of opening an empty overlay.
				if (((LoaderImageView) v).getDrawable() != null){
					PinchableImageView newIW = new PinchableImageView(v.getContext());
					newIW.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));

					// Added as the last child so it is drawn above the gallery in the
					// RelativeLayout.
					mainLay.addView(newIW);
					newIW.setBackgroundColor(Color.BLACK);
					newIW.setImageDrawable(((LoaderImageView) v).getDrawable());

					activeView = newIW;
					activePos = position;
				}
				else
					Toast.makeText(getActivity(), getResources().getString(R.string.PHOTO_LOADING_WAIT), Toast.LENGTH_SHORT).show();

			}
		});

	}

	/**
	 * 
	 *  Adapter x il gallery
	 *
	 */
	public class ImageAdapter extends BaseAdapter {

		private Context mContext;
		int mGalleryItemBackground;

		public ImageAdapter(Context c) {
			mContext = c;
			// Reads the first attribute of the MisteryGallery styleable as the item background,
			// with 0 when it is unset. The TypedArray is recycled right after.
			TypedArray attr = mContext.obtainStyledAttributes(R.styleable.MisteryGallery);
			mGalleryItemBackground = attr.getResourceId(0, 0);
			attr.recycle();
		}

		public int getCount() {
			return elencoFiles.size();
		}

		/**
		 * Item and id are both just the position.
		 */
		public Object getItem(int position) {
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			LoaderImageView i;

			// convertView is ignored. Each position gets its own view, built once and then
			// returned from the cache, so scrolling back shows the same view with whatever it has
			// already loaded.
			if (immagini.get(position) == null){

				// The image address is a fixed base address followed by the stored file name.
				i = new LoaderImageView(mContext,null,position,"http://media.example/mmit/immagini/"+elencoFiles.get(position));
				// Each item is three quarters of the display in both directions; for example, a
				// 1080x1920 display gives 810x1440.
				i.setLayoutParams(new Gallery.LayoutParams(getActivity().getWindowManager().getDefaultDisplay().getWidth()*3/4, getActivity().getWindowManager().getDefaultDisplay().getHeight()*3/4));

				i.setScaleType(ImageView.ScaleType.CENTER_CROP);
				i.setBackgroundResource(mGalleryItemBackground);

				immagini.set(position, i);
			}
			else{
				i = immagini.get(position);
			}

			return i;
		}
	}





}
