package com.telmerix.turmeter;

import android.app.Activity;
import android.os.Bundle;

/**
 * Help screen: the help text from the strings.
 */
public class Help extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
	}
}
