/*
 * Imports a preferences file chosen in an open dialog into the visualizer's preferences. It then
 * adds that file to the template table and tells the tabbed visualizer editors their properties
 * changed. internalRun() guards three cases: a null file does nothing, a missing file gives a
 * warning naming it, and a failed read gives an error box without touching the table or editors.
 * Unlike the template-table actions, only the active editor of each workbench page is notified.
 */
package com.ibm.java.diagnostics.visualizer.gui.actions.templates;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.GCAndMemoryVisualizerImplPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;
import com.ibm.java.diagnostics.visualizer.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.visualizer.impl.templates.TemplateList;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;

/**
 * Import preferences, then notify editors.
 * 
 * 
 */
public class ImportTemplateAction extends AbstractTemplateAction {

	/**
	 * Zero-length array passed to toArray so the result has the editor element type.
	 */
	private static final GCAndMemoryVisualizerTabbedEditor[] TABBED_EDITORS_TEMPLATE = new GCAndMemoryVisualizerTabbedEditor[0];

	private static final String LABEL = Messages.getString("ImportTemplateAction"); //$NON-NLS-1$
	private static final Logger TRACE = LogFactory
			.getTrace(ImportTemplateAction.class);
	private static final String DIALOG_NAME = Messages
			.getString("ImportPreferencesAction.dialog.name"); //$NON-NLS-1$

	/**
	 * 
	 * Constructor which calls the superclass to initialise itself
	 * 
	 * @param list
	 * @param viewer
	 */
	public ImportTemplateAction(TemplateList list, TableViewer viewer) {
		super(list, viewer);
		setText(LABEL);
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#getDialogStyle()
	 */
	@Override
	protected int getDialogStyle() {
		return SWT.OPEN;
	}

	/**
	 * Import preferences, then notify editors.
	 * 
	 * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#internalRun(
	 *      java.io.File)
	 */
	@Override
	public void internalRun(File file) {

		// Null means there is nothing to import, so no dialog is shown.
		if (file == null) {
			return;
		}
		if (file.exists()) {

			try {
				SmartPreferences prefs = GCAndMemoryVisualizerImplPreferenceInitalizer
						.getInstance().getPreferences();

				// IOException is caught separately so a bad file gets its own error message. The
				// early return skips both the table update and the editor notification.
				try {
					prefs.importPreferences(file);
				} catch (IOException ex) {
					MessageBox mb = new MessageBox(window.getShell(),
							SWT.ICON_ERROR);
					mb.setMessage(Messages
							.getString("ImportTemplateAction.error"));
					mb.setText(Messages.getString("ImportTemplateAction"));
					mb.open();
					return;
				}
				// The table is updated before editors are notified. An exception in either step
				// falls to the outer catch, which logs it and shows a warning.
				updateTemplateView(file);
				notifyEditors();

			} catch (Exception ex) {
				TRACE.warning(ex.toString());
				MessageDialog.openWarning(window.getShell(), ex.getClass()
						.getName(), ex.getMessage());
			}
		} else {
			// The message is built from the file's name only, not its full path.
			String msg = MessageFormat
					.format(Messages
							.getString("ImportPreferencesAction.file.does.not.exist"),
							new Object[] { file.getName() });
			MessageDialog.openWarning(window.getShell(), Messages
					.getString("ImportPreferencesAction.error"), msg);
		}
	}

	/**
	 * @see com.ibm.java.diagnostics.visualizer.gui.actions.AbstractFileAction#getDialogName()
	 * 
	 */
	@Override
	protected String getDialogName() {
		return DIALOG_NAME;
	}

	/**
	 * Only each page's active editor is considered, so tabbed editors open in background tabs are
	 * not collected. The set keeps one entry per editor object.
	 */
	private GCAndMemoryVisualizerTabbedEditor[] getGCAndMemoryVisualizerEditors() {

		Set editors = new HashSet();

		IWorkbenchPage[] pages = window.getPages();

		for (int i = 0; i < pages.length; i++) {
			IEditorPart editor = pages[i].getActiveEditor();

			if (editor instanceof GCAndMemoryVisualizerTabbedEditor) {
				editors.add(editor);
			}

		}

		// The cast is valid because the elements are copied into an array of the template's
		// runtime type.
		return (GCAndMemoryVisualizerTabbedEditor[]) editors
				.toArray(TABBED_EDITORS_TEMPLATE);
	}

	/**
	 * Find the active GCAndMemoryVisualizerTabbedEditor editors, and notify them that the properties have changed.
	 * 
	 */
	protected void notifyEditors() {
		GCAndMemoryVisualizerTabbedEditor[] editors = getGCAndMemoryVisualizerEditors();
		for (int i = 0; i < editors.length; i++) {
			GCAndMemoryVisualizerTabbedEditor editor = editors[i];
			// The cast assumes each editor's properties are an OutputPropertiesImpl. Any other
			// implementation would throw ClassCastException, which the outer catch in
			// internalRun() reports.
			OutputPropertiesImpl properties = (OutputPropertiesImpl) editor
					.getOutputProperties(null);
			properties.notifyListeners();
		}
	}

}
