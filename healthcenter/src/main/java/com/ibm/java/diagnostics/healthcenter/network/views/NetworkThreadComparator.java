/*
 * Orders network data points by the thread name recorded on the socket that each point belongs to.
 * The socket is found by using the point's comment as a key into the network top-level data held
 * by the shared marshaller. The two thread names are then compared as strings. If either element
 * is not a network data point, the pair counts as equal.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import java.util.Comparator;

public class NetworkThreadComparator implements Comparator<Object>{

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
			String threadName1 = socketData1.getThreadName();
			String threadName2 = socketData2.getThreadName();
			
			// String comparison is case-sensitive and character by character, so a thread named
			// "Worker-10" sorts before "Worker-2".
			return threadName1.compareTo(threadName2);
		}
		return 0;
	}
	
}
