/*
 * Shows the format of a DDR structure when the pointer rests on its name. It works like the
 * command hover, but on the DDRStructureDictionary. getHoverRegion gets the name's region from the
 * dictionary, and getHoverInfo2 looks the name, minus the region's first character, up in the
 * dictionary's structures and returns the stored format.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.hover;

import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.DDRStructureDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextHover;
import org.eclipse.jface.text.ITextHoverExtension;
import org.eclipse.jface.text.ITextHoverExtension2;
import org.eclipse.jface.text.ITextViewer;

public class DDRStructureHoverControl implements ITextHoverExtension2, ITextHover,
		ITextHoverExtension {

	protected final SessionAdapter session;

	public DDRStructureHoverControl(SessionAdapter session) {
		this.session = session;
	}

	public Object getHoverInfo2(ITextViewer textViewer, IRegion hoverRegion) {
		try {
			// Any failure, such as an empty region giving a length of -1, returns the
			// no-further-info message instead.
			String text = textViewer.getDocument().get(hoverRegion.getOffset() + 1,
					hoverRegion.getLength() - 1);
			Library lib = Library.getInstance(session);
			DDRStructureDictionary dictionary = lib
					.getDictionary(DDRStructureDictionary.class);
			String format = dictionary.getStructures().get(text);
			return format;
		} catch (Exception e) {
			return MessageTypeInvlog.NO_FURTHER_INFO.getMessage();
		}
	}

	public IInformationControlCreator getHoverControlCreator() {
		return null;// using default
	}

	/**
	 * Unused, as the viewer calls getHoverInfo2 through ITextHoverExtension2.
	 */
	public String getHoverInfo(ITextViewer textViewer, IRegion hoverRegion) {
		return null;
	}

	public IRegion getHoverRegion(ITextViewer textViewer, final int offset) {
		Library lib = Library.getInstance(session);
		DDRStructureDictionary dictionary = lib
				.getDictionary(DDRStructureDictionary.class);
		// The hover offset goes in as a one-character region for the dictionary to resolve.
		IRegion cmdregion = dictionary.getRegionForCommand(textViewer,
				new IRegion() {

					public int getOffset() {
						return offset;
					}

					public int getLength() {
						return 1;
					}
				});
		return cmdregion;
	}
}
