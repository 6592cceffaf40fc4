/*
 * Shows one table row per socket, taken from the last open event of each socket in the network
 * data. The columns show the socket id, type, address, port, sent and received counts, state and
 * thread. The displayer field is set only in instantiateDisplayer, and applyFilter, the sort and
 * copy actions and the selection provider all use it, so that method must run before the others.
 * createPartControl places the filter and table in a one-column grid, and updateDataList rebuilds
 * the rows from each new data set.
 */
package com.ibm.java.diagnostics.healthcenter.network.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.JFaceTableDisplayer;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableColumnSortAction;
import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableCopyAction;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.AbstractTableFilter;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.FilteredTableView;
import com.ibm.java.diagnostics.healthcenter.network.Messages;
import com.ibm.java.diagnostics.healthcenter.network.NetworkLabels;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.ui.IWorkbenchPartSite;

public class SocketsTableView extends FilteredTableView {
	public static final String ID = "com.ibm.java.diagnostics.healthcenter.network.views.SocketsTableView";

	private JFaceTableDisplayer displayer;
	
	/**
	 * Starting widths passed to addColumn, one for each column.
	 */
	private static final int DEFAULT_SOCKETID_WIDTH = 20;
	private static final int DEFAULT_IPADDRESS_WIDTH = 80;
	private static final int DEFAULT_PORT_WIDTH = 20;
	private static final int DEFAULT_SENT_WIDTH = 20;
	private static final int DEFAULT_RECEIVED_WIDTH = 20;
	private static final int DEFAULT_STATE_WIDTH = 20;
	private static final int DEFAULT_TYPE_WIDTH = 20;
	private static final int DEFAULT_THREAD_WIDTH = 20;
	
	@Override
	protected DataDisplayer instantiateDisplayer() {
		displayer = new JFaceTableDisplayer(new OpenSocketsDataContentProvider(), 
				Messages.getString("Network.table.view.name"));
		
		// Columns are added in the same order as the titles returned by getColumnTitles; only the
		// socket id column passes the extra value 128.
		displayer.addColumn(NetworkLabels.SOCKETID, new NetworkTableSocketnameProvider(), NetworkLabels.SOCKETID_TIP, new NetworkSocketnameComparator() , SWT.NONE, DEFAULT_SOCKETID_WIDTH, 128);
		displayer.addColumn(NetworkLabels.SOCKET_TYPE, new NetworkTableTypeProvider(), NetworkLabels.SOCKET_TYPE_TIP, new NetworkTypeComparator(), SWT.NONE, DEFAULT_TYPE_WIDTH);
		displayer.addColumn(NetworkLabels.IPADDRESS, new NetworkTableIPAddressProvider(), NetworkLabels.IPADDRESS_TIP, new NetworkIPAddressComparator(), SWT.NONE, DEFAULT_IPADDRESS_WIDTH);
		displayer.addColumn(NetworkLabels.PORT, new NetworkTablePortProvider(), NetworkLabels.PORT_TIP, new NetworkPortComparator(), SWT.NONE, DEFAULT_PORT_WIDTH);
		displayer.addColumn(NetworkLabels.SENT, new NetworkTableSentProvider(), NetworkLabels.SENT_TIP, new NetworkSentComparator(), SWT.NONE, DEFAULT_SENT_WIDTH);
		displayer.addColumn(NetworkLabels.RECEIVED, new NetworkTableReceivedProvider(), NetworkLabels.RECEIVED_TIP, new NetworkReceivedComparator(), SWT.NONE, DEFAULT_RECEIVED_WIDTH);
		displayer.addColumn(NetworkLabels.STATE, new NetworkTableStateProvider(), NetworkLabels.STATE_TIP, new NetworkStateComparator(), SWT.NONE, DEFAULT_STATE_WIDTH);
		displayer.addColumn(NetworkLabels.THREAD, new NetworkTableThreadProvider(), NetworkLabels.THREAD_TIP, new NetworkThreadComparator(), SWT.NONE, DEFAULT_THREAD_WIDTH);
		
		// Rows start out sorted by socket id.
		displayer.setDefaultSortColumn(NetworkLabels.SOCKETID);
		return displayer;
	}

	@Override
	public void createPartControl(Composite parent) {
		createChangeUnitsMenu = true;
		final Composite myComposite = new Composite(parent, SWT.NONE);
		final Layout layout = new GridLayout(1, true);
		myComposite.setLayout(layout);

		createPartControl(myComposite, Messages.getString("NetworkTableView.filter.label"),
				new NetworkTableFilter());

		// Registering the table's selection provider with the site lets other workbench parts see
		// the selected row; dispose clears it again.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site
					.setSelectionProvider(displayer.getSelectionProvider());
		}
		
	}
	
	public void applyFilter(AbstractTableFilter filter) {
		displayer.applyFilter(filter);
	}

	@Override
	public void dispose() {
		// The selection provider set in createPartControl is cleared before the superclass
		// disposes the view.
		IWorkbenchPartSite site = getSite();
		if (site != null) {
			site.setSelectionProvider(null);
			super.dispose();
		}
	}

	@Override
	protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
		// Each sort action works on this view's table displayer, for the named column and
		// direction.
		return new TableColumnSortAction(column, direction, shortcuts, displayer);
	}

	@Override
	protected String[] getColumnTitles() {
		return new String[] { NetworkLabels.SOCKETID, NetworkLabels.SOCKET_TYPE, NetworkLabels.IPADDRESS, NetworkLabels.PORT,
				NetworkLabels.SENT, NetworkLabels.RECEIVED, NetworkLabels.STATE, NetworkLabels.THREAD };
	}

	@Override
	protected List<Data> updateDataList(Data dataSet) {
		List<Data> dataToDisplay = new ArrayList<Data>();
		Data networkData = dataSet.getTopLevelData(JVMLabels.NETWORK);
		if(networkData != null) {
			// A single combined series holds one row per socket. It is created only when a socket
			// with an open series is found, so network data with no open series yields an empty
			// list.
			TwoDimensionalDataImpl display = null;
			for (Data netData : networkData.getChildren()) {
				Data uncastSocketOpenData = netData.getData(NetworkLabels.SOCKET_OPEN);
				if (uncastSocketOpenData != null) {
					TwoDimensionalDataBuilder socketOpenData = (TwoDimensionalDataBuilder) uncastSocketOpenData;

					if (display == null) {
						// Take the axes from the send data, then the receive data, then the open data
						TwoDimensionalDataBuilder axisProvider = (TwoDimensionalDataBuilder) networkData.getData(NetworkLabels.SOCKET_SEND);
						// The send and receive lookups are made on the network data itself, not on
						// the socket child, so the socket's open series supplies the axes only
						// when neither of those exists there.
						if (axisProvider == null) {
							axisProvider = (TwoDimensionalDataBuilder) networkData.getData(NetworkLabels.SOCKET_RECEIVE);
							if (axisProvider == null) {
								axisProvider = socketOpenData;
							}
						}

						// Only the first socket found decides the axis pair; the axes of later
						// sockets are not checked.
						display = new TwoDimensionalDataImpl("tableview", axisProvider.getAxisPair());
					}

					// Only the last open point of each socket becomes a row. For example, a socket
					// with open points at x 5 and x 9 is shown by the point at 9. A socket whose
					// open series has no points does not appear in the table.
					if (!socketOpenData.isEmpty()) { 
						display.addDataPointBuilder(socketOpenData.getLastDataPoint());
					}
				}
			}

			if (display != null) {
				dataToDisplay.add(display);
			}
			return dataToDisplay;
		} else {
			return dataToDisplay;
		}
	}

	@Override
	protected TableCopyAction constructCopyAction() {
		return new TableCopyAction(displayer);
	}
}
