package com.ibm.java.diagnostics.visualizer.properties;

/**
 * An event that indicates that the properties being
 * used to create a DataSet have been modified.
 *
 */
public class OutputPropertiesChangedEvent {
	/**
	 * Fixed at construction; an event always refers to the one properties object that raised it.
	 */
	private OutputProperties properties;

	public OutputPropertiesChangedEvent(OutputProperties props){
		properties = props;
	}

	/**
	 * Get the properties whose change caused this event
	 * @return the properties which raised this event
	 */	
	public OutputProperties getOutputProperties(){
		return properties;
	}
}
