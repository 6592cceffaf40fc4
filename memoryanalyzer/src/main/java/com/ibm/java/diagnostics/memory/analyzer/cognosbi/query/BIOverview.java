/*
 * Builds an "Architecture Overview" report for a Cognos server from a heap snapshot. execute looks
 * up the DispatcherList class and, when found, runs the runtime, service and install summaries
 * over its instances in that order; it then reads CogstartupConfiguration documents for the
 * startup parameters. The service and install summaries rebuild a DOM from the XML objects held in
 * serviceElement or dispatcherElement fields and classify each "item" element as a service or an
 * installed component. Every summary appends sections to the one SectionSpec, mostly through
 * addToQuerySpec, which keeps a table only when it has at least two rows.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSDOMHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xerces.DeferredDocumentImplNodeCacheRef;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xerces.ProcessorFourXerces;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml.ProcessorFourXML;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@CommandName("BIArchitecture")
@Help("BI Server Architecture")
@Name("Architecture")
public class BIOverview implements IQuery{
    /**
     * The heap snapshot the framework supplies before execute runs; every summary reads objects
     * through it.
     */
    @Argument
    public ISnapshot snapshot;

    public IResult execute(IProgressListener listener) throws Exception {

    	String[] ElementsAttrs = { "serviceElement", "dispatcherElement" };
    	String[] services = { "searchPath", "objectClass", "runningState" };
    	String[] installs = { "searchPath", "componentID" };

        SectionSpec results = new SectionSpec("Architecture Overview");

        // Subclasses are included, so a loaded subclass also counts toward the single-class check
        // below.
        Collection<IClass> context = snapshot.getClassesByName("com.cognos.pogo.config.DispatcherList", true);
      
        if (context != null) {
        	Object[] objs = context.toArray();
        	if (objs.length > 1){
            	// Throwing here ends the whole query, so none of the summaries are produced for
            	// such a dump.
            	throw new Exception("Unexpected multiple instance of com.cognos.pogo.config.DispatcherList, likely you have mutlipe dispatchers in this dump, run \"File Used\" query to find out more"); 
        	}
            createRuntimeSummary(ElementsAttrs, objs, results);
            createServiceNodeSummary(ElementsAttrs, objs, results, services);
            createInstallNodeSummary(ElementsAttrs, objs, results, installs);
        }
         
        context = snapshot.getClassesByName("com.ibm.bi.config.setup.CogstartupConfiguration", true);
        if (context != null) {
        	Object[] objs = context.toArray();
        	// The startup summary runs when at least one CogstartupConfiguration class is loaded.
        	if (objs.length > 0){
        		createCogStartupSummary(objs,results);
        	}
        }
        
        return results;
    }

	/**
	 * Walks the classes in order and, for each instance whose "document" field resolves, renders
	 * that Xerces document to a string and parses it into a DOM. It adds one row per listed
	 * startup parameter, then a row of two links to the raw and viewable file. A table is offered
	 * after each class, and the walk stops after the first class that had any document.
	 */
	private void createCogStartupSummary(Object[] objs, SectionSpec results) throws Exception{
		//com.ibm.bi.config.setup.CogstartupConfiguration
		boolean found = false;
		for (int i = 0; i < objs.length; i++) {

			IClass connectionPoolClass = (IClass) objs[i];
			int[] objectIds = connectionPoolClass.getObjectIds();
			List<BITableResultData> list = new ArrayList<BITableResultData>();
			for (int k = 0; k < objectIds.length; k++) {
				IObject object = snapshot.getObject(objectIds[k]);
				IObject doc = MATHelper.resolveIObject(object, "document");
				if (doc != null){
					found = true;
					// String pools are processed before ProcessorFourXerces is built on the same
					// document, and this order is kept.
					DeferredDocumentImplNodeCacheRef.processStringPools(doc);
					ProcessorFourXerces xercesProcessor = new ProcessorFourXerces(doc);
					String xercesString = xercesProcessor.getString();
					Document dom = COGNOSBIHelper.getDOM(xercesString);
					List<String> servers = Arrays.asList(new String[]{"gatewayDispatcherURIList","controllerServerURI","externalDispatcher","internalDispatcher","rsvpExecutionMode","contentManagers"});
					for (String server: servers){
						// Each name is looked up as a "parameter" node in the DOM, and its value
						// fills the second column.
						String value = COGNOSDOMHelper.getChildNodeWithName(dom, "parameter",server);
						COGNOSBIHelper.addRow(Arrays.asList(new String[]{server,value}), list);
					}
					COGNOSBIHelper.addRow(Arrays.asList(new String[]{COGNOSBIHelper.getCognosSoapHtmlLink("cogstartup.xml file", "display_xerces_string", doc, false),COGNOSBIHelper.getCognosSoapHtmlLink("cogstartup.xml view", "display_xerces_string", doc, true)}), list);
				}
			}
			String[] title = { "Servers", "URI" };
			// The list is created per class, so each class gets its own "Overview" table, which
			// addToQuerySpec drops when it has fewer than two rows.
			addToQuerySpec("Overview", results, title, list);

			//break if we found anything
			if (found){
				break;
			}
		}
	}

	/**
	 * Uses only objs[0], the single class execute allows. The first instance holding a pathMap
	 * reference produces the "Overview" table and ends the method, so later instances and its
	 * services reference are never read. The duplicates list is shared across both passes.
	 */
	private void createRuntimeSummary(String[] ElementsAttrs, Object[] objs, SectionSpec results) throws SnapshotException {
		String[] mapAttrs = { "pathMap" };
		String[] attrs = { "path", "guid", "name", "capacity", "serverGroup", "loadBalancingMode", "sslEnabled", "jmxUrl", "stringName", "available" };
		String[] arrayAttrs = { "services" };
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		IClass connectionPoolClass = (IClass) objs[0];
		int[] objectIds = connectionPoolClass.getObjectIds();
		List<String> duplicates = new ArrayList<String>();
		for (int k = 0; k < objectIds.length; k++) {
			IObject object = snapshot.getObject(objectIds[k]);
			List<NamedReference> refs = object.getOutboundReferences();

			//first level mapped reference: the first object holding it produces the overview
			for (NamedReference ref : refs) {
				if (COGNOSBIHelper.isKnownObject(ref.getName(), mapAttrs)) {
					// Map entries with a class key, a null key string, or a value that is not a
					// DispatcherListElement are skipped; the ten listed attributes of each
					// remaining value each become an endpoint row.
					Map<IObject, IObject> re = MATHelper.resolveMap(ref.getObject());
					for (java.util.Map.Entry<IObject, IObject> entry : re.entrySet()) {
						if (MATHelper.isClassObject(entry.getKey())) {
							continue;
						}
						String hkey = MATHelper.getStringObjectValue(entry.getKey());

						if (hkey == null || !"com.cognos.pogo.config.DispatcherListElement".equalsIgnoreCase(MATHelper.getClassName(entry.getValue()))) {
							continue;
						}

						for (int j = 0; j < attrs.length; j++) {
							try {
								String temp = MATHelper.resolveValueString(entry.getValue(), attrs[j]);
								if (temp != null) {
									// Rows are deduplicated by "key-value". For example,
									// sslEnabled and available both being "true" under key "disp1"
									// give "disp1-true" twice, so only one row is kept.
									String duplicatesKey = new StringBuilder(hkey).append("-").append(temp).toString();
									if (!duplicates.contains(duplicatesKey)) {
										COGNOSBIHelper.addRow(Arrays.asList(new String[]{hkey,temp}), list);
										duplicates.add(duplicatesKey);
									}
								}
							} catch (Exception ex) {
							}
						}
					}
					String[] title = { "End points", "Details" };
					addToQuerySpec("Overview", results, title, list);
					return;
				}
			}
			// Reached only for instances with no pathMap reference; here the rows are built
			// directly and added as an "Install Overview" table even when there is only one row.
			for (NamedReference ref : refs) {
				if (COGNOSBIHelper.isKnownObject(ref.getName(), arrayAttrs)) {
					Map<IObject, IObject> re = MATHelper.resolveMap(ref.getObject());
					for (java.util.Map.Entry<IObject, IObject> entry : re.entrySet()) {
						if (MATHelper.isClassObject(entry.getKey())) {
							continue;
						}
						String hkey = MATHelper.getStringObjectValue(entry.getKey());
						if (hkey == null) {
							continue;
						}


						for (int j = 0; j < attrs.length; j++) {
							String temp = MATHelper.resolveValueString(entry.getValue(), attrs[j]);
							if (temp != null) {
								String duplicatesKey = new StringBuilder(hkey).append("-").append(temp).toString();
								if (!duplicates.contains(duplicatesKey)) {
									List<String> rowData = new ArrayList<String>();
									rowData.add(hkey);
									rowData.add(temp);
									list.add(new BITableResultData(rowData));
									duplicates.add(duplicatesKey);
								}
							}
						}
					}
					// One "Install Overview" section holds the rows collected from the map.
					if (list.size() > 0) {
						COGNOSBIHelper.indentationRemoval(list, 0);
						results.add(new QuerySpec("Install Overview", new BITableResult(list, snapshot, new String[]{ "End points", "Details" })));
					}
				}
			}
		}
	}

	/**
	 * Collects one row per installed-component "item" across every serviceElement or
	 * dispatcherElement reference of every DispatcherList instance. The row holds the values of
	 * the installs tags, which also serve as column titles, and all rows go into a single "Install
	 * Overview" table.
	 */
	private void createInstallNodeSummary(String[] ElementsAttrs, Object[] objs, SectionSpec results, String[] installs) throws Exception {
		// DispatcherList have reference to a document object
		IClass connectionPoolClass = (IClass) objs[0];
		int[] objectIds = connectionPoolClass.getObjectIds();
		List<BITableResultData> ret = new ArrayList<BITableResultData>();

		for (int k = 0; k < objectIds.length; k++) {
			IObject object = snapshot.getObject(objectIds[k]);
			List<NamedReference> refs = object.getOutboundReferences();
			for (NamedReference ref : refs) {
				if (COGNOSBIHelper.isKnownObject(ref.getName(), ElementsAttrs)) {
					IObject obj = getObject(ref);
					if (obj == null) {  
						continue;
					}
					// ProcessorFourXML rebuilds the XML held by the object as a DOM, bounded by
					// the helper's nesting and sibling limits; a null DOM skips the reference.
					ProcessorFourXML processorFourXML = new ProcessorFourXML(obj, COGNOSBIHelper.MAX_NESTED_XML_Elements, COGNOSBIHelper.MAX_SIBLING);
					Document doc = processorFourXML.getDOM();
					if (doc == null) {
						continue;
					}
					// getElementsByTagName searches all descendants, so nested "item" elements are
					// visited too.
					NodeList nList = doc.getElementsByTagName("item");

					for (int temp = 0; temp < nList.getLength(); temp++) {
						Node nNode = nList.item(temp);

						if (nNode != null && nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							if (isInstallNode(eElement)) {
								List<String> rowData = new ArrayList<String>();
								for (int i = 0; i < installs.length; i++) {
									rowData.add(getElementValue(installs[i], eElement));
								}
								BITableResultData biTableResultData = new BITableResultData(rowData);
								ret.add(biTableResultData);
							}
						}
					}
				}
			}
		}
		addToQuerySpec("Install Overview", results, installs, ret);
	}

	/**
	 * Turns a SnapshotException into null so that callers skip an unresolvable reference instead
	 * of failing.
	 */
	public IObject getObject(NamedReference ref) {
		try {
			return ref.getObject();
		} catch (SnapshotException e) {
			return null;
		}
	}

	/**
	 * Delegates to the pre-C10 form, whose own fixed column list is what the table uses.
	 */
	private void createServiceNodeSummary(String[] ElementsAttrs, Object[] objs, SectionSpec results, String[] services) throws Exception {
    	createServiceNodeSummaryPreC10(ElementsAttrs, objs, results);
    }

	/**
	 * Same walk as createInstallNodeSummary, but it keeps the items that isServiceNode accepts and
	 * reports searchPath, objectClass and runningState under "Service Overview".
	 */
	private void createServiceNodeSummaryPreC10(String[] ElementsAttrs, Object[] objs, SectionSpec results) throws Exception{
		String[] services = { "searchPath", "objectClass", "runningState" };
		IClass connectionPoolClass = (IClass) objs[0];
		int[] objectIds = connectionPoolClass.getObjectIds();
		List<BITableResultData> ret = new ArrayList<BITableResultData>();

		for (int k = 0; k < objectIds.length; k++) {
			IObject object = snapshot.getObject(objectIds[k]);
			List<NamedReference> refs = object.getOutboundReferences();
			for (NamedReference ref : refs) {
				if (COGNOSBIHelper.isKnownObject(ref.getName(), ElementsAttrs)) {
					IObject obj = getObject(ref);
					if (obj == null) {
						continue;
					}
					ProcessorFourXML processorFourXML = new ProcessorFourXML(obj, COGNOSBIHelper.MAX_NESTED_XML_Elements, COGNOSBIHelper.MAX_SIBLING);
					Document doc = processorFourXML.getDOM();
					if (doc == null) {
						continue;
					}
					NodeList nList = doc.getElementsByTagName("item");
					for (int temp = 0; temp < nList.getLength(); temp++) {
						Node nNode = nList.item(temp);

						if (nNode.getNodeType() == Node.ELEMENT_NODE) {
							Element eElement = (Element) nNode;
							if (isServiceNode(eElement)) {
								List<String> rowData = new ArrayList<String>();
								for (int i = 0; i < services.length; i++) {
									rowData.add(getElementValue(services[i], eElement));
								}
								BITableResultData biTableResultData = new BITableResultData(rowData);
								ret.add(biTableResultData);
							}
						}
					}
				}
			}
		}
		addToQuerySpec("Service Overview", results, services, ret);
	}

	/**
	 * Builds service rows from DispatcherListService instances rather than from XML. The name
	 * value is split on commas, and its first two parts plus the disabled flag form a row; for
	 * example "disp1,reportService" with disabled false gives the row disp1 | reportService |
	 * false.
	 */
	private void createServiceNodeSummaryC10(String[] ElementsAttrs, Object[] objs, SectionSpec results) throws Exception{
		String className = "com.cognos.pogo.config.DispatcherListService";

		//these objects we present as service
		int[] listServices = COGNOSBIHelper.getObjectIDs(className, snapshot);

		if (listServices == null) {
			return;
		}
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		for (int i = 0; i < listServices.length; i++) {
			IObject obj = snapshot.getObject(listServices[i]);
			if (!MATHelper.isClassObject(obj)) {	//we don't want to show classes lines
				String end_point = MATHelper.resolveValueRefString(obj, Arrays.asList(new String[]{"name"}), "value");
				boolean disabled = MATHelper.resolveValueBool(obj, "disabled");
				try {
					// A value with no comma leaves service[1] out of range; the exception is
					// printed and that object adds no row.
					String[] service = end_point.split(",");
					list.add(new BITableResultData(Arrays.asList(new String[]{service[0],service[1],String.valueOf(disabled)})));
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
		String[] services = { "end points", "service", "disabled" };
		addToQuerySpec("Service Overview", results, services, list);
	}

	/**
	 * A table needs more than one row, so an empty or single-row list adds no section. Indentation
	 * is removed from column 0 before the table is built.
	 */
	private void addToQuerySpec(String subtitle, SectionSpec results, String[] services, List<BITableResultData> ret) throws SnapshotException {
		if (ret.size() > 1) {
			COGNOSBIHelper.indentationRemoval(ret, 0);
			QuerySpec result = new QuerySpec(subtitle, new BITableResult(ret, snapshot, services));
			results.add(result);
		}
	}

	/**
	 * An item counts as an installed component when its first "objectClass" descendant has a
	 * parent whose first attribute equals "cm:installedComponent", ignoring case. An item with no
	 * objectClass, or whose parent has no attributes, is neither an install node nor a service
	 * node.
	 */
	private static boolean isInstallNode(Element eElement) {
		boolean ret = false;
		NodeList ele = eElement.getElementsByTagName("objectClass");
		if (ele == null) {
			return false;
		}
		Node y = ele.item(0);
		if (y != null && y.getParentNode().getAttributes() != null && y.getParentNode().getAttributes().item(0) != null) {
			String sTemp = y.getParentNode().getAttributes().item(0).getNodeValue();
			if ("cm:installedComponent".equalsIgnoreCase(sTemp)) {
				ret = true;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * The complement of isInstallNode for items that have an objectClass whose parent has a first
	 * attribute. Items failing that test are rejected by both methods, so they appear in no table.
	 */
	private static boolean isServiceNode(Element eElement) {
		boolean ret = true;
		NodeList ele = eElement.getElementsByTagName("objectClass");
		if (ele == null) {
			return false;
		}
		Node y = ele.item(0);

		if (y != null && y.getParentNode() != null && y.getParentNode().getAttributes() != null && y.getParentNode().getAttributes().item(0) != null) {
			String sTemp = y.getParentNode().getAttributes().item(0).getNodeValue();
			if ("cm:installedComponent".equalsIgnoreCase(sTemp)) {
				ret = false;
			}
		} else {
			ret = false;
		}
		return ret;
	}

	/**
	 * Returns the value of the first child of the first child of the first matching descendant, or
	 * "Unknown" when any step is missing.
	 */
	private static String getElementValue(String sTag, Element eElement) {
		String val = "Unknown";
		NodeList ele = eElement.getElementsByTagName(sTag);
		if (ele == null) {
			return val;
		}
		Node y=ele.item(0);
		if (y==null){
			return val;
		}
		// A tag whose first child is a text node fails this test, because text nodes have no
		// children. For example, an element named by sTag that holds only the text "abc" yields
		// "Unknown".
		Node z = y.getFirstChild();
		if (z != null && z.getFirstChild() != null) {
			val = z.getFirstChild().getNodeValue();
		}
		return val;
	}
}
