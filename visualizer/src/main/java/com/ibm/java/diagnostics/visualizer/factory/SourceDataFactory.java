package com.ibm.java.diagnostics.visualizer.factory;

import com.ibm.java.diagnostics.visualizer.data.SourceData;

/**
 * Returns an object that creates instances of the SourceData interface.
 *
 */
public abstract class SourceDataFactory {
	/**
	 * Looked up reflectively so the impl plug-in remains optional at compile time.
	 */
	private static final String SOURCEDATA_FACTORY_IMPL = "com.ibm.java.diagnostics.visualizer.impl.factory.SourceDataFactoryImpl"; //$NON-NLS-1$

	/**
	 * Unlike DataFactory, the instance itself is cached and shared by every caller, so
	 * implementations must tolerate shared use. The lazy set is unsynchronized and may create more
	 * than one instance under a race.
	 */
	private static SourceDataFactory factory = null;

	/**
	 * Returns a SourceDataFactory instance, used to creat new SourceDataImpls.
	 * 
	 * @return the SourceDataFactory instance.
	 */
	public static SourceDataFactory getFactory() {
		try {
			if (factory == null) {
				// Failure leaves factory null, so the next call tries again instead of caching the
				// failure.
				factory = (SourceDataFactory)  Class.forName(SOURCEDATA_FACTORY_IMPL).newInstance();
			}
			return factory;
		}
		catch (Exception exception) {
			//needs to write an error message somewhere unless cannot access the target plugin instance - ie. when this exception occurs
			System.out.println("Could not instantiate the source data factory. Make sure the com.ibm.java.diagnostics.visualizer.impl plug-in is on the classpath. Exception is:" + exception); //$NON-NLS-1$
			// Callers must check for null; the error only goes to standard output.
			return null;
		}
	}

	/**
	 * Method to construct a new SourceDataImpl object with a source.
	 * 
	 * @param originatingSourceName the name of the source that originated from the main plugin
	 * @return a SourceDataImpl object.
	 */
	public abstract SourceData createSourceData(String originatingSourceName);
}
