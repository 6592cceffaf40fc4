package com.ibm.java.diagnostics.visualizer.gui.viewers.impl;

import com.ibm.java.diagnostics.visualizer.coredisplayers.selection.GCAndMemoryVisualizerSelectionProvider;

/**
 * Used to export a scoped selection provider. All it does is extend the core
 * implementation.
 */
public class EditorSelectionProvider extends GCAndMemoryVisualizerSelectionProvider
{}
