/*
 * Orders socket rows by IP address for a sortable sockets table column. Each row's comment string
 * is the key into the network section of the marshaller's current data, and the IP addresses
 * stored on the two matching NetworkTwoDimensionalDataImpl entries are compared.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import java.util.Comparator;

/**
 * Comparator for comparing NetworkDataPointImpl objects based on their IP addresses
 */
public class NetworkIPAddressComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		
		if (o1 instanceof NetworkDataPointImpl && o2 instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp1 = (NetworkDataPointImpl) o1;
			NetworkDataPointImpl dp2 = (NetworkDataPointImpl) o2;

			String socketID1 = dp1.getComment();
			String socketID2 = dp2.getComment();

			// The data model is fetched again on every comparison, so a sort uses the addresses
			// held at that moment.
			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			
			NetworkTwoDimensionalDataImpl socketData1 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID1);
			NetworkTwoDimensionalDataImpl socketData2 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID2);
			
			String socketAddr1 = socketData1.getIPAddress();
			String socketAddr2 = socketData2.getIPAddress();
			
			// Deal with unknown IP addresses
			if (socketAddr1 == null)
				socketAddr1 = ""; //$NON-NLS-1$
			if (socketAddr2 == null)
				socketAddr2 = ""; //$NON-NLS-1$
			
			return socketAddr1.compareTo(socketAddr2);

		}
		// Pairs that are not both NetworkDataPointImpl compare as equal.
		return 0;
	}

}
