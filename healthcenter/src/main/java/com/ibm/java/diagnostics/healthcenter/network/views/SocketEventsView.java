/*
 * Builds a line plot of socket events by merging the open, send, receive and close series of each
 * socket under the network top-level data into one series per event kind. updateDataList walks
 * every child of the network data and skips any child with no open series. It appends each series'
 * points to a combined series that is created on first use. The displayer from
 * instantiateDisplayer draws these combined series with a fixed colour for each event label, no
 * title and the legend above the plot.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.FullEventDataPoint;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.plot.LinePlotDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.PlotDataView;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;

public class SocketEventsView extends PlotDataView {

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.network.views.SocketEventsView";

	@Override
	protected DataDisplayer instantiateDisplayer() {
		LinePlotDisplayer displayer = new LinePlotDisplayer(){
			
			@Override
			protected int getColour(String label) {
				if (label.equals(NetworkLabels.SOCKET_OPEN)) {
					return SWT.COLOR_BLUE;
				} else if (label.equals(NetworkLabels.SOCKET_CLOSE)) {
					return SWT.COLOR_DARK_GREEN;
				} else if (label.equals(NetworkLabels.SOCKET_SEND)) {
					return SWT.COLOR_DARK_RED;
				} else if (label.equals(NetworkLabels.SOCKET_RECEIVE)) {
					return SWT.COLOR_DARK_YELLOW;
				}
				return SWT.COLOR_BLUE;
			}  
		};
		displayer.setDrawTitle(false);
		displayer.setDrawLegendAbove(true);
		return displayer;
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data networkData = dataSet.getTopLevelData(JVMLabels.NETWORK);
		if(networkData != null){
			TwoDimensionalDataImpl openData = null;
			TwoDimensionalDataImpl closeData = null;
			TwoDimensionalDataImpl sendData = null;
			TwoDimensionalDataImpl receiveData = null;
			// A socket child is used only if it has an open series; the send, receive and close
			// series of a socket without one are ignored.
			for (Data socketData : networkData.getChildren()){
				Data socketOpenData = socketData.getData(NetworkLabels.SOCKET_OPEN);
				if (socketOpenData != null) {
					Data socketSendData = socketData.getData(NetworkLabels.SOCKET_SEND);
					Data socketReceiveData = socketData.getData(NetworkLabels.SOCKET_RECEIVE);
					Data socketCloseData = socketData.getData(NetworkLabels.SOCKET_CLOSE);
					
					// Each combined series is created once, from the first socket that has that
					// kind of event, and takes its label from that socket's series.
					if (openData == null) {
						openData = new TwoDimensionalDataImpl(socketOpenData.getLabel(), ((TwoDimensionalDataImpl)socketOpenData).getAxisPair());
					}
					
					// Open points are appended as they are, keeping their own y values.
					for (DataPointBuilder point : ((TwoDimensionalDataImpl)socketOpenData).getDataPoints()) {
						openData.addDataPointBuilder(point);
					}
					
					if (socketSendData != null) {
						if (sendData == null) {
							// Send and receive series take the open series' axis pair rather than
							// their own, so their points are plotted on the open series' axes.
							sendData = new TwoDimensionalDataImpl(socketSendData.getLabel(), ((TwoDimensionalDataImpl)socketOpenData).getAxisPair());
						}
						
						for (DataPointBuilder point : ((TwoDimensionalDataImpl)socketSendData).getDataPoints()) {
							// Each send or receive point is rebuilt as a full event point that
							// keeps the sequence id and raw x but folds the formatted y into the
							// comment; for example, a comment of "socket 3" with a y of "512
							// bytes" becomes "socket 3, 512 bytes".
							DataPointBuilder newPoint = new FullEventDataPoint(point.getSequenceUID(), point.getRawX(), point.getComment() + ", " + point.formatYWithUnits(), ((TwoDimensionalDataImpl) socketOpenData).getAxisPair());
							sendData.addDataPointBuilder(newPoint);;
						}
					}
					
					if (socketReceiveData != null) {
						if (receiveData == null) {
							receiveData = new TwoDimensionalDataImpl(socketReceiveData.getLabel(), ((TwoDimensionalDataImpl)socketOpenData).getAxisPair());
						}
						
						for (DataPointBuilder point : ((TwoDimensionalDataImpl)socketReceiveData).getDataPoints()) {
							DataPointBuilder newPoint = new FullEventDataPoint(point.getSequenceUID(), point.getRawX(), point.getComment() + ", " + point.formatYWithUnits(), ((TwoDimensionalDataImpl) socketOpenData).getAxisPair());
							receiveData.addDataPointBuilder(newPoint);;
						}
					}
					
					if (socketCloseData != null) {
						if (closeData == null) {
							// Close, unlike send and receive, keeps its own series' axis pair, and
							// its points are appended unchanged.
							closeData = new TwoDimensionalDataImpl(socketCloseData.getLabel(), ((TwoDimensionalDataImpl)socketCloseData).getAxisPair());
						}
						
						for (DataPointBuilder point : ((TwoDimensionalDataImpl)socketCloseData).getDataPoints()) {
							closeData.addDataPointBuilder(point);;
						}
					}
				}
			}
			
			// Series are listed in the order open, send, receive, close, and an event kind that no
			// socket has is left out of the list.
			if (openData != null) {
				dataToDisplay.add(openData);
			}
			
			if (sendData != null) {
				dataToDisplay.add(sendData);
			}
			
			if (receiveData != null) {
				dataToDisplay.add(receiveData);
			}
		
			if (closeData != null) {
				dataToDisplay.add(closeData);
			}
		}
		return dataToDisplay;
	}

}
