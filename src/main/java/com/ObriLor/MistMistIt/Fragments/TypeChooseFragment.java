/*
 * Main menu with six buttons; each one replaces the host's first-level content with a different
 * fragment through MainActivity, then closes the drawer. Listeners are attached in onStart, and
 * the single onClick dispatches by view id. The map button first checks Google Play Services and
 * shows the library's error dialog when they are unavailable.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ObriLor.MistMistIt.Activities.MainActivity;
import com.ObriLor.MistMistIt.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Implements the click listener itself, so one onClick serves all six buttons.
 */
public class TypeChooseFragment extends Fragment implements View.OnClickListener{
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.type_choose, container, false);
	}
	@Override
	public void onStart() {
	    super.onStart();
	    // Done in onStart because getView is available by then; each restart sets the same
	    // listener again, replacing the previous one.
	    getView().findViewById(R.id.typChooseBtnMappa).setOnClickListener(this);
	    getView().findViewById(R.id.typChooseBtnRegioni).setOnClickListener(this);
	    getView().findViewById(R.id.typChooseBtnCategorie).setOnClickListener(this);
	    getView().findViewById(R.id.typChooseBtnRicerca).setOnClickListener(this);
	    getView().findViewById(R.id.typChooseBtnInformazioni).setOnClickListener(this);
	    getView().findViewById(R.id.typChooseBtnSegnalazioni).setOnClickListener(this);
	  }

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public void onClick(View v) {
		// Every case casts the host to MainActivity, so this fragment only works inside that
		// activity. closeDrawerPane runs after every branch, including the map error path.
		switch(v.getId()) {
		case R.id.typChooseBtnMappa:
			// Stored as a final local so the runnable below can use it; any value other than
			// SUCCESS leads to the error dialog.
			final int risultato = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
			if (risultato == ConnectionResult.SUCCESS){
				((MainActivity) getActivity()).addFirstLvlFragmentToLayout(new MainGMapFragment());
			}else{
				getActivity().runOnUiThread(new Runnable() {
					// The dialog is created with request code 0 and shown on the UI thread.
					public void run() {GooglePlayServicesUtil.getErrorDialog(risultato,getActivity(),0).show();}
				});
			}
			break;
		case R.id.typChooseBtnRegioni:
			((MainActivity) getActivity()).addFirstLvlFragmentToLayout(new RegionListingFragment());
			break;
		case R.id.typChooseBtnCategorie:
			((MainActivity) getActivity()).addFirstLvlFragmentToLayout(new CategoriesListingFragment());
			break;
		case R.id.typChooseBtnRicerca:
			((MainActivity) getActivity()).addFirstLvlFragmentToLayout(new NameSearcherFragment());
			break;			
		case R.id.typChooseBtnSegnalazioni:
			((MainActivity) getActivity()).addFirstLvlFragmentToLayout(new ContactsFragment());
			break;
		case R.id.typChooseBtnInformazioni:
			((MainActivity) getActivity()).addFirstLvlFragmentToLayout(new InformationFragment());
			break;					
		}
		((MainActivity) getActivity()).closeDrawerPane();
	}
}
