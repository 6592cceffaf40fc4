/*
 * Orders socket rows by port number for a sortable sockets table column. A row's comment string
 * selects its NetworkTwoDimensionalDataImpl under the network section of the marshaller's current
 * data, and the Long ports stored there are compared numerically.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import java.util.Comparator;

/**
 * Comparator for comparing NetworkDataPointImpl objects based on the ports
 * that they use
 */
public class NetworkPortComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		
		if (o1 instanceof NetworkDataPointImpl && o2 instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp1 = (NetworkDataPointImpl) o1;
			NetworkDataPointImpl dp2 = (NetworkDataPointImpl) o2;

			String socketID1 = dp1.getComment();
			String socketID2 = dp2.getComment();

			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			
			NetworkTwoDimensionalDataImpl socketData1 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID1);
			NetworkTwoDimensionalDataImpl socketData2 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID2);
			
			Long port1 = socketData1.getPort();
			Long port2 = socketData2.getPort();
			
			// Deal with missing port data
			if (port1 == null)
				port1 = new Long(0);
			if (port2 == null)
				port2 = new Long(0);
			
			// A missing port counts as 0, so a socket with no port compared with one on port 80
			// gives 0 against 80, and the portless socket comes first in ascending order.
			return port1.compareTo(port2);

		}
		// Elements that are not both NetworkDataPointImpl compare as equal.
		return 0;
	}

}
