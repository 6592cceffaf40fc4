/*
 * Wraps one call stack line as text and compares entries by that text.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

public class StackEntry {
	private String entry;
	public StackEntry(String entry){
		this.entry = entry;
	}
	
	public String getEntry() {
		return entry;
	}
	
	public boolean equals(Object obj){
		// A null entry falls back to identity equality.
		if (obj instanceof StackEntry && entry != null){
			return entry.equals(((StackEntry)obj).entry);
		}
		return super.equals(obj);
	}
	public int hashCode(){
		return entry.hashCode();
	}
}
