/*
 * Renders exactly like JSONObject; only the reported class name differs.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json;

public class OrderedJSONObject extends JSONObject {

	public OrderedJSONObject() {
		super();
		className = "OrderedJSONObject";
	}

}
