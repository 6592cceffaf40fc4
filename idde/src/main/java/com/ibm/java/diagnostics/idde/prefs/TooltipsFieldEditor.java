/*
 * Field editor that lists every tooltip message type in a checkbox table, with a tick on each one
 * that is not suppressed. doLoad fills the sorted map that the content provider reads, and doStore
 * calls reset on each ticked type. doLoadDefault and the reset button both tick every row, and
 * neither takes effect until the page stores. State lives in the tooltip types themselves, not in
 * a value kept in the preference store.
 */
package com.ibm.java.diagnostics.idde.prefs;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.messages.MessageTypePrefs;
import com.ibm.java.diagnostics.idde.ui.TooltipMessageType;

import java.util.SortedMap;
import java.util.TreeMap;
import java.util.logging.Logger;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.CheckboxCellEditor;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TextCellEditor;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.TableColumn;

/**
 * 
 * Field editor for enabling tooltips.
 *
 *
 */
public class TooltipsFieldEditor extends FieldEditor {

	// ------------------------------------------------------
	//
	//									Fields
	//
	// ------------------------------------------------------

	/**
	 * Preferences logger
	 */
	protected static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.PREFERENCES);

	/**
	 * The checkbox table viewer
	 */
	private CheckboxTableViewer viewer = null;
	
	/**
	 * Headers in editors
	 */
	private String[] headers = new String[] {MessageTypePrefs.TOOLTIPS_ENABLED.getMessage(), MessageTypePrefs.TOOLTIPS_TOOLTIP.getMessage()};
	
	/**
	 * Content provider
	 */
	private IStructuredContentProvider contentProvider = new TooltipsEditorContentProvider();
	
	/**
	 * Label provider
	 */
	private ITableLabelProvider labelProvider = new TooltipsEditorLabelProvider();
	
	// ------------------------------------------------------
	//
	//								Constructors
	//
	// ------------------------------------------------------

	/**
	 * Constructor.
	 * @param parent the parent compst
	 */
	public TooltipsFieldEditor(final Composite parent)
	{
		// Called here rather than through FieldEditor's init, after the field initialisers have
		// run, so headers, the providers and the tips map already exist when the table is built.
		doFillIntoGrid(parent, 1);
	}
	
	// ------------------------------------------------------
	//
	//								Functional methods
	//
	// ------------------------------------------------------
	
	
	
	@Override
	protected void adjustForNumColumns(final int numColumns) {
		
		//nothing to do
		
	}
	
	/**
	 * Keyed by description, so rows appear in alphabetical order of description, and two types
	 * that share a description would leave only the later one.
	 */
	private SortedMap<String, TooltipMessageType> tips = new TreeMap<String, TooltipMessageType>();

	@Override
	protected void doFillIntoGrid(final Composite parent, final int numColumns) {
		// numColumns is ignored; the table and the reset button are each placed straight into the
		// parent.
		viewer = CheckboxTableViewer.newCheckList(parent, SWT.BORDER);
		
		viewer.setContentProvider(contentProvider);
		viewer.setLabelProvider(labelProvider);

		// The first column is created without a label for the check boxes; only the second,
		// reassigned column gets header text.
		TableColumn column = new TableColumn(viewer.getTable(), SWT.LEFT);
		column = new TableColumn(viewer.getTable(), SWT.LEFT);
		column.setText(MessageTypePrefs.TOOLTIPS_TOOLTIP.getMessage());
		viewer.getTable().getColumns()[0].setWidth(50);
		viewer.getTable().getColumns()[1].setWidth(300);
		viewer.getTable().setHeaderVisible(true);
		
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.FILL_HORIZONTAL);
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace =true;
		
		viewer.getTable().setLayoutData(gd);
		
		// Cell editors and column properties pair by index: headers[0] goes with the checkbox
		// editor and headers[1] with the text editor.
		CellEditor[] editors = new CellEditor[headers.length];
		editors[0] = new CheckboxCellEditor(viewer.getTable());
		editors[1] = new TextCellEditor(viewer.getTable());
		
		viewer.setCellEditors(editors);
		viewer.setColumnProperties(headers);
		
		Button resetTips = new Button(parent, SWT.NONE);
		resetTips.setText(MessageTypePrefs.PREFS_ROOT_RESETTOOLTIPS_BUTTON.getMessage());
		resetTips.setToolTipText(MessageTypePrefs.PREFS_ROOT_RESETTOOLTIPS_TOOLTIP.getMessage());
		resetTips.addSelectionListener(new SelectionListener() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only ticks the rows; the tooltip types change only when the page stores.
				viewer.setAllChecked(true);
			}
			
			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		});
	}

	@Override
	protected void doLoad() {
		
		// Rebuilt on every load; because the keys are descriptions, a reload replaces entries
		// rather than adding rows.
		for (TooltipMessageType value : TooltipMessageType.values()) {
			tips.put(value.getDescription(), value);
		}
		
		viewer.setInput(tips);
		
		// Rows start unticked after setInput, so only the types that are not suppressed end up
		// ticked.
		for (TooltipMessageType value : tips.values()) {
			if (!value.isSuppressed())
				viewer.setChecked(value, true);
		}
	}

	/**
	 * By default every tooltip is shown, so every row is ticked. The editor has no preference name,
	 * so storing must still go through doStore.
	 */
	@Override
	protected void doLoadDefault() {
		viewer.setAllChecked(true);
		setPresentsDefaultValue(false);
	}

	@Override
	protected void doStore() {
		
		// re-enable every checked tooltip
		for (Object obj : viewer.getCheckedElements())
		{
			// Unticked rows are not touched, so removing a tick here does not suppress that
			// tooltip.
			TooltipMessageType type = (TooltipMessageType) obj;
			
			type.reset();
		}
	}

	@Override
	public int getNumberOfControls() {
		return 1;
	}

	// ------------------------------------------------------
	//
	//							Viewer classes
	//
	// ------------------------------------------------------
	
	/**
	 * The content provider for the table viewer
	 */
	private class TooltipsEditorContentProvider implements IStructuredContentProvider {
		
		@Override
		public void dispose() {
		}

		@Override
		public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		}
		
		@Override
		public Object[] getElements(final Object inputElement) {
			// Ignores inputElement and returns the outer map's values in key order, so the viewer
			// shows whatever doLoad last put there.
			return tips.values().toArray();
		}
		

	}
	
	/**
	 * Label provider for the table viewer
	 */
	private class TooltipsEditorLabelProvider implements ITableLabelProvider {

		@Override
		public void addListener(final ILabelProviderListener listener) {
		}

		@Override
		public void dispose() {
		}

		@Override
		public boolean isLabelProperty(final Object element, final String property) {
			// False means that a property change never triggers a label refresh for a row.
			return false;
		}

		@Override
		public void removeListener(final ILabelProviderListener listener) {
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			return null;
		}
		@Override
		public String getColumnText(final Object element, final int columnIndex) {
			// if the element is not a tooltip type, return an error message
			if (!(element instanceof TooltipMessageType))
					return MessageTypePrefs.TOOLTIPS_ERROR_TYPE.getMessage();
			
			TooltipMessageType type =  (TooltipMessageType) element;
			
			switch (columnIndex) {
			// ------------------------------ Checkbox column ------------------------------
			case 0 : 
				// return null, the checkbox cell editor will handle this
				return null;
			// ------------------------------ Tooltip column ------------------------------
			case 1 : return type.getDescription();
			// The table has two columns, so this text appears only for a column index above 1.
			default: return MessageTypePrefs.TOOLTIPS_ERROR_COLINDEX.getMessage();
			}
		}
		
	}
}
