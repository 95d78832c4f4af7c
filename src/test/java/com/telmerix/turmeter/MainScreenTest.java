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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

	/** Starts the activity that the manifest names MAIN/LAUNCHER, as the launcher does. */
	static Activity launch() throws Exception {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.telmerix.turmeter");
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(launcher, intent).setup().get();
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
		assertEquals(SplashAnim.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}
}
