/*
 * Writes a dump map as a JSON object. Each entry's key is read as a string, and each value goes
 * through the factory to a writer that shares this buffer, so values recurse into nested arrays
 * and objects. Entries appear in the order in which the resolved map iterates them.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;

public class JSONObject extends JSON {

	public JSONObject() {
		super();
		className = "JSONObject";
	}

	/**
	 * Variant that asks for a map already keyed by strings instead of reading each key object
	 * itself.
	 */
	void printStringBAD() throws Exception{
		try {

			Map<String, IObject> maps = MATHelper.resolveMapWithStringKeys(obj);

				printout(MATHelper.newline, "");
				printout("{", "");
				
				for (Iterator<Map.Entry<String, IObject>> it = maps.entrySet().iterator();  it.hasNext();) { 
					Entry<String, IObject> entry = it.next(); 
					String key  = entry.getKey();
					if ("color".equalsIgnoreCase(key)) {
						System.out.println(key);
					}
					String objectClassName = MATHelper.getClassName(entry.getValue());

					Class<?> classCode =JSONFactory.getInstance().getClass(objectClassName);
				
					JSON worker = (JSON) classCode.newInstance();
					worker.setObject(entry.getValue());
					worker.setOutput(output);
					printout("\"" + key + "\":", "");
					worker.printString();	
				    printout(",", "");
				}
				removeLastComa();
			    printout("}", "");

		} catch (SnapshotException e) {
		}

	}


	@Override
	void printString() throws Exception {
		try {

			Map<IObject, IObject> maps = MATHelper.resolveMap(obj);

				printout(MATHelper.newline, "");
				printout("{", "");
				
				for (Iterator<Map.Entry<IObject, IObject>> it = maps.entrySet().iterator();  it.hasNext();) { 
					Entry<IObject, IObject> entry = it.next(); 
					String valueClass = MATHelper.getClassName(entry.getValue());
					String keyClass = MATHelper.getClassName(entry.getKey());
					// Checked only when assertions are enabled; otherwise a non-String key still
					// goes on to getStringObjectValue.
					assert "java.lang.String".equalsIgnoreCase(keyClass);
					
					String key = MATHelper.getStringObjectValue(entry.getKey());
				   String objectClassName = MATHelper.getClassName(entry.getValue());

				   Class<?> classCode =JSONFactory.getInstance().getClass(objectClassName);
				
				    JSON worker = (JSON) classCode.newInstance();
				    worker.setObject(entry.getValue());
				    worker.setOutput(output);
					// The key and colon are written before the worker runs, so the value's text
					// lands right after the colon.
					printout("\"" + key + "\":", "");
					worker.printString();	
				    printout(",", "");
				}
				// The comma after the last entry is removed, and an empty map yields "{}".
				removeLastComa();
			    printout("}", "");

		} catch (SnapshotException e) {
		}

	}

}
