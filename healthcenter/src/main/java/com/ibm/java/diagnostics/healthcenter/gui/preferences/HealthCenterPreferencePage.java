/*
 * Base for the preference pages. A subclass supplies a label, a preferences helper and its fields.
 * createContents builds a one-column body, and refreshContents fills it, binding every field to
 * this page, to this page as property listener, and to the helper's Preferences before loading it.
 * Validity changes arrive through propertyChange and checkState, which disable the page at the
 * first invalid field and remember it for focusing. OK and Apply store every field. Messages and
 * error messages share one stack, so clearing one reveals the previous one.
 */
package com.ibm.java.diagnostics.healthcenter.gui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.composites.ValidatingComposite;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferencePage;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public abstract class HealthCenterPreferencePage extends PreferencePage implements
		IPreferencePage, IPropertyChangeListener, IWorkbenchPreferencePage 
{
    private static final String PERFORM_OK_METHOD = "performOk"; //$NON-NLS-1$
	private final String className = this.getClass().getName();
	private PreferencesHelper helper;
	private static final Logger TRACE = LogFactory.getTrace(HealthCenterPreferencePage.class);
	
    private List<ValidatingComposite> composites = null;
    private ValidatingComposite invalidValidatingComposite = null;
    protected Composite body;
    private Preferences preferences;
    private Stack<String> errorMessages = new Stack<String>(); 
    
    /**
     * Both calls run before any subclass instance field is initialised, so getLabel and
     * instantiatePreferenceHelper may rely only on static state or newly created objects, as the
     * shown subclasses do.
     */
    protected HealthCenterPreferencePage()
	{
		super();
		helper = instantiatePreferenceHelper();
		setDescription(getLabel());
	}
    
    protected abstract String getLabel();
    
	/**
	 * The list is created lazily; refreshContents resets it before createComposites, so only
	 * fields registered there are later bound, validated and stored.
	 */
	protected void addComposite(ValidatingComposite composite) 
	{
		if (null == composites) {
			composites = new ArrayList<ValidatingComposite>();
		}
		composites.add(composite);
		composite.initialise();
	}

	/**
	 * Scans fields in registration order and stops at the first invalid one. With A valid, B
	 * invalid and C invalid, only B is remembered for focus. Enablements are adjusted before the
	 * page's valid state is set.
	 */
	protected void checkState() 
	{
		boolean valid = true;
		invalidValidatingComposite = null;
		if (null != composites) {
			Iterator iterator = composites.iterator();
			while (iterator.hasNext()) {
				ValidatingComposite composite = (ValidatingComposite)iterator.next();
				valid = valid && composite.isValid();
				if (!valid) 
				{
					invalidValidatingComposite = composite;
					break;
				}
			}
		}
		adjustEnablements();
		setValid(valid);
	}

	protected void refreshLayout()
	{
		body.layout(); 
		body.redraw();
	}

    @Override
	protected Control createContents(Composite parent) 
    {    	
        body = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        body.setLayout(layout);
        refreshContents();
        return body;
    }
    
    /**
     * Order matters: old controls are disposed before the subclass builds new ones, initialise
     * binds the store before each load, and checkState then reflects the loaded values.
     */
    protected void refreshContents() 
    {
    	composites = new ArrayList<ValidatingComposite>();
		Control[] controls = body.getChildren();
		for (int i = 0; i < controls.length; i++)
		{
			controls[i].setVisible(false);
			controls[i].dispose();
		}
        createComposites(body);
        initialise();
        checkState();
    }

    protected abstract void createComposites(Composite parent);

	/**
	 * Detaches every field from the page, the listener and the store so none keeps referring to a
	 * disposed page.
	 */
	@Override
	public void dispose() 
	{
		super.dispose();
		if (null != composites) 
		{
			Iterator<ValidatingComposite> e = composites.iterator();
			while (e.hasNext())
			{
				ValidatingComposite pe = e.next();
				pe.setPage(null);
				pe.setPropertyChangeListener(null);
				pe.setPreferenceStore(null);
			}
		}
	}

	protected void initialise() 
	{
		if (null != composites)
		{
			Iterator<ValidatingComposite> e = composites.iterator();
			while (e.hasNext()) {
				ValidatingComposite vc = e.next();
				vc.setPage(this);
				vc.setPropertyChangeListener(this);
				vc.setPreferenceStore(getPreferences());
				vc.load();
			}
		}
	}

	/**
	 * Defaults are re-established through the helper before each field reloads its default value,
	 * then the page is revalidated.
	 */
	@Override
	protected void performDefaults() 
	{
		helper.initializeDefaultPreferences();
		if (null != composites) 
		{
			Iterator<ValidatingComposite> e = composites.iterator();
			while (e.hasNext()) 
			{
				ValidatingComposite pe = e.next();
				pe.loadDefault();
			}
		}
		checkState();
	}

	protected void adjustEnablements() {}

	public void init(IWorkbench workbench) 
	{
	}

	@Override
	public boolean performOk() 
	{
		TRACE.entering(className, PERFORM_OK_METHOD);
		storeValues();
		TRACE.exiting(className, PERFORM_OK_METHOD);
		return super.performOk();
		
	}

	/**
	 * Besides storing, marks each field as no longer presenting its default value.
	 */
	private void storeValues() 
	{
		if (null != composites) 
		{
			Iterator<ValidatingComposite> e = composites.iterator();
			while (e.hasNext()) 
			{
				ValidatingComposite pe = e.next();
				pe.store();
				pe.setPresentsDefaultValue(false);
			}
		}
	}

	/**
	 * A field turning valid triggers a full rescan, because another field may still be invalid. A
	 * field turning invalid is recorded and disables the page without a scan.
	 */
	@Override
	public void propertyChange(PropertyChangeEvent event) 
	{
		if (event.getProperty().equals(FieldEditor.IS_VALID)) 
		{
			boolean newValue = ((Boolean) event.getNewValue()).booleanValue();
			if (newValue)
			{
				checkState();
			} 
			else 
			{
				invalidValidatingComposite = (ValidatingComposite) event.getSource();
				setValid(newValue);
			}
		}
	}

    @Override
	public void setVisible(boolean visible) 
    {
        super.setVisible(visible);
        if (visible && (null != invalidValidatingComposite)) 
        {
            invalidValidatingComposite.setFocus();
        }
    }
    
    protected abstract PreferencesHelper instantiatePreferenceHelper();
        
	protected Preferences getPreferences() 
	{
		if (null == preferences) 
		{
			preferences = helper.getPreferences();
		}
		return preferences;
	}

	@Override
	protected void performApply() 
	{
		storeValues();
		super.performApply();
	}
	
	@Override
	public String toString() 
	{
		return getTitle();
	}
	
	@Override
	public void performHelp() 
	{
		getControl().notifyListeners(SWT.Help, new Event());
	}
	
	/**
	 * A non-null message is pushed and a null one pops the top. So setErrorMessage("A"),
	 * setErrorMessage("B"), then clearErrorMessage pops B and shows A again; setMessage uses the
	 * same stack.
	 */
	@Override
	public void setErrorMessage(String msg)
    {
    	if (msg != null)
    		errorMessages.push(msg);
    	else if (!errorMessages.isEmpty())
    		errorMessages.pop();
    	super.setErrorMessage(msg);
    }
	
	@Override
	public void setMessage(String msg)
    {
    	if (msg != null)
    		errorMessages.push(msg);
    	else if (!errorMessages.isEmpty())
    		errorMessages.pop();
    	super.setMessage(msg);
    }
    
    /**
     * Pops the current entry and shows the one beneath it, or nothing once the stack is empty; on
     * an empty stack it just clears the display.
     */
    public void clearErrorMessage()
    {
    	String newMessage = null;
    	if (errorMessages.size() > 0) {
    		errorMessages.pop();
    		if (errorMessages.size() > 0)
    			newMessage = errorMessages.peek();
    	}
    	super.setErrorMessage(newMessage);
    }
    
    public void clearMessage()
    {
    	String newMessage = null;
    	if (errorMessages.size() > 0) {
    		errorMessages.pop();
    		if (errorMessages.size() > 0)
    			newMessage = errorMessages.peek();
    	}
    	super.setMessage(newMessage);
    }

	protected abstract boolean isReparsingRequired() ;
}
