/*
 * Turns a command name in the log into a hyperlink. The subclass's dictionary finds the command
 * region around the requested region, the name is looked up for its description, and a
 * CommandHyperlink carrying the region's text is built. At most one link is produced per call.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hyperlink;

import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.Command;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;

import java.util.ArrayList;
import java.util.logging.Level;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;

public abstract class CommandHyperlinkDetector extends SessionBasedHyperlinkDetector {

	@Override
	protected ArrayList<CommandHyperlink> getHyperLinks(ITextViewer textViewer,
			IRegion region) {
		ArrayList<CommandHyperlink> links = new ArrayList<CommandHyperlink>();
		try {
			CommandDictionary dictionary = getDictionary();
			IRegion cmdregion = dictionary.getRegionForCommand(textViewer, region);
			// A null region means there is no command here, so the list stays empty, which
			// detectHyperlinks turns into null.
			if (cmdregion != null) {
				// Skips the region's first character, the '!', to look the name up, as the hovers
				// do.
				String text = textViewer.getDocument().get(cmdregion.getOffset() + 1,
						cmdregion.getLength() - 1);
				Command cmd = dictionary.get(text);
				// The link runs the region's text, "!" and name, as the log writes a command.
				CommandHyperlink link = new CommandHyperlink(cmdregion, textViewer.getDocument().get(
						cmdregion.getOffset(), cmdregion.getLength()));
				link.setHyperlinkText(cmd.getDescription());
				link.setTypeLabel(cmd.getDescription());
				links.add(link);
			}
		} catch (Exception e) {
			// Lookup failures are logged and leave the list empty.
			logger.log(Level.WARNING, MessageTypeInvlog.ERROR_HYPERLINK_SCAN
					.getMessage(), e);
		}
		return links;
	}
	
	public abstract CommandDictionary getDictionary();
	
}
