package com.ibm.java.diagnostics.memory.analyzer.was;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Per-servlet-context summary of the sessions held in one in-memory session map, filled by
 * parseSessionSimpleHashMap and printed by toString.
 */
public class MemoryStoreInformation {

	public String ServletContext;
	public int SessionCount;
	public boolean OverflowEnabled;
	public boolean OverflowUsed;
	public int OverflowSessionCount;

	/**
	 * Print the results.
	 */
	@Override
	public String toString() {
		// Returns null rather than a partial line when no servlet context name has been set, so
		// callers must check for null before printing.
		if (this.ServletContext != null) {
			StringBuffer resultString = new StringBuffer(
					this.ServletContext + " currently with " + String.valueOf(this.SessionCount) + " sessions"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			if (this.OverflowEnabled) // are we overflow enabled
			{
				if (this.OverflowUsed) {
					resultString.append(" plus " + String.valueOf(this.OverflowSessionCount) //$NON-NLS-1$
							+ " overflow sessions"); //$NON-NLS-1$
				} else {
					resultString.append(" with no overflow used"); //$NON-NLS-1$
				}
			} else {
				resultString.append(" with overflow disabled"); //$NON-NLS-1$
			}
			return resultString.toString();
		}
		return null;
	}

	/*
	 * Parse a SessionSimpleHashMap object.
	 */
	public void parseSessionSimpleHashMap(IObject sessions) throws SnapshotException {
		// A null map leaves all fields at their defaults: zero sessions and overflow disabled.
		if (sessions != null) {
			// Determine the number of sessions cached as well as whether
			this.SessionCount = (Integer) sessions.resolveValue("currentSize"); //$NON-NLS-1$

			// or overflow is enabled.
			Boolean overflowBool = (Boolean) sessions.resolveValue("overflowAllowed"); //$NON-NLS-1$
			// A missing overflowAllowed field is treated as overflow disabled, and OverflowUsed
			// and OverflowSessionCount stay at their defaults.
			if (overflowBool != null) {
				boolean overflow = overflowBool.booleanValue();
				if (overflow) {
					this.OverflowEnabled = true;
					// The field name OverflowTabl must match the field in the heap object exactly
					// as spelled; a null table means overflow is allowed but nothing has spilled
					// into it yet.
					IObject overflowTable = (IObject) sessions.resolveValue("OverflowTabl"); //$NON-NLS-1$

					// If overflowTable is not null, then overflow is enabled,
					// was used.
					if (overflowTable != null) {
						this.OverflowUsed = true;

						// Determine how many sessions are cached using
						// overflow.
						this.OverflowSessionCount = MATHelper
								.getHashMapSize((IObject) sessions.resolveValue("OverflowTabl")); //$NON-NLS-1$
					}

				}
			}
		}
	}
}
