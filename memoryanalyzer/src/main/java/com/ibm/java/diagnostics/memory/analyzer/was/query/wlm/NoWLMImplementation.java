/*
 * Gives the IWLM interface a form that does no work. isAvailable reports false, so callers can
 * test it before using the other methods. Every other method returns null or zero, or does
 * nothing, and leaves the arrays passed to it unchanged. WLMFactory creates the one shared
 * instance of this class in its static initializer and always hands back that same object.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.wlm;

/**
 * Basic default implementation of the WLM interface.
 * 
 *
 */
public class NoWLMImplementation implements IWLM {

	/**
	 * A false result means the conversion, splitting and compression methods below produce no
	 * usable output.
	 */
	@Override
	public boolean isAvailable() {
		return false;
	}
	
	@Override
	public byte[][] divideMultipleInputs(byte[] input) {
		return null;
	}

	@Override
	public int bytesToInt(byte[] bytes, int startIndex) {
		return 0;
	}

	@Override
	public short bytesToShort(byte[] bytes, int startIndex) {
		return 0;
	}

	@Override
	public long bytesTolong(byte[] bytes, int startIndex) {
		return 0;
	}

	@Override
	public char[] bytesToChar(byte[] bytes) {
		return null;
	}

	@Override
	public byte[] charToBytes(char[] chars) {
		return null;
	}

	@Override
	public void intToBytes(int value, byte[] bytes, int startIndex) {
	}
	
	@Override
	public void shortToBytes(short value, byte[] bytes, int startIndex) {
	}

	@Override
	public void longToBytes(long value, byte[] bytes, int startIndex) {
	
	}

	@Override
	public int shortToInt(short input) {
		return 0;
	}

	@Override
	public byte[] doubleToSingleBytes(byte[][] inputs) {
		return null;
	}

	@Override
	public byte[][] singleToDoubleBytes(byte[] inputs) {
		return null;
	}

	@Override
	public byte[] stringsToBytes(String[] items) {
		return null;
	}

	@Override
	public String[] bytesToStrings(byte[] bytes) {
		return null;
	}

	@Override
	public byte[] decompress(byte[] bytes, int decompressSize) {
		return null;
	}

	@Override
	public byte[] compress(byte[] bytes, int compressSize) {
		return null;
	}

}
