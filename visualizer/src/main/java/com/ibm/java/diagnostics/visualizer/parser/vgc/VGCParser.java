package com.ibm.java.diagnostics.visualizer.parser.vgc;

import com.ibm.java.diagnostics.visualizer.factory.SourceDataFactory;
import com.ibm.java.diagnostics.visualizer.parsers.Parser;

/**
 * Parsers used in the IBM implementation of the J9 verbose GC monitor
 */
public interface VGCParser extends Parser {
	/**
	 * Used for determining if a VM is Metronome.
	 */
	public final String METRONOME_VERSION_SUFFIX = "-Metronome"; //$NON-NLS-1$
	/**
	 * Data factory used to create source data.
	 */
	public final SourceDataFactory SOURCE_DATA_FACTORY = SourceDataFactory.getFactory();
}
