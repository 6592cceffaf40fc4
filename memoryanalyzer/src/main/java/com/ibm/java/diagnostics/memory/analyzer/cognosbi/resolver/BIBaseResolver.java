/*
 * Turns a heap object into display text by reading the field named in atr, which setAttribute
 * supplies. If that field's value prints as java.util.Properties or a ConcurrentHashMap, its
 * entries become an HTML table of key and value cells; another heap object is reduced to a string;
 * anything else uses toString. Subclasses name a snapshot class through Subject and inherit this
 * resolve unchanged.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.resolver;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.BIMessage;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.model.IObject;

public class BIBaseResolver {
	protected String atr = null;
	public void setAttribute(String atr){
		this.atr = atr;
	}
	public String resolve(IObject object){
		StringBuilder result = new StringBuilder();
		try{
			if(atr != null){
				Object nameObj = object.resolveValue(atr);
				// The type test is a substring match on the value's text, and keys listed in
				// BIMessage.excludedList are left out of the table.
				if(nameObj!= null && (nameObj.toString().indexOf("java.util.Properties")>=0 || nameObj.toString().indexOf("ConcurrentHashMap")>=0)){
					List<String> ignoreList = Arrays.asList(BIMessage.excludedList);
					result.append("<table class=\"result\">");
					Map<String, String> props = MATHelper.resolveProperties((IObject)nameObj);
					for(String prop:props.keySet()){
						if(!ignoreList.contains(prop)){
							result.append("<tr>");
							result.append("<td>");
							result.append(prop);
							result.append("</td>");
							result.append("<td>");
							result.append(props.get(prop));
							result.append("</td>");
							result.append("</tr>");
						}
					}
					result.append("</table>");					
				}else if(nameObj instanceof IObject){
					// Three fallbacks in turn: the object's own string value, then its value
					// field, then the value reference followed to _value; a final null becomes an
					// empty string.
					String value = MATHelper.getStringObjectValue((IObject)nameObj);
					if(value == null || value.length() == 0){
						value = MATHelper.resolveValueString((IObject)nameObj,"value");
					}
					if(value == null || value.length() == 0){
						value = MATHelper.resolveValueRefString((IObject)nameObj, Arrays.asList(new String[]{"value"}),"_value");
					}					
					result.append(value==null?"":value);
				}else{
					result.append(nameObj==null?"":nameObj.toString());
				}
			}else{
				result.append("attribute is null");
			}
		}catch(SnapshotException e){
			e.printStackTrace();
		}
		return result.toString();
	}
}
