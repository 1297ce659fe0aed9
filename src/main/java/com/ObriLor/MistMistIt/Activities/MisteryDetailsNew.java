package com.ObriLor.MistMistIt.Activities;

import android.app.Activity;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.view.MenuItem;

import com.ObriLor.MistMistIt.Classes.MyDataBase;
import com.ObriLor.MistMistIt.Fragments.MDDescriptionFragment;
import com.ObriLor.MistMistIt.Fragments.MDMapFragment;
import com.ObriLor.MistMistIt.Fragments.MDPhotosFragment;
import com.ObriLor.MistMistIt.Fragments.MDVideosFragment;
import com.ObriLor.MistMistIt.R;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

/**
 * Detail screen for the entry whose id arrives in MISTERY_NUMBER. It shows tabs for description,
 * photos, videos and, when available, a map.
 */
public class MisteryDetailsNew extends ActionBarActivity {

	public static final String MISTERY_NUMBER = "MISTERY_NUMBER";
	
	@Override 
	public boolean onOptionsItemSelected (MenuItem item)
	{
	    	// Any action-bar item, including Up, simply closes this screen.
	    	finish();
	    	return true;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.misterydetails);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		
		ActionBar.Tab tb1 = getSupportActionBar().newTab();
		tb1.setText(R.string.btn_SwitchScheda);
		// The tab text doubles as the fragment tag, so tab labels must stay distinct for the tags
		// to differ.
		tb1.setTabListener(new TabListener<MDDescriptionFragment>(this, getResources().getString(R.string.btn_SwitchScheda), MDDescriptionFragment.class));
		getSupportActionBar().addTab(tb1);
		
		ActionBar.Tab tb2 = getSupportActionBar().newTab();
		tb2.setText(R.string.btn_SwitchFoto);
		tb2.setTabListener(new TabListener<MDPhotosFragment>(this, getResources().getString(R.string.btn_SwitchFoto), MDPhotosFragment.class));
		getSupportActionBar().addTab(tb2);
		
		ActionBar.Tab tb3 = getSupportActionBar().newTab();
		tb3.setText(R.string.btn_SwitchVideo);
		tb3.setTabListener(new TabListener<MDVideosFragment>(this, getResources().getString(R.string.btn_SwitchVideo), MDVideosFragment.class));
		getSupportActionBar().addTab(tb3);
		
		// mappa
		int risultato = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);

		// The map tab is added only when Google Play services reports SUCCESS.
		if (risultato == ConnectionResult.SUCCESS )
		{
			ActionBar.Tab tb4 = getSupportActionBar().newTab();
			tb4.setText(R.string.btn_SwitchMappa);
			tb4.setTabListener(new TabListener<MDMapFragment>(this, getResources().getString(R.string.btn_SwitchMappa), MDMapFragment.class));
			getSupportActionBar().addTab(tb4);
		}

		
		// LEGGE DB
		MyDataBase mioDB = new MyDataBase(getBaseContext(), "", null, 1);
		
		// SE C'E' UN RISULTATO, LO MOSTRA
		if (mioDB != null)
		{
			String SQLCarica = "SELECT * FROM ana_misteri WHERE id_mmit = ?;";
			
			// The id is bound as a query argument and compared for equality against id_mmit.
			Cursor ilMistero = mioDB.getReadableDatabase().rawQuery(SQLCarica,
					new String[] { getIntent().getStringExtra(MISTERY_NUMBER) });
			// If no row matches, every tab added above stays visible.
			if (ilMistero != null && ilMistero.getCount() > 0)
			{
				// RITORNA LA PRIMA RIGA
				ilMistero.moveToFirst();
				
				// Tabs are added first and then removed. The photo tab goes when numfoto is 0, and
				// the video tab when numvideo is 0.
				if (ilMistero.getInt(ilMistero.getColumnIndex("numfoto")) == 0)
				{
					getSupportActionBar().removeTab(tb2);
				}
				
				if(ilMistero.getInt(ilMistero.getColumnIndex("numvideo")) == 0)
				{
					getSupportActionBar().removeTab(tb3);
				}
			}
			ilMistero.close();
			mioDB.close();
		}
	}
	
	 /**
	  * Creates its fragment on the first selection of the tab, or takes the one a recreated screen
	  * restored under its tag. Later selections attach and detach that same instance, so its state
	  * survives tab switches.
	  */
	 public static class TabListener<T extends Fragment> implements ActionBar.TabListener
	 {
	        private final Activity mActivity;
			private final String mTag;
	        private final Class<T> mClass;
	        private Fragment mFragment;

	        public TabListener(Activity activity, String tag, Class<T> clz) {
	            mActivity = activity;
	            mTag = tag;
	            mClass = clz;
	            // A recreated screen gets its fragments back from the saved state: the tab takes its
	            // own and hides it until the tab is selected, so no second one is added over it.
	            mFragment = ((FragmentActivity) activity).getSupportFragmentManager().findFragmentByTag(tag);
	            if (mFragment != null && !mFragment.isDetached())
	                ((FragmentActivity) activity).getSupportFragmentManager().beginTransaction().detach(mFragment).commit();
	        }

			@Override
			public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		            // Check if the fragment is already initialized
		            if (mFragment == null) {
		                // If not, instantiate and add it to the activity
		                mFragment = Fragment.instantiate(mActivity, mClass.getName());
		                // Added into the container returned by getContentViewCompat(), using mTag
		                // as the fragment tag.
		                ft.add(getContentViewCompat(), mFragment, mTag);
		            } else {
		                // If it exists, simply attach it in order to show it
		                ft.attach(mFragment);
		            }				
			}

			@Override
			public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
				if (mFragment != null) {
		            // Detach the fragment, because another one is being attached
		            ft.detach(mFragment);
		        }				
			}

			@Override
			public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
				// User selected the already selected tab. Usually do nothing.
			}
	    }
	 
	 /**
	  * Returns the built-in content view ID on devices that support it, or a
	  * custom content view ID on older devices.
	  */
	public static int getContentViewCompat() {
	     // From API 14 onward the platform content view id is used. Older devices use the compat
	     // library's own content container.
	     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	         return android.R.id.content;
	     } else {
	         return R.id.action_bar_activity_content;
	     }
	 }
	 
	@Override
	protected void onStart() {
		super.onStart();
	    FlurryAgent.onStartSession(this, getResources().getString(R.string.Flurry1) + getResources().getString(R.string.secondoFlurry) + getResources().getString(R.string.FlrParte3) + getResources().getString(R.string.ultimoFlr));
		
	}
	

	@Override
	protected void onStop() {
	    super.onStop();
	    FlurryAgent.onEndSession(this);
	}

}
