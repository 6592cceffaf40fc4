/*
 * Base for writers that turn a heap-dump object into JSON text. A caller sets the object and a
 * shared StringBuffer, then printString appends this value's text to that buffer, so nested
 * writers can build one document together.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

import org.eclipse.mat.snapshot.model.IObject;

public  abstract class JSON {
	
	protected IObject obj = null;
	StringBuffer output;
	
	protected String className = "Unknown";

	public String getClassName() {
		return className;
	}
	
    abstract void  printString() throws Exception; 
	
	
	public void setObject(IObject obj) {
		this.obj = obj;		
	}
	
	public void setOutput(StringBuffer output) {
		this.output = output;		
	}
	
	public StringBuffer getOutput() {
		return output;		
	}
	/**
	 * The second argument is ignored; the text goes straight to printoutText.
	 */
	protected void printout(String strTag, String xmlTag){
		printoutText(strTag);
		
	}
	
	protected void printoutText(String text) {
		if (text.contains("minItems")) {
			System.out.println(text);
		}
		output.append(text);
	}
	
	/**
	 * Drops a trailing comma only when it is the last character, e.g. "[1,2," becomes "[1,2"; a
	 * comma earlier in the buffer is left alone.
	 */
	protected void removeLastComa() {
		if (getOutput().length() == output.lastIndexOf(",") + 1) {
			output.setLength(output.length() -1);
		}
	}
	
}
