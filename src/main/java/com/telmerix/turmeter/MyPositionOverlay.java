/*
 * Draws the user's position on a map with a compass and a panel of trip statistics, all read from
 * static fields of Turmeter. Nothing is drawn unless the Turmeter.segnalino flag is on, and then
 * only on the non-shadow pass. setLocation must supply a Location before such a draw, because draw
 * reads its latitude and longitude directly. Each qualifying draw also rewrites the public
 * accuString with the calories total for other code to read.
 */
package com.telmerix.turmeter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

public class MyPositionOverlay extends Overlay 
{
	/**
	 * Holds the calories total as whole-number text, rewritten on each non-shadow draw while the
	 * flag is on; it starts at "0" so readers get a number before the first draw.
	 */
	public static String accuString = "0";
	
	Location location;
	/**
	 * Pixel offset subtracted from the projected point on both axes, so each icon's top-left
	 * corner sits 8 px left of and above the position.
	 */
	private final int mRadius = 8;
	
	public Location getLocation()
	{
		return location;
	}
	
	public void setLocation(Location location)
	{
		this.location = location;
	}
	
   @Override
   public void draw(Canvas canvas, MapView mapView, boolean shadow) 
   {
	   
	   // While this flag is false the icon, compass and panel are all skipped; only the base
	   // overlay drawing at the end still runs.
	   if (Turmeter.segnalino == true)
	   {
		   	Projection projection = mapView.getProjection();
		   		
		   	// Overlays are drawn once with shadow true and once with it false; drawing only on the
		   	// false pass keeps everything from being painted twice.
		   	if (!shadow) 
		   	{
		   		// GeoPoint takes integer microdegrees: 45.1234567 becomes 45123456.7, and the cast
		   		// below truncates it to 45123456.
		   		double latitude = location.getLatitude() * 1E6;
		   		double longitude = location.getLongitude() * 1E6;
		   		GeoPoint point = new 
			   		GeoPoint((int) latitude, (int) longitude);
		   		
		   		Point screenPts = new Point();
		   		// Converts the geographic point to screen pixels for the current zoom and pan,
		   		// writing the result into screenPts.
		   		projection.toPixels(point, screenPts);
		   		
		   		// Setup the brush
		   		Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		   		mPaint.setColor(Color.RED);

		   		Paint PaintSfondo = new Paint();
		   		// Opaque yellow, 16-size text paint shared by every label in the panel.
		   		PaintSfondo.setARGB(255, 255, 255, 0);
		   		PaintSfondo.setAntiAlias(true);
		   		PaintSfondo.setTextSize(16);
		   		
		   		Paint PaintQuadroSfondo = new Paint();
		   		// Semi-transparent dark grey fill for the rounded boxes behind each label.
		   		PaintQuadroSfondo.setARGB(180, 50, 50, 50);
		   		PaintQuadroSfondo.setAntiAlias(true);
		   		
		   		int text_x = 5;
		   		int text_y = 16;
		   		
		   		Bitmap image = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.icon_32x32); 
		   		Bitmap mirror_image = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.mirror_icon_32x32);
		   		
		   		/*
		   		 * COMPASS
		   		 */
		   		Bitmap compass_image = BitmapFactory.decodeResource(mapView.getResources(), R.drawable.compass_32);

		   		// Canvases narrower than 400 px place the compass 30 px from the right edge and
		   		// 230 px above the bottom; wider ones use fixed coordinates.
		   		if (canvas.getWidth() < 400)
		   		{
		   			canvas.drawBitmap(compass_image, canvas.getWidth() - 30, canvas.getHeight() - 230, mPaint); 
		   		}
		   		else
		   		{
		   			canvas.drawBitmap(compass_image, 305, 116, mPaint); 
		   		}
		   		
		   		// The mirrored icon is used when moving westwards
		   		if (Turmeter.initialLongExport <= Turmeter.finalLongExport)
		   		{
		   			// Equal start and end longitudes also take the normal icon.
		   			canvas.drawBitmap(image, screenPts.x - mRadius, screenPts.y - mRadius, mPaint);
		   		}
		   		else
		   		{
		   			canvas.drawBitmap(mirror_image, screenPts.x - mRadius, screenPts.y - mRadius, mPaint);
		   		}
		   		
		   		String accuHoursString;
		   		String accuMinutesString;
		   		String accuSecondsString;
		   		int accuHours;
		   		int accuMinutes;
		   		int accuSeconds;
		   		
		   		// accuTime is treated as minutes with a fractional part: for 125.5 the hours are
		   		// 2, the minutes (125.5 - 120) % 60 = 5.5 truncated to 5, and the seconds (125.5 -
		   		// 120 - 5) * 60 = 30, shown as 2:05:30.
		   		accuHours = (int) (Turmeter.accuTime/60.0); 	//Integer division 	
		   		accuMinutes = (int) ((Turmeter.accuTime - accuHours*60)%60.0);
		   		accuSeconds = (int) ((Turmeter.accuTime - accuHours*60 - accuMinutes)*60);
		   		
		   		accuHoursString = Integer.toString(accuHours);
		   		accuMinutesString = Integer.toString(accuMinutes);
		   		accuSecondsString = Integer.toString(accuSeconds);
		   		
		   		if (accuHours < 10)
		   		{
		   			accuHoursString = ""+accuHoursString;
		   		}
		   		
		   		// Minutes and seconds are padded to two digits; hours are left unpadded.
		   		if (accuMinutes < 10)
		   		{
		   			accuMinutesString = "0"+accuMinutesString;
		   		}
		   		
		   		if (accuSeconds < 10)
		   		{
		   			accuSecondsString = "0"+accuSecondsString;
		   		}

		   		// The left column stacks three 20 px boxes at y 1, 22 and 43, with text baselines
		   		// at 16, 37 and 58.
		   		RectF BackRect3 = new RectF(3, 1, 190, 21);
		   		canvas.drawRoundRect(BackRect3, 5, 5, PaintQuadroSfondo);
		   		canvas.drawText(Turmeter.screen_ElapsedTime + ": " 
		   				+ accuHoursString + ":" + accuMinutesString + ":" + accuSecondsString, text_x, text_y, PaintSfondo);
		   		
		   			// Both speed lines pick whole or one-decimal formatting from linearConversion,
		   			// not from speedConversion.
		   			double temp_speed = Turmeter.tripAvgSpeed*Turmeter.speedConversion;
		   			
		   			int converted_speed;
		   			double rounded_speed; 
		   			String accuAvgSpeedString;
		   			
		   			// A linear factor of exactly 1.0 shows whole numbers; any other factor keeps
		   			// one decimal by truncation, so 12.37 becomes 123.7, then 123, then 12.3.
		   			if (Turmeter.linearConversion == 1.0)
		   			{
		   				//NESSUN DECIMALE
		   				converted_speed = (int) temp_speed;
		   				accuAvgSpeedString = Integer.toString(converted_speed);
		   			}					
		   			else
		   			{
		   				//CON 1 DECIMALE
		   				temp_speed = temp_speed * 10.0;
		   				converted_speed = (int) temp_speed;
		   				rounded_speed = converted_speed/10.0;
		   				accuAvgSpeedString = Double.toString(rounded_speed);
		   			}
		   		
		   		
		   		RectF BackRect1 = new RectF(3, 22, 190, 42);
		   		canvas.drawRoundRect(BackRect1, 5, 5, PaintQuadroSfondo);
		   		canvas.drawText(Turmeter.screen_Speed + " [" + Turmeter.speedConvStr + "]: " 
		   				+ accuAvgSpeedString, text_x, 37, PaintSfondo);

		   		String accuAvgSpeedS;
		   		
		   		// Same formatting as the line above, applied to avgSpeed instead of tripAvgSpeed.
		   		double accuAverageSpeedD = Turmeter.avgSpeed*Turmeter.speedConversion;
		   		int converted_speed_a;
		   		
		   		if (Turmeter.linearConversion == 1.0)
		   		{
		   			//NESSUN DECIMALE
		   			converted_speed_a = (int) accuAverageSpeedD;
		   			accuAvgSpeedS = Integer.toString(converted_speed_a);
		   		}
		   		else
		   		{
		   			//CON 1 DECIMALE
		   			accuAverageSpeedD = accuAverageSpeedD * 10.0;
		   			converted_speed_a = (int) accuAverageSpeedD;
		   			accuAverageSpeedD = converted_speed_a/10.0;
		   			accuAvgSpeedS = Double.toString(accuAverageSpeedD);
		   		}
		   		
		   		RectF BackRect2 = new RectF(3, 43, 190, 63);
		   		canvas.drawRoundRect(BackRect2, 5, 5, PaintQuadroSfondo);
		   		
		   		canvas.drawText(Turmeter.screen_AvgSpeed + " [" + Turmeter.speedConvStr + "]: " 
		   				+ accuAvgSpeedS, text_x, 58, PaintSfondo);
		   		
		   		// Distance follows the same rule: with a factor other than 1.0, 3.456 is shown as
		   		// 3.4.
		   		double accuDistanceD = Turmeter.linearConversion*Turmeter.accuDistance;
		   		String accuDistanceString;
		   		
		   		if (Turmeter.linearConversion == 1.0)
		   		{
		   			//NESSUN DECIMALE
		   			int converted_distance;
		   			converted_distance = (int) accuDistanceD;
		   			accuDistanceString = Integer.toString(converted_distance);
		   		}
		   		else
		   		{
		   			//1 DECIMALE
		   			accuDistanceD = accuDistanceD*10.0;
		   			int converted_distance = (int) accuDistanceD;
		   			accuDistanceD = converted_distance/10.0;
		   			accuDistanceString = Double.toString(accuDistanceD);
		   		}

		   		// Narrow canvases anchor the right column 5 px from the right edge in a 122 px
		   		// box; wider ones place it at x 215 to 342.
		   		if (canvas.getWidth() < 400)
		   		{
			   		RectF BackRect4 = new RectF(canvas.getWidth() - 127, 1, canvas.getWidth() - 5, 21);
			   		canvas.drawRoundRect(BackRect4, 5, 5, PaintQuadroSfondo);
			   		canvas.drawText(Turmeter.screen_Dist + " [" + Turmeter.linearConvStr + "]: " 
			   				+ accuDistanceString, canvas.getWidth() - 125, text_y, PaintSfondo);
		   		}
		   		else
		   		{
			   		RectF BackRect4 = new RectF(215, 1, 342, 21);
			   		canvas.drawRoundRect(BackRect4, 5, 5, PaintQuadroSfondo);
			   		canvas.drawText(Turmeter.screen_Dist + " [" + Turmeter.linearConvStr + "]: " 
			   				+ accuDistanceString, 217, text_y, PaintSfondo);
		   		}
		   		
		   		double accuAltiDouble = Turmeter.altitudine*Turmeter.altitudeConversion;
		   		int converted_altitude = (int) accuAltiDouble;
		   		
		   		String accuAltiString;
		   		
		   		accuAltiString = Integer.toString(converted_altitude);

		   		// The check uses the raw altitude before unit conversion, so any value below 0.5
		   		// shows the placeholder text instead of a number.
		   		if (Turmeter.altitudine < 0.5)
		   		{
		   			accuAltiString = Turmeter.screen_NotAllowed;						
		   		}
		   		
		   		if (canvas.getWidth() < 400)
		   		{
			   		RectF BackRect7 = new RectF(canvas.getWidth() - 127, 22, canvas.getWidth() - 5, 42);
			   		canvas.drawRoundRect(BackRect7, 5, 5, PaintQuadroSfondo);
			   		canvas.drawText(Turmeter.screen_Altitude + " [" + Turmeter.altitudeConvStr + "]: " 
			   				+ accuAltiString, canvas.getWidth() - 125, 37, PaintSfondo);
		   		}
		   		else
		   		{
			   		RectF BackRect4 = new RectF(215, 22, 342, 42);
			   		canvas.drawRoundRect(BackRect4, 5, 5, PaintQuadroSfondo);
			   		canvas.drawText(Turmeter.screen_Altitude + " [" + Turmeter.altitudeConvStr + "]: " 
			   				+ accuAltiString, 217, 37, PaintSfondo);
		   		}
		   		
		   		double accuGradeDouble = Turmeter.fractionalGrade*100.0;
		   		
		   		int grade = (int) accuGradeDouble;
		   		String accuGradeString;
		   		accuGradeString = Integer.toString(grade);
		   		
		   		if (Turmeter.altitudine < 0.5)
		   		{
		   			accuGradeString = Turmeter.screen_NotAllowed;
		   		}

		   		// Calories are truncated to an integer and published through the static string
		   		// rather than drawn.
		   		int accuCalories = (int) Turmeter.accuCalories;
		   		accuString = Integer.toString(accuCalories);
			 }
		}
	   	// Runs whatever the flag or shadow pass, so the base Overlay drawing always happens.
	   	super.draw(canvas, mapView, shadow);
   }
   
   /**
    * Returning false leaves the tap unhandled, so the map and other overlays can still respond to
    * it.
    */
   public boolean onTap(GeoPoint Geopoint, MapView mv) 
   {
	   return false;
   
   }
}
