/*
 * Supplies the port column text for a socket row by looking up the row's comment string in the
 * network section of the marshaller's current data and reading the port from the matching
 * NetworkTwoDimensionalDataImpl.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for the port used by a socket
 */
public class NetworkTablePortProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			
			// Get the corresponding network 2D data
			String socketID = dp.getComment();

			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			
			NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID);

			// A missing socket entry or port gives a blank cell, as does any non-socket element.
			if (socketData != null && socketData.getPort() != null){
				// The Long port is shown in plain decimal, so 8080 becomes "8080".
				return socketData.getPort().toString();
			}
		}
		return ""; //$NON-NLS-1$
	}

}
