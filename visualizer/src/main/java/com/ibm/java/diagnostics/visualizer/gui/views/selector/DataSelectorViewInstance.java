/*
 * Scrollable panel that lets the user pick a data category from a drop-down and switch each tuple
 * in it on or off with a check box. refreshCategoryList gathers the non-hidden categories from the
 * data set's representative data, keeps the earlier selection where it can, and calls
 * categorySelected. categorySelected rebuilds tupleActions, then drawCheckBoxes brings the check
 * boxes in line with them. This object listens to the combo and to every check box; a click finds
 * the action with the same label and runs it while output property notifications are held back.
 * refresh runs on construction and whenever the view is shown.
 */
package com.ibm.java.diagnostics.visualizer.gui.views.selector;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.gui.actions.FieldAction;
import com.ibm.java.diagnostics.visualizer.gui.actions.TupleFieldAction;
import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.util.Messages;
import com.ibm.java.diagnostics.visualizer.gui.views.DataSetViewInstance;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;

public class DataSelectorViewInstance extends DataSetViewInstance implements
		SelectionListener {
	private Composite scrollingComposite;
	private Combo categoryList;
	private Group boxGroup;
	private FieldAction[] tupleActions;
	/**
	 * Starts empty so the first drawCheckBoxes has nothing to reuse or dispose; slots may be null.
	 */
	private Button[] dataButtons = new Button[0];
	private static final String[] STRING_TEMPLATE_ARRAY = new String[0];
	private static final String HIDDEN = DataFactory.HIDDEN;	

	public DataSelectorViewInstance(Composite parent,
			GCAndMemoryVisualizerTabbedEditor editor) {
		super(parent, editor);

		createUIElements();
		addListeners();
		refresh();
	}
	
	private void addListeners() {
		categoryList.addSelectionListener(this);
	}

	private void createUIElements() {
		// The content composite sits inside this scrolled view, and its computed size goes to
		// setMinSize so scrollbars appear when the check boxes outgrow the view.
		scrollingComposite = new Composite(this, SWT.NONE);
		this.setContent(scrollingComposite);
		
		GridLayout dataSelectorLayout = new GridLayout();
		dataSelectorLayout.numColumns = 1;
		scrollingComposite.setLayout(dataSelectorLayout);
		
		Label categoryLabel = new Label(scrollingComposite, SWT.NONE);
		categoryLabel.setText(Messages.getString("DataSelectorViewInstance.data.category")); //$NON-NLS-1$
		categoryList = new Combo(scrollingComposite, SWT.DROP_DOWN|SWT.READ_ONLY);
		categoryList.getAccessible().addAccessibleListener(new AccessibleAdapter() {			
			@Override
			public void getName(AccessibleEvent e) {
				e.result = Messages.getString("DataSelectorViewInstance.data.category"); //$NON-NLS-1$
			}
		});
		
		
		boxGroup = new Group(scrollingComposite, SWT.SHADOW_IN);
		boxGroup.setText(Messages.getString("DataSelectorViewInstance.data.items")); //$NON-NLS-1$

		refreshCategoryList();
		
		GridLayout boxGroupLayout = new GridLayout();
		boxGroupLayout.numColumns = 1;
		boxGroupLayout.makeColumnsEqualWidth = false;
		boxGroupLayout.horizontalSpacing = 0;
		
		boxGroup.setLayoutData(createStandardGridData());

		boxGroup.setLayout(boxGroupLayout);
	}
	
	@Override
	public void setVisible (boolean visible) {
		if (visible) {
			// Refreshing before showing makes the categories and check boxes match the current
			// data when the view reappears.
			refresh();
		}
		super.setVisible(visible);		
	}

	private void refreshCategoryList() {
		String currentCategory = null;
		// The old selection is read first because setItems replaces the items.
		int selectedIndex = categoryList.getSelectionIndex();
		if (selectedIndex >= 0) {
			currentCategory = categoryList.getItem(categoryList.getSelectionIndex());
		}
		// The set drops categories shared by several kinds of data, and its iteration order, which
		// is also the combo order, is not sorted.
		Set<String> categories = new HashSet<String>();

		AggregateData data = dataSet.getRepresentativeData();

		if (data != null) {
			UnstructuredData[] unstructuredData = data.getUnstructuredData();
			for (int i = 0; i < unstructuredData.length; i++) {
				String category = unstructuredData[i].getCategory();
				// Any category whose name contains HIDDEN is left out of the list.
				if (category.indexOf(HIDDEN) == -1) {
					categories.add(category);
				}
			}
			StructuredData[] structuredData = data.getStructuredData();
			for (int i = 0; i < structuredData.length; i++) {
				String category = structuredData[i].getCategory();
				if (category.indexOf(HIDDEN) == -1) {
					categories.add(category);
				}
			}
			TupleData[] tuples = data.getTupleData();
			for (int i = 0; i < tuples.length; i++) {
				String category = tuples[i].getCategory();
				if (category.indexOf(HIDDEN) == -1) {
					categories.add(category);
				}
			}
		}
		categoryList.setItems(categories.toArray(STRING_TEMPLATE_ARRAY));
		categoryList.pack();
		// If the old category is gone, nothing is selected and the check boxes stay as they were;
		// with no earlier selection, the first item is chosen.
		if (currentCategory != null) {
			for (int i = 0; i < categoryList.getItemCount(); i++) {
				if (currentCategory.equals(categoryList.getItem(i))) {
					categoryList.select(i);
					categorySelected();
					return;
				}
			}
		} else {
			if (categoryList.getItemCount() > 0) {
				categoryList.select(0);
				categorySelected();
			}
		}
	}
	
	private void categorySelected() {
		String category = categoryList.getItem(categoryList.getSelectionIndex());
		createTupleActions(category, dataSet, outputProperties);
		drawCheckBoxes();
	}

	@Override
	public void widgetSelected(SelectionEvent e) {
		if (e.getSource() == categoryList) {
			categorySelected();
		} else if (e.getSource().getClass().equals(Button.class)) {
			for (Button checkBox : dataButtons) {
				if (e.getSource() == checkBox) {
					// Notifications are held back while the action changes properties, and
					// listeners then get a single notification.
					outputProperties.disableNotifications();
					for (FieldAction action : tupleActions) {
						// Matches by label, ignoring case, and stops at the first match.
						if (checkBox.getText().equalsIgnoreCase(action.getText()) ) {
							action.setChecked(checkBox.getSelection());
							action.run();
							break;
						}
					}
					outputProperties.notifyListeners();
					outputProperties.enableNotifications();		
				}
			}
		} else {
			return;
		}
	}

	private void createTupleActions(String category, DataSet dataSet, OutputProperties properties) {		
		// Sorting by display name puts the check boxes in alphabetical order.
		TupleData[] tuples = dataSet.getRepresentativeData().getTupleData(); 
		
		Arrays.sort(tuples, new Comparator<TupleData>() {
			@Override
			public int compare (TupleData o1, TupleData o2) {
				return o1.getDisplayName().compareTo(o2.getDisplayName());
			}
		});
		
		// The array is sized for all tuples, but only those in the category are packed at the
		// front; e.g. 5 tuples with 2 in the category give two actions followed by three nulls,
		// which drawCheckBoxes skips.
		tupleActions = new FieldAction[tuples.length];
		int j = 0;

		for (int i = 0; i < tuples.length; i++ ) {
			if (category.equals(tuples[i].getCategory())) {
				FieldAction fieldAction;
				fieldAction = new TupleFieldAction(tuples[i], properties, false);
				tupleActions[j] = fieldAction;
				j++;
			}
		}
	}

	/**
	 * Show a check box for each tuple action, reusing existing check boxes
	 * and disposing those no longer needed.
	 */
	private void drawCheckBoxes() {
		// i advances only for non-null actions, so buttons fill the front of newButtons and any
		// trailing slots stay null.
		Button [] newButtons = new Button[tupleActions.length];

		int i = 0;
		for (FieldAction action : tupleActions) {
			if (action == null) {
				continue;
			}

			newButtons[i] = null;
			for (Button checkBox : dataButtons) {
				if (checkBox == null) {
					continue;
				}
				// An existing check box is reused when its text exactly equals the action's text,
				// so the widget stays and only its check mark is updated.
				if (action.getText().equals(checkBox.getText())) {
					newButtons[i] = checkBox;
					break;
				}
			}
			
			if (newButtons[i] == null) {
				Button checkBox = new Button(boxGroup, SWT.CHECK);
				checkBox.setText(action.getText());
				checkBox.addSelectionListener(this);
				checkBox.addKeyListener(this);
				newButtons[i] = checkBox;
			}
	
			// The check mark mirrors the action's current state whether the box is new or reused.
			newButtons[i].setSelection(action.isChecked());
			i++;
		}

		// Each old check box not carried into newButtons is unhooked and disposed so it leaves the
		// group.
		for (Button oldButton : dataButtons) {
			if (oldButton == null) {
				continue;
			}

			boolean disposeButton = true;

			for (Button newButton : newButtons) {
				if (newButton == null) {
					continue;
				}

				if (newButton == oldButton) {
					disposeButton = false;
					break;
				}
			}

			if (disposeButton) {
				oldButton.removeSelectionListener(this);
				oldButton.removeKeyListener(this);
				oldButton.dispose();
			}
		}

		dataButtons = newButtons;

		// Laying out from the inside out and then recomputing the minimum size lets the scrolled
		// area fit the new set of boxes.
		boxGroup.layout();
		scrollingComposite.layout();
		this.layout();

		this.setMinSize(scrollingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	@Override
	public void refresh() {
		refreshCategoryList();
		this.setMinSize(scrollingComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	@Override
	public void widgetDefaultSelected(SelectionEvent e) {
		// Default selection, such as pressing Enter, is handled like a normal selection.
		widgetSelected(e);
	}
}
