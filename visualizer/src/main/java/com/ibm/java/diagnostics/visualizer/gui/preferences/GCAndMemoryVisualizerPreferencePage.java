package com.ibm.java.diagnostics.visualizer.gui.preferences;

import com.ibm.java.diagnostics.visualizer.gui.menus.DataMenuWrangler;
import com.ibm.java.diagnostics.visualizer.gui.preferences.composites.ValidatingComposite;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page implementation
 *
 */
public abstract class GCAndMemoryVisualizerPreferencePage extends PreferencePage
							implements Preferences.IPropertyChangeListener, IWorkbenchPreferencePage {


	private static final String PERFORM_OK_METHOD = "performOk";
	private final String className = getClass().getName();

	private final static Logger TRACE = LogFactory.getTrace(DataMenuWrangler.class);
	
	/**
	 * The list of {@link ValidatingComposite}s connected to this page (if any)
	 */
	private List<ValidatingComposite> composites = null;
	
	/**
	 * The first invalid composite found, so setVisible can move focus to it. It is null while the
	 * page is valid.
	 */
	private ValidatingComposite invalidValidatingComposite = null;
	
	/**
	 * The preferences in this page's scope
	 */
	private SmartPreferences preferences;

	/**
	 * Label for this preference page
	 */
	private Label label;

	/**
	 * Create a new instance of a preference page
	 */
	protected GCAndMemoryVisualizerPreferencePage () {
			//NOP
	}	
	
	/**
	 * Create a label for this preference page
	 * @param parentComposite The parent composite
	 */
	private void createLabel(Composite parentComposite) {
		label = new Label(parentComposite, SWT.NONE);
		label.setText(getLabel());
		parentComposite.layout();
		parentComposite.redraw();
	}

	/**
	 * @return the page's label
	 */
	protected abstract String getLabel();
	
	/**
	 * Add a {@link ValidatingComposite} to this page
	 * @param composite A newly created composite
	 */
	protected void addComposite(ValidatingComposite composite) {
		// Created lazily here, and replaced by refreshContents on every rebuild.
		if (composites == null) {
			composites = new ArrayList<ValidatingComposite>();
		}
		composites.add(composite);
		// Called as soon as the composite is added. Wiring to the page and the store, and loading,
		// happen later in initialise().
		composite.initialise();
	}

	/**
	 * Check the state of the page.  If it is invalid, remember the control that
	 * is invalid
	 */
	protected void checkState() {
		// Stops at the first invalid composite, so the order in which composites were added
		// decides which one gets focus.
		boolean valid = true;
		invalidValidatingComposite = null;
		if (composites != null) {
			int size = composites.size();
			for (int ii = 0; ii < size; ++ii) {
				ValidatingComposite composite = composites.get(ii);
				valid = valid && composite.isValid();
				if (!valid) {
					invalidValidatingComposite = composite;
					break;
				}
			}
		}
		setValid (valid);
	}

	@Override
	public void init(IWorkbench arg0) {
	}
	
	
	@Override
	protected Control createContents (Composite parent) {
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginHeight = 0;
        layout.marginWidth = 0;
		parent.setLayout (layout);
		
		// Builds the label and composites first. The filler below fills the remaining space, which
		// keeps them at the top.
		refreshContents(parent);
		
		Label filler = new Label(parent, SWT.NONE);
		GridData layoutData = new GridData(GridData.FILL_BOTH);
		layoutData.grabExcessHorizontalSpace = true;
		filler.setLayoutData(layoutData);
		

		return parent;
	}


	protected void addListeners() {
		// DO NOTHING
	}

	/**
	 * Discards the old composite list and disposes every existing child, so the page can be
	 * rebuilt by calling this again. The order matters: creation, then wiring and loading in
	 * initialise, then addListeners, which may override loaded values, then checkState on the
	 * final values.
	 */
	protected void refreshContents(Composite parent) {
		composites = new ArrayList<ValidatingComposite>();
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; ++i) {
			children[i].setVisible(false);
			children[i].dispose();
		}
		createLabel(parent);
		createComposites(parent);
		initialise();
		addListeners();
		checkState();
	}
	

	/**
	 * Override this to add components to the parent composite
	 * @param parent The composite to which to add the components
	 */
	protected abstract void createComposites (Composite parent);
	
	/*
	 * @see DialogPage#dispose()
	 */
	public void dispose() {
		// Detaches every composite from the page, the listener and the store, so none of them
		// calls back into a disposed page.
		super.dispose();
		if (label != null) {
			label.dispose();
		}
		
		if (composites != null) {
			Iterator<ValidatingComposite> e = composites.iterator();
			while (e.hasNext()) {
				ValidatingComposite pe = e.next();
				pe.setPage(null);
				pe.setPropertyChangeListener(null);
				pe.setPreferenceStore(null);
			}
		}
	}
	
	/**
	 * Initializes states of the controls.
	 */
	protected void initialise () {
 		if (composites != null) {
			Iterator<ValidatingComposite> e = composites.iterator();
 			while (e.hasNext()) {
 				ValidatingComposite vc = e.next();
 				vc.setPage(this);
 				vc.setPropertyChangeListener(this);
 				// The store is created on first use by getPreferences.
 				vc.setPreferenceStore(getPreferences());
 				vc.load();
 			}
 		}
	}

	/**
	 * Performs special processing when this page's Defaults button has
	 * been pressed.
	 */
	protected void performDefaults() {
			
		if (composites != null) {
			Iterator<ValidatingComposite> e = composites.iterator();
			while (e.hasNext()) {
				ValidatingComposite pe = e.next();
				pe.loadDefault();
			}
		}

		// Defaults can change validity, so the state and the Apply button are recomputed.
		checkState();
		updateApplyButton();
	}

	/*
	 * @see IPreferencePage#performOk()
	 */
	public boolean performOk () {
		TRACE.entering(className, PERFORM_OK_METHOD);
			if (composites != null) {
 			Iterator<ValidatingComposite> e = composites.iterator();
 			while (e.hasNext()) {
 				ValidatingComposite pe = e.next();
 				// Every composite writes its value. This always returns true, whatever the
 				// composites hold.
 				pe.store();
 				pe.setPresentsDefaultValue(false);
 			}
 		}		
 		TRACE.exiting(className, PERFORM_OK_METHOD);
		return true;
	}
	
	public void propertyChange(Preferences.PropertyChangeEvent event) {
		// Only validity changes matter here; other property events are ignored.
		if (event.getProperty().equals(FieldEditor.IS_VALID)) {
			boolean newValue = ((Boolean) event.getNewValue()).booleanValue();
			// If the new value is true then we must check all field editors.
			// If it is false, then the page is invalid in any case.
			if (newValue) {
				checkState();
			} else {
				// The cast requires every event source to be a ValidatingComposite.
				invalidValidatingComposite = (ValidatingComposite) event.getSource();
				setValid(newValue);
			}
		}
	}
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus goes to the composite recorded by the last checkState or invalid event.
			if (invalidValidatingComposite != null) {
				invalidValidatingComposite.setFocus();
			}
		}
	}
	
	/* (non-Javadoc)
	 * Method declared on IPreferencePage.
	 */
	public Point computeSize() {
		// -1 is SWT.DEFAULT for both hints, asking for the preferred size. true discards cached
		// layout data.
		return getControl().computeSize(-1, -1, true);
	}
	
	/**
	 * Creates a new instance of the {@code SmartPreferences} that's used as the scope
	 * for this page's contents.
	 * 
	 * @return the preferences for this page
	 */
	protected abstract SmartPreferences instantiatePreferences();
	
	/**
	 * @return the preferences associated with this Preferences Page
	 */
	protected SmartPreferences getPreferences() {
		// The subclass supplies the store once, on the first request, and it is kept for the life
		// of the page.
		if (preferences == null) {
			preferences = instantiatePreferences();
		}
		return preferences;
	}
	
	/**
	 * Sets the page's title.
	 * @param title The page's title
	 */
	@Override
	public void setTitle(String title) {
		super.setTitle(title);
	}
	
	@Override
	public String toString() {
		return getTitle();
	}
	
	/**
	 * Notifies the page control's help listeners.
	 */
	@Override
	public void performHelp() {
		getControl().notifyListeners(SWT.Help, new Event());
	}
	
	/**
	 * Resizes the page's control, if it has been created.
	 * @param size The new size
	 */
	@Override
	public void setSize(Point size) {
		// Ignored until createContents has produced the control.
		Control control = getControl();
		if (control != null) {
			control.setSize(size);
		}
	}
	
}
