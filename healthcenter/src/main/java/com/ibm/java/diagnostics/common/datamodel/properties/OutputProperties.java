/*
 * Display settings shared by data axes. Minimum and maximum x and y bounds are held as DataPoint
 * objects keyed by unit name, alongside a time zone and a raw x offset. X and y data axes register
 * themselves as listeners. Notifications can be disabled and re-enabled, and notifyListeners takes
 * either a flag saying whether reparsing is required or a prepared change event.
 */
package com.ibm.java.diagnostics.common.datamodel.properties;
import java.util.TimeZone;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;

public interface OutputProperties {

	public void disableNotifications();

	public void enableNotifications();

	public double getRawXOffset();

	public DataPoint getMaximumX(String units);

	public DataPoint getMinimumX(String units);

	public void setMaximumX(String units, DataPoint xValue);

	public void setMinimumX(String units, DataPoint xValue);

	public void clearMinimumX();

	public void clearMaximumX();

	public void registerXAxisListener(XDataAxis axis);

	public DataPoint getMaximumY(String units);

	public DataPoint getMinimumY(String units);

	public void setMaximumY(String units, DataPoint yValue);

	public void setMinimumY(String units, DataPoint yValue);

	public void registerYAxisListener(YDataAxis axis);

	public void clearMinimumY();

	public void clearMaximumY();

	public TimeZone getTimeZone();

	public void notifyListeners(boolean reparsingRequired);

	public void notifyListeners(OutputPropertiesChangedEvent evt);

	public void setTimeZone(TimeZone tz);
}
