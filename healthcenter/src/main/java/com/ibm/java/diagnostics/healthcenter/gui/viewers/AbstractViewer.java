package com.ibm.java.diagnostics.healthcenter.gui.viewers;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.common.extensions.display.SequenceIDAwareDisplayer;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.util.Messages;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.part.ViewPart;

/**
 * All Healthcenter implementations of a viewer should descend from this class. It holds a cache
 * of actions and drives the displayer when the display needs to be refreshed.
 */
public abstract class AbstractViewer extends ViewPart implements Viewer {

	private static final String COULD_NOT_SAVE = Messages.getString("AbstractViewer.could.not.save"); //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(AbstractViewer.class);

	/**
	 * Returned by getSequenceUID when the displayer has no sequence support, matching the -1
	 * promised by SequenceAwareViewer.
	 */
	private static final int UNSET = -1;
	
	/*
	 * Displayer dirty flag to indicate if the display needs to be refreshed.
	 */
	private boolean needsRedisplay = false;
	
	/**
	 * the current displayer for this viewer. Can be null.
	 */
	protected DataDisplayer displayer = null;
	
	/**
	 * The name of the displayer that this viewer is using
	 */
	protected String displayerName = null;
	
	/**
	 * A cached map of actions. These are set up by subclasses and reused by any control that may need them. 
	 */
	protected Map<String, IAction> actions = new HashMap<String, IAction>();

	/*
	 * The title for the viewer.
	 */
	private String title;
	
	/**
	 * The data that the viewer is displaying.
	 */
	protected List<Data> dataSet;
	
	protected OutputProperties outputProperties;

	/**
	 * Constructor.
	 */
	public AbstractViewer() {
		internal_init();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IExecutableExtension#setInitializationData(org.eclipse.core.runtime.IConfigurationElement, java.lang.String, java.lang.Object)
	 */
	public void setInitializationData(IConfigurationElement config, String propertyName, Object data) {
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer#init()
	 */
	public void init() throws JavaDiagnosticsException {
		outputProperties = MarshallerImpl.getMarshaller().getOutputProperties(this);
		// Set so that the first updateDisplay after init renders, even if no data or properties
		// change has arrived yet.
		this.needsRedisplay = true;
	}

	private void internal_init() {
	}

	public String getTitle() {
		return title;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer#setDisplayer(com.ibm.java.diagnostics.common.extensions.display.DataDisplayer)
	 */
	public void setDisplayer(DataDisplayer displayer) {
		this.displayer = displayer; 
		// The displayer must not be null here, because getClass() would throw. There is no way to
		// clear the displayer through this method.
		this.displayerName = displayer.getClass().getName();
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer#updateDisplay()
	 */
	public void updateDisplay() {
		if (TRACE.isLoggable(Level.FINER)) {
			TRACE.finer("Updating display.");
		}
		
		if (needsRedisplay) {
			// The flag is cleared before rendering, so a nested updateDisplay call made while the
			// displayer runs does nothing.
			needsRedisplay = false;
			// The busy indicator is raised even when no displayer is set, so a render with no
			// displayer still toggles it.
			showBusy(true);
			if (displayer != null ) {
				// The data set may still be null if setFieldsToDisplay has not been called; the
				// displayer receives it as is.
				Object result = displayer.display(dataSet, outputProperties);
				updateWithParsedResult(result);
			}
			showBusy(false);
		}
	}

	/**
	 * Save this output to the specified file. This calls on to the save method of the current displayer
	 * unless that method throws a JavaDiagnosticsException in which case it displays an error dialog
	 * with that exception's message.
	 * 
	 * @param fileName
	 */
	public void save(String fileName) {
		try {
			if (displayer != null ) {
				displayer.save(fileName);
			}
		} catch (JavaDiagnosticsException e) {
			// Only JavaDiagnosticsException is caught. The failure is both traced and shown to the
			// user in an error dialog.
			TRACE.log(Level.WARNING, e.toString(), e);
			MessageDialog.openError(getSite().getShell(), COULD_NOT_SAVE, e.getLocalizedMessage());
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer#saveAsDirectory()
	 */
	public boolean saveAsDirectory() {
		if (displayer != null) {
			return displayer.isSaveAsDirectory();
		}
		
		return false;
	}

	
	public String[] getFileSaveExtensions() {
		if (displayer!= null) {
			return displayer.getFileSaveExtensions();
		}
		
		// Callers must handle null; it means no displayer is set.
		return null;
	}
	
	/**
	 * Ensure that the displayer creates a context menu based on this viewer.
	 * @param anchor
	 */
	protected void createContextMenu(Composite anchor) {
	}
	
	/**
	 * Shows the result produced by the displayer. Part of the internal render process.
	 * 
	 * @param result
	 */
	protected abstract void updateWithParsedResult(Object result);

	/**
	 * Set the title associated with this viewer.
	 * @param t
	 */
	public void setTitle(String t) {
		this.title = t;
	}
	
	public void dataChanged(final DataChangedEvent dataChangedEvent) {
		final DataChangedEvent event = dataChangedEvent;
		// Display.getDefault() gives the UI display from any thread. The refresh runs in a later
		// asyncExec on that display, not inside this call.
		final Display display = Display.getDefault();
		if (display != null) {
			display.asyncExec(new Runnable() {
				public void run() {
					internalDataChanged(event);
				}
			});
		}
	}
	
	public void internalDataChanged(DataChangedEvent dataChangedEvent) {
		// Forces a render even if one has already happened since the last change.
		needsRedisplay = true;
		updateDisplay();
	}
	
	public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
		needsRedisplay = true;
		updateDisplay();
	}
		
	public ISelectionProvider getSelectionProvider() {
		if (displayer instanceof SequenceIDAwareDisplayer) {
			return ((SequenceIDAwareDisplayer)displayer).getSelectionProvider();
		}
	
		return null;
	}
		
	public int getSequenceUID() {
		if (displayer instanceof SequenceIDAwareDisplayer) {
			SequenceIDAwareDisplayer sequenceAwareDisplayer= ( SequenceIDAwareDisplayer)displayer;
			// Uses this class's own getSelectionProvider, so the selection comes from the same
			// displayer whose UID is read.
			ISelection selection= getSelectionProvider().getSelection();
			
			return sequenceAwareDisplayer.getSequenceUID(selection);
		}
	
		return UNSET;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createPartControl(Composite parent) {
		IWorkbenchPartSite site= this.getSite();
		if (site != null) {
			// The displayer must be set before the part control is created; otherwise no selection
			// provider is registered with the site.
			if (displayer instanceof SequenceIDAwareDisplayer) {
				ISelectionProvider displayerSelectionProvider = ((SequenceIDAwareDisplayer)displayer).getSelectionProvider();
				site.setSelectionProvider(displayerSelectionProvider);
			}	
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.gui.viewers.Viewer#setFieldsToDisplay(java.util.List)
	 */
	public void setFieldsToDisplay(List<Data> dataList) {
		// The flag is raised before the data is swapped, so the updateDisplay call below always
		// renders the new list.
		needsRedisplay  = true;
		this.dataSet  = dataList;
		updateDisplay();
	}
	
	protected DataDisplayer getDataDisplayer() {
		return displayer;
	}
}
