/*
 * Content assist for DDR commands, built on the shared command content assist. It supplies the
 * status message and names the dictionary class for the base class to use. Its hover formatting
 * sets the DDR structure font over the whole hover text.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.ddr.messages.MessageTypeContentAssist;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.CommandContentAssist;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DDRCommandDictionary;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class DDRCommandContentAssist extends CommandContentAssist {

	private static final String STATUS_MESSAGE = MessageTypeContentAssist.CA_DDR_COMMANDS.getMessage();
	
	@Override
	public String getStatusMessage() {
		return STATUS_MESSAGE;
	}
	
	@Override
	public Class<? extends CommandDictionary> getDictionaryClass() {
		return DDRCommandDictionary.class;
	}

	/**
	 * Sets the font from offset 0 to the end of the text, so it covers every character. For
	 * "dumpstructs" (length 11), the range is 0..11. The text is returned unchanged; only the
	 * presentation gets the style.
	 */
	public String updatePresentation(Display display, String hoverInfo,
			TextPresentation presentation, int maxWidth, int maxHeight) {
		Font font = getFont("com.ibm.java.diagnostics.idde.fontDDRStructure");
		
		int start = 0;
		int end = hoverInfo.length();
		
		if (start != -1) {
			if (end == -1) end = hoverInfo.length();
			addRange(start, end, presentation, font);
		}
		return hoverInfo;
	}

}
