package com.ibm.java.diagnostics.memory.analyzer.was.query.wlm;

/**
 * Interface to WLM library
 *
 */
public interface IWLM {
	
	/**
	 * Callers should check this before using any other method, since the default implementation
	 * returns false and only null or zero values.
	 */
	public boolean isAvailable();
	
	public byte[][] divideMultipleInputs(byte[] input);
	
	public int bytesToInt(byte[] bytes, int startIndex);
	
	public short bytesToShort(byte[] bytes, int startIndex);
	
	public long bytesTolong(byte[] bytes, int startIndex);
	
	public char[] bytesToChar(byte[] bytes);
	
	public byte[] charToBytes(char[] chars);
	
	public void intToBytes(int value, byte[] bytes, int startIndex);
	
	public void shortToBytes(short value, byte[] bytes, int startIndex);
	
	public void longToBytes(long value, byte[] bytes, int startIndex);
	
	public int shortToInt(short input);
	
	/**
	 * Converts between a two-dimensional byte array and a single flat array; singleToDoubleBytes
	 * is the reverse direction.
	 */
	public byte[] doubleToSingleBytes(byte[][] inputs);
	
	public byte[][] singleToDoubleBytes(byte[] inputs);
	
	public byte[] stringsToBytes(String[] items);
	
	public String[] bytesToStrings(byte[] bytes);

	/**
	 * Decompress bytes into byte[].
	 * 
	 * @param bytes   - byte array to decompress
	 * @param decompressSize - size of returned decompressed array
	 */
	public byte[] decompress(byte[] bytes, int decompressSize);

	/**
	 * Compress byte array into bytes.
	 * 
	 * @param bytes - byte array to compress
	 * @param compressSize - size of the compressed array
	 */
	public byte[] compress(byte[] bytes, int compressSize);

}
