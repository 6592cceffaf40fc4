/*
 * Base scrolled panel that shows one editor's data set and redraws whenever that data or its
 * output settings change. The constructor gets the output properties and data set from the editor,
 * passing this panel. It records whether any tuple data exists and follows system colour settings
 * for high contrast. dataSetChanged and outputPropertiesChanged store the new value and call the
 * subclass's refresh. On disposal the panel removes itself as a listener from both sources, and
 * focus given to the panel is passed on to its content.
 */
package com.ibm.java.diagnostics.visualizer.gui.views;

import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.AccessibleScrolledComposite;
import com.ibm.java.diagnostics.visualizer.impl.data.DataSetImpl;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public abstract class DataSetViewInstance extends AccessibleScrolledComposite 
implements DataSetListener, OutputPropertiesListener, DisposeListener, FocusListener {

	protected GCAndMemoryVisualizerTabbedEditor editor = null;
	protected DataSet dataSet = null;
	/**
	 * True when the data set's representative data holds at least one tuple data; recomputed on
	 * every data set change.
	 */
	protected boolean hasTupleData = false;
	protected OutputProperties outputProperties = null;

	protected DataSetViewInstance(Composite parent, GCAndMemoryVisualizerTabbedEditor ed) {
		super(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		this.editor = ed;
		// widgetDisposed later removes this panel from these properties' listeners.
		outputProperties = ed.getOutputProperties(this);
		addDisposeListener(this);
		// The data set and its representative data must be non-null, or the next line throws.
		dataSet = ed.getDataSet(this);
		hasTupleData = dataSet.getRepresentativeData().getTupleData().length > 0;
		
		// With both expand flags the content fills the viewport, and scroll bars appear only below
		// the minimum size a subclass sets.
		setExpandHorizontal(true);
		setExpandVertical(true);	

		// Children without their own background inherit the list background set below.
		setBackgroundMode(SWT.INHERIT_DEFAULT);
		setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// follow system settings changes such as switching high contrast mode
		parent.getDisplay().addListener(SWT.Settings, new Listener(){
			public void handleEvent(Event event) {
				// getContent below would be null until a subclass calls setContent, so a settings
				// event before that would throw.
				if (DataSetViewInstance.this.isDisposed()) {
					// the view is gone, stop listening
					event.display.removeListener(SWT.Settings, this);
					return;
				}
				// High contrast uses the system list colour; otherwise the content is painted
				// white.
				if(Display.getDefault().getHighContrast()){
					DataSetViewInstance.this.getContent().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
				}else{
					DataSetViewInstance.this.getContent().setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
				}
			}
		});
		
		addFocusListener(this);
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.DataSetListener#dataSetChanged(com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent)
	 */
	public void dataSetChanged(DataSetChangedEvent event) {
		// The new data set replaces the old reference, and hasTupleData is recomputed before the
		// synchronous refresh.
		dataSet = event.getDataSet();
		hasTupleData = dataSet.getRepresentativeData().getTupleData().length > 0;
		refresh();
	}
	
	public abstract void refresh();

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesListener#outputPropertiesChanged(com.ibm.java.diagnostics.visualizer.properties.OutputPropertiesChangedEvent)
	 */
	public void outputPropertiesChanged(OutputPropertiesChangedEvent event) {
		// Only the reference is replaced; refresh reads the new properties.
		outputProperties = event.getOutputProperties();
		refresh();
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.DisposeListener#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
	 */
	public void widgetDisposed(DisposeEvent e) {
		// The cast assumes the data set is a DataSetImpl; any other implementation throws a
		// ClassCastException here.
		outputProperties.removeListener(this);
		((DataSetImpl) dataSet).removeDataSetListener(this);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusListener#focusGained(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusGained(FocusEvent e) {
		// transfer focus to content
		if(e.getSource() == this) getContent().setFocus();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.FocusListener#focusLost(org.eclipse.swt.events.FocusEvent)
	 */
	public void focusLost(FocusEvent e) {
		
	}
	
	/**
	 * @return a horizontally filling grid data
	 */
	protected GridData createStandardGridData() {
		// Fills horizontally only; the height stays at the widget's preferred size.
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalAlignment = GridData.FILL;
		return layoutData;
	}
}
