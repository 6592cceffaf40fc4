/*
 * Greys a StyledText's selection highlight while the widget lacks focus, and restores the saved
 * colour when focus returns. The saved colour is a single field, shared by every widget this
 * instance listens to.
 */
package com.ibm.java.diagnostics.healthcenter.gui.listeners;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;

/**
 * StyledText selection focus listener
 */
public class StyledTextSelectionFocusListener implements FocusListener {

	Color originalSelectionBackground;

	public void focusGained (FocusEvent fe) {
		if (fe.getSource() instanceof StyledText) {
			StyledText widget = (StyledText) fe.getSource();
			if (originalSelectionBackground != null) {
				widget.setSelectionBackground(originalSelectionBackground);
			}
		}
	}

	public void focusLost (FocusEvent fe) {
		if (fe.getSource() instanceof StyledText) {
			StyledText widget = (StyledText) fe.getSource();
			// In high-contrast mode nothing is saved or changed, so the system's selection colour
			// stays.
			if (Display.getDefault().getHighContrast()) {
				return;
			}
			originalSelectionBackground = widget.getSelectionBackground();
			widget.setSelectionBackground(fe.display.getSystemColor(SWT.COLOR_GRAY));
		}
	}
}
