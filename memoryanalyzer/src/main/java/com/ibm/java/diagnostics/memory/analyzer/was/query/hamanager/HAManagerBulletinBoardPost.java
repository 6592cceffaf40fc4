package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

/**
 * Info about a Bulletin Board post
 *
 */
public class HAManagerBulletinBoardPost {
	/**
	 * Server the post came from; objectId is the snapshot object id of the post.
	 */
	public String OriginalServer;
	public int objectId;
}
