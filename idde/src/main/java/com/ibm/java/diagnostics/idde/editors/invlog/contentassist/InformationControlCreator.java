/*
 * Creates hover controls for content assist as DefaultInformationControl instances whose presenter
 * passes every styling request to the shared manager, so the manager decides how hover text is
 * formatted. The reusable base class can hand back a control it has already created instead of
 * calling doCreateInformationControl again.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import org.eclipse.jface.text.AbstractReusableInformationControlCreator;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InformationControlCreator extends
		AbstractReusableInformationControlCreator {
	
	private final InvestigationLogContentAssistManager manager;
	
	public InformationControlCreator(final InvestigationLogContentAssistManager manager) {
		this.manager = manager;
	}

	@Override
	protected IInformationControl doCreateInformationControl(final Shell parent) {
		return new DefaultInformationControl(parent, new DefaultInformationControl.IInformationPresenter() {
			public String updatePresentation(
					final Display display, 
					final String hoverInfo, 
					final TextPresentation presentation, 
					final int maxWidth, 
					final int maxHeight) {
				// Arguments are passed straight through, and the string the manager returns is
				// what the control shows.
				return manager.updatePresentation(display, hoverInfo, presentation, maxWidth, maxHeight);
			}//End updatePresentation
		});
	}//End doCreateInformationControl
	
}//End class InformationControlCreator
