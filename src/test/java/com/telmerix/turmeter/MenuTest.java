/*
 * Robolectric tests of the screens reached from the main screen's options menu: preferences,
 * clearing files, history, help and the speed graph. openFromMenu idles the main looper, triggers
 * the item whose title matches, then builds the started screen through MainScreenTest.nextScreen.
 * Each test opens a fresh main screen with TripTest.open, so Turmeter's statics start from zero.
 * Preferences live in AppPrefs, which the main screen reads on start to set its unit labels, speed
 * factor and weight in kilograms. graphLabels feeds the graph overlay a hand-written TripData.csv
 * to check its axis labels.
 */
package com.telmerix.turmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.EditText;

import com.android.internal.view.menu.MenuBuilder;
import com.google.android.maps.MapView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLegacyCanvas;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

	/** Picks the options menu item with that title, as a user does, and opens the screen it starts. */
	static Activity openFromMenu(Activity main, int title) throws Exception {
		// Runs any work still queued on the main thread before the menu is read.
		shadowOf(Looper.getMainLooper()).idle();
		MenuBuilder menu = (MenuBuilder) shadowOf(main).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++) {
			// Items are matched by their shown title, so the test follows the string resources;
			// every match is triggered.
			if (menu.getItem(i).getTitle().toString().equals(TripTest.string(title))) {
				menu.performItemAction(menu.getItem(i), 0);
			}
		}
		return MainScreenTest.nextScreen(main);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("AppPrefs", 0);
	}

	@Test
	public void preferencesShowSaveAndSetTheMainScreen() throws Exception {
		Activity prefsScreen = openFromMenu(TripTest.open(null), R.string.Preferences);
		// With nothing stored, the name shows as a single space and each other field shows its
		// prompt string.
		assertEquals(" ", TripTest.text(prefsScreen, R.id.CurrentPrefsName));
		assertEquals(TripTest.string(R.string.SelectSpeedUnits), TripTest.text(prefsScreen, R.id.CurrentPrefsSpeedUnits));
		assertEquals(TripTest.string(R.string.SelectWeightUnits), TripTest.text(prefsScreen, R.id.CurrentPrefsWeightUnits));
		assertEquals(TripTest.string(R.string.InsertWeight), TripTest.text(prefsScreen, R.id.CurrentPrefsWeight));
		prefsScreen.findViewById(R.id.RadioSpeedKmh).performClick();
		prefsScreen.findViewById(R.id.RadioWeightLb).performClick();
		((EditText) prefsScreen.findViewById(R.id.EditTextPrefValue)).setText("154.32");
		((EditText) prefsScreen.findViewById(R.id.EditNamePrefValue)).setText("Ada");
		TripTest.click(prefsScreen, R.id.submit_demo);
		assertEquals(TripTest.string(R.string.SavingPreferences), ShadowToast.getTextOfLatestToast());
		assertTrue(prefsScreen.isFinishing());

		// saved with nothing chosen and empty fields: what was stored stays
		prefsScreen = openFromMenu(TripTest.open(null), R.string.Preferences);
		TripTest.click(prefsScreen, R.id.submit_demo);
		prefsScreen = openFromMenu(TripTest.open(null), R.string.Preferences);
		assertEquals(TripTest.string(R.string.Welcome) + ", Ada ", TripTest.text(prefsScreen, R.id.CurrentPrefsName));
		assertEquals(TripTest.string(R.string.SpeedUnits) + ": Km/h", TripTest.text(prefsScreen, R.id.CurrentPrefsSpeedUnits));
		assertEquals(TripTest.string(R.string.WeightUnits) + ": Lb", TripTest.text(prefsScreen, R.id.CurrentPrefsWeightUnits));
		assertEquals(TripTest.string(R.string.Weight) + ": 154.32", TripTest.text(prefsScreen, R.id.CurrentPrefsWeight));

		// the main screen, opened again, records in Km/h and counts the calories for 70 kg
		Turmeter main = TripTest.open(null);
		// 154.32 lb times 0.45359237 is about 70.0 kg, so the calories below match TripTest's 70
		// kg trip.
		assertEquals(154.32 * 0.45359237, Turmeter.weightKg, 1e-9);
		assertEquals("Km/h", Turmeter.speedConvStr);
		assertEquals("Km", Turmeter.linearConvStr);
		TripTest.click(main, R.id.start_button);
		TripTest.fix(0, 100, 0);
		TripTest.fix(TripTest.MILLIDEGREE, 102, 1);
		// Same two fixes as TripTest, 111.2 m north in a minute with a 2 m climb: (0.1 * 55.6 +
		// 1.8 + 3.5) * 0.07 * 5 = 3.80 Cal.
		assertEquals(3.80, Turmeter.accuCalories, 0.01);
		// The row carries the smoothed speed in Km/h: 55.5975 m/min * 0.06 = 3.3359, written
		// truncated as 3.33.
		assertTrue(MainScreenTest.read("TripData.csv").endsWith(", 3.33, Km/h\n"));
	}

	@Test
	public void unitsFollowTheStoredLabels() throws Exception {
		// An unknown label such as XXX falls back to m/min, and its weight is read as kilograms.
		// mph also switches altitude to feet and distance to miles, and 100 lb gives 45.359237 kg.
		String[][] cases = {
				// speed label, weight label: distance, altitude and speed units, speed factor, kg in 100
				{"XXX", "XXX", "m", "m", "m/min", "1.0", "100.0"},
				{"m/min", "Kg", "m", "m", "m/min", "1.0", "100.0"},
				{"Km/h", "Kg", "Km", "m", "Km/h", "0.06", "100.0"},
				{"mph", "Lb", "miles", "ft", "mph", "0.037282272", "45.359237"}};
		for (String[] units : cases) {
			prefs().edit().putString("Speed Units", units[0]).putString("Weight Units", units[1]).putString("Weight", "100").commit();
			// Opening the main screen is what reads the preferences into Turmeter's statics.
			TripTest.open(null).finish();
			assertEquals(units[2], Turmeter.linearConvStr);
			assertEquals(units[3], Turmeter.altitudeConvStr);
			assertEquals(units[4], Turmeter.speedConvStr);
			assertEquals(Double.parseDouble(units[5]), Turmeter.speedConversion, 1e-12);
			assertEquals(Double.parseDouble(units[6]), Turmeter.weightKg, 1e-9);
		}
		// With no preferences at all, no weight is stored and weightKg stays 0.
		prefs().edit().clear().commit();
		TripTest.open(null);
		assertEquals(0.0, Turmeter.weightKg, 0);
	}

	@Test
	public void clearFilesDeletesTheHistoryOrThePreferences() throws Exception {
		Turmeter main = TripTest.open(null);
		try (FileOutputStream out = main.openFileOutput("TripSummary.csv", 0)) {
			out.write("Date\n".getBytes());
		}
		prefs().edit().putString("Name", "Ada").commit();
		// Despite its id, this button deletes TripSummary.csv and leaves the stored name in place,
		// as the asserts below check.
		Activity clear = openFromMenu(main, R.string.ClearFiles);
		TripTest.click(clear, R.id.ButtonClearSharedPrefByName);
		assertFalse(main.getFileStreamPath("TripSummary.csv").exists());
		assertEquals(TripTest.string(R.string.HistoryCleared), ShadowToast.getTextOfLatestToast());
		assertTrue(clear.isFinishing());
		assertEquals("Ada", prefs().getString("Name", "XXX"));

		clear = openFromMenu(main, R.string.ClearFiles);
		// This button empties every preference, not just the name.
		TripTest.click(clear, R.id.ButtonClearShared);
		assertTrue(prefs().getAll().isEmpty());
		assertEquals(TripTest.string(R.string.PreferenceCleared), ShadowToast.getTextOfLatestToast());
		assertTrue(clear.isFinishing());

		clear = openFromMenu(main, R.string.ClearFiles);
		TripTest.click(clear, R.id.ButtonBack_clearfiles);
		assertTrue(clear.isFinishing());
	}

	@Test
	public void historyShowsTheFinishedTrips() throws Exception {
		// Done on a fresh screen, with no trip started, still appends a summary row, so two
		// presses give the header plus two rows.
		TripTest.click(TripTest.open(null), R.id.done_button);
		TripTest.click(TripTest.open(null), R.id.done_button);
		Activity history = openFromMenu(TripTest.open(null), R.string.History);
		String shown = TripTest.text(history, R.id.HistoryText);
		assertEquals(MainScreenTest.read("TripSummary.csv"), shown);
		// split drops the trailing empty string after the last newline, so the count is header
		// plus two rows.
		assertEquals(3, shown.split("\n").length);
	}

	@Test
	public void helpShowsItsText() throws Exception {
		Activity help = openFromMenu(TripTest.open(null), R.string.Help);
		// Under the window content, the help layout's root is a container whose first child is the
		// TextView holding HelpText.
		ViewGroup scroll = (ViewGroup) ((ViewGroup) help.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(TripTest.string(R.string.HelpText), ((TextView) scroll.getChildAt(0)).getText().toString());
	}

	/**
	 * Native graphics mode makes the drawn pixels real, so colours can be counted from a bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void graphPaintsTheRecordedSpeeds() throws Exception {
		Turmeter main = TripTest.open(null);
		TripTest.click(main, R.id.start_button);
		// Four fixes a minute apart give segment speeds of 60, 80 and 100 m/min for the graph to
		// plot.
		TripTest.fix(0, 100, 0);
		TripTest.fix(60, 100, 1);
		TripTest.fix(140, 100, 2);
		TripTest.fix(240, 100, 3);
		Activity graph = openFromMenu(main, R.string.Graph);
		View screen = graph.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		int grey = 0, blue = 0, red = 0;
		for (int x = 0; x < bitmap.getWidth(); x++) {
			for (int y = 0; y < bitmap.getHeight(); y++) {
				int pixel = bitmap.getPixel(x, y);
				if (pixel == Color.LTGRAY) grey++;
				// Blue and red are counted by channel thresholds instead of exact colours, so
				// shaded pixels also count.
				if (Color.blue(pixel) > 150 && Color.red(pixel) < 100 && Color.green(pixel) < 100) blue++;
				if (Color.red(pixel) > 150 && Color.blue(pixel) < 100 && Color.green(pixel) < 100) red++;
			}
		}
		// Light grey must cover more than a quarter of the screen, and blue and red must each fill
		// more than 100 pixels.
		assertTrue("grey " + grey, grey > bitmap.getWidth() * bitmap.getHeight() / 4);
		assertTrue("blue " + blue, blue > 100);
		assertTrue("red " + red, red > 100);
	}

	/** The labels that MyGraphOverlay writes for a TripData.csv of these rows. */
	static List<String> graphLabels(Activity main, String rows) throws Exception {
		try (FileOutputStream out = main.openFileOutput("TripData.csv", 0)) {
			out.write(rows.getBytes());
		}
		// A fresh Graph activity is built each time; its one overlay reads the file when drawn.
		Activity graph = Robolectric.buildActivity(Graph.class).setup().get();
		MapView mapView = graph.findViewById(R.id.graphMapView);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		mapView.getOverlays().get(0).draw(canvas, mapView, false);
		// The canvas shadow records each drawText call, and its text history is what this returns.
		ShadowLegacyCanvas drawn = (ShadowLegacyCanvas) (ShadowCanvas) shadowOf(canvas);
		List<String> labels = new ArrayList<String>();
		for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
			labels.add(drawn.getDrawnTextEvent(i).text);
		}
		return labels;
	}

	@Test
	public void graphScaleAndWindowOfTheNewestRows() throws Exception {
		Turmeter main = TripTest.open(null);
		String header = "Time, Speed, Units\n";
		// the smallest axis top that covers the peak, in the unit of the rows
		List<String> labels = graphLabels(main, header + "0, 50, m/min\n60000, 150, m/min\n");
		// A 150 m/min peak gives labels 50 apart up to 200, plus the [m/min] unit label;
		// containsAll lets other labels appear too.
		assertTrue(labels.toString(), labels.containsAll(List.of("[m/min]", "50", "100", "150", "200")));
		labels = graphLabels(main, header + "0, 7.3, Km/h\n60000, 2.0, Km/h\n");
		// Km/h and mph rows get labels 3.0 apart, printed with one decimal.
		assertTrue(labels.toString(), labels.containsAll(List.of("[Km/h]", "3.0", "6.0", "9.0", "12.0")));
		labels = graphLabels(main, header + "0, 13.0, mph\n60000, 2.0, mph\n");
		assertTrue(labels.toString(), labels.containsAll(List.of("[mph]", "3.0", "6.0", "9.0", "12.0")));

		// every draw closes the file that it reads
		Activity graph = Robolectric.buildActivity(Graph.class).setup().get();
		MapView mapView = graph.findViewById(R.id.graphMapView);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		// The entries of /proc/self/fd count this process's open descriptors on Linux; fewer than
		// 10 new ones after 50 draws means a draw leaves no file open.
		int open = new File("/proc/self/fd").list().length;
		for (int draw = 0; draw < 50; draw++) {
			mapView.getOverlays().get(0).draw(canvas, mapView, false);
		}
		assertTrue(new File("/proc/self/fd").list().length < open + 10);

		// 150 rows a minute apart: the newest 100 are plotted, from minute 50 to minute 149
		StringBuilder rows = new StringBuilder(header);
		for (int minute = 0; minute < 150; minute++) {
			rows.append(minute * 60000L).append(", 60, m/min\n");
		}
		labels = graphLabels(main, rows.toString());
		// The 100 newest rows span minutes 50 to 149, and the four time labels are 33 minutes
		// apart: 50 = 0:50, 83 = 1:23, 116 = 1:56, 149 = 2:29.
		assertTrue(labels.toString(), labels.containsAll(List.of("0:50", "1:23", "1:56", "2:29")));
		assertFalse(labels.contains("0:00"));

		// past 1000 rows: still the newest 100, from minute 1000 to minute 1099
		for (int minute = 150; minute < 1100; minute++) {
			rows.append(minute * 60000L).append(", 60, m/min\n");
		}
		labels = graphLabels(main, rows.toString());
		// Minute 1000 is 16:40 and minute 1099 is 18:19, the first and last of the newest 100 of
		// 1100 rows.
		assertTrue(labels.toString(), labels.containsAll(List.of("16:40", "18:19", "[hh:mm]")));
	}
}
