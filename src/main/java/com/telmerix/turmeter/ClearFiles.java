/*
 * Provides a screen with two reset actions and a back button: one deletes TripSummary.csv from the
 * app's private file storage, and the other empties the AppPrefs preferences. Each reset shows a
 * toast and then closes the screen. A banner ad is created and loaded into clearfilesAdLayout in
 * onCreate and destroyed in onDestroy. Analytics start and stop are reported in onStart and
 * onStop.
 */
package com.telmerix.turmeter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class ClearFiles extends Activity 
{
	/**
	 * This is the preferences file name passed to getSharedPreferences, so the ButtonClearShared
	 * handler empties this file and no other.
	 */
	public final static String PREFERENCE_FILENAME = "AppPrefs";
	public final static String PREFERENCE_STRING_NAME = "StringPrefActivity";
    private AdView adView;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.clearfiles);
		
		// Create an ad.
		adView = new AdView(this);
		// The ad unit id is read from string resources, so it can differ per build without
		// changing this code.
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AdMobID));
		
		// Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout)findViewById(R.id.clearfilesAdLayout);
		// clearfilesAdLayout must be a LinearLayout in R.layout.clearfiles, or the cast fails and
		// onCreate throws.
		layout.addView(adView);
		
		// Start loading the ad.
		adView.loadAd(adRequestBuilder.build());

		
		Button ButtonClearHistory = (Button) findViewById(R.id.ButtonClearSharedPrefByName);
		ButtonClearHistory.setOnClickListener(new View.OnClickListener(){

	    	 public void onClick(View view) {
	    		 // deleteFile removes the file from the app's internal files directory. Its
	    		 // boolean result is ignored, so the toast appears even when the file did not
	    		 // exist.
	    		 deleteFile("TripSummary.csv");
	    		 Toast.makeText(ClearFiles.this, getResources().getString(R.string.HistoryCleared), Toast.LENGTH_LONG).show();
	     		 finish();	    						
	    	     }
			});

        Button ButtonClearShared = (Button) findViewById(R.id.ButtonClearShared);
		ButtonClearShared.setOnClickListener(new View.OnClickListener(){

	    	 public void onClick(View view) {
	    		 // clear() wipes every key in AppPrefs, not only one entry.
	    		 // commit() writes synchronously, so the preferences are already empty when
	    		 // finish() returns to the previous screen.
	    		 SharedPreferences settings = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
	    		 SharedPreferences.Editor prefEditor = settings.edit();
	    		 prefEditor.clear();
	             prefEditor.commit();
	    		 Toast.makeText(ClearFiles.this, getResources().getString(R.string.PreferenceCleared), Toast.LENGTH_LONG).show();
	     		 finish();	    						
	    	     }
			});
			
		Button ButtonBack = (Button) findViewById(R.id.ButtonBack_clearfiles);
		ButtonBack.setOnClickListener(new View.OnClickListener(){

	    	 public void onClick(View view) {
	     		 finish();	    						
	    	     }
			});
	}	
	
    @Override
    public void onStart() {
      super.onStart();
      // activityStart and activityStop are paired in onStart and onStop, so each visible period of
      // this screen is reported once.
      EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop() {
      super.onStop();
      EasyTracker.getInstance(this).activityStop(this);
    }

    @Override
    protected void onDestroy() {
      // The ad view is destroyed before super.onDestroy, while the activity that owns it still
      // exists.
      adView.destroy();
      super.onDestroy();
    }
	
}
