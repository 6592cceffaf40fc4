/*
 * Supplies the received-data column text for a socket row. The row's comment string locates its
 * NetworkTwoDimensionalDataImpl in the network section of the marshaller's current data, and its
 * SOCKET_RECEIVE child holds the received series. The summed Y values of that series are formatted
 * and followed by the Y axis units.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.NumberFormatter;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

/**
 * Label provider for the total amount of data received by a socket
 */
public class NetworkTableReceivedProvider extends ColumnLabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			
			// Get the corresponding network 2D data
			String socketID = dp.getComment();

			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			
			NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID);

			if (socketData != null){
				TwoDimensionalDataBuilder socketReceiveData = (TwoDimensionalDataBuilder) socketData.getData(NetworkLabels.SOCKET_RECEIVE);
				// Without a socket entry or a receive series the cell is left empty rather than
				// showing zero, whereas NetworkReceivedComparator treats a missing series as 0.
				if (socketReceiveData != null) {
					// The text is NumberFormatter's rendering of the total, one space, then the
					// unit name from the Y axis.
					return NumberFormatter.prettyString(socketReceiveData.getTotalY()) + " "  //$NON-NLS-1$
							+ socketReceiveData.getYAxis().getUnits();
				}
			}
		}
		return ""; //$NON-NLS-1$
	}

}
