/*
 * Builds a few containers on one heap and runs the export queries on them, naming objects by the
 * string form of their refs. jobs is a list of two Job objects with a name and a priority. tasks
 * is a list of 2001 Task objects that all have priority 1, which drives the histogram down to a
 * bucket of width 1. The file test writes into a JUnit temporary directory, so nothing is left
 * behind.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The export queries: attributes of an object, of the members of a container, and its strings to a file. */
class ExportQueriesTest {
	static CognosHeap heap;
	static CognosHeap.Ref job, jobs, tasks;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		job = heap.obj("com.cognos.Job", "name", "nightly-sales", "priority", 7);
		jobs = heap.list(job, heap.obj("com.cognos.Job", "name", "weekly-hr", "priority", 3));
		// 2001 members that all have the same priority, so every one lands in the same bucket.
		CognosHeap.Ref[] members = new CognosHeap.Ref[2001];
		for (int i = 0; i < members.length; i++) {
			members[i] = heap.obj("com.cognos.Task", "priority", 1);
		}
		tasks = heap.list(members);
		heap.finish();
	}

	@Test
	void attributesOfObjectsAndContainerMembers() throws Exception {
		String one = heap.run("ExportObjectAttributes -object " + job + " -userAttrs name,priority");
		assertTrue(one.contains("nightly-sales") && one.contains("7"), one);

		String members = heap.run("ExportDataContainer -object " + jobs + " -userAttrs name,priority");
		assertTrue(members.contains("nightly-sales") && members.contains("weekly-hr"), members);

		// Started from one job, the class export lists both jobs, since both are com.cognos.Job.
		String all = heap.run("ExportCurrentObjectClass -object " + job + " -landscape false");
		assertTrue(all.contains("nightly-sales") && all.contains("weekly-hr"), all);
	}

	@Test
	void histogramOfManyEqualSizes() throws Exception {
		// 2001 members of one size fall into one bucket: the width narrows from 100 down to 1, not to 0
		String histogram = heap.run("ExportDataContainer -object " + tasks + " -userAttrs priority -histgramBucketSize TENS");
		assertTrue(histogram.contains("Export Result with bucket 1") && histogram.contains("0 | 2001"), histogram);
	}

	@Test
	void everyColumnKeepsItsWholeName() throws Exception {
		String all = heap.run("ExportCurrentObjectClass -object " + job + " -landscape false");
		// The newline after Priority shows that the header ends with the last column name in full.
		assertTrue(all.contains("Object ID | Name | Priority\n"), all);
	}

	@Test
	void stringsOfAnObjectToAFile(@TempDir File dir) throws Exception {
		File out = new File(dir, "job.txt");
		// The output file is named by an absolute path under the temporary directory.
		String result = heap.run("ExportCurrentObject -object " + jobs + " -outputFile " + out);
		// The query's result reports where it wrote the strings.
		assertTrue(result.contains(out.getAbsolutePath()), result);
		String text = Files.readString(out.toPath());
		assertTrue(text.contains("nightly-sales") && text.contains("weekly-hr"), text);
	}
}
