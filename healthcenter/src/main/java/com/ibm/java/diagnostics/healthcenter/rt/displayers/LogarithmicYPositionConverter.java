/*
 * Turns y values into pixel rows on a logarithmic axis by splitting the plot height into equal
 * bands, one LogAxisSection per power-of-ten decade. updateLabelsAndAxes builds the decades from
 * the data's minimum and maximum, and updateLimits then shares the plot height among them, so it
 * needs to follow each rebuild. Conversions in both directions search the sections from the lowest
 * decade upward.
 */
package com.ibm.java.diagnostics.healthcenter.rt.displayers;

import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter;

import java.util.LinkedList;

public class LogarithmicYPositionConverter extends YPositionConverter {
	
	int nSections = 1;
	
	LinkedList<LogAxisSection> sections = new LinkedList<LogAxisSection>();
	
	int sectionHeight;
	
	double yMaxValue;
	double yMinValue;
	
	public LogarithmicYPositionConverter() {
		super(false, false);
	}
	
	
	/**
	 * Computes the power-of-ten limits of the axis and builds one section per decade
	 */
	private void computeYEdges(double min, double max) {
		// For max 350, tempMax climbs 1, 10, 100, 1000, so yMaxValue is 1000; for max 0.05 it
		// falls from 0.1 to 0.01, then is multiplied back to 0.1.
		double tempMax = 1;
		if(max > 1d) {
			while(max >= tempMax) {
				tempMax *= 10;
			}
		} else {
			tempMax = 0.1;
			while(max > 0d && max <= tempMax) {
				tempMax /= 10;
			}
			tempMax *=10;
		}
		yMaxValue = tempMax;
		
		double tempMin = yMaxValue;
		// With min 5 and max 1000, tempMin falls to 1, giving sections 1 to 10, 10 to 100 and 100
		// to 1000; a zero min uses the smaller of 0.1 and one decade below the max.
		if(min != 0) {
			while(min <= tempMin) {
				tempMin /= 10;
			}
			yMinValue = tempMin;
		} else {
			tempMin = Math.min(1d/10d, yMaxValue/10);
			yMinValue = tempMin;
		}

		sections.clear();
		while(tempMax > tempMin) {
			LogAxisSection logAxisSection = new LogAxisSection(tempMax);
			// addFirst leaves the list ordered from the lowest decade up, matching the bottom-up
			// band layout in updateLimits.
			sections.addFirst(logAxisSection);
			tempMax /= 10;
		}
		this.nSections = this.sections.size();
	}


	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter#convertToPosition(double)
	 */
	@Override
	public int convertToPosition(double num) {
		int val = 0;
		// Zero lies below every decade, so it maps to the plot bottom; any other value outside all
		// sections yields row 0.
		if(num == 0) {
			val = plotBottom;
		}
		for(int i = 0; i < nSections; i++) {
			LogAxisSection section = sections.get(i);
			if(section.hasValue(num)) {
				val = section.getPosition(num);
				break;
			} 
		}
		return val;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter#convertToValue(int)
	 */
	@Override
	public double convertToValue(int position) {
		for(int i = 0; i < nSections; i++) {
			LogAxisSection section = sections.get(i);
			if(section.hasPosition(position)) {
				return section.getValue(position);
			} 
		}
		return 0d;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter#updateLabelsAndAxes(com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties, com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData)
	 */
	@Override
	public void updateLabelsAndAxes(OutputProperties properties,
			TwoDimensionalData data) {
		this.computeYEdges(data.getMinY().getY(), data.getMaxY().getY());
		super.updateLabelsAndAxes(properties, data);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.displayer.plot.YPositionConverter#updateLimits(int, int)
	 */
	@Override
	public void updateLimits(int plotBottom, int plotTop) {
		this.plotBottom = plotBottom;
		// Integer division leaves any remainder rows above the top band; bands stack from
		// plotBottom upward, each band's top becoming the next band's bottom.
		this.sectionHeight = Math.abs(plotTop-plotBottom)/nSections;
		int b = plotBottom;
		for(int i = 0; i < nSections; i++) {
			LogAxisSection section = sections.get(i);
			section.setLimits(b, b-this.sectionHeight);
			b -= this.sectionHeight;
		}
		super.updateLimits(plotBottom, plotTop);
	}

}
