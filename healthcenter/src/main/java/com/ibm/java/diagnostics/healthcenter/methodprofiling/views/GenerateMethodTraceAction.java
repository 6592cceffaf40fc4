package com.ibm.java.diagnostics.healthcenter.methodprofiling.views;

import com.ibm.java.diagnostics.healthcenter.displayer.tabbed.TableDisplayer;
import com.ibm.java.diagnostics.healthcenter.methodprofiling.ProfilingTableDataImpl;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Copies an -Xtrace option that traces the selected table rows' methods to the clipboard and shows
 * it in a dialog.
 */
public class GenerateMethodTraceAction extends Action implements SelectionListener {

	private TableDisplayer displayer;
	private Table table;
	
	public GenerateMethodTraceAction(TableDisplayer displayer) {
		this.displayer = displayer;
		displayer.addSelectionListener(this);
		setText(Messages.getString("GenerateMTAction.copy")); //$NON-NLS-1$
	}

	public GenerateMethodTraceAction(Table table) {
		this.table = table;
		table.addSelectionListener(this);
		setText(Messages.getString("GenerateMTAction.copy")); //$NON-NLS-1$
	}

	public void widgetDefaultSelected(SelectionEvent arg0) {
		widgetSelected(arg0);
	}

	/**
	 * Enabled only while at least one row is selected.
	 */
	public void widgetSelected(SelectionEvent arg0) {
		if (getTable().getSelectionCount() > 0) {
			setEnabled(true);
		} else {
			setEnabled(false);
		}
	}

	public void run() {
		TableItem[] items = getTable().getSelection();
		if(items.length > 0) {
			final StringBuffer text = new StringBuffer();
			text.append("-Xtrace:maximal=mt,methods={\""); //$NON-NLS-1$

			// Column Label text for our method names
			TableColumn[] columns = getTable().getColumns();
			// Pick up the method column to pull the name out
			int methodColumnInt = 0; 
			// If no column matches the method label, the index ends equal to the column count.
			for (TableColumn column:columns) {
				if (column.getText().equalsIgnoreCase(ProfilingTableDataImpl.METHOD_LABEL)) {
					break;
				}
				methodColumnInt++;
			}
			int added = 0; // track total rows added
			for (TableItem item : items) {
				StringBuffer tableItem = new StringBuffer();
				//Get the text out of the Method row column
				String methodName = item.getText(methodColumnInt);
				// Check if we got any method names
				if (methodName.lastIndexOf("(") != -1){
					added++;
					tableItem.append(methodName);
					// Strip parameter info
					tableItem.setLength(tableItem.lastIndexOf("(")); //$NON-NLS-1$
					// Separator between methods
					tableItem.append(","); //$NON-NLS-1$
					//Replace all '.' with '/' which is what the JVM expects
					tableItem = new StringBuffer(tableItem.toString().replaceAll("\\.", "\\/")); //$NON-NLS-1$ //$NON-NLS-2$
					//Replace the last '/' with a '.' which distinguishes class/package
					int pos = tableItem.lastIndexOf("/"); //$NON-NLS-1$
					// The last '/' marks the class/method boundary; a name with no dots keeps its
					// slashes unchanged.
					if(pos > 0) {
						tableItem.replace(pos, pos+1, "."); //$NON-NLS-1$
					}
					text.append(tableItem);
				} else {
					// This shouldn't happen, but we've got multi method support
					// so if it does, we want the users to know why text is missing
					// from the table selection
					Display display = Display.getDefault();
					// One message box is queued per skipped row, so several bad rows give several
					// dialogs.
					display.asyncExec(new Runnable() {
						public void run() {
							IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
							Shell shell = window.getShell();
							MessageBox mb = new MessageBox(shell);
							mb.setMessage(com.ibm.java.diagnostics.healthcenter.methodprofiling.postprocessor.Messages.getString("PercentProfilingDataPostProcessor.missing.method.names.but.should.be.there")); //$NON-NLS-1$
							mb.setText(ProfilingTableDataImpl.METHOD_LABEL);
							mb.open();
						}
					});
				}
			}
			// Nothing is copied unless at least one method was added; the trailing comma left by
			// the last method is dropped here.
			if (added > 0){
				text.setLength(text.length()-1);
				text.append("\"}"); //$NON-NLS-1$
				// Add this to system clipboard so user can cut and paste
				// into shell if they want
				Transfer textTransfer = TextTransfer.getInstance();
				Clipboard clipboard = new Clipboard(getTable().getDisplay());
				clipboard.setContents(new Object[] { text.toString() }, new Transfer[] { textTransfer });
				// The clipboard holds native resources, so it is released straight after setting
				// its contents.
				clipboard.dispose();
				// Now display dialog to show they can set tracing
				text.insert(0, Messages.getString("GenerateMTAction.usage.instructions")); //$NON-NLS-1$
				final String msg = text.toString();
				Display display = Display.getDefault();
				display.asyncExec(new Runnable() {
					public void run() {
						IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
						Shell shell = window.getShell();
						MessageBox mb = new MessageBox(shell);
						mb.setMessage(msg);
						mb.setText(Messages.getString("GenerateMTAction.dialog.box")); //$NON-NLS-1$
						mb.open();
					}
				});
			}
		}
	}
	
	/**
	 * Uses the table given directly, else the displayer's current table.
	 */
	private Table getTable() {
		if (table != null){
			return table;
		}
		return displayer.getTable();
	}
}
