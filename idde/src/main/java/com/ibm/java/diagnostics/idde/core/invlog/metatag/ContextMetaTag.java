package com.ibm.java.diagnostics.idde.core.invlog.metatag;

import com.ibm.java.diagnostics.core.PluginUtilsXML;
import com.ibm.java.diagnostics.idde.core.messages.MessageTypeTags;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This code parses a node that represents a context that exists in a system dump,
 * recording the JVM, native and blob details of that context as MetaTag values.
 */
public class ContextMetaTag extends MetaTag {

	/**
	 * Defaults keep the keys present, and first in the tag text, even when parsing fails.
	 */
	public ContextMetaTag() {
		//Default values
		data.put("id", UNKNOWN);
		data.put("asid", UNKNOWN);
		data.put("version", UNKNOWN);
		data.put("name", UNKNOWN);
		data.put("process", NO_PROCESS);
	}
	
	/**
	 * Matches text such as "JRE 1.8.0" or "J9RE 1.7", with or without a digit after J.
	 */
	private static final Pattern versionPattern = Pattern.compile("J(\\d?)RE \\d\\.\\d\\.?\\d?"); 
	/**
	 * Eight digits starting with 20, a build date such as 20240115 in the version text.
	 */
	private static final Pattern datePattern = Pattern.compile("20\\d{6,6}"); 

	private static final String META_TAG_CONTEXT = "context;";
	
	private static final String CTX_ID_TAG = "id";
	private static final String CTX_ADDRESS_TAG = "address";
	private static final String CTX_ASID_TAG = "asid";
	private static final String CTX_JVM_TAG = "jvm";
	private static final String CTX_NATIVE_TAG = "native";
	private static final String CTX_PLATFORM_TAG = "platform";
	private static final String CTX_BLOBS_TAG = ".//blob";
	private static final String CTX_VERSION_TAG = "version";
	private static final String CTX_PROC_ID_TAG = "process";
	private static final String CTX_JVM_ID_TAG = "runtime";
	private static final String CTX_JVM_JRE_TAG = "jre";
	private static final String CTX_JVM_TENANT_TAG = "tenant";
	private static final String CTX_JVM_TENANT_CONTEXT_TAG = "tenantContext";
	private static final String CTX_BLOB_ID_TAG = "blob";
	private static final String CTX_BLOB_VERSION_TAG = "bver";
	private static final String NAME = "name";
	private static final String UNKNOWN = MessageTypeTags.DEFAULT_FORMAT.getMessage();
	public static final String NO_JVM = MessageTypeTags.NO_JVM.getMessage();
	public static final String NO_PROCESS = MessageTypeTags.NO_PROCESS.getMessage();
	/**
	 * Blob, version and tenant values hold several entries joined by this separator, so an entry
	 * containing ":" would split into extra entries when read back.
	 */
	private static final String MULTI_VAL_SEP = ":";
	
	/**
	 * Parse failures are only logged; the tag keeps whatever values were set before the failure.
	 */
	public void setTag(Node context) {

		try {
	
			//Get the ID and ASID
			
			Node idnode = context.getAttributes().getNamedItem(CTX_ID_TAG);
			Node asidnode = context.getAttributes().getNamedItem(CTX_ASID_TAG);
			
			// Id and asid are required: a missing attribute throws and ends parsing here.
			data.put("id", idnode.getNodeValue()); 
	
			data.put("asid", asidnode.getNodeValue());
			
			Node processNode = context.getAttributes().getNamedItem(CTX_PROC_ID_TAG);
			if (processNode != null ) {
				data.put("process", processNode.getNodeValue());
			}
			
			/*
			 * Get the jvm and the native data from the <CONTEXT> node
			 */
			Node node = (Node) PluginUtilsXML.xpath(CTX_JVM_TAG, context, XPathConstants.NODE);
			setJVMDetails(asidnode.getNodeValue(), node);
	
			node = (Node) PluginUtilsXML.xpath(CTX_NATIVE_TAG, context, XPathConstants.NODE);
			setNativeDetails(node); 
	
			/*
			 * Now for any blobs actually present in the context node
			 */
			NodeList blobs = (NodeList) PluginUtilsXML.xpath(CTX_BLOBS_TAG, context, XPathConstants.NODESET);
			for (int i = 0; i < blobs.getLength(); i++) {
				Node blob = blobs.item(i);
				setBlobDetails(blob);
			}
			
			// Use the JRE description as the name if there are no blobs
			if (hasJVM() && !hasBlobs()) {
				data.put(NAME, data.get("jre"));
			}
			
			
		} catch (Exception e){
			logger.log(Level.WARNING, MessageTypeTags.ERROR_CONTEXT_CREATE.getMessage(), e);
			return;
		}
	}
	
	@Override
	protected String getMetaTagName() {
		return META_TAG_CONTEXT;
	}
	
	/**
	 * Sets the name from the native platform, if present.
	 * @param proc
	 */
	private void setNativeDetails(Node proc) { 
		
		if (proc == null) return;
		
		try {
	
			// Check if the platform exists 
			
			Node platform = (Node) PluginUtilsXML.xpath(CTX_PLATFORM_TAG, proc, XPathConstants.NODE);
			if (platform != null) {
				data.put(NAME, platform.getTextContent());
			}
	
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeTags.ERROR_CONTEXT_VERSION.getMessage(), e);
		}
	}

	private void setBlobDetails(Node blob) { 
		
		if (blob == null) return;
		
		try {
			
			Node blobId = (Node) PluginUtilsXML.xpath(CTX_ID_TAG, blob, XPathConstants.NODE);
			if (blobId != null) {
				
				String id = blobId.getTextContent();
				// An empty blob id skips the blob entirely, so its version is not appended and ids
				// and versions stay paired.
				if (id == null || id.length() <= 0) return;
				
				String vid = "";
				if (data.containsKey(CTX_BLOB_ID_TAG)) {
					vid = data.get(CTX_BLOB_ID_TAG) + MULTI_VAL_SEP;
				}
				data.put(CTX_BLOB_ID_TAG, vid + blobId.getTextContent());
			}
			
			Node version = (Node) PluginUtilsXML.xpath(CTX_VERSION_TAG, blob, XPathConstants.NODE);
			// A blob with an id but no version node records an unknown version, keeping the ids
			// and versions lists the same length.
			String versionString = version == null ? null : version.getTextContent();
			
			String vbven = "";
			if (data.containsKey(CTX_BLOB_VERSION_TAG)) {
				vbven = data.get(CTX_BLOB_VERSION_TAG) + MULTI_VAL_SEP;
			}
			
			if (versionString == null) {
				data.put(CTX_BLOB_VERSION_TAG, vbven + UNKNOWN);
			} else {
				data.put(CTX_BLOB_VERSION_TAG, vbven + versionString);
			}
				
			
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeTags.ERROR_CONTEXT_VERSION.getMessage(), e);
		}
	}

	/**
	 * This will hang the JVM details from the JVM, such as a JVM ID, the version, etc.
	 * @param asid
	 * @param jvm
	 */
	private void setJVMDetails(String asid, Node jvm) {
		
		if (jvm == null) return;
		
		try {

			/*
			 * Get the JVM ID value
			 */
			Node jvmId = (Node) PluginUtilsXML.xpath(CTX_ID_TAG, jvm, XPathConstants.NODE);
			data.put(CTX_JVM_ID_TAG, jvmId.getTextContent());

			/*
			 * Get the text from the <VERSION> sub-node
			 */
			
			Node version = (Node) PluginUtilsXML.xpath(CTX_VERSION_TAG, jvm, XPathConstants.NODE);
			String versionString = version.getTextContent();
			
			// Strip out anything after a new line
			
			int pos = versionString.indexOf(10);
			if (pos == -1) {
				data.put(CTX_VERSION_TAG, versionString);
			} else {
				data.put(CTX_VERSION_TAG, versionString.substring(0, pos));
			}
			
			// Matched against the full text, not just the first line, so the JRE level may come
			// from a later line.
			Matcher match = versionPattern.matcher(versionString);

			/*
			 * Collect the tenant IDs and addresses
			 */
			NodeList tenants = (NodeList) PluginUtilsXML.xpath(CTX_JVM_TENANT_TAG, jvm, XPathConstants.NODESET);
			for (int i = 0; i < tenants.getLength(); i ++) {
				
				Node tenant = tenants.item(i);
				Node tenantId = (Node) PluginUtilsXML.xpath(CTX_ID_TAG, tenant, XPathConstants.NODE);
				Node tenantContext = (Node) PluginUtilsXML.xpath(CTX_ADDRESS_TAG, tenant, XPathConstants.NODE);
				
				String tctx = "";
				if (data.containsKey(CTX_JVM_TENANT_CONTEXT_TAG)) {
					tctx = data.get(CTX_JVM_TENANT_CONTEXT_TAG) + MULTI_VAL_SEP;
				}
				
				// Each tenant is stored as id-address, for example "3-0x1000", appended to earlier
				// tenants.
				data.put(CTX_JVM_TENANT_CONTEXT_TAG, tctx + tenantId.getTextContent() + "-" + tenantContext.getTextContent());			
			}

			//Build the node name from the JRE level and build date in the version text
			String nodeName = null;
			if (match.find()) {
				nodeName = match.group();
			} else {
				nodeName = "JRE 1.?.?";
			}
			nodeName = nodeName + " ";
			
			match = datePattern.matcher(versionString);
			if (match.find()) {
				nodeName = nodeName + match.group();
			}
			
			// Example: asid "0x5A" with "JRE 1.8.0" and date 20240115 gives "0x5A - JRE 1.8.0
			// 20240115".
			data.put(CTX_JVM_JRE_TAG, asid + " - " + nodeName);
			
			
		} catch (Exception e) {
			logger.log(Level.WARNING, MessageTypeTags.ERROR_CONTEXT_VERSION.getMessage(), e);
		}
	}
	
	public String getVersion() {
		return data.get("version");
	}
	
	public String getName() {
		return data.get(NAME);
	}
	
	public int getId() {
		// Throws NumberFormatException while id is still the unknown default or not numeric.
		return Integer.parseInt(data.get("id"));
	}
	
	public String getRuntimeId() {
		return data.get("runtime");
	}
	
	public String getProcessId() {
		return data.get("process");
	}
	
	public boolean hasJVM() {
		// The runtime key is only set once a jvm node with an id has been read.
		return data.containsKey("runtime");
	}
	
	public List<String> getTenants() {
		
		if (data.containsKey(CTX_JVM_TENANT_CONTEXT_TAG)) {
			String[] tenants = data.get(CTX_JVM_TENANT_CONTEXT_TAG).split(MULTI_VAL_SEP);
			List<String> tenantContexts = new ArrayList<String>();
			for (int i = 0; i < tenants.length; i ++) {
				tenantContexts.add(tenants[i]);
			}
			return tenantContexts;
		} else {
			return Collections.emptyList();
		}
	}
	
	public boolean hasTenants() {
		return data.containsKey(CTX_JVM_TENANT_CONTEXT_TAG);
	}

	public Map<String, String> getBlobs() {
		
		if (data.containsKey(CTX_BLOB_ID_TAG)) {
			String[] bids = data.get(CTX_BLOB_ID_TAG).split(MULTI_VAL_SEP);
			// Versions are paired with ids by position; fewer versions than ids raises
			// ArrayIndexOutOfBoundsException.
			String[] vids = data.get(CTX_BLOB_VERSION_TAG).split(MULTI_VAL_SEP);
			LinkedHashMap<String, String> blobs = new LinkedHashMap<String, String>();
			for (int i = 0; i < bids.length; i ++) {
				blobs.put(bids[i], vids[i]);
			}
			return blobs;
		} else {
			return Collections.emptyMap();
		}
	}
	
	public boolean hasBlobs() {
		return data.containsKey(CTX_BLOB_ID_TAG);
	}
}
