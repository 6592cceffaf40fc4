package com.ibm.java.diagnostics.idde.core.util;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The meta tags of an investigation log file. */
class EditorFileUtilsTest {

	@TempDir
	Path dir;

	@Test
	void aLogThatCannotBeReadHasNoTags() {
		assertTrue(EditorFileUtils.getMetaTags(dir.resolve("missing.idde").toFile()).isEmpty());
	}
}
