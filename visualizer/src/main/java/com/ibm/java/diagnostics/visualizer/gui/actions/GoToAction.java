package com.ibm.java.diagnostics.visualizer.gui.actions;

import com.ibm.java.diagnostics.visualizer.gui.editors.GCAndMemoryVisualizerTabbedEditor;
import com.ibm.java.diagnostics.visualizer.gui.viewers.SequenceAwareViewer;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.ui.IEditorPart;

/**
 * Switches the editor to another tab and moves that tab to the sequence the originating viewer is
 * at.
 */
public class GoToAction extends Action{

	private static final Logger TRACE = LogFactory.getTrace(GoToAction.class);
	
	private GCAndMemoryVisualizerTabbedEditor editor;
	private int index;
	private SequenceAwareViewer originator;

	public GoToAction(String name, GCAndMemoryVisualizerTabbedEditor editor, int index, SequenceAwareViewer originator) {
		super(name, Action.AS_PUSH_BUTTON);
		this.editor = editor;
		this.index = index;
		this.originator = originator;
	}

	@Override
	/*
	 * Go to the appropriate tab, and tell it to go to
	 * the appropriate sequenceId. This sequenceId
	 * could be very specific, or a general timestamp
	 * that it just needs to use the closest data of
	 * 
	 */
	public void run() {
		editor.setActivePage(index);
		IEditorPart page = editor.getActiveTab();
		// If the target tab is not sequence-aware, only the tab changes.
		if (page instanceof SequenceAwareViewer){
			SequenceAwareViewer viewer = (SequenceAwareViewer) page;
			// Read at run time, not at construction, so it reflects where the originator is when
			// the action fires.
			int sequenceUID = originator.getSequenceUID();
			if(TRACE.isLoggable(Level.FINE)) TRACE.fine("Telling viewer " + viewer + " to go to " + sequenceUID);
			viewer.gotoSequenceUID(sequenceUID);
		}
	}

}
