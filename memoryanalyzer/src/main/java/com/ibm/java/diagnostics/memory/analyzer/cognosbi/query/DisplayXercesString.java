/*
 * Rebuilds the XML held in a Xerces deferred document in the heap and shows it as a tree or as
 * text. The string pools are gathered from the object first, then ProcessorFourXerces builds the
 * string. That string is parsed into an XML tree view when show_XML_Tree is set, and otherwise
 * shown as a text section titled with the object's technical name.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.XMLTreeResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xerces.DeferredDocumentImplNodeCacheRef;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xerces.ProcessorFourXerces;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

@Name("Display Xerces String")
@CommandName("display_xerces_string")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@Help("Display Xerces")
public class DisplayXercesString extends BasePlugin {
	List<Integer> objSearched = new ArrayList<Integer>();
	Stack<String> currentElement = new Stack<String>();

	@Argument(isMandatory = true)
	public IObject object;
	@Argument(isMandatory = true)
	public int maxNestedXMLElements = 100;
	@Argument(isMandatory = true)
	public int maxSiblingCount = 2000;
	@Argument(isMandatory = false, advice = Argument.Advice.SAVE)
	public File outputFile;
	@Argument(isMandatory = false)
	public boolean show_XML_Tree = true;

	public IResult execute(IProgressListener listener) throws Exception {
		String xercesString = "";
		DeferredDocumentImplNodeCacheRef.processStringPools(object);// collect all string pools
		ProcessorFourXerces xercesProcessor = new ProcessorFourXerces(object);
		xercesString = xercesProcessor.getString();
		// The tree view is the default; a NullPointerException while parsing falls back to the
		// text section.
		if (show_XML_Tree) {
			try {
				return new XMLTreeResult(snapshot, COGNOSBIHelper.getDOM(xercesString));
			} catch (NullPointerException ne) {
				return new QuerySpec("Xerces Detail [" + object.getTechnicalName() + "]",new TextResult(xercesString));
			}
		} else {
			// With the tree turned off, the text section is always returned, and the output file
			// and both limits are not read here.
			return new QuerySpec("Xerces Detail [" + object.getTechnicalName() + "]",new TextResult(xercesString));
		}
	}
}
