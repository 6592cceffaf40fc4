/*
 * Supplies the text for a table column showing a network socket's type. Each data point's comment
 * names its socket, which is looked up in the network section of the marshaller's current data;
 * other elements and unknown sockets show as blank.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkDataPointImpl;
import com.ibm.java.diagnostics.healthcenter.network.NetworkTwoDimensionalDataImpl;

import org.eclipse.jface.viewers.ColumnLabelProvider;

public class NetworkTableTypeProvider extends ColumnLabelProvider {

    @Override
	public String getText(Object element) {
    	if (element instanceof NetworkDataPointImpl) {
    		NetworkDataPointImpl dp = (NetworkDataPointImpl) element;
    		String socketID = dp.getComment();
    		Data data = MarshallerImpl.getMarshaller().getData(null);
    		Data networkData = data.getTopLevelData(JVMLabels.NETWORK);
    		NetworkTwoDimensionalDataImpl socketData = (NetworkTwoDimensionalDataImpl) networkData.getData(socketID);
    		
    		// A socket missing from the network data gives an empty cell rather than failing.
    		if (socketData != null) {
    			return socketData.getType();
    		}
    		
    	}
    	
        return "";
	}

}
