/*
 * Shows an end-of-session summary of calories, distance, time and speed read from Turmeter's
 * static ForSplashExit fields, each truncated to two decimals by round2String. A congratulation
 * line appears when calories reach 100. onCreate also adds a banner ad, plays the grow animation
 * on the main layout and wires a button that closes the screen. onStart and onStop report
 * visibility to analytics, and onDestroy releases the ad.
 */
package com.telmerix.turmeter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class SplashExit extends Activity 
{
	private AdView adView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_exit);
		
		/** Create adView. AdMob ******************************************** */
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AdMobID)); 		//Publisher ID dinamico
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
		
		/*
		 * Insert the View into an existing activity
		 */
		LinearLayout layout = (LinearLayout)findViewById(R.id.splashexitAdLayout);
		// The banner goes into the layout's ad placeholder before the first request is loaded.
		layout.addView(adView);

		adView.loadAd(adRequestBuilder.build());
		
		/** AdMob - End ****************************************************/

	        Button closeButton = (Button) findViewById(R.id.SplashExitButton);
	        closeButton.setOnClickListener(new Button.OnClickListener() 	{
	                public void onClick(View v) 
	                {
	                        SplashExit.this.finish();
	                }
	        });  
	        
	        final LinearLayout layoutToAnimate = (LinearLayout)findViewById(R.id.LayoutSplashExit);

			// *****************************************************
			// Fill in the spot
			// **********************************************************
			final ImageView reusableImageView = (ImageView)findViewById(R.id.ImageViewForSplashExit);
			
			reusableImageView.setImageResource(R.drawable.splash_pict);
			reusableImageView.setVisibility(View.VISIBLE);
		
			Animation splash_animate = AnimationUtils.loadAnimation(this, R.anim.grow);
			       
			// Animates the whole splash layout, including the image made visible above and the
			// report texts filled in below.
			layoutToAnimate.startAnimation(splash_animate);
			
			final TextView congrats = (TextView) findViewById(R.id.congrats);
			// Exactly 100 calories already earns the message; below that the line is set to empty
			// text rather than hidden.
			if (Turmeter.accuCaloriesForSplashExit >= 100.0)
			{
				congrats.setText(getResources().getString(R.string.congrats));
			}
			else
			{
				congrats.setText("");
			}
			
			final TextView report = (TextView) findViewById(R.id.report);
			report.setText(getResources().getString(R.string.report) + " " + round2String(Turmeter.accuCaloriesForSplashExit,2) + " " 
			+ getResources().getString(R.string.report_1));
			
			final TextView report_distance = (TextView) findViewById(R.id.report_distance);
			report_distance.setText(getResources().getString(R.string.report_distance) + " " + round2String(Turmeter.accuDistanceForSplashExit,2) + Turmeter.linearConvStr);
			
			final TextView report_time = (TextView) findViewById(R.id.report_time);
			// The time suffix is a fixed "min", while distance and speed take their unit strings
			// from Turmeter's conversion labels.
			report_time.setText(getResources().getString(R.string.report_time) + " " + round2String(Turmeter.accuTimeForSplashExit,2) + "min");
			
			final TextView report_speed = (TextView) findViewById(R.id.report_speed);
			report_speed.setText(getResources().getString(R.string.report_speed) + " " + round2String(Turmeter.accuSpeedForSplashExit,2) + Turmeter.speedConvStr);
	}
	
	@Override
	  public void onStart() {
	    super.onStart();
	    EasyTracker.getInstance(this).activityStart(this);
	  }

	  @Override
	  public void onStop() {
	    super.onStop();
	    EasyTracker.getInstance(this).activityStop(this);
	  }

	  @Override
	  protected void onDestroy() {
	    adView.destroy();
	    super.onDestroy();
	  }
	  
	  /**
	   * Truncates toward zero to index decimals (0 to 3) and returns Double.toString of the
	   * result: 12.349 with index 2 scales to 1234, then 12.34. Any other index keeps the factor
	   * 1.0 and drops all decimals, and whole results still print with .0, as in 12.0.
	   */
	  public String round2String(double number, int index)
	  {
		  double power_number = 1.0;
			      
			      if (index==0) power_number = 1.0;
			      if (index==1) power_number = 10.0;
			      if (index==2) power_number = 100.0;
			      if (index==3) power_number = 1000.0;
			      
			      // Truncates to the requested number of decimals
			      int scaled_number = (int) (number*power_number);
			      double truncated_number; 
			      
			      truncated_number = scaled_number/power_number;
			      
			      String exitString = Double.toString(truncated_number);
			      
			      return exitString;
	  }
}
