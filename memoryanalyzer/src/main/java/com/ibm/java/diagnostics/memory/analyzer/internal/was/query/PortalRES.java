/*
 * Finds every String in the dump whose text starts with the given prefix, and sums the retained
 * heap of those Strings together with one String-valued 'value' field found on one of their
 * referrers. All instances of java.lang.String and its subclasses are first gathered into one id
 * array; each matching String then adds its own retained size. The first referrer whose 'value'
 * resolves to a String adds that value's retained size and the referrer's shallow size. Counts,
 * totals, the average, the maximum and warnings are written into one text section, and the
 * progress listener can cancel the scan early.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.ibm.java.diagnostics.memory.analyzer.internal.was.InternalUtil;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * Sums the retained heap of Strings starting with a prefix and of their corresponding 'value' peers.
 */
@Name("Find Strings and Related Map Sizes")
@Category(InternalUtil.CATEGORY_PREFIX_WAS)
@Help("Analysis of Strings that are keys in maps.\n\n")
public class PortalRES extends BasePlugin {
	@Argument(isMandatory=true)
	public String prefix = "RES#";
	
	public IResult execute(IProgressListener listener) throws Exception {	
		SectionSpec result = new SectionSpec("Analysis");

		// The true argument includes subclasses, so instances of every matching class are merged
		// below.
		Object[] classes = snapshot.getClassesByName(String.class.getCanonicalName(),true).toArray();
		boolean foundStrings = false;
		IClass stringClass = null;

		// Populate us with the Strings
		int[] stringObjectIds = new int[0];
		for (int i=0; i<classes.length; i++) {		
			stringClass = (IClass)classes[i];
			int[] tempIds = stringClass.getObjectIds();
			if (tempIds.length == 0) {
				continue;
			}
			foundStrings = true;
			// Grows the array by copying into a new one for each class with instances, so the
			// result is the concatenation in class order.
			int[] newArray = new int[stringObjectIds.length + tempIds.length];
			System.arraycopy(stringObjectIds, 0, newArray, 0, stringObjectIds.length);
			System.arraycopy(tempIds, 0, newArray, stringObjectIds.length, tempIds.length);
			stringObjectIds = newArray;
		}
		
		if (foundStrings == false) {
			result.add(new QuerySpec("No Strings Found", new TextResult("No instances of java.lang.String were found in the dump file.")));
			return result;
		}		

		StringBuilder sb = new StringBuilder();
		
		long totalRetainedHeapSize = 0;
		long maxRetainedHeapSize = 0;
		int count = 0;

		listener.beginTask("Processing " + stringObjectIds.length + " String instances", stringObjectIds.length);
		int exceptions = 0;
		int numWithoutValues = 0;
		for (int k=0; k<stringObjectIds.length; k++) {	
			IObject stringDataObject = snapshot.getObject(stringObjectIds[k]);
			
			try {
				String val = MATHelper.getStringObjectValue(stringDataObject);
				// A String whose value cannot be read (null) is skipped without counting it.
				if (val != null && val.startsWith(prefix)){
					count++;
					
					// The Strings have a retained heap size.
					long retainedHeapSize = stringDataObject.getRetainedHeapSize();
					
					totalRetainedHeapSize += retainedHeapSize;
					if (retainedHeapSize > maxRetainedHeapSize) {
						maxRetainedHeapSize = retainedHeapSize;
					}						

					// Add the first referrer's String 'value' peer and the referrer itself
					int[] inbounds = snapshot.getInboundRefererIds(stringObjectIds[k]);
					// Referrers are tried in the order returned. Each one lacking a 'value' object
					// adds to numWithoutValues, so a single String can add several. The loop stops
					// at the first referrer whose 'value' resolves to a String.
					for (int l=0; l<inbounds.length; l++) {
						int inbound = inbounds[l];
						IObject inboundObject = snapshot.getObject(inbound);
						IObject correspondingValue = MATHelper.resolveValueIObject(inboundObject, "value");
						if (correspondingValue == null) {
							numWithoutValues++;
						}
						else { 
							String correspondingValueStr = MATHelper.getStringObjectValue(correspondingValue);
							if (correspondingValueStr != null) {
								// The maximum compares String and value sizes together, while the
								// referrer's shallow size adds only to the total.
								retainedHeapSize = correspondingValue.getRetainedHeapSize();
								totalRetainedHeapSize += retainedHeapSize;
								if (retainedHeapSize > maxRetainedHeapSize) {
									maxRetainedHeapSize = retainedHeapSize;
								}
								totalRetainedHeapSize += inboundObject.getUsedHeapSize();
								break;
							}
						}
					}
				}
			} catch (SnapshotException e) {
				// Object could not be resolved
				exceptions++;
			}
			
			listener.worked(1);
			// Cancelling stops the scan, so the counts and totals below cover only the Strings
			// processed so far, and the report is marked CANCELLED.
			if (listener.isCanceled()) {
				break;
			}
		}
		if (listener.isCanceled()) {
			sb.append("CANCELLED\n");
		}
		
		sb.append(count + " instances of java.lang.String found that start with " + prefix + " (out of " + stringObjectIds.length + " String instances)\n");
		sb.append("Aggregate retained heap size of strings (and values and containers) = " + MATHelper.formatNumberWithBytesWithRaw(totalRetainedHeapSize) + "\n");
		if (count > 0) {
			// Integer division: a total of 1000 bytes over 3 Strings reports 333. The total
			// includes value and referrer sizes, so this is not a per-String retained size.
			sb.append("Average retained heap size = " + MATHelper.formatNumberWithBytesWithRaw(totalRetainedHeapSize / count) + "\n");
		}
		sb.append("Maximum retained heap size = " + MATHelper.formatNumberWithBytesWithRaw(maxRetainedHeapSize) + "\n");
		if (exceptions > 0) {
			sb.append("WARNING: There were " + exceptions + " exceptions, presumably of objects not being found." +"\n");
		}
		if (numWithoutValues > 0) {
			sb.append("WARNING: There were " + numWithoutValues + " " + prefix + " Strings without a corresponding 'value' peer object." +"\n");
		}
					
		// The section title is fixed and does not depend on the prefix.
		result.add(new QuerySpec("MemorySessionData instances found", new TextResult(sb.toString())));
		listener.sendUserMessage(IProgressListener.Severity.INFO, "Finished", null);
		listener.done();
		return result;
	}
}
