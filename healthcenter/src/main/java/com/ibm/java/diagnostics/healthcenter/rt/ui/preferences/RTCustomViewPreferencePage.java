/*
 * Preference page for choosing a custom view store, whose OK handling copies the saved value into
 * the session preferences and may reload custom views. After the base page saves, mergeCustomViews
 * reads the stored value through a fresh helper and compares it with the session copy. A blank or
 * unchanged value only refreshes the session copy. A real change may first ask whether to keep
 * existing custom views, then loads views from the new location and sends an event to the view
 * controller.
 */
package com.ibm.java.diagnostics.healthcenter.rt.ui.preferences;

import com.ibm.java.diagnostics.common.datamodel.impl.preferences.PreferencesHelper;
import com.ibm.java.diagnostics.healthcenter.gui.preferences.HealthCenterPreferencePage;
import com.ibm.java.diagnostics.healthcenter.rt.Messages;
import com.ibm.java.diagnostics.healthcenter.rt.RTLabels;
import com.ibm.java.diagnostics.healthcenter.rt.RTViewController;
import com.ibm.java.diagnostics.healthcenter.rt.SessionPreferences;
import com.ibm.java.diagnostics.healthcenter.rt.ui.preferences.composites.FileValidatingComposite;
import com.ibm.java.diagnostics.healthcenter.rt.views.RTViewRegistry;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Composite;

public class RTCustomViewPreferencePage extends HealthCenterPreferencePage {

	private static final String NEWLINE = "\n";

	public RTCustomViewPreferencePage() {
		super();
		
	}
	
	protected void createComposites(Composite parent) {
		FileValidatingComposite fileLocation = new FileValidatingComposite("", RTLabels.LABEL_PREFERENCE_CUSTOMSTORE, parent);
		this.addComposite(fileLocation);
	}

	@Override
	protected String getLabel() {
		return RTLabels.LABEL_DIAGNOSTIC_PREFERENCES_TITLE;
	}

	@Override
	protected PreferencesHelper instantiatePreferenceHelper() {
		return new RTCustomViewPreferenceHelper();
	}

	@Override
	protected boolean isReparsingRequired() {
		return false;
	}
	
	@Override
	public boolean performOk() {
		// The merge runs only when the base save succeeds, so the helper created in
		// mergeCustomViews reads the value that was just stored.
		boolean retValue = super.performOk();
		if (retValue) {
			mergeCustomViews();
		}
		return retValue;
	}
	
	private void mergeCustomViews() {
		//refresh sessionPreferences with new preferences, and merge custom views.
		RTCustomViewPreferenceHelper helper = new RTCustomViewPreferenceHelper();
		RTViewController controller = RTViewController.getInstance();
		SessionPreferences sPrefs = controller.getSessionPreferences();

		String newValue = helper.getCustomStore();
		String oldValue = sPrefs.getCustomViewStore();
		
		RTViewRegistry registry = RTViewRegistry.getInstance();
		
		// With a blank new value or an unchanged value, only the session copy is updated and no
		// views are reloaded and no event is sent.
		if (newValue.trim().length() == 0 || newValue.equals(oldValue)) {
			sPrefs.setCustomViewStore(newValue.trim());
			return;
		}
		
		boolean retainOld = true;
		boolean performSave = false;
		
		// The question is asked only when custom views are already registered; otherwise old views
		// are kept by default and no save is requested.
		if (registry.hasCustomViews()) {
			String title = Messages.getString("rt.DiagnosticsPreferencePage.confirm.title");
			
			String message = Messages.getString("rt.DiagnosticsPreferencePage.confirm.message1") + NEWLINE;
			message += Messages.getString("rt.DiagnosticsPreferencePage.confirm.message2") + NEWLINE;
			message += Messages.getString("rt.DiagnosticsPreferencePage.confirm.message3") + NEWLINE;
			message += Messages.getString("rt.DiagnosticsPreferencePage.confirm.message4");
			
			String[] buttonNames = new String[] {RTLabels.LABEL_CONFIRMER_YES, RTLabels.LABEL_CONFIRMER_NO};
			
			// The last argument makes the second button, No, the default, so pressing Enter
			// replaces the existing views.
			MessageDialog dialog = new MessageDialog(null, title, null, message, MessageDialog.QUESTION, buttonNames, 1); 
			int index = dialog.open();
			
			// Only the first button keeps the old views; any other result, including closing the
			// dialog, drops them.
			retainOld = index == 0? true : false;	
			performSave = true;
			
	
		}
		// Unlike the blank case, the value is stored untrimmed here.
		sPrefs.setCustomViewStore(newValue);
		
		// Loading happens before the event is sent, so listeners see the new views already
		// registered.
		registry.loadCustomViews(newValue, retainOld, performSave);
		
		RTPreferenceChangeEvent pce = new RTPreferenceChangeEvent();
		pce.addChangedPreference("", oldValue, newValue);
		controller.preferencesChanged(pce);

	}


}
