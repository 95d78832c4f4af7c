package com.telmerix.turmeter;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Trip history: the text of TripSummary.csv, its header and one row a finished trip.
 */
public class History extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.history);

		StringBuilder sb = new StringBuilder();
		try {
			BufferedReader bufRdr = new BufferedReader(new InputStreamReader(openFileInput("TripSummary.csv")));
			String line = bufRdr.readLine();
			while (line != null) {
				sb.append(line).append('\n');
				line = bufRdr.readLine();
			}
			bufRdr.close();
		} catch (Exception e) {
			// No trip finished yet: the history stays empty.
		}
		((TextView) findViewById(R.id.HistoryText)).setText(sb.toString());
	}
}
