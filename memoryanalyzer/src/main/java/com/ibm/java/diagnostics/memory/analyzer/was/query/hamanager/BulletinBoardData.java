/*
 * Base type for decoded bulletin board entries. It carries the snapshot object id of the entry,
 * and its default description is the simple name of the concrete class, which subclasses may
 * replace.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * BulletinBoard root object class
 *
 */
public class BulletinBoardData {
	public int objectId;

	/**
	 * Without an override, this yields the runtime class name, e.g.
	 * "HAManagerBBPostIntrinsicDescription".
	 */
	public String getDescription() {
		return this.getClass().getSimpleName();
	}

	public static void main(String[] args) {
		try {
			// A missing first argument or an unreadable file throws here, and the catch below
			// prints the stack trace.
			byte[] bytes = MATHelper.getBytesFromFile(new File(args[0]));
			List<BulletinBoardData> datas = new ArrayList<>();
			HAManagerBulletinBoardCallback bbsc = new HAManagerBulletinBoardCallback();
			HAManagerBulletinBoardPost bbp = new HAManagerBulletinBoardPost();
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
}
