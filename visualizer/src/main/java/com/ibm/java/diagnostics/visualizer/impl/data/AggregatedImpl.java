/*
 * Makes the two-layer data holder a node of a hierarchy whose children come from the abstract
 * getLowerDownHierarchyData. getRepresentativeData rebuilds a summary on every call. It wraps this
 * node's own items in representative objects, asks each child for its own summary, and merges the
 * child items in by ID. When no entry exists for an ID, or the entry is empty, a fresh
 * representative is created; otherwise mergeInData is called. Switching to postprocessing and
 * clearing the postprocessed layer are passed down to the children, so they reach the whole
 * subtree.
 */
package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.Aggregated;
import com.ibm.java.diagnostics.visualizer.data.Data;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Logger;

/**
 * Set of data objects which have a relationship within the parent
 * data set.
 */
@SuppressWarnings("rawtypes")
public abstract class AggregatedImpl extends AggregateDataImpl implements Aggregated
{
	private static final Logger TRACE = LogFactory.getTrace(AggregatedImpl.class);
	/** The aggregation of all Aggregated children */
    private AggregateData representativeData = null;
    /**
     * Taken from the runtime class, so trace records name the concrete subclass.
     */
    private final String className = getClass().getName();

    public AggregatedImpl(String label)
    {
        super(label);
    }

    /**
     * The summary is rebuilt on every call instead of the cached field being reused, so each call
     * also rebuilds the summaries of all descendants. The result is a new object each time.
     */
    public AggregateData getRepresentativeData()
    {
    	TRACE.entering(className, "getRepresentativeData");
    	updateRepresentativeData();
    	TRACE.exiting(className, "getRepresentativeData");
        return representativeData;
    }

    /**
     * Returns this node's children, or null if it has none. For getRepresentativeData each child
     * must be an AggregatedImpl, because of the cast below. The hierarchy must be acyclic, or the
     * recursion never ends.
     */
    public abstract AggregateData[] getLowerDownHierarchyData();

    private void updateRepresentativeData()
    {
        AggregateData localRepresentativeData = createLocalRepresentativeData();
        AggregateData[] lowerDowns = getLowerDownHierarchyData();

        // A null array means the local summary is used as it is. An empty array still goes through
        // produceRepresentativeData, which copies the local items into a new holder.
        if (lowerDowns != null)
        {
            AggregateData[] representativeVariants = new AggregateData[lowerDowns.length];

            for (int m = 0; m < lowerDowns.length; m++)
            {
                AggregatedImpl lowerDown = (AggregatedImpl) lowerDowns[m];
                // Recursive: the child rebuilds the summary of its own subtree before that summary
                // is merged here.
                representativeVariants[m] = lowerDown.getRepresentativeData(); 
            }

            representativeData = produceRepresentativeData(localRepresentativeData, representativeVariants);
        }
        else
        {
            representativeData = localRepresentativeData;
        }

        // Reset after every rebuild, whether or not anything was added since the last one.
        dataIsDirty = false;
    }

    private AggregateData createLocalRepresentativeData()
    {
        // The new holder's postprocessing flag is false, so every representative lands in its
        // parsed layer.
        AggregateData localRepresentativeData = new AggregateDataImpl();

        addStructuredDataToRepresentativeData(localRepresentativeData);
        addUnstructuredDataToRepresentativeData(localRepresentativeData);
        addTupleDataToRepresentativeData(localRepresentativeData);
        
        return localRepresentativeData;
    }

    private void addTupleDataToRepresentativeData(AggregateData localRepresentativeData)
    {
        Map tuples = new TreeMap();
        // Both layers are included, with postprocessed items replacing parsed items of the same
        // ID. Each item must be a TupleDataImpl for the cast to the wrapper's constructor
        // argument.
        TupleData[] tupleData = getTupleData();

        for (int i = 0; i < tupleData.length; i++)
            tuples.put(tupleData[i].getID(), tupleData[i]);

        for (Iterator it = tuples.values().iterator(); it.hasNext();)
        {
            TupleData data = (TupleData) it.next();
            RepresentativeTupleDataImpl rep = new RepresentativeTupleDataImpl((TupleDataImpl) data);
            localRepresentativeData.add((TupleData)rep); 
        }
    }

    private void addStructuredDataToRepresentativeData(AggregateData localRepresentativeData)
    {
        Map structuredDatas = new TreeMap();
        StructuredData[] structuredData = getStructuredData();

        for (int i = 0; i < structuredData.length; i++)
            structuredDatas.put(structuredData[i].getID(), structuredData[i]);

        for (Iterator it = structuredDatas.values().iterator(); it.hasNext();)
        {
            StructuredData data = (StructuredData) it.next();

            // Each structured item is rebuilt from its label, display name, category and contents.
            // The contents map is handed over without being copied here, unlike in
            // mergeStructuredData.
            localRepresentativeData.add(
                    new RepresentativeStructuredDataImpl(data.getLabel(), 
                                                         data.getDisplayName(),
                                                         data.getCategory(),
                                                         data.getContents()));
        }
    }

    private void addUnstructuredDataToRepresentativeData(AggregateData localRepresentativeData)
    {
        Map unstructuredDatas = new TreeMap();
        UnstructuredData[] unstructuredData = getUnstructuredData();

        // Keyed by label, not ID, so unstructured items that share a label collapse to the one
        // with the highest ID. Example: items with IDs a < b, both labelled x, leave only b.
        for (int i = 0; i < unstructuredData.length; i++)
            unstructuredDatas.put(unstructuredData[i].getLabel(), unstructuredData[i]);

        for (Iterator it = unstructuredDatas.values().iterator(); it.hasNext();)
        {
            UnstructuredData data = (UnstructuredData) it.next();

            localRepresentativeData.add(
                    new RepresentativeUnstructuredDataImpl(data.getLabel(), 
                                                           data.getDisplayName(),
                                                           data.getCategory(),
                                                           data.getValue()));
        }
    }

    /**
     * Builds a new holder from the local summary plus each child summary. The items are gathered
     * into three ID-keyed maps seeded with the local items, and then each non-null child is merged
     * in. Example: local tuple t, with children c1 and c2 that both hold t, yields one entry for t
     * with c1 and c2 merged into the local wrapper. If the local t reports isEmpty, c1's t
     * replaces it first, and c2's is then merged into that replacement.
     */
    private AggregateData produceRepresentativeData(AggregateData existingRepresentation, AggregateData[] aggregateData)
    {
        AggregateDataImpl representation = new AggregateDataImpl();
        UnstructuredData[] existingUnstructuredData = existingRepresentation.getUnstructuredData();

        for (int i = 0; i < existingUnstructuredData.length; i++)
        {
            if ((existingUnstructuredData[i].getValue().length() > 0) || (representation.getData(existingUnstructuredData[i].getID()) == null))
                representation.add(existingUnstructuredData[i]);
        }

        StructuredData[] existingStructuredData = existingRepresentation.getStructuredData();
        
        for(int i = 0; i < existingStructuredData.length; i++)
        {
            StructuredData thisStructuredData = existingStructuredData[i];
            if((thisStructuredData.getColumnNames().size() > 0) || (representation.getData(thisStructuredData.getID()) == null))
            {
                representation.add(thisStructuredData);
            }
        }

        TupleData[] existingTupleData = existingRepresentation.getTupleData();
        Map tuples = new TreeMap();
        Map structs = new TreeMap();
        Map unstructs = new TreeMap();
        // The seed values are the representative objects created by createLocalRepresentativeData,
        // which the casts in the merge methods depend on.
        addToMap(existingTupleData, tuples);
        addToMap(existingStructuredData, structs);
        addToMap(existingUnstructuredData, unstructs);

        for (int i = 0; i < aggregateData.length; i++)
        {
            AggregateData d = aggregateData[i];

            if(d != null)
            {
                mergeUnstructuredData(unstructs, d);
                mergeStructuredData(structs, d);
                mergeTupleData(tuples, d);
            }
        }

        // The map values are added after the direct additions above, so for a shared ID the merged
        // entry replaces the local one. Tuples reach the result only through this path.
        Iterator it = unstructs.values().iterator();
        
        while(it.hasNext())
        {
            UnstructuredData data = (UnstructuredData)it.next();
            representation.add(data);
        }
        
        it = structs.values().iterator();
        
        while(it.hasNext())
        {
            StructuredData data = (StructuredData)it.next();
            representation.add(data);
        }
        
        it = tuples.values().iterator();
        
        while(it.hasNext())
        {
            TupleData data = (TupleData)it.next();
            representation.add(data);
        }
        
        return representation;
    }

    @SuppressWarnings("unchecked")
	private void addToMap(Data[] existingData, Map map)
    {
        for (int i = 0; i < existingData.length; i++)
        {
            Data data = existingData[i];
            map.put(data.getID(), data);
        }
    }

    @SuppressWarnings("unchecked")
	private Map mergeTupleData(Map tuples, AggregateData aggregateData)
    {
        RepresentativeTupleDataImpl data;
        TupleData[] allTupleData = aggregateData.getTupleData();

        for(int j = 0, count = allTupleData.length; j < count; j++)
        {
            // Each child tuple must be a TupleDataImpl for this cast.
            TupleDataImpl tupleData = (TupleDataImpl)allTupleData[j];
            ID id = tupleData.getID();
            data = (RepresentativeTupleDataImpl)tuples.get(id);

            if(data == null || data.isEmpty())
            {
            	data = new RepresentativeTupleDataImpl(tupleData);
                tuples.put(id, data);
            }
            else
            {
            	data.mergeInData(tupleData);
            }
        }
        
        return tuples;
    }

    @SuppressWarnings("unchecked")
	private Map mergeStructuredData(Map structs, AggregateData aggregateData)
    {
        RepresentativeStructuredDataImpl data;
        StructuredData[] allStructuredData = aggregateData.getStructuredData();
        
        for(int j = 0, count = allStructuredData.length; j < count; j++)
        {
            StructuredData structuredData = allStructuredData[j];
            ID id = structuredData.getID();
            data = (RepresentativeStructuredDataImpl)structs.get(id);
            
            if (data == null || data.isEmpty())
            {
                String label = structuredData.getLabel();
                String displayName = structuredData.getDisplayName();
                String category = structuredData.getCategory();
                Map originalMap = structuredData.getContents();
                // The contents are copied into a new HashMap, so the representative is never given
                // the child's own map object.
                Map newMap = new HashMap();
                
                newMap.putAll(originalMap);
                
                data = new RepresentativeStructuredDataImpl(label, displayName, category, newMap);
                structs.put(id, data);
            }
            else
            {
                data.mergeInData(structuredData);
            }
        }
        
        return structs;
    }

    @SuppressWarnings("unchecked")
	private Map mergeUnstructuredData(Map unstructs, AggregateData aggregateData)
    {
        RepresentativeUnstructuredDataImpl data;
        UnstructuredData[] allUnstructuredData = aggregateData.getUnstructuredData();

        for(int j = 0, count = allUnstructuredData.length; j < count; j++)
        {
            UnstructuredData unstructuredData = allUnstructuredData[j];
            ID id = unstructuredData.getID();
            String label = unstructuredData.getLabel();
            String displayName = unstructuredData.getDisplayName();
            data = (RepresentativeUnstructuredDataImpl)unstructs.get(id);

            if(data == null || data.isEmpty())
            {
                String category = unstructuredData.getCategory();
                String value = unstructuredData.getValue();
                data = new RepresentativeUnstructuredDataImpl(label, displayName, category, value);
                unstructs.put(id, data);
            }
            else
            {
                data.mergeInData(unstructuredData);
            }
        }
        
        return unstructs;
    }

	public String getLabel() {
		return label;
	}
	
	public void switchToPostprocessing()
	{
		super.switchToPostprocessing();
		// Each child is cast to AggregateDataImpl. A child that is itself an AggregatedImpl
		// repeats this for its own children, so the whole subtree switches.
		AggregateData[] lowers = getLowerDownHierarchyData();
		
		if(lowers != null)
			for(int i=0; i<lowers.length; i++)  ((AggregateDataImpl)lowers[i]).switchToPostprocessing();
	}
	
	public void clearPostprocessedLayer()
	{
		// Only postprocessed maps are replaced, on this node and then on the children; the parsed
		// layers throughout the subtree stay intact.
		super.clearPostprocessedLayer();
		AggregateData[] lowers = getLowerDownHierarchyData();
		
		if(lowers != null)
			for(int i=0; i<lowers.length; i++)  ((AggregateDataImpl)lowers[i]).clearPostprocessedLayer();
	}
	
}
