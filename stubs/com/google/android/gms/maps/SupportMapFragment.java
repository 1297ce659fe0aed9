package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the Google Maps fragment: Play services and its map renderer are not here, so it
 * shows a plain view and keeps one GoogleMap stand-in.
 */
public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View plain = new View(getActivity());
		plain.setBackgroundColor(0xFFB8D4C8);
		return plain;
	}

	public GoogleMap getMap() {
		return map;
	}
}
