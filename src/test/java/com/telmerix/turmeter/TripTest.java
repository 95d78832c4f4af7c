/*
 * Robolectric tests of a trip on the main screen, fed with simulated GPS fixes. open stores an
 * optional weight and launches a fresh main screen. fix builds a location a given distance north
 * of 45N 9E, with a GPS time and an arrival time, hands it to the location manager's shadow and
 * idles the main looper so Turmeter's listener runs. click and text drive and read views. The
 * tests cover a start without location, the speed, grade and calorie sums, address lines, the
 * summary shown on done, the view toggle, and the helpers calcVO2, min2String and round2String.
 */
package com.telmerix.turmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.TextView;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	/** Metres in 0.001 degree of latitude on Turmeter's sphere of radius 6371.009 km. */
	static final double MILLIDEGREE = 6371009 * Math.PI / 180 / 1000;

	static Turmeter open(String weight) throws Exception {
		if (weight != null) {
			RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", 0).edit().putString("Weight", weight).commit();
		}
		return (Turmeter) MainScreenTest.launch();
	}

	/** A GPS fix, as the device delivers it: metres north of 45N 9E, at a given minute. */
	static void fix(double metresNorth, double altitude, double minutes) {
		fix(metresNorth, altitude, minutes, minutes);
	}

	/** A fix whose GPS time can differ from when it arrives. */
	static void fix(double metresNorth, double altitude, double minutes, double arrivalMinutes) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// metresNorth / MILLIDEGREE counts thousandths of a degree, so dividing by 1000 gives
		// degrees: MILLIDEGREE metres lands on 45.001.
		location.setLatitude(45.0 + metresNorth / MILLIDEGREE / 1000);
		location.setLongitude(9.0);
		location.setAltitude(altitude);
		// GPS time is a fixed base plus the minutes in milliseconds, so fixes differ by 60000 per
		// minute.
		location.setTime(1_000_000_000_000L + (long) (minutes * 60000));
		// Arrival time is set on its own, so a fix can reach the device later than its GPS time,
		// as the smoothing test uses.
		location.setElapsedRealtimeNanos((long) (arrivalMinutes * 60_000_000_000L));
		shadowOf(locationManager()).simulateLocation(location);
		// Idling runs the listener callbacks that simulateLocation queued, so the statics are
		// updated when fix returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static LocationManager locationManager() {
		return RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static String string(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	@Test
	public void startWithLocationOffSavesTheSummaryAndCloses() throws Exception {
		shadowOf(locationManager()).setLocationEnabled(false);
		Turmeter main = open(null);
		click(main, R.id.start_button);
		// With location off, start only writes a zero summary row and closes the screen.
		assertEquals(string(R.string.TurmeterUnavailable), ShadowToast.getTextOfLatestToast());
		String[] summary = MainScreenTest.read("TripSummary.csv").split("\n");
		assertEquals(string(R.string.HistoryHeader), summary[0]);
		assertTrue(summary[1], summary[1].endsWith(", 0:00:00, 0.0m, 0.0m/min, 0.0Cal"));
		assertTrue(main.isFinishing());
	}

	@Test
	public void startBeforeAFixThenRecordFromTheFixes() throws Exception {
		Turmeter main = open("70");
		click(main, R.id.start_button);
		// No fix has arrived yet when start is pressed, so the searching toast shows.
		assertEquals(string(R.string.TurmeterSearching), ShadowToast.getTextOfLatestToast());
		fix(0, 100, 0);
		fix(MILLIDEGREE, 102, 1);
		// Both fixes share a longitude, so the horizontal distance is exactly the latitude step,
		// and the 2 m climb over it sets the grade.
		assertEquals(MILLIDEGREE, Turmeter.hDistance, 1e-3);
		assertEquals(2 / MILLIDEGREE, Turmeter.fractionalGrade, 1e-6);
		// 111.2 m in a minute enters the speed FIFO twice: (2 * 111.2) / 4
		assertEquals(MILLIDEGREE / 2, Turmeter.tripAvgSpeed, 1e-3);
		// VO2 = 0.1 * 55.6 + 1.8 * 55.6 * (2 / 111.2) + 3.5 = 10.86 ml/kg/min; 70 kg, 1 minute
		assertEquals((0.1 * MILLIDEGREE / 2 + 1.8 + 3.5) * 70 / 1000 * 5, Turmeter.accuCalories, 1e-6);
		assertEquals(3.80, Turmeter.accuCalories, 0.01);
		// Two lines after two fixes; the third fix below adds one more.
		assertEquals(2, MainScreenTest.read("TripData.csv").split("\n").length);

		// the map redraws its panel, and the next fix shows the calories it drew
		Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
		main.findViewById(R.id.myMapView).draw(new Canvas(bitmap));
		fix(2 * MILLIDEGREE, 102, 2);
		// The label shows 3, the whole part of the 3.80 calories current at the draw, not the
		// larger total after the third fix.
		assertEquals(string(R.string.Calories) + ": 3", text(main, R.id.myLocationTextNew));
		assertEquals(3, MainScreenTest.read("TripData.csv").split("\n").length);
	}

	/** The geocoder's answer for every fix: the address that the test sets. */
	@Implements(Geocoder.class)
	public static class OneAddressGeocoder {
		/**
		 * Static, so a test can change the address between fixes, and the shadow returns it for
		 * any coordinates.
		 */
		static Address address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			return Collections.singletonList(address);
		}
	}

	@Test
	@Config(shadows = OneAddressGeocoder.class)
	public void atMostTwoAddressLinesShow() throws Exception {
		Turmeter main = open(null);
		String label = string(R.string.Location) + ":\n";
		OneAddressGeocoder.address = new Address(Locale.ITALY);
		fix(0, 100, 0);
		assertEquals(label, text(main, R.id.myLocationText));
		OneAddressGeocoder.address.setAddressLine(0, "Via Roma 1");
		fix(MILLIDEGREE, 100, 1);
		assertEquals(label + "Via Roma 1\n", text(main, R.id.myLocationText));
		OneAddressGeocoder.address.setAddressLine(1, "20100 Milano");
		OneAddressGeocoder.address.setAddressLine(2, "Italia");
		fix(2 * MILLIDEGREE, 100, 2);
		// The second line ends with a space instead of a newline, and the third line is dropped.
		assertEquals(label + "Via Roma 1\n20100 Milano ", text(main, R.id.myLocationText));
	}

	SplashExit done(Turmeter main) throws Exception {
		click(main, R.id.done_button);
		assertTrue(main.isFinishing());
		return (SplashExit) MainScreenTest.nextScreen(main);
	}

	@Test
	public void doneSavesTheTripAndShowsItsSummary() throws Exception {
		Turmeter main = open("70");
		click(main, R.id.start_button);
		fix(0, 100, 0);
		fix(MILLIDEGREE, 102, 1);
		SplashExit exit = done(main);
		// Done resets the four accumulators to zero before the next trip.
		assertEquals(0.0, Turmeter.accuCalories + Turmeter.accuDistance + Turmeter.accuTime + Turmeter.avgSpeed, 0);
		assertEquals(string(R.string.report) + " 3.8 " + string(R.string.report_1), text(exit, R.id.report));
		assertEquals(string(R.string.report_distance) + " 111.19m", text(exit, R.id.report_distance));
		assertEquals(string(R.string.report_time) + " 1.0min", text(exit, R.id.report_time));
		// The report uses total distance over time, 111.19 m/min, not the smoothed 55.6 that fed
		// the calories.
		assertEquals(string(R.string.report_speed) + " 111.19m/min", text(exit, R.id.report_speed));
		assertEquals("", text(exit, R.id.congrats));

		// a second trip, 6050.5 m in an hour (smoothed to 50.4 m/min): 179.38 Cal earn the congratulations
		main = open("70");
		click(main, R.id.start_button);
		fix(0, 100, 0);
		fix(6050.5, 100, 60);
		exit = done(main);
		// Smoothed 50.42 m/min on the flat gives (0.1 * 50.42 + 3.5) * 0.07 * 5 = 2.99 Cal a
		// minute, or 179.38 over 60 minutes.
		assertEquals(string(R.string.report) + " 179.38 " + string(R.string.report_1), text(exit, R.id.report));
		assertEquals(string(R.string.congrats), text(exit, R.id.congrats));
		String[] summary = MainScreenTest.read("TripSummary.csv").split("\n");
		assertEquals(3, summary.length);
		assertEquals(string(R.string.HistoryHeader), summary[0]);
		assertTrue(summary[1], summary[1].endsWith(", 0:01:00, 111.19m, 111.19m/min, 3.8Cal"));
		// Each summary row ends with the time as h:mm:ss, the distance, the average speed and the
		// calories; 6050.5 / 60 = 100.84 m/min.
		assertTrue(summary[2], summary[2].endsWith(", 1:00:00, 6050.5m, 100.84m/min, 179.38Cal"));
	}

	@Test
	public void toggleFlipsTheViewAndReopensTheMainScreen() throws Exception {
		Turmeter main = open(null);
		Intent splash = shadowOf(main).getNextStartedActivity();
		// Building the splash clears FIRSTTIME, as a real first start would.
		Robolectric.buildActivity(SplashAnim.class, splash).setup();
		click(main, R.id.toggle_button);
		assertTrue(main.isFinishing());
		// launch set satelliteView to true, so one toggle turns it off.
		assertFalse((Boolean) MainScreenTest.staticField("satelliteView").get(null));
		Intent reopen = shadowOf(main).getNextStartedActivity();
		assertEquals(Turmeter.class.getName(), reopen.getComponent().getClassName());
		// the splash ran once: the reopened screen shows no second one
		Turmeter reopened = Robolectric.buildActivity(Turmeter.class, reopen).setup().get();
		assertNull(shadowOf(reopened).getNextStartedActivity());
	}

	@Test
	public void oxygenCostWalkingRunningAndDownhill() throws Exception {
		Turmeter main = open(null);
		// Walking: 0.1 * 80 + 3.5 = 11.5, and a 0.05 grade adds 1.8 * 80 * 0.05 = 7.2 for 18.7.
		assertEquals(11.5, main.calcVO2(80, 0), 1e-9);
		assertEquals(18.7, main.calcVO2(80, 0.05), 1e-9);
		assertEquals(13.5, main.calcVO2(100, 0), 1e-9);
		// At 200 m/min the running terms apply: 0.2 * 200 + 0.9 * 200 * 0.05 + 3.5 = 52.5; at 100
		// m/min the walking terms still give 13.5.
		assertEquals(52.5, main.calcVO2(200, 0.05), 1e-9);
		// Downhill: grade -0.1 gives the flat 11.5, -0.15 gives half of it, and -0.2 gives 13.8.
		assertEquals(11.5, main.calcVO2(80, -0.1), 1e-9);
		assertEquals(5.75, main.calcVO2(80, -0.15), 1e-9);
		assertEquals(13.8, main.calcVO2(80, -0.2), 1e-9);
	}

	@Test
	public void speedIsSmoothedOverFourSegmentsAndGradeIsClamped() throws Exception {
		Turmeter main = open(null);
		click(main, R.id.start_button);
		fix(0, 100, 0);
		fix(60, 110, 1);
		// The first 60 m/min segment fills two of the four slots: (60 + 60) / 4 = 30. Its grade of
		// 10 / 60 is capped at 0.05.
		assertEquals(30, Turmeter.tripAvgSpeed, 1e-3);
		assertEquals(0.05, Turmeter.fractionalGrade, 0);
		fix(140, 100, 2);
		assertEquals(50, Turmeter.tripAvgSpeed, 1e-3);
		// (60 + 60 + 80) / 4 = 50, and the grade of -10 / 80 is taken as 0.
		assertEquals(0, Turmeter.fractionalGrade, 0);
		fix(240, 102.4, 3);
		assertEquals(75, Turmeter.tripAvgSpeed, 1e-3);
		// (60 + 60 + 80 + 100) / 4 = 75, and 2.4 m over 100 m leaves 0.024 unclamped.
		assertEquals(0.024, Turmeter.fractionalGrade, 1e-6);
		fix(280, 102.4, 4);
		// the first speed, 60, has left the four slots: (40 + 100 + 80 + 60) / 4
		assertEquals(70, Turmeter.tripAvgSpeed, 1e-3);
		// avgSpeed is distance over time: 280 m in 4 minutes.
		assertEquals(280.0 / 4, Turmeter.avgSpeed, 1e-3);
		// a fix with the last one's timestamp: no time, so speed 0 and no calories
		double calories = Turmeter.accuCalories;
		fix(320, 102.4, 4, 5);
		assertEquals(320, Turmeter.accuDistance, 1e-3);
		// 40 m with no time between GPS stamps enters as speed 0, so (80 + 100 + 40 + 0) / 4 = 55.
		// avgSpeed is 320 m over the same 4 minutes.
		assertEquals(55, Turmeter.tripAvgSpeed, 1e-3);
		assertEquals(80, Turmeter.avgSpeed, 1e-3);
		assertEquals(calories, Turmeter.accuCalories, 0);
	}

	@Test
	public void durationsAndNumbersAreTruncatedToText() throws Exception {
		Turmeter main = open(null);
		assertEquals("1:15:30", main.min2String(75.5));
		// 0.125 min is 7.5 s, shown as 7 because seconds are truncated.
		assertEquals("10:00:07", main.min2String(600.125));
		assertEquals("3.14", main.round2String(3.14159, 2));
		assertEquals("2.99", main.round2String(2.999, 2));
		// round2String cuts digits instead of rounding, toward zero for negatives: 2.999 gives
		// 2.99 and -1.555 gives -1.55.
		assertEquals("-1.55", main.round2String(-1.555, 2));
		assertEquals("3.141", main.round2String(3.14159, 3));
		assertEquals("3.0", main.round2String(3.14159, 5));
	}
}
