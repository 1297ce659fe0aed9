/*
 * Hosts the top-level screen: a drawer layout whose right pane starts with
 * CategoriesListingFragment, with the action bar hidden until the user taps the fascicolo_tmp
 * view. That tap removes the background image, shows the action bar and, on certain counted taps,
 * suggests installing a companion app. The back key asks for confirmation before finishing. Public
 * helpers let other code close the drawer, change the action bar icon or subtitle, and swap the
 * first-level fragment. onStart and onStop wrap the visible lifetime in an analytics session.
 */
package com.ObriLor.MistMistIt.Activities;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import com.ObriLor.MistMistIt.Fragments.CategoriesListingFragment;
import com.ObriLor.MistMistIt.R;
import com.flurry.android.FlurryAgent;

import java.util.List;

public class MainActivity extends ActionBarActivity 
{
	/**
	 * Preferences key holding how many counted taps have happened.
	 */
	private static final String EXECUTION_NUMBER = "EXEC_NUMBER";
	// VARIABILI DI CLASSE
	DrawerLayout mDrawerLayout;
	ActionBarDrawerToggle mDrawerToggle;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ok_d_main_activity);



		// addFirstLvlFragmentToLayout clears any back stack before adding this fragment.
		addFirstLvlFragmentToLayout(new CategoriesListingFragment());
		
		// Stays hidden until the tap on fascicolo_tmp shows it again.
		getSupportActionBar().hide();

		//////////// DRAWER H ///////////
		mDrawerLayout = (DrawerLayout)findViewById(R.id.mainDrawerLayout);
	
	    // The toggle is both the drawer listener and the handler for the home button in
	    // onOptionsItemSelected; its opened and closed callbacks add nothing.
	    mDrawerToggle = new ActionBarDrawerToggle(
	            this,
	            mDrawerLayout,
	            R.drawable.ic_drawer,
	            R.string.drawer_open,
	            R.string.drawer_close
	    ) {
	        @Override
	        public void onDrawerClosed(View view) {
	        }
	
	        @Override
	        public void onDrawerOpened(View drawerView) { 
	           
	        }
	    };
	        
	    mDrawerLayout.setDrawerListener(mDrawerToggle);

	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    getSupportActionBar().setHomeButtonEnabled(true);
	    //////////// // DRAWER H ///////////

	    findViewById(R.id.fascicolo_tmp).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				((RelativeLayout)findViewById(R.id.mainScreen)).removeView(findViewById(R.id.imgBg));
				getSupportActionBar().show();
				
				boolean mMWoInstalled = false;
				// Scans all installed packages for the companion package name; the flag becomes
				// true only on an exact match.
				List<PackageInfo> packs = getPackageManager().getInstalledPackages(0);
				for(PackageInfo p:packs) {
					if (p.packageName.equals("com.ObriLor.MistMistWo"))
					{
						mMWoInstalled = true;
					}
				}
				
				// Counting and prompting happen only when the companion is absent and the current
				// layout contains the isItalianLayout view; otherwise the counter is left
				// unchanged.
				if (mMWoInstalled == false && findViewById(R.id.isItalianLayout) != null)
				{
					SharedPreferences sp = getSharedPreferences("OBRILOR", MODE_PRIVATE);
					SharedPreferences.Editor spEdit = sp.edit();
					// The new count is committed before it is read back, so the check below sees
					// the incremented value.
					spEdit.putInt(EXECUTION_NUMBER, (sp.getInt(EXECUTION_NUMBER, 0) + 1));
					spEdit.commit();
					
					// The prompt appears only on the 3rd, 8th and 18th counted tap. For example, a
					// stored 2 becomes 3 and shows the dialog, while counts 4 through 7 and
					// anything past 18 show nothing.
					if (sp.getInt(EXECUTION_NUMBER, 0) == 3 || sp.getInt(EXECUTION_NUMBER, 0) == 8 || sp.getInt(EXECUTION_NUMBER, 0) == 18)
					{
							AlertDialog.Builder askInstallation = new AlertDialog.Builder(MainActivity.this);
							askInstallation.setTitle(R.string.MISTMISTWO_IS_AVAILABLE_TTL);
							askInstallation.setIcon(R.drawable.ic_mmwo);
							askInstallation.setMessage(R.string.MISTMISTWO_IS_AVAILABLE_MSG);
							askInstallation.setPositiveButton("OK", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									Intent startWorld = new Intent();
									// Opens the companion's store page through a market URI.
									startWorld.setData(Uri.parse("market://details?id=com.ObriLor.MistMistWo"));
									// A device with no store to open the link on just closes the prompt.
									try {
										startActivity(startWorld);
									} catch (ActivityNotFoundException e) {
									}
								}
							}).setNegativeButton(R.string.MISTMISTWO_IS_AVAILABLE_NO, new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
							
							askInstallation.show();						
					}
				}

			}
		});

		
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
	
	
	//////////////////////// DRAWER H ////////////////////////	
	@Override
	protected  void  onPostCreate (Bundle savedInstanceState) {
	    super.onPostCreate(savedInstanceState);
	    // Sync the toggle state after onRestoreInstanceState has occurred.
	    mDrawerToggle.syncState();

	}
	//////////////////////// // DRAWER H ////////////////////////	

	
	

		public void closeDrawerPane()
		{
		// Closes every open drawer pane.
		mDrawerLayout.closeDrawers();
		}
		


		public void setActionBarImage(int newIcon)
		{
		getSupportActionBar().setIcon(newIcon);
		}
		
		/**
		 * Sets the action bar's subtitle, not its title.
		 */
		public void setActionBarTitle(String newTtl)
		{
		getSupportActionBar().setSubtitle(newTtl);
		}

		// HANDLE CLICK ///////////////
		@Override 
		public boolean onOptionsItemSelected (MenuItem item)
		{
		// Every menu item is handed to the drawer toggle, and its return value tells the system
		// whether the item was consumed.
		return mDrawerToggle.onOptionsItemSelected(item);
		}
	
		@Override
		public boolean onKeyDown( int keyCode, KeyEvent event ) {

		    boolean handled = false;
		    
		    // Back is always consumed here. The activity finishes only if the user confirms, and
		    // the negative button just closes the dialog.
		    if ( keyCode == KeyEvent.KEYCODE_BACK )
		    {
		    	new AlertDialog.Builder(this)
		    	.setIcon(R.drawable.ic_launcher)
		    	.setTitle(R.string.CONFIRM_EXIT_TTL)
		    	.setMessage(R.string.CONFIRM_EXIT_MSG)
		    	.setPositiveButton(R.string.CONFIRM_EXIT_BTN_YES, new DialogInterface.OnClickListener() {
		    		
		    		@Override
		    		public void onClick(DialogInterface dialog, int which) {
		    			finish();
		    		}
		    	})
		    	.setNegativeButton(R.string.CONFIRM_EXIT_BTN_NO, null).show();
		   
		    	handled = true;
		    }
		    else
		    {
		        // Other keys keep the default handling.
		        handled = super.onKeyDown(keyCode, event);
		    }
		    
		    return handled;
		}
		
		
		@Override
		public void onConfigurationChanged(Configuration newConfig) {
			super.onConfigurationChanged(newConfig);
		}
		
		/**
		 * Leaves f as the only fragment on the back stack, shown in the right pane.
		 */
		public void addFirstLvlFragmentToLayout(Fragment f)
		{
			FragmentManager fm = getSupportFragmentManager();
			int bsCount = fm.getBackStackEntryCount();
			// bsCount is read once before popping, and each pass removes one entry immediately
			// until the stack is empty; with 2 entries the loop pops twice.
			for (int i = 0; i<bsCount; i++)
			{
				fm.popBackStackImmediate();
			}

			// Added with addToBackStack, so the next call to this method pops it before adding its
			// own fragment.
			getSupportFragmentManager().beginTransaction()
			.add(R.id.rightScreen, f, "")
			.addToBackStack(null)
			.commit();		
			
			
			
			}
	}
