/*
 * Produces a tagged text block from the attributes of the first owner object reached from the
 * start object. search walks the owners through searchOwnerObject, skipping any object id it has
 * already seen, and joins the attribute values, each followed by a space. It wraps them with the
 * owner's hex address as <Address>…</Address><tag>…</tag>.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * convert a SQL statement into SQL text by just dumping all the words
 */
public class BISearchTag extends BISearchRule {
	private String tag = "Uknown";

	public BISearchTag(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr,
			String tag) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
		this.tag = tag;
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		String text = new String();
		// Object ids already visited, so that an owner repeated by the walker is processed at most
		// once.
		List<Integer> searched = new ArrayList<Integer>();
		try {

			IObject ownerObject = searchOwnerObject.getFirstOwnerObject(object,
					this.classNames);
			soapValuePair = new SearchResultValuePair();
			while (ownerObject != null) {
				if (!searched.contains((Integer) ownerObject.getObjectId())) {
					searched.add(ownerObject.getObjectId());
					String sql = "";
					for (String attr : this.attrs) {
						sql += MATHelper.resolveValueString(ownerObject, attr)+" ";
					}
					// Each value is followed by a space, so with at least one attribute this test
					// always passes and the first unseen owner ends the loop.
					if (sql != null && !"".equalsIgnoreCase(sql)) {
						text += "<Address>" + MATHelper.toHex(ownerObject.getObjectAddress())+"</Address>";
						text += "<" + tag + ">" + sql + "</" + tag + ">";
						break;
					}
				}
				ownerObject = searchOwnerObject.getNextOwnerObject();
			}

		} catch (Exception e) {
			soapValuePair = null;
			System.out.println("Covert failed");
		}

		// Empty text means no owner produced output or the walk failed. Returning here also avoids
		// using the null pair left behind by the catch.
		if (text.length()==0)
			return null;

		// The link points at the start object, while the Address element names the owner.
		soapValuePair.addr = MATHelper.getObjectHtmlLink(object
				.getObjectAddress(), MATHelper.toHex(object.getObjectAddress()));

		soapValuePair.text = text;
		soapValuePair.frames = searchOwnerObject.getFrames();
		return soapValuePair;
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNames, String attr) {
		return null;
	}
}
