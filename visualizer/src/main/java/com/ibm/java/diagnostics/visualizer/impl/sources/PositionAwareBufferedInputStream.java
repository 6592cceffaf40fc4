package com.ibm.java.diagnostics.visualizer.impl.sources;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
* A specialised BufferedInputStream which keeps track of its position
*/
public class PositionAwareBufferedInputStream extends BufferedInputStream {


    /**
     * Created once at class load, so the preferences singleton must already be available when this
     * class is first used.
     */
    private static final SourcePreferenceHelper SOURCE_PREFERENCE_HELPER = new SourcePreferenceHelper();

	/**
	 * Read once per stream. Later preference changes affect only streams created afterwards.
	 */
	private int maxAllowedReadBytes;

	private int position = 0;
	
	
	public PositionAwareBufferedInputStream(InputStream stream) {
		super(stream);		
		maxAllowedReadBytes = SOURCE_PREFERENCE_HELPER.getBufferSize();
	}
	
	public synchronized int read() throws IOException{
		
		int value = super.read();
		
		if( value != -1 ){
			position++;
		}
		
		return value;
	}
	
	/**
	 * Each bulk read is capped at the preference value. For example, with 1024, a request for 8192
	 * bytes returns at most 1024. A zero cap makes every bulk read return 0.
	 */
	public synchronized int read(byte[] b, int off, int len) throws IOException{
		//limit read length to a certain number of bytes.
		int read = super.read(b, off, Math.min(len, maxAllowedReadBytes));
		if( read > 0 ){
			position +=  read;
		}
		return read;
	}
	
	/**
	 * Zeroes the counter rather than restoring the count at mark time, so after resetting to a
	 * non-zero mark, positions are relative to that mark.
	 */
	public synchronized void reset() throws IOException{
		//since the user intends to reset the datastream, we reset our counter feature to zero
		//this is a specialization of this method contract
		position = 0;
		super.reset();
	}
	
	public synchronized long skip(long n) throws IOException{
		long skipped = super.skip(n);
		position += skipped;
		return skipped;
	}

	

	/**
	 * retrieve the position of this stream from the start.
	 * Note: resetting this stream will reposition to zero
	 * @return the number of bytes consumed so far
	 */
	public int getPosition() {
		return position;
	}

}
