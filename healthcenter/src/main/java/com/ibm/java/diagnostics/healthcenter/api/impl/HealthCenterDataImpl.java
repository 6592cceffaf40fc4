/*
 * Abstract base for Health Center data views, built on a JVM data-model tree that may be null. It
 * looks up recommendation lists under the label each subclass supplies, pulls data points out of
 * two-dimensional entries, parses summary strings such as "512 KB" into numbers, and reports the
 * max, mean and min of a labelled series. Each lookup falls back to an empty array, null or -1
 * when a level of the tree is missing. Extending NotificationBroadcasterSupport lets subclasses
 * emit JMX notifications.
 */
package com.ibm.java.diagnostics.healthcenter.api.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Recommendations;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

import java.util.Iterator;

import javax.management.NotificationBroadcasterSupport;

/**
 * Abstract Base class for all Health Center data classes, providing common mechanisms and facility
 */
public abstract class HealthCenterDataImpl extends
		NotificationBroadcasterSupport implements
		HealthCenterData {
	/**
	 * The data-model root every lookup starts from; setJvmData can swap it later, and the
	 * recommendation lookups treat null as "no data".
	 */
	private Data jvmData = null;
	protected long DEFAULT_NOTIFICATION = 2000;
	/**
	 * Returned by the parsing helpers when the input string is null, and used as the starting
	 * value before a number is parsed.
	 */
	protected int UNSET = -1;
	
	protected abstract String getSubsystemLabel();
	protected abstract String getRecommendationLabel();

	public HealthCenterDataImpl(Data data) {

		super();
		jvmData = data;
	}

	@Override
	public String[] getAllRecommendations() {
		// Subclasses decide which subsystem and recommendation entry are read; all five
		// recommendation getters share these two labels and differ only in the status filter.
		return findAllRecommendations(getSubsystemLabel(), getRecommendationLabel());
	}

	@Override
	public String[] getCriticalRecommendations() {
		return findRecommendations(getSubsystemLabel(), getRecommendationLabel(), Status.PROBLEM);
	}

	@Override
	public String[] getHealthyRecommendations() {
		return findRecommendations(getSubsystemLabel(), getRecommendationLabel(),Status.HEALTHY);
	}

	@Override
	public String[] getInformationalRecommendations() {
		return findRecommendations(getSubsystemLabel(), getRecommendationLabel(),Status.INFORMATION);
	}

	@Override
	public String[] getWarningRecommendations() {
		return findRecommendations(getSubsystemLabel(), getRecommendationLabel(),Status.WARNING);
	}

	protected String[] findAllRecommendations(String dataType,
			String recommendationLabel) {
		// Starting from an empty array means a caller gets length 0, never null, when there is no
		// data tree or no recommendations entry.
		String[] recommendations = new String[0];
		int i = 0;
		if (jvmData != null){
			Recommendations recData = (Recommendations) jvmData
					.getData(recommendationLabel);
			if (recData != null) {
				// The array is sized to the whole collection, and an entry is filled only when its
				// value is non-null, with i advancing just for the entries that are filled.
				recommendations = new String[recData.getAllRecommendations()
						.size()];
				Iterator<StringData> it = recData.getAllRecommendations().iterator();
				while (it.hasNext()) {
					StringData temp = it.next();
					if (temp.getValue() != null) {
						recommendations[i] = temp.getValue();
						i++;
					}
				}
				return recommendations;
			}
		}
		return recommendations;
	}

	protected String[] findRecommendations(String dataType,
			String recommendationLabel, Status status) {

		// The filtering by status is left entirely to Recommendations.getRecommendations; this
		// method only supplies the empty-array fallback.
		String[] recommendations = new String[0];

		if (jvmData != null) {
			Recommendations recData = (Recommendations) jvmData
					.getData(recommendationLabel);
			if (recData != null) {
				recommendations = recData.getRecommendations(status);
			}
		}
		return recommendations;
	}

	protected DataPointBuilder[] getEventData(Data dataModelEntry,
			String dataType) {
		// Unlike the recommendation lookups, this returns null when the entry or its
		// two-dimensional data is absent, so callers must check for null.
		DataPointBuilder[] dataPoints = null;
		if (dataModelEntry != null) {
			TwoDimensionalData twoddata = (TwoDimensionalData) dataModelEntry.getData(dataType);
			if (twoddata != null) {
				dataPoints = twoddata.getDataPoints();
			}
		}
		return dataPoints;
	}

	protected long convertSummaryToLong(String summaryString) {
		// Parsing is driven by the token count. With two or more whitespace-separated tokens, the
		// first is the number and the second the unit: "512 KB" gives 524288, "2 MB" gives 2097152
		// and "3 sec" gives 3000. A single token is parsed directly as a long.
		long returnValue = UNSET; // default value if not overwritten below

		if (summaryString != null) {
			String[] temp = summaryString.split("\\s+");
			if (temp.length > 1 && temp[1] != null) {
				double tempValue = UNSET;
				try {
					tempValue = new Double(temp[0]);
				} catch (NumberFormatException nfe) {
					// something went wrong with starting value, just carry
					// on...
				}
				// A unit other than KB, MB or sec leaves returnValue at UNSET.
				String unit = temp[1];
				if (unit.equalsIgnoreCase("KB")) {
					returnValue = ((long) tempValue) * 1024;
				} else if (unit.equalsIgnoreCase("MB")) {
					returnValue = ((long) tempValue) * 1024 * 1024;
				} else if (unit.equalsIgnoreCase("sec")) {
					returnValue = ((long) tempValue) * 1000;
				}
			} else {
				try {
					// With no unit, a token such as "1.5" is not a valid long, so the exception is
					// swallowed and -1 is returned.
					returnValue = new Long(temp[0]);
				} catch (NumberFormatException nfe) {
					// something went wrong with starting value, just carry
					// on...
				}
			}
		}
		return returnValue;
	}

	protected double convertSummaryToDouble(String summaryString) {
		// A null string gives -1. A first token that fails to parse gives 0 rather than -1 before
		// any unit scaling.
		double returnValue = UNSET; // default value if not over-written below

		if (summaryString != null) {
			String[] temp = summaryString.split("\\s+");
			try {
				returnValue = new Double(temp[0]);
			} catch (NumberFormatException nfe) {
				// something went wrong with starting value, just carry
				// on...
				returnValue = 0;
			}

			// Only KB (times 1024) and sec (times 1000) scale the value: "1.5 sec" gives 1500.0,
			// and any other unit leaves the parsed number as it is.
			if (temp.length > 1 && temp[1] != null) {
				String unit = temp[1];
				if (unit.equalsIgnoreCase("KB")) {
					returnValue = returnValue * 1024;
				} else if (unit.equalsIgnoreCase("sec")) {
					returnValue = returnValue * 1000;
				}
			}
		}
		return returnValue;
	}

	protected int convertSummaryToInt(String summaryString) {
		// Same steps as convertSummaryToDouble but with an int parse, so a decimal token such as
		// "2.5 KB" fails to parse and yields 0 * 1024 = 0.
		int returnValue = UNSET; // default value if not over-written below

		if (summaryString != null) {
			String[] temp = summaryString.split("\\s+");

			try {
				returnValue = new Integer(temp[0]);
			} catch (NumberFormatException nfe) {
				// something went wrong with starting value, just carry
				// on...
				returnValue = 0;
			}

			if (temp.length > 1 && temp[1] != null) {
				String unit = temp[1];
				if (unit.equalsIgnoreCase("KB")) {
					returnValue = returnValue * 1024;
				} else if (unit.equalsIgnoreCase("sec")) {
					returnValue = returnValue * 1000;
				}
			}
		}
		return returnValue;
	}

	/**
	 * Trims the string and drops its final character, so " 45.5% " becomes 45.5. A remainder that
	 * is not a number makes the Double constructor throw NumberFormatException to the caller.
	 */
	protected double stripPercentSymbol(String value) {
		double result = UNSET;
		if (value != null) {
			String temp = value;
			temp = temp.trim();
			temp = temp.substring(0, temp.length() - 1);
			result = new Double(temp);
		}
		return result;
	}

	/**
	 * Only the text before the first single space is parsed; "12.5 x" gives 12.5, and a first
	 * token that is not a number throws NumberFormatException.
	 */
	protected double extractRate(String value) {
		double result = UNSET;
		if (value != null) {
			String[] temp = value.split(" ");
			result = new Double(temp[0]);
		}
		return result;
	}
	
	protected Data getJvmData() {
		return jvmData;
	}
	protected void setJvmData(Data jvmData) {
		this.jvmData = jvmData;
	}
	
	/**
	 * Returns -1 when the subsystem is missing, when the label is not backed by a
	 * TwoDimensionalDataBuilder, or when the series has no maximum point; otherwise it returns the
	 * raw, unscaled Y value.
	 */
	public double getMaxData(String subsystem, String dataLabel){
		double value = -1;
		Data cpuData = getJvmData().getTopLevelData(subsystem);

		if(cpuData!=null){
			Data tuple = cpuData.getData(dataLabel);
			if (tuple instanceof TwoDimensionalDataBuilder){
				DataPointBuilder max =((TwoDimensionalDataBuilder) tuple).getMaxY();
				if (max != null){
					value = max.getRawY();		
				}
			}
		}
		return value;
	}
	
	/**
	 * Uses the same -1 fallbacks as getMaxData, but the mean comes straight from getRawMeanY, with
	 * no separate check for a missing point.
	 */
	public double getMeanData(String subsystem, String dataLabel){
		double value = -1;
		Data cpuData = getJvmData().getTopLevelData(subsystem);
		if(cpuData!=null){
			Data tuple = cpuData.getData(dataLabel);
			if (tuple instanceof TwoDimensionalDataBuilder){
				value = ((TwoDimensionalDataBuilder) tuple).getRawMeanY();		
			}
		}
		return value;
	}

	/**
	 * Mirrors getMaxData, returning the raw Y of the smallest point, or -1 when any level of the
	 * lookup is missing.
	 */
	public double getMinData(String subsystem, String dataLabel){
		double value = -1;
		Data cpuData = getJvmData().getTopLevelData(subsystem);
		if(cpuData!=null){
			Data tuple = cpuData.getData(dataLabel);
			if (tuple instanceof TwoDimensionalDataBuilder){
				DataPointBuilder min =((TwoDimensionalDataBuilder) tuple).getMinY();
				if (min != null){
					value = min.getRawY();		
				}
			}
		}
		return value;
	}

}
