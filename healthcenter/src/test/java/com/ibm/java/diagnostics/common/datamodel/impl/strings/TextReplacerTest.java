/*
 * Checks that TextReplacer replaces a key that is a prefix of another key, whatever order the
 * pairs are given in.
 */
package com.ibm.java.diagnostics.common.datamodel.impl.strings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class TextReplacerTest {

	@Test
	void keyThatStartsALongerKeyIsReplaced() {
		StringPair shorter = new StringPair("ab", "X");
		StringPair longer = new StringPair("abc", "Y");
		// "abc" takes the longer key, while "abd" takes the shorter one and keeps its trailing d.
		assertEquals("X Y Xd X", new TextReplacer(new StringPair[] { shorter, longer }).replaceText("ab abc abd ab"));
		assertEquals("X Y Xd X", new TextReplacer(new StringPair[] { longer, shorter }).replaceText("ab abc abd ab"));
	}
}
