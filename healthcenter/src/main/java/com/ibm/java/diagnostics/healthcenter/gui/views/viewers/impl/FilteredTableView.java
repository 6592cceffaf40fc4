package com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl;

import com.ibm.java.diagnostics.healthcenter.gui.listeners.StyledTextSelectionFocusListener;

import java.text.MessageFormat;
import java.util.regex.PatternSyntaxException;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.actions.ActionFactory;

/**
 * An abstract base class for filtered tables.
 * 
 */
public abstract class FilteredTableView extends TableView {

	private static final String BLANK_STRING = ""; //$NON-NLS-1$
	/**
	 * 13 is the carriage return that SWT reports for the main Enter key. Keypad Enter reports a
	 * different code and is not matched.
	 */
	private static final int ENTER_KEYCODE = 13;
	
	
	protected StyledText text;
	private StyledText errorMessage;

	
	/**
	 * @param parent Composite
	 * @param filterLabelText String
	 * @param filter AbstractTableFilter
	 */
	public void createPartControl(Composite parent, String filterLabelText, AbstractTableFilter filter) {
		
		//Create a final instance of the filter for use below
		final AbstractTableFilter finalFilter =filter;
		
		// Builds a row above the table: label, text field, Apply and Clear. The GridLayout column
		// count of 4 matches these four widgets, and the error row spans all 4. The GridData set
		// here takes effect only if parent uses a GridLayout.
		Composite filterComposite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		filterComposite.setLayoutData(gd);
		
		Layout filterLayout = new GridLayout(4, false);
		filterComposite.setLayout(filterLayout);
		
		Label filterLabel = new Label(filterComposite, SWT.NONE);
		filterLabel.setText(filterLabelText);
		gd = new GridData();
		filterLabel.setLayoutData(gd);
		
		text = new StyledText(filterComposite, SWT.BORDER | SWT.SINGLE);
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		text.addFocusListener(new StyledTextSelectionFocusListener());
		
		// Create the 'Apply' button
		final Button applyButton = new Button(filterComposite, SWT.PUSH);
		// Apply is enabled by any edit and disabled again after each apply.
		applyButton.setEnabled(false);
		
		// Create the 'Clear' button
		final Button clearButton = new Button(filterComposite, SWT.PUSH);
		// Clear is enabled only after a non-empty filter has been applied.
		clearButton.setEnabled(false);
		
		// The table composite is created after the filter row, so it appears below it in parent.
		createComposite(parent);
		
		gd = new GridData(GridData.FILL_BOTH);
		composite.setLayoutData(gd);
		
		// This menu belongs to the table. The filter text gets its own menu below.
		createContextMenu(composite);
		
		MenuManager menuManager = new MenuManager();
		
		// Cut and copy are added only if they were registered. Paste is always built here.
		IAction cutAction = actions.get(ActionFactory.CUT.getId());
		if (cutAction != null) {
			menuManager.add(cutAction);
		}
		
		IAction copyAction = actions.get(ActionFactory.COPY.getId());
		if (copyAction != null) {
			menuManager.add(copyAction);
		}

		IAction pasteAction = constructPasteAction();
		addGlobalMenuItem(ActionFactory.PASTE, pasteAction, menuManager);
		
		// Create context menu for the filter text area
		Menu menu = menuManager.createContextMenu(text);
		text.setMenu(menu);
				
		// Listens for changes to the text field contents
		text.addModifyListener( new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				
				// Enables the apply button
				applyButton.setEnabled(true);
			}
		});
		
		// Listens for keyboard actions on the text field
		text.addKeyListener(new KeyListener() {
			public void keyPressed(KeyEvent e) {
				
				// Filters the table (in effect this is the same as clicking the apply button)
				switch (e.keyCode)
				{
				case ENTER_KEYCODE:
					
					// Pressing Enter does the same as clicking Apply.
					setAndApplyFilter(finalFilter);
					
					// Enables the clear button
					if (!text.getText().equals(BLANK_STRING)) {
						clearButton.setEnabled(true);
					} else {
						clearButton.setEnabled(false);
					}
					
					// Disables the apply button
					applyButton.setEnabled(false);
				}
			}

			public void keyReleased(KeyEvent e) {}
		});
		
		text.setSize(100, 10);
		
		gd = new GridData(GridData.FILL_HORIZONTAL);
		text.setLayoutData(gd);
		
		// Implements the action associated with the apply button
		applyButton.addSelectionListener(new  SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				// Default selection goes through the same handler as a click.
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {
				
				setAndApplyFilter(finalFilter);
				
				applyButton.setEnabled(false);
				
				// Enables the clear button if there is a filter to clear
				if (!text.getText().equals(BLANK_STRING)) {
					clearButton.setEnabled(true);
				} else {
					clearButton.setEnabled(false);
				}
			}
			
		});
		applyButton.setText(Messages.getString("FilteredTableView.apply")); //$NON-NLS-1$
				
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		applyButton.setLayoutData(gd);
	
		// Implements the action associated with the clear button
		clearButton.addSelectionListener(new  SelectionListener() {

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
				widgetSelected(e);
			}

			@Override
			public void widgetSelected(SelectionEvent e) {				
				// setText fires the modify listener, which enables Apply. It is disabled again at
				// the end of this handler, so that step must stay last.
				text.setText(BLANK_STRING);
				
				setAndApplyFilter(finalFilter);
				
				clearButton.setEnabled(false);
				applyButton.setEnabled(false);
			}
			
		});
		
		clearButton.setText(Messages.getString("FilteredTableView.clear")); //$NON-NLS-1$
		
		gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		clearButton.setLayoutData(gd);
		
		updateDisplay();
		
	}
	
	/**
	 * Requests that the table applies the filter supplied.
	 * 
	 * @param filter AbstractTableFilter
	 */
	public abstract void applyFilter(AbstractTableFilter filter);
	
	/**
	 * Changes the filterString in the filter and calls apply.
	 * @param finalFilter AbstractTableFilter
	 */
	private void setAndApplyFilter(AbstractTableFilter finalFilter) {
		
		// Any earlier error row is removed before each attempt, so a valid filter clears the
		// message. Both parent and grandparent are laid out again so the space is given back.
		if (errorMessage != null) {
			// Remove any error message currently being displayed
			errorMessage.dispose();
			errorMessage = null;
			text.getParent().layout();
			text.getParent().getParent().layout();
		}
		
		
		try {
			// An invalid pattern throws before applyFilter, so the table keeps its previous
			// filter.
			finalFilter.setFilterString(text.getText());
			
			applyFilter(finalFilter);
			
		} catch (PatternSyntaxException pse) {

			// The old row was disposed at the start, so a new error row is created on each failed
			// attempt.
			if (errorMessage == null) {
				// Display a message on the screen with the error
				errorMessage = new StyledText(text.getParent(), SWT.NONE);
				errorMessage.setEditable(false);
				errorMessage.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
				errorMessage.setForeground(text.getDisplay().getSystemColor(SWT.COLOR_RED));

				GridData gd = new GridData();
				// The message spans all four columns, in its own row beneath the filter controls.
				gd.horizontalSpan = 4;
				errorMessage.setLayoutData(gd);
			}
			
			String template = Messages.getString("FilteredTableView.not.valid.regex"); //$NON-NLS-1$
			// The localized regex error is passed to the template as argument 0.
			String message = MessageFormat.format(template, pse.getLocalizedMessage());
			errorMessage.setText(message);
			
			// Recompute layout
			errorMessage.getParent().layout();
			// The grandparent is laid out too, so the table area shrinks to make room for the new
			// row.
			errorMessage.getParent().getParent().layout();
			
		}
	}
}
