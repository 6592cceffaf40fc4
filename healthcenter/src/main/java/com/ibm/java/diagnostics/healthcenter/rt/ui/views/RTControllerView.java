/*
 * Builds a control strip with a read-only combo listing every registered real-time view plus Add,
 * Edit and Delete buttons for custom views, and keeps the combo in step with the shared view
 * registry. Picking a combo item makes that view active in the registry and notifies the shared
 * controller; the buttons run a blocking wizard on a ViewData object and then update the registry,
 * save custom views and rebuild or adjust the combo. The combo item order must match the
 * registry's view list order, because combo indexes are passed straight to the registry as view
 * indexes. The view listens for preference changes from construction until dispose and reloads the
 * combo when one arrives.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.views;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.display.DataDisplayer;
import com.ibm.java.diagnostics.healthcenter.gui.views.viewers.impl.CompositeView;
import com.ibm.java.diagnostics.healthcenter.rt.PreferenceChangeListener;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTCustomViewPreferenceHelper;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.RTPreferenceChangeEvent;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.CustomViewManageWizard;
import com.ibm.java.diagnostics.healthcenter.rt.ui.wizard.ViewData;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTView;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;
import com.ibm.java.diagnostics.healthcenter.rt.views.impl.RTCompositeView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;

public class RTControllerView extends CompositeView implements SelectionListener, PreferenceChangeListener {
	private static final String ADD_LABEL = RTLabels.LABEL_CONTROLLER_ADDCUSTOM;
	private static final String DELETE_LABEL = RTLabels.LABEL_CONTROLLER_DELETECUSTOM;
	private static final String EDIT_LABEL = RTLabels.LABEL_CONTROLLER_EDITCUSTOM;
	private static final String CATEGORY_LABEL = RTLabels.LABEL_CONTROLLER_SELECTVIEW;
	private static final String CUSTOM = RTLabels.LABEL_CONTROLLER_CUSTOM + ": ";
	private static final String COMPOSITE = RTLabels.LABEL_CONTROLLER_COMPOSITE + ": ";

	private static final RTViewController global = RTViewController.getInstance(); // shared controller notified when the active view changes

	public static final String ID = "com.ibm.java.diagnostics.healthcenter.rt.ui.views.RTControllerView";

	private static final String SYSTEM = RTLabels.LABEL_CONTROLLER_SYSTEM + ": ";

	private static RTViewRegistry registry = RTViewRegistry.getInstance();

	private Button addCustomView;

	private Button deleteCustomView;

	private Button editCustomView;

	private Combo tracePairs;

	/**
	 * Registers for preference changes so the combo can be rebuilt when the custom view store
	 * changes; dispose removes the registration.
	 */
	public RTControllerView() {
		RTViewController.getInstance().addPreferenceChangeListener(this);
	}

	/**
	 * Creates the view selector combo and the custom view buttons.
	 */
	@Override
	public void createPartControl(Composite parent) {
		// Create a parent composite onto which to place the rest of the SWT items
		Composite filterComposite = new Composite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		org.eclipse.swt.layout.GridData gd = new org.eclipse.swt.layout.GridData(GridData.FILL_BOTH
				| GridData.VERTICAL_ALIGN_CENTER);

		filterComposite.setLayoutData(gd);

		// Five columns match the middle row: label, combo, Delete, Edit and Add; the blank buffer
		// labels span all five.
		Layout filterLayout = new GridLayout(5, false);
		filterComposite.setLayout(filterLayout);
		filterComposite.setLayoutData(gd);

		Label topBuffer = new Label(filterComposite, SWT.NONE);
		topBuffer.setText(" \n \n ");

		gd = new org.eclipse.swt.layout.GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 5;
		topBuffer.setLayoutData(gd);

		// Label for the view selector
		Label viewLabel = new Label(filterComposite, SWT.NONE);
		viewLabel.setText(CATEGORY_LABEL);
		gd = new org.eclipse.swt.layout.GridData(GridData.VERTICAL_ALIGN_CENTER);
		viewLabel.setLayoutData(gd);

		tracePairs = new Combo(filterComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
		deleteCustomView = new Button(filterComposite, SWT.PUSH);
		deleteCustomView.setEnabled(false);
		editCustomView = new Button(filterComposite, SWT.PUSH);
		editCustomView.setEnabled(false);
		addCustomView = new Button(filterComposite, SWT.PUSH);
		addCustomView.setEnabled(true);

		// Assigned before the context menu is created, because createContextMenu receives this
		// composite.
		this.composite = filterComposite;

		// The combo is filled in registry order first, so the registry's active index can be
		// selected directly as a combo index.
		loadViewsFromRegistry();
		tracePairs.select(registry.getActiveViewIndex());
		gd = new org.eclipse.swt.layout.GridData(GridData.FILL_HORIZONTAL
				| GridData.VERTICAL_ALIGN_CENTER);
		tracePairs.setLayoutData(gd);

		deleteCustomView.setText(DELETE_LABEL);
		gd = new org.eclipse.swt.layout.GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_CENTER);
		deleteCustomView.setLayoutData(gd);

		editCustomView.setText(EDIT_LABEL);
		gd = new org.eclipse.swt.layout.GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_CENTER);
		editCustomView.setLayoutData(gd);
		
		addCustomView.setText(ADD_LABEL);
		gd = new org.eclipse.swt.layout.GridData(GridData.HORIZONTAL_ALIGN_END
				| GridData.VERTICAL_ALIGN_CENTER);
		addCustomView.setLayoutData(gd);

		Label bottomBuffer = new Label(filterComposite, SWT.NONE);
		bottomBuffer.setText(" \n \n ");

		gd = new org.eclipse.swt.layout.GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 5;
		bottomBuffer.setLayoutData(gd);

		tracePairs.addSelectionListener(this);
		addCustomView.addSelectionListener(this);
		editCustomView.addSelectionListener(this);
		deleteCustomView.addSelectionListener(this);
		updateDisplay();
		createContextMenu(composite);
		MenuManager menuManager = new MenuManager();
		IAction copyAction = actions.get(ActionFactory.COPY.getId());
		if (copyAction != null) {
			menuManager.add(copyAction);
		}
	}

	/**
	 * Appends one item per registered view at consecutive indexes from 0, so item n is registry
	 * view n. Composite views are tested first and always get the composite prefix; other views
	 * get the system or custom prefix from isSystemView, so a system view named Heap shows as the
	 * system label, a colon and Heap.
	 */
	private void loadViewsFromRegistry() {
		RTViewRegistry reg = RTViewRegistry.getInstance();
		Iterator<RTView> it = reg.getViewList().iterator();
		int index = 0;
		while (it.hasNext()) {
			RTView view = it.next();
			String itemName = null;
			if (view instanceof RTCompositeView) {
				itemName = COMPOSITE + view.getDisplayName();
			} else {
				itemName = ((view.isSystemView()) ? SYSTEM : CUSTOM) + view.getDisplayName();
			}
			tracePairs.add(itemName, index++);
		}
	}

	/*
	 * cleanup on dispose of view
	 */
	@Override
	public void dispose() {
		// Removes the preference listener after the superclass disposes, so a later preference
		// change is not delivered to this view.
		super.dispose();
		RTViewController.getInstance().removePreferenceChangeListener(this);
		if (tracePairs != null) {
			tracePairs.dispose();
		}
		if (addCustomView != null) {
			addCustomView.dispose();
		}
	}

	/*
	 * This view has no canvas.
	 */
	public Canvas getCanvas() {
		// Callers get null and must not expect a drawing surface from this view.
		return null;
	}

	@Override
	protected DataDisplayer instantiateDisplayer() {
		// Shows no data: display returns null, no save extensions are offered and saving or
		// printing does nothing.
		return new DataDisplayer() {

			@Override
			public Object display(List<Data> data, OutputProperties outputProperties) {
				return null;
			}

			@Override
			public void dispose() {
			}

			@Override
			public String[] getFileSaveExtensions() {
				return null;
			}

			@Override
			public void initialiseDisplayer(Composite composite) {
			}

			/*
			 * (non-Javadoc)
			 * @see com.ibm.java.diagnostics.common.extensions.display.DataDisplayer#isSaveAsDirectory()
			 */
			@Override
			public boolean isSaveAsDirectory() {
				return false;
			}

			/*
			 * (non-Javadoc)
			 * @see com.ibm.java.diagnostics.common.extensions.display.DataDisplayer#print(org.eclipse.swt.printing.Printer)
			 */
			@Override
			public void print(Printer printer) throws JavaDiagnosticsException {
			}

			/*
			 * (non-Javadoc)
			 * @see com.ibm.java.diagnostics.common.extensions.display.DataDisplayer#save(java.lang.String)
			 */
			@Override
			public void save(String fileName) throws JavaDiagnosticsException {
			}
		};
	}

	/**
	 * Refreshes the button states when the view gets the focus.
	 */
	@Override
	public void setFocus() {
		super.setFocus();
		enableButtons();
	}
	/**
	 * Called on focus and after each selection, add or delete, because the active view and its use
	 * count can change elsewhere; a null active view disables both buttons.
	 */
	private void enableButtons() {
		RTView activeView = RTViewRegistry.getInstance().getActiveView();
		if (activeView != null && !activeView.isSystemView()) {	// system views can't be edited or deleted
			editCustomView.setEnabled(true);
			deleteCustomView.setEnabled(activeView.getUseCount() <= 0);	// can only be deleted if not in use
		} else {
			editCustomView.setEnabled(false);
			deleteCustomView.setEnabled(false);
		}
	}

	protected List<Data> updateDataList(Data dataSet) {
		// Ignores the data set and always returns a new empty list, so this view never displays
		// data items.
		List<Data> dataToDisplay = new ArrayList<Data>();

		return dataToDisplay;
	}

	@Override
	public void widgetDefaultSelected(SelectionEvent event) {
		// A default selection, such as Enter in the combo, is handled exactly like a normal
		// selection.
		widgetSelected(event);
	}

	@Override
	public void widgetSelected(SelectionEvent event) {
		RTViewRegistry registry = RTViewRegistry.getInstance();
		if (event.getSource() == tracePairs) {
			// Works only because combo indexes equal registry indexes, as kept by
			// loadViewsFromRegistry.
			int index = tracePairs.getSelectionIndex();

			registry.setActiveViewIndex(index);
			RTView activeView = registry.getActiveView();
			enableButtons();
			String desc = activeView.getDescription();
			tracePairs.setToolTipText(desc);
			global.viewChanged();
		} else if (event.getSource() == addCustomView) {
			// The wizard fills this object in place and sets completed only when the user
			// finishes; a cancelled wizard leaves completed false and nothing changes.
			ViewData view = new ViewData();
			invokeViewEditorWizard(view);
			if (view.completed) {
				// A non-blank custom file is loaded into the registry and recorded as both the
				// session and the stored custom view store before the new view is added, so the
				// new view is saved into that store.
				if (view.customFile != null && view.customFile.trim().length() > 0) {
					registry.loadCustomViews(view.customFile, true, true);
					RTViewController.getInstance().getSessionPreferences().setCustomViewStore(view.customFile);
					new RTCustomViewPreferenceHelper().setCustomStore(view.customFile);
				}
				int index = registry.addCustomView(view);
				registry.saveCustomViews();
				// The combo is rebuilt instead of having one item appended, since loading a custom
				// file can add or reorder views; the index returned by addCustomView is valid in
				// the rebuilt list.
				tracePairs.removeAll();
				loadViewsFromRegistry();
				tracePairs.setFocus();
				tracePairs.select(index);
				enableButtons();
				global.viewChanged();
			}

		} else if (event.getSource() == editCustomView) {
			// Edits a ViewData built from the active view; the registry changes only if the wizard
			// completes, but the controller is notified either way.
			ViewData view = new ViewData(RTViewRegistry.getInstance().getActiveView());
			view.editMode = true;
			invokeViewEditorWizard(view);
			if (view.completed) {
				registry.modifyCustomView(view);
				registry.saveCustomViews();
			}
			global.viewChanged();
		} else if (event.getSource() == deleteCustomView) {
			// Read before removeCurrentView, which changes the active view; the old index is
			// needed to remove the matching combo item, and the returned index is the view to
			// select next.
			int currentIndex = registry.getActiveViewIndex();
			int nextIndex = registry.removeCurrentView();
			tracePairs.remove(currentIndex);
			tracePairs.setFocus();
			tracePairs.select(nextIndex);
			enableButtons();
			registry.saveCustomViews();
			global.viewChanged();
		}
	}

	/**
	 * The dialog blocks on open, so when this returns the ViewData already holds the wizard's
	 * result; create builds the dialog before open shows it.
	 */
	private void invokeViewEditorWizard(ViewData view) {
		Wizard wizard = new CustomViewManageWizard(view);
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setHelpAvailable(false);
		dialog.setBlockOnOpen(true);
		dialog.create();
		dialog.open();
	}

	@Override
	public void preferncesChanged(RTPreferenceChangeEvent pce) {
		// Any event with a non-null value for the empty key triggers a full reload that keeps the
		// current active index selected.
		if (pce.getNewValue("") != null) {
			int active = RTViewRegistry.getInstance().getActiveViewIndex();
			tracePairs.removeAll();
			loadViewsFromRegistry();
			tracePairs.select(active);
		}
	}
	
	@Override
	protected IAction constructCopyAction() {
		return new Action(){
			@Override
			public void run(){
				// Copies the combo's displayed text, including its prefix, to the clipboard as
				// plain text; the clipboard is disposed right after to release its platform
				// resources.
				TextTransfer textTransfer = TextTransfer.getInstance();
				Clipboard clipboard = new Clipboard(tracePairs.getDisplay());
				clipboard.setContents(
					new Object[]{tracePairs.getText()},
					new Transfer[]{textTransfer});
				clipboard.dispose();
			}
		};
	}
}
