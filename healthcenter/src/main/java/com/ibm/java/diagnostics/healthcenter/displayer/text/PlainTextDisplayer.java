/*
 * Joins the text of every string data item in a list into one String and returns it, skipping
 * items of any other data type. The printing, saving, widget setup and disposal hooks are empty,
 * so this class keeps no state of its own and only produces text.
 */
package com.ibm.java.diagnostics.healthcenter.displayer.text;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.StringData;
import com.ibm.java.diagnostics.common.datamodel.exceptions.JavaDiagnosticsException;
import com.ibm.java.diagnostics.common.datamodel.impl.display.DataDisplayerImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.swt.printing.Printer;
import org.eclipse.swt.widgets.Composite;

public class PlainTextDisplayer extends DataDisplayerImpl {
	
	private static final Logger TRACE = LogFactory.getTrace(PlainTextDisplayer.class);
	
	

	/**
	 * Returns an empty string when the list is null or empty. Items are appended in list order
	 * with no separator, so StringData values "a" then "b" give "ab".
	 */
	public Object display(List<Data> dataList, OutputProperties outputProperties)  {
		TRACE.entering(className, "display");

		StringBuffer result = new StringBuffer();
		if(dataList != null) {
		Iterator<Data> iterator = dataList.iterator();
			while(iterator.hasNext()) {
				Data fieldData = iterator.next();
				if(fieldData instanceof StringData) {
					StringData fieldStringData = (StringData)fieldData;
						String text = fieldStringData.getValue();
						result.append(text);
				}
			}
		}
		
		TRACE.exiting(className, "display");
		return result.toString();
	}

	/**
	 * Leaves dispose, print, save and initialiseDisplayer with empty bodies, so none of them
	 * creates controls, writes output or throws.
	 */
	@Override
	public void dispose() {
		
	}

	@Override
	public void print(Printer printer) throws JavaDiagnosticsException {
		
	}

	@Override
	public void save(String fileName) throws JavaDiagnosticsException {

	}

	@Override
	public void initialiseDisplayer(Composite composite) {
		
	}

}
