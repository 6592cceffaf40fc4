/*
 * Orders network data points alphabetically by the type of the socket that each point belongs to.
 * Each point's comment is the key for its socket under the network top-level data from the shared
 * marshaller. The two types are compared by their string forms, with a null string treated as
 * empty. A pair where either element is not a network data point compares as equal.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import java.util.Comparator;

public class NetworkTypeComparator implements Comparator<Object>{
	private static String EMPTY_STRING = ""; 

	@Override
	public int compare(Object o1, Object o2) {
		if(o1 instanceof NetworkDataPointImpl && o2 instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp1 = (NetworkDataPointImpl) o1;
			NetworkDataPointImpl dp2 = (NetworkDataPointImpl) o2;
			
			String socketID1 = dp1.getComment();
			String socketID2 = dp2.getComment();
			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			NetworkTwoDimensionalDataImpl socketData1 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID1);
			NetworkTwoDimensionalDataImpl socketData2 = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID2);
			
			String socketType1 = socketData1.getType().toString();
			String socketType2 = socketData2.getType().toString();
			// A null string form is replaced by the empty string, which sorts before any non-empty
			// type name.
			if(socketType1 == null)
				socketType1 = EMPTY_STRING;
			if(socketType2 == null)
				socketType2 = EMPTY_STRING;
			
			return socketType1.compareTo(socketType2);
		}
		return 0;
	}
	
}
