package com.ibm.java.diagnostics.visualizer.sources;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;

import java.io.BufferedReader;
import java.io.InputStream;

/**
 * A Source is a single source of either data or configuration.
 * <p>
 * Methods which return BufferedReaders or InputStreams should only be called once per Source; the 
 * implementation must provide a separate object for each call. But the caller must not assume that doing
 * so will avoid reading from disk; implementations can, and probably should, cache this data.
 * <p>
 * If the implementation closes its underlying stream, then it must implicitly cause any
 * objects handed out to be closed. Furthermore, the implementation must not assume
 * that callers will close any things returned from here - that is, the implementation
 * must not assume that the last access by a caller was just before or just after it
 * caused the exception. Therefore, the underlying InputStream or whatever can be closed
 * but caching of the result should still be permitted by some mechanism - <i>and that
 * caching must not be based on a time-limited policy</i>.
 */
public interface Source {

	/**
	 * @return A string that should identify this source in terms that it will make sense to the user. If they selected a file, for instance, this would be its name or path.
	 */
	public String getName();
		 
	
	/**
	 * @return the variant identifier of this source
	 */
	public String getVariantIdentifier();
	/**
	 * Gets the contents of the source as a string.
	 * Callers should not rely on this to perform well or to be memory safe.
	 * @return String the contents of the Source
	 * @throws GCAndMemoryVisualizerException
	 */
	public String getText() throws GCAndMemoryVisualizerException;


	/**
	 * Implementations must provide an implementation of this, in addition to the
	 * {@link #getText()} method. The described performance goals must
	 * also be met. The data returned by this InputStream must be the same as that
	 * returned by the {@link #getText()} call.
	 * @return InputStream a fresh input stream of byte data
	 */
	public InputStream getStream() throws GCAndMemoryVisualizerException;

	/**
	 * Returns a BufferedReader that reads the Source line-by-line. When this stream
	 * returns <code>null</code> then it is safe to assume that all data is consumed.
	 * The BufferedReader may be backed by memory, disk or an unpredictably-failing
	 * InputStream; the implementation is free to choose.
	 * 
	 * It is guaranteed that if, between calls to this method, the Source is changed
	 * on disk, then the change must be immediately reflected by the returned
	 * BufferedReader. The maximum granularity at which changes must be detected
	 * is defined by the implementation responsible for servicing
	 * requests for the Source.
	 * 
	 * For obvious reasons, the BufferedReader must be fast and memory-safe.
	 * @return a new BufferedReader that provides access to the data content of this source
	 * @throws GCAndMemoryVisualizerException
	 */
	public BufferedReader getSafeBufferedStreamReader() throws GCAndMemoryVisualizerException;

	/**
	 * @return true if the data from this source has changed on disk since the last request for this data,
	 * made using the {@link #getStream()}, {@link #getText()}
	 * or other methods. If the source does not exist then false is returned. This method is guaranteed to be fast.
	 */
	public boolean hasChangedSinceLastGet();

	/**
	 * @param textToSeek
	 * @return true if this String is present within a reasonable distance
	 * 	of the start of the file. This will not necessarily be precise; if a
	 * file is reasonably long but the String is present too far into the file
	 * then the result is undefined. However this method must not parse the
	 * entire file!
	 * If the file does not exist then false must be returned.
	 */
	public boolean containsWithinReasonableDistanceOfStart(String textToSeek) throws GCAndMemoryVisualizerException;

	/**
	 * @param textToSeek
	 * @return true if any of these Strings is present within a reasonable distance
	 * 	of the start of the file. This may not be precise; if a
	 * file is reasonably long but one String is present too far into the file
	 * then the result is undefined. However this method must not parse the
	 * entire file!
	 * If the file does not exist then false must be returned.
	 */
	public boolean containsWithinReasonableDistanceOfStart(String[] textToSeek) throws GCAndMemoryVisualizerException;

	
	/**
	 * Returns an approximate size, in bytes, of this source. Fast but approximate 
	 * is what you should aim for.
	 * @return the approximate size, in bytes, of this source
	 * @throws GCAndMemoryVisualizerException
	 */
	public long getApproximateSize() throws GCAndMemoryVisualizerException;
	
	/**
	 * Tells later parsers that they should attempt a specific content type 
	 * e.g: addSpecificContentType("gencon.txt") should cause a Parser for that content type
	 * to return true for this source even if it believes it is unparseable.
	 * @param contentType
	 */
	public void addSpecificContentType(String contentType);
	
	/**
	 * Tells later parsers that they should attempt a general content type - for instance "xml";
	 * e.g: addGeneralContentType("xml") should cause a Parser
	 * that responds true to isParseableSource for any XML file to return true for this source.
	 * @param contentType
	 */
	public void addGeneralContentType(String contentType);
	
	/**
	 * @param position the position in the stream, buffer or source
	 * @return returns the location in the original file to which this position corresponds
	 * (a byte-mapped file location)
	 */
	public int getOffset(int position);
	
	/**
	 * @param offset the position in the stream, buffer or source
	 * @return the sequence UID corresponding to this position
	 */
	public int getSequenceUID(int offset);

	/**
	 * Unsets the record of reading data in this source(note that mappings are kept on this)
	 *
	 */
	public void resetPositions();
	

}
