/*
 * Orders network data points by the type of the socket each one belongs to, for sorting a network
 * view. Each point's comment is used as a socket key into the network section of the marshaller's
 * current data, and the two sockets' type strings are compared lexicographically.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import java.util.Comparator;

public class NetworkTypeComparator implements Comparator<Object> {
	
	@Override
	public int compare(Object o1, Object o2) {
		// Any pair that is not two network data points compares as equal (0).
		if (o1 instanceof NetworkDataPointImpl && o2 instanceof NetworkDataPointImpl) {
			NetworkDataPointImpl dp1 = (NetworkDataPointImpl) o1;
			NetworkDataPointImpl dp2 = (NetworkDataPointImpl) o2;

			String socketID1 = dp1.getComment();
			String socketID2 = dp2.getComment();
			
			// The data is fetched again on every comparison, so the order follows whatever data
			// the marshaller holds when sorting runs.
			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			NetworkTwoDimensionalDataImpl socketData1 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID1);
			NetworkTwoDimensionalDataImpl socketData2 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID2);
			
			// A socket without data sorts like one with no type
			String socketType1 = socketData1 != null ? String.valueOf(socketData1.getType()) : null;
			String socketType2 = socketData2 != null ? String.valueOf(socketData2.getType()) : null;
			
			// An empty type sorts before any non-empty one: "" against "A" gives a negative
			// result.
			if (socketType1 == null)
				socketType1 = "";
			if (socketType2 == null)
				socketType2 = "";
			return socketType1.compareTo(socketType2);
		} else
			return 0;
	}
}
