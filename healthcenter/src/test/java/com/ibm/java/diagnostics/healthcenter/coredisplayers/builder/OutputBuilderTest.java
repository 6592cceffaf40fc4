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
		System.setOut(new PrintStream(printed, true));
		try {
			OutputBuilder.main(new String[0]);
		} finally {
			System.setOut(stdout);
		}
		String text = printed.toString();
		assertTrue(text.contains("<child>this is some data</child>"), text);
		assertTrue(text.contains("\"child\" : {\n\"data\" : \"this is some data\""), text);
		assertTrue(text.contains("\"lattrib\" : \"1234\",\n\"child\" : {"), text);
	}
}
