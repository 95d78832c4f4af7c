/*
 * Robolectric test of the launcher screen, and the helpers that the other tests in this package
 * build on. launch resets Turmeter's statics, takes down the screen this test launched before and
 * starts the manifest's launcher activity. nextScreen builds whatever a screen started next,
 * skipping splashes, and read returns a file from the app's private storage. The one test checks
 * that the launcher is Turmeter, that its map, ad banner, labels and buttons exist, and that a
 * first start opens the splash.
 */
package com.telmerix.turmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.google.android.maps.MapView;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/**
	 * Controller of the last launched screen; static, so it is still set when the next test
	 * starts, a case that the application check in launch handles.
	 */
	static ActivityController<? extends Activity> launched;

	/**
	 * Starts the activity that the manifest names MAIN/LAUNCHER, as the launcher does, in a fresh
	 * process: Turmeter's statics outlive a test as they outlive an activity. The screen that this
	 * test launched before is destroyed first, as a device destroys it.
	 */
	static Activity launch() throws Exception {
		// Each Robolectric test gets a new application, so a controller left from an earlier test
		// fails this check and is left alone.
		if (launched != null && launched.get().getApplication() == RuntimeEnvironment.getApplication()) {
			launched.pause().stop().destroy();
		}
		Turmeter.FIRSTTIME = true;
		Turmeter.inizializzato = false;
		Turmeter.accuCalories = Turmeter.accuTime = Turmeter.accuDistance = Turmeter.avgSpeed = 0;
		Arrays.fill(Turmeter.tripAvgSpeedVect, 0);
		// These two statics are private, so they are set through reflection.
		setStatic("startPressed", false);
		setStatic("satelliteView", true);
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telmerix.turmeter");
		// The class is read from the resolved intent rather than named, so the test follows
		// whatever the manifest marks as launcher.
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		launched = Robolectric.buildActivity(launcher, intent).setup();
		return launched.get();
	}

	static Field staticField(String name) throws Exception {
		Field field = Turmeter.class.getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	static void setStatic(String name, Object value) throws Exception {
		staticField(name).set(null, value);
	}

	/** Builds the screen that this one started, past the splash that a first start opens. */
	static Activity nextScreen(Activity from) throws Exception {
		Intent next = shadowOf(from).getNextStartedActivity();
		// getNextStartedActivity removes each intent it returns, so every splash intent is
		// consumed until the next non-splash one is reached.
		while (next.getComponent().getClassName().equals(SplashAnim.class.getName())) {
			next = shadowOf(from).getNextStartedActivity();
		}
		Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static String read(String fileName) throws Exception {
		// getFileStreamPath points into the app's private files directory, where openFileInput and
		// openFileOutput work.
		return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(fileName).toPath()));
	}

	@Test
	public void mainScreenOpensFromTheLauncher() throws Exception {
		Activity main = launch();
		assertTrue(main instanceof Turmeter);
		MapView map = main.findViewById(R.id.myMapView);
		assertTrue(map.getOverlays().get(0) instanceof MyPositionOverlay);
		LinearLayout ads = main.findViewById(R.id.mainAdLayout);
		assertTrue(ads.getChildAt(0) instanceof AdView);
		assertNotNull(main.findViewById(R.id.myLocationText));
		assertNotNull(main.findViewById(R.id.myLocationTextNew));
		assertNotNull(main.findViewById(R.id.start_button));
		assertNotNull(main.findViewById(R.id.toggle_button));
		assertNotNull(main.findViewById(R.id.done_button));
		// launch set FIRSTTIME to true, so the first screen started is the splash.
		assertEquals(SplashAnim.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
