/*
 * Shows an object's runtime hashcode in hexadecimal, the form the default Object.toString() prints
 * after the class name, looked up through MATHelper.getRuntimeHashcode.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Display Object Identifier")
@Category("IBM Extensions/Utilities")
@Help("Display an object's identifier (which is printed by the default Object.toString())\n\n")
public class DisplayObjectIdentifier extends BasePlugin {
	
	@Argument(isMandatory = true) public IObject object;

	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		// A dump judged to lack memory contents gets MATHelper's fixed placeholder result instead
		// of a hashcode lookup.
		if (MATHelper.isProbablyMissingMemoryContents(snapshot)) return MATHelper.getNoMemoryContentsResult();
		// Long.toString with radix 16 gives lowercase digits with no padding, so a hashcode of 255
		// prints as 0xff.
		return new TextResult(object.getTechnicalName() + " runtime hashcode is 0x" + Long.toString(MATHelper.getRuntimeHashcode(object.getObjectId(), snapshot, listener), 16), true);
	}
}
