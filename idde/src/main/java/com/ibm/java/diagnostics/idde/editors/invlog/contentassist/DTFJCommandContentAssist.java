package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import com.ibm.dtfj.plugins.DTFJPlugin;
import com.ibm.dtfj.plugins.DTFJPluginConfig;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;
import com.ibm.java.diagnostics.idde.utils.Command;
import com.ibm.java.diagnostics.idde.utils.CommandDictionary;
import com.ibm.java.diagnostics.idde.utils.DTFJCommandDictionary;
import com.ibm.java.diagnostics.idde.utils.Library;

import java.util.ArrayList;
import java.util.Properties;

import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Subclass of {@link CommandContentAssist} that adds support for the {@link DTFJPlugin}
 */
public class DTFJCommandContentAssist extends CommandContentAssist {
	private final static String STATUS_MESSAGE = MessageTypeInvlog.DTFJ_CA.getMessage();
	
	/**
	 * Only commands whose getConfig equals this simple class name are offered; setConfigType
	 * changes the filter.
	 */
	protected String configType = DTFJPluginConfig.class.getSimpleName();
	
	@Override
	public String getStatusMessage() {
		return STATUS_MESSAGE;
	}

	@Override
	public Class<? extends CommandDictionary> getDictionaryClass() {
		return DTFJCommandDictionary.class;
	}
	
	@Override
	public ICompletionProposal[] computeCompletionProposals(ITextViewer viewer, int offset) {
		// With no JVM in the current context, runtime commands are dropped from the proposals.
		if (session.hasCurrentContextGotJVM()) return super.computeCompletionProposals(viewer, offset);
		else return computeImageCompletionProposals(viewer, offset);
    }
	
	/**
	 * If there are no current JVMs in the session, then commands marked as runtime
	 * commands are left out of the proposals.
	 * 
	 * @param viewer The text viewer
	 * @param offset The offset in the document
	 * @return The completion proposals
	 */
	private ICompletionProposal[] computeImageCompletionProposals(ITextViewer viewer, int offset) {
		final InteractionContext context = getContext(viewer, offset);
		if(!isActivationChar(context.getActivationChar())) return new ICompletionProposal[0];

		// Empty typed text matches every proposal; otherwise only those whose display string
		// starts with the text are kept.
		final boolean copyall = context.getText().length() == 0;
		final int length = context.getText().length();
		ArrayList<ICompletionProposal> proposalSubset = new ArrayList<ICompletionProposal>();
		Library lib = Library.getInstance(session);
		DTFJCommandDictionary dictionary = (DTFJCommandDictionary) lib.getDictionary(getDictionaryClass());
		if(dictionary == null) return new ICompletionProposal[0];
		for (final InvestigationLogCompletionProposal proposal : proposals) {
			if(proposal == null) continue;
			if(copyall || proposal.getDisplayString().startsWith(context.getText())) {
				Command cmd = dictionary.get(proposal.getDisplayString());
				//TODO: a method in the Command class to find just the DTFJPlugin properties of a command
				Properties props = cmd.getAnnotations().get(DTFJPlugin.class.getName());
				
				if(props != null && props.containsKey("runtime")) {
					// Only the value "true" (in any case) marks a command as a runtime one; any
					// other value keeps it.
					Boolean value = Boolean.parseBoolean(props.getProperty("runtime"));
					//Skip runtime commands added by runtime plugins
					if(value) continue;
				}
				// The typed length is stored on the shared proposal object, so the last
				// computation decides the display shortening.
				proposal.setInitialTextLength(length);
				proposalSubset.add(proposal);
			}
		}
		ICompletionProposal[] subset = proposalSubset.toArray(new ICompletionProposal[0]);
		return addLRUCompletionProposals(subset);
	}
	
	@Override
	public void updateCommandProposals() {
		if (proposals.size() == 0) {
			final Library lib = Library.getInstance(session);
			final CommandDictionary dictionary = (CommandDictionary) lib.getDictionary(getDictionaryClass());
			if (dictionary == null) return;
			for (final Command command : dictionary.getCommands()) {
				// Runtime-plugin commands are left out because their config type differs.
				if(configType.equals(command.getConfig())) {
					for (final InvestigationLogCompletionProposal p : command.getCompletionProposals()) {
						p.setProcessor(this);
						proposals.add(p);
					}
				}
				//Don't add commands added by runtime plugins here
			}
		}
	}
	
	protected void setConfigType(Class<?> type) {
		this.configType = type.getSimpleName();
	}
}
