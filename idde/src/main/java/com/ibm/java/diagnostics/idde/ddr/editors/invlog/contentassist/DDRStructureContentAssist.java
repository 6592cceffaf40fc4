/*
 * Content assist for DDR structure names in the investigation log. Proposals come from the
 * structure dictionary held by the session's Library; each structure name becomes a proposal, with
 * its description attached as extra info. Hover text is styled by finding the "Constants" and
 * "Fields" headings and setting the structure font on the text that follows each one.
 */
package com.ibm.java.diagnostics.idde.ddr.editors.invlog.contentassist;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.ddr.messages.MessageTypeContentAssist;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.InvestigationLogCompletionProposal;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.InvestigationLogContentAssistProcessor;
import com.ibm.java.diagnostics.idde.utils.DDRStructureDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.Map;

import org.eclipse.jface.text.TextPresentation;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.widgets.Display;

public class DDRStructureContentAssist extends InvestigationLogContentAssistProcessor {
	/**
	 * Partition content type that this processor offers proposals for.
	 */
	private static final String CONTENT_TYPE = "__dftl_partition_content_type";
	
	private static final String  STATUS_MESSAGE = MessageTypeContentAssist.CA_DDR_STRUCTURES.getMessage();

	private static final String  CONSTANTS_ID = "Constants";
	private static final String  FIELDS_ID = "Fields";
	
	/**
	 * Builds the proposal list once per processor and reuses it on later calls.
	 */
	public void updateCommandProposals() {
		// A filled list means it was built before. If the dictionary was null, the list stays
		// empty and the next call tries again.
		if (proposals.size() != 0)
			return;

		Library lib = Library.getInstance(session);

		DDRStructureDictionary dictionary = lib.getDictionary(DDRStructureDictionary.class);

		if (dictionary == null)
			return;

		Map<String, String> structures = dictionary.getStructures();
		InvestigationLogCompletionProposal proposal;

		// Keys of the structure map are the proposal names and the values are the descriptions
		// shown as proposal info.
		for (String key : structures.keySet()) {
			proposal = new InvestigationLogCompletionProposal(key, Activator.getImage("icons/ui_repository/javafile_obj.gif"), this);
			proposal.setProposalInfo(structures.get(key));
			proposals.add(proposal);
		}
	}

	@Override
	public String getContentType() {
		return CONTENT_TYPE;
	}
	
	@Override
	public String getStatusMessage() {
		return STATUS_MESSAGE;
	}
	
	/**
	 * Styles the body under each heading but not the heading word. For "Constants a Fields b"
	 * (length 20), start=0 and end=12, giving ranges 9..12 and 18..20.
	 */
	@Override
	public String updatePresentation(Display display, String hoverInfo,
			TextPresentation presentation, int maxWidth, int maxHeight) {
		Font font = getFont("com.ibm.java.diagnostics.idde.fontDDRStructure");
		
		int start = hoverInfo.indexOf(CONSTANTS_ID);
		int end = hoverInfo.indexOf(FIELDS_ID);
		
		if (start != -1) {
			// With no "Fields" heading, the constants range runs to the end of the text.
			if (end == -1) end = hoverInfo.length();
			addRange(start + CONSTANTS_ID.length(), end, presentation, font);
		}
		
		// This is skipped when "Fields" is missing, because end was set to the text length above.
		if (end != -1 && end != hoverInfo.length()) {
			addRange(end + FIELDS_ID.length(), hoverInfo.length(), presentation, font);
		}

		return hoverInfo;
	}

}
