/*
 * Implements a Memory Analyzer query that sums, per model name, the retained heap of TaggedData
 * values reachable from each WebAppInstanceDataExternalizable instance in the snapshot. execute
 * first gathers the object ids of every class with that name, subclasses included, then for each
 * instance follows webApp.modelName for the grouping key and variables.variables.list for
 * candidate entries. Each entry value whose type name starts with TaggedData adds its retained
 * size to that model's PortletFactoryModel total and may replace the model's top consumer. Failed
 * field lookups are counted instead of aborting the run, and the counts plus per-model totals are
 * rendered as one text section.
 */
package com.ibm.java.diagnostics.memory.analyzer.wps.query;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;

import com.ibm.java.diagnostics.memory.analyzer.wps.WPSHelper;

/**
 * The name, category and help text are what Memory Analyzer lists for this query; the category
 * constant groups it with the other queries using WPSHelper.WPS_CATEGORY.
 */
@Name("WebSphere Portlet Factory Model Size")
@Category(WPSHelper.WPS_CATEGORY)
@Help("Provides the memory footprint of each WebSphere Portlet Factory model.  Requires a system dump.\n\n")
public class PortletFactoryModelSize implements IQuery {

  /**
   * Filled in by Memory Analyzer before execute runs; every lookup in execute reads from this
   * snapshot.
   */
  @Argument
  public ISnapshot snapshot;

  public IResult execute(IProgressListener listener) throws Exception {

    // Set only when some matching class has at least one instance, and it alone chooses between
    // the report and the not-found message, so a class with no instances still reports nothing
    // found.
    boolean foundWebAppInstanceData = false;

    int taggedDataInstanceCount = 0;
    // Counts each SnapshotException swallowed below; a failed lookup skips only the steps that
    // depended on it, and the total is reported as heap consistency errors.
    int errorCount = 0;

    // Keyed by model name; instances whose model name cannot be read all share the placeholder
    // key, so they are summed together as one entry.
    Map<String, com.ibm.java.diagnostics.memory.analyzer.wps.query.PortletFactoryModelSize.PortletFactoryModel> taggedDataRetainedHeap = new HashMap<String, com.ibm.java.diagnostics.memory.analyzer.wps.query.PortletFactoryModelSize.PortletFactoryModel>();

    SectionSpec result = new SectionSpec("WebSphere Portlet Factory model size");

    // get all instances of WebAppInstanceDataExternalizable
    Collection<IClass> classCollection = snapshot.getClassesByName("com.bowstreet.webapp.engine.WebAppInstanceDataExternalizable", true);
    if(classCollection != null) {

      Object[] classes = classCollection.toArray();
      IClass webAppInstanceDataExternalizableClass = null;
      int[] objectArray = new int[0];
      for(int i = 0; i < classes.length; i++) {

        // iterate through the class collection to get object ids for every class in the array
        webAppInstanceDataExternalizableClass = (IClass)classes[i];

        // get object id's for all instances of WebAppInstanceDataExternalizable underneath this class.
        int[] tempObjectArray = webAppInstanceDataExternalizableClass.getObjectIds();
        // Classes with no instances are skipped, so the id array is regrown only when there is
        // something to append; for example 3 ids then 2 ids give a 5-element array holding the
        // first three followed by the other two.
        if(tempObjectArray.length != 0) {
          foundWebAppInstanceData = true;

          // copy existing array into a new, larger array that will replace objectArray

          int[] newArray = new int[(objectArray.length + tempObjectArray.length)];
          System.arraycopy(objectArray, 0, newArray, 0, objectArray.length);

          // copy tempObjectArray into newArray
          System.arraycopy(tempObjectArray, 0, newArray, objectArray.length, tempObjectArray.length);

          // copy our new object array with all our ids back to the main array
          objectArray = newArray;
        }
      }

      // iterate through the object array to pull out names and instance sizes
      for(int i = 0; i < objectArray.length; i++) {

        // Each id loads one WebAppInstanceDataExternalizable object, or one of a subclass, and
        // every field walked below starts from it.
        IObject webAppInstanceDataObject = snapshot.getObject(objectArray[i]);  // WebAppInstanceDataExternalizable
        IObject webAppObject = null;
        String modelName = "***Null-Model-Name***";
        IObject modelNameObject = null;

        try {
          // resolveValue throws SnapshotException when the field cannot be resolved, which here
          // leaves webAppObject null and the placeholder name in use.
          webAppObject = (IObject)webAppInstanceDataObject.resolveValue("webApp");
        } catch (SnapshotException e) {
          // ignore
          errorCount++;
        }

        if(webAppObject != null) {

          try {
            modelNameObject = (IObject)webAppObject.resolveValue("modelName");
          } catch (SnapshotException e) {
            // ignore
            errorCount++;
          }

          // get the model name
          if(modelNameObject != null) {
            // getClassSpecificName gives the object's readable value, such as a String's text,
            // which becomes the grouping key.
            modelName = modelNameObject.getClassSpecificName();
          }
        }

        // add the model to our collection
        if(!taggedDataRetainedHeap.containsKey(modelName)) {
          // The entry is created before any data is examined, so a model with no TaggedData still
          // appears with a total of 0 and an empty top-consumer name.
          taggedDataRetainedHeap.put(modelName, new com.ibm.java.diagnostics.memory.analyzer.wps.query.PortletFactoryModelSize.PortletFactoryModel(modelName, new Long(0), "", new Long(0)));
        }

        IObject variables = null;
        try {
          // The chain variables, then variables, then list is walked one field at a time; a null
          // or failed step leaves the rest of this instance unscanned, though its model entry
          // already exists.
          variables = (IObject)webAppInstanceDataObject.resolveValue("variables");
        } catch (SnapshotException e) {
          // ignore
          errorCount++;
        }

        if(variables != null) {
          IObject variables2 = null;
          try {
            variables2 = (IObject)variables.resolveValue("variables");
          } catch (SnapshotException e) {
            // ignore
            errorCount++;
          }

          if(variables2 != null) {
            IObject list = null;
            try {
              list = (IObject)variables2.resolveValue("list");
            } catch (SnapshotException e) {
              // ignore
              errorCount++;
            }

            if(list != null) {

              // Each outbound reference name of list is resolved back on list and treated as an
              // object array of entries.
              List<NamedReference> potentialTaggedDataList = list.getOutboundReferences();
              if(potentialTaggedDataList != null){

                for(int c = 0; c < potentialTaggedDataList.size(); c++) {

                  NamedReference nr = potentialTaggedDataList.get(c);

                  IObjectArray modelData = null;
                  try {
                    modelData = (IObjectArray)list.resolveValue(nr.getName());
                  } catch (SnapshotException e) {
                    // ignore
                    errorCount++;
                  }

                  if(modelData != null) {
                    // The reference array holds heap addresses, not snapshot ids.
                    long[] modelDataArray = modelData.getReferenceArray();
                    if(modelDataArray != null) {
                      for(int k = 0; k < modelDataArray.length; k++) {

                        // A zero address marks an empty slot and is skipped before any
                        // address-to-id mapping is attempted.
                        if(modelDataArray[k] != 0) {  // can be null in the array

                          IObject modelDataKey = null;
                          try {
                            // Addresses must be mapped to snapshot ids before getObject can load
                            // the entry object.
                            modelDataKey = snapshot.getObject(snapshot.mapAddressToId(modelDataArray[k]));
                          } catch (SnapshotException e) {
                            // ignore
                            errorCount++;
                          }

                          if(modelDataKey != null) {
                            IObject modelDataValue = null;

                            try {
                              // The entry's value field holds the candidate data object whose type
                              // is tested next.
                              modelDataValue = (IObject)modelDataKey.resolveValue("value");
                            } catch (SnapshotException e) {
                              // ignore
                              errorCount++;
                            }

                            if(modelDataValue != null) {

                              // Matching on a prefix of the technical name accepts any class whose
                              // name starts with the TaggedData name, not only that exact class.
                              if(modelDataValue.getTechnicalName() != null &&
                                  modelDataValue.getTechnicalName().startsWith("com.bowstreet.services.base.TaggedData")) {

                                // add the model data size to the total model data size
                                long taggedDataSize = modelDataValue.getRetainedHeapSize();

                                // Only values that pass the type test reach this point, so the
                                // count reported is the number of TaggedData objects summed.
                                taggedDataInstanceCount++;

                                if(taggedDataRetainedHeap.containsKey(modelName)) {
                                  PortletFactoryModel model = taggedDataRetainedHeap.get(modelName);
                                  long currentSize = model.getTotalRetainedHeap();
                                  // For example, a model at 1000 bytes receiving a 250-byte value
                                  // becomes 1250.
                                  currentSize += taggedDataSize;
                                  model.setTotalRetainedHeap(currentSize);

                                  // check if we have a new top consumer within the model
                                  if(model.getTopConsumerBytes() < taggedDataSize) {
                                    // Only a strictly larger value replaces the top consumer, so
                                    // on a tie the first one seen stays; with a top of 300, a
                                    // value of 250 keeps 300 while 400 takes over along with its
                                    // display name.
                                    model.setTopConsumerBytes(taggedDataSize);
                                    model.setTopConsumerName(modelDataValue.getDisplayName());
                                  }

                                  taggedDataRetainedHeap.put(modelName, model);
                                }
                              }
                            }
                          }
                        }
                      }  // ends k loop
                    }
                  }
                } // ends c loop
              }
            }
          }
        }
      }  // ends i loop
    }

    if(foundWebAppInstanceData) {
      StringBuffer sb = new StringBuffer();
      // The model count is the number of map entries, which includes the placeholder entry when
      // any instance had no readable model name.
      sb.append("Portlet Factory models found: " + taggedDataRetainedHeap.size());     
      sb.append("\n\n");
      sb.append("Total Tagged Data Instances processed successfully : " + taggedDataInstanceCount);
      sb.append("\n\n");
      sb.append("Heap consistency errors encountered during processing : " + errorCount);
      sb.append("\n\n");

      // Iteration follows HashMap order, so models are listed in no defined order.
      for (Map.Entry<String, PortletFactoryModel> entry : taggedDataRetainedHeap.entrySet()) {
        PortletFactoryModel model = entry.getValue();
        sb.append("Model name: " + model.getName() + "\nSize: " + model.getTotalRetainedHeap() + " bytes\n");
        sb.append("    Object with largest retained heap in this model: " + model.getTopConsumerName() + ", size: " + model.getTopConsumerBytes() + " bytes\n\n");
      }

      // All text goes into one QuerySpec inside the section that execute returns.
      result.add(new QuerySpec("Portlet Factory model size", new TextResult(sb.toString())));

    } else {
      // Reached when no matching class exists or none of them has instances.
      result.add(new QuerySpec("Portlet Factory models", new TextResult("No Portlet Factory models found")));
    }

    return result;
  }


  /**
   * Per-model tally holding the key name, the running sum of retained sizes, and the name and size
   * of the single largest value seen; instances are created and updated only inside execute.
   */
  private class PortletFactoryModel {
    String name;
    Long totalRetainedHeap;
    String topConsumerName;
    Long topConsumerBytes;

    public PortletFactoryModel(String name, Long totalRetainedHeap, String topConsumerName, Long topConsumerBytes) {
      this.name = name;
      this.totalRetainedHeap = totalRetainedHeap;
      this.topConsumerName = topConsumerName;
      this.topConsumerBytes = topConsumerBytes;
    }

    public String getName() {
      return name;
    }
    public void setName(String name) {
      this.name = name;
    }
    /**
     * Totals and sizes are boxed Long values; execute unboxes them to add and compare, then stores
     * the result back through the setters.
     */
    public Long getTotalRetainedHeap() {
      return totalRetainedHeap;
    }

    public void setTotalRetainedHeap(Long totalRetainedHeap) {
      this.totalRetainedHeap = totalRetainedHeap;
    }

    public String getTopConsumerName() {
      return topConsumerName;
    }

    public void setTopConsumerName(String topConsumerName) {
      this.topConsumerName = topConsumerName;
    }

    public Long getTopConsumerBytes() {
      return topConsumerBytes;
    }

    public void setTopConsumerBytes(Long topConsumerBytes) {
      this.topConsumerBytes = topConsumerBytes;
    }

  }

}
