/*
 * Labels bulletin board objects as "bulletinBoardName=" followed by the string read from that
 * field.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

@Subject("com.ibm.ws.hamanager.bboard.BulletinBoardImpl")
public class HABulletinBoardImpl implements IClassSpecificNameResolver  {

	public String resolve(IObject object) throws SnapshotException {
		String result = null;
		result = MATHelper.resolveValueString(object, "bulletinBoardName");
		
		// The prefix is always added, so a null lookup yields "bulletinBoardName=null"; a
		// SnapshotException is not caught here and goes to the caller.
		return "bulletinBoardName=" + result;
	}
}
