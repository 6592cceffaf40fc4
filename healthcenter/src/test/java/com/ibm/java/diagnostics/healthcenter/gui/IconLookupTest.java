/*
 * Scans every compiled class for platform:/plugin/ URLs and checks that each one names a file that
 * exists. URLs for this bundle are checked against the class output location, and org.eclipse.ui
 * URLs against the Eclipse UI jar; URLs for any other bundle count as missing.
 */
package com.ibm.java.diagnostics.healthcenter.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.data.Status;

/**
 * Every platform:/plugin/ icon URL the bundle's classes look up names this bundle (or org.eclipse.ui) and a file
 * that it holds; Eclipse logs a stack trace and draws a missing-image square for each one that does not resolve.
 */
class IconLookupTest {

	private static final String BUNDLE = "com.ibm.java.diagnostics.healthcenter.gui";
	/**
	 * Group 1 is the bundle name and group 2 is the path inside it.
	 */
	private static final Pattern URL = Pattern.compile("platform:/plugin/([\\w.]+)/([\\w./]*)");

	@Test
	void everyIconUrlResolvesInTheBundles() throws Exception {
		Path classes = Path.of(Status.class.getProtectionDomain().getCodeSource().getLocation().toURI());
		// The jar is picked by its file name on the test class path; orElseThrow fails the test
		// when no such jar is there.
		String eclipseUi = Stream.of(System.getProperty("java.class.path").split(java.io.File.pathSeparator))
				.filter(entry -> Path.of(entry).getFileName().toString().matches("org\\.eclipse\\.ui-3.*\\.jar")).findFirst().orElseThrow();
		List<String> missing = new ArrayList<>();
		int found = 0;
		try (Stream<Path> files = Files.walk(classes); JarFile ui = new JarFile(eclipseUi)) {
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".class"))::iterator) {
				// ISO_8859_1 turns each byte into exactly one char, so ASCII URL constants match
				// as they stand and no byte causes a decoding error.
				Matcher url = URL.matcher(new String(read(file), StandardCharsets.ISO_8859_1));
				while (url.find()) {
					found++;
					String path = url.group(2);
					boolean resolves = url.group(1).equals(BUNDLE) ? Files.exists(classes.resolve(path))
							: url.group(1).equals("org.eclipse.ui") && ui.getEntry(path) != null;
					if (!resolves) {
						missing.add(url.group() + " (" + classes.relativize(file) + ")");
					}
				}
			}
		}
		// A floor on the number of URLs found, so a scan that finds nothing cannot pass the empty
		// missing-list check by default.
		assertTrue(found > 30, "icon URLs found: " + found);
		assertEquals(List.of(), missing);
	}

	private static byte[] read(Path file) {
		try {
			return Files.readAllBytes(file);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
