package com.ibm.websphere.product;

/** Test heap: the product information of a Business Automation Workflow server. */
public class WASProductInfo {
	/**
	 * Static, so in a dump these values hang off the class itself.
	 */
	static String m_sName = "IBM Business Automation Workflow", m_sVersion = "23.0.2", m_sBuildDate = "1/1/24",
			m_sBuildLevel = "20240101-1200";
}
