/*
 * Forwards each OutputProperties call, unchanged, to the properties object that the marshaller
 * returns for this facade at the moment of the call. No state is kept here: axis limits, the time
 * zone, listeners and notification switches all live in that object.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling;

import com.ibm.java.diagnostics.common.datamodel.data.DataPoint;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import java.util.TimeZone;

/**
 * The output properties handed out by the marshaller: every call goes to the marshaller's current
 * properties, so holders of the facade follow a marshaller that is recreated.
 */
public class OutputPropertiesFacade implements OutputProperties {

	/**
	 * The target is resolved again on every call rather than cached, and this facade is passed so
	 * the marshaller can choose the properties for it. The cast requires getMarshaller to return a
	 * MarshallerImpl; any other type throws ClassCastException.
	 */
	private OutputProperties real() {
		return ((MarshallerImpl) MarshallerImpl.getMarshaller()).getRealOutputProperties(this);
	}

	/**
	 * Two calls in a row can reach different objects if the marshaller changes between them, so a
	 * disable and a later enable only pair up when the same marshaller serves both.
	 */
	public void disableNotifications() {
		real().disableNotifications();
	}

	public void enableNotifications() {
		real().enableNotifications();
	}

	public double getRawXOffset() {
		return real().getRawXOffset();
	}

	public DataPoint getMaximumX(String units) {
		return real().getMaximumX(units);
	}

	public DataPoint getMinimumX(String units) {
		return real().getMinimumX(units);
	}

	public void setMaximumX(String units, DataPoint xValue) {
		real().setMaximumX(units, xValue);
	}

	public void setMinimumX(String units, DataPoint xValue) {
		real().setMinimumX(units, xValue);
	}

	public void clearMinimumX() {
		real().clearMinimumX();
	}

	public void clearMaximumX() {
		real().clearMaximumX();
	}

	public void registerXAxisListener(XDataAxis axis) {
		real().registerXAxisListener(axis);
	}

	public DataPoint getMaximumY(String units) {
		return real().getMaximumY(units);
	}

	public DataPoint getMinimumY(String units) {
		return real().getMinimumY(units);
	}

	public void setMaximumY(String units, DataPoint yValue) {
		real().setMaximumY(units, yValue);
	}

	public void setMinimumY(String units, DataPoint yValue) {
		real().setMinimumY(units, yValue);
	}

	public void registerYAxisListener(YDataAxis axis) {
		real().registerYAxisListener(axis);
	}

	public void clearMinimumY() {
		real().clearMinimumY();
	}

	public void clearMaximumY() {
		real().clearMaximumY();
	}

	public TimeZone getTimeZone() {
		return real().getTimeZone();
	}

	/**
	 * Both notify overloads forward directly, because the facade has no listeners of its own.
	 */
	public void notifyListeners(boolean reparsingRequired) {
		real().notifyListeners(reparsingRequired);
	}

	public void notifyListeners(OutputPropertiesChangedEvent evt) {
		real().notifyListeners(evt);
	}

	public void setTimeZone(TimeZone tz) {
		real().setTimeZone(tz);
	}
}
