package com.telmerix.turmeter;

import android.os.Bundle;

import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

/**
 * Speed graph: a map view whose only overlay, MyGraphOverlay, paints the chart from
 * TripData.csv.
 */
public class Graph extends MapActivity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.graph);
		MapView graphMapView = (MapView) findViewById(R.id.graphMapView);
		graphMapView.getOverlays().add(new MyGraphOverlay());
	}

	protected boolean isRouteDisplayed()
	{
		return false;
	}
}
