package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;

/**
 * Data point for one JIT compilation; the inherited data value is the compile time and hotness
 * carries the optimisation level as an int from 0 (no-opt) to 5 (scorching), or -1 when the level
 * string was not recognised.
 */
public class JITCompileDataPointImpl extends FullDataPointImpl
{
	private int hotness = 0;

	/**
	 * @param sequence
	 * @param timestamp
	 * @param data
	 * @param comment
	 * @param axisPair
	 * @param hotness
	 */
	public JITCompileDataPointImpl(int sequence, double timestamp, double data, String comment, AxisPair axisPair, int hotness)
	{
		super(sequence, timestamp, data, comment, axisPair);
		setHotness(hotness);
	}

	/**
	 * @return the hotness
	 */
	public int getHotness()
	{
		return hotness;
	}

	/**
	 * @param hotness the hotness to set
	 */
	public void setHotness(int hotness)
	{
		this.hotness = hotness;
	}

	
	
}
