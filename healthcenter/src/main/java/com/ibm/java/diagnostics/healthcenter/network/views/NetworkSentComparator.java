/*
 * Orders socket rows by the total data each socket has sent. The row's comment string picks the
 * socket's entry under the network section of the marshaller's current data. That entry's
 * SOCKET_SEND child is a TwoDimensionalDataBuilder whose summed Y values give the total, and the
 * two totals are compared as Doubles.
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
 * Comparator used for comparing two NetworkDataPointImpl objects based on the amount of data that they have sent
 */
public class NetworkSentComparator implements Comparator<Object> {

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
			// expected to have a socket entry; only its send child may be absent.
			TwoDimensionalDataBuilder socketSendData1 = (TwoDimensionalDataBuilder) networkData.getData(socketID1).getData(NetworkLabels.SOCKET_SEND);
			TwoDimensionalDataBuilder socketSendData2 = (TwoDimensionalDataBuilder) networkData.getData(socketID2).getData(NetworkLabels.SOCKET_SEND);
			
			Double sent1;
			// A socket with no send series counts as having sent 0, placing it before any socket
			// with a positive total.
			if (socketSendData1 == null){
				sent1 = new Double(0);
			} else {
				sent1 = socketSendData1.getTotalY();
			}
			
			Double sent2;
			if (socketSendData2 == null){
				sent2 = new Double(0);
			} else {
				sent2 = socketSendData2.getTotalY();
			}
			
			// For example totals of 200.0 and 300.0 give a negative result, so the first socket
			// sorts before the second in ascending order.
			return sent1.compareTo(sent2) ;
			
		}
		// Elements that are not both NetworkDataPointImpl compare as equal.
		return 0;
	}

}
