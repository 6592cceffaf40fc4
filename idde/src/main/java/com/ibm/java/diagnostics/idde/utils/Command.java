package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.InvestigationLogCompletionProposal;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.swt.graphics.Image;

/**
 * A command that a session offers (one name of a plug-in's extension): its description, the
 * plug-in configuration type that supplied it and the annotations of the plug-in class (annotation
 * class name to its values).
 */
public class Command {

	private static final String ICON = "icons/ui_repository/applic_dgm16.gif"; //$NON-NLS-1$

	private final String name;
	private final String description;
	private final String config;
	private final Map<String, Properties> annotations;

	public Command(String name, String description, String config, Map<String, Properties> annotations) {
		this.name = name;
		// A null description becomes "" so the proposal info never shows "null".
		this.description = (description == null) ? "" : description; //$NON-NLS-1$
		this.config = config;
		// The given map is kept as is, not copied. All names of one extension in CommandDictionary
		// share the same map.
		this.annotations = (annotations == null) ? new LinkedHashMap<String, Properties>() : annotations;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * @return the simple class name of the plug-in configuration that supplied the command
	 */
	public String getConfig() {
		return config;
	}

	public Map<String, Properties> getAnnotations() {
		return annotations;
	}

	/**
	 * @return the proposals that type this command
	 */
	public List<InvestigationLogCompletionProposal> getCompletionProposals() {
		// The list always holds exactly one proposal.
		List<InvestigationLogCompletionProposal> list = new ArrayList<InvestigationLogCompletionProposal>();
		Image icon = (Activator.getDefault() == null) ? null : Activator.getImage(ICON);
		InvestigationLogCompletionProposal proposal = new InvestigationLogCompletionProposal(name, icon, null);
		proposal.setProposalInfo(name + "\n" + description); //$NON-NLS-1$
		list.add(proposal);
		return list;
	}

	@Override
	public String toString() {
		return name;
	}
}
