/*
 * Shows and edits the user's saved name, speed units, weight units and weight, kept as strings in
 * the private "AppPrefs" SharedPreferences file. onCreate reads each key with "XXX" as the
 * missing-value default and shows either the saved value or a prompt to set it. Two radio groups
 * copy the checked button's label into fields, and the submit button writes each chosen or typed
 * value, then closes the screen. The activity also hosts a banner ad and reports start and stop to
 * analytics.
 */
package com.telmerix.turmeter;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.text.Collator;

public class Preferences extends Activity {
	
	/**
	 * Stays at its initial "Null" value until a button in the matching radio group is checked; the
	 * submit handler uses that to skip units that were never chosen.
	 */
	String speedUnitPref = "Null";
   	String weightUnitPref = "Null";
   	/**
   	 * Filled from the text boxes only when submit is pressed; an empty string means the stored
   	 * value is left alone.
   	 */
   	String weightPref = "";
   	String namePref = "";
    
	private final static String DEBUG_TAG = "Calories Log";
	public static final String PREFERENCE_STRING_NAME = "StringPrefActivity";
   	/**
   	 * Name of the SharedPreferences file; the keys "Name", "Speed Units", "Weight Units" and
   	 * "Weight" inside it are read in onCreate and written by the submit handler.
   	 */
   	public static final String PREFERENCE_FILENAME = "AppPrefs";

   	private AdView adView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preferences);
        
        /** Create adView. AdMob ******************************************** */
    	adView = new AdView(this);
    	// SMART_BANNER sizes the ad to the screen width; the ad unit id is read from a string
    	// resource.
    	adView.setAdSize(AdSize.SMART_BANNER);
    	adView.setAdUnitId(getResources().getString(R.string.AdMobID)); 		//Publisher ID dinamico
    	AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
    			
    	/*
    	 * Insert the View into an existing activity
    	 */
    	LinearLayout layout = (LinearLayout)findViewById(R.id.preferencesAdLayout);
    	// The inflated layout must contain preferencesAdLayout, since the banner is added to it
    	// before the request is sent.
    	layout.addView(adView);

    	adView.loadAd(adRequestBuilder.build());
    	
    	/** AdMob - End ****************************************************/
    	
    	SharedPreferences settings = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
        // Keys must match the ones written in the submit handler below.
        String pacco_name = settings.getString("Name", "XXX");
        String pacco_speed_units = settings.getString("Speed Units", "XXX");
        String pacco_weight_units = settings.getString("Weight Units", "XXX");
        String pacco_weight = settings.getString("Weight", "XXX");
        
        Collator myCollator = Collator.getInstance();
        
        TextView prefs_name = (TextView)findViewById(R.id.CurrentPrefsName);
        // Any stored value other than the "XXX" default counts as set, so a user who saved the
        // text XXX is shown the unset prompt.
        if ((myCollator.compare(pacco_name, "XXX")) != 0)
        {
        	prefs_name.setText(getResources().getString(R.string.Welcome) + ", " + pacco_name + " ");
        }
        else
        {
        	prefs_name.setText(" ");
        }
        
        TextView prefs_speed_units = (TextView)findViewById(R.id.CurrentPrefsSpeedUnits);
        if ((myCollator.compare(pacco_speed_units, "XXX")) != 0)
        {
        	prefs_speed_units.setText(getResources().getString(R.string.SpeedUnits) + ": " + pacco_speed_units);
        }
        else
        {
        	prefs_speed_units.setText(getResources().getString(R.string.SelectSpeedUnits));
        }

        TextView prefs_weight_units = (TextView)findViewById(R.id.CurrentPrefsWeightUnits);
        if ((myCollator.compare(pacco_weight_units, "XXX")) != 0)
        {
        	prefs_weight_units.setText(getResources().getString(R.string.WeightUnits) + ": " + pacco_weight_units);
        }
        else
        {
        	prefs_weight_units.setText(getResources().getString(R.string.SelectWeightUnits));
        }
        
        TextView prefs_weight = (TextView)findViewById(R.id.CurrentPrefsWeight);
        if ((myCollator.compare(pacco_weight, "XXX")) != 0)
        {
        	prefs_weight.setText(getResources().getString(R.string.Weight) + ": " + pacco_weight);
        }
        else
        {
        	prefs_weight.setText(getResources().getString(R.string.InsertWeight));
        }
        
        TextView prefs_change = (TextView)findViewById(R.id.CurrentPrefsChange);
        prefs_change.setText("\n" + getResources().getString(R.string.ToChangePreferences) + ":");
        
        
        //RADIO GROUP 1
        RadioGroup group = (RadioGroup) findViewById(R.id.RadioGroup01);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {

        	public void onCheckedChanged(RadioGroup group, int checkedId) 
        	{

        		// find which radio button is selected
        		if(checkedId != -1) //if one of the RadioButton was selected
        		{

        			// checkedId is -1 when the group is cleared, which keeps the previous choice;
        			// otherwise the preference becomes the button's visible label text.
        			RadioButton rb=(RadioButton)findViewById(checkedId);
        			speedUnitPref = (String) rb.getText();
        		}
        	}
        });

        
      //RADIO GROUP 2
        RadioGroup group2 = (RadioGroup) findViewById(R.id.RadioGroup02);
        group2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
        {

        	public void onCheckedChanged(RadioGroup group2, int checkedId2) 
        	{

        		// find which radio button is selected
        		if(checkedId2 != -1) //if one of the RadioButton was selected
        		{

        			// Same handling as the first group, for weight units.
        			RadioButton rb2 = (RadioButton) findViewById(checkedId2);
        			weightUnitPref = (String) rb2.getText();
        		}
        	}
        });
        
        // Declared final so the anonymous click listener below can read them at submit time.
        final EditText prefValue = (EditText)findViewById(R.id.EditTextPrefValue); 
        final EditText nameValue = (EditText)findViewById(R.id.EditNamePrefValue); 
        
        Button submit_button = (Button)findViewById(R.id.submit_demo);
        submit_button.setOnClickListener(new Button.OnClickListener() 
        {
			public void onClick(View v) 
			{
				Collator my1Collator = Collator.getInstance();
				weightPref = prefValue.getText().toString();
				namePref = nameValue.getText().toString();
				
				// Each setting is written on its own and only when it was chosen or typed;
				// untouched settings keep their earlier stored values.
				if (speedUnitPref != "Null")
				{
					//Salvare variabile locale speedUnitPref
					
					  SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
				        SharedPreferences.Editor prefEditor = prefs.edit();
				        prefEditor.putString("Speed Units", speedUnitPref);
				        // commit writes synchronously, so the value is stored before the next
				        // setting is handled and before the activity finishes.
				        prefEditor.commit();
				}
				
				if (weightUnitPref != "Null")
				{
					//Salvare variabile locale weightUnitPref
					
					  SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
				        SharedPreferences.Editor prefEditor = prefs.edit();
				        prefEditor.putString("Weight Units", weightUnitPref);
				        prefEditor.commit();
				}
				
				// An empty weight box skips the save; any other text is stored exactly as typed,
				// with no check that it is a number.
				if ((my1Collator.compare(weightPref, "")) != 0)
				{
					//Salvare variabile locale weightPref
					
					  SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
				        SharedPreferences.Editor prefEditor = prefs.edit();
				        prefEditor.putString("Weight", weightPref);
				        prefEditor.commit();
				}
				
				//Save name
				if ((my1Collator.compare(namePref, "")) != 0)
				{
					//Salvare variabile locale namePref
					
					  SharedPreferences prefs = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
				        SharedPreferences.Editor prefEditor = prefs.edit();
				        prefEditor.putString("Name", namePref);
				        prefEditor.commit();
				}
				
				// The toast appears whether or not anything was actually saved.
				Toast.makeText(Preferences.this, getResources().getString(R.string.SavingPreferences), 
						Toast.LENGTH_SHORT).show();
				
				// Finishing returns to the previous screen; the new values are shown the next time
				// this activity is created and reads the file again.
				Preferences.this.finish();
			}
	
        });
    }
    
    @Override
	  public void onStart() {
	    super.onStart();
	    // Pairs with activityStop in onStop so analytics records the span this screen is visible.
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }

	  @Override
	  protected void onDestroy() {
	    // The ad view is released before the base class tears the activity down.
	    adView.destroy();
	    super.onDestroy();
	  }
	
}
