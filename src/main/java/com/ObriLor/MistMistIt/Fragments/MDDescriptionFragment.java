/*
 * Shows one mystery's title, place and description, looked up in ana_misteri by the id_mmit
 * carried in the hosting activity's MISTERY_NUMBER string extra. The query and the filling of
 * views run on the UI thread in onActivityCreated, after the layout has been inflated, and a tap
 * on the title closes the activity.
 */
package com.ObriLor.MistMistIt.Fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.R;

public class MDDescriptionFragment extends Fragment {

	public static final String MISTERY_NUMBER = "MISTERY_NUMBER";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.misterydetails, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		final MyDataBase mioDB = new MyDataBase(getActivity(), "", null, 1);
		if (mioDB != null) {
			String misteryNumber = getActivity().getIntent().getStringExtra(MISTERY_NUMBER);
			String SQLCarica = "SELECT * FROM ana_misteri WHERE id_mmit = ?;";

			// The title, place and description columns are named by string resources, so which
			// columns are read depends on those resource values.
			SQLiteDatabase leggoDB = mioDB.getReadableDatabase();
			// a missing number matches no row
			Cursor ilMistero = misteryNumber == null ? null : leggoDB.rawQuery(SQLCarica, new String[] { misteryNumber });
			if (ilMistero != null && ilMistero.getCount() > 0) {
				ilMistero.moveToFirst();

				TextView titolo = (TextView) getView().findViewById(R.id.mysteryTitle);
				titolo.setText(ilMistero.getString(ilMistero.getColumnIndex(getResources().getString(R.string.DB_FIELD_TITOLO))));
				titolo.setTypeface(Typeface.DEFAULT_BOLD);
				titolo.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getActivity().finish();
					}
				});
				
				TextView location = (TextView)getView().findViewById(R.id.mysteryLocation);
				location.setText(ilMistero.getString(ilMistero.getColumnIndex(getResources().getString(R.string.DB_FIELD_LUOGO))));

				WebView descrizione = (WebView) getView().findViewById(R.id.mysteryDescription);
				// Newlines become <BR/> and backslashes are dropped before the text is wrapped in
				// a justified body with a transparent background.
				descrizione.loadDataWithBaseURL("", "<body style=\"text-align:justify; background-color:transparent;\">" + ilMistero.getString(ilMistero.getColumnIndex(getResources().getString(R.string.DB_FIELD_DESCRIZIONE))).replace("\n", "<BR/>")
						.replace("\\", "") + "</body>", "text/html", "utf-8", "");

				// From Ice Cream Sandwich on, the view gets white at alpha 1 of 255, which is
				// nearly invisible; older versions get a fully transparent background.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
					descrizione.setBackgroundColor(Color.argb(1, 255, 255, 255));
				else
					descrizione.setBackgroundColor(Color.TRANSPARENT);

				// A modifica_new value of 1 marks the title with the fasc_new_det background.
				if (ilMistero.getInt(ilMistero.getColumnIndex("modifica_new")) == 1)
					titolo.setBackgroundResource(R.drawable.fasc_new_det);

			}
			// The cursor is closed only if one was created, while the helper is closed in every
			// case.
			if (ilMistero != null)
				ilMistero.close();
			mioDB.close();
		}
	}
}
