package com.ibm.java.diagnostics.healthcenter.jit;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullDataPointImpl;

public class JITCompileDataPointImpl extends FullDataPointImpl {
	
	private int hotness = 0;
	private long startPC = 0L;
	private long endPC = 0L;
	private double expireTime = 0D;
	
	/**
	 * expireTime is not set here and stays zero until setExpireTime is called.
	 */
	public JITCompileDataPointImpl(int sequenceUID, double x, double y, String comment, AxisPair axisPair, int hotness, long startPC, long endPC) {
		super(sequenceUID, x, y, comment, axisPair);
		
		setHotness(hotness);
		setStartPC(startPC);
		setEndPC(endPC);
	}

	/**
	 * @return the hotness
	 */
	public int getHotness() {
		return hotness;
	}

	/**
	 * @param hotness the hotness to set
	 */
	public void setHotness(int hotness) {
		this.hotness = hotness;
	}

	/**
	 * @return the startPC
	 */
	public long getStartPC() {
		return startPC;
	}

	/**
	 * @param startPC the startPC to set
	 */
	public void setStartPC(long startPC) {
		this.startPC = startPC;
	}

	/**
	 * @return the endPC
	 */
	public long getEndPC() {
		return endPC;
	}

	/**
	 * @param endPC the endPC to set
	 */
	public void setEndPC(long endPC) {
		this.endPC = endPC;
	}
	
	/**
	 * True when expireTime is greater than the raw Y value; with both at their defaults of zero
	 * the point is not expired.
	 */
	public boolean isExpired() {
		if (this.expireTime > getRawY()) {
			return true;
		}
		return false;
	}
	
	/**
	 * @return the expireTime
	 */
	public double getExpireTime() {
		return expireTime;
	}

	/**
	 * @param expireTime the expireTime to set
	 */
	public void setExpireTime(double expireTime) {
		this.expireTime = expireTime;
	}
	
	/**
	 * Is the address within the range of this method?
	 * @param address The address to test
	 * @return true if the address is in the range
	 */
	public boolean pcInRange(long address) {
		// Inclusive at both ends, so an address equal to startPC or endPC counts as inside.
		if (address >= this.startPC && address <= this.endPC) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether the given time falls within this method's lifetime
	 * and the address within its code range.
	 * @param currentX the time to test
	 * @param pc the address to test
	 * @return true if both the time and the address are in range
	 */
	public boolean pcAndTimeInRange(double currentX, long pc) {
		// The expiry bound applies only once isExpired() holds; otherwise there is no upper time
		// limit.
		if (isExpired() && currentX > this.expireTime) {
			return false;
		}
		// Allows a time up to 500 units before the raw X start to still match, so slightly early
		// samples are accepted.
		if (currentX < getRawX() - 500 /* epsilon */) {
			return false;
		}
		return pcInRange(pc);
	}	

}
