/*
 * A clickable command in the investigation log that keeps the text region it covers and the
 * command string, and opening it runs that command in the active editor. The display text and type
 * label stay null until set, and the detector sets both to the command's description.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.hyperlink.IHyperlink;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.PlatformUI;

public class CommandHyperlink implements IHyperlink {

	private final IRegion region;
	private final String command;
	private String hyperlinkText = null;
	private String typeLabel = null;

	public CommandHyperlink(final IRegion region, final String command) {
		this.region = region;
		this.command = command;
	}

	public IRegion getHyperlinkRegion() {
		return this.region;
	}

	public void setHyperlinkText(String hyperlinkText) {
		this.hyperlinkText = hyperlinkText;
	}

	public void setTypeLabel(String typeLabel) {
		this.typeLabel = typeLabel;
	}

	public String getTypeLabel() {
		return typeLabel;
	}

	public String getHyperlinkText() {
		return hyperlinkText;
	}

	public void open() {
		IEditorPart editor = PlatformUI.getWorkbench().getActiveWorkbenchWindow()
				.getActivePage().getActiveEditor();
		// Nothing runs when the active editor is not an investigation log.
		if (editor instanceof InvestigationLog) {
			((InvestigationLog) editor).invokeCommand(command, -1);
		}
	}
}
