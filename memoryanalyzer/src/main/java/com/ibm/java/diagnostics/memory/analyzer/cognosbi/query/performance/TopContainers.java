/*
 * Finds the largest collection objects in a heap snapshot and reports them as a two-column table
 * of linked object name and element count. Each watched class name, or an array-class pattern,
 * maps to a processor. Hash maps, linked lists and array lists read the object's size field, while
 * concurrent hash maps, tree maps, vectors and arrays count the entries returned by an
 * array-listing helper. processContainers walks either the single supplied object or every
 * instance of each watched class, and processContainerSize drops any count below threshold.
 * savetoTop10 keeps at most largest entries in topContainers and tracks the smallest kept count in
 * currentMin, and containerAnalysis then turns the kept entries into table rows.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query.performance;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map.Entry;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Top Containers")
@Category("IBM Extensions/Cognos Analytics Extensions/Performance")
@Help("Top Containers")
@CommandName("top_containers")
public class TopContainers implements IQuery{

	@Argument
	public ISnapshot snapshot;

	/**
	 * When set, only this object is measured instead of every instance of the watched classes.
	 */
	@Argument(isMandatory = false)
	public IObject object;
	
	/**
	 * Minimum element count for a container to be listed, so the default 10000 keeps a container
	 * of 10000 but drops one of 9999.
	 */
	@Argument(isMandatory = false)
	public int threshold = 10000;
	
	/**
	 * Maximum number of containers held in topContainers at once.
	 */
	@Argument(isMandatory = false)
	public int largest = 5;
	
	/**
	 * Container to its size, so two containers of equal size each keep their own slot.
	 */
	HashMap<IObject,Long> topContainers = new HashMap<IObject,Long>();

	/**
	 * Smallest count currently in topContainers, refreshed after every insertion; execute clears
	 * neither it nor topContainers, so both carry over if execute runs again on the same instance.
	 */
	Long currentMin = (long) 0;

	/**
	 * The section is renamed after filling so the title shows the threshold, for example Top
	 * Container size > 10000.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec results = new SectionSpec("Process and Thread Information");
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		containerAnalysis(results, list, listener);
		results.setName("Top Container size > " + String.valueOf(threshold));
		return results;		
	}

	/**
	 * Any exception while collecting rows or adding the table is printed and swallowed, so the
	 * section can come back without a table.
	 */
	private void containerAnalysis(SectionSpec results, List<BITableResultData> list, IProgressListener listener) {
		try {		
			String title[] = {"Container Name", "Size"};			
			HashMap<String,ContainerProcessor> processors = initializeProcessors();					
			processContainers(processors);
			
			// Rows follow the HashMap's iteration order rather than being sorted by size, and each
			// name cell links to the object, labelled with its class name and hex address.
			Iterator it = topContainers.entrySet().iterator();
		    while (it.hasNext()) {
				Entry pair = (Entry)it.next();
				IObject container = (IObject)pair.getKey();
				Long size = (Long) pair.getValue();
				BITableResultData rs = new BITableResultData( Arrays.asList(new String[] { COGNOSBIHelper.getObjectHtmlLink(MATHelper.getClassName(container)+"("+MATHelper.toHex(container)+")", container) , String.valueOf(size)}));
				list.add(rs);
		    }
			COGNOSBIHelper.addToQuerySpec(snapshot, "Container Analysis ", results, title, list);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every key gets its own processor instance; all keys are exact class names except the last, a
	 * regular expression matching packaged array class names such as java.lang.Object[], which is
	 * the only key containing ].
	 */
	private HashMap<String, ContainerProcessor> initializeProcessors() {
		return new HashMap<String,ContainerProcessor>(){
			private static final long serialVersionUID = 20170301L;
			{
				put("java.util.HashMap", new LightWeightContainerProcessor());
				put("java.util.LinkedHashMap", new LightWeightContainerProcessor());
				put("java.util.LinkedList", new LightWeightContainerProcessor());
				put("java.util.ArrayList",new LightWeightContainerProcessor());
				put("java.util.IdentityHashMap",new LightWeightContainerProcessor());
				put("java.util.concurrent.ConcurrentHashMap", new DeepContainerProcessor());
				put("java.util.TreeMap", new DeepContainerProcessor());
				put("java.util.Vector", new DeepContainerProcessor());			
				put(".*\\..*\\[.*\\]", new DeepContainerProcessor());
			}
		};
	}

	private void processContainers(HashMap<String, ContainerProcessor> processors) throws Exception, SnapshotException {
		// With a single object, its class name is compared with each key ignoring case, and an
		// array object (name containing ]) is paired with the array pattern, the only key
		// containing ].
		if(object != null){
			for (Iterator iterator = processors.entrySet().iterator(); iterator.hasNext();) {
				Entry pair = (Entry)iterator.next();				
				String cname = MATHelper.getClassName(object);				
				String key = (String) pair.getKey();
				if(!cname.equalsIgnoreCase(key) && !(cname.contains("]") && key.contains("]"))){
					continue;
				}
				ContainerProcessor processor = (ContainerProcessor) pair.getValue();
				processContainerSize(processor,object);
			}
			return;				
		}
		// Without an object, every instance of each watched class is measured.
		for (Iterator iterator = processors.entrySet().iterator(); iterator.hasNext();) {
			Entry pair = (Entry)iterator.next();				
			String className = (String) pair.getKey();
			ContainerProcessor processor = (ContainerProcessor) pair.getValue();

			int[] ids = null;
			boolean regExt = false;
			// Array-pattern keys are looked up with the extra true argument and every returned id
			// is accepted, while plain keys also require the object's class name to equal the key
			// ignoring case.
			if(className.contains("]")){
				ids = COGNOSBIHelper.getObjectIDs(className, snapshot, true);
				regExt = true;
			}else{
				ids = COGNOSBIHelper.getObjectIDs(className, snapshot);
			}

			for(int i=0;(ids != null) && i<ids.length;i++){
				IObject obj = snapshot.getObject(ids[i]);
				// Class objects among the ids are skipped so only instances are measured.
				if (MATHelper.isClassObject(obj))
					continue;								
				if(className.equalsIgnoreCase(MATHelper.getClassName(obj)) || regExt){
					processContainerSize(processor,obj);
				}
			}
		}
	}

	/**
	 * Processors are shared between objects and hold state, so setObj must precede getSize for
	 * each object.
	 */
	private void processContainerSize(ContainerProcessor processor, IObject obj) {
		processor.setObj(obj);
		int size = processor.getSize();
		if( size < threshold){
			return;
		}
		savetoTop10(obj, new Long(size));
	}

	/**
	 * While fewer than largest entries are kept, every candidate is added; once full, a candidate
	 * replaces an entry holding currentMin only if strictly larger. Example with largest 2 holding
	 * 12000 and 15000: 13000 removes 12000 and the new minimum becomes 13000, while a second 12000
	 * would be ignored.
	 */
	private void savetoTop10(IObject obj, Long size) {		
		if(topContainers.size() < largest){			
			topContainers.put(obj, size);
			currentMin = this.getCurrentMin(topContainers);
		}else{
			if(size > currentMin){
				// Removes just one entry whose count equals currentMin, so tied entries stay.
				topContainers.values().remove(currentMin);
				topContainers.put(obj, size);				
				currentMin = this.getCurrentMin(topContainers);
			}
		}		
	}

	/**
	 * Linear scan over the kept counts; starting from Long.MAX_VALUE means an empty map yields
	 * Long.MAX_VALUE.
	 */
	private Long getCurrentMin(HashMap<IObject, Long> topContainers2) {
		Long min = Long.MAX_VALUE;
		Iterator it = topContainers2.entrySet().iterator();
	    while (it.hasNext()) {
			Entry pair = (Entry)it.next();
			Long size = (Long) pair.getValue();			
			if(size == Long.MAX_VALUE){
				min = size;
				continue;
			}
			if(size < min){
				min = size;
			}			
	    }
		return min;
	}
	
	/**
	 * Holds the object to measure between setObj and getSize, so each processor measures only the
	 * most recently set object.
	 */
	private abstract class ContainerProcessor{
		IObject obj = null;
		
		public void setObj(IObject obj){
			this.obj = obj;
		}
		
		public abstract int getSize();
	}
	
	private class LightWeightContainerProcessor extends ContainerProcessor{
		
		/**
		 * Reads the object's size field; a SnapshotException is printed and yields 0, which falls
		 * below any positive threshold.
		 */
		public int getSize(){
			int ret = 0;
			try {
				ret = MATHelper.resolveValueInt(obj,"size");
			} catch (SnapshotException e) {
				e.printStackTrace();
			}
			return ret;
		}	
	}
	
	private class DeepContainerProcessor extends ContainerProcessor{
		
		/**
		 * Counts the elements returned by the array-listing helper; any exception is silently
		 * swallowed and yields 0.
		 */
		public int getSize(){
			int ret = 0;
			try {
				IObject[] elements = COGNOSBIHelper.getArrayObjectList(obj);
				ret = elements.length;
			} catch (Exception ex) {				
			}
			return ret;
		}
		
	}
	
	private void test(){
		try {
			snapshot.getClassesByName(".*[.*]", true);
		} catch (SnapshotException e) {
			e.printStackTrace();
		}
	}
}
