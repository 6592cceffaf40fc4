package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.PluginUtils;
import com.ibm.java.diagnostics.idde.messages.MessageTypeView;
import com.ibm.java.diagnostics.idde.wizards.pdnavigator.StartupWizard;

import org.eclipse.core.runtime.jobs.IJobChangeListener;

/**
 * This node represents a purpose of launching the startup wizard.
 *
 */
public class StartupWizardNode extends PDNavigatorTreeObject {

	public StartupWizardNode() {
		super();
		setName(MessageTypeView.WIZARD_GETTING_STARTED.getMessage());
		setImage("icons/ui_repository/newmediationuteprj_wiz.gif");
		setTooltip(MessageTypeView.WIZARD_LAUNCH.getMessage());
	}
	
	/**
	 * Action which occurs when this node is double-clicked.
	 */
	@Override
	public void dblClick(IJobChangeListener listener) {
		// A double click always opens a new StartupWizard; the job listener is ignored.
		PluginUtils.openWizard(StartupWizard.class, null);
	}
	
}
