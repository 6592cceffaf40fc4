/*
 * Paste action bound to one StyledText. It is enabled while the widget is editable and the
 * clipboard holds text, and it strips line separators after pasting so the content stays on one
 * line.
 */
package com.ibm.java.diagnostics.healthcenter.gui.actions.text;

import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.events.SelectionEvent;

public class StyledTextPasteAction extends StyledTextAction {

	public StyledTextPasteAction(StyledText text) {
		super(text);
		setEnabled(text.getEditable());
	}

	@Override
	public void widgetSelected(SelectionEvent event) {		
        // A new clipboard is opened for each selection event and disposed at the end, because it
        // holds native resources.
        Clipboard cb = new Clipboard(text.getDisplay());
        TextTransfer transfer = TextTransfer.getInstance();
        Object contents = cb.getContents(transfer);
        if (text.getEditable() && contents != null) {
        	this.setEnabled(true);
        } else {
        	this.setEnabled(false);
        }
        cb.dispose();
	}

	@Override
	public void run() {
		text.paste();
		String originalContent = text.getText();
		String newline = System.getProperty("line.separator"); //$NON-NLS-1$
		// The whole widget text is checked, not just the pasted part; with a "\r\n" separator,
		// "a\r\nb" becomes "ab".
		if(originalContent.contains(newline)){
			//remove, not replace with spaces
			String replaceString = originalContent.replaceAll(newline, ""); //$NON-NLS-1$
			text.setText(replaceString);
		}
	}

}
