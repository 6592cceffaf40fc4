package com.ibm.java.diagnostics.idde.views.pdnavigator;

import com.ibm.java.diagnostics.idde.views.tree.TreeObject;

/**
 * A node in the PD Navigator view whose content is bound later.
 */
public class LateBoundNode extends TreeObject {}
