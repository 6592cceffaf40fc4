/*
 * Turns batches of text lines into memory charts and native memory events. parse builds its axis
 * pairs on first use, then tries populateMemoryData, which reads comma-separated MemorySource
 * lines of name=value sizes, and only if that finds none tries checkMemCounterData, which reads
 * counter blocks framed by smc and emc lines. A block may span several parse calls, since the
 * expected marker, the lines gathered so far and a block counter live in fields. Each parsed
 * MemorySource line and counter line goes to the marshaller's native memory event handler, while
 * chart points are added to the model's memory subsystem only outside event-only mode.
 */
package com.ibm.java.diagnostics.healthcenter.memory.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.gc.parser.constants.GCAxes;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryCategoryInternalObject;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.NativeMemoryInternalObject;
import com.ibm.java.diagnostics.healthcenter.memory.MemoryLabels;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.util.ArrayList;
import java.util.logging.Logger;

public class MemoryParser implements LineParser
{
    private static final Logger TRACE = LogFactory.getTrace(MemoryParser.class);
    /**
     * One factory shared by all instances for creating subsystems, series and axis pairs.
     */
    public static final DataFactory factory = DataFactory.getFactory();

    /**
     * Built once from the props of the first parse call; byte sizes use the memory axis pair,
     * allocation counts the number axis pair.
     */
    private AxisPair memoryAxisPair;
    private AxisPair numberAxisPair;

    /**
     * Marker the counter state machine expects next: null before the first counter check, then
     * "smc", "time stamp=" or MEM_COUNTER_INFO.
     */
    private String nextEyeCatcher = null;
    /**
     * Lines of the counter block in progress, the time stamp line first and then each
     * memcounterinfo line; kept between parse calls and cleared whenever a block ends or breaks.
     */
    private ArrayList<String> partialCounterInfo = new ArrayList<String>();
    /**
     * Data point id shared by every point of one counter block.
     */
    private int sequenceUID = 0;
    
    private static final String CLASSNAME = MemoryParser.class.getName();

    private static final String COMMA = ","; //$NON-NLS-1$
    private static final String EQUALS = "="; //$NON-NLS-1$
    
    private static final String MEM_COUNTER_INFO = "memcounterinfo";
    
    
    @Override
    public ProgressIndicator parse(DynamicSource source,
                                    String[] lines,
                                    DataBuilder jvmData,
                                    OutputProperties props){

        TRACE.entering(CLASSNAME, "parse");
        // Later props never change the axes, because both pairs are kept once set.
        if (memoryAxisPair == null) {

            XDataAxis xAxis = AxisUtil.prepareXAxis(props);
            YDataAxis memoryAxis = GCAxes.prepareHeapAxis(props);
            
            memoryAxisPair = factory.createAxisPair(xAxis, memoryAxis);
        
        }
        
        if (numberAxisPair == null) {

            XDataAxis xAxis = AxisUtil.prepareXAxis(props);
            YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
            
            numberAxisPair = factory.createAxisPair(xAxis, numberAxis);
        
        }
        
        // MemorySource lines win: if any line in the batch has that prefix, the counter parser
        // never sees the batch. Either accepted format reports the whole batch as consumed.
        if (populateMemoryData(jvmData, lines)){
            
            TRACE.exiting(CLASSNAME, "parse");
            
            return   new ProgressIndicatorImpl(lines.length, lines.length);
            
        } else if(checkMemCounterData(jvmData, lines)){
            
            TRACE.exiting(CLASSNAME, "parse");
            
            return   new ProgressIndicatorImpl(lines.length, lines.length);
        }
        
        TRACE.exiting(CLASSNAME, "parse");
        
        return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
        
    }

    

    /**
     * Finds or creates the series named label for one of the four counter categories, building the
     * memory subsystem, the counters node and the category node on demand. A new series is
     * attached under the category itself when parent is null, otherwise under the parent series
     * found in the category, so that parent must already exist there. If the label is already
     * present the existing entry is returned, and an unknown category yields null.
     */
    private TwoDimensionalDataBuilder createTwoDimensional(DataBuilder jvmData, String categoryLabel, String label, String parent, AxisPair axisPair) {

        DataBuilder memoryData = jvmData.getTopLevelData(JVMLabels.MEMORY);
        if (memoryData == null) {
            memoryData = factory.createSubsystemData(JVMLabels.MEMORY, "com.ibm.java.diagnostics.healthcenter.memory.perspective.MemoryPerspective"); //$NON-NLS-1$
            jvmData.addData(memoryData);
        }

        DataBuilder counterData = memoryData.getData(MemoryLabels.MEMORY_COUNTERS_LABEL);
        if(counterData == null){
            counterData = factory.createStringData(MemoryLabels.MEMORY_COUNTERS_LABEL);
            memoryData.addData(counterData);
        }
        
        
        // Built on every call but attached only when the label is absent; otherwise it is
        // discarded.
        TwoDimensionalDataBuilder child = factory.createTwoDimensionalData(label, axisPair);

        if (categoryLabel.equals(MemoryLabels.BYTES_SHALLOW_LABEL))
        {
            if(counterData.getData(MemoryLabels.BYTES_SHALLOW_LABEL) == null){
                StringDataBuilder bytesShallow = factory.createStringData(MemoryLabels.BYTES_SHALLOW_LABEL);
                counterData.addData(bytesShallow);
            }
            if(counterData.getData(MemoryLabels.BYTES_SHALLOW_LABEL).getData(label) == null) {

                if(parent==null){
                    counterData.getData(MemoryLabels.BYTES_SHALLOW_LABEL).addData(child);}
                else{
                    counterData.getData(MemoryLabels.BYTES_SHALLOW_LABEL).getData(parent).addData(child);}
            }
            return (TwoDimensionalDataBuilder) counterData.getData(MemoryLabels.BYTES_SHALLOW_LABEL).getData(label);
        }

        else if (categoryLabel.equals(MemoryLabels.BYTES_DEEP_LABEL))
        {
            if(counterData.getData(MemoryLabels.BYTES_DEEP_LABEL) == null){
                StringDataBuilder bytesDeep = factory.createStringData(MemoryLabels.BYTES_DEEP_LABEL);
                counterData.addData(bytesDeep);
            }
            if(counterData.getData(MemoryLabels.BYTES_DEEP_LABEL).getData(label) == null) {

                if(parent==null){
                    counterData.getData(MemoryLabels.BYTES_DEEP_LABEL).addData(child);}
                else{
                    counterData.getData(MemoryLabels.BYTES_DEEP_LABEL).getData(parent).addData(child);}
            }
            return (TwoDimensionalDataBuilder) counterData.getData(MemoryLabels.BYTES_DEEP_LABEL).getData(label);
        }

        else if (categoryLabel.equals(MemoryLabels.ALLOCATION_SHALLOW_LABEL))
        {
            if(counterData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL) == null){
                StringDataBuilder allocationShallow = factory.createStringData(MemoryLabels.ALLOCATION_SHALLOW_LABEL);
                counterData.addData(allocationShallow);
            }
            if(counterData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).getData(label) == null) {

                if(parent==null){
                    counterData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).addData(child);}
                else{
                    counterData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).getData(parent).addData(child);}
            }
            return (TwoDimensionalDataBuilder) counterData.getData(MemoryLabels.ALLOCATION_SHALLOW_LABEL).getData(label);
        }

        else if (categoryLabel.equals(MemoryLabels.ALLOCATION_DEEP_LABEL))
        {
            if(counterData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL) == null){
                StringDataBuilder allocationDeep = factory.createStringData(MemoryLabels.ALLOCATION_DEEP_LABEL);
                counterData.addData(allocationDeep);
            }
            if(counterData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).getData(label) == null) {

                if(parent==null){
                    counterData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).addData(child);}
                else{
                    counterData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).getData(parent).addData(child);}
            }
            return (TwoDimensionalDataBuilder) counterData.getData(MemoryLabels.ALLOCATION_DEEP_LABEL).getData(label);
        }

        return null;
    }
    
    /**
     * Finds or creates a series directly under the memory subsystem, creating the subsystem first
     * if needed; a repeated label returns the series made the first time.
     */
    private TwoDimensionalDataBuilder createTwoDimensional(DataBuilder jvmData, String label, AxisPair axisPair) {

        DataBuilder memoryData = jvmData.getTopLevelData(JVMLabels.MEMORY);
        if (memoryData == null) {
            memoryData = factory.createSubsystemData(JVMLabels.MEMORY, "com.ibm.java.diagnostics.healthcenter.memory.perspective.MemoryPerspective"); //$NON-NLS-1$
            jvmData.addData(memoryData);
        }
        
        if(memoryData.getData(label) == null) {

            TwoDimensionalDataBuilder child = factory.createTwoDimensionalData(label, axisPair);
            memoryData.addData(child);

        }
        
        return (TwoDimensionalDataBuilder) memoryData.getData(label);
    }
    

    /**
     * Returns true once any line starts with MemorySource, even a line too short to parse.
     * Example: "MemorySource,1000,physicalmemory=2048,virtualmemory=x" plots 2048 at time 1000 on
     * the physical memory series, skips the virtual memory token because its value is not a
     * number, and fires one event with physical memory 2048 and every other size -1.
     */
    private boolean populateMemoryData(DataBuilder jvmData, String[] lines)
    {

        boolean gotGoodData = false;
        
        for( String line : lines ) {

            TwoDimensionalDataBuilder freePhysicalMemorySize;
            TwoDimensionalDataBuilder privateMemorySize;
            TwoDimensionalDataBuilder virtualMemorySize;
            TwoDimensionalDataBuilder physicalMemorySize;
            TwoDimensionalDataBuilder totalPhysicalMemorySize;

            if (line.startsWith("MemorySource")) //$NON-NLS-1$
            {
                
                gotGoodData = true;
                
                String[] results = line.split(COMMA);

                // Field 1 must be a numeric timestamp; otherwise Long.valueOf throws
                // NumberFormatException out of parse.
                if (results.length > 2) {

                    long timestamp = Long.valueOf(results[1]);
                    
                    long memoryValue = 0L;
                    
                    // -1 marks a size the line did not report, and is what the event receives for
                    // it.
                    long freePhysicalMemory = -1;
                    long privateMemory = -1;
                    long virtualMemory = -1;
                    long physicalMemory = -1;
                    long totalMemory = -1;
                    
                    for (int tokenIndex = 2; tokenIndex < results.length; tokenIndex++) {

                        String memoryToken = results[tokenIndex];

                        memoryValue = getMemoryValue(memoryToken);

                        // Tokens whose value is -1 or unparsable add nothing, and unknown names
                        // are ignored. The names are matched by prefix and none starts with
                        // another, so each token reaches at most one branch.
                        if (memoryValue != -1L) {

							if (memoryToken.startsWith("freephysicalmemory")) { //$NON-NLS-1$

								freePhysicalMemorySize = createTwoDimensional(jvmData, MemoryLabels.FREE_PYHSICAL_MEMORY_SIZE, memoryAxisPair);
								// In event-only mode the series is still created but gets no
								// point.
								if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
									freePhysicalMemorySize
										.addDataPoint(0, timestamp, memoryValue);
								}
								freePhysicalMemory = memoryValue;
								
								
							} else if (memoryToken.startsWith("privatememory")) { //$NON-NLS-1$

								privateMemorySize = createTwoDimensional(jvmData, MemoryLabels.PRIVATE_MEMORY_SIZE,  memoryAxisPair);
								if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
									privateMemorySize
										.addDataPoint(0, timestamp, memoryValue);
								}
								privateMemory =  memoryValue;

							} else if (memoryToken.startsWith("virtualmemory")) { //$NON-NLS-1$

								virtualMemorySize = createTwoDimensional(jvmData, MemoryLabels.VIRTUAL_MEMORY_SIZE, memoryAxisPair);
								if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
								    virtualMemorySize
									    .addDataPoint(0, timestamp, memoryValue);
								}
								virtualMemory =  memoryValue;

							} else if (memoryToken.startsWith("physicalmemory")) { //$NON-NLS-1$ 

								physicalMemorySize = createTwoDimensional(jvmData,MemoryLabels.PHYSICAL_MEMORY_SIZE, memoryAxisPair);
								if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
								    physicalMemorySize
									    .addDataPoint(0, timestamp, memoryValue);
								}
								physicalMemory = memoryValue;

							}else if (memoryToken.startsWith("totalphysicalmemory")) { //$NON-NLS-1$

                                totalPhysicalMemorySize = createTwoDimensional(jvmData,MemoryLabels.TOTAL_PHYSICAL_MEMORY_SIZE, memoryAxisPair);
                                if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
                                    totalPhysicalMemorySize
                                        .addDataPoint(0, timestamp, memoryValue);
                                }
								totalMemory = memoryValue;
							}

                        }

                    }
                    
                    // Fired for every line with more than two fields, whatever the event-only
                    // mode.
                    NativeMemoryInternalObject nm = new NativeMemoryInternalObject(timestamp, physicalMemory, virtualMemory, privateMemory, freePhysicalMemory, totalMemory);
                    MarshallerImpl.getMarshaller().getNativeMemoryEventHandler().triggerNativeMemory(nm);
                }
                    
            }

        }
            
        return gotGoodData;
        
    }


    /**
     * Runs a marker state machine over the batch: a block is smc, a time stamp= line, any number
     * of memcounterinfo lines, then emc. Returns false at the first line with none of these
     * prefixes, keeping the state left by earlier lines; returns true when every line matched,
     * including for an empty batch. Example: smc, time stamp=500, two memcounterinfo lines and emc
     * write one block at time 500.
     */
    private boolean checkMemCounterData(DataBuilder jvmData, String[] lines){
        
        for (int i = 0; i < lines.length; i++) {

            if (nextEyeCatcher == null) {
                nextEyeCatcher = "smc";
            }

            if (lines[i].startsWith("smc")) {

                // An unexpected smc drops the gathered lines and starts a fresh block, so the time
                // stamp is expected next.
                if (nextEyeCatcher.equals("smc")) {
                    nextEyeCatcher = "time stamp=";
                } else {
                    partialCounterInfo.clear();
                    nextEyeCatcher = "time stamp=";
                }

            } else if (lines[i].startsWith("time stamp=")) {

                // An unexpected time stamp drops the block, itself included, and waits for the
                // next smc.
                if (nextEyeCatcher.equals("time stamp=")) {
                    nextEyeCatcher = MEM_COUNTER_INFO;
                    partialCounterInfo.add(lines[i]);
                } else {
                    partialCounterInfo.clear();
                    nextEyeCatcher = "smc";
                }

            } else if (lines[i].startsWith(MEM_COUNTER_INFO)) {

                // Counter lines are kept only after a time stamp; out of order they reset the
                // machine to wait for smc.
                if (nextEyeCatcher.equals(MEM_COUNTER_INFO)) {

                    partialCounterInfo.add(lines[i]);

                } else {
                    partialCounterInfo.clear();
                    nextEyeCatcher = "smc";
                }


            } else if (lines[i].startsWith("emc")) {

                // Only a complete block is written to the model; the list is cleared after the
                // write, even a failed one, because addDataToModel reads it.
                if (nextEyeCatcher.equals(MEM_COUNTER_INFO)) {
                       nextEyeCatcher = "smc";
                       try {
                           // A block with a time stamp but no counter lines still gets here, adds
                           // no points and advances sequenceUID.
                           addDataToModel(jvmData, partialCounterInfo);
                       } finally {
                           partialCounterInfo.clear();
                       }
                   } else {
                       // An emc arriving before the block's time stamp line has nothing to write,
                       // so it only resets.
                       partialCounterInfo.clear();
                       nextEyeCatcher = "smc";
                   }

            } else {
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * Writes one finished block: element 0 is the time stamp line, each later element a
     * comma-separated counter line read as field 1 name, 2 bytes shallow, 3 bytes deep, 4
     * allocation shallow, 5 allocation deep and 8 parent index, with -1 for no parent. Example:
     * "memcounterinfo,A,100,200,3,4,x,y,-1" then "memcounterinfo,B,10,20,1,2,x,y,0" makes A a
     * top-level series and nests B under A, since index 0 names the block's first counter line.
     * Unparsable numbers or short lines throw out of this method.
     */
    private void addDataToModel(DataBuilder jvmData, ArrayList<String> memCounterInfo) {
        long time = -1;
        int timeIndex = memCounterInfo.get(0).indexOf('=') + 1;
        if (timeIndex != -1) {
            // The time is the text after the first '=', so "time stamp=500" gives 500.
            String timeString = memCounterInfo.get(0).substring(timeIndex);
            time = Long.parseLong(timeString);
            ArrayList<String> categoryBufferNames = new ArrayList<String>();
            for (int i = 1; i < memCounterInfo.size(); i++) {
                String[] counterValues = memCounterInfo.get(i).split(COMMA);
                String name = counterValues[1].trim();
                // Index i - 1 is always the end of the list here, so names keep the order of their
                // lines.
                categoryBufferNames.add(i - 1, name);
                long bytesShallow = Long.parseLong(counterValues[2].trim());
                long bytesDeep = Long.parseLong(counterValues[3].trim());
                int allocationShallow = Integer.parseInt(counterValues[4].trim());
                int allocationDeep = Integer.parseInt(counterValues[5].trim());
                int parentInt = Integer.parseInt(counterValues[8]
                        .trim());
                String parent = null;

                if (parentInt != -1) {
                    // A parent index must lie in 0 to i - 1, the counter lines read so far, or get
                    // throws IndexOutOfBoundsException.
                    parent = categoryBufferNames.get(parentInt);
                }
                
                // The event fires for every counter line, whatever the event-only mode.
                NativeMemoryCategoryInternalObject nm = new NativeMemoryCategoryInternalObject(time, name,  allocationDeep, allocationShallow, bytesDeep, bytesShallow, parent);
                MarshallerImpl.getMarshaller().getNativeMemoryEventHandler().triggerNativeMemoryCategory(nm);
                
                // Each counter adds one point to four series, one per category; byte values go on
                // the memory axis and allocation counts on the number axis, and all points of the
                // block share sequenceUID and time.
                if(!MarshallerImpl.getMarshaller().isEventOnlyMode()){
                    TwoDimensionalDataBuilder bytesShallowData = createTwoDimensional(jvmData, MemoryLabels.BYTES_SHALLOW_LABEL,
                            categoryBufferNames.get(i - 1), parent, memoryAxisPair);
                    bytesShallowData.addDataPoint(sequenceUID, time, bytesShallow);

                    TwoDimensionalDataBuilder bytesDeepData = createTwoDimensional(jvmData, MemoryLabels.BYTES_DEEP_LABEL,
                            categoryBufferNames.get(i - 1), parent, memoryAxisPair);
                    bytesDeepData.addDataPoint(sequenceUID, time, bytesDeep);

                    TwoDimensionalDataBuilder allocationShallowData = createTwoDimensional(jvmData, MemoryLabels.ALLOCATION_SHALLOW_LABEL,
                            categoryBufferNames.get(i - 1), parent, numberAxisPair);
                    allocationShallowData.addDataPoint(sequenceUID, time, allocationShallow);

                    TwoDimensionalDataBuilder allocationDeepData = createTwoDimensional(jvmData, MemoryLabels.ALLOCATION_DEEP_LABEL,
                            categoryBufferNames.get(i - 1), parent, numberAxisPair);
                    allocationDeepData.addDataPoint(sequenceUID, time, allocationDeep);

                }
            }
            // Advances once per block, after all its points, so the next block gets a new id.
            sequenceUID++;
        }
    }

    /**
     * Parses the text after the last '=' of a token, or the whole token when it has none, as a
     * long, returning -1 for null or non-numeric text. Examples: "virtualmemory=4096" gives 4096,
     * "a=b=12" gives 12, and "size= 12" gives -1 because Long.valueOf does not trim.
     */
    public static long getMemoryValue(String token)
    {

        long memoryValue = -1;

        if (token == null)
            return memoryValue;

        String value = token.substring(token.lastIndexOf(EQUALS) + 1);

        try
        {
            memoryValue = Long.valueOf(value);
        }
        catch (NumberFormatException nfe)
        {
            return memoryValue;
        }

        return memoryValue;
    }
    
}
