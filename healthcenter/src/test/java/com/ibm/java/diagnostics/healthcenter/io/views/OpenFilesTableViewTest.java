/*
 * Two tests reach protected members of the open files view through anonymous subclasses. The first
 * builds a JVM data tree by hand: an IO subsystem holding a file open series with one point that
 * has a close and one that has none. It then checks that updateDataList keeps only the second. The
 * second test stubs sort action creation and checks that each context menu sort submenu carries
 * the direction its title names.
 */
package com.ibm.java.diagnostics.healthcenter.io.views;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Set;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalData;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.healthcenter.io.IODataPointImpl;
import com.ibm.java.diagnostics.healthcenter.io.IOLabels;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.Messages;
import com.ibm.java.diagnostics.healthcenter.io.perspective.IOPerspective;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;

/**
 * The IO perspective's open files table lists the file opens that have no close, from the IO
 * subsystem's file open series as the IO trace point handler builds it.
 */
class OpenFilesTableViewTest {

	@Test
	void tableListsOnlyFilesStillOpen() {
		JVMDataImpl jvm = new JVMDataImpl("jvm");
		// Both series points and the close point share these axes.
		AxisPair axes = DataFactory.getFactory().createAxisPair(
				AxisUtil.prepareXAxis(new OutputPropertiesImpl(jvm)),
				AxisUtil.prepareBinaryAxis(new OutputPropertiesImpl(jvm)));
		SubsystemDataBuilder io = DataFactory.getFactory().createSubsystemData(IOLabels.DATA_LABEL, IOPerspective.PERSPECTIVE_ID);
		jvm.addData(io);
		TwoDimensionalDataImpl opens = new TwoDimensionalDataImpl(IOLabels.FILE_OPEN, axes);
		io.addData(opens);
		IODataPointImpl closed = new IODataPointImpl(0, 1000, "/tmp/closed.txt", axes);
		// Attaching a close point is what marks this open as finished, so the view must drop it.
		closed.setClosed(new DataPointImpl(0, 2000, 1, axes));
		opens.addDataPointBuilder(closed);
		opens.addDataPointBuilder(new IODataPointImpl(0, 1500, "/tmp/open.txt", axes));

		// The anonymous subclass only exposes the protected updateDataList, so the test runs the
		// real filtering without any widgets.
		List<Data> rows = new OpenFilesTableView() {
			List<Data> rows(Data data) {
				return updateDataList(data);
			}
		}.rows(jvm);

		// The result is a single table of still-open files, not one row per open.
		assertEquals(1, rows.size());
		TwoDimensionalData table = (TwoDimensionalData) rows.get(0);
		assertEquals(1, table.getDataPoints().length);
		// The file path travels as the data point's comment, which the table shows.
		assertEquals("/tmp/open.txt", table.getDataPoints()[0].getComment());
	}

	@Test
	void ascendingSortSubmenuSortsUp() {
		MenuManager contextMenu = new MenuManager();
		new OpenFilesTableView() {
			@Override
			protected Action constructSortAction(String column, int direction, Set<Character> shortcuts) {
				// The stub labels each action by its direction, so the test can read which way a
				// sort would go without sorting a real table.
				return new Action(direction == SWT.UP ? "up" : "down") {
				};
			}

			void openContextMenu(MenuManager menu) {
				addCustomContextMenuActions(menu);
			}
		}.openContextMenu(contextMenu);

		// Every top-level item is cast to a submenu, so any other kind of item in the context menu
		// makes this cast fail.
		for (IContributionItem item : contextMenu.getItems()) {
			MenuManager submenu = (MenuManager) item;
			String direction = ((ActionContributionItem) submenu.getItems()[0]).getAction().getText();
			// Only each submenu's first action is checked: under the ascending title it must be
			// SWT.UP, and under any other title SWT.DOWN.
			assertEquals(submenu.getMenuText().equals(Messages.getString("FilteredTableView.ascending")) ? "up" : "down", direction);
		}
	}
}
