/*
 * Discards collected data up to the newest point, so the charts start again from the latest value.
 * run fetches the marshaller's data and finds the largest x-axis value across it. It raises that
 * axis's minimum bound to the point, queues a PostProcessingJob when the data is a RootDataImpl,
 * then queues a DataPurgingJob with that x value plus one millisecond. Both jobs go through the
 * marshaller's queue in that order, and nothing changes unless the data is a DataBuilder with at
 * least one point.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.RootDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.impl.datatruncation.DataPurgingJob;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.PostProcessingJob;
import com.ibm.java.diagnostics.healthcenter.marshaller.HealthCenterJob;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;

import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ResetDataPointsAction implements IWorkbenchWindowActionDelegate {
	
	private static final Logger TRACE = LogFactory.getTrace(ResetDataPointsAction.class);
	
	@Override
	public void run(IAction action) {
		
		final Marshaller marshaller = MarshallerImpl.getMarshaller();
		final Data uncastData = marshaller.getData(null);
		
		if (uncastData instanceof DataBuilder) {
			DataBuilder data = (DataBuilder)uncastData;
			final OutputProperties outputProperties = marshaller.getOutputProperties(null);
			
			// Null when there is no point; then nothing is changed or queued, though the trace
			// line above still logs null.
			DataPointBuilder point = data.getLargestOverallXAxisValue();

			// Reset and clear all points below the largest 
			TRACE.fine("Resetting and clearing all points below " + point); //$NON-NLS-1$
			if (point != null) {
				final XDataAxis dataAxis = point.getXAxis();
				dataAxis.setMinimumBound(point);

				if (data instanceof RootDataImpl) {
					final PostProcessingJob ppj = new PostProcessingJob((RootDataImpl)data, outputProperties, marshaller);
					marshaller.addJobToQueue(ppj);
				}
				
				// Example: if the largest point is at 5000 ms, the threshold passed is 5001.0. The
				// x value is read in milliseconds so that it matches the unit passed along with
				// it.
				final HealthCenterJob dcj = new DataPurgingJob(data, point.getX(UnitLabels.MILLISECONDS) + 1.0, UnitLabels.MILLISECONDS);
				marshaller.addJobToQueue(dcj);
			}
		} else {
			// This case is only traced at fine level, and the user gets no feedback.
			final String message = "Internal error: Data returned from the Marshaller was not an instance of DataBuilder."; //$NON-NLS-1$
			TRACE.fine(message);
		}
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		
	}

	@Override
	public void dispose() {
		
	}

	@Override
	public void init(IWorkbenchWindow window) {
		
	}
}
