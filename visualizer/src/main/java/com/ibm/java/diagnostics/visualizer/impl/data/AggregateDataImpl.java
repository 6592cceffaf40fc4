/*
 * Holds a labelled set of unstructured, structured and tuple data items in two layers, a parsed
 * layer and a postprocessed layer. Each layer keeps its items in TreeMaps keyed by ID. The
 * postprocessing flag, set by switchToPostprocessing and cleared by switchToParsing, decides which
 * layer add writes to, and every add marks the object dirty. The array getters merge both layers
 * in ascending ID order, and most single lookups try one layer and then fall back to the other.
 * Either layer can be emptied, and getCroppedData builds a copy that holds only the parsed layer,
 * with its tuples cropped.
 */
package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.Data;
import com.ibm.java.diagnostics.visualizer.data.DomainData;
import com.ibm.java.diagnostics.visualizer.data.StructuredData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.axes.Axis;
import com.ibm.java.diagnostics.visualizer.data.ids.ID;
import com.ibm.java.diagnostics.visualizer.impl.data.ids.AggregateIDImpl;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * @see AggregateData
 */
public class AggregateDataImpl extends DataImpl implements AggregateData
{

    /**
     * Parsed-layer maps are written by add while postprocessing is false, and by addAggregateData.
     * A TreeMap without a comparator orders its keys by ID's natural ordering, which fixes the
     * order of the array getters and label searches.
     */
    private Map<ID, UnstructuredData> unstructuredData;
    private Map<ID, UnstructuredData> postprocessedUnstructuredData;
    private Map<ID, StructuredData> structuredData;
    private Map<ID, StructuredData> postprocessedStructuredData;
    private Map<ID, TupleData> tupleData;
    private Map<ID, TupleData> postprocessedTupleData;
    /**
     * When true, add writes to the postprocessed maps instead of the parsed ones; no getter reads
     * this flag.
     */
    protected boolean postprocessing = false;
    /**
     * Zero-length arrays are passed to toArray only to fix the runtime element type. A new array
     * of the right size is allocated whenever the map is not empty, so one static instance serves
     * every call.
     */
    private static final UnstructuredData[] unstructuredDataTemplateArray = new UnstructuredData[0];
    private static final StructuredData[] structuredDataTemplateArray = new StructuredData[0];
    private static final TupleData[] tupleDataTemplateArray = new TupleData[0];
    /**
     * Set true by each add and by addAggregateData, and reset to false by AggregatedImpl after it
     * rebuilds its representative data; clear leaves it unchanged.
     */
    protected boolean dataIsDirty;

    public AggregateDataImpl()
    {

        this("");
    }

    public AggregateDataImpl(String label)
    {

        super(label);
        unstructuredData = new TreeMap<ID, UnstructuredData>();
        structuredData = new TreeMap<ID, StructuredData>();
        tupleData = new TreeMap<ID, TupleData>();

        postprocessedUnstructuredData = new TreeMap<ID, UnstructuredData>();
        postprocessedStructuredData = new TreeMap<ID, StructuredData>();
        postprocessedTupleData = new TreeMap<ID, TupleData>();
    }

    public boolean isEmpty()
    {

        boolean parsedDataIsEmpty = (unstructuredData.size() == 0 && structuredData.size() == 0 && tupleData.size() == 0);
        boolean postprocessedDataIsEmpty = (postprocessedUnstructuredData.size() == 0
                && postprocessedStructuredData.size() == 0 && postprocessedTupleData.size() == 0);

        if (parsedDataIsEmpty && postprocessedDataIsEmpty)
            return true;

        return false;
    }

    public UnstructuredData[] getUnstructuredData()
    {

        // Parsed entries are put in first so that a postprocessed entry with the same ID
        // overwrites them. Example: parsed {a, b} and postprocessed {b', c} give [a, b', c].
        Map merged = new TreeMap();
        merged.putAll(unstructuredData);
        merged.putAll(postprocessedUnstructuredData);
        return (UnstructuredData[]) merged.values().toArray(unstructuredDataTemplateArray);
    }

    public UnstructuredData getUnstructuredData(String label)
    {

        // The parsed layer is searched before the postprocessed one, so a parsed item wins when
        // both layers hold the label.
        UnstructuredData unstructured = (UnstructuredData) searchForLabel(unstructuredData, label);

        if (unstructured == null)
            unstructured = (UnstructuredData) searchForLabel(postprocessedUnstructuredData, label);

        return unstructured;
    }

    public UnstructuredData getUnstructuredData(ID id)
    {

	    UnstructuredData unstructured = null;

	    if (id != null)
        {
	        // The parsed layer is checked first here, unlike getData(ID), which checks the
	        // postprocessed maps first.
	        unstructured = unstructuredData.get(id);

	        if (unstructured == null)
		        unstructured = postprocessedUnstructuredData.get(id);
        }

	    return unstructured;
    }

    public StructuredData[] getStructuredData()
    {

        Map merged = new TreeMap();
        merged.putAll(structuredData);
        merged.putAll(postprocessedStructuredData);
        return (StructuredData[]) merged.values().toArray(structuredDataTemplateArray);
    }

    public StructuredData getStructuredData(ID id)
    {

	    StructuredData structured = null;

	    if (id != null)
        {
		    structured = structuredData.get(id);

			if (structured == null)
				structured = postprocessedStructuredData.get(id);
	    }


	    return structured;
    }

    public StructuredData getStructuredData(String label)
    {

	    StructuredData structured = (StructuredData) searchForLabel(structuredData, label);

		if (structured == null)
			structured = (StructuredData) searchForLabel(postprocessedStructuredData, label);

		return structured;
    }

    public TupleData getTupleData(String label)
    {

        TupleData tuple = (TupleData) searchForLabel(tupleData, label);

	    if (tuple == null)
		    tuple = (TupleData) searchForLabel(postprocessedTupleData, label);

	    return tuple;
    }

    /**
     * Scans the values in ascending ID order and returns the first one whose label equals the
     * argument, or null if none does. Labels need not be unique, so later matches are never
     * reached.
     */
    private Data searchForLabel(Map datas, String label)
    {

	    Data data;

        for (Iterator iterator = datas.values().iterator(); iterator.hasNext();)
        {
	        data = (Data) iterator.next();

			if (data.getLabel().equals(label))
				return data;
		}
		
	    return null;
    }

    public boolean removeTupleData(String label)
    {
    	boolean result;
    	
    	// The postprocessed layer is tried only when the parsed layer had no match, so a call
    	// removes at most one item.
    	result = removeTupleData(tupleData,label);
    	if(result == false)
        	result = removeTupleData(postprocessedTupleData,label);
    	
    	
    	return result;
    }
    
    private boolean removeTupleData(Map<ID, TupleData> datas, String label) {
    
        // Removes the first entry in ID order whose label matches and then returns at once, so the
        // iterator is never advanced after the map changes.
        for (Iterator iterator = datas.entrySet().iterator();iterator.hasNext();)
        {
        	Map.Entry<ID, TupleData> entry = (Map.Entry<ID, TupleData>) iterator.next();

			if (entry.getValue().getLabel().equals(label))
			{
				datas.remove(entry.getKey());
				return true;
			}
		}

	    return false;
    	
    }
    
    /**
     * Searches only the parsed tuple map and keeps scanning after a match. When several tuples
     * share the label and both axes, the one with the highest ID is returned; null if none match.
     */
    public TupleData getTupleData(String label, Axis xAxis, Axis yAxis)
    {

        Iterator it = tupleData.values().iterator();
        TupleData data = null;

        for (; it.hasNext();)
        {
            TupleData maybeData = (TupleData) it.next();

            //TODO: label is NOT unique, but must be!
            if(maybeData.getLabel().equals(label))
            {
                if (maybeData.getXAxis().getAxis().equals(xAxis)
                    && maybeData.getYAxis().getAxis().equals(yAxis))
                {
                    data = maybeData;
                }
            }
        }

        return data;
    }

    public TupleData getTupleData(ID id)
    {

        TupleData tuple = null;

        if (id != null)
        {
            tuple = tupleData.get(id);

            if (tuple == null)
                tuple = postprocessedTupleData.get(id);
        }

        return tuple;
    }

    public TupleData[] getTupleData()
    {

        Map merged = new TreeMap();
        merged.putAll(tupleData);
        merged.putAll(postprocessedTupleData);
        return (TupleData[]) merged.values().toArray(tupleDataTemplateArray);
    }

    /**
     * Checks the postprocessed maps before the parsed ones, in the order unstructured, structured,
     * tuple within each layer. Example: if ID k is in both tupleData and postprocessedTupleData,
     * this returns the postprocessed tuple, while getTupleData(k) returns the parsed one. A null
     * id gives null.
     */
    public DomainData getData(ID id)
    {

        DomainData data = null;

        if (id != null)
        {
            Object unstructuredPostprocessed = postprocessedUnstructuredData.get(id);

            if (unstructuredPostprocessed != null)
            {
                data = (DomainData) unstructuredPostprocessed;
            }
            else
            {
                Object structuredPostprocessed = postprocessedStructuredData.get(id);

                if (structuredPostprocessed != null)
                {
                    data = (DomainData) structuredPostprocessed;
                }
                else
                {
                    Object tuplePostprocessed = postprocessedTupleData.get(id);

                    if (tuplePostprocessed != null)
                    {
                        data = (DomainData) tuplePostprocessed;
                    }
                    else
                    {
                        Object unstructuredParsed = unstructuredData.get(id);

                        if (unstructuredParsed != null)
                        {
                            data = (DomainData) unstructuredParsed;
                        }
                        else
                        {
                            Object structuredParsed = structuredData.get(id);

                            if (structuredParsed != null)
                            {
                                data = (DomainData) structuredParsed;
                            }
                            else
                            {
                                Object tupleParsed = tupleData.get(id);

                                if (tupleParsed != null)
                                {
                                    data = (DomainData) tupleParsed;
                                }
                            }
                        }
                    }
                }
            }
        }

        return data;
    }

    public void addAggregateData(AggregateDataImpl aggregateData)
    {

        // Copies only the other object's parsed maps, and always into this object's parsed maps
        // whatever the flag says. Entries with equal IDs are replaced by the other's, and the
        // other's postprocessed layer is ignored.
        dataIsDirty = true;

        unstructuredData.putAll(aggregateData.unstructuredData);
        structuredData.putAll(aggregateData.structuredData);
        tupleData.putAll(aggregateData.tupleData);
    }

    public void add(UnstructuredData data)
    {

        // A null argument is ignored without marking the data dirty. An item whose ID is already
        // in the chosen layer replaces the earlier item.
        if (data != null)
        {
            dataIsDirty = true;

            if (postprocessing)
                postprocessedUnstructuredData.put(data.getID(), data);
            else
                unstructuredData.put(data.getID(), data);
        }
    }

    public void add(StructuredData data)
    {

        if (data != null)
        {
            dataIsDirty = true;

            if (postprocessing)
                postprocessedStructuredData.put(data.getID(), data);
            else
                structuredData.put(data.getID(), data);
        }
    }

    public void add(TupleData data)
    {

        if (data != null)
        {
            dataIsDirty = true;

            if (postprocessing)
                postprocessedTupleData.put(data.getID(), data);
            else
                tupleData.put(data.getID(), data);
        }
    }

    protected ID generateID()
    {

        // DataImpl.getID calls this once and caches the result, so an object's ID is fixed after
        // the first call.
        return new AggregateIDImpl("hash:" + hashCode());
    }

    public void switchToPostprocessing()
    {

        postprocessing = true;
    }

    public void switchToParsing()
    {

        postprocessing = false;
    }

    public void clear()
    {

        // Fresh maps replace the old ones; neither the postprocessing flag nor dataIsDirty is
        // reset.
        unstructuredData = new TreeMap<ID, UnstructuredData>();
        structuredData = new TreeMap<ID, StructuredData>();
        tupleData = new TreeMap<ID, TupleData>();

        // This call dispatches to any override, so on an AggregatedImpl it also clears the
        // postprocessed layers of its lower-down data.
        clearPostprocessedLayer();
    }

    public void clearPostprocessedLayer()
    {

        postprocessedUnstructuredData = new TreeMap<ID, UnstructuredData>();
        postprocessedStructuredData = new TreeMap<ID, StructuredData>();
        postprocessedTupleData = new TreeMap<ID, TupleData>();
    }

    protected AggregateDataImpl getCroppedData(OutputProperties properties)
    {

        // The copy starts with postprocessing false, so everything lands in its parsed layer. Only
        // this object's parsed items are copied, and the structured and unstructured items are
        // shared with this object.
        AggregateDataImpl newData = new AggregateDataImpl(getLabel());

        for (StructuredData sd : structuredData.values())
            newData.add(sd);

        for (UnstructuredData ud : unstructuredData.values())
            newData.add(ud);

        for (TupleData td : tupleData.values()) {

            // Each tuple is replaced by its cropped form for the given properties; a null result
            // is dropped by add's null check.
            newData.add(td.getCroppedTupleData(properties));
        }

        return newData;
    }
}
