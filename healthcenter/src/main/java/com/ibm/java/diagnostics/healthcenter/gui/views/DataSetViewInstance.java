package com.ibm.java.diagnostics.healthcenter.gui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.data.DataListener;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesChangedEvent;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputPropertiesListener;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;

/**
 * Composite that listens to the data model and its output properties and
 * refreshes itself when either changes.
 */
public abstract class DataSetViewInstance extends Composite implements DataListener, OutputPropertiesListener {

	/* Reference to the data we want to look at */
	protected Data dataSet = null;
	/* Reference to data properties */
	protected OutputProperties outputProperties = null;

	/**
	 * Create the composite and connect it to the marshaller
	 *
	 * @param parent the parent composite
	 */
	protected DataSetViewInstance(Composite parent) {
		// Both references are fetched from the marshaller with this view as the argument, so the
		// view exists before it is handed over.
		super(parent, SWT.NONE);

		// Connect to the marshaller
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		outputProperties = marshaller.getOutputProperties(this);
		dataSet = marshaller.getData(this);
	}

	@Override
	public void dataChanged(final DataChangedEvent ev) {
		if (isDisposed())
			return;

		// The event may arrive on a non-UI thread, so the update is posted to the display thread
		// instead of touching widgets here.
		Display display = getDisplay();
		if (display != null)
			display.asyncExec(new Runnable() {
				@Override
				public void run() {
					// The widget can be disposed between posting and running, so disposal is
					// checked again on the UI thread.
					if (isDisposed())
						return;
					// The data reference is only replaced on the UI thread, just before refresh
					// reads it.
					dataSet = ev.getData();
					refresh();
				}
			});
	}

	public abstract void refresh();

	@Override
	public void outputPropertiesChanged(OutputPropertiesChangedEvent ev) {
		// Unlike data changes, this calls refresh directly on the caller's thread.
		refresh();
	}
}
