/*
 * Supplies the text for a table column by looking up the socket that a network data point belongs
 * to and showing that socket's type. The point's comment is the key for the socket under the
 * network top-level data. Elements that are not network data points, and points whose socket is
 * not found, show an empty string.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class NetworkTableTypeProvider extends ColumnLabelProvider {
	private static String EMPTY_STRING = ""; 
	
	@Override
	public String getText(Object element){
		if(element instanceof NetworkDataPointImpl){
			NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
			
			String socketID = dp.getComment();
			// The type is not stored on the point itself, so each call asks the shared marshaller
			// for its data, passing a null argument, and reads the network data from that.
			Data data = MarshallerImpl.getMarshaller().getData(null);
			Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
			NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID);
			
			if(socketData != null){
				return socketData.getType().toString();
			}
		}
		return EMPTY_STRING;
	}
}
