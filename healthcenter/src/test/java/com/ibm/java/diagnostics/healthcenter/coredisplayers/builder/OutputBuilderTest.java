/*
 * Three checks on OutputBuilder: main prints the same containers as both XML and JSON, a table
 * section becomes one JSON object of titles, table and totals, and merging an empty builder keeps
 * the container's attributes.
 */
package com.ibm.java.diagnostics.healthcenter.coredisplayers.builder;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class OutputBuilderTest {

	@Test
	void mainPrintsTheSameContainersAsXmlAndJson() {
		PrintStream stdout = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// Autoflush makes every println reach the buffer. The finally block puts the real stdout
		// back even when main throws, so later tests still print normally.
		System.setOut(new PrintStream(printed, true));
		try {
			OutputBuilder.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString();
		assertTrue(text.contains("<child>this is some data</child>"), text);
		// The JSON checks expect a bare "\n" between properties, so a platform line separator in
		// the output would fail them.
		assertTrue(text.contains("\"child\" : {\n\"data\" : \"this is some data\""), text);
		assertTrue(text.contains("\"lattrib\" : \"1234\",\n\"child\" : {"), text);
	}

	@Test
	void tableSectionJsonIsAnObjectWithCommasBetweenElementsOnly() {
		OutputBuilder builder = new OutputBuilder(Format.JSON);
		builder.startContainer("top");
		TableSection section = builder.getTableSection();
		section.setTitles(new String[] {"Name", "Count"});
		section.setData(new String[][] {{"a", "1"}, {"b", "2"}});
		section.setTotals(new String[] {"", "3"});
		String json = builder.toJSON();
		String table = "{ \"titles\" : [\"Name\",\"Count\"], \"table\" : [[\"a\",\"1\"],[\"b\",\"2\"]], \"totals\" : [\"\",\"3\"]}";
		// The table JSON sits inside the builder's JSON as a quoted string, so each quote is
		// searched for as \".
		assertTrue(json.contains(table.replace("\"", "\\\"")), json);
	}

	@Test
	void mergeOfAnEmptyBuilderLeavesTheContainerAsItIs() {
		OutputBuilder builder = new OutputBuilder();
		builder.startContainer("result");
		builder.addAttribute("type", "OK");
		builder.merge(new OutputBuilder());
		assertTrue(builder.toXML().contains("type=\"OK\""), builder.toXML());
	}
}
