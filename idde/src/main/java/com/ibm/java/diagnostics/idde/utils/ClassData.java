/*
 * Holds one class's name and its reflection modifier bits, and turns them into a completion
 * proposal that inserts the name and shows the modifiers and name as its info text.
 */
package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.Activator;
import com.ibm.java.diagnostics.idde.editors.invlog.contentassist.InvestigationLogCompletionProposal;

import java.lang.reflect.Modifier;

import org.eclipse.swt.graphics.Image;

/**
 * A class of the dump: its name and modifiers.
 */
public class ClassData {

	private static final String ICON = "icons/ui_repository/javafile_obj.gif"; //$NON-NLS-1$

	private final String name;
	private final int modifiers;

	public ClassData(String name, int modifiers) {
		this.name = name;
		this.modifiers = modifiers;
	}

	public String getName() {
		return name;
	}

	public int getModifiers() {
		return modifiers;
	}

	/**
	 * @return a proposal that types the class name
	 */
	public InvestigationLogCompletionProposal getCompletionProposal() {
		// With no running plug-in instance, no image is looked up and the proposal gets a null
		// icon.
		Image icon = (Activator.getDefault() == null) ? null : Activator.getImage(ICON);
		InvestigationLogCompletionProposal proposal = new InvestigationLogCompletionProposal(name, icon, null);
		// Modifier.toString gives an empty string for 0, so trim drops the leading blank.
		// Modifiers 17 (public plus final) with name java/lang/String give "public final
		// java/lang/String", while modifiers 0 give just the name.
		proposal.setProposalInfo((Modifier.toString(modifiers) + " " + name).trim()); //$NON-NLS-1$
		return proposal;
	}
}
