/*
 * Supplies a plot's title and title description, computed from the data sets drawn on it.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.plot;

import com.ibm.java.diagnostics.common.datamodel.data.Data;

import java.util.List;

public interface PlotLabelProvider
{
	String getTitle(List<Data> datas);
	String getTitleDescription(List<Data> datas);
}
