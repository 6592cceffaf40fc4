/*
 * Gathers the outgoing or incoming neighbours of a chosen set of heap objects and shows them as a
 * reference tree. execute walks each selected id and collects referent or referer ids according to
 * type, optionally dropping class objects. It then builds an OutgoingReferencesTree or an
 * IncomingReferencesTree from the gathered ids.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.legacy;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.IncomingReferencesTree;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("Show References")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Given a set of objects, show the accumulted set of outgoing or incoming references of said objects.\n\n")
public class ShowReferences extends BasePlugin {
	@Argument(flag=Argument.UNFLAGGED)
	public IHeapObjectArgument objects;
	@Argument(isMandatory=false)
	public boolean excludeClassObjects = true;
	@Argument(isMandatory=true)
	public ReferencesType type = ReferencesType.OUTGOING_REFERENCES;
	
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		final int ids[] = this.objects.getIds(listener);
		// Ids are appended without removing repeats, so an object reached from two selected
		// objects is added twice.
		List<Integer> newids = new ArrayList<Integer>();
		try {
			final int l = ids.length;
			listener.beginTask("Processing " + l + " instances for references", l);
			for ( int id : ids) {
				MATHelper.checkCanceled(listener);
				int refs[] = null;
				switch (this.type) {
				case OUTGOING_REFERENCES:
					refs = this.snapshot.getOutboundReferentIds(id);
					break;
				case INCOMING_REFERENCES:
					refs = this.snapshot.getInboundRefererIds(id);
					break;
				}
				for (int ref : refs) {
					MATHelper.checkCanceled(listener);
					IObject refObj = this.snapshot.getObject(ref);
					// Keeps the reference unless class objects are excluded and this one is a
					// class object.
					if ( ! this.excludeClassObjects || ! MATHelper.isClassObject(refObj)) { 
						newids.add(ref);
					}
				}
				MATHelper.workedAnotherOne(listener, l);
			}
		} finally {
			listener.done();
		}
		MATHelper.checkCanceled(listener);
		final int[] ids2 = getArrayIntegers(newids);
		Object o = null;
		switch (this.type) {
		case OUTGOING_REFERENCES:
			o = new OutgoingReferencesTree(this.snapshot, ids2, listener);
			break;
		case INCOMING_REFERENCES:
			o = new IncomingReferencesTree(this.snapshot, ids2, listener);
			break;
		}
		return (IResult)o;
	}
	
	/**
	 * Argument values for the direction; toString gives a readable label instead of the constant
	 * name.
	 */
	public enum ReferencesType {
		OUTGOING_REFERENCES("Outgoing References"),
		INCOMING_REFERENCES("Incoming References");
		
		String label;
		
		private ReferencesType(String label) {
			this.label = label;
		}
		 
		public String toString() {
			return this.label;
		}
	}
}
