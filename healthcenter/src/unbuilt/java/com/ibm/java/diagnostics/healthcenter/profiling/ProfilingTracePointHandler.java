/*
 * Turns JVM trace points from the omrti, j9jit and j9vm components into per-thread call stacks and
 * profiling data. handleTraceStart builds a shared axis pair, clears per-thread state and finds or
 * creates the method dictionary, so it must run before any trace point arrives. handleTracePoint
 * then routes each trace point by component. A sample-start trace point ends the stack held for
 * its thread, starts a fresh ThreadState and records the sampled method, and later trace points on
 * that thread hand further methods to the same state. When a stack ends it fires a profiling event
 * and, unless the marshaller is in event-only mode, is added to a MethodTree.
 */
package com.ibm.java.diagnostics.healthcenter.profiling;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DataPointBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.DictionaryDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.StringDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.TwoDimensionalDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsDataCorruptedException;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.converters.UnitLabels;
import com.ibm.java.diagnostics.common.datamodel.impl.data.DataPointImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.data.JavaMethod;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceAxisUtil;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TraceMetaData;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePoint;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracePointHandler;
import com.ibm.java.diagnostics.healthcenter.jvmtrace.TracedThread;
import com.ibm.java.diagnostics.healthcenter.marshalling.data.events.ProfilingInternalObject;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProfilingTracePointHandler implements TracePointHandler {
	/**
	 * Passed to toArray so that a Set of ids becomes a String array; because it has zero length,
	 * toArray allocates a new array of the right size.
	 */
	private static final String[] EMPTY_STRING_ARRAY = {};	
	private static final Logger TRACE = LogFactory
			.getTrace(ProfilingTracePointHandler.class);
	private static final String CLASSNAME = ProfilingTracePointHandler.class.getName();
	/**
	 * Built once, on the first trace start, and reused afterwards; both the snapshot series and
	 * each of its data points use it.
	 */
	private AxisPair numberAxisPair = null;
	public static final String STACK_TRACE_TRACEPOINT = "j9jit.16"; //$NON-NLS-1$
	/**
	 * Message pattern that checkParameters fills with the trace point id, its component and the
	 * actual parameter count, in that order.
	 */
	static final String CHECK_PARAMETERS = Messages
			.getString("ProfilingTracePointHandler.check.parameters"); //$NON-NLS-1$
	private static final DataFactory factory = DataFactory.getFactory();
	/**
	 * Maximum length allowed for a method label.
	 */
	public static final int MAX_LABEL_LENGTH = 50;
	
	
	/**
	 * One ThreadState per traced thread, holding the stack being built. An entry is replaced when
	 * a new sample starts and removed when its stack ends or data for the thread goes missing.
	 */
	private Map <TracedThread, ThreadState> threadMap = new HashMap<TracedThread, ThreadState>();
	/**
	 * Maps a method id taken from trace parameters to its JavaMethod. It is only set by
	 * handleTraceStart.
	 */
	private DictionaryDataBuilder<Long, JavaMethod> methodDictionary;
	
	
	
	/**
	 * Number of samples counted since the current interval began; it is reset to 0 each time a
	 * count is recorded.
	 */
	int methodCount = 0;
	/**
	 * Interval length in milliseconds; a count is recorded once more than this time has passed
	 * since startTime.
	 */
	long timeinterval = 2000;
	/**
	 * Millisecond timestamp at which the current counting interval began; 0 means no sample has
	 * been seen yet.
	 */
	double startTime = 0;
	public void handleTraceStart(DynamicSource source, TraceMetaData meta,
			DataBuilder data, OutputProperties props) {
		TRACE.entering(CLASSNAME, "handleTraceStart"); //$NON-NLS-1$
		Data existingProfilingData = data.getTopLevelData(ProfilingLabels.DATA_LABEL);
		// Only data that is not a ProfilingData is removed. Existing ProfilingData is kept, so a
		// restarted trace can keep adding to it.
		if (!(existingProfilingData instanceof ProfilingData) && existingProfilingData != null) {
			//someone else has left old profiling data in the profiling data field, so remove it:
			data.removeData(ProfilingLabels.DATA_LABEL);
			if (TRACE.isLoggable(Level.FINE)) {
				TRACE.fine("Internal error: Postprocessed data was not cleared properly - deleting existing data."); //$NON-NLS-1$
			}
		}
		if (numberAxisPair == null) {
			final XDataAxis xAxis = AxisUtil.prepareXAxis(props);
			final YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
			numberAxisPair = factory.createAxisPair(xAxis, numberAxis);
		}
		// Drops stacks half-built during an earlier trace so they are never merged into the new
		// one.
		this.threadMap.clear();
		createMethodDictionary(data);
	
	 
		TRACE.exiting(CLASSNAME, "handleTraceStart"); //$NON-NLS-1$
	}
	/**
	 * Finds or creates the method dictionary used to look up method data
	 * @param data
	 */
	private void createMethodDictionary(DataBuilder data) {
		// An existing dictionary is reused so that ids resolved during an earlier trace keep their
		// names. Anything else stored under the label is not a dictionary, so a new one is created
		// and added.
		DataBuilder thing = data.getData(ProfilingLabels.METHOD_DICTIONARY);
		if (!(thing instanceof DictionaryDataBuilder)) {
			methodDictionary = new MethodDictionaryDataImpl(ProfilingLabels.METHOD_DICTIONARY);
			data.addData(methodDictionary);			
		} else {
			methodDictionary = (DictionaryDataBuilder <Long, JavaMethod>) thing;
			
				
			
		}		
	}
	/**
	 * The thread's state is created on first sight. A corrupted trace point is logged as a warning
	 * and skipped, so processing continues with the next one.
	 */
	public void handleTracePoint(DynamicSource source, TraceMetaData meta,
			TracePoint tp, DataBuilder data, OutputProperties props) {
		final TracedThread thread = tp.getThread();
		ThreadState state;
		if (!this.threadMap.containsKey(thread)) {
			state = new ThreadState();
			this.threadMap.put(thread, state);
		} else {
			state = this.threadMap.get(thread);
		}
		try {
			processTracePoint(tp, state, data, props, meta);	
		} catch (JavaDiagnosticsDataCorruptedException e) {
			TRACE.log(Level.WARNING, Messages.getString("ProfilingTracePointHandler.error.processing.trace"), e);
		}
	}

	/**
	 * A null thread means the gap cannot be tied to one thread, so every held stack is dropped.
	 * Otherwise only that thread's state is removed. Either way the partial stacks are discarded
	 * rather than added to the tree.
	 */
	public void handleMissingData(DynamicSource source, TraceMetaData meta,
			TracedThread thread, double rawTimeStamp, int bytesMissing,
			DataBuilder data, OutputProperties props) {
		
		if (thread == null) {
			this.threadMap.clear();
			
		} else if (this.threadMap.containsKey(thread)) {
			ThreadState state = this.threadMap.remove(thread);
			if (state != null) {
				state.clearStack();
			}
		}

	}

	/**
	 * Reuses the ProfilingDataImpl already stored under the top-level label, or creates one with
	 * its own MethodTree and adds it to the parent.
	 */
	private SubsystemDataBuilder getProfilingData(DataBuilder parentData, OutputProperties properties, TraceMetaData meta) {
	    DataBuilder existingData = parentData.getTopLevelData(ProfilingLabels.DATA_LABEL);
	    final SubsystemDataBuilder profilingData;
	    if (existingData instanceof ProfilingDataImpl) {
	    	profilingData = (ProfilingDataImpl)existingData;
	    } else {
	        profilingData = createProfilingData(properties,meta);
	        parentData.addData(profilingData);
	    }
		return profilingData;
	}
	
	private SubsystemDataBuilder createProfilingData(OutputProperties properties, TraceMetaData meta) {
		TRACE.entering(CLASSNAME, "createProfilingData"); //$NON-NLS-1$
		StringDataBuilder version = null;
		// The version entry is only built when metadata is present; without it a warning is logged
		// and version stays null.
		if (meta != null) {
			version = factory.createStringData(UnitLabels.VERSION);
			version.addValue(meta.getVMVersion());	
		} else {
			TRACE.logp(Level.WARNING, CLASSNAME, "createProfilingData", Messages.getString("ProfilingTracePointHandler.no.trace")); //$NON-NLS-1$ //$NON-NLS-2$
		}
		final SubsystemDataBuilder profilingData = new ProfilingDataImpl();
		final MethodTree tree = new MethodTree(properties,meta);
		profilingData.addData(version);
		profilingData.addData(tree);
		TRACE.exiting(CLASSNAME, "createProfilingData"); //$NON-NLS-1$
		return profilingData;
	}
	/**
	 * j9vm and unknown components end the thread's current stack, so only omrti and j9jit trace
	 * points keep a stack open across calls.
	 */
	private void processTracePoint (TracePoint tp, ThreadState myThread, DataBuilder data, OutputProperties properties, TraceMetaData meta) throws JavaDiagnosticsDataCorruptedException {
		String component = tp.getComponent();
		if ("omrti".equals(component)) { //$NON-NLS-1$
			handleOMRTracePoint(tp,myThread, data, properties, meta);
		} else if ("j9jit".equals(component)) { //$NON-NLS-1$
			handleJITTracePoint(tp,myThread, data, properties, meta);
		} else if ("j9vm".equals(component)) { //$NON-NLS-1$
			handleVMTracePoint(tp);
			terminateStackTrace(tp, data, properties, meta);
		} else {
			terminateStackTrace(tp, data, properties, meta);
		}
	}
	/**
	 * Only id 333 is handled. It carries class name, method name, signature and id. Example: a
	 * sample for id 42 seen first creates new JavaMethod(42) with no class name; when 333 for id
	 * 42 arrives later, setName fills that entry in. An entry that already has a class name is
	 * left unchanged.
	 */
	private void handleVMTracePoint (TracePoint tp) throws JavaDiagnosticsDataCorruptedException {
	  Object[] parameters = (Object[])null;
		switch (tp.getID()) {
	    // Trace the J9_TRACE_TAG(MethodDictionary).j9method will be used as the identifier to lookup method data
		case 333:
			parameters = tp.getParameters();
	        if (parameters == null) {
	            return;
	        } 
	        //0 is class name, 1 = method name, 2 = signature, 3 = unique identifier
	        checkParameters(tp, parameters, 4);
	        String className = (String)parameters[0];
	        String methodName = (String)parameters[1];
	        String signature = (String)parameters[2];
	        Long key = (Long)parameters[3];	        
	        if (methodDictionary.get(key) == null) {
		        JavaMethod newMethod = new JavaMethod(className,methodName,signature,key);
		        methodDictionary.put(key, newMethod);	        	
	        } else {
	        	JavaMethod method = methodDictionary.get(key);
	        	if (method != null && method.getClassName() == null) {
	        		method.setName(className, methodName, signature);
	        	}
	        }	        
			break;
	    default:  //Do nothing for other tracepoints
			break;
	
		}
	}	
	/**
	 * Id 8 starts a new sample for the thread and id 9 adds a method to the sample already in
	 * progress. Unknown ids get a placeholder JavaMethod in the dictionary, which a later j9vm 333
	 * trace point can name.
	 */
	private void handleOMRTracePoint(TracePoint tp, ThreadState myThread, DataBuilder data, OutputProperties properties, TraceMetaData meta) throws JavaDiagnosticsDataCorruptedException {
		    Object[] parameters = (Object[])null;
			switch (tp.getID()) {
			// Trace the J9_TRACE_TAG(MethodDictionary_OMR).methodID will be used as the identifier to lookup method data
	    	case 8:
	            parameters = tp.getParameters();
	            // Counted before the null check, so a sample without parameters still adds to the
	            // per-interval count.
	            checkMethodProfileCount(tp, data, meta);
	            if (parameters == null) {
	                return;
	            }
	            checkParameters(tp, parameters,1); // 1 parameter for sample
	            // a new sample ends the stack trace held for this thread
	            terminateStackTrace(tp, data, properties, meta);
	            // Replaces the state that terminateStackTrace just removed; the sampled method
	            // becomes its first entry.
	            ThreadState newState = new ThreadState();
	            TracedThread traced = tp.getThread();
	            threadMap.put(traced, newState);
	            Long omrmethod = (Long)parameters[0];
	            JavaMethod samplePoint = methodDictionary.get(omrmethod);
	            if (samplePoint == null) {
	            	samplePoint = new JavaMethod(omrmethod);
	            	methodDictionary.put(omrmethod, samplePoint);
	            }
	            newState.setPreviousMethod(samplePoint);
				break;
		    case 9:
		        parameters = tp.getParameters();
		        if (parameters == null) {
		            return;
		        }  
		        checkParameters(tp, parameters,1); // 1 parameter for new samples
		        Long xomrmethod = (Long)parameters[0];
		        JavaMethod xsamplePoint = methodDictionary.get(xomrmethod);
		        if (xsamplePoint == null) {
		        	xsamplePoint = new JavaMethod(xomrmethod);
		        	methodDictionary.put(xomrmethod, xsamplePoint);
		        }
		        // myThread is the state handleTracePoint fetched for this thread, so the method
		        // joins the stack opened by the last sample.
		        myThread.setPreviousMethod(xsamplePoint);
				break;
			default:	        
	        	//This is the general else case. If we have a trace point we don't know about then we should
	        	//ignore it.
				break;
		} 	
	}	

	/**
	 * Ids 15 and 39 start a new sample and end the previous stack, using only parameters[0] as the
	 * sampled method. Ids 16, 40 and 41 add methods to the sample in progress. All other ids are
	 * ignored.
	 */
	private void handleJITTracePoint(TracePoint tp, ThreadState myThread, DataBuilder data, OutputProperties properties, TraceMetaData meta) throws JavaDiagnosticsDataCorruptedException {
	    Object[] parameters = (Object[])null;
		switch (tp.getID()) {
    	case 15:
    	case 39:
            parameters = tp.getParameters();
            checkMethodProfileCount(tp, data, meta);
            if (parameters == null) {
                return;
            }
            // Both ids need the method id in parameters[0], but id 15 must also carry two further
            // parameters. Any count short of the minimum throws.
            if (tp.getID() == 15) {
            	checkParameters(tp, parameters,3); // 3 parameters for new samples
            } else {
            	checkParameters(tp, parameters,1); // filtered samples only have the sample point
            }

            // a new sample ends the stack trace held for this thread
            terminateStackTrace(tp, data, properties, meta);
            ThreadState newState = new ThreadState();
            TracedThread traced = tp.getThread();
            this.threadMap.put(traced, newState);
            Long j9method = (Long)parameters[0];
            JavaMethod samplePoint = this.methodDictionary.get(j9method);
            if (samplePoint == null) {
            	samplePoint = new JavaMethod(j9method);
            	this.methodDictionary.put(j9method, samplePoint);
            }
            newState.setPreviousMethod(samplePoint);
			break;
		case 16:
	        parameters = tp.getParameters();
	        if (parameters == null) {
	            return;
	        }  
	        checkParameters(tp, parameters,3); // 3 parameters for new samples
	        Long xj9method = (Long)parameters[0];
	        JavaMethod xsamplePoint = this.methodDictionary.get(xj9method);
	        if (xsamplePoint == null) {
	        	xsamplePoint = new JavaMethod(xj9method);
	        	this.methodDictionary.put(xj9method, xsamplePoint);
	        }
	        myThread.setPreviousMethod(xsamplePoint);
			break;
		case 40:
	        parameters = tp.getParameters();
	        if (parameters == null) {
	            return;
	        }  
	        // Two method ids are added in parameter order: parameters[0] first, then
	        // parameters[1].
	        checkParameters(tp, parameters,2); // 2 parameters for sample given pc
	        Long x40j9method = (Long)parameters[0];
	        Long x40j9method2 = (Long)parameters[1];
	        JavaMethod x40samplePoint = this.methodDictionary.get(x40j9method);
	        if (x40samplePoint == null) {
	        	x40samplePoint = new JavaMethod(x40j9method);
	        	this.methodDictionary.put(x40j9method, x40samplePoint);
	        }
	        myThread.setPreviousMethod(x40samplePoint);
	        x40samplePoint = this.methodDictionary.get(x40j9method2);
	        if (x40samplePoint == null) {
	        	x40samplePoint = new JavaMethod(x40j9method2);
	        	this.methodDictionary.put(x40j9method2, x40samplePoint);
	        }
	        myThread.setPreviousMethod(x40samplePoint);
			break;
		case 41:
	        parameters = tp.getParameters();
	        if (parameters == null) {
	            return;
	        }  
	        checkParameters(tp, parameters,1); // 1 parameter for sample recomp
	        Long x41j9method = (Long)parameters[0];
	        JavaMethod x41samplePoint = this.methodDictionary.get(x41j9method);
	        if (x41samplePoint == null) {
	        	x41samplePoint = new JavaMethod(x41j9method);
	        	this.methodDictionary.put(x41j9method, x41samplePoint);
	        }
	        myThread.setPreviousMethod(x41samplePoint);
			break;
        default:  //Do nothing for other tracepoints
                break;

		}
		
	}	

	/**
	 * Counts one sample and closes the interval once enough time has passed. Example: the first
	 * sample at 1000 ms sets startTime to 1000. Samples up to 3000 ms only increment the count. A
	 * sample at 3001 ms gives 3001 - 1000 = 2001 > 2000, so the count, including this sample, is
	 * recorded at 3001, then reset to 0, and startTime becomes 3001.
	 */
	private void checkMethodProfileCount(TracePoint tp,
			DataBuilder data, TraceMetaData meta) {
		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

		if (startTime == 0) {
			startTime = timestamp;
		}

		this.methodCount++;
		if ((timestamp - startTime) > timeinterval) {
			this.addMethodProfileCount(data, tp, this.methodCount, meta);
			this.methodCount = 0;
			startTime = timestamp;
		}
	}

	/**
	 * Looks the subsystem up under JVMLabels.PROFILING. If nothing is stored there, no point is
	 * added, while the caller still resets its count.
	 */
	private void addMethodProfileCount(DataBuilder data, TracePoint tp,
			long methodCount, TraceMetaData meta) {

		double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);

		String label = ProfilingLabels.METHOD_SNAPSHOT;
		SubsystemDataBuilder profilingData = (SubsystemDataBuilder)data.getTopLevelData(JVMLabels.PROFILING);
		if (profilingData != null) {
			
			DataBuilder profileSnapshot = profilingData.getData(label);
			// The snapshot series is created lazily on the first recorded interval and uses the
			// shared number axis pair.
			if (profileSnapshot == null) {
				profileSnapshot = new TwoDimensionalDataImpl(label, numberAxisPair);
				profilingData.addData(profileSnapshot);
			}

			// One point per interval, carrying the interval's closing timestamp and its sample
			// count.
			DataPointBuilder point = new DataPointImpl(0, timestamp, methodCount, numberAxisPair);
			((TwoDimensionalDataBuilder) profileSnapshot).addDataPointBuilder(point);
			
		}
		
	}
	
	/**
	 * Removes the thread's state, so each stack is processed once. A thread with no held state, or
	 * an empty stack, produces no event and no tree data.
	 */
	private void terminateStackTrace(TracePoint tp, DataBuilder data, OutputProperties properties, TraceMetaData meta) {
        // Ends the stack trace held for this thread
        TracedThread traced = tp.getThread();
        ThreadState state = this.threadMap.remove(traced);
        if (state == null) {
        	return; //There was no data held for this thread, so we can't process a terminated stack-trace
        }
        Method[] callStack = null;
        double timestamp = TraceAxisUtil.getTimestampMS(tp, meta);
		List<Method> stack = state.getStack();
        if (stack.size() > 0) {
        	// The first element of the stack is passed as the sampled method, and the whole array
        	// as its call stack.
        	callStack = stack.toArray(new Method[stack.size()]);	
        	// Triggers profile sampling event, using default sampling profiler method (at top of stack)
        	final ProfilingInternalObject profiling = new ProfilingInternalObject((long)timestamp, callStack[0]);
        	profiling.setCallStack(callStack);
        	MarshallerImpl.getMarshaller().getProfilingEvent().triggerProfiling(profiling);
        	
			// In event-only mode, ids whose names are still unknown are collected into a set, so
			// duplicates on the stack are asked for only once. They are then passed to the
			// dictionary's lookup in a single call.
			if (MarshallerImpl.getMarshaller().isEventOnlyMode()) {
				final Set<String> unknownMethods = new HashSet<String>();
				for (final Method methodOnStack : callStack) {
					if (!methodOnStack.isNameKnown()) {
						unknownMethods.add(methodOnStack.getUniqueId());
					}
				}
				final MethodDictionaryDataImpl methodDictionary = (MethodDictionaryDataImpl) data.getData(ProfilingLabels.METHOD_DICTIONARY);
				if (methodDictionary != null) {
					methodDictionary.lookup(unknownMethods.toArray(EMPTY_STRING_ARRAY));
				}
			}
        }
        
        // The tree is only fed outside event-only mode. Otherwise the same stack would be stored
        // here as well as sent as an event.
        if (!MarshallerImpl.getMarshaller().isEventOnlyMode() && stack.size() > 0) {
            final SubsystemDataBuilder profilingData = getProfilingData(data, properties, meta);
    		final MethodTree tree = (MethodTree)profilingData.getData(ProfilingLabels.PROFILE_DATA);
    		tree.addCallStack(stack, timestamp);	
        }
        // The state was already removed from threadMap, so clearing it only empties its stack.
        state.clearStack();
	}

	/**
	 * Only a shortfall is rejected; extra parameters are allowed. Example: trace point 16 with two
	 * parameters throws. handleTracePoint catches the exception and logs it, and the trace point
	 * is skipped.
	 */
	private void checkParameters(TracePoint tp, Object[] parameters, int expectedNumber) throws JavaDiagnosticsDataCorruptedException {
        if (parameters.length < expectedNumber) {
            throw new JavaDiagnosticsDataCorruptedException(
                    MessageFormat.format(CHECK_PARAMETERS, tp.getID(), tp.getComponent(), parameters.length),0,0,""); //$NON-NLS-1$
        }
    }
}
