/*
 * Orders socket rows by the total data each socket has received. The row's comment string picks
 * the socket's entry under the network section of the marshaller's current data. That entry's
 * SOCKET_RECEIVE child is a TwoDimensionalDataBuilder whose summed Y values give the total, and
 * the two totals are compared as Doubles.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

import java.util.Comparator;

/**
 * Comparator for comparing NetworkDataPointImpl objects based on the amount of data received
 * by each socket.
 */
public class NetworkReceivedComparator implements Comparator<Object> {

	@Override
	public int compare(Object o1, Object o2) {
		
		if (o1 instanceof NetworkDataPointImpl && o2 instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp1 = (NetworkDataPointImpl) o1;
			NetworkDataPointImpl dp2 = (NetworkDataPointImpl) o2;

			String socketID1 = dp1.getComment();
			String socketID2 = dp2.getComment();

			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			
			// The socket entry found by the comment string is used directly, so each row is
			// expected to have a socket entry; only its receive child may be absent.
			TwoDimensionalDataBuilder socketReceiveData1 = (TwoDimensionalDataBuilder) networkData.getData(socketID1).getData(NetworkLabels.SOCKET_RECEIVE);
			TwoDimensionalDataBuilder socketReceiveData2 = (TwoDimensionalDataBuilder) networkData.getData(socketID2).getData(NetworkLabels.SOCKET_RECEIVE);
			
			Double received1;
			// A socket with no receive series counts as having received 0, placing it before any
			// socket with a positive total.
			if (socketReceiveData1 == null){
				received1 = new Double(0);
			} else {
				received1 = socketReceiveData1.getTotalY();
			}
			
			Double received2;
			if (socketReceiveData2 == null){
				received2 = new Double(0);
			} else {
				received2 = socketReceiveData2.getTotalY();
			}
			
			// For example totals of 1024.0 and 512.0 give a positive result, so the first socket
			// sorts after the second in ascending order.
			return received1.compareTo(received2);
			
		}
		// Elements that are not both NetworkDataPointImpl compare as equal.
		return 0;
	}

}
