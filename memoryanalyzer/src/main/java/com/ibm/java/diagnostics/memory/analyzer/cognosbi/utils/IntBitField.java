package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

/**
 * Hands out consecutive runs of bits of one int, lowest bits first.
 */
public class IntBitField {
	private int nextBit = 0;

	public Bits allocateBits(int count) {
		// Runs never cross bit 31: with bits 0 to 27 taken, a count of 4 still fits and a count of
		// 5 throws.
		if (nextBit + count > Integer.SIZE) {
			throw new IllegalStateException("no " + count + " bits left after bit " + nextBit);
		}
		Bits bits = new Bits(nextBit, count);
		nextBit += count;
		return bits;
	}

	/**
	 * A run of bits inside a packed int.
	 */
	public static class Bits {
		private final int shift;
		private final int mask;

		Bits(int shift, int count) {
			this.shift = shift;
			// An int shift by 32 shifts by 0, so a full-width run uses -1 directly. Example: shift
			// 3, count 2 gives mask 0b11000 (24).
			this.mask = (count == Integer.SIZE ? -1 : (1 << count) - 1) << shift;
		}

		public int getBits(int packed) {
			return (packed & mask) >>> shift;
		}

		public int setBits(int packed, int value) {
			return (packed & ~mask) | ((value << shift) & mask);
		}

		public boolean isSet(int packed) {
			return getBits(packed) != 0;
		}

		public int setBits(int packed, boolean value) {
			return setBits(packed, value ? 1 : 0);
		}
	}
}
