/*
 * Edits the stored credentials as a table with domain, username and password columns, backed by
 * the shared CredentialsManager instance. doLoad hands the manager to the viewer as input, and the
 * content provider then copies its listed credentials into data. getElements adds a placeholder
 * row, marked by a domain equal to ID_EMPTY_ROW, when none is present, so the table always offers
 * an empty line for a new entry. doStore empties the manager and writes back each row except the
 * placeholder. It skips, with a warning, any row whose domain or username is empty.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.security.Credentials;
import com.ibm.java.diagnostics.idde.security.CredentialsManager;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;

public class CredentialsFieldEditor extends AbstractTableFieldEditor<Credentials> {

	/**
	 * Column order matters here, because DynamicPreferencesProvider turns each header into a
	 * getter and setter name. The message texts must therefore match the Credentials accessors
	 * once the first letter is capitalised and whitespace is removed.
	 */
	private final static String[] headers = new String[]{MessageTypePrefs.CREDS_DOMAIN.getMessage(),
		MessageTypePrefs.CREDS_USERNAME.getMessage(), MessageTypePrefs.CREDS_PASSWORD.getMessage()};
	private IStructuredContentProvider contentProvider = null;
	private CredentialsManager manager = CredentialsManager.getInstance();
	private ITableLabelProvider labelProvider = null;
	
	public CredentialsFieldEditor(Composite parent) {
		super("", parent);
	}

	@Override
	protected Credentials generateBlankEntry() {
		// The base class keeps this object in blankEntry. The label provider and cell modifier
		// compare rows against it to draw the add icon and to start editing from empty values.
		blankEntry = new Credentials("", "", ID_EMPTY_ROW);
		return blankEntry;
	}

	@Override
	protected String[] getHeaders() {
		return headers;
	}

	@Override
	protected IStructuredContentProvider getContentProvider() {
		if (contentProvider == null) {
			contentProvider = new CredentialsContentProvider();
		}
		return contentProvider;
	}
	
	
	
	@Override
	protected void doFillIntoGrid(Composite parent, int numColumns) {
		super.doFillIntoGrid(parent, numColumns);
		// the last column holds the password, so mask its input
		CellEditor[] editors = viewer.getCellEditors();
		
		// This relies on the password header being last, and PreferenceLabelProvider masks any
		// column whose editor is of this type.
		editors[editors.length-1] = new PasswordTextCellEditor(viewer.getTable());
		viewer.setCellEditors(editors);
	}

	@Override
	protected void doLoad() {
		// Setting the input calls inputChanged on the content provider, which is what fills data
		// from the manager.
		viewer.setInput(manager);
	}

	@Override
	protected void doLoadDefault() {
	}

	@Override
	protected void doStore() {
		// The manager is cleared first so that rows deleted from the table are not kept.
		manager.clear();
		for (Credentials c: data) {
			if (c.getDomain().equals(ID_EMPTY_ROW)) continue;
			if (c.getDomain() == null || c.getDomain().length() == 0) {
				PluginUtils.showWarning(MessageTypePrefs.CREDS_TITLE_ERROR.getMessage(), MessageTypePrefs.CREDS_ERROR.getMessage());;
				continue;
			}
			if (c.getUsername() == null || c.getUsername().length() == 0) {
				PluginUtils.showWarning(MessageTypePrefs.CREDS_TITLE_ERROR.getMessage(), MessageTypePrefs.CREDS_ERROR.getMessage());;
				continue;
			}
			manager.storeCredentials(c);
		}
	}
	
	private class CredentialsContentProvider implements IStructuredContentProvider {

		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
			// Any input other than a CredentialsManager, including null, leaves the table with no
			// rows.
			if (newInput == null || !(newInput instanceof CredentialsManager)) {
				data.clear();
				return;
			}
			CredentialsManager manager = (CredentialsManager) newInput;

			for (Credentials credentials : manager.listCredentials())
				data.add(credentials);
		}

		@Override
		public Object[] getElements(Object inputElement) {
			// Adds at most one placeholder per call. After the user fills in the placeholder's
			// domain, the next refresh adds a fresh one.
			boolean hasBlankEntry = false;
			for (Credentials credentials : data) {
				if (credentials.getDomain().equals(ID_EMPTY_ROW)) {
					hasBlankEntry = true;
					break;
				}
			}
			if (!hasBlankEntry) data.add(generateBlankEntry());
			return data.toArray();
		}
	
	}

	@Override
	protected ITableLabelProvider getLabelProvider() {
		if (labelProvider == null) labelProvider = new CredentialsLabelProvider();
		return labelProvider;
	}
	
	/**
	 * Inherits reflective column text from PreferenceLabelProvider, bound to this editor's headers
	 * and viewer.
	 */
	private class CredentialsLabelProvider extends PreferenceLabelProvider {

		public CredentialsLabelProvider() {
			super(CredentialsFieldEditor.this);
		}
		
	}

}
