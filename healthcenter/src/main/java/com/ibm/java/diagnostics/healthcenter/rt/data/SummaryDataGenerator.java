/*
 * Builds a response-time summary from the visible points of a master PlotData. refresh() runs the
 * steps in a fixed order: calculateDeterminismScore sets min, max, mean and median; the standard
 * deviation then uses that mean; and the summary table, recommendation text and outliers are built
 * last from those fields. All public methods are synchronized on the instance, so readers never
 * see a half-finished refresh. Getters return results only while goodSummaryData is true, and
 * refresh() sets that flag last.
 */
package com.ibm.java.diagnostics.healthcenter.rt.data;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;

import java.text.MessageFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class SummaryDataGenerator {
	
	private StructuredStringDataBuilder recommendationStructuredString;
	private String briefSummary;
	private PlotDataPointImpl[] outliers; 
	/**
	 * Keys are the RTLabels summary labels; values are formatted numbers, with the y-axis unit
	 * appended to every entry except the total.
	 */
	HashMap<String, String> summaryMap;
	private double max, min, mean, median, score, stdDev;
	private int total;
	private String label, unitLabel;
	private PlotData masterData;
	/**
	 * Set only at the end of a successful refresh(); it is cleared when there are no points, which
	 * hides older results without discarding them.
	 */
	private boolean goodSummaryData;
	
	/**
	 * Constructs an object which can create various types of response time summary data all based
	 * off of a master PlotData object.
	 * @param label The label for this summary response time series
	 * @param outlierData The dataset for the top outliers 
	 * @param plotData The master PlotData object from which all of this summary data is derived
	 */
	public SummaryDataGenerator(String label, DataBuilder outlierData, PlotData plotData) {
		this.label = label;
		masterData = plotData;
	}
	

	
	/**
	 * Scores from 0 to 100 as the average, over six bands around the median, of the percentage of
	 * points inside each band. For y values 8, 10, 12, 30 the median is 11. The 20% band (8.8 to
	 * 13.2) holds 2 of the 4 points, so it scores 50. The 30% to 100% bands each hold 3 points, so
	 * they score 75. The average is (50 + 5 × 75) / 6 = 70.83.
	 */
	private double calculateDeterminismScore(DataPointBuilder[] dataPoints) {
		double maxY = Double.MIN_VALUE;
		double minY = Double.MAX_VALUE;
		double total = 0.0d;
		double[] yValues = new double[dataPoints.length];
		for(int i = 0; i < dataPoints.length; i++) {
			yValues[i] = dataPoints[i].getY();
			if(yValues[i] > maxY) {
				maxY = yValues[i];
			}
			if(yValues[i] < minY) {
				minY = yValues[i];
			}
			total += dataPoints[i].getY();
		}
		
		this.min = minY;
		this.max = maxY;
		
		// refresh() has already rejected empty input, so the length here is never zero.
		this.mean = total / yValues.length;
		
		double[] ranges = {20d, 30d, 40d, 60d, 80d, 100d};
		double[] scores = new double[ranges.length];
		// The median field must be set before the loop below, because checkDeterminism reads it.
		// The sort reorders only the local yValues copy, not the caller's array.
		this.median = calculateMedian(yValues);
		double average = 0d;
		for(int i = 0; i < ranges.length; i++) {
			scores[i] = checkDeterminism(yValues, ranges[i]);
			average += scores[i];
		}
		
		average = average / (double) ranges.length;
		
		return average;
	}
	
	/**
	 * Sorts the given array in place. For an even length it averages the two middle values: [1, 3,
	 * 5, 7] gives (3 + 5) / 2 = 4.
	 */
	private double calculateMedian(double[] values) {
		Arrays.sort(values);
		
		double median;
		int middle = values.length/2;
		if (values.length%2 == 0)
		{
			median = (values[middle-1] + values[middle]) / 2.0;
		} else {
			median = values[middle];
		}
		return median;
	}
	
	
	/**
	 * Both band edges are exclusive, so a point lying exactly on an edge does not conform.
	 */
	private double checkDeterminism(double[] values, double rangePercent /* 20, 30, etc */) {
		double acceptableUpper = median + (rangePercent/100d*median);
		double acceptableLower = median - (rangePercent/100d*median); 
		int conforming = 0;
		for(int i = 0; i < values.length; i++) {
			if(values[i] < acceptableUpper && values[i] > acceptableLower) {
				conforming++;
			}
		}
		
		double conformingPercentage = conforming * 100d / (double) (values.length);
		return conformingPercentage;
	}
	
	/**
	 * Score bands: above 90 is very good, above 80 up to 90 is good, both healthy; above 70 up to
	 * 80 is a warning; 70 or below is a problem.
	 */
	private void generateSummary(){
		this.recommendationStructuredString = DataFactory.getFactory().createStructuredStringData(RTLabels.RTOA_RECOMMENDATION_LABEL);
		NumberFormat format = NumberFormat.getNumberInstance();
		format.setMaximumFractionDigits(2);
		Status finalStatus = null;
		// Construct the Problems, Warnings, and Good Things sections based on score
			if(this.score > 90) {
				briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_VERY_GOOD,
						this.label, format.format(this.score));
				recommendationStructuredString.addGoodThing(briefSummary);
				finalStatus = Status.HEALTHY;
			} else if(this.score <= 90 && score > 80) {
				briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_GOOD,
						this.label,	format.format(this.score));
				recommendationStructuredString.addGoodThing(briefSummary);
				finalStatus = Status.HEALTHY;
			} else if(this.score <= 80 && score > 70) {
				briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_BAD,
						this.label, format.format(this.score));
				recommendationStructuredString.addWarning(briefSummary);
				finalStatus = Status.WARNING;
			} else if(this.score <= 70) {
				briefSummary = MessageFormat.format(RTLabels.LABEL_SUMMARY_SCORE_VERY_BAD,
						this.label, format.format(this.score));
				recommendationStructuredString.addProblem(briefSummary);
				finalStatus = Status.PROBLEM;
			}
			
			
				// The total field is set in refresh() before this method runs, so the low-sample
				// note appears when fewer than 100 points were summarised.
				if(total < 100) {					
					recommendationStructuredString.addInformation(RTLabels.LABEL_SUMMARY_LOW_SAMPLE);
				}
				
				
				
			recommendationStructuredString.setStatus(finalStatus);
			
			
	}
	
	/**
	 * @return Returns a StructuredStringDataBuilder object capturing the summary info, or null if there is no valid summary data
	 */
	public synchronized StructuredStringDataBuilder getDetailedSummary() {	
		if(goodSummaryData) {
			return recommendationStructuredString;
		}

		return null;
	}
	
	/**
	 * Returns an array representing the top outliers, or null if there are none
	 */
	public synchronized PlotDataPointImpl[] getOutliers() {
		if(goodSummaryData && outliers != null) {
			// Returns a new array, so callers cannot reorder or replace the stored outliers; the
			// point objects themselves are shared.
			PlotDataPointImpl[] dataPoints = new PlotDataPointImpl[outliers.length];
			System.arraycopy(outliers, 0, dataPoints, 0, outliers.length);
			return dataPoints;
		}
		
		return null;
	}
	
	private void generateSummaryMap() {
		NumberFormat f = NumberFormat.getNumberInstance();
		this.summaryMap = new HashMap<String, String>();
		summaryMap.put(RTLabels.LABEL_SUMMARY_TOTAL, new StringBuilder(String.valueOf(total)).toString());
		// Each statistic is formatted with its own precision, taken from its magnitude by
		// getFractionDigits.
		f.setMaximumFractionDigits(getFractionDigits(max));
		summaryMap.put(RTLabels.LABEL_SUMMARY_MAX, new StringBuilder(String.valueOf(f.format(max))).append(" ").append(unitLabel).toString());
		f.setMaximumFractionDigits(getFractionDigits(min));
		summaryMap.put(RTLabels.LABEL_SUMMARY_MIN, new StringBuilder(String.valueOf(f.format(min))).append(" ").append(unitLabel).toString());
		f.setMaximumFractionDigits(getFractionDigits(mean));
		summaryMap.put(RTLabels.LABEL_SUMMARY_MEAN, new StringBuilder(String.valueOf(f.format(mean))).append(" ").append(unitLabel).toString());
		f.setMaximumFractionDigits(getFractionDigits(median));
		summaryMap.put(RTLabels.LABEL_SUMMARY_MEDIAN, new StringBuilder(String.valueOf(f.format(median))).append(" ").append(unitLabel).toString());
		f.setMaximumFractionDigits(getFractionDigits(stdDev));
		summaryMap.put(RTLabels.LABEL_SUMMARY_STDDEV, new StringBuilder(String.valueOf(f.format(stdDev))).append(" ").append(unitLabel).toString());
	}
	
	/**
	 * Refresh all summary data values based off the master plot data.
	 */
	public synchronized void refresh() {
		// An absent or empty master data set leaves the fields as they were but hides them from
		// the getters.
		if(masterData == null || masterData.isEmpty()) {
			goodSummaryData = false;
			return; 
		}
		this.unitLabel = masterData.getAxisPair().getYAxis().getUnits();
		DataPointBuilder[] dataPoints = masterData.getDataPoints();
		
		if(dataPoints == null || dataPoints.length == 0) {
			goodSummaryData = false;
			return;
		}
		
		// Must run first: it sets mean, median and score, which the standard deviation, the
		// summary and the outliers all read.
		score = calculateDeterminismScore(dataPoints);
		this.total = dataPoints.length;
		double totals = 0d;
		for(int i = 0; i < dataPoints.length; i++) {
			totals += Math.pow(mean - dataPoints[i].getY(), 2);
		}
		// Divides by n rather than n - 1, giving the population standard deviation. For y values 2
		// and 4 the mean is 3 and the deviation is sqrt((1 + 1) / 2) = 1.
		totals = totals / ((double) dataPoints.length);
		this.stdDev = Math.sqrt(totals);
		
		
		generateSummaryMap();
		generateSummary();
		generateOutliers(dataPoints);
		goodSummaryData = true;
	}
	
	private void generateOutliers(DataPointBuilder[] dataPoints) {
		int nOutliers = RTViewController.getInstance().getSessionPreferences().getNumberOfOutlierToAnalyze();
 		List<PlotDataPointImpl> list = new ArrayList<PlotDataPointImpl>();
		// The cutoff is the median raised by the score taken as a percentage of it. With a median
		// of 11 and a score of 70.83 the cutoff is about 18.79, so a point at 30 is an outlier.
		double acceptableUpper = median + (score/100d*median);
		for(int i = 0; i < dataPoints.length; i++) {
			if(dataPoints[i].getY() > acceptableUpper) {
				list.add((PlotDataPointImpl)dataPoints[i]);
			}
		}
		
		if(list.size() > 0) {
			int arrSize = Math.min(nOutliers, list.size());
		
			PlotDataPointImpl[] arr = list.toArray(new PlotDataPointImpl[list.size()]);
			
			// Sorts in descending raw y, so the worst outliers come first and survive the trimming
			// below.
			Arrays.sort(arr, new Comparator<PlotDataPointImpl>() {
				public int compare(PlotDataPointImpl o1, PlotDataPointImpl o2) {
					if(o1.getRawY() - o2.getRawY() > 0) return -1;
					else if(o1.getRawY() - o2.getRawY() < 0) return 1;
					return 0;
				}
			});
			
			// Keeps only the configured number of outliers from the front of the sorted array.
			if(arr.length > arrSize) {
				PlotDataPointImpl[] newArr = new PlotDataPointImpl[arrSize];
				for(int i = 0; i < newArr.length; i++) {
					newArr[i] = arr[i];
				}
				outliers = newArr;
			} else {
				outliers = arr;
			}
		} else {
			// With no point above the cutoff, getOutliers returns null.
			outliers = null;
		}
	}

	/**
	 * Returns a HashMap of summary data (as Strings) keyed on summary label
	 * @return The HashMap
	 */
	public synchronized HashMap<String, String> getTableData() {
		if(goodSummaryData) return summaryMap;
		else return null;
	}

	/**
	 * Returns the current Rating/Score
	 * @return The rating
	 */
	public synchronized double getDeterminismScore() {
		return score;
	}
	
	/**
	 * Returns the most recently calculated rating
	 * @return The Rating/Score
	 */
	public synchronized double getLastDeterminismScore() {
		return score;
	}
	
	/**
	 * Picks the digit count from the value's size: above 10 gives 0, above 1 up to 10 gives 1, and
	 * 1 or below gives the rounded |log10| + 1. For example, 0.005 gives 2.30 + 1 = 3.30, which
	 * rounds to 3, and 0.5 gives 0.30 + 1 = 1.30, which rounds to 1.
	 */
	private static int getFractionDigits(double range) {
		double tickPrecision = 0d;
		if(range > 10d) {
			tickPrecision = 0d;
		} else if(range > 1d) {
			tickPrecision = 1d;
		} else {
			tickPrecision = Math.abs(Math.log10(range));
			tickPrecision = tickPrecision + 1d;
		}
		
		
		int fractionDigits = (int) Math.round(tickPrecision);
		
		return fractionDigits;
	}
	
}
