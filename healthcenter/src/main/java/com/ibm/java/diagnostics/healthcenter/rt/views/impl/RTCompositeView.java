/*
 * Combines two views into one: the primary view supplies outliers, the tabular summary, the base
 * summary and refreshes, while the secondary view is asked which threads were active during each
 * primary outlier. A composite is built either from explicit arguments or from a Properties map
 * keyed by its id, and either way it takes one use count on each child view. The setters move that
 * count from the old child to the new one and clear the cached title. Most per-sample hooks are
 * empty, so the composite produces no plot or histogram data of its own.
 */
package com.ibm.java.diagnostics.healthcenter.rt.views.impl;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringData;
import com.ibm.java.diagnostics.common.datamodel.data.StructuredStringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TableDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.healthcenter.environment.EnvironmentData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotData;
import com.ibm.java.diagnostics.healthcenter.rt.data.PlotDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.rt.util.ThreadActivityData;
import com.ibm.java.diagnostics.healthcenter.rt.views.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.List;
import java.util.Properties;

public class RTCompositeView implements RTView {

	/**
	 * Suffixes appended to a view id to form Properties keys, used both when reading in the
	 * constructor and when writing in addViewAttributes.
	 */
	public static final String ATTR_PRIMARY = ".primary";
	public static final String ATTR_SECONDARY = ".secondary";
	
	/**
	 * Message patterns formatted with MessageFormat, whose single argument is one of the localized
	 * attribute labels below.
	 */
	protected static final String badParam = Messages.getString("rt.ViewParse.error");
	protected static final String nullParam = Messages.getString("rt.NullParam.error");
	protected static final String invalidParam = Messages.getString("rt.InvalidParam.error"); 
	protected static final String idAttribute = Messages.getString("rt.view.attribute.id");
	protected static final String nameAttribute = Messages.getString("rt.view.attribute.name");
	protected static final String primaryAttribute = Messages.getString("rt.view.attribute.primary");
	protected static final String secondaryAttribute = Messages.getString("rt.view.attribute.secondary");
	protected static final String attributesAttribute = Messages.getString("rt.view.attributes");
	protected static final String TOP = Messages.getString("rt.top");
	protected static final String BOTTOM = Messages.getString("rt.bottom");
	
	/**
	 * Child views; each holds one use count from this composite for as long as it is referenced
	 * here.
	 */
	RTView primaryView, secondaryView;
	String description,displayName,id;
	
	/**
	 * Id, name and both children are required, and a null description becomes an empty string. Use
	 * counts are raised only after every check passes, so a rejected construction leaves the
	 * children's counts unchanged.
	 */
	public RTCompositeView(String id, String name,String description,RTView primary,RTView secondary) throws BadViewException{
		
		if (id     == null) throw new BadViewException ( MessageFormat.format(nullParam,idAttribute));
		if (name   == null) throw new BadViewException ( MessageFormat.format(nullParam,nameAttribute));
		if (primary   == null) throw new BadViewException ( MessageFormat.format(nullParam,primaryAttribute));
		if (secondary == null) throw new BadViewException ( MessageFormat.format(nullParam,secondaryAttribute));
		
		this.id   = id;
		this.displayName = name;
		if (description == null){
			description = "";
		}
		this.description 				= description;
		this.primaryView  			= primary;
		this.secondaryView  		= secondary;
		primaryView.alterUseCount(1);
		secondaryView.alterUseCount(1);
	}
	
	/**
	 * Keys are built from the view id: for id "cmp" it reads "cmp.name", "cmp.description",
	 * "cmp.primary" and "cmp.secondary". The child entries are cast to RTView, so they must hold
	 * view objects, not id strings.
	 */
	public RTCompositeView(String viewId,Properties attributes) throws BadViewException{
		
		if (viewId     == null) throw new BadViewException ( MessageFormat.format(nullParam,idAttribute));
		if (attributes == null) throw new BadViewException ( MessageFormat.format(nullParam,attributesAttribute));
		
		id      = viewId;

		displayName = attributes.getProperty(viewId + ".name");
		if (displayName == null) throw new BadViewException ( MessageFormat.format(nullParam,nameAttribute));
		
		description = attributes.getProperty(viewId + ".description");
		
		if (description == null){
			description = "";
		}
		
		primaryView = (RTView)attributes.get(viewId + ATTR_PRIMARY);
		if (primaryView == null) throw new BadViewException ( MessageFormat.format(nullParam,primaryAttribute));
		
		secondaryView = (RTView)attributes.get(viewId + ATTR_SECONDARY);
		if (secondaryView == null) throw new BadViewException ( MessageFormat.format(nullParam,secondaryAttribute));		

		// Counts are taken only once both children have been found.
		primaryView.alterUseCount(1);
		secondaryView.alterUseCount(1);
	}
	
	/**
	 * Set the (new) primary view.
	 */
	public void setPrimaryView(RTView newView){
		// The old child's count is released before replacing it, and the title is cleared so
		// getTitle rebuilds it with the new child's name.
		if (primaryView != null){
			primaryView.alterUseCount(-1);
		}
		this.primaryView = newView;
		primaryView.alterUseCount(1);
		title = null;
	}
	
	public void setSecondaryView(RTView newView){
		if (secondaryView != null){
			secondaryView.alterUseCount(-1);
		}
		this.secondaryView = newView;
		secondaryView.alterUseCount(1);
		title = null;
	}
	
	@Override
	public void addViewAttributes(String useId, Properties p) {
		// Writes the same keys the Properties constructor reads, but the child entries hold the
		// children's ids and not the view objects. The type is stored as text.
		p.put(useId + ".name",displayName);
		p.put(useId + ".description",description);
		p.put(useId + ATTR_SECONDARY,secondaryView.getId());
		p.put(useId + ATTR_PRIMARY, primaryView.getId());
		p.put(useId + ".type", Integer.toString(TYPE_COMPOSITE));
	}
	@Override
	public void destroy() {
	}

	@Override
	public boolean enabled() {
		// The composite counts as enabled only when both children are enabled.
		if (primaryView.enabled() && secondaryView.enabled()){
			return true;
		}
		return false;
	}

	public String getBriefSummary() {
		return null;
	}

	@Override
	public int getType() {
		return TYPE_COMPOSITE;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public double getDeterminismScore() {
		return 0;
	}

	@Override
	public String getDisplayName() {
		return displayName;
	}

	@Override
	public TwoDimensionalData getHistogramPlotData() {
		return null;
	}

	@Override
	public String getId() {
		return id;
	}

	@Override
	public String getInfoPrefix() {
		return null;
	}

	@Override
	public String getInfoSuffix() {
		return null;
	}

	@Override
	public String[] getMissingDataAdvice() {
		return null;
	}

	@Override
	public PlotData getPlotData() {
		return null;
	}

	@Override
	public StructuredStringData getSummary(EnvironmentData environmentData,
			boolean threadDetails) {
		
		RTView primary,secondary;
		primary = getPrimaryView();
		secondary = getSecondaryView();
		
		PlotData primaryData,secondaryData;
		primaryData = primary.getPlotData();
		secondaryData = secondary.getPlotData();
		
		// No summary unless both children have plot data, even though the secondary's data is not
		// read further here.
		if ((primaryData == null) || (secondaryData == null)) return null;
		
		// The threadDetails flag is not passed on; the primary summary is always requested without
		// thread details.
		StructuredStringData pData = primary.getSummary(environmentData,false);
		
		DataPointBuilder[] outliers = primaryView.getOutliers();
		
		// Without outliers the primary's summary is returned unchanged.
		if (outliers == null){
			return pData;
		}
		// Outliers are numbered by their position, including skipped ones
		int outlierNo = 1;
		// The counter advances even for null slots, so outliers [a, null, b] are labelled 1 and 3.
		for (int i = 0; i< outliers.length; i++, outlierNo++){
			
			if (outliers[i] == null){
				continue;
			}
			
			PlotDataPointImpl outlier = (PlotDataPointImpl)outliers[i];
			ThreadActivityData state = new ThreadActivityData(outlier);
			// The secondary view fills state with the thread activity it saw during this outlier's
			// time.
			secondary.getThreadActivityDuring(state);
			
			if (state.wasActive()){
				//The thread that does the work is active then:
				StringBuilder str = new StringBuilder(512);
				str.append("Outlier " + outlierNo + " : ");
				List<String> threadActivity = state.getCurrentThreadActivity();
				// List.toString gives a bracketed, comma-separated list. The cast on the next line
				// requires the primary's summary to be a StructuredStringDataBuilder.
				str.append(threadActivity.toString());
				((StructuredStringDataBuilder)pData).addInformation(str.toString());
			}
		}
		
		return pData;
	}

	@Override
	public TableDataBuilder getTabularSummary() {
		// Tabular output comes from the primary view alone.
		return primaryView.getTabularSummary();
	}

	@Override
	public void getThreadActivityDuring(ThreadActivityData state) {
	}

	@Override
	public void handleMissingData(DynamicSource sample,
			TraceMetaData traceComposer, TracedThread t,
			double timeStamp, int numSamples, DataBuilder builder, OutputProperties p) {		
	}

	@Override
	public void handleTracePoint(DynamicSource sample,
			TraceMetaData traceComposer, TracePoint tp, DataBuilder builder, OutputProperties p) {
	}

	@Override
	public void initialize(AxisPair domain, AxisPair histogramRange,DataBuilder outlierBuilder, SessionPreferences prefs) {
	}

	@Override
	public boolean isSystemView() {
		return false;
	}

	@Override
	public void resetView() {
	}

	@Override
	public void setDescription(String newDesc) {
		description = newDesc;
	}

	@Override
	public void alterUseCount(int delta) {
		
	}

	@Override
	public int getUseCount() {
		return 0;
	}
	
	public RTView getPrimaryView(){
		return primaryView;
	}
	
	public RTView getSecondaryView(){
		return secondaryView;
	}
	
	public String toString(){
		return displayName;
	}

	public String describeActivity(PlotDataPointImpl plotPoint) {
		return null;
	}

	@Override
	public PlotDataPointImpl[] getOutliers() {
		// Outliers are the primary's, which is why getSummary numbers its lines by the primary's
		// outlier positions.
		return primaryView.getOutliers();
	}
	
	@Override
	public void refreshData() {
		// Only the primary is refreshed; the secondary's data is not refreshed through this call.
		primaryView.refreshData();
	}
	
	/**
	 * Lazily built title, reset to null by both setters.
	 */
	private String title = null;
	
	@Override
	public String getTitle(){
		if (title == null){
			// Produces "<TOP> : <secondary name>, <BOTTOM> : <primary name>", so the secondary
			// view is labelled as the top one. String.valueOf turns a null label into "null"
			// rather than failing.
			title = new StringBuilder(String.valueOf(TOP)).append(" : ").append(secondaryView.getDisplayName())
			.append(", ").append(BOTTOM).append(" : ").append(primaryView.getDisplayName()).toString();
		}
		return title;
	}

}
