package com.telmerix.turmeter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;

/**
 * Splash shown over the main screen at the start of a trip: splash_pict grows in, the button
 * closes it. It clears Turmeter.FIRSTTIME, so the main screen's first-start work runs once per
 * trip and not again when the view toggle reopens it.
 */
public class SplashAnim extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		Turmeter.FIRSTTIME = false;

		findViewById(R.id.LayoutSplash).startAnimation(AnimationUtils.loadAnimation(this, R.anim.grow));

		Button closeButton = (Button) findViewById(R.id.SplashButton);
		closeButton.setOnClickListener(new Button.OnClickListener() 	{
			public void onClick(View v) 
			{
				SplashAnim.this.finish();
			}
		});
	}
}
