/*
 * Lets a caller attach fixed description text to an object id; that text replaces the class-name
 * default.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

public class BulletinBoardDataWrapper extends BulletinBoardData {
	private String _description;

	public BulletinBoardDataWrapper(String description, int objectId) {
		_description = description;
		super.objectId = objectId;
	}

	@Override
	public String getDescription() {
		return _description;
	}
}
