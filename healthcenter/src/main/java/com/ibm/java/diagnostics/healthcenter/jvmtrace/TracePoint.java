/*
 * One trace point from a JVM trace: its component and ID, parameters both raw and formatted, the
 * thread that hit it, and its timestamp in raw and converted forms.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;
import java.math.BigInteger;

public interface TracePoint {

	public String getComponent();

	public int getID();

	public Object[] getParameters();

	public TracedThread getThread();

	public BigInteger getRawTimeStamp();

	public String getContainerComponent();

	public String getFormattedParameters();

	public String getFormattedTime();

	public String[] getGroups();

	public int getLevel();

	public int getMicrosecondsCount();

	public String getParameterFormattingTemplate();

	public long getTimestampMillis();

	public String getType();
}
