/*
 * Exposes the classes part of the collected JVM data as API objects and pushes change
 * notifications. Both getters look up the top-level classes data, fetch its event points under one
 * label and copy each point into a new API object, so every call builds a fresh array. Each
 * startNotifying call starts a daemon Updater that polls both getters, compares the time of each
 * array's last element with the last time it notified, and on a change sends a Notification whose
 * user data is LOADEDCLASSESDATA or CLASSHISTOGRAMDATA.
 */
package com.ibm.java.diagnostics.healthcenter.api.classes.impl;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassLoadData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassesData;
import com.ibm.java.diagnostics.healthcenter.api.impl.HealthCenterDataImpl;
import com.ibm.java.diagnostics.healthcenter.classes.ClassHistogramLabels;
import com.ibm.java.diagnostics.healthcenter.classes.ClassesLabels;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassHistogramDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.classes.datamodel.ClassLoadingDataPointImpl;

import java.util.Date;

import javax.management.Notification;

public class ClassesDataImpl extends HealthCenterDataImpl implements ClassesData {
    
    /**
     * Last notification of each kind built by an Updater; every running Updater writes these
     * shared fields.
     */
    private Notification classesLoadedNotify;
    private Notification classHistogramNotify;

    public ClassesDataImpl(final Data jvmData) {
        super(jvmData);
    }
    
    /**
     * Returns an empty array, never null, when the classes data or its loaded-classes points are
     * absent, so callers can read length directly.
     */
    @Override
    public ClassLoadData[] getClassesLoaded() {
        final Data subsystemData = getJvmData().getTopLevelData(JVMLabels.CLASSES);
        ClassLoadData[] classLoadList = new ClassLoadData[0];
        DataPointBuilder[] dataPoints = null;
        if (subsystemData != null) {
            dataPoints = getEventData(subsystemData, ClassesLabels.LOADED_CLASSES);
            if (dataPoints != null) {
                classLoadList = new ClassLoadData[dataPoints.length];
                int x = 0;
                for (final DataPointBuilder classLoadDataPoint : dataPoints) {
                   // The cast expects every point under LOADED_CLASSES to be a
                   // ClassLoadingDataPointImpl; any other type throws ClassCastException.
                   final ClassLoadingDataPointImpl impl = (ClassLoadingDataPointImpl) classLoadDataPoint;
                   // Each entry takes the point's raw x value, the event's class name and whether
                   // it was cached in shared classes, keeping the order of the points.
                   classLoadList[x] = new ClassLoadDataImpl(impl
                         .getRawX(), impl.getClassLoadingEvent().getClassName(), impl.getClassLoadingEvent().wasCachedInSharedClasses());
                   x++;
                }
            }
        }
        
        return classLoadList;
    }

    @Override
    protected String getRecommendationLabel() {
        getJvmData();
        return ClassesLabels.RECOMMENDATION_LABEL;
    }

    /**
     * This is the same label both getters use to find the classes data.
     */
    @Override
    protected String getSubsystemLabel() {
        return JVMLabels.CLASSES;
    }

    @Override
    public ClassHistogramData[] getClassHistogram() {
        final Data subsystemData = getJvmData().getTopLevelData(JVMLabels.CLASSES);
        ClassHistogramData[] classLoadList = new ClassHistogramData[0];
        DataPointBuilder[] dataPoints = null;
        if (subsystemData != null) {
            // Histogram entries come from CLASS_LIST points, each cast to
            // ClassHistogramDataPointImpl and copied as raw x, comment, count and size; the same
            // empty-array rule applies.
            dataPoints = getEventData(subsystemData, ClassHistogramLabels.CLASS_LIST);
            if (dataPoints != null) {
                classLoadList = new ClassHistogramData[dataPoints.length];
                int x = 0;
                for (final DataPointBuilder classLoadDataPoint : dataPoints) {
                   final ClassHistogramDataPointImpl impl = (ClassHistogramDataPointImpl) classLoadDataPoint;
                   classLoadList[x] = new ClassHistogramDataImpl(impl
                         .getRawX(), impl.getComment(), impl.getCount(), impl.getSize());
                   x++;
                }
            }
        }
        
        return classLoadList;
    }
    
    @Override
    public void startNotifying() {
        startNotifying(DEFAULT_NOTIFICATION);   
    }
    
    @Override
    public void startNotifying(final long sleepTime) {
        
        // Each call starts another thread that runs until interrupted, so repeated calls add more notifiers.
        final Updater t = new Updater(sleepTime);
        t.start();
        
    }
    
    private class Updater extends Thread{
        
        private Date classesLoadedTime, classHistogramTime;
        /**
         * One counter numbers both kinds: with both changed on the first pass, the load
         * notification gets 0 and the histogram one gets 1.
         */
        long count = 0;
        long delay = DEFAULT_NOTIFICATION;
        
        public Updater(final long sleepTime) {
            // A sleepTime below DEFAULT_NOTIFICATION is ignored, so polling is never faster than
            // that default.
            if (sleepTime >= DEFAULT_NOTIFICATION) {
                delay = sleepTime;
            }
            // Daemon, so a running poller does not keep the JVM from exiting.
            setDaemon(true);
        }
        
        @Override
        public void run() {
            
            
            while (true) {
                // Only InterruptedException is caught, so any other exception from the getters,
                // such as a failed cast, ends this thread.
                try {
                    // These times hold the last event times notified, so a notification goes out
                    // only when a newer last event is seen.
                    
                    // Each getClassesLoaded call rebuilds the array, so this test builds it several
                    // times per pass.
                    if (getClassesLoaded() != null && getClassesLoaded().length > 0 && 
                            (classesLoadedTime == null || (long) getClassesLoaded()[getClassesLoaded().length - 1].getTime() != classesLoadedTime.getTime())) {
                        // The time is kept as a Date and compared as a long, so a growing array
                        // whose last element has the same time sends nothing.
                        classesLoadedTime = new Date((long) getClassesLoaded()[getClassesLoaded().length - 1].getTime());
                        // The enclosing data object is the source and the type is null, so
                        // listeners tell the two kinds apart by the user data set next.
                        classesLoadedNotify = new Notification(null, ClassesDataImpl.this, count++);
                        classesLoadedNotify.setUserData(LOADEDCLASSESDATA);
                        sendNotification(classesLoadedNotify);
                    }
                    if (getClassHistogram() != null && getClassHistogram().length > 0 && 
                            (classHistogramTime == null || (long) getClassHistogram()[getClassHistogram().length - 1].getTime() != classHistogramTime.getTime())) {
                        classHistogramTime = new Date((long) getClassHistogram()[getClassHistogram().length - 1].getTime());
                        classHistogramNotify = new Notification(null, ClassesDataImpl.this, count++);
                        classHistogramNotify.setUserData(CLASSHISTOGRAMDATA);
                        sendNotification(classHistogramNotify);
                    }
                    
                    // An interrupt arriving during this sleep is the usual way the loop ends.
                    Thread.sleep(delay);
                    
                } catch (InterruptedException ie) {
                    final Thread thread = Thread.currentThread();
                    // The handler is called and the loop ends, so an interrupt stops
                    // this thread.
                    thread.getUncaughtExceptionHandler().uncaughtException(thread, ie);
                    return;
                } 
                
                
            }
        }
        
    }
    
}
