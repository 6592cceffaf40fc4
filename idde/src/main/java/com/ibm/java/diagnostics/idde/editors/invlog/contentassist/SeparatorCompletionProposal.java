/*
 * A dashed divider row placed between recently used and regular proposals. Its apply does nothing,
 * so choosing it changes no text and records no usage.
 */
package com.ibm.java.diagnostics.idde.editors.invlog.contentassist;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

public class SeparatorCompletionProposal extends
        InvestigationLogCompletionProposal {

    public SeparatorCompletionProposal(String name, Image icon,
            InvestigationLogContentAssistProcessor processor_p) {
        super(name, icon, processor_p);
    }

    @Override
    public void apply(IDocument doc) {
        //Can't apply a separator.
    }


}
