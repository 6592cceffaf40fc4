/*
 * Concatenates the values of the StringData items in the list into one string, in list order and
 * with no separators between them, and display returns it. The other displayer methods do nothing,
 * so this class holds no widget or resources.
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
	
	public PlainTextDisplayer() {
		// Do nothing
	}

	@Override
	public Object display(List<Data> data, OutputProperties props) {
		TRACE.entering(className, "display"); //$NON-NLS-1$

		StringBuffer result = new StringBuffer();
				
		if (data != null) {
			Iterator<Data> iter = data.iterator();
			while (iter.hasNext()) {
				Data fieldData = (Data) iter.next();
				// Items that are not StringData, including null entries, fail the instanceof test
				// and are skipped.
				if (fieldData instanceof StringData) {
					StringData fieldStringData = (StringData) fieldData;
					String text = fieldStringData.getValue();
					result.append(text);
				}
			}
		}
		
		TRACE.exiting(className, "display"); //$NON-NLS-1$
		// A null or empty list, or one with no StringData items, gives an empty string.
		return result.toString();
	}

	@Override
	public void dispose() {
	}

	@Override
	public void print(Printer printer) throws JavaDiagnosticsException {
	}

	@Override
	public void save(String filePath) throws JavaDiagnosticsException {
	}

	@Override
	public void initialiseDisplayer(Composite displayerComposite) {
	}

}
