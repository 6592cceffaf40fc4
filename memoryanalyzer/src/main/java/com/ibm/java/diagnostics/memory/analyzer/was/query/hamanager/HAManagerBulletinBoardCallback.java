/*
 * Plain data holder for a bulletin-board callback work item, with getDescription returning a fixed
 * label for this kind of item.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import java.util.Map;

public class HAManagerBulletinBoardCallback extends HAManagerWorkQueueItem {
	
	@Override
	public String getDescription() {
		return "Bulletin Board Callback";
	}

	public String Callback;
	public String BoardName;
	public String Subject;
	public String SubjectDecoded;
	public Map<String, String> SubjectIentities;
	
}
