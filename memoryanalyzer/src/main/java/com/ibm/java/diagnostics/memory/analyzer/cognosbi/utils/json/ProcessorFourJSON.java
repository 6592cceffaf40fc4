/*
 * Entry point that renders one dump object as a JSON string. It picks the writer from the object's
 * class name, gives it a fresh buffer and returns that buffer's text.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.snapshot.model.IObject;

public class ProcessorFourJSON {
	
	IObject obj = null;
	
	public ProcessorFourJSON(IObject obj)  throws Exception {
		
		this.obj = obj;

	}

	public String getString() throws Exception {
		try {
			
				String className = MATHelper.getClassName(obj);
				
				Class<?> classCode = JSONFactory.getInstance().getClass(className);
				JSON worker = (JSON) classCode.newInstance();
				
				StringBuffer output = new StringBuffer();
				
				worker.setObject(obj);				
				worker.setOutput(output);
				worker.printString();
				
				return worker.getOutput().toString();
			
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		}
		// Reached only when creating the writer by reflection fails; other exceptions, including
		// an unknown class, propagate to the caller.
		return null;
	}

}
