/*
 * Labels bulletin board posts as "originalServer=" followed by the string read from their
 * ivOriginalServer field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.hamanager.bboard.BulletinBoardPost")
public class HABulletinBoardPost implements IClassSpecificNameResolver  {

	public String resolve(IObject object) throws SnapshotException {
		String result = null;
		result = MATHelper.resolveValueString(object, "ivOriginalServer");

		// The prefix is always added, so a null lookup yields "originalServer=null"; a
		// SnapshotException goes to the caller.
		return "originalServer=" + result;
	}
}
