package com.ibm.java.diagnostics.memory.analyzer.wesb.util;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.NamedReference;

/**
 * This class is home for utility methods / variables used by WESB code
 *
 */
public class WESBUtils {
	public static final String WAS_PRODUCT_CLASS = "com.ibm.websphere.product.WASProduct"; //$NON-NLS-1$
	public static final String CLAZZ_SERVER_NAME =  "com.ibm.websphere.runtime.ServerName"; //$NON-NLS-1$
	
	/** CSS style attributes for the tables */
	public static StringBuilder tableStyle = new StringBuilder();	
	static {
		tableStyle.append("<style type=\"text/css\">");
		tableStyle.append("table.sample {" +
		"\tborder-width: 1px;" +
		"\tborder-spacing: 0px;" +
		"\tborder-style: solid;" +
		"\tborder-color: black;" +
		"\tborder-collapse: collapse;" +
		"\t}");
		tableStyle.append("table.sample th {" +
		"\tborder-width: 1px;" +
		"\tpadding: 1px;" +
		"\tborder-style: solid;" +
		"\tborder-color: black;" +
		"\tbackground-color: #CCCCCC;" +
		"\t-moz-border-radius: ;}");
		tableStyle.append("table.sample td {" +
		"\tborder-width: 1px;" +
		"\tpadding: 1px;" +
		"\tborder-style: solid;" +
		"\tborder-color: black;" +
		"\tbackground-color: white;" +
		"\t-moz-border-radius: ;}");		
		tableStyle.append("table.sample tr.highlight td {" +
		"\tbackground-color: red; }"
		);
		tableStyle.append("table.sample tr.alternate0 td {" +
				"\tbackground-color: white; }"
				);
		tableStyle.append("table.sample tr.alternate1 td {" +
				"\tbackground-color: #F0F0F0; }"
				);
		tableStyle.append("</style>");		
	}
	
	/**
	 * This method returns an HTML table showing statistics on the classes specified
	 * @param snapshot The HeapDump being analyzed
	 * @param className The name of the classes to search for
	 * @return A String containing an HTML table with stats on the classes specified
	 * @throws SnapshotException 
	 */
	public static String getObjectInformation(ISnapshot snapshot, String[] className) throws SnapshotException {		
		Table objectInformationTable = new Table(new String[]{"Display Name","Count","Used Heap", "Retained Heap", "Percentage Heap"}, Table.ALTERNATE);
		for(int i = 0; i < className.length; i++) {
			long retainedHeap = retainedHeapSize(snapshot, className[i]);
			long usedHeap = snapshot.getHeapSize(BasePlugin.findObjects(snapshot, className[i]));
			int count = countObjects(snapshot,className[i],false);
			double totalHeap = new Double(snapshot.getSnapshotInfo().getUsedHeapSize());
			// The share is taken against the snapshot's total used heap and truncated to an int,
			// so 5.9% becomes 5. A retained size of 0 against a total of 0 gives NaN, which casts
			// to 0.
			int percentageHeap = (int) ((100.0 *  retainedHeap) / totalHeap);
			// Only rows above 5% get the extra leading "highlight" value, which the Table
			// presumably uses as the row style. The "<1%" test works because the int truncation
			// makes every share under 1% equal 0.
			if (percentageHeap > 5) {
				objectInformationTable.addRow(new String[]{
						"highlight",
						className[i], 
						count + "", 
						makeHumanReadable(usedHeap), 
						makeHumanReadable(retainedHeap), 
						percentageHeap < 1 ? "<1%" : percentageHeap + "%"});
			} else {
				objectInformationTable.addRow(new String[]{
						className[i], 
						count + "", 
						makeHumanReadable(usedHeap), 
						makeHumanReadable(retainedHeap), 
						percentageHeap < 1 ? "<1%" : percentageHeap + "%"});
			}
		}
		return objectInformationTable.toString();
	}

	/**
	 * This method returns an HTML table showing information obtained about the WebSphere product configuration
	 * @param snapshot The HeapDump being analyzed
	 * @return A String containing an HTML table showing info relating to Product
	 * @throws SnapshotException 
	 */
	public static String getProductInformation(ISnapshot snapshot) throws SnapshotException {
		Table productInformationTable = new Table(new String[]{"Name", "Version", "Build Level", "Directory"}, Table.ALTERNATE);
		int[] productIds = BasePlugin.findObjects(snapshot, WAS_PRODUCT_CLASS);
		for(int productId : productIds) {
			IObject productObject = snapshot.getObject(productId);
			IObject productsObjs = MATHelper.resolveIObject(productObject, "products");
			if (productsObjs != null) {
				Object productsArray = MATHelper.resolveMapArray(productsObjs);
				if (productsArray != null && productsArray instanceof IObjectArray) {
					for (NamedReference ref : ((IObjectArray)productsArray).getOutboundReferences()) {
						IObject wasProduct = ref.getObject();
						if (wasProduct != null) {
							IObject name = MATHelper.resolveIObject(wasProduct, "name");
							IObject buildInfo = MATHelper.resolveIObject(wasProduct, "buildInfo");
							if (name != null && buildInfo != null) {
								productInformationTable.addRow(new String[]{
												MATHelper.getStringObjectValue(name),
												MATHelper.resolveValueString(wasProduct, "version"),
												MATHelper.resolveValueString(buildInfo, "level"),
												MATHelper.resolveValueString(productObject, "productDirName")
										});
							}
						}
					}
				}
			}
		}
		return productInformationTable.toString();
	}

	/**
	 * This method processes metadata stored in a string, and obtains the user directory (appears after "UD:") for this java instance
	 * @param meta This is a string containing all the metadata relating to this java vm
	 * @return A string containing the user directory for this instance
	 */
	public static String processMetaData(String meta) {
		// Null and the empty string both give an empty result rather than an exception.
		if (meta != null && !meta.equals("")) {				
			// Takes the text from index 3 up to the first comma, so it assumes a three-character
			// prefix such as "UD:". A non-empty string with no comma makes indexOf return -1 and
			// substring throw; so does one shorter than three characters. For "UD:/opt/x,PID:1"
			// the result is "/opt/x".
			return meta.substring(3,meta.indexOf(","));
		} else {
			return "";
		}
	}


	/**
	 * This method returns an HTML table showing statistics on the server the dump is taken from
	 * @param snapshot The HeapDump being analyzed
	 * @return A String containing an HTML table with stats on the server the dump is taken from
	 * @throws SnapshotException 
	 */
	public static String getServerInfo(ISnapshot snapshot) throws SnapshotException {
		Table serverInformation = new Table(new String[]{"Description","Value"}, Table.ALTERNATE);
		IClass[] classes = BasePlugin.findClasses(snapshot, CLAZZ_SERVER_NAME, false);
		// Name rows are added only when exactly one class of this name is loaded. No class, or
		// several classes from different loaders, skips them.
		if(classes.length == 1) {
			IClass clz = classes[0];
			String fullName = MATHelper.resolveValueString(clz, "fullName");
			if (fullName != null) {
				System.out.println(fullName);
				String[] pieces = Pattern.compile("\\\\").split(fullName);
				// The full server name is split on single backslashes and read as
				// cell\node\server. Names with fewer than three parts add no name rows at all.
				if (pieces.length > 2) {
					serverInformation.addRow(new String[]{"Server Name", pieces[2]});
					serverInformation.addRow(new String[]{"Node",pieces[1]});
					serverInformation.addRow(new String[]{"Cell", pieces[0]});
					serverInformation.addRow(new String[]{"Full Server Name", fullName});
				}
			}
		}
		TimeZone tz = MATHelper.getSnapshotTimeZone(snapshot);
		int bitMode = MATHelper.getBitMode(snapshot);
		if (tz != null) {
			serverInformation.addRow(new String[]{"Time Zone", tz.getID()});
		}
		if (bitMode > 0) {
			serverInformation.addRow(new String[]{"Bit Mode", bitMode + "bit"});
		}
		Calendar startup = MATHelper.getSnapshotApproximateStartupTime(snapshot);			
		Object dumpTime = null;
		// The helper may be missing from the helper library at run time, which surfaces as
		// NoSuchMethodError. In that case the snapshot info's creation date is used instead.
		try {
			dumpTime = MATHelper.getSnapshotCreationDate(snapshot);
		} catch (NoSuchMethodError e) {
			// Not available
		}
		if (dumpTime == null) {
			dumpTime = snapshot.getSnapshotInfo().getCreationDate();
		}
		// The startup and uptime rows need both times. Uptime is the dump time minus the startup
		// time, in milliseconds.
		if (dumpTime != null && startup != null) {
			serverInformation.addRow(new String[]{"Inferred Startup Time", MATHelper.getSnapshotDateFormat(snapshot).format(startup.getTime())}); // $NON-NLS-1$
			// The dump time may come back as either a Calendar or a Date depending on its source.
			// Both forms are handled, and any other type adds only the startup row.
			if (dumpTime instanceof Calendar) {
				serverInformation.addRow(new String[]{"Approximate Time of the Dump", MATHelper.getSnapshotDateFormat(snapshot).format(((Calendar)dumpTime).getTime())}); // $NON-NLS-1$
				serverInformation.addRow(new String[]{"Inferred Uptime until the Dump", MATHelper.processMilliseconds(((Calendar)dumpTime).getTimeInMillis()-startup.getTimeInMillis())}); // $NON-NLS-1$
			} else if (dumpTime instanceof Date) {
				serverInformation.addRow(new String[]{"Approximate Time of the Dump", MATHelper.getSnapshotDateFormat(snapshot).format(((Date)dumpTime).getTime())}); // $NON-NLS-1$
				serverInformation.addRow(new String[]{"Inferred Uptime until the Dump", MATHelper.processMilliseconds(((Date)dumpTime).getTime()-startup.getTimeInMillis())}); // $NON-NLS-1$
			}
		}
		return serverInformation.toString();
	}

	/**
	 * This method is used to build the mediation flow primitives
	 * @param snapshot The heapdump being analyzed
	 * @param input The object the flow starts from
	 * @return A PrimitiveNode reflecting all available information about this primitive, as well as it's sub-primitives
	 * @throws SnapshotException
	 */
	public static PrimitiveNode buildMediationFlow(ISnapshot snapshot, int input) throws SnapshotException {
		return processConnections(snapshot, getConnections(snapshot, input), new PrimitiveNode(null, MATHelper.getClassName(snapshot.getObject(input)), toHex(snapshot.getObject(input))));
	}

	/**
	 * This method gets the connections from a mediation flow element
	 * @param snapshot The heapdump being analyzed
	 * @param javaMedPrim The object whose outbound HashMaps hold the connections
	 * @return A List of connections
	 * @throws SnapshotException
	 */
	public static List<IObject> getConnections(ISnapshot snapshot, int javaMedPrim) throws SnapshotException {
		List<IObject> result = new ArrayList<IObject>();
		// The walk follows HashMap, then entry, then chained entry, then ConnectionList, then
		// ArrayList, then its backing array, then Connection. An object missing any hop
		// contributes no connections.
		for(int mediationPrimitiveHashMap : BasePlugin.findOutboundObjectsByClass(snapshot,javaMedPrim,"java.util.HashMap")) {
			for(int outbound2: BasePlugin.findOutboundObjectsByClass(snapshot,mediationPrimitiveHashMap,"java.util.HashMap$Entry")) {
				for(int outbound3: BasePlugin.findOutboundObjectsByClass(snapshot, outbound2,"java.util.HashMap$Entry")) {
					for(int outbound4: BasePlugin.findOutboundObjectsByClass(snapshot,outbound3,"com.ibm.ws.sibx.scax.mediation.engine.ConnectionList")){
						for(int outbound5: BasePlugin.findOutboundObjectsByClass(snapshot,outbound4,"java.util.ArrayList")) {
							for(int outbound6: BasePlugin.findOutboundObjectsByClass(snapshot,outbound5,"java.lang.Object")) {
								for(int outbound7: BasePlugin.findOutboundObjectsByClass(snapshot,outbound6,"com.ibm.ws.sibx.scax.mediation.engine.Connection")) {
									for(int outbound8: snapshot.getOutboundReferentIds(outbound7)) {
										IObject outbound9 = snapshot.getObject(outbound8);
										// Only the first referent of each Connection that extends
										// AbstractMediationElement is taken as its target; the
										// break stops after one match.
										if (outbound9.getClazz().doesExtend("com.ibm.ws.sibx.scax.mediation.engine.AbstractMediationElement")) {
											result.add(outbound9);
											break;
										}
									}
									
								}
								
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * This method processes a list of connections found inside another object
	 * @param snapshot The heapdump being analyzed
	 * @param connections The connection targets to process
	 * @param sourceNode The node the connections are added to
	 * @return The source node with its outbound connections
	 * @throws SnapshotException 
	 */
	private static PrimitiveNode processConnections(ISnapshot snapshot, List<IObject> connections, PrimitiveNode sourceNode) throws SnapshotException {
		// The method recurses through getConnections for each target that has a primitive. A cycle
		// of connections in the heap would recurse without end, since no visited set is kept.
		for(IObject connection : connections) {
			boolean found_name = false;
			boolean found_primitive = false;
			String primitive_name = null, primitive_address = null, primitive_type = null;
			for(int outbound : snapshot.getOutboundReferentIds(connection.getObjectId())) {
				IObject obj = snapshot.getObject(outbound);
				String type = obj.getClazz().getName();
				// Only the first Node referent supplies the name. A resolve failure leaves the
				// name null and lets a later Node try again.
				if (found_name == false) {
					if (obj.getClazz().doesExtend("com.ibm.ws.sibx.scax.mediation.model.Node")) { //$NON-NLS-1$
						try {
							primitive_name = MATHelper.resolveValueString(obj, "name" );
							found_name = true;
						} catch(Exception e) {
							primitive_name = null;
						}
					}
				}
				// The type and address are overwritten on every match, so the last qualifying
				// referent wins. MediationPrimitiveNode itself is excluded even though it is a
				// Node.
				if (!type.equals("com.ibm.ws.sibx.scax.mediation.model.MediationPrimitiveNode") &&  //$NON-NLS-1$
						(obj.getClazz().doesExtend("com.ibm.wsspi.sibx.mediation.AbstractMediation") ||  //$NON-NLS-1$
								obj.getClazz().doesExtend("com.ibm.ws.sibx.scax.mediation.model.Node") ||  //$NON-NLS-1$
								type.startsWith("sca.component.mediation.java.snippet.CustomSnippet")) 
								) { //$NON-NLS-1$
					primitive_type = type;
					primitive_address = toHex(obj);					
					found_primitive = true;
				} 
				
			}
			if (found_primitive) {
				// Null, empty, and the literal "null" all normalize to the empty string.
				primitive_name = (primitive_name == null || primitive_name.equals("") || primitive_name.equals("null")) ? "" : primitive_name; 
				PrimitiveNode targetNode = new PrimitiveNode(primitive_name, primitive_type, primitive_address);
				processConnections(snapshot, getConnections(snapshot, connection.getObjectId()), targetNode);
				sourceNode.addOutboundConnection(targetNode);
			} else if (connection.getClazz().getName().equals("com.ibm.ws.sibx.scax.mediation.engine.ResultElement")  //$NON-NLS-1$
					|| connection.getClazz().doesExtend("com.ibm.ws.sibx.scax.mediation.engine.AbstractMediationElement")) { //$NON-NLS-1$
				// Brick Wall / End Node
				try {
					primitive_name = MATHelper.resolveValueString(MATHelper.resolveIObject(connection, "elementMetadata"), "displayName" );
				} catch(Exception e) {
					primitive_name = null;
				}
				primitive_name = (primitive_name == null || primitive_name.equals("") || primitive_name.equals("null")) ? "" : primitive_name;
				primitive_type = connection.getClazz().getName();
				primitive_address = toHex(connection);
				PrimitiveNode targetNode = new PrimitiveNode(primitive_name, primitive_type, primitive_address);
				sourceNode.addOutboundConnection(targetNode);
			} 	
		}
		return sourceNode;
	}

	/**
	 * Returns human readable sizes for display purposes
	 * @param bytes The number of bytes
	 * @return Either a broken down size (in GB, MB or KB) or if less than a KB the actual size
	 */
	@SuppressWarnings("nls")
	public static String makeHumanReadable(long bytes) {
		// The thresholds are strict and the results are truncated, so exactly 1024 bytes prints
		// "1024 Bytes" and 1536 bytes prints "1 KB".
		if (bytes > 1073741824) {
			return (int)((bytes/1073741824.0)) + " GB";
		} else if (bytes > 1048576) {
			return (int)((bytes/1048576.0)) + " MB";
		} else if (bytes > 1024) {
			return (int)((bytes/1024.0)) + " KB";
		} else {
			return bytes + " Bytes";
		}
	}

	/**
	 * This method finds the WESB Applications in the HeapDump being analyzed
	 * @param snapshot The HeapDump being analyzed
	 * @return An int[] containing all the WESB Applications found in the HeapDump being analyzed
	 * @throws SnapshotException 
	 */
	public static int[] findWESBApplications(ISnapshot snapshot) throws SnapshotException {
		ArrayList<Integer> wesbApplications = new ArrayList<Integer>();
		for(int managedModule: BasePlugin.findObjects(snapshot,"com.ibm.ws.sca.internal.scdl.impl.ManagedModuleImpl")) {	
			boolean foundMFC = false;
			// A module counts as a WESB application if any component referent anywhere in this
			// path is a MediationFlowImplementationImpl. Each module is added at most once.
			for(int outbound: BasePlugin.findOutboundObjectsByClass(snapshot,managedModule,"java.util.HashMap")) {
				for(int outbound2: BasePlugin.findOutboundObjectsByClass(snapshot,outbound,"java.util.HashMap$Entry")) {
					for(int outbound3: BasePlugin.findOutboundObjectsByClass(snapshot,outbound2,"java.util.HashMap$Entry")) {
						for(int outbound4: BasePlugin.findOutboundObjectsByClass(snapshot,outbound3,"com.ibm.ws.sca.internal.scdl.impl.ManagedComponentImpl")) {
							for(int referentId: snapshot.getOutboundReferentIds(outbound4)) {
								if (MATHelper.getClassName(snapshot.getObject(referentId)).equals("com.ibm.wsspi.sca.scdl.mfc.impl.MediationFlowImplementationImpl")) { //$NON-NLS-1$
									foundMFC = true;
								}
							}
						}
					}
				}
			}
			if(foundMFC) {
				wesbApplications.add(managedModule);
			}
		}
		int[] wesbApplicationsArray = new int[wesbApplications.size()];
		for(int i = 0; i < wesbApplications.size(); i++) {
			wesbApplicationsArray[i] = wesbApplications.get(i);
		}
		return wesbApplicationsArray;
	}
	
	
	/**
	 * Calculates the retained heap of all the objects with className
	 * @param snapshot Used to allow object retrival
	 * @param className The name of the class whose objects are summed
	 * @return The total retained heap of those objects
	 * @throws SnapshotException
	 */
	public static long retainedHeapSize(ISnapshot snapshot, String className) throws SnapshotException {
		int[] objects = BasePlugin.findObjects(snapshot, className);
		long retainedHeap = 0;
		// The retained sizes are summed per object. Objects that retain each other are counted
		// more than once, so the total can exceed the real combined retained size.
		for(int obj : objects) {
			retainedHeap += snapshot.getRetainedHeapSize(obj);
		}
		return retainedHeap;
	}

	/**
	 * Counts the number of objects with a specific class, optionally including subclasses
	 * @param snapshot The heapdump being analyzed
	 * @param className The class to look for (and derivatives)
	 * @param subClasses Whether or not to include subclasses
	 * @return The number of objects found
	 * @throws SnapshotException
	 */
	public static int countObjects(ISnapshot snapshot, String className, boolean subClasses) throws SnapshotException {
		int objectCount = 0;
		// A null result from the lookup counts as zero objects.
		Collection<IClass> clazzes = snapshot.getClassesByName(className, subClasses);
		if(clazzes != null) {
			for(IClass clazz : clazzes) {
				objectCount += clazz.getNumberOfObjects();
			}
		}
		return objectCount;
	}

	public static String toHex(IObject obj) {
		return toHex(obj.getObjectAddress());
	}

	public static String toHex(long address) {
		String hex = Long.toString(address, 16);
        // Addresses that fit in 8 hex digits are padded to 8, and longer ones to 16. For example,
        // 0x1a0 becomes "0x000001a0". A negative address keeps Long.toString's minus sign.
        if (hex.length() > 8) {
            while (hex.length() < 16) {
                hex = "0" + hex; //$NON-NLS-1$
            }
        } else {
            while (hex.length() < 8) {
                hex = "0" + hex; //$NON-NLS-1$
            }
        }
        return "0x" + hex; //$NON-NLS-1$
	}
	
	/**
	 * Get a HashMap of mediation flow objects, stored by name, to avoid duplicates		
	 * @param snapshot The heapdump being analyzed
	 * @return the hashMap constructed of SIBXMediationFlow objects
	 * @throws SnapshotException
	 */
	public static HashMap<String, SIBXMediationFlowObject> getMediationFlows(ISnapshot snapshot) throws SnapshotException {
		HashMap<String, SIBXMediationFlowObject> flowObjectMap = new HashMap<String, SIBXMediationFlowObject>();
		int moduleNumber = 0;
		int componentNumber = 0;
		for(int bean : BasePlugin.findObjects(snapshot, "com.ibm.wsspi.sibx.mediation.flow.ejb.MediationFlowBean")) { //$NON-NLS-1$
			String moduleName = null;
			String componentName = null;
			for(int key : BasePlugin.findOutboundObjectsByClass(snapshot, bean, "com.ibm.ws.sibx.scax.mediation.component.SIBXMediationFlowComponentKey")) { //$NON-NLS-1$
				moduleName = MATHelper.resolveValueString(snapshot.getObject(key), "moduleName"); //$NON-NLS-1$
				// Missing names fall back to a running number, zero-padded below 10, giving
				// "Module 00", "Module 01" ... "Module 09", "Module 10". The post-increment runs
				// only when the field resolves to null.
				moduleName = moduleName != null ? moduleName : "Module " + (moduleNumber < 10? "0" + moduleNumber++ :moduleNumber++); //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$
				componentName = MATHelper.resolveValueString(snapshot.getObject(key), "componentName"); //$NON-NLS-1$
				componentName = componentName != null ? componentName : "Component " + (componentNumber < 10? "0" + componentNumber++ : componentNumber++); //$NON-NLS-1$ //$NON-NLS-3$ //$NON-NLS-4$
			}
			for(int flow : BasePlugin.findOutboundObjectsByClass(snapshot, bean, "com.ibm.ws.sibx.scax.mediation.engine.SIBXMediationFlow")) { //$NON-NLS-1$
				// Each flow gets a fresh object named from the last key seen for its bean. If the
				// bean has no key, both names are null.
				SIBXMediationFlowObject flowObject = new SIBXMediationFlowObject(moduleName, componentName, !MATHelper.isProbablyMissingMemoryContents(snapshot));
				flowObject.incrementUsedHeap(snapshot.getHeapSize(flow));
				flowObject.incrementRetainedHeap(snapshot.getRetainedHeapSize(flow));
				int reqOp = 0;
				for(int requestFlowOutbound : BasePlugin.findOutboundObjectsByClass(snapshot, flow,"com.ibm.ws.sibx.scax.mediation.engine.RequestFlowRegistry")) { //$NON-NLS-1$
					flowObject.incrementReqUsedHeap(snapshot.getHeapSize(requestFlowOutbound));
					flowObject.incrementReqRetainedHeap(snapshot.getRetainedHeapSize(requestFlowOutbound));
					for(int requestHashMap : BasePlugin.findOutboundObjectsByClass(snapshot, requestFlowOutbound, "java.util.HashMap")) { //$NON-NLS-1$
						for(int requestFlow: getHashMapEntriesByType(snapshot, requestHashMap, "com.ibm.ws.sibx.scax.mediation.engine.RequestFlow")) { //$NON-NLS-1$
							String operation = ""; //$NON-NLS-1$
							for(int metadata : BasePlugin.findOutboundObjectsByClass(snapshot, requestFlow, "com.ibm.ws.sibx.scax.mediation.eets.SIBXFlowMetadata")) { //$NON-NLS-1$
								operation = MATHelper.resolveValueString(snapshot.getObject(metadata), "operationName"); //$NON-NLS-1$
								// The fallback "operation" plus a counter only applies when the
								// metadata has no operationName. With no metadata at all, the
								// operation stays as the empty string.
								operation = operation != null ? operation: "operation" + reqOp++; //$NON-NLS-1$ //$NON-NLS-2$ 
							}
							for(int outbound6: BasePlugin.findOutboundObjectsByClass(snapshot, requestFlow, "com.ibm.ws.sibx.scax.mediation.engine.Input")) { //$NON-NLS-1$
								flowObject.addRequestFlow(operation, buildMediationFlow(snapshot,outbound6));													
							}											
						}
					}
				}
				int resOp = 0;
				for(int outbound: BasePlugin.findOutboundObjectsByClass(snapshot, flow,"com.ibm.ws.sibx.scax.mediation.engine.ResponseFlowRegistry")) { //$NON-NLS-1$
					flowObject.incrementResUsedHeap(snapshot.getHeapSize(outbound));
					flowObject.incrementResRetainedHeap(snapshot.getRetainedHeapSize(outbound));
					for(int outbound2: BasePlugin.findOutboundObjectsByClass(snapshot, outbound,"java.util.HashMap")) { //$NON-NLS-1$
						for(int responseFlow: getHashMapEntriesByType(snapshot, outbound2, "com.ibm.ws.sibx.scax.mediation.engine.ResponseFlow")) { //$NON-NLS-1$
							String operation = ""; //$NON-NLS-1$
							for(int metadata : BasePlugin.findOutboundObjectsByClass(snapshot, responseFlow, "com.ibm.ws.sibx.scax.mediation.eets.SIBXFlowMetadata")) { //$NON-NLS-1$
								operation = MATHelper.resolveValueString(snapshot.getObject(metadata), "operationName"); //$NON-NLS-1$
								operation = operation != null ? operation: "operation" + resOp++; //$NON-NLS-1$ //$NON-NLS-2$
							}
							for(int outbound6: BasePlugin.findOutboundObjectsByClass(snapshot, responseFlow, "com.ibm.ws.sibx.scax.mediation.engine.Input")) { //$NON-NLS-1$
								flowObject.addResponseFlow(operation, buildMediationFlow(snapshot,outbound6));													
							}
						}
					}
				}
				for(int outbound: BasePlugin.findOutboundObjectsByClass(snapshot, flow,"com.ibm.ws.sibx.scax.mediation.engine.ErrorFlowRegistry")) { //$NON-NLS-1$
					flowObject.incrementErrUsedHeap(snapshot.getHeapSize(outbound));
					flowObject.incrementErrRetainedHeap(snapshot.getRetainedHeapSize(outbound));
				}
				// Duplicates are found with equals on the flow objects rather than by map key.
				// Every equal entry already in the map absorbs this flow's figures, and the new
				// object itself is not stored.
				if (flowObjectMap.containsValue(flowObject)) {
					for(String key : flowObjectMap.keySet()) {
						if (flowObjectMap.get(key).equals(flowObject)) {
							flowObjectMap.get(key).addSIBXMediationFlowObject(flowObject);
							// A merged flow did not need the generated "Module NN"/"Component NN"
							// numbers it may have taken, so both counters are stepped back. They
							// are decremented even when the names came from the key fields and no
							// number was used.
							moduleNumber--;
							componentNumber--;
						}
					}
				} else {
					flowObjectMap.put(flowObject.getName(), flowObject);
				}
			}
		}
		return flowObjectMap;
	}

	public static int[] getHashMapEntriesByType(ISnapshot snapshot,
			int hashMapID, String className) throws SnapshotException {
		ArrayList<Integer> result = new ArrayList<Integer>();
		// Entries are read at two levels, the table's entries and the entries chained from them.
		// Deeper chains are not visited.
		for(int hashMapEntry : BasePlugin.findOutboundObjectsByClass(snapshot, hashMapID, "java.util.HashMap$Entry") ){//$NON-NLS-1$
			for(int targetEntry : BasePlugin.findOutboundObjectsByClass(snapshot, hashMapEntry, "java.util.HashMap$Entry")) {//$NON-NLS-1$
				for(int matchingEntry : BasePlugin.findOutboundObjectsByClass(snapshot, targetEntry, className)) {
					result.add(new Integer(matchingEntry));
				}
			}
		}
		return convertToArray(result);
	}


	/**
	 * This method converts an ArrayList<Integer> to an int[]
	 * @param objectList The ArrayList<Integer> to convert
	 * @return An int[] array
	 */
	public static int[] convertToArray(ArrayList<Integer> objectList) {	
		int[] result = new int[objectList.size()];
		for(int i = 0; i < objectList.size(); i++) {
			result[i] = objectList.get(i);
		}
		return result;
	}

	
}
