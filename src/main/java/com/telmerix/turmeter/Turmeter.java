/*
 * Tracks a walk or run on a map. The activity picks the best location provider, follows each fix
 * on a map view with an address and a calorie text, and, once the start button is pressed, turns
 * each pair of consecutive fixes into distance, climb, grade, minutes and a smoothed speed. Each
 * segment's oxygen-uptake estimate and the stored weight give calories, which build up in static
 * totals while a time and speed row per fix is appended to a private CSV file. The done button
 * adds a one-line summary to a second CSV, copies the totals aside, zeroes them and opens an exit
 * screen. Most trip state is static, so it outlives the activity restarts caused by the map-view
 * toggle.
 */
package com.telmerix.turmeter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * Extends the map activity base so the map view can be hosted; isRouteDisplayed must be
 * implemented for it.
 */
public class Turmeter extends MapActivity {
	MapController mapController;

	/**
	 * Set by the start button and cleared by done or the no-provider path; being static, a running
	 * trip survives the relaunch done by the view toggle, and onCreate then resumes it.
	 */
	private static boolean startPressed = false;
	public static boolean donePressed;
	public static boolean segnalino;

	private final static int dark_id = Menu.FIRST+1;
	private final static int light_id = Menu.FIRST;
	private final static int style_group = Menu.FIRST;

	public LocationManager locationManager;
	/**
	 * Passed as minimum distance in meters and minimum interval to every requestLocationUpdates
	 * call in onCreate and the start button.
	 */
	private final static float GPS_MIN_DISTANCE = 10; 
	private final static long GPS_MIN_TIME = 10000; // milliseconds

	MyPositionOverlay positionOverlay;
	private AdView adView;
	/**
	 * One segment reused for the whole trip: initializeTripElement sets its start,
	 * calculateTripElement its end, and updateTripElement moves the end into the start for the
	 * next fix.
	 */
	TripElement myTripElement = new TripElement();

	public static String gpsProvider;
	public static double gpsAccuracy;
	public static double gpsSpeed;
	public static String provider; // best provider
	private static boolean satelliteView = true;
	private static String ToastMessage="";
	public static double finalLongExport;
	public static double initialLongExport;
	public static double hDistance;
	public static double vDistance;
	public static double fractionalGrade;
	public static double tripCalories;
	public static double accuCalories;
	public static double accuCaloriesForSplashExit;
	public static double tripVO2;
	public static double tripAvgSpeed;
	public static double accuSpeedForSplashExit;
	public static double sumFifo;
	/**
	 * Recent segment speeds in m/min; only the first campioniSpeed entries are shifted, averaged
	 * and cleared.
	 */
	public static double[] tripAvgSpeedVect = {0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0,0.0};
	/**
	 * Number of samples in the speed average: the smoothed speed is the mean of entries 0 to 3 of
	 * tripAvgSpeedVect.
	 */
	private static final int campioniSpeed = 4;
	public static double tripMinutes;
	public static double accuTime;
	public static double accuTimeForSplashExit;
	public static double accuDistanceForSplashExit;
	public static double accuDistance;
	public static double avgSpeed;

	public static double weightKg;
	/**
	 * Applied to the stored weight when its unit starts with 'L': 154 lb becomes about 69.85 kg.
	 */
	public static double lbToKg = 0.45359237;
	public static double altitudine;
	public static int contaInitialDelay;
	public static String linearConvStr;
	public static String speedConvStr;
	public static String altitudeConvStr;
	public static double linearConversion;
	public static double speedConversion;
	public static double altitudeConversion;
	/**
	 * Factors from meters and m/min, the internal units, to display units: 80 m/min times
	 * mMinToKmh is 4.8 Km/h, and times mMinToMph about 2.98 mph.
	 */
	public static double mToKm = .001;
	public static double mToMiles = 0.000621371192;
	public static double mToFeet = 3.2808399;
	public static double mMinToKmh = 0.06;
	public static double mMinToMph = 0.037282272;
	/**
	 * While true, onCreate zooms the map, saves the last-known fix for isOldGps and shows the
	 * splash; done sets it back to true.
	 */
	public static boolean FIRSTTIME = true;
	/**
	 * Marks that the trip's first speed row has been written; set in initializeTripElement and
	 * cleared by done, it decides whether a fix starts the segment or extends it.
	 */
	public static boolean inizializzato = false;
	/**
	 * Rows appended to TripData.csv since it was last created; reset in onCreate and when
	 * calculateTripElement restarts the file past LINE_MAX.
	 */
	public static int lineFile;
	public static String screen_ElapsedTime;
	public static String screen_Speed;
	public static String screen_AvgSpeed;
	public static String screen_Dist;
	public static String screen_Altitude;
	public static String screen_NotAllowed;

	public static String dataToWriteSum;
	private static final int LINE_MAX = 1000;
	char cara;
	public static final String PREFERENCE_FILENAME="AppPrefs";
	/**
	 * Last-known fix captured in onCreate, compared by isOldGps so a cached position is not taken
	 * as the trip start.
	 */
	double initlat;
	double initlng;
	double initaltitude;
	long initstartTime;
	/**
	 * True while fixes still equal that saved fix; the listener stops rechecking once one differs,
	 * so it then stays false.
	 */
	boolean oldgps;

	private static final String DEBUG_TAG = "Calories Log";
	private boolean isLight = true;


	/**
	 * Builds the map, ad and location setup, restores unit preferences and wires the buttons; it
	 * runs again after every view toggle, since the toggle relaunches the activity.
	 */
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		// The row counter restarts with each creation, so LINE_MAX counts only rows appended since
		// then.
		lineFile = 0;
		setContentView(R.layout.main);
		MapView myMapView = (MapView)findViewById(R.id.myMapView);
		mapController = myMapView.getController();
		myMapView.setSatellite(satelliteView);
		myMapView.setStreetView(true);

		if(FIRSTTIME){	mapController.setZoom(19);}

		// Create a location overlay.
		positionOverlay = new MyPositionOverlay();

		List<Overlay> overlays = myMapView.getOverlays();
		// Add the location overlay.
		overlays.add(positionOverlay);

		myMapView.setBuiltInZoomControls(true); 

		// Create an ad.
		adView = new AdView(this);
		adView.setAdSize(AdSize.SMART_BANNER);
		adView.setAdUnitId(getResources().getString(R.string.AdMobID));
		// Create an ad request.
		AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

		// Add the AdView to the view hierarchy. The view will have no size
		// until the ad is loaded.
		LinearLayout layout = (LinearLayout) findViewById(R.id.mainAdLayout);
		layout.addView(adView);

		// Start loading the ad in the background.
		adView.loadAd(adRequestBuilder.build());

		// Acquire a reference to the system Location Manager
		locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		screen_ElapsedTime =getResources().getString(R.string.ElapsedTime);
		screen_Speed =getResources().getString(R.string.Speed);
		screen_AvgSpeed =getResources().getString(R.string.AvgSpeed);
		screen_Dist =getResources().getString(R.string.Dist) ;
		screen_Altitude =getResources().getString(R.string.Altitude);
		screen_NotAllowed =getResources().getString(R.string.NotAllowed);

		// Define the criteria how to select the location provider 
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);  // i.e. on GPS and not on network cell
		criteria.setAltitudeRequired(true);
		criteria.setBearingRequired(false);
		criteria.setCostAllowed(true);      // Never mind the cost
		criteria.setPowerRequirement(Criteria.POWER_LOW); // Location provider doesn't have to use a lot of power.


		donePressed = false;
		// Only enabled providers are considered; the result is null when none qualifies, and each
		// later use of provider checks for that.
		provider  = locationManager.getBestProvider(criteria, true);
		
		Location location = null;
		if(provider!=null) {
			location = locationManager.getLastKnownLocation(provider);
		}

		// Trying to save the initial location
		if (location != null&&FIRSTTIME) { 
			initlat = location.getLatitude();
			initlng = location.getLongitude();
			initaltitude = location.getAltitude();
			initstartTime = location.getTime();
			oldgps=true;
			Log.i(DEBUG_TAG, "Initial Latitude: " + initlat );
			Log.i(DEBUG_TAG, "Initial Longitude: " + initlng );
			Log.i(DEBUG_TAG, "Initial Altitude: " + initaltitude );
			Log.i(DEBUG_TAG, "Initial GPS Time: " + initstartTime );
		}

		if(provider!=null) {
			locationManager.requestLocationUpdates(provider, GPS_MIN_TIME, GPS_MIN_DISTANCE, locationListener);

		}
		if(FIRSTTIME){
			Intent intent = new Intent(this, SplashAnim.class);
			startActivity(intent);
		}

		// Draws the address and calorie text and binds the done button before any fix arrives;
		// with a null location the text says none was found.
		updateWithNewLocation(location);
		// segnalino records whether a fix is available; the listener updates it on every fix.
		if (location!=null){segnalino = true;}else{segnalino = false;}

		// restore preferences
		SharedPreferences settings = getSharedPreferences(PREFERENCE_FILENAME, MODE_PRIVATE);
		// "XXX" marks a missing preference, so an 'X' at the checked position selects the fallback
		// below.
		String MY_PREF_VALUE_Speed = "XXX";
		String MY_PREF_UNITS_Weight = "XXX";
		MY_PREF_UNITS_Weight=settings.getString("Weight Units", MY_PREF_UNITS_Weight);
		MY_PREF_VALUE_Speed=settings.getString("Speed Units", MY_PREF_VALUE_Speed);
		String MY_PREF_WEIGHT_VALUE = "XXX";
		MY_PREF_WEIGHT_VALUE=settings.getString("Weight", MY_PREF_WEIGHT_VALUE);
		// With no saved weight, weightKg is 0 and every segment's calories come out 0; a saved
		// value must parse as a double or parseDouble throws here.
		cara=MY_PREF_WEIGHT_VALUE.charAt(0);
		if (cara!='X') {
			weightKg=Double.parseDouble(MY_PREF_WEIGHT_VALUE);
			cara=MY_PREF_UNITS_Weight.charAt(0);
			if (cara=='L'){weightKg= weightKg*lbToKg;}
		} else {weightKg=0.0;}

		linearConversion = 1.0;
		altitudeConversion=1.0;
		speedConversion=1.0;
		// The second character of the saved speed unit picks display units: 'X' (nothing saved) or
		// '/' keeps meters and m/min, 'm' selects Km and Km/h with altitude in meters, 'p' selects
		// miles, mph and feet; any other character leaves the factors at 1.0 and the unit strings
		// as they were.
		cara=MY_PREF_VALUE_Speed.charAt(1);
		if (cara=='X'){
			linearConversion = 1.0;
			altitudeConversion=1.0;
			speedConversion=1.0;
			linearConvStr="m";
			altitudeConvStr="m";
			speedConvStr="m/min";
		} else if (cara=='/'){
			linearConversion = 1.0;
			altitudeConversion=1.0;
			speedConversion=1.0;
			linearConvStr="m";
			altitudeConvStr="m";
			speedConvStr="m/min";
		} else if (cara=='m'){
			linearConversion = mToKm;
			altitudeConversion=1.0;
			speedConversion = mMinToKmh;
			linearConvStr="Km";
			altitudeConvStr="m";
			speedConvStr="Km/h";
		} else if (cara=='p'){
			linearConversion = mToMiles;
			altitudeConversion=mToFeet;
			speedConversion = mMinToMph;
			linearConvStr="miles";
			altitudeConvStr="ft";
			speedConvStr="mph";
		}


		// A trip already running when the activity is recreated resumes: the segment start is
		// reset to the last-known fix, and since inizializzato stays true no new first row is
		// written.
		if (startPressed){
			if(provider!=null) {
				// Registering the same listener again replaces its earlier request rather than
				// adding a second one.
				locationManager.requestLocationUpdates(provider, GPS_MIN_TIME, GPS_MIN_DISTANCE, locationListener);
			}
			if (location!=null) {
				gpsAccuracy=location.getAccuracy();
				initializeTripElement(location,myTripElement);
			}
		}

		Button start_button = (Button) findViewById(R.id.start_button);
		start_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// startPressed is set before initializeTripElement runs, so that call keeps the
				// running totals and TripData.csv instead of clearing them.
				startPressed = true;
				contaInitialDelay=0;
				Location location = null;
				if(provider!=null) {

					locationManager.requestLocationUpdates(provider, GPS_MIN_TIME, GPS_MIN_DISTANCE, locationListener);
					location = locationManager.getLastKnownLocation(provider);
				}
				if(location != null){
					oldgps = isOldGps(location, initlat, initlng, initaltitude, initstartTime);
				}

				// No usable fix: with no provider at all the trip is closed just as the done
				// button does and the activity finishes; with a provider it only waits, and the
				// listener initializes the segment once a fresh fix arrives.
				if (location == null ||oldgps){
					if(provider==null){
						Toast.makeText(Turmeter.this, getResources().getString(R.string.TurmeterUnavailable), Toast.LENGTH_LONG).show();
						locationManager.removeUpdates(locationListener);
						deleteFile("TripData.csv");
						donePressed = true;
						startPressed = false;
						inizializzato = false;

						String tempora = date2String();
						tempora = tempora + ", " + min2String(accuTime);
						String tempora1=tempora;
						tempora=round2String(accuDistance*linearConversion, 2);
						tempora1 = tempora1 + ", " + tempora + linearConvStr;
						tempora = round2String(avgSpeed*speedConversion, 2);
						tempora1 = tempora1 + ", " + tempora + speedConvStr;
						tempora=round2String(accuCalories, 2);
						tempora1 = tempora1 + ", " + tempora + "Cal";

						dataToWriteSum = tempora1 + '\n';
						writeSummaryFile("TripSummary.csv", dataToWriteSum);

						readCSVFile("TripSummary.csv");
						accuCaloriesForSplashExit = accuCalories;
						accuTimeForSplashExit = accuTime;
						accuDistanceForSplashExit = accuDistance*linearConversion;
						accuSpeedForSplashExit = avgSpeed*speedConversion;

						accuCalories = 0;
						accuTime = 0;
						accuDistance = 0;
						tripAvgSpeed = 0;
						for (int contatore=0;contatore<=campioniSpeed-1;contatore++){
							tripAvgSpeedVect[contatore]=0;
						}
						avgSpeed = 0;
						FIRSTTIME = true;
						finish();

					}else{
						Toast.makeText(Turmeter.this, getResources().getString(R.string.TurmeterSearching), Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(Turmeter.this, getResources().getString(R.string.TurmeterStarting), Toast.LENGTH_SHORT).show();
				}
				if (location != null &&!oldgps){
					gpsAccuracy=location.getAccuracy();
					initializeTripElement(location,myTripElement);
				}
			}  // end OnClick method
		}); // end of OnClickListener method

		final Button toggle_button = (Button) findViewById(R.id.toggle_button);
		toggle_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The toggle relaunches the activity because setSatellite is applied only in
				// onCreate; satelliteView and the trip state are static and survive the restart.
				satelliteView=!satelliteView;
				if (satelliteView) {
					ToastMessage=getResources().getString(R.string.TurmeterSatellite);
				}else{
					ToastMessage=getResources().getString(R.string.TurmeterNonSatellite);
				}
				finish();
				Intent intent_toggle_view = new Intent(getBaseContext(),Turmeter.class);
				startActivity(intent_toggle_view);
			}
		});


	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Analytics tracking is bracketed by onStart and onStop.
	 */
	public void onStart() {
		super.onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the listener, which refers to this activity, so no fixes are delivered after
		// destruction; the ad view is released too.
		locationManager.removeUpdates(locationListener);
		adView.destroy();
	}

	/**
	 * Registers the listener with zero minimum time and distance on the best provider that need
	 * not report altitude, then confirms with a toast.
	 */
	private void initializeEmulatorGPS(Criteria criteria) {
		// for emulator 
		Criteria criteria1 = new Criteria();
		criteria1.setAccuracy(Criteria.ACCURACY_FINE);  // i.e. on GPS and not on network cell
		criteria1.setAltitudeRequired(false);
		criteria1.setBearingRequired(false);
		criteria1.setCostAllowed(true);      // Never mind the cost
		criteria1.setPowerRequirement(Criteria.POWER_LOW);
		String androidEmulatorProvider=null;
		LocationManager manager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
		androidEmulatorProvider = manager.getBestProvider(criteria1,true);
		if(androidEmulatorProvider!=null) {
			manager.requestLocationUpdates(androidEmulatorProvider,0,0,locationListener);
		}
		Toast.makeText(Turmeter.this, getResources().getString(R.string.TurmeterInizialized), Toast.LENGTH_SHORT).show();

	}

	private final LocationListener locationListener = new LocationListener() {

		public void onLocationChanged(Location location) {

			// Every fix refreshes the map and address text, even before the trip starts.
			updateWithNewLocation(location);
			if(location!=null){segnalino=true;}else{segnalino=false;};

			if(location!=null&&startPressed){
				// Rechecked only while still true, so after one fix differs from the saved one no
				// later fix is compared again.
				if (oldgps){
					oldgps = isOldGps(location, initlat, initlng, initaltitude, initstartTime);
				}
				// The first fresh fix starts the segment; every later fix, and also a fix that
				// still equals the saved one while inizializzato is false, closes the segment and
				// then becomes the next one's start.
				if (!inizializzato&&!oldgps)
				{initializeTripElement(location,myTripElement);
				}else {
					calculateTripElement(location,myTripElement);
					updateTripElement(myTripElement);
				}
			}
		}

		public void onProviderDisabled(String provider) {
			// A disabled provider shows the no-location text; updates stay registered.
			updateWithNewLocation(null);
		}
		public void onProviderEnabled(String provider) {
		}
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	};

	/**
	 * Called from onCreate and for every fix; besides the texts it rebinds the done button's
	 * listener each time, replacing the previous one.
	 */
	private void updateWithNewLocation(Location location) {
		double lat, lng;
		TextView myLocationText;
		TextView myLocationTextNew;
		myLocationText = (TextView)findViewById(R.id.myLocationText);
		myLocationTextNew = (TextView)findViewById(R.id.myLocationTextNew);
		String addressString = getResources().getString(R.string.SearchingAddress);

		if (location != null) {
			positionOverlay.setLocation(location);
			// GeoPoint takes integer microdegrees: 45.123456 degrees becomes 45123456, the cast
			// dropping any finer digits.
			double geoLat = location.getLatitude()*1E6;
			double geoLng = location.getLongitude()*1E6;
			GeoPoint point = new GeoPoint((int) geoLat, (int) geoLng);
			mapController.animateTo(point);
			lat = location.getLatitude();
			lng = location.getLongitude();

			Geocoder geocoder = new Geocoder(this, Locale.getDefault());
			try  {
				int numberOfLinesToBePrinted=0;
				// The lookup runs synchronously on the calling thread and asks for one result; an
				// empty list leaves the address text empty.
				List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);
				StringBuilder sb = new StringBuilder();
				if(addresses.size() > 0)
				{
					Address address = addresses.get(0); 
					// At most two address lines are shown. The first ones end with a newline, and
					// the last ends with a newline when it is the only one, or a space otherwise;
					// an address without lines shows none.
					// If the geocoder fails with an IOException, the "searching" text remains.
					if (address.getMaxAddressLineIndex()>=1) {
						numberOfLinesToBePrinted=2;
					}else {
						numberOfLinesToBePrinted=address.getMaxAddressLineIndex()+1;
					}
					for(int i = 0; i < numberOfLinesToBePrinted-1; i++){
						sb.append(address.getAddressLine(i)).append("\n");
					}
					if (numberOfLinesToBePrinted==1){
						sb.append(address.getAddressLine(numberOfLinesToBePrinted-1)).append("\n");
					} else if (numberOfLinesToBePrinted==2) {
						sb.append(address.getAddressLine(numberOfLinesToBePrinted-1)).append(" ");
					}
				}
				addressString = sb.toString();
			}
			catch (IOException ex)
			{
			}
		}   else     {
			addressString=getResources().getString(R.string.NoLocationFound);
		}
		myLocationText.setText(getResources().getString(R.string.Location) + ":\n"+ addressString);
		// The calorie text comes from the overlay's accuString, not directly from accuCalories.
		myLocationTextNew.setText(getResources().getString(R.string.Calories)+ ": " + positionOverlay.accuString);

		Button done_button = (Button) findViewById(R.id.done_button);
		final Intent intent_exit = new Intent(this,SplashExit.class);

		done_button.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Toast.makeText(Turmeter.this, getResources().getString(R.string.DoneToast), Toast.LENGTH_SHORT).show();
				// Stopping updates first keeps the listener from adding segments while the totals
				// are written and cleared.
				locationManager.removeUpdates(locationListener);
				deleteFile("TripData.csv");
				donePressed = true;
				startPressed = false;
				inizializzato = false;

				// The summary row holds date and time, elapsed h:mm:ss, distance, average speed
				// and calories, each value cut to two decimals and followed by its unit; a trip of
				// 125.5 minutes shows 2:05:30.
				String tempora = date2String();
				tempora = tempora + ", " + min2String(accuTime);
				String tempora1=tempora;
				tempora=round2String(accuDistance*linearConversion, 2);
				tempora1 = tempora1 + ", " + tempora + linearConvStr;
				tempora = round2String(avgSpeed*speedConversion, 2);
				tempora1 = tempora1 + ", " + tempora + speedConvStr;
				tempora=round2String(accuCalories, 2);
				tempora1 = tempora1 + ", " + tempora + "Cal";

				dataToWriteSum = tempora1 + '\n';
				writeSummaryFile("TripSummary.csv", dataToWriteSum);

				readCSVFile("TripSummary.csv");
				// Totals are copied, distance and speed in display units, into the ForSplashExit
				// fields before they are zeroed.
				accuCaloriesForSplashExit = accuCalories;
				accuTimeForSplashExit = accuTime;
				accuDistanceForSplashExit = accuDistance*linearConversion;
				accuSpeedForSplashExit = avgSpeed*speedConversion;

				accuCalories = 0;
				accuTime = 0;
				accuDistance = 0;
				tripAvgSpeed = 0;
				// Clearing the campioniSpeed entries makes the next trip's first segment take the
				// fill branch in calculateTripElement.
				for (int contatore=0;contatore<=campioniSpeed-1;contatore++){
					tripAvgSpeedVect[contatore]=0;
				}
				avgSpeed = 0;
				// FIRSTTIME true again makes the next creation zoom, save a fresh reference fix
				// and show the splash.
				FIRSTTIME = true;
				startActivity(intent_exit);
				finish();
			}
		});
	}

	protected boolean isRouteDisplayed()
	{
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		// Each entry carries the intent of the screen it opens, started when the selection is left
		// unhandled.
		menu.add(getResources().getString(R.string.History)).setIcon(android.R.drawable.ic_menu_edit).setIntent (new Intent(this, History.class));       
		menu.add(getResources().getString(R.string.ClearFiles)).setIntent (new Intent(this,ClearFiles.class)).setIcon(android.R.drawable.ic_menu_delete);
		menu.add(getResources().getString(R.string.Graph)).setIcon(android.R.drawable.ic_menu_view).setIntent (new Intent(this,Graph.class));
		menu.add(getResources().getString(R.string.Preferences)).setIcon(android.R.drawable.ic_menu_info_details).setIntent (new Intent(this,Preferences.class));
		menu.add(getResources().getString(R.string.Help)).setIcon(android.R.drawable.ic_menu_help).setIntent (new Intent(this,Help.class));

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean result = true;      
		// Items with the light or dark id get checked and set isLight; anything else goes to the
		// superclass, whose result lets an attached intent run.
		if(item.getItemId() == light_id) //if the light entry was chosen
		{
			item.setChecked(true); 			// check it
			isLight = true;
		}
		else if (item.getItemId() == dark_id) //if the dark entry was chosen
		{	
			item.setChecked(true); 			// check it
			isLight = false;
		}
		else
			result = super.onOptionsItemSelected(item); 

		return result;
	}

	/**
	 * Exact comparison of latitude, longitude, altitude and the saved initstartTime: true only
	 * when the fix is the same reading saved in onCreate, so any new reading, even a meter away,
	 * gives false.
	 */
	public boolean isOldGps(Location location, double initlat, double initlng, double initaltitude, long starttime){

		Log.i(DEBUG_TAG, "Initial Latitude: " + initlat );
		Log.i(DEBUG_TAG, "Initial Longitude: " + initlng );
		Log.i(DEBUG_TAG, "Initial Altitude: " + initaltitude );
		Log.i(DEBUG_TAG, "Initial GPS Time: " + initstartTime );

		double lat, lng;
		double alt;
		long locationTime;
		lat = location.getLatitude();
		lng = location.getLongitude();
		alt =location.getAltitude();
		locationTime = location.getTime();
		Log.i(DEBUG_TAG, "New Latitude: " + lat );
		Log.i(DEBUG_TAG, "New Longitude: " + lng );
		Log.i(DEBUG_TAG, "New Altitude: " + alt );
		Log.i(DEBUG_TAG, "New GPS Time: " + locationTime );
		return initlat==lat && initlng==lng && initaltitude==alt && initstartTime==locationTime;

	}

	/**
	 * Sets the segment start from the fix. Only while startPressed is false does it also zero
	 * every trip total and recreate TripData.csv with its header; then, once per trip, it appends
	 * a first row with the fix time and the current smoothed speed in display units.
	 */
	private void initializeTripElement(Location location1,TripElement tripElement) {
		double lat,lng,alt;
		long startTime;
		lat=location1.getLatitude();
		tripElement.initialLat =lat;
		lng = location1.getLongitude();
		tripElement.initialLong =lng;
		alt = location1.getAltitude();	
		tripElement.initialAlt=alt;
		startTime = location1.getTime();
		tripElement.initialTime =startTime;
		if (!startPressed) {
			accuCalories = 0;
			accuTime = 0;
			accuDistance = 0;
			hDistance = 0;
			vDistance = 0;
			tripMinutes = 0;
			tripAvgSpeed = 0;
			for (int contatore=3;contatore>=0;contatore--){
				tripAvgSpeedVect[contatore]=0;
			}
			fractionalGrade = 0;
			tripVO2 = 0;
			tripCalories = 0;
			avgSpeed = 0;
		}
		String dataForFile = "Time, Speed, Units\n";
		if (!startPressed) {
			createCSVFile(dataForFile);
		}

		if (!inizializzato) {
			long tempografico = tripElement.initialTime;
			dataForFile = Long.toString(tempografico);
			double speedgrafico = tripAvgSpeed*speedConversion;
			String speedString = round2String(speedgrafico, 2);
			dataForFile = dataForFile + ", " + speedString + ", " + speedConvStr + '\n';
			updateCSVFile(dataForFile);
			readCSVFile("TripData.csv");

		}
		inizializzato = true;
	}

	/**
	 * Closes the segment at the new fix and adds it to the trip: distance, climb and minutes come
	 * from TripElement, the speed is smoothed over campioniSpeed samples, uptake and calories
	 * follow from that speed and the clamped grade, and a time and speed row is appended. The
	 * listener calls updateTripElement next, so the following fix is measured from this one.
	 */
	private void calculateTripElement(Location location1,TripElement tripElement) {

		double lat,lng,alt;
		long startTime;
		String dataForFile;  
		lat=location1.getLatitude();

		tripElement.finalLat =lat;
		lng = location1.getLongitude();
		tripElement.finalLong =lng;
		initialLongExport=tripElement.initialLong;
		finalLongExport=lng;
		alt = location1.getAltitude();	
		altitudine = alt;
		tripElement.finalAlt = alt;
		startTime = location1.getTime();
		gpsAccuracy = location1.getAccuracy();	
		gpsProvider = location1.getProvider(); // gps or other
		// Location speed is in meters per second; times 60 gives m/min, the unit of every speed
		// here.
		gpsSpeed = location1.getSpeed()*60; // meters/minutes
		tripElement.finalTime =startTime;
		//distance in m
		hDistance = tripElement.getHorizontalSize();

		vDistance = tripElement.getVerticalSize();

		Log.i(DEBUG_TAG, "Horizontal Distance: " + hDistance );
		Log.i(DEBUG_TAG, "Vertical Distance: " + vDistance );

		fractionalGrade=0;
		// Grade is climb over horizontal distance, 5 m up over 100 m giving 0.05; with no
		// horizontal movement it stays 0 instead of dividing by zero.
		if (hDistance>0){fractionalGrade=vDistance/hDistance;}

		tripMinutes=tripElement.getTripTimeMinutes();
		// A fix with the segment start's own timestamp gives no time to divide by: its speed counts
		// as 0 and the overall average keeps its last value.
		tripAvgSpeed = 0;
		// Segment speed in m/min: 120 m covered in 1.5 minutes gives 80.
		if (tripMinutes>0){tripAvgSpeed = hDistance/tripMinutes;}
		sumFifo=0;
		// sumFifo adds entries 1 to 3; if all are zero, as at a new trip, the new speed fills
		// entries 0 and 1, otherwise older samples move one place toward the end and the new one
		// goes to index 0. From all zeros a speed of 80 gives 80,80,0,0 and an average of 40; a
		// next speed of 60 gives 60,80,80,0 and 55.
		for (int contatore=1;contatore<=campioniSpeed-1;contatore++){
			sumFifo=sumFifo + tripAvgSpeedVect[contatore];
		}
		if (sumFifo>0){
			for (int contatore=0;contatore<=campioniSpeed-2;contatore++){
				tripAvgSpeedVect[campioniSpeed-1-contatore]=tripAvgSpeedVect[campioniSpeed-2-contatore];
			}
			tripAvgSpeedVect[0]=tripAvgSpeed;
		}else {
			for (int contatore=0;contatore<=campioniSpeed/2 - 1;contatore++){
				tripAvgSpeedVect[contatore]=tripAvgSpeed;
			}
		}
		
		tripAvgSpeed = 0;
		for (int contatore=0;contatore<=campioniSpeed-1;contatore++){
			tripAvgSpeed=tripAvgSpeed + tripAvgSpeedVect[contatore];
		}
		tripAvgSpeed = tripAvgSpeed/campioniSpeed;
		Log.i(DEBUG_TAG, "Fractional Grade Before: " + fractionalGrade );
		// The grade passed to calcVO2 is kept between 0 and 0.05, so descents count as flat and
		// climbs steeper than 5 percent count as 5 percent.
		if (fractionalGrade < 0){
			fractionalGrade = 0;
		} else if (fractionalGrade > 0.05){
			fractionalGrade = 0.05;
		}
		Log.i(DEBUG_TAG, "Fractional Grade After: " + fractionalGrade );
		tripVO2=calcVO2(tripAvgSpeed,fractionalGrade);
		// Segment calories are VO2 times weight in kg, divided by 1000, times 5, times minutes:
		// VO2 18.7, 70 kg and 2 minutes give 18.7*70/1000*5*2 = 13.09.
		tripCalories=tripVO2*weightKg/1000*5*tripMinutes;
		accuCalories = accuCalories + tripCalories;
		accuTime = accuTime + tripMinutes;
		accuDistance = accuDistance + hDistance;
		
		// Overall average in m/min is total distance over total time; it keeps its last value
		// while no time has built up.
		if (accuTime>0){avgSpeed = accuDistance/accuTime;}
		long tempografico = tripElement.finalTime;
		double speedgrafico = tripAvgSpeed*speedConversion;
		String speedString = round2String(speedgrafico, 2);
		dataForFile = Long.toString(tempografico);
		dataForFile = dataForFile + ", " + speedString;
		dataForFile = dataForFile + ", " + speedConvStr + '\n';

		// Restart the trip data file when it grows too long
		if (lineFile>LINE_MAX) {
			deleteFile("TripData.csv");
			String dataForFile2 = "Time, Speed, Units\n";
			createCSVFile(dataForFile2);
			lineFile = 0;
		}
		updateCSVFile(dataForFile);
		readCSVFile("TripData.csv");
	}


	/**
	 * Moves the segment end into its start; called only after calculateTripElement has filled the
	 * end.
	 */
	private void updateTripElement(TripElement tripElement) {

		tripElement.initialLat=tripElement.finalLat;
		tripElement.initialLong=tripElement.finalLong;
		tripElement.initialAlt=tripElement.finalAlt;
		tripElement.initialTime=tripElement.finalTime;
	}

	/**
	 * A segment between two fixes, in degrees, meters and milliseconds as reported by Location.
	 */
	class TripElement{

		final static double earthRadiusKm = 6371.009;
		double initialLat,initialLong,initialAlt;
		double finalLat,finalLong,finalAlt;
		long initialTime,finalTime;

		/**
		 * Uses the spherical law of cosines on a sphere of radius earthRadiusKm, in meters: two
		 * points 0.001 degrees of latitude apart on one meridian give about 6371009*0.001*pi/180 =
		 * 111.2 m.
		 */
		double getHorizontalSize()
		{		
			double distance;

			// Great-circle distance in meters, all angles in rad:
			// p_lat, p_lng belong to the initial point
			// a_lat, a_lng belong to the new point
			double p_lat = initialLat*Math.PI/180;
			double p_lng = initialLong*Math.PI/180;
			double a_lat = finalLat*Math.PI/180;
			double a_lng = finalLong*Math.PI/180;
			distance = Math.abs(earthRadiusKm*1000*
					Math.acos( Math.sin(a_lat)*Math.sin(p_lat) + 
							Math.cos(a_lat)*Math.cos(p_lat)*Math.cos(a_lng-p_lng) ));
			return distance;
		}

		/**
		 * Signed climb in meters, positive uphill and negative downhill; a provider that reports
		 * no altitude gives 0 for both ends.
		 */
		double getVerticalSize()
		{		
			double distance;

			distance = finalAlt-initialAlt;
			return distance;
		}


		/**
		 * Milliseconds between the fix times as minutes: 30000 ms gives 0.5; zero or negative when
		 * the end fix is not newer.
		 */
		double getTripTimeMinutes()
		{
			double tripTimeMinutes;
			tripTimeMinutes = (double)(finalTime-initialTime)/1000/60;
			return tripTimeMinutes;
		}

	}

	/**
	 * Oxygen uptake from speed in m/min and grade: up to 100 m/min it is 0.1*v + 1.8*v*g + 3.5,
	 * above that 0.2*v + 0.9*v*g + 3.5. At 80 m/min and grade 0.05 that is 8 + 7.2 + 3.5 = 18.7;
	 * at 150 m/min on the flat, 30 + 3.5 = 33.5.
	 */
	double calcVO2(double localAvgSpeed, double localFractionalGrade)	{
		// this calculation can be conservative because 
		// it doesn't take into account
		// head wind, snow resistance, friction 
		// intended for running or walking
		double fDnDiscount = 1;
		double VO2 = 0;
		// Negative grades add no grade term: between -0.2 and -0.1, both excluded, the result is
		// halved; at -0.2 or below it is multiplied by 1.2; any other negative grade counts as
		// flat.
		if ((localFractionalGrade < - 0.1)&&(localFractionalGrade > - 0.2)) {
			fDnDiscount = 0.5;
			localFractionalGrade = 0;
		}
		if (localFractionalGrade <= -0.2) {
			fDnDiscount = 1.2;
			localFractionalGrade = 0;
		}
		if (localFractionalGrade < 0) {localFractionalGrade = 0;}

		// Walking up to 100 m/min
		if (localAvgSpeed <= 100) {
			VO2= 0.1 * localAvgSpeed + 1.8 * localAvgSpeed * localFractionalGrade + 3.5;
		} else {	// Running
			VO2 = 0.2 * localAvgSpeed + 0.9 * localAvgSpeed * localFractionalGrade + 3.5;
		}
		VO2 = VO2*fDnDiscount;

		return VO2;
	}
	/**
	 * Overwrites TripData.csv in private storage with the given text; write failures are ignored
	 * and lineFile is not changed.
	 */
	public void createCSVFile(String dataToWrite) {
		String file1 = "TripData.csv";
		try {
			FileOutputStream fos = openFileOutput(file1,Context.MODE_PRIVATE);
			fos.write(dataToWrite.getBytes());
			fos.close();
		} catch (Exception e) {
		}
		return;
	}


	/**
	 * Counts the row in lineFile before writing, so a failed write still counts toward LINE_MAX.
	 */
	public void updateCSVFile(String dataToWrite) {
		lineFile = lineFile + 1;
		String file1 = "TripData.csv";
		try {
			FileOutputStream fos = openFileOutput(file1,Context.MODE_APPEND);
			fos.write(dataToWrite.getBytes());
			fos.close();
		} catch (Exception e) {
		}
		return;
	}

	/**
	 * Reads in 70-byte chunks, appending each to the buffer with a newline; once fewer than 50
	 * bytes remain, the chunk array is blanked with spaces so a shorter final chunk is padded with
	 * spaces instead of bytes from the previous one, since new String(bf) always takes all 70
	 * bytes.
	 */
	public void readAppFileAndLog(String filename){
		try {
			FileInputStream fis = openFileInput(filename);
			StringBuffer sBuffer = new StringBuffer();
			int chunkSize = 70;
			byte[] bf = new byte[chunkSize];

			while(fis.read(bf,0,chunkSize)!=-1){
				String chunk = new String(bf);
				sBuffer.append(chunk+"\n");
				if (fis.available()<50) { Arrays.fill(bf,0,chunkSize,(byte)' '); }
			}
			fis.close();
		}catch(Exception e){
		}
		return;
	}
	
	/**
	 * Reads the file line by line to its end and keeps nothing; a missing file only prints the
	 * exception to standard output.
	 */
	public void readCSVFile(String filename){
		try {
			String nomefile=getFilesDir()+"/"+filename;
			File file = new File(nomefile);
			BufferedReader bufRdr  = new BufferedReader(new FileReader(file));
			String line = bufRdr.readLine();
			while (line != null) {
				line = bufRdr.readLine();
			}
			bufRdr.close();

		} catch (Exception e) {
			System.out.println("Exception Fired is:" + e);
		}

		return;
	}
	/**
	 * Probes the file by reading it: if opening fails it counts as absent and the localized
	 * history header goes before the row, otherwise only the row is appended. The filename
	 * argument serves only the probe; writes always go to TripSummary.csv in append mode.
	 */
	public void writeSummaryFile(String filename, String dataToWrite){

		boolean esiste = true;

		try {
			String nomefile=getFilesDir()+"/"+filename;
			File file = new File(nomefile);
			BufferedReader bufRdr  = new BufferedReader(new FileReader(file));

			String line = bufRdr.readLine();
			while (line != null) {
				line = bufRdr.readLine();
			}
			bufRdr.close();

		} catch (Exception e) {
			System.out.println("Exception Fired is:" + e);
			esiste = false;
		}
		
		if (esiste) {
			String file1 = "TripSummary.csv";
			try {
				FileOutputStream fos = openFileOutput(file1,Context.MODE_APPEND);
				fos.write(dataToWrite.getBytes());
				fos.close();
			} catch (Exception e) {
			}
		} else {
			String file1;
			file1 = "TripSummary.csv";
			// Se il file non esiste allora scrive prima l'Header
			try {
				FileOutputStream fos = openFileOutput(file1,Context.MODE_APPEND);
				String intestazione=getResources().getString(R.string.HistoryHeader) + '\n';
				fos.write(intestazione.getBytes());
				fos.write(dataToWrite.getBytes());
				fos.close();
			} catch (Exception e1) {
			}
		}
		return;
	}

	/**
	 * Truncates toward zero instead of rounding: 3.14159 with index 2 scales to 314 and returns
	 * "3.14", and -1.239 gives "-1.23". An index outside 0 to 3 applies no scaling, and
	 * Double.toString drops trailing zeros, so 2.5 stays "2.5".
	 */
	public String round2String(double number, int index)	{
		double powerNumber=1;
		if (index==0) {powerNumber=1;}
		if (index==1) {powerNumber=10;}
		if (index==2) {powerNumber=100;}
		if (index==3) {powerNumber=1000;}
		int scaledNumber=(int) (number*powerNumber);
		double truncatedNumber=scaledNumber/powerNumber;
		String exitString=Double.toString(truncatedNumber);
		return exitString;
	}
	/**
	 * Splits minutes into h:mm:ss, truncating each part: 125.5 gives 2 hours, 5 minutes and 30
	 * seconds, "2:05:30". Hours are never padded and may exceed 24.
	 */
	public String min2String(double minutes)	{
		int ore = (int)(minutes / 60);
		int minuti = (int)((minutes - ore*60) % 60);
		int secondi = (int)((minutes - ore*60 - minuti) * 60);
		String accuHoursString = Integer.toString(ore);
		String accuMinutesString = Integer.toString(minuti);
		String accuSecondsString = Integer.toString(secondi);
		if (ore<10){accuHoursString = "" + accuHoursString;}
		if (minuti<10){accuMinutesString = 0 + accuMinutesString;}
		if (secondi<10){accuSecondsString = 0 + accuSecondsString;}
		String exitString = accuHoursString + ":"+ accuMinutesString + ":"+ accuSecondsString;
		return exitString;

	}
	/**
	 * Local date and time as year/MM/DD, HH:mm with month, day, hour and minute padded to two
	 * digits; Calendar months start at 0, hence the +1.
	 */
	public String date2String()
	{
		Calendar calendar = Calendar.getInstance();
		int mYear = calendar.get(Calendar.YEAR);
		int mMonth = calendar.get(Calendar.MONTH)+1;
		int mDay = calendar.get(Calendar.DAY_OF_MONTH);	
		int mHour = calendar.get(Calendar.HOUR_OF_DAY);
		int mMinute = calendar.get(Calendar.MINUTE);
		String exitString = Integer.toString(mYear);
		String tempString="";
		if (mMonth<10){tempString="0";}
		tempString=tempString +Integer.toString(mMonth);
		exitString = exitString + "/" +tempString;
		tempString="";
		if (mDay<10){tempString="0";}
		tempString=tempString +Integer.toString(mDay);
		exitString = exitString + "/" +tempString;
		tempString="";
		if (mHour<10){tempString="0";}
		tempString=tempString +Integer.toString(mHour);
		exitString = exitString + ", " +tempString;
		tempString="";
		if (mMinute<10){tempString="0";}
		tempString=tempString +Integer.toString(mMinute);
		exitString = exitString + ":" +tempString;
		return exitString;
	}

}
