package com.ibm.java.diagnostics.idde.editors.invlog.annotation;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.projection.ProjectionAnnotation;

/**
 * A foldable region of the investigation log covering one command and its result. The text is
 * the command line; the position is where the command (and later its result) stands.
 */
public class DDRAnnotation extends ProjectionAnnotation {

	/**
	 * Stores the caller's Position object itself, so later changes to that object show through
	 * getPosition.
	 */
	private final Position position;

	public DDRAnnotation(String command, Position position) {
		setText(command);
		this.position = position;
	}

	public Position getPosition() {
		return position;
	}
}
