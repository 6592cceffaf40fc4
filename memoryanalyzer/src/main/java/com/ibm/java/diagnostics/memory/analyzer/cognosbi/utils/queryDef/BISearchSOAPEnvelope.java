/*
 * Rebuilds readable SOAP text from an Apache Axis message object found in the heap. search locates
 * the message with fastResolve and scans body.children.elementData for an RPCElement. It turns
 * that element's children into XML fragments: RPCParam children become empty tags, and
 * MessageElement trees are rendered recursively with their Text values. The fragments become the
 * objectPath of the envelope built by getMockupSoap, with "NA" contexts and hop count 0.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * This search class attempt to convert SOAP Envelope object into SOAP text for
 * easy view and analysis. The approach is a bit different from other search
 * classes, we need to convert each object to string so it reads well
 */
public class BISearchSOAPEnvelope extends BISearchRule {

	public BISearchSOAPEnvelope(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);

	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		// Passing false disables the frame-skip filter for the owner walk, whatever the rule's own
		// flag says.
		IObject soapObj = fastResolve(object, false);

			if (soapObj != null) {
				try {
					List<String> resolveLink = Arrays.asList("body", "children",
					"elementData");
					IObject children = MATHelper.resolveIObjectRef(
							soapObj, resolveLink);
					// Fallback element name, used when no RPCElement is found or its name field
					// does not resolve.
					String action = "axis";
					/**
					 * search the body children for the RPC element
					 */
					List<org.eclipse.mat.snapshot.model.NamedReference> childrenRefs = children == null
							? Collections.<org.eclipse.mat.snapshot.model.NamedReference>emptyList() : children.getOutboundReferences();
					String operations = "";
					String messageElement = "";
					// If several RPCElements are present, the last one's name becomes the action
					// while the parameters of all of them accumulate.
					for (org.eclipse.mat.snapshot.model.NamedReference childrenRef : childrenRefs) {
						IObject obj = childrenRef.getObject();
						String className = MATHelper
								.getClassName(obj);
						if ("org.apache.axis.message.RPCElement"
								.equalsIgnoreCase(className)) {
							action = MATHelper.resolveValueString(obj,
									"name");
							if (action == null) {
								action = "axis";
							}
							resolveLink = Arrays.asList("children",
							"elementData");
							IObject rpcChildren = MATHelper
									.resolveIObjectRef(obj, resolveLink);
							List<org.eclipse.mat.snapshot.model.NamedReference> refs = rpcChildren == null
									? Collections.<org.eclipse.mat.snapshot.model.NamedReference>emptyList() : rpcChildren.getOutboundReferences();
							for (org.eclipse.mat.snapshot.model.NamedReference ref : refs) {
								IObject obj1 = ref.getObject();

								// Parameters and message elements go into separate buffers that
								// are joined params-first, so the output does not follow child
								// order. For example, children RPCParam a and MessageElement b
								// with text x give <a/><b>x</b>.
								operations += resolveRPCParam(obj1);
								messageElement = resolveMessageElement(messageElement,
										obj1);
							}
						}
					}
					soapValuePair = getMockupSoap(soapObj, action, "NA","NA", operations+messageElement,0);
					return soapValuePair;
				} catch (SnapshotException e) {
					soapValuePair = null;
					e.printStackTrace();

				}

			}
		return soapValuePair;

	}

	private String resolveRPCELement(IObject soapObj) {

		return null;
	}

	private String resolveRPCParam(IObject obj1) throws SnapshotException {
		String className;
		String ret = "";
		String name;
		className = MATHelper.getClassName(obj1);

		if ("org.apache.axis.message.RPCParam".equalsIgnoreCase(className)) {
			name = MATHelper.resolveValueString(obj1, "name");
			ret = "<"+name+"/>";
		}

		return ret;

	}

	/**
	 * Appends to the running buffer and returns it; an object of any other class leaves the buffer
	 * unchanged.
	 */
	private String resolveMessageElement(String messageElement, IObject obj) throws SnapshotException {
		String name = null;
		if ("org.apache.axis.message.MessageElement".equalsIgnoreCase(MATHelper
				.getClassName(obj))) {
			name = MATHelper.resolveValueString(obj, "name");
			List<String> resolveLink = Arrays.asList("children", "elementData");
			IObject children = MATHelper.resolveIObjectRef(obj,
					resolveLink);

			if (children != null) {
				List<org.eclipse.mat.snapshot.model.NamedReference> refs = children
						.getOutboundReferences();

				for (org.eclipse.mat.snapshot.model.NamedReference ref : refs) {
					IObject childObj = ref.getObject();

					String className;
					className = MATHelper.getClassName(childObj);
					if ("org.apache.axis.message.MessageElement"
							.equalsIgnoreCase(className)) {
						// Nested elements are appended flat after the earlier output rather than
						// wrapped in the parent's tags.
						messageElement = resolveMessageElement(messageElement,
								childObj);
					} else if ("org.apache.axis.message.Text"
							.equalsIgnoreCase(className)) {

						// Text content is read by following textRep.data and then taking its value
						// field.
						resolveLink = Arrays.asList("textRep",
						"data");
						String text = MATHelper
						.resolveValueRefString(childObj,
								resolveLink, "value");
						messageElement += "<" + name + ">" + text
						+ "</" + name + ">";

					}
				}
			} else {
				// An element without a children array renders as a self-closing tag. One whose
				// children are neither Text nor MessageElement adds nothing for itself.
				messageElement +=  "<" + name + "/>";
			}
		}
		return messageElement;
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNames, String attr) {
		return null;
	}
}
