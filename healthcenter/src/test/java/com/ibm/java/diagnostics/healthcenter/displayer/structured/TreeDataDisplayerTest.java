/*
 * Drives a real SWT tree displayer through a build, a clear and a rebuild, then fires one
 * programmatic selection on the rebuilt viewer and counts what its listeners receive.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.structured;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TableDataImpl;

/** A tree cleared back to its empty text is built anew for the next data, and its selection listeners hear it. */
class TreeDataDisplayerTest {

	@Test
	void treeBuiltAfterClearingTellsItsListeners() {
		// SWT widgets need a display server, so without DISPLAY the test is skipped by the
		// assumption rather than failed.
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (xvfb-run -a mvn verify)");
		Display display = Display.getDefault();
		Shell shell = new Shell(display);
		try {
			shell.setLayout(new FillLayout());
			Composite view = new Composite(shell, SWT.NONE);
			view.setLayout(new FillLayout());
			TreeDataDisplayer displayer = new TreeDataDisplayer();
			displayer.initialiseDisplayer(view);
			displayer.setTextWhenEmpty("No method selected");
			List<ISelection> heard = new ArrayList<ISelection>();
			// Registered before any tree exists, so it checks that listeners given to an unbuilt
			// displayer reach the tree built later.
			displayer.addSelectionListener(event -> heard.add(event.getSelection()));
			TableDataImpl calls = new TableDataImpl("calls", new String[] { "Method", "Count" });
			calls.addRow(new Object[] { "main()", "1" });
			displayer.display(List.<Data>of(calls), null);
			displayer.addSelectionListener(event -> heard.add(event.getSelection())); // added to the built tree
			// Disposes the tree and brings back the empty text, so the next display must build a
			// fresh viewer.
			displayer.clearTreeAndReinstateEmptyLabel();
			displayer.display(List.<Data>of(calls), null);

			((TreeViewer) displayer.getSelectionProvider()).setSelection(new StructuredSelection(calls));

			// Two entries mean each of the two listeners heard the single selection exactly once;
			// a listener lost or doubled in the rebuild changes the count.
			assertEquals(2, heard.size());
		} finally {
			// Disposed in finally so a failed assertion does not leave the shell open for later
			// tests.
			shell.dispose();
		}
	}
}
