/*
 * Registers the work-queue analysis under the internal WebSphere category by reusing the parent
 * query unchanged and answering its getWLM() hook with a WLMImpl.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.query;

import com.ibm.java.diagnostics.memory.analyzer.internal.was.InternalUtil;
import com.ibm.java.diagnostics.memory.analyzer.internal.was.wlm.WLMImpl;
import com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager.HAManagerWorkQueueDetails;
import com.ibm.java.diagnostics.memory.analyzer.was.query.wlm.IWLM;

import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;

@Name("Work Queue Analysis (Internal)")
@Category(InternalUtil.CATEGORY_PREFIX_WAS)
@Help("Useful when you have an OOM on the work queues.\n\n")
public class HAManagerWorkQueueDetailsInternal extends HAManagerWorkQueueDetails {
	/**
	 * Static, so every run of this query and every instance shares this one WLMImpl.
	 */
	private final static IWLM wlm = new WLMImpl();
	
	@Override
	protected IWLM getWLM() {
		return wlm;
	}
}
