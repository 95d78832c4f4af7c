/*
 * Draws a speed-versus-time chart over the whole map canvas from the app's TripData.csv,
 * re-reading and re-parsing the file on every draw call. Each data row holds a time in
 * milliseconds, a speed and a unit token. Only the newest 100 rows are plotted. The unit token
 * selects one of three axis families, and the maximum plotted speed selects a fixed full-scale
 * value. The method paints a black background, a grey plot box, grid lines, axis labels, the speed
 * polyline and a horizontal average-speed line taken from Turmeter static fields. Any failure
 * while reading or drawing is caught and printed, which leaves whatever was already painted.
 */
package com.telmerix.turmeter;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class MyGraphOverlay extends Overlay {

    private static final String DEBUG_TAG = "Graph Log";
    
@Override
  public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        
        
        int samples_MAX = 100;	// Max number of plotted samples
        int XorigPos = 50;		// Origin X position in pixel
        int YorigPos = 0;		// Origin Y position in pixel
        
        int realScreenWidth = canvas.getWidth();
        // The height is reduced so the time labels and the unit hint fit below the plot. For
        // example, an 800-pixel canvas gives a plot height of 620, and a 300-pixel canvas gives
        // 150.
        int realScreenHeight;
        if (canvas.getHeight() < 350) realScreenHeight = canvas.getHeight()-150;
        else realScreenHeight = canvas.getHeight()-180;
        // These defaults (Km/h family, scale 4, labels 1.0 to 4.0) are overwritten once the data
        // has been read.
        int scaleType = 2;
        String speedQuarterLabel = "1.0", speedHalfLabel = "2.0", speedThreeQuartersLabel = "3.0", speedTopLabel = "4.0";
        int scale = 4;
        
                
        
      // Create and set up your paint objects
      Paint paint_lines = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint_lines.setColor(Color.WHITE);
      
      Paint paint_lines_speed = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint_lines_speed.setColor(Color.BLUE);
      
      Paint paint_lines_avgspeed = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint_lines_avgspeed.setColor(Color.RED);
      
      Paint paint_rectangle = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint_rectangle.setColor(Color.LTGRAY);
      
      Paint paint_text_speed = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint_text_speed.setColor(Color.BLUE);
      
      Paint paint_text_avgspeed = new Paint(Paint.ANTI_ALIAS_FLAG);
      paint_text_avgspeed.setColor(Color.RED);

      
      String filename = "TripData.csv";
      // The file is looked up in the app's private files directory of the map view's context.
      String nomefile = mapView.getContext().getFilesDir() + "/" + filename;
      File file = new File(nomefile);
      String line = "";
      int linenumber = 0;
      String speedUnit = "";
      // Holds every data row; only the newest samples_MAX of them are plotted.
      List<String> timeSamplesString = new ArrayList<String>();
      List<String> speedValuesString = new ArrayList<String>();
      
      // try-with-resources closes the reader. The single catch at the end covers reading, parsing
      // and drawing alike.
      try (BufferedReader bufRdr  = new BufferedReader(new FileReader(file))) {
          line = bufRdr.readLine();
          
          
          // Read the .csv file with all data and count the number of lines; the first line is a header
          while (line != null){
        	  StringTokenizer st = new StringTokenizer(line,",");
        	  // The header's first three tokens are consumed and printed only. Reading the next
        	  // line inside the token loop is how the outer loop advances.
        	  if (linenumber == 0) {
        		  while (st.hasMoreTokens()) {
        			  String firstDummy1 = st.nextToken();
        			  String firstDummy2 = st.nextToken();
        			  String firstDummy3 = st.nextToken();
        			  System.out.println(firstDummy1 + firstDummy2 + firstDummy3);

        			  line = bufRdr.readLine();
        			  linenumber++;
        		  }
        	  } else {
        		  // Each data row must have at least three comma-separated tokens. With fewer,
        		  // nextToken throws NoSuchElementException and the whole chart is abandoned. Only
        		  // the unit of the last row read is kept.
        		  while (st.hasMoreTokens()) {
        			  timeSamplesString.add(st.nextToken());
        			  speedValuesString.add(st.nextToken());
        			  speedUnit = st.nextToken();
        			  // linenumber counts the header as 0, so linenumber - 1 is the index of the
        			  // row just added.
        			  System.out.println(timeSamplesString.get(linenumber - 1) + speedValuesString.get(linenumber - 1) + speedUnit);

        			  line = bufRdr.readLine();
        			  linenumber++;
        		  }
        	  }
          } // endwhile
        
        // Example: 250 data rows leave linenumber at 251, so samples is capped to 100 and toSkip
        // is 150. The chart then uses rows 150 to 249.
        int samples = linenumber-1;
        int toSkip = 0;
        
        int timeAtStart;
    	// The origin is the first data row even when older rows are skipped, so the time labels
    	// show elapsed time since the trip's first sample. With only a header row the list is
    	// empty, get(0) throws, and nothing is drawn.
    	timeAtStart = (int) (Double.valueOf(timeSamplesString.get(0))/1000.0);

        if (samples > samples_MAX) {
        	samples = samples_MAX;
        	toSkip = linenumber - samples_MAX - 1;
        }
        double[] speedValues = new double[samples];
        int[] timeSamples = new int[samples];
        // Every point except the first is stored twice, as the end of one segment and the start of
        // the next, because drawLines takes independent (x0, y0, x1, y1) groups. With 3 samples
        // the 10 floats form segments p0-p1 and p1-p2, plus a trailing p2 pair that belongs to no
        // group of four.
        float[] couplesOfPoints = new float[4*samples-2];
        double[] timeSamplesDouble = new double[samples];
        
          // Fill the time and speed arrays with the most recent samples
          for (int j = 0; j < samples; j++) {
        	  timeSamplesDouble[j] = Double.valueOf(timeSamplesString.get(j+toSkip).trim());
        	  timeSamples[j] = (int)(timeSamplesDouble[j]/1000.0);
        	  speedValues[j] = Double.valueOf(speedValuesString.get(j+toSkip).trim());
          }
          
          // The third character of the unit token picks the axis family used for the scale steps
          // and the bracketed unit text. Any other character keeps family 2. A token shorter than
          // three characters throws, and the chart is abandoned.
          char cara = speedUnit.charAt(2);
          if (cara == 'p') {
        	  scaleType = 0;
        }
          else if (cara == '/') {
        	  scaleType = 1;
        }
          else if (cara == 'm') {
        	  scaleType = 2;
        }
          else 
        	  System.out.println("Wrong time unit definition");

          
          // The third marks are the start plus one and two integer thirds of the plotted span.
          // Example: a start of 600 s and an end of 4200 s give 600, 1800, 3000 and 4200.
          int timeStartInSeconds = timeSamples[0]-timeAtStart;
          int timeThirdInSeconds = timeStartInSeconds + (timeSamples[samples-1]-timeSamples[0])/3;
          int timeTwoThirdsInSeconds = timeThirdInSeconds + (timeSamples[samples-1]-timeSamples[0])/3;
          int timeEndInSeconds = timeSamples[samples-1]-timeAtStart;
          
          String timeStartLabel;
          // A label is whole hours, a colon, and the remaining minutes padded to two digits.
          // Example: 3725 s gives 1 hour and (3725 - 3600) / 60 = 2 minutes, so "1:02". Leftover
          // seconds are dropped.
          if ((timeStartInSeconds - (timeStartInSeconds/3600)*3600)/60 < 10)
        	  timeStartLabel = (timeStartInSeconds / 3600) + ":0" + ((timeStartInSeconds - (timeStartInSeconds/3600)*3600) / 60);
          else
        	  timeStartLabel = (timeStartInSeconds / 3600) + ":" + ((timeStartInSeconds - (timeStartInSeconds/3600)*3600) / 60);
        	  
        	  
          String timeThirdLabel;
          if ((timeThirdInSeconds - (timeThirdInSeconds/3600)*3600)/60 < 10)
        	  timeThirdLabel = (timeThirdInSeconds / 3600) + ":0" + ((timeThirdInSeconds - (timeThirdInSeconds/3600)*3600) / 60);
          else 
        	  timeThirdLabel = (timeThirdInSeconds / 3600) + ":" + ((timeThirdInSeconds - (timeThirdInSeconds/3600)*3600) / 60);
        	  
          String timeTwoThirdsLabel;
          if ((timeTwoThirdsInSeconds - (timeTwoThirdsInSeconds/3600)*3600)/60 < 10)
        	  timeTwoThirdsLabel = (timeTwoThirdsInSeconds / 3600) + ":0" + ((timeTwoThirdsInSeconds - (timeTwoThirdsInSeconds/3600)*3600) / 60);
          else 
        	  timeTwoThirdsLabel = (timeTwoThirdsInSeconds / 3600) + ":" + ((timeTwoThirdsInSeconds - (timeTwoThirdsInSeconds/3600)*3600) / 60);
        	  
          String timeEndLabel;
          if ((timeEndInSeconds - (timeEndInSeconds/3600)*3600)/60 < 10)
        	  timeEndLabel = (timeEndInSeconds / 3600) + ":0" + ((timeEndInSeconds - (timeEndInSeconds/3600)*3600) / 60);
          else
        	  timeEndLabel = (timeEndInSeconds / 3600) + ":" + ((timeEndInSeconds - (timeEndInSeconds/3600)*3600) / 60);
          
          // The maximum is taken over the plotted samples only, not over the skipped rows.
          double maxSpeedValue = speedValues[0];
          	for (int j = 1; j < samples; j++) {
        		if (speedValues[j] > maxSpeedValue)
        			maxSpeedValue = speedValues[j];
        	}
          	
          	// Each family has three full-scale steps. Example in family 0: a maximum of 5.3 is
          	// above 4.0 and not above 8.0, so scale is 8. Speeds above the largest step are
          	// clamped to the top edge when plotted.
          	switch(scaleType) {
          	case 0:
          		if (maxSpeedValue<=4.0) scale=4;
             	else if (maxSpeedValue>8.0) scale=12;
             	else scale=8;
          		break;
          	case 1:
             	if (maxSpeedValue<=100) scale=100;
             	else if (maxSpeedValue>200) scale=300;
             	else scale=200;
          		break;
          	case 2:
             	if (maxSpeedValue<=6.0) scale=6;
             	else if (maxSpeedValue>12.0) scale=18;
             	else scale=12;
          		break;		
          	}   
          
          	
          	// The four labels are scale times 1/4, 1/2, 3/4 and 1. They match the grid lines drawn
          	// at those fractions of the plot height.
          	switch(scaleType) {
          	case 0:
          		switch (scale) {
          		case 4: speedQuarterLabel = "1.0"; speedHalfLabel = "2.0"; speedThreeQuartersLabel = "3.0"; speedTopLabel = "4.0"; break;
          		case 8: speedQuarterLabel = "2.0"; speedHalfLabel = "4.0"; speedThreeQuartersLabel = "6.0"; speedTopLabel = "8.0"; break;
          		case 12: speedQuarterLabel = "3.0"; speedHalfLabel = "6.0"; speedThreeQuartersLabel = "9.0"; speedTopLabel = "12.0"; break;
          		}
          		break;
          	case 1:
          		switch (scale) {
          		case 100: speedQuarterLabel = "25"; speedHalfLabel = "50"; speedThreeQuartersLabel = "75"; speedTopLabel = "100"; break;
          		case 200: speedQuarterLabel = "50"; speedHalfLabel = "100"; speedThreeQuartersLabel = "150"; speedTopLabel = "200"; break;
          		case 300: speedQuarterLabel = "75"; speedHalfLabel = "150"; speedThreeQuartersLabel = "225"; speedTopLabel = "300"; break;
          		}
                break;
          	case 2:
          		switch (scale) {
          		case 6: speedQuarterLabel = "1.5"; speedHalfLabel = "3.0"; speedThreeQuartersLabel = "4.5"; speedTopLabel = "6.0"; break;
          		case 12: speedQuarterLabel = "3.0"; speedHalfLabel = "6.0"; speedThreeQuartersLabel = "9.0"; speedTopLabel = "12.0"; break;
          		case 18: speedQuarterLabel = "4.5"; speedHalfLabel = "9.0"; speedThreeQuartersLabel = "13.5"; speedTopLabel = "18.0"; break;
          		}
          		break;		
          	}   
      
          

          
        // Draw the data
        canvas.drawColor(Color.BLACK);
        
        // draw rectangle
        canvas.drawRect(XorigPos, YorigPos, realScreenWidth-XorigPos, realScreenHeight-YorigPos, paint_rectangle);
        
        // Write Title
        canvas.drawText(Turmeter.screen_Speed, realScreenWidth-XorigPos-48, 20, paint_text_speed);
        canvas.drawText(Turmeter.screen_AvgSpeed, XorigPos+10, 20, paint_text_avgspeed);
    	switch (scaleType) {
    	case 0: canvas.drawText("[mph]", realScreenWidth-XorigPos-42, 35, paint_text_speed); 
    	        canvas.drawText("[mph]", XorigPos+10, 35, paint_text_avgspeed); break;
    	case 1: canvas.drawText("[m/min]", realScreenWidth-XorigPos-48, 35, paint_text_speed); 
    	        canvas.drawText("[m/min]", XorigPos+12, 35, paint_text_avgspeed); break;
    	case 2: canvas.drawText("[Km/h]", realScreenWidth-XorigPos-45, 35, paint_text_speed); 
    	        canvas.drawText("[Km/h]", XorigPos+10, 35, paint_text_avgspeed); break;
    	}

        //Draw horizontal line on screen at speed y values

        canvas.drawLine(XorigPos, (YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)/4, realScreenWidth-XorigPos, (YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)/4, paint_lines);
        canvas.drawLine(XorigPos, (YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)/2, realScreenWidth-XorigPos, (YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)/2, paint_lines);
        canvas.drawLine(XorigPos, (YorigPos+realScreenHeight)-YorigPos-(((YorigPos+realScreenHeight)-YorigPos)*3)/4, realScreenWidth-XorigPos, (YorigPos+realScreenHeight)-YorigPos-(((YorigPos+realScreenHeight)-YorigPos)*3)/4, paint_lines);
       
        
        // Tick marks at 1/3 and 2/3 of the plot width, where timeThirdLabel and timeTwoThirdsLabel go.
        canvas.drawLine((realScreenWidth-2*XorigPos)/3+XorigPos, (YorigPos+realScreenHeight)-YorigPos+5,(realScreenWidth-2*XorigPos)/3+XorigPos, (YorigPos+realScreenHeight)-YorigPos-5, paint_lines);
        canvas.drawLine((realScreenWidth-2*XorigPos)*2/3+XorigPos, (YorigPos+realScreenHeight)-YorigPos+5,(realScreenWidth-2*XorigPos)*2/3+XorigPos, (YorigPos+realScreenHeight)-YorigPos-5, paint_lines);
        // Write speed axis values 
        canvas.drawText(" 0", XorigPos-25, (YorigPos+realScreenHeight)-YorigPos, paint_lines);		
        // The labels share y values with the grid lines, H - H*k/4 for k = 1, 2, 3. With H = 620
        // these are 465, 310 and 155.
        canvas.drawText(speedQuarterLabel, XorigPos-25, (YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)/4, paint_lines);
        canvas.drawText(speedHalfLabel, XorigPos-25, (YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)/2, paint_lines);
        canvas.drawText(speedThreeQuartersLabel, XorigPos-25, (YorigPos+realScreenHeight)-YorigPos-(((YorigPos+realScreenHeight)-YorigPos)*3)/4, paint_lines);
        // ascent is negative, so subtracting it places the top label's baseline just below the
        // plot's top edge instead of clipping it.
        canvas.drawText(speedTopLabel, XorigPos-25, YorigPos-paint_lines.ascent(), paint_lines);		
        
        // Write time axis values
        canvas.drawText(timeStartLabel, XorigPos-10, (YorigPos+realScreenHeight)-YorigPos+15, paint_lines);
        canvas.drawText(timeThirdLabel, (realScreenWidth-2*XorigPos)/3+XorigPos-10, (YorigPos+realScreenHeight)-YorigPos+15, paint_lines);
        canvas.drawText(timeTwoThirdsLabel, (realScreenWidth-2*XorigPos)*2/3+XorigPos-10, (YorigPos+realScreenHeight)-YorigPos+15, paint_lines);
        canvas.drawText(timeEndLabel, realScreenWidth-XorigPos-10, (YorigPos+realScreenHeight)-YorigPos+15, paint_lines);
        
        // The hint switches to a two-digit hour format once the elapsed time at the end reaches 10
        // hours.
        if (timeEndInSeconds / 3600 < 10) 
        	canvas.drawText("[h:mm]", (realScreenWidth-2*XorigPos)/2+XorigPos-25, (YorigPos+realScreenHeight)-YorigPos+35, paint_lines);
        else 
        	canvas.drawText("[hh:mm]", (realScreenWidth-2*XorigPos)/2+XorigPos-25, (YorigPos+realScreenHeight)-YorigPos+35, paint_lines);
        	

        // Define the first couple of points
  	  couplesOfPoints[0] = XorigPos;
  	  // y = H - H*v/scale maps speed 0 to the bottom edge and the full scale to the top. Example:
  	  // H = 620, scale = 8 and v = 2 give 465.
  	  if ((float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*speedValues[0]/scale) < YorigPos) // Clamp to the top of the graph
  	  	couplesOfPoints[1] = YorigPos;
  	  else
  	  	couplesOfPoints[1] = (float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*speedValues[0]/scale);
  	  

  	  // Define the remaining couples of points
  	  for (int i = 1; i <= samples-1; i++) {
  		// Time is mapped linearly onto the plot width in integer arithmetic.
  		// If the first and last samples fall in the same second, this divides by zero, and the
  		// catch ends the drawing.
  		couplesOfPoints[4*i-2] = (timeSamples[i]-timeSamples[0])*(realScreenWidth-2*XorigPos)/(timeSamples[samples-1]-timeSamples[0]) + XorigPos;
  		// This is the same x stored again as the start of the next segment. Truncation to int
  		// happens before XorigPos is added.
  		couplesOfPoints[4*i] = (timeSamples[i]-timeSamples[0])*(realScreenWidth-2*XorigPos)/(timeSamples[samples-1]-timeSamples[0]) + XorigPos;
    
  		// Only overshoot above the top is clamped. Negative speeds would plot below the box.
  		if ((float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*speedValues[i]/scale) < YorigPos) {
  		  		couplesOfPoints[4*i-1] = YorigPos;
  		  		couplesOfPoints[4*i+1] = YorigPos;
  		  }
  		  else {
  		  		couplesOfPoints[4*i-1] = (float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*speedValues[i]/scale);
  		  		couplesOfPoints[4*i+1] = (float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*speedValues[i]/scale);
  		  }
  	  		  	  		
  	  } // end for
  	  
  	  //Draw the lines
  	  canvas.drawLines(couplesOfPoints, paint_lines_speed);

  	  
  	  //Draw the avg speed line
   	  canvas.drawLine(XorigPos, (float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*(Turmeter.avgSpeed*Turmeter.speedConversion)/scale), realScreenWidth-XorigPos, (float) ((YorigPos+realScreenHeight)-YorigPos-((YorigPos+realScreenHeight)-YorigPos)*(Turmeter.avgSpeed*Turmeter.speedConversion)/scale), paint_lines_avgspeed);

             
        }
        catch(Exception e) {
         // The drawing stops at the failing step, and the parts already painted stay on the
         // canvas.
         System.out.println("Exception Fired is:"+e);
        }

      // The base overlay draw runs whether the chart succeeded or not.
      super.draw(canvas, mapView, shadow);
      
      } // end DRAW
  
}
