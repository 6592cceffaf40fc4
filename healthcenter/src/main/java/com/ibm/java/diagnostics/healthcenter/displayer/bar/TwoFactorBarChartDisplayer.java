/*
 * Draws one bar for each non-empty two-factor series, reusing the inherited drawBar and getValue
 * for bar height and position. Each bar's fill colour comes from its secondary value through a
 * colour mapper, which is built on the first draw and released in dispose. Hovering over a bar
 * reports both factors. The title lists each distinct primary and secondary label pair once.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.bar;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoFactorTwoDimensionalData;
import com.ibm.java.diagnostics.healthcenter.colours.RAGColourMapper;
import com.ibm.java.diagnostics.healthcenter.coredisplayers.util.Messages;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.PointConverter;

import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;

public class TwoFactorBarChartDisplayer extends BarChartDisplayer {
	private static final String HOVER_FORMAT = Messages.getString("TwoFactorBarChartDisplayer.hover.format"); //$NON-NLS-1$

	private RAGColourMapper colourMapper;

	private Set<String> titleFields = new HashSet<String>();

	private String LABEL_TEMPLATE = Messages.getString("TwoFactorBarChartDisplayer.title.format");

	public TwoFactorBarChartDisplayer() {
		useColoursForTitle = false;
	}

	/**
	 * Only the foreground is set, but drawBar copies the foreground into the background before
	 * filling, so this colour becomes the bar's fill.
	 */
	protected void adjustLineColourAndStyle(GC gc, double value) {
		Color color = colourMapper.get(value);
		gc.setForeground(color);
	}

	/**
	 * The mapper is created lazily on the first draw, so it is still null if the chart was never
	 * painted.
	 */
	public void dispose() {
		if (colourMapper != null) {
			colourMapper.dispose();
		}
		super.dispose();
	}

	protected void drawDataPoints(GC gc, Device display) {
		// Created with the device passed to the first paint and reused on every later paint.
		if (colourMapper == null)
			colourMapper = new RAGColourMapper(100, display);

		Color startingColour = gc.getForeground();
		int startingLineStyle = gc.getLineStyle();

		gc.setClipping(plot.getRectangle());
		gc.setLineWidth(linePlotPreferencesHelper.getLineThickness());

		if (dataSet != null) {
			Iterator<Data> iterator = dataSet.iterator();

			/*
			 * In practice we have only drawn some number of bars. In fact we might have not plotted something because there was
			 * nothing there. For correct preferences lookups we need to work out which bar has which colour and labels. So we need
			 * to keep an index of the actual number of bars that we've got which is different from the vanilla iterator.
			 */
			Data data;
			TwoFactorTwoDimensionalData twoddata;
			int plotHeight = plot.getPlotHeight();
			int plotWidth = plot.getPlotWidth();
			int labelIndex = -1;
			while (iterator.hasNext()) {
				data = iterator.next();
				// Series that are not two-factor, or are empty, are skipped without taking a bar
				// slot, so labelIndex counts only drawn bars and matches the slots in the bar
				// position arrays.
				if (data != null && (data instanceof TwoFactorTwoDimensionalData)) {
					twoddata = (TwoFactorTwoDimensionalData) data;

					if (!twoddata.isEmpty()) {
						labelIndex = labelIndex + 1;

						PointConverter converter = getConverter(twoddata);
						// The divisor is the plot area over 20, and this guard skips plots so
						// small that it rounds to zero. For a 400 by 200 plot the divisor is 4000,
						// so 8000 points give a sampling frequency of at least 2.
						if (plotWidth * plotHeight / 20 != 0)
							converter.setSamplingFrequency(Math.max(converter.getSamplingFrequency(), twoddata.getDataPoints().length
									/ (plotWidth * plotHeight / 20)));

						adjustLineColourAndStyle(gc, twoddata.getSecondaryValue());

						drawBar(gc, labelIndex, twoddata);
					}
				}
			}
		}

		gc.setForeground(startingColour);
		gc.setLineStyle(startingLineStyle);
		clearClipping(gc);
	}

	public String getDescription(Point eventLocation) {
		String description = null;

		// The description stays null when no bar is under the pointer or when the series there is
		// not two-factor.
		TwoDimensionalData data = getData(eventLocation);
		if (data instanceof TwoFactorTwoDimensionalData) {
			TwoFactorTwoDimensionalData twofactorData = (TwoFactorTwoDimensionalData) data;
			String label = twofactorData.getLabel();
			String primaryLabel = twofactorData.getPrimaryTwoDimensionalData().getLabel();
			String secondaryLabel = twofactorData.getSecondaryLabel();
			double primaryValue = getValue(twofactorData);
			double secondaryValue = twofactorData.getSecondaryValue();
			description = MessageFormat.format(HOVER_FORMAT, label, primaryLabel, primaryValue, secondaryLabel, secondaryValue);
		}

		return description;
	}

	protected void updateTitle(StringBuffer titleBuffer, TwoDimensionalData data, boolean isLastLabel) {
		if (data instanceof TwoFactorTwoDimensionalData) {
			// An empty buffer marks the start of a new title, so pairs recorded for the previous
			// title are forgotten.
			if (titleBuffer.length() == 0) {
				titleFields.clear();
			}

			TwoFactorTwoDimensionalData twoFactorData = (TwoFactorTwoDimensionalData) data;
			String primaryLabel = twoFactorData.getPrimaryTwoDimensionalData().getLabel();
			String secondaryLabel = twoFactorData.getSecondaryLabel();

			String formatted = MessageFormat.format(LABEL_TEMPLATE, primaryLabel, secondaryLabel);
			// Each distinct label pair is written once, even when several series share it, and
			// later entries are separated by a comma.
			if (!titleFields.contains(formatted)) {

				if (titleBuffer.length() > 0)
					titleBuffer.append(", ");

				titleBuffer.append(formatted);

				titleFields.add(formatted);
			}
		}
	}
}
