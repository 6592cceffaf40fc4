package com.ibm.java.diagnostics.healthcenter.api.classes;

import com.ibm.java.diagnostics.healthcenter.api.HealthCenterData;

/**
 * The <code>ClassesData</code> interface contains methods to access collected data on current state of the classes in the <code>Object</code>'s class space and records of 
 * past class load events.
 * 
 *
 */
public interface ClassesData extends HealthCenterData{
    /**
     * Notifications at regular time interval for changes in class load data.
     */
    String LOADEDCLASSESDATA = "com.ibm.java.diagnostics.healthcenter.api.classes.LoadedClassesData";
    /**
     * Notifications at regular time interval for changes in class histogram data.
     */
    String CLASSHISTOGRAMDATA = "com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData";
    
    
    /**
     * Fetch a record of the running count of the classes loaded into the <code>Object</code>. It returns an array of <code>ClassLoadData</code> containing all
     * information known about the class load event
     * 
     * @return an array of <code>ClassLoadData</code>
     */
    ClassLoadData[] getClassesLoaded();  
    
    /**
     * Fetch a record of the running list of all the classes in the class space along with key metrics. It returns an array of <code>ClassHistogramData</code> containing all
     * information known about the current classes in the running <code>Object</code>
     * 
     * @return an array of <code>ClassHistogramData</code>
     */
    ClassHistogramData[] getClassHistogram();  
    
    

	public void startNotifying(long delay);

	public void addClassesListener(ClassesEventListener listener);

	public void removeClassesListener(ClassesEventListener listener);

	public void addClassHistogramListener(ClassHistogramEventListener listener);

	public void removeClassHistogramListener(ClassHistogramEventListener listener);
}
