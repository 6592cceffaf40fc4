/*
 * Shows a heap object's content as XML, either as a tree or as text. A primitive array gives its
 * raw bytes, and a JSON object, matched by class name without regard to case, goes through the
 * JSON processor. Any other object is walked by the XML processor with the nesting and sibling
 * limits, after optionally climbing to its document root. The text then becomes an XML tree view,
 * an inline text section, or a file export.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.XMLTreeResult;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.ProcessorFourJSON;
import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.xml.ProcessorFourXML;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.util.IProgressListener;

@Name("Display in XML")
@CommandName("display_in_xml")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@Help("Display in XML")
public class DisplayXMLString extends BasePlugin {
	List<Integer> objSearched = new ArrayList<Integer>();
	Stack<String> currentElement = new Stack<String>();

	@Argument(isMandatory = true)
	public IObject object;
	@Argument(isMandatory = true)
	public boolean showFromDocumentRoot = true;
	@Argument(isMandatory = true)
	public int maxNestedXMLElements = 100;
	@Argument(isMandatory = true)
	public int maxSiblingCount = 2000;
	@Argument(isMandatory = false, advice = Argument.Advice.SAVE)
	public File outputFile;
	@Argument(isMandatory = false)
	public boolean show_XML_Tree = true;

	public IResult execute(IProgressListener listener) throws Exception {
		String outxml = "";
		if (object != null && (object instanceof IPrimitiveArray)) {
			outxml = new String(MATHelper.getBytesFromObject(object));
		} else if (object != null && "com.ibm.json.java.JSONObject".equalsIgnoreCase(MATHelper.getClassName(object))) {
			ProcessorFourJSON jsonProcessor = new ProcessorFourJSON(object);
			outxml = jsonProcessor.getString();
		} else {
			if (showFromDocumentRoot) {
				// The object is replaced by its root, so the titles below name the root and not
				// the object picked.
				object = resolveDocumentRoot(object);
			}
			ProcessorFourXML xmlProcessor = new ProcessorFourXML(object, maxNestedXMLElements, maxSiblingCount);
			outxml = xmlProcessor.getString();
		}

		// The file and text branches run only when the tree view is turned off.
		if (!show_XML_Tree) {
			// Text over 20 MB, which is 20971520 characters, or any run with an output file set,
			// is written to a file. Oversized text with no file set is written to a temporary
			// file.
			if (outxml.length() > (1024 * 1024 * 20) || outputFile != null) {
				File target = outputFile != null ? outputFile : File.createTempFile("display_in_xml", ".txt");
				COGNOSBIHelper.dumpToFile(outxml, target);
				// The reported size is the character count of the text.
				return new TextResult(outxml.length() + " bytes are exported into " + target.getAbsolutePath(),true);
			} else {
				return new QuerySpec("XML Detail [" + object.getTechnicalName() + "]", new TextResult(outxml));				
			}
		} else {// make result to XML TREE
			// If parsing throws a NullPointerException, the same text is shown as a plain section.
			try {
				return new XMLTreeResult(snapshot, COGNOSBIHelper.getDOM(outxml));
			} catch (NullPointerException ne) {
				return new QuerySpec("XML Detail [" + object.getTechnicalName() + "]",new TextResult(outxml));
			}
		}
	}

	/**
	 * Follows parentBranch links upward until it reaches a dom4j DefaultDocument or an object with
	 * no parent, and returns that object. An object that is already a document is returned
	 * unchanged.
	 */
	private IObject resolveDocumentRoot(IObject object) throws SnapshotException {
		if ("org.dom4j.tree.DefaultDocument".equalsIgnoreCase(MATHelper.getClassName(object))) {
			return object;
		} else {
			if (null != MATHelper.resolveIObject(object, "parentBranch")) {
				return resolveDocumentRoot(MATHelper.resolveIObject(object, "parentBranch"));
			} else {
				return object;
			}
		}
	}
}
