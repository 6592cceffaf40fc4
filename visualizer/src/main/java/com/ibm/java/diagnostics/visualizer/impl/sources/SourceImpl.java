package com.ibm.java.diagnostics.visualizer.impl.sources;

import com.ibm.java.diagnostics.visualizer.exceptions.GCAndMemoryVisualizerException;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.sources.Source;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

public abstract class SourceImpl implements Source {		
	
	/**
	 * Falls back to 8192 when the system property is absent or not a number.
	 */
	private static final int BUFFERED_READER_BUFFER_SIZE = Integer.getInteger("BUFFERED_READER_BUFFER_SIZE", 8192).intValue();
	private final static Logger TRACE = LogFactory.getTrace(SourceImpl.class);
	
	/** 
	 * this is the number of bytes we will peek into a stream to look for clues as to which
	 * CharSet to use, in cases in which the current default CharSet results in corrupt CharData.
	 */
	private static final int MAX_PEEK_BYTES = 1024;
	
    /** 
     * name we use for EBCDIC
     */
	private static final String EBCDIC_CHARSET_NAME = "ibm-1047";
	

	/** Charset found by the last charset detection, or null if none. */
	private Charset lastCharset;
	
	/** String to be used as variant identifier. */
	private String variant;
	
	//preferences helper
	protected SourcePreferenceHelper helper = new SourcePreferenceHelper();

	private String name;
	
	private Set specificContentTypes = new HashSet();
	private Set generalContentTypes = new HashSet();
	
	/** stream from this source */
	protected PositionAwareBufferedInputStream stream;

	/**
	 * The positions as reported by a consumer. This is used as a kind of lookup table.
	 * If we get a request for a sequenceUID, then we convert it to a position from the start of
	 * the file.
	 */
	private List<Integer> positions;
	
	private static final int UNSET = -1;
	
	protected static final String NEWLINE = System.getProperty("line.separator");	
	
	/**
	 * Shared by all sources and never cleared here, so variant names stay unique for the life of
	 * the JVM.
	 */
	private static final Set<String> variantNames = new TreeSet<String>();
    
	/**
	 * Construct a SourceImpl
	 * @param name
	 */
	protected SourceImpl(String name) {
		this.name = name;
		
		String v = name;
		//create a variant for display in the UI
		int i = name.lastIndexOf("/");
		if( i != -1 ){
			i = name.lastIndexOf("\"");
		}
		
		if( i != -1 ) {
			//chop off.
			v = name.substring(i, name.length());
		}
		
		variant = ensureUniqueName(v, variantNames);
		
		variantNames.add( variant );
		
		positions = new ArrayList<Integer>();		
	}

	/**
	 * Make sure string is unique with respect to all known variant names.
	 * @param originalVariant
	 * @param allVariants - currently not used.
	 * @return
	 */
	private String ensureUniqueName(String originalVariant, Set allVariants) {
		// Appends a counter starting at 2. For example "gc.log" becomes "gc.log (2)", then "gc.log
		// (3)".
		String variant = originalVariant;
		int count = 2;
		while( variantNames.contains(variant) ){
			variant = originalVariant + " ("+count+")";
			count++;
		}
		return variant;
	}
	
	/**
	 * @see com.ibm.java.diagnostics.visualizer.sources.Source#getName()
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.sources.Source#getVariantIdentifier()
	 */
	public String getVariantIdentifier() {
		return variant;
	}

	
	/**
	 * @see com.ibm.java.diagnostics.visualizer.sources.Source#addGeneralContentType(java.lang.String)
	 */
	public void addGeneralContentType(String contentType) {
		generalContentTypes.add(contentType);
	}
	
    public void addSpecificContentType(String contentType){
        specificContentTypes.add(contentType);
    }
	
	/**
	 * The argument is ignored. The list index becomes the UID, so UIDs must arrive as 0, 1, 2…
	 * from a single pass after resetPositions. Offsets are taken from the most recently created
	 * stream.
	 */
	public void newSequenceUID( int sequenceUID ){		
		//mark current position
		if( stream != null ){
			int offset = stream.getPosition();
			
			positions.add( offset );
		}
	}
	
	public void resetPositions(){
		positions = new ArrayList<Integer>();
	}

	
	/**
	 * @see com.ibm.java.diagnostics.visualizer.sources.Source#getStream()
	 */
	public InputStream getStream() throws GCAndMemoryVisualizerException { 
	    // Every call wraps a fresh stream, so the position count restarts at 0 and earlier streams
	    // are no longer tracked.
	    stream = new PositionAwareBufferedInputStream(getRawStream());
	    return stream;
	}
	
	
	protected abstract InputStream getRawStream() throws GCAndMemoryVisualizerException;
    
    /**
     * Get a BufferedReader for this Source - designed to make it easy to do the following:
     * 
     * <pre>BufferedReader br = &lt;source&gt;.getSafeBufferedStreamReader();
     * String line = " ";
     * while( br.ready() && ((line = br.readLine()) != null) ){
     *   //do something...
     * }
     * br.close();
     * </pre>
     * 
     * i.e. this nicely handles corrupt or truncated final lines.
     * 
     * This BufferedReader uses the current default Charset if possible, and where that proves corrupted,
     * will attempt to correct for the correct Charset (perhaps via byte matching)
     * 
     * @return BufferedReader
     * @throws GCAndMemoryVisualizerException
     */
    public BufferedReader getSafeBufferedStreamReader()
        throws GCAndMemoryVisualizerException {
    	    	
        final InputStream inStream;
        final Charset charset;
        // Detection is skipped only when a previous detection succeeded. A failed detection leaves
        // lastCharset null, so the next call detects again.
        if (lastCharset != null && ! hasChangedSinceLastGet()) {
            // Stream is still pointing to correct char set. So read the stream without
            // pushback capability and without applying the charset check. Saves some IO.
        	charset = lastCharset;
            inStream = getStream();
        } else {            
            // we wrap the stream with PushbackInputStream in order to push back the
            // first MAX_PEEK_BYTES number of bytes we read. Need to do this so that those
            // bytes can be read in case they weren't wanted for getting the charset.
            final PushbackInputStream pushbackInStream = 
                new PushbackInputStream( getStream(), MAX_PEEK_BYTES);
            
            //  get charset via automatic encoding detection
            charset = getCharset( pushbackInStream, MAX_PEEK_BYTES );
            inStream = pushbackInStream;
        }
        
        // Malformed and unmappable input is dropped
        CharsetDecoder safeDecoder = charset.newDecoder();
        // Bad bytes are dropped silently instead of raising errors while lines are read.
        safeDecoder.onMalformedInput(CodingErrorAction.IGNORE);
        safeDecoder.onUnmappableCharacter(CodingErrorAction.IGNORE);
        		
        // wrap a Reader around the stream. Hence must do this after we read Charset.
        return new BufferedReader(new InputStreamReader(inStream, safeDecoder),
            BUFFERED_READER_BUFFER_SIZE );
    }
    
   
    /** 
     * Get Charset via automatic encoding detection, peeking at the start of the stream
     * and pushing the peeked bytes back afterwards.
     * @param inStream the stream to peek into
     * @param bytesToScan the number of bytes to peek
     */
    private Charset getCharset( PushbackInputStream inStream, int bytesToScan )
    {
        // we use the default Charset (which is determined by the environment from the user/environment).
    	Charset charset = Charset.defaultCharset();

        // Read bytesToScan number of bytes from the beginning of the stream into byte[].
        final byte[] peekBytes = new byte[ bytesToScan ];
        // The read may return fewer than bytesToScan bytes. Only the bytes actually read are
        // pushed back. Nothing is pushed back on 0 or -1.
        int peekedBytes = -1;
        try {
        	peekedBytes = inStream.read( peekBytes );
        	if ( peekedBytes > 0 ) {
            
        		// search for any key pieces of data to identify other char encodings..	  
                // We assume mostly characters compatible with the verbose gc header lines
                // are going to be key things that can be found fairly early on in the file,
                // hence our chars of interest are very few.           
	            peek: for ( int i = 0; i < peekedBytes; i++ ) {
	            					
	                // The first marker byte decides the charset. A 0x15 before any newline, ':',
	                // '=' or '<' selects EBCDIC. One of those four seen first keeps the default.
	                // If none is found, the default is also kept.
	                switch ( peekBytes[ i ] )
	                {
	                    case 0x15:
	                    	charset = Charset.forName(EBCDIC_CHARSET_NAME);
	                        break peek;
	        
	                    //we don't need to do anything about these, since our default encoding will cope
	                    case '\n':
	                    case ':':
	                    case '=':
	                    case '<':
	                        break peek;
	                }
	            }
        	
	            //push peeked bytes back onto input stream, so they can be read again by the consumer
                inStream.unread( peekBytes, 0, peekedBytes );     
        	} 
            
        } catch ( Exception e ) {
            //we report nothing here (we'll give in to the default charset)
        	lastCharset = null;
        	return Charset.defaultCharset();
        }
        lastCharset = charset;
        return charset;
    }
	
	/**
	 * @see com.ibm.java.diagnostics.visualizer.sources.Source#getOffset(int)
	 */
	public int getOffset(int sequenceUID) {
		
		// Returns -1 for a negative UID or one not yet recorded.
		if( positions != null && sequenceUID >= 0
			&& positions.size() > sequenceUID){
			int position = positions.get(sequenceUID);
			
            TRACE.warning("SequenceUID "+sequenceUID+" maps to: "+position);
			
			return position;
			
		} else {
			return UNSET;
		}
		
	}
	
	/**
	 *
	 * @see com.ibm.java.diagnostics.visualizer.sources.Source#getSequenceUID(int )
	 */
	public int getSequenceUID(int offset) {		
		// Find the next SequenceUID based on an offset

		if (positions != null) {
			// The search needs positions in ascending order, which holds for offsets recorded in
			// one pass over a stream.
			int sequenceUID = Collections.binarySearch(positions, offset);
			// A miss returns -(insertion point) - 1. Adding 1 and taking the absolute value gives
			// the insertion point. For example, with [0, 100, 250] and offset 120, -3 becomes 2,
			// the first UID starting after the offset.
			if( sequenceUID < 0 ) {
				sequenceUID++;
				sequenceUID = Math.abs(sequenceUID);
			}
			// Offsets past the last record map to the last UID. With no positions this yields -1.
			if(sequenceUID >= positions.size())
				sequenceUID = positions.size() - 1;									
				
			return sequenceUID;
		}
		return UNSET;
	}

	
}
