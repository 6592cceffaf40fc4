/*
 * Shows the JSON text held by a chosen heap object as a plain text result. A primitive array is
 * read as raw bytes and turned into a String with the platform default charset. Any other object
 * is given to ProcessorFourJSON, and its getString output is the text. Among the arguments,
 * execute reads only the object.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.query;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.json.ProcessorFourJSON;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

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
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.util.IProgressListener;

@Name("Display JSON String")
@CommandName("Display JSON String")
@Category("IBM Extensions/Cognos Analytics Extensions/Utilities")
@Help("Display JSON")
public class DisplayJSONString extends BasePlugin {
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

	/**
	 * The text is always wrapped in a section titled "JSON Detail", whichever branch produced it.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		String jsonString = "";
		// The array check comes first, so byte content is shown as it is and never goes through
		// the JSON processor.
		if (object!=null && (object instanceof IPrimitiveArray)) {
			jsonString = new String(MATHelper.getBytesFromObject(object));
		} else {
			ProcessorFourJSON jsonProcessor = new ProcessorFourJSON(object);
			jsonString = jsonProcessor.getString();
		}
		return new QuerySpec("JSON Detail", new TextResult(jsonString));
	}
}
