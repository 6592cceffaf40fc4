/*
 * Marks string data as HTML; the label and value are handled entirely by the string-data parent.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.data;

import com.ibm.java.diagnostics.common.datamodel.data.HTMLDataBuilder;

public class HTMLDataImpl extends StringDataImpl implements HTMLDataBuilder {

	public HTMLDataImpl(String label, String value){
		super(label, value);
	}
}
