/*
 * Supplies hover text for commands in an investigation log. getHoverRegion asks the session's
 * command dictionary for the command span around the hovered offset, and the viewer then passes
 * that span to getHoverInfo2. getHoverInfo2 looks the name up in the same dictionary and returns
 * the name with its description. Subclasses only choose the dictionary class, so both lookups
 * always use one dictionary.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hover;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.Command;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;

public abstract class CommandHoverControl implements ITextHoverExtension2, ITextHover, ITextHoverExtension {

	/** Session that this hover control is attached to. */
	protected final SessionAdapter session;

	/**
	 * @param session
	 *            the session that this hover displays information for
	 */
	public CommandHoverControl(SessionAdapter session) {
		this.session = session;
	}

	/**
	 * Looks up the hovered command in the session's {@link Library} dictionary
	 * and returns its name followed by its description
	 */
	@Override
	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		try {
			// Skips the region's first character. Any failure from here on, such as a negative
			// length from an empty region or a null command, falls to the catch and yields the
			// no-further-info message.
			String text = textViewer.getDocument().get(hoverRegion.getOffset() + 1,
					hoverRegion.getLength() - 1);
			Library lib = Library.getInstance(session);
			CommandDictionary dictionary = (CommandDictionary) lib
					.getDictionary(getDictionaryClass());
			Command command = dictionary.get(text);
			return text + "\n" + command.getDescription();
		} catch (Exception e) {
			return MessageTypeInvlog.NO_FURTHER_INFO.getMessage();
		}
	}

	/**
	 * Null makes the viewer use its default information control.
	 */
	public IInformationControlCreator getHoverControlCreator() {
		// not implemented
		return null;
	}

	/**
	 * Not used, since the viewer calls getHoverInfo2 through ITextHoverExtension2 instead.
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		// not implemented
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, final int offset) {
		Library lib = Library.getInstance(session);
		CommandDictionary dictionary = (CommandDictionary) lib.getDictionary(getDictionaryClass());
		// The hover offset goes in as a one-character region for the dictionary to resolve, and
		// whatever region it returns is what the viewer later hands to getHoverInfo2.
		IRegion cmdregion = dictionary.getRegionForCommand(textViewer, new IRegion() {

			public int getOffset() {
				return offset;
			}

			public int getLength() {
				return 1;
			}
		});
		return cmdregion;
	}

	protected abstract Class<? extends CommandDictionary> getDictionaryClass();
}
