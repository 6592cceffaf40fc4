/*
 * Checks BTree and SequentialIndexTree in two ways: by running their main methods with System.out
 * captured and looking for a search result line, and by bulk-loading the sorted values 1..n and
 * checking that find and getValue round-trip. The run helper swaps System.out and always restores
 * it, so a main that throws does not leave later tests writing into a buffer.
 */
package com.ibm.java.diagnostics.data;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

class TreeMainTest {

	/**
	 * Output goes into a byte buffer through an auto-flushing stream, and the old stream is put
	 * back in finally before the captured text is returned.
	 */
	private static String run(ThrowingMain main) throws Exception {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			main.run();
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Lets a lambda call a main method that declares checked exceptions, which Runnable would not
	 * allow.
	 */
	interface ThrowingMain {
		void run() throws Exception;
	}

	@Test
	void bTreeMainFindsLastValue() throws Exception {
		String out = run(() -> BTree.main(new String[0]));
		assertTrue(out.contains("Search for 789 =  - ID 791 - value 789"), out);
	}

	@Test
	void sequentialIndexTreeMainFindsValue() throws Exception {
		String out = run(() -> SequentialIndexTree.main(new String[0]));
		assertTrue(out.contains("Search for 74 =  - ID 75 - value 74"), out);
	}

	@Test
	void everyLoadedValueIsFoundAndAbsentOneIsNot() {
		// SequentialIndexTree is checked through the BTree type, so both trees get the same
		// constructor arguments and data.
		for (BTree tree : new BTree[] { new BTree(3, 4), new SequentialIndexTree(3, 4) }) {
			long[] data = new long[100];
			for (int i = 0; i < data.length; i++) {
				data[i] = i + 1;
			}
			tree.bulkLoad(data);
			for (long v : data) {
				int id = tree.find(v);
				assertTrue(id >= 0 && tree.getValue(id) == v, "value " + v);
			}
			// 500 lies outside the loaded range 1..100, so find must report -1.
			assertTrue(tree.find(500) == -1);
		}
	}

	@Test
	void sequentialIdsAreTheItemNumbersForEverySize() {
		for (int n = 1; n < 200; n++) {
			long[] data = new long[n];
			for (int i = 0; i < n; i++) {
				data[i] = i + 1;
			}
			SequentialIndexTree tree = new SequentialIndexTree(3, 4);
			tree.bulkLoad(data);
			Set<Integer> ids = new HashSet<>();
			for (long v : data) {
				int id = tree.find(v);
				// ids.add returns false on a repeat, so over n values this proves the ids are n
				// distinct numbers in [0, n).
				assertTrue(id >= 0 && id < n && ids.add(id) && tree.getValue(id) == v, "size " + n + " value " + v + " id " + id);
			}
		}
	}
}
