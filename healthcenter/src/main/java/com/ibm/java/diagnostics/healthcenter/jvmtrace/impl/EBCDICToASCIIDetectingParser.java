package com.ibm.java.diagnostics.healthcenter.jvmtrace.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.Status;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.ByteParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.logging.Logger;

/**
 * Search for a file that looks like some sort of JVM data, but whose endian signature has been
 * mangled by a character set conversion between ASCII and EBCDIC, as happens on z/OS.
 * <p>
 * When such a file is detected, the connection data is marked as a problem with an explanatory message.
 */
public class EBCDICToASCIIDetectingParser implements ByteParser {
	
	/**
	 * ASCII substitute character, also used when mangling an ASCII letter.
	 */
	private static final int ASCII_SUB_CHARACTER = 0x1a;  

	/**
	 * Byte that a letter becomes when EBCDIC is converted down to ASCII.
	 */
	private static final int MANGLED_ASCII_LETTER = 0x1a;
		
	private static final Logger TRACE = LogFactory.getTrace(EBCDICToASCIIDetectingParser.class);
	
	/**
	 * The expected bytes at the signature position: 0x12 followed by three mangled letters,
	 * compared byte for byte.
	 */
	private static final byte[] Z_ENDIAN_SIGNATURE = new byte[] {0x12, MANGLED_ASCII_LETTER, MANGLED_ASCII_LETTER, MANGLED_ASCII_LETTER};
	private static final int ENDIAN_SIGNATURE_POSITION = 20;

	@Override
	public ProgressIndicator parse(DynamicSource src, byte[] bytes, DataBuilder dataBuilder, OutputProperties props) {
		TRACE.entering(this.getClass().getName(), "parse");

		// Too few bytes to reach the end of the signature; ask for at least 24 bytes (20 + 4)
		// before deciding anything.
		if(bytes.length < (ENDIAN_SIGNATURE_POSITION + Z_ENDIAN_SIGNATURE.length)) {
			return new ProgressIndicatorImpl(0, ENDIAN_SIGNATURE_POSITION + Z_ENDIAN_SIGNATURE.length);
		} else {		
			ProgressIndicator result = null;
			// Cheap pre-check on the first four bytes; only when all are 0x1a is the signature at
			// offset 20 examined.
			if((bytes[0] == ASCII_SUB_CHARACTER) && (bytes[1] == ASCII_SUB_CHARACTER) && (bytes[2] == ASCII_SUB_CHARACTER) && (bytes[3] == ASCII_SUB_CHARACTER)) {
				TRACE.warning("Potential z/OS conversion");
				boolean detectedZConversion = true;
				
				// The loop does not stop at the first mismatch, but any single differing byte
				// clears the flag.
				for(int i = 0; i < Z_ENDIAN_SIGNATURE.length; ++i) {
					if(bytes[ENDIAN_SIGNATURE_POSITION + i] != Z_ENDIAN_SIGNATURE[i]) {
						detectedZConversion = false;
					}					
				}

				if(detectedZConversion) {
					String message = Messages.getString("EBCDICToASCIIDetectingParser.corrupted.ebcdic.trace.file"); 
					
					Data data = dataBuilder.getData(JVMLabels.CONNECTION);
				
					// The message and problem status are only recorded when the connection data is
					// a StringDataBuilder; otherwise detection still completes parsing silently.
					if(data instanceof StringDataBuilder) {
						StringDataBuilder connectionData = (StringDataBuilder)data;
						connectionData.addValue(message);
						connectionData.setStatus(Status.PROBLEM);
					}
					
					// Stop in our tracks, we've detected the Z file.  
					result = ProgressIndicatorImpl.COMPLETE_PROGRESS;
				} else {
					// Doesn't look like  anything we're interested in
					result = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
				}
			} else {
				// Doesn't look like  anything we're interested in
				result = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
			}
						
			TRACE.exiting(this.getClass().getName(), "parse");
			return result;
		}
				
	}


}
