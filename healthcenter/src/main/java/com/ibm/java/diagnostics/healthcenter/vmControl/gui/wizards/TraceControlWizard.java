/*
 * Wizard with one trace point page that fills a shared map of requested trace point states; on
 * finish each request becomes an enable or disable call on the trace control node found in the
 * marshaller's configuration data. Finish is offered only while every page reports itself
 * complete.
 */
package com.ibm.java.diagnostics.healthcenter.vmControl.gui.wizards;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.TraceControlDataImpl;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.TracePointEntry;
import com.ibm.java.diagnostics.healthcenter.vmControl.data.VmControlLabels;

import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class TraceControlWizard extends Wizard{
	
	private static final String TITLE = Messages.getString("TraceControlWizard.title"); 
	/**
	 * Trace points requested to be enabled/disabled, keyed by trace point id
	 */
	private final Map<String, TracePointEntry> requestedTracePoints = new TreeMap<String, TracePointEntry>(TracePointEntry.getTracePointIdComparator());

	@Override
	public void addPages() {
		setWindowTitle(TITLE);
		// Add the trace point control page
		addPage(new TracePointControlPage(TracePointControlPage.TITLE, requestedTracePoints));
	}
	
	@Override
	public boolean performFinish() {
		// When the wizard finishes,  apply the requested changes
		Collection<TracePointEntry> tracePointsCollection = requestedTracePoints.values();
		
		// With no requests, the data model is not looked up at all.
		if (tracePointsCollection.size() > 0) {
			TraceControlDataImpl traceControl  = getTraceControl();
		
			// If no trace control node is found, the requests are dropped without notice and the
			// wizard still closes, since true is returned.
			if(traceControl != null) {
				for(TracePointEntry entry : tracePointsCollection) {
					String tracePointId = entry.getTracePointId();
					if(entry.isEnabled()){
						traceControl.enable(tracePointId);
					} else {
						traceControl.disable(tracePointId);
					}
				}
			}
		}
		return true;
	}
	
	@Override
	public boolean canFinish() {
		boolean canFinish = true;
		// Can only finish if all pages are complete
		IWizardPage[] pages = getPages();
		for (IWizardPage wizardPage : pages) {
			// &= keeps the result false once any page is incomplete; with no pages the result is
			// true.
			canFinish &= wizardPage.isPageComplete();
		}
		return canFinish;
	}
	
	private TraceControlDataImpl getTraceControl() {
		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data rootData = marshaller.getData(null);

		// Walks from the root to the top-level configuration node and then to its trace control
		// child; a missing or wrongly typed step yields null.
		if (rootData != null) {
			Data sourceConfig = rootData.getTopLevelData(SubsystemDataBuilder.CONFIGURATION);
			if(sourceConfig != null) {
				Data traceControl = sourceConfig.getData(VmControlLabels.TRACECONTROL);
				if(traceControl instanceof TraceControlDataImpl) {
					return (TraceControlDataImpl) traceControl;
				}
			}		
		}		
		return null;

	}

}
