package com.ibm.java.diagnostics.visualizer.impl.data;

import com.ibm.java.diagnostics.visualizer.data.AggregateData;
import com.ibm.java.diagnostics.visualizer.data.DataSet;
import com.ibm.java.diagnostics.visualizer.data.DataSetChangedEvent;
import com.ibm.java.diagnostics.visualizer.data.SourceData;
import com.ibm.java.diagnostics.visualizer.data.TupleData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredData;
import com.ibm.java.diagnostics.visualizer.data.UnstructuredDataBuilder;
import com.ibm.java.diagnostics.visualizer.data.Variant;
import com.ibm.java.diagnostics.visualizer.data.axes.XDataAxis;
import com.ibm.java.diagnostics.visualizer.factory.DataFactory;
import com.ibm.java.diagnostics.visualizer.impl.extensions.RecommendationsRegistry;
import com.ibm.java.diagnostics.visualizer.impl.factory.LogFactory;
import com.ibm.java.diagnostics.visualizer.impl.marshalling.DataSetListener;
import com.ibm.java.diagnostics.visualizer.impl.util.Messages;
import com.ibm.java.diagnostics.visualizer.impl.util.weak.WeakHashSet;
import com.ibm.java.diagnostics.visualizer.properties.OutputProperties;
import com.ibm.java.diagnostics.visualizer.recommender.Recommendation;

import java.rmi.server.UID;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A data set containing multiple variants of data ready for comparison. This data set is in a finished state.
 */
public class DataSetImpl extends AggregatedImpl implements DataSet {

    /**
     * Class name and method name passed to the trace entering/exiting calls in notifyListeners.
     */
    private static final String CLASS_NAME = DataSetImpl.class.getName();
    private static final String NOTIFY_LISTENERS_METHOD = "notifyListeners";
    private static final Logger TRACE = LogFactory.getTrace(DataSetImpl.class);

    //A basic count to provide unique default labels
    private static int labelCounter = 0;
    private static final String labelPrefix = Messages.getString("DataSetImpl.prefix");

    /**
     * Keyed by variant label. The TreeMap keeps getVariants and getVariantLabels in label order,
     * and a second variant with the same label replaces the first.
     */
    private Map<String, Variant> variants;
    /**
     * Zero-length templates are only used to give toArray its result type. toArray allocates a
     * correctly sized array, and an empty array can be shared between instances.
     */
    private static final Variant[] variantTemplateArray = new Variant[0];
    private static final String[] stringTemplateArray = new String[0];

    private static final String TUNING_RECOMMENDATION = "tuning.recommendation";

    /**
     * A {@link UID} identifying this data set
     */
    private UID uid;

	/**
	 * The set of {@link DataSetListener}s attached to this {@link DataSet}
	 */
	private Set<DataSetListener> dataSetListeners;

    private DataSetImpl croppedDataSet = null;

    /**
     * Create a {@link DataSetImpl} having the given label
     * @param label The label for the {@link DataSet}
     */
    public DataSetImpl(String label,UID uid) {
        super(label);
        this.uid = uid;
        variants = new TreeMap<String, Variant>();

		//A weak set, so registering here does not keep a listener alive
		dataSetListeners = new WeakHashSet();
    }

    /**
     * Create a {@link DataSetImpl} having the given {@link UID} and generating a label
     */
    public DataSetImpl(UID uid) {
        this(generateLabel(),uid);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.impl.data.AggregatedImpl#clear()
     */
    public void clear() {
        super.clear();
        variants.clear();
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.DataSet#getVariants()
     */
    public Variant[] getVariants() {
        return variants.values().toArray(variantTemplateArray);
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.AggregateData#getLowerDownHierarchyData()
     */
    public AggregateData[] getLowerDownHierarchyData() {
        return getVariants();
    }

    public void addVariant(Variant variant) {
        // A null label makes TreeMap.put throw NullPointerException.
        variants.put(variant.getLabel(), variant);
    }

    public void addSourceData(SourceData sourceData) {
        if (sourceData != null) {
            // Data-set-level data from every source is merged into this set, whatever its variant.
            this.addAggregateData((AggregateDataImpl)sourceData.getDataSetLevelData());

            String variantLabel = sourceData.getVariantLabel();
            // Sources with the same variant label are merged into one VariantImpl, created by the
            // first source that names it.
            VariantImpl variant = (VariantImpl)variants.get(variantLabel);
            if (variant == null) {
                variant = new VariantImpl(variantLabel);
                addVariant(variant);
            }
            variant.addVariantLevelData((AggregateDataImpl)sourceData.getVariantLevelData());
            // Each added source overwrites the comment, so the variant keeps the comment of the
            // last source added.
            variant.setComment(sourceData.getVariantLevelData().getComment());
        }
    }

    /* (non-Javadoc)
     * @see com.ibm.java.diagnostics.visualizer.data.DataSet#getVariantLabels()
     */
    public String[] getVariantLabels() {
        return variants.keySet().toArray(stringTemplateArray);
    }

    //Generate a label using the prefix and a count
    private static String generateLabel() {
        // The counter is shared by all instances, so labels run prefix+1, prefix+2, and so on, in
        // creation order.
        labelCounter++;
        return labelPrefix + labelCounter;

    }

    public UID getUID() {
        return uid;
    }

    public void addDataSetListener(DataSetListener listener) {
		dataSetListeners.add(listener);
	}

	public void removeDataSetListener(DataSetListener listener) {
		dataSetListeners.remove(listener);
	}

	public void notifyListeners() {
		String METHOD_NAME = NOTIFY_LISTENERS_METHOD;
		TRACE.entering(CLASS_NAME, METHOD_NAME);

		// One event object is built and handed to every listener.
		DataSetChangedEvent event = new DataSetChangedEvent(this);

		Iterator<DataSetListener> it = dataSetListeners.iterator();

		while(it.hasNext()) {
			DataSetListener dataSetListener = it.next();
			// The guard avoids building the message string when FINE tracing is off.
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("Notifying " + dataSetListener);
			}
			dataSetListener.dataSetChanged(event);
		}

		TRACE.exiting(CLASS_NAME, METHOD_NAME);
	}
	
	/**
	 * Returns a new data set. This data set is the result of applying the following filter specifications
	 * s (see descriptions in {@link com.ibm.java.diagnostics.visualizer.properties.OutputProperties}:<br>
	 * -Removal of categories<br>
	 * -Removal of data<br>
	 * -Cropping along the X axis<br>
	 * -Use only a subset of the variants
	 * @param properties
	 * @return DataSet
	 */
	public DataSet getCroppedDataSet(OutputProperties properties) {
		// Returns this same instance when nothing is cropped, so callers cannot rely on getting a
		// separate copy.
		if (!dataIsCropped(properties)) {
			return this;
		}
		// The cropped set gets a fresh UID, so it is distinct from this set.
		DataSetImpl croppedDataSet = new DataSetImpl(getLabel(), new UID());
		// Data and variants are added between switchToParsing and switchToPostprocessing.
		// Recommendations run only after the switch.
		croppedDataSet.switchToParsing();
		croppedDataSet.addAggregateData(getCroppedData(properties));
		for (Variant variant:getVariants()) {
            VariantImpl newVariant = ((VariantImpl) variant)
                    .getCroppedVariant(
                            properties);
            croppedDataSet.addVariant(newVariant);
        }
		croppedDataSet.switchToPostprocessing();
        // Recommendations run on the new cropped set, not on this one.
        runRecommendationModules(croppedDataSet, properties);
		return croppedDataSet;
	}
	
	/**
	 * Runs all of the recommendation modules on the variants of the given data set
	 * 
	 * @param dataSet
	 * @param outputProperties 
	 */
	private void runRecommendationModules(DataSet dataSet,OutputProperties outputProperties) {
		RecommendationsRegistry registry = RecommendationsRegistry.getInstance();
		Recommendation recommendations[] = registry.instantiateRecommendations();
		// A null result means no modules, and no cropping warning is added either.
		if (recommendations == null)
			return;

		boolean cropped = false;
		if (dataSet.dataIsCropped(outputProperties)){
			cropped = true;
		}
		
		Variant[] variants = dataSet.getVariants();
		for (int j=0; j<variants.length;j++) {
			for (int i=0;i<recommendations.length;i++) {
				recommendations[i].recommend(variants[j]);
			}
			if (cropped) {
				// The tuning entry is created only if the variant has none. It is later cast to
				// UnstructuredDataBuilder to add warnings.
				UnstructuredData tuning = variants[j].getUnstructuredData(TUNING_RECOMMENDATION);
				if (tuning == null) {
					DataFactory factory = DataFactory.getFactory("VGC");
					tuning = factory.createUnstructuredData(TUNING_RECOMMENDATION, Messages.getString("MarshallerImpl.tuning.recommendation"));
					variants[j].add(tuning);
				}
				
				TupleData[] tupleData = variants[j].getTupleData();
				// A variant without tuple data gets no cropping warning.
				if (tupleData != null && tupleData.length != 0) {
					String xMinStr = null;
					String xMaxStr = null;
					// The search stops at the first tuple whose axis has a minimum or maximum set,
					// so the warning uses that axis's bounds and units.
					for (int i=0;i < tupleData.length;i++)
					{
						XDataAxis xAxis = tupleData[i].getXAxis();
						String baseUnits = xAxis.getAxis().getBaseUnitName();
						// Limits are looked up by the base unit name but formatted in the units
						// chosen for output.
						String actualUnits = outputProperties.getUnits(xAxis.getAxis());
		                
				        if (outputProperties.getMinimumX(baseUnits) != null)
				        {
					        double xMin = outputProperties.getMinimumX(baseUnits).doubleValue();
					        xMinStr = xAxis.formatUnconvertedWithUnits(xMin, actualUnits);
				        }

				        if (outputProperties.getMaximumX(baseUnits) != null)
				        {
					        double xMax = outputProperties.getMaximumX(baseUnits).doubleValue();
					        xMaxStr = xAxis.formatUnconvertedWithUnits(xMax, actualUnits);
				        }
						if(xMinStr != null || xMaxStr != null)
						{
							break;
						}
					}

					// The four branches cover every min/max combination. With no bound on any
					// axis, the generic warning is used.
					if(xMinStr == null && xMaxStr == null)
					{
				        String warning = Messages.getString("MarshallerImpl.cropping.enabled.warning"); //$NON-NLS-1$
						((UnstructuredDataBuilder) tuning).addWarning(warning);
					}
					else if(xMinStr != null && xMaxStr == null)
					{
				        String warning = MessageFormat.format(Messages.getString("MarshallerImpl.cropping.enabled.min.warning"), xMinStr); //$NON-NLS-1$
						((UnstructuredDataBuilder) tuning).addWarning(warning);
					}
					else if(xMinStr == null && xMaxStr != null)
					{
				        String warning = MessageFormat.format(Messages.getString("MarshallerImpl.cropping.enabled.max.warning"), xMaxStr); //$NON-NLS-1$
						((UnstructuredDataBuilder) tuning).addWarning(warning);
					}
					else if(xMinStr != null && xMaxStr != null)
					{
				        String warning = MessageFormat.format(Messages.getString("MarshallerImpl.cropping.enabled.min.and.max.warning"),xMinStr,xMaxStr); //$NON-NLS-1$
				        ((UnstructuredDataBuilder) tuning).addWarning(warning);
					}					
				}
			}
		}
	}

	/**
	 * True as soon as any one variant is cropped.
	 */
	public boolean dataIsCropped(OutputProperties outputProperties) {
		for (Variant variant : getVariants()) {
			if (((VariantImpl)variant).variantIsCropped(outputProperties))
				return true;
		}
		return false;
	}
	


    /**
     * Remove a {@link Variant} from this {@link DataSet}
     * @param variantLabel the label of the {@link Variant} to remove
     */
    public void removeVariant(String variantLabel) {
        // A null label is ignored, and an unknown label leaves the map unchanged.
        if (variantLabel != null) {
            variants.remove(variantLabel);
        }
    }

}
