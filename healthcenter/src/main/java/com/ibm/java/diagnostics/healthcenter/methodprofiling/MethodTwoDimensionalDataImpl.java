package com.ibm.java.diagnostics.healthcenter.methodprofiling;

import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.impl.data.Method;
import com.ibm.java.diagnostics.common.datamodel.impl.data.TwoDimensionalDataImpl;

/** 
 * Simple subclass of two dimensional impl to enable the method to be displayed as a label on the graph
 */
public class MethodTwoDimensionalDataImpl extends  TwoDimensionalDataImpl{
	
	private final Method method;
	
	public MethodTwoDimensionalDataImpl(Method method, AxisPair axisPair) {
		// The row id is the method's unique id, the same key MethodTree.addRow uses to find the
		// row again.
		super(method.getUniqueId(), axisPair);
		
		this.method = method;  
	}
 
	@Override
	public String getLabel() {
		// The label follows the method name, which may change once the name has been resolved.
		return method.getName();

	}
	public boolean isMethodNameKnown() {
		return method.isNameKnown();
	}

	
	public Method getMethod(){
		return method;
	}
}
