package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;

/**
 * JITDataPointImpl is used to measure JIT code cache allocations
 */
public class JITDataPointImpl extends FullEventDataPoint
{
	/**
	 * Both bounds are boxed and may be null; they are stored as passed, with no check that base
	 * lies below top.
	 */
	private Long heapBase;
	private Long heapTop;

	/**
	 * Constructor to capture information of the Jit data points
	 * 
	 * @param sequenceUID
	 * @param timestamp
	 * @param id
	 * @param heapBase
	 * @param heapTop
	 * @param axisPair
	 */
	public JITDataPointImpl(final int sequenceUID, final double timestamp, final String id, final Long heapBase, final Long heapTop, final AxisPair axisPair)
	{
		// The code cache ID is carried as the event's string ID, in hex, so points from the same
		// cache can be matched by ID.
		super(sequenceUID, timestamp, id, axisPair);
		setHeapBase(heapBase);
		setHeapTop(heapTop);
	}
	
	/**
	 * Sets the heapBase.
	 * 
	 * @param heapBase
	 */
	public void setHeapBase(final Long heapBase)
	{
		this.heapBase = heapBase;
	}
	
	/**
	 * Returns the heapBase.
	 * 
	 * @return
	 */
	public Long getHeapBase()
	{
		return heapBase;
	}
	
	/**
	 * Sets the heapTop.
	 * 
	 * @param heapTop
	 */
	public void setHeapTop(final Long heapTop)
	{
		this.heapTop = heapTop;
	}
	
	/**
	 * Returns the heapTop.
	 * 
	 * @return
	 */
	public Long getHeapTop()
	{
		return heapTop;
	}
}
