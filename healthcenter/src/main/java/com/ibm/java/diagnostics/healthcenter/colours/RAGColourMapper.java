/*
 * Maps a percentage onto one of 11 colours that run from green through yellow to red. The colours
 * are allocated on an SWT device when the mapper is built and are freed by dispose.
 */
package com.ibm.java.diagnostics.healthcenter.colours;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.RGB;

public class RAGColourMapper {
	
	private final org.eclipse.swt.graphics.Color[] colours = new org.eclipse.swt.graphics.Color[11];
	
	/** Number of percents per colour (rounded) */
	private final double percentIncrement;

	private static final int distinctColours = 10;
	
	
	private static final float saturation = 0.9f;
	private static final float value = 0.7f;
	
	
	public RAGColourMapper (int maxPercent, Device display){
		
		percentIncrement = (maxPercent / (double)distinctColours);
		
		float colourIncrement = 360f / 30f;
		// Steps 0 to 10 give hues from 120 down to 0 in steps of 12 degrees, so step 5 has hue 60.
		for (int i = 0; i <= distinctColours; i++){
			
			float hue = 120f - (i * colourIncrement);
			Color color = constructColorFromHSV(display, hue, saturation, value);
			colours[i] = color;
		}
	}
	
	private Color constructColorFromHSV(Device display, float hue, float saturation, float value) {
		RGB rgb = new RGB(hue,saturation,value);
		Color color = new Color (display,rgb);
		
		return color;
	}

	public Color get(double percent){
		// With maxPercent 100 the increment is 10, so 47 percent gives 4.7, which rounds to index
		// 5; results outside 0 to 10 are clamped to the end colours.
		int position = (int)Math.round(percent / percentIncrement);

		if (position >= colours.length){
			position = colours.length - 1;
		}
		else if (position < 0){
			position = 0;
		}
		
		Color colour = colours[position];
		return colour;
	}
	
	public void dispose(){
		for (Color colour : colours){
			colour.dispose();
		}
		
	}
	
	
	
}
