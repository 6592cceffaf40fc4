/*
 * Base for list rows tied to a heap object, exposing its object id and that id's hex form for
 * display.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.query.IContextObject;

public abstract class ListResultBase implements IContextObject {
	public int objectId;

	public int getObjectId() {
		return objectId;
	}

	public String getObject() {
		return MATHelper.toHex(getObjectId());
	}
}
