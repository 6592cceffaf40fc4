/*
 * Base Eclipse view bound to the marshaller's data and output properties, reacting to changes in
 * either. Change callbacks may arrive on any thread. Each is queued onto the SWT display thread
 * with asyncExec, or handled in place when no live display exists, and is then passed to the
 * abstract internalDataChanged variants that subclasses implement. A disposed flag, set in dispose
 * before the listeners are removed, stops an already queued update from running against a closed
 * view.
 */
package com.ibm.java.diagnostics.healthcenter.gui.views.viewers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

public abstract class DataView extends ViewPart implements
        DataListener, OutputPropertiesListener {
    
    /**
     * Root data for the view, fetched from the marshaller at construction; subclasses may replace
     * it when a data change event arrives.
     */
    protected Data dataSet;
	protected final OutputProperties outputProperties;
	protected List<Data> dataToDisplay = new ArrayList<Data>();
	/**
	 * Dirty flag that subclasses check before redrawing. The constructor sets it so the first
	 * update draws, and property changes and setDataToDisplay set it again.
	 */
	protected boolean needsRedisplay = false;
	
    /**
     * Written and read under this object's lock in dispose and isDisposed.
     */
    private boolean isDisposed = false;
	
    public DataView() {
    	super();
    	
        needsRedisplay = true;
        
		// Get the output properties and data from the marshaller.
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		// This same instance is later passed to removeDataListener and
		// removeOutputPropertiesListener in dispose.
		outputProperties = marshaller.getOutputProperties(this);
		dataSet = marshaller.getData(this);
	}

	/**
	 * {@inheritDoc}
	 */
    @Override
    public void dispose() {
        // The flag is set first so runnables already queued by dataChanged or
        // outputPropertiesChanged skip their update when they run.
        synchronized(this) {
            isDisposed = true;
        }
        Marshaller marshaller = MarshallerImpl.getMarshaller();
        marshaller.removeDataListener(this);
        marshaller.removeOutputPropertiesListener(this);
        super.dispose();
    }
    
    public synchronized boolean isDisposed() {
        return isDisposed;
    }

	/**
	 * {@inheritDoc}
	 */
	public void dataChanged(final DataChangedEvent event) {
	    // With a live display the event is handled later on the UI thread; otherwise it is handled
	    // at once on the calling thread.
	    Display display = PlatformUI.getWorkbench().getDisplay();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    // Only update if not disposed since this update was queued
                    if (!isDisposed) {
                        internalDataChanged(event);
                    }
                }
            });
        } else {
            if (!isDisposed) {
                internalDataChanged(event);
            }
        }
	}
	
	public void outputPropertiesChanged(final OutputPropertiesChangedEvent event) {
		// Set before queueing so the redisplay is already marked when the queued handler runs.
		needsRedisplay = true;
		
        Display display = PlatformUI.getWorkbench().getDisplay();
        if (display != null && !display.isDisposed()) {
            display.asyncExec(new Runnable() {
                public void run() {
                    // Only update if not disposed since this update was queued  
                    if (!isDisposed) {
                        internalDataChanged(event);
                    }
                }
            });
        } else {
            if (!isDisposed) {
                internalDataChanged(event);
            }
        }
	}

    protected abstract void internalDataChanged(DataChangedEvent event);
    
    protected abstract void internalDataChanged(OutputPropertiesChangedEvent event);
	
	protected abstract void internalDataChanged();

	/**
	 * Replaces the list and runs the no-argument refresh synchronously on the calling thread,
	 * without queueing through the display.
	 */
	public void setDataToDisplay(List<Data> fieldsToDisplay) {
        this.dataToDisplay = fieldsToDisplay;
        needsRedisplay = true;
        internalDataChanged();
    }

}
