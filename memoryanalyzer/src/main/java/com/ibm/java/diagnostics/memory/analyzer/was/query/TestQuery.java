/*
 * Provides a sample query whose execute returns a short HTML text result; createList builds a
 * section holding a 100-item list instead.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.util.IProgressListener;

@Name("Test Query")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Test Query.\n\n")
public class TestQuery extends BasePlugin {

	public IResult execute(IProgressListener listener) throws Exception {
		return createHTML();
	}
	public static IResult createHTML() {
		
		// The true flag tells TextResult to render the text as HTML.
		boolean html = true;
		StringBuilder sb = new StringBuilder();
		sb.append("Hello World");
		return new TextResult(sb.toString(), html);
	}
	public static IResult createList() {
		SectionSpec result = new SectionSpec("Test");
		
		List<SimpleListItem> list = new ArrayList<SimpleListItem>();
		// Produces rows Item0 through Item99, each with an empty second value.
		for (int i = 0; i < 100; i++) {
			list.add(new SimpleListItem("Item" + i, ""));
		}
		IResult r = SimpleListItem.createListResult(list);
		
		// The limit property is set on the section before the list query is added to it.
		result.set("limit", "62");
		result.add(new QuerySpec("Test Query", r));
		return result;
		
	}
}
