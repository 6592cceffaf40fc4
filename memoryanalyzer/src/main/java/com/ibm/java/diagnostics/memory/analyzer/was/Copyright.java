package com.ibm.java.diagnostics.memory.analyzer.was;

/**
 * This is a helper class to store the Copyright text.
 *
 */
class Copyright {
    /**
     * Full notice text, framed by a blank line on each side so it stands apart when embedded in
     * other output.
     */
    static final String IBM_COPYRIGHT = "\n\n" //$NON-NLS-1$
            + "Licensed Materials - Property of IBM\n" //$NON-NLS-1$
            + "Package: com.ibm.java.diagnostics.memory.analyzer.was\n" //$NON-NLS-1$
            + "(C) Copyright IBM Corp. 2011. All Rights Reserved.\n" //$NON-NLS-1$
            + "US Government Users Restricted Rights - Use, duplication or\n" //$NON-NLS-1$
            + "disclosure restricted by GSA ADP Schedule Contract with IBM Corp.\n\n"; //$NON-NLS-1$

    /**
     * Short form of the notice for places where the full text is too long.
     */
    static final String IBM_COPYRIGHT_SHORT = "\n\n" //$NON-NLS-1$
            + "(C) Copyright IBM Corp. 2011.\n\n"; //$NON-NLS-1$
}
