package com.ibm.java.diagnostics.healthcenter.jit;

/**
 * Told by the {@link JITMethodsScaleController} when the scale used by the JIT methods graphs
 * changes.
 */
public interface JITMethodsScaleListener {

	/**
	 * @param scale the new scale (the width of one interval on the X axis)
	 */
	void scaleChanged(double scale);
}
