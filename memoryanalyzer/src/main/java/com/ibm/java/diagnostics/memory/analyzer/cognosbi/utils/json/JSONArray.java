/*
 * Writes a dump list as a JSON array. Each element goes to the writer the factory picks for its
 * class, and that writer shares this buffer, so nested arrays and objects recurse in place.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;

public class JSONArray extends JSON {

	public JSONArray() {
		super();
		className = "JSONArray";
	}

	@Override
	void printString() throws Exception {
		try {
			
			IObject[] objectList = COGNOSBIHelper.resolveArrayList(obj);
			 
			// Only the first size slots are read; any slots past size in the resolved array are
			// ignored.
			int size = MATHelper.resolveValueInt(obj, "size");
			
				printout(MATHelper.newline, "");
				printout("[", "");
				
			for (int i = 0; i < size; i++) {
				
				IObject obj1 = objectList[i];
				if(obj1 != null){
				   String objectClassName = MATHelper.getClassName(obj1);

				   Class<?> classCode =JSONFactory.getInstance().getClass(objectClassName);
				
				   JSON worker = (JSON) classCode.newInstance();
				
				   worker.setObject(obj1);
				   worker.setOutput(output);
				   worker.printString();
				}
				else{
					output.append("null");
				}
				// Every element, null included, is followed by a comma, and removeLastComa strips
				// the comma after the last one.
				printout(",", "");
			}	
			removeLastComa();
		    printout("]", " ");

		} catch (SnapshotException e) {
		}

	}

}
