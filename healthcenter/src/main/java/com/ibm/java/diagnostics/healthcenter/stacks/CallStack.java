/*
 * Builds a call stack from numbered entries and fills any skipped positions with one shared
 * placeholder entry. Entry numbers on add start at 1, while reads use indexes that start at 0.
 */
package com.ibm.java.diagnostics.healthcenter.stacks;

import java.util.ArrayList;
import java.util.List;

public class CallStack {

	private static final StackEntry MISSING_STACK_ENTRY = new StackEntry(Messages.getString("Stack.missing.stack.entry")); //$NON-NLS-1$
	private List<StackEntry> stack = new ArrayList<StackEntry>();
	
	public void addStackEntry(int entryNumber, StackEntry entry) {
		// A number at or below the current size is ignored, so the first entry given for a
		// position wins.
		if (stack.size() >= entryNumber){
			return; // Entry already set
		}
		
		// On an empty stack, adding entry 3 first puts placeholders at indexes 0 and 1, then
		// places the entry at index 2.
		while (stack.size()+1 < entryNumber){
			stack.add(MISSING_STACK_ENTRY);
		}
		stack.add(entry);
	}

	public StackEntry getStackEntry(int i){
		if (i < 0 || i >= stack.size()){
			return null;
		}
		return stack.get(i);
	}
	
	public int getStackSize(){
		return stack.size();
	}
}
