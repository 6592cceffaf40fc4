/*
 * Builds an Eclipse MAT report section of Cognos system settings read from a heap snapshot, with
 * one subsection per source: configuration parameters, Content Manager advanced settings,
 * dispatcher advanced settings, viewer properties and cogstartup document links. execute calls the
 * builders in a fixed order, and that order is the order of the subsections in the report. Most
 * builders add a table only when they found at least one row. The builders share the configuration
 * class name and the two column headers held in fields. resolveResult and startExportObject
 * override hooks of BIClassBaseQuery, whose inherited retrieveResult produces the Content Manager
 * tables.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver.CMAdvancedSettingResolver;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIClassBaseQuery;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BITableResultData;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml.ProcessorFourXML;
import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.IOException;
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
import org.eclipse.mat.snapshot.model.IArray;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.NamedReference;
import org.eclipse.mat.util.IProgressListener;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

@Name("System Settings")
@Category("IBM Extensions/Cognos Analytics Extensions/Overview")
@Help("System Setting")
@CommandName("system_setting")
public class BISystemAdvancedSetting extends BIClassBaseQuery implements IQuery {

	/**
	 * Column headers shared by every BITableResult built in this class, so each row must hold
	 * exactly a name and a value.
	 */
	String[] title = { "Parameter", "Value" };
	@Argument
	public ISnapshot snapshot;
	/**
	 * Configuration class whose instances are scanned by the cogstartup, configuration and C10
	 * dispatcher builders; the CM, viewer and C84 builders declare their own local className
	 * instead.
	 */
	String className = "com.cognos.cclcfgapi.CCLConfiguration2";

	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec results = new SectionSpec("System Settings");
		createCCLSettings(results);
		createCMAdvancedSetting(results);
		createDispatcherAdvancedSettingsSummary(results);
		createViewerAdvancedSetting(results);
		createConfigureationDownload(results);

		return results;
	}

	/**
	 * Adds one row per configuration object whose m_ConfigDoc is a dom4j DefaultDocument, holding
	 * two links to that same document that differ only in the final flag passed to
	 * getCognosSoapHtmlLink.
	 */
	private void createConfigureationDownload(SectionSpec results) throws Exception {
		int[] id = COGNOSBIHelper.getObjectIDs(className, snapshot);
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		// The null check on id lets a snapshot without any configuration instances yield an empty
		// list instead of failing.
		for (int i = 0; id != null && i < id.length; i++) {
			IObject cclconfig = snapshot.getObject(id[i]);
			IObject ccl = MATHelper.resolveIObject(cclconfig, "m_ConfigDoc");
			if (ccl != null && "org.dom4j.tree.DefaultDocument".equalsIgnoreCase(MATHelper.getClassName(ccl))) {
				COGNOSBIHelper.addRow(
						Arrays.asList(new String[] {
								COGNOSBIHelper.getCognosSoapHtmlLink("cogstartup.xml file", "display_in_xml", ccl, false),
								COGNOSBIHelper.getCognosSoapHtmlLink("cogstartup.xml view", "display_in_xml", ccl, true) }),
						list);
			}
		}

		if (list.size() > 0)
			results.add(new QuerySpec("Cogstartup", new BITableResult(list, snapshot, title)));

	}

	/**
	 * Get the system configuration settings
	 * 
	 * @param results
	 * @throws Exception
	 */

	private void createCCLSettings(SectionSpec results) throws Exception {
		int[] id = COGNOSBIHelper.getObjectIDs(className, snapshot);
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		for (int i = 0; id != null && i < id.length; i++) {
			IObject cclconfig = snapshot.getObject(id[i]);
			IObject ccl = MATHelper.resolveIObject(cclconfig, "m_ConfigDoc");
			if (ccl != null && "org.dom4j.tree.DefaultDocument".equalsIgnoreCase(MATHelper.getClassName(ccl))) {
				// Turns the dom4j object found in the heap into a W3C DOM, passing the
				// nested-element and sibling limit constants from COGNOSBIHelper.
				ProcessorFourXML processorFourXML = new ProcessorFourXML(ccl, COGNOSBIHelper.MAX_NESTED_XML_Elements, COGNOSBIHelper.MAX_SIBLING);
				Document dom = processorFourXML.getDOM();
				if (dom != null) {
					// Walks x, DefaultDocument, parameters, parameter and gets back the whole
					// sibling list that holds the first parameter node, so the loop below visits
					// every child of parameters and not only parameter elements.
					NodeList parameters = getGrandChildNodes(dom.getChildNodes(),
							Arrays.asList(new String[] { "x", "DefaultDocument", "parameters", "parameter" }), 0);

					for (int k = 0; parameters != null && k < parameters.getLength(); k++) {
						// Children without a name attribute, such as whitespace text nodes with
						// null attributes, throw here and are skipped by the empty catch, so only
						// named entries become rows.
						try {
							String value = parameters.item(k).getTextContent();
							String name = parameters.item(k).getAttributes().getNamedItem("name").getNodeValue();
							COGNOSBIHelper.addRow(Arrays.asList(new String[] { name, value }), list);
						} catch (Exception e) {

						}

					}
				} else {
					// A document that could not be converted still leaves a visible marker row
					// instead of silently vanishing from the table.
					COGNOSBIHelper.addRow(Arrays.asList(new String[] { "m_ConfigDoc", "invalid" }), list);
				}
			}
		}

		if (list.size() > 0)
			results.add(new QuerySpec("Configuration", new BITableResult(list, snapshot, title)));
	}

	private void createCMAdvancedSetting(SectionSpec results) throws Exception {
		List<String> classNames = Arrays.asList(new String[] { "com.cognos.cm.server.AdvancedSettings",
				"com.cognos.pogo.reportservice.AdvancedSettingsConfigurationChange" });
		for (String className : classNames) {

			// Class names that do not occur in the snapshot are skipped, so zero, one or two
			// Content Manager tables are added, each titled with its class name.
			if (snapshot.getClassesByName(className, true) == null) {
				continue;
			}
			QuerySpec querySpec = retrieveResult(className, new StringBuilder("Content Manager Advanced Setting ").append(className).toString());
			results.add(querySpec);
		}

	}

	/**
	 * Reads the single PropertySet instance and lists its properties as key/value items; an id of
	 * 0 or less, or a hit on the class object itself, adds nothing.
	 */
	private void createViewerAdvancedSetting(SectionSpec results) throws SnapshotException, Exception {
		List<SimpleListItem> list = new ArrayList<SimpleListItem>();
		String className = "com.cognos.viewer.utility.PropertySet";
		int id = COGNOSBIHelper.getSingltonObjectID(className, snapshot);
		if (id > 0) {
			IObject object = snapshot.getObject(id);
			if (MATHelper.isClassObject(object))
				return;
			Map<String, String> props = MATHelper.resolveProperties(object);
			for (Map.Entry<String, String> s : props.entrySet()) {
				list.add(new SimpleListItem(s.getKey(), s.getValue()));
			}
		}
		if (list.size() > 0)
			results.add(new QuerySpec("Viewer Advanced Setting", SimpleListItem.createListResult(list)));
	}

	private void createDispatcherAdvancedSettingsSummary(SectionSpec results) throws Exception {
		// The version check alone picks between the C10 layout, read from the configuration
		// objects, and the C84 layout, read from AdvancedSettingsConfigurationChange instances.
		if (COGNOSBIHelper.isC102(snapshot)) {
			createC10DispatcherAdvancedSettingSummary(results);
		} else {
			createC84DispatcherAdvancedSettingSummary(results);
		}
	}

	/**
	 * For each configuration object, walks m_advSettingsParams.array; each DefaultElement it holds
	 * becomes one row, with its name from attributes.value and its text from the DefaultText
	 * entries in content.content.array.
	 */
	private void createC10DispatcherAdvancedSettingSummary(SectionSpec results) throws Exception {
		List<BITableResultData> list = new ArrayList<BITableResultData>();
		int[] id = COGNOSBIHelper.getObjectIDs(className, snapshot);

		for (int i = 0; i < id.length; i++) {
			IObject cclconfig = snapshot.getObject(id[i]);
			IObject advs = MATHelper.resolveIObjectRef(cclconfig, Arrays.asList(new String[] { "m_advSettingsParams", "array" }));
			if (advs != null) {
				List<NamedReference> advsRefs = advs.getOutboundReferences();
				for (NamedReference ref : advsRefs) {
					IObject advObj = ref.getObject();
					if (MATHelper.isClassObject(advObj) == false
							&& "org.dom4j.tree.DefaultElement".equalsIgnoreCase(MATHelper.getClassName(advObj))) {
						IObject textArray = MATHelper.resolveIObjectRef(advObj,
								Arrays.asList(new String[] { "content", "content", "array" }));
						String name = MATHelper.resolveValueRefString(advObj, Arrays.asList(new String[] { "attributes", "value" }), "value");
						// Stays empty when the element has no text array or no DefaultText entry,
						// so the row is still added, with a blank value.
						String value = "";
						if (textArray instanceof IArray) {
							List<NamedReference> refs = textArray.getOutboundReferences();
							for (NamedReference valueRef : refs) {
								IObject defText = valueRef.getObject();
								if ("org.dom4j.tree.DefaultText".equalsIgnoreCase(MATHelper.getClassName(defText))) {
									// When an element holds several DefaultText entries, each
									// overwrites the previous one, so with entries "a" then "b"
									// the row shows "b".
									value = MATHelper.resolveValueRefString(defText, Arrays.asList(new String[] { "text" }), "value");
								}
							}
						}
						COGNOSBIHelper.addRow(Arrays.asList(new String[] { name, value }), list);
					}
				}
			}
		}
		if (list.size() > 0)
			results.add(new QuerySpec("Advanced Settings", new BITableResult(list, snapshot, title)));

	}

	// Follows the node names in list downwards and returns the node list holding the last one, or null if the path is missing
	private NodeList getGrandChildNodes(NodeList xNode, List<String> list, int pos) {
		for (int k = 0; k < xNode.getLength(); k++) {
			// Names match case-insensitively, and only the first matching node on each level is
			// followed; if that branch lacks the next name the result is null even when a later
			// sibling has the full path.
			if (list.get(pos).equalsIgnoreCase(xNode.item(k).getNodeName())) {
				// Returning xNode and not the node itself lets the caller iterate over all
				// siblings of the last matched name.
				if (pos == (list.size() - 1)) {
					return xNode;
				}
				pos++;
				NodeList parms = xNode.item(k).getChildNodes();
				return getGrandChildNodes(parms, list, pos);
			}

		}
		return null;
	}

	/**
	 * Display System Configuration Settings
	 * 
	 * @param results
	 * @throws SnapshotException
	 * @throws IOException
	 */
	private void createC84DispatcherAdvancedSettingSummary(SectionSpec results) throws SnapshotException, IOException {
		String className = "com.cognos.pogo.reportservice.AdvancedSettingsConfigurationChange";
		// Only the first IClass in the returned collection is read, so instances of a same-named
		// class from another class loader are not listed.
		Collection<IClass> context = snapshot.getClassesByName(className, true);
		if (context == null)
			return;

		List<BITableResultData> list = new ArrayList<BITableResultData>();

		Object[] objs = context.toArray();
		// now get all objects from the class

		String[] stringAttrs = { "advancedSettingsString" };
		IClass connectionPoolClass = (IClass) objs[0];
		int[] objectIds = connectionPoolClass.getObjectIds();
		List<String> duplicates = new ArrayList<String>();
		for (int k = 0; k < objectIds.length; k++) {
			IObject object = snapshot.getObject(objectIds[k]);
			List<NamedReference> refs = object.getOutboundReferences();
			for (NamedReference ref : refs) {
				// Only outbound references whose name isKnownObject matches against stringAttrs
				// are parsed; their string value is XML whose root children carry the settings.
				if (COGNOSBIHelper.isKnownObject(ref.getName(), stringAttrs)) {
					String re = MATHelper.getStringObjectValue(ref.getObject());
					if (re != null && re.length() != 0) {
						Document doc =  COGNOSBIHelper.getDOM(re);
						Node x = doc.getFirstChild();
						org.w3c.dom.NodeList d = x.getChildNodes();
						for (int i = 0; i < d.getLength(); i++) {
							org.w3c.dom.Node nd = d.item(i);
							// Child nodes without attributes, such as text nodes, give null here
							// and are skipped, as are elements lacking a name attribute.
							org.w3c.dom.Node attrName = nd.getAttributes() == null ? null : nd.getAttributes().getNamedItem("name");
							if (attrName != null) {
								String name = attrName.getNodeValue();
								String val = nd.getTextContent();
								// The name-value key drops repeated pairs across instances: two
								// instances both holding timeout=30 give one row, while timeout=30
								// and timeout=60 give two.
								String tempKeyValPair = new StringBuilder(String.valueOf(name)).append("-").append(val).toString();
								if (!duplicates.contains(tempKeyValPair)) {
									duplicates.add(tempKeyValPair);
									List<String> temp = new ArrayList<String>();
									temp.add(name);
									temp.add(val);
									BITableResultData biTableResultData = new BITableResultData(temp);
									list.add(biTableResultData);
								}
							}
						}
					}
				}
			}
		}

		if (list != null && list.size() > 0) {
			COGNOSBIHelper.indentationRemoval(list, 0);
			results.add(new QuerySpec("Dipsatcher", new BITableResult(list, snapshot, title)));
		}
	}

	@Override
	protected void resolveResult(List<String> attrs, List<BITableResultData> ret, int objectId) throws SnapshotException {
		CMAdvancedSettingResolver s = new CMAdvancedSettingResolver();
		List<String> rowData = new ArrayList<String>();
		for (String attr : attrs) {
			s.setAttribute(attr);
			rowData.add(s.resolve(snapshot.getObject(objectId)));
		}
		BITableResultData biTableResultData = new BITableResultData(rowData);
		ret.add(biTableResultData);

	}

	@Override
	protected Integer startExportObject(IObject object) {
		// Returns 0 for every object.
		return 0;
	}
}
