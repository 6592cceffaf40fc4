package com.ibm.java.diagnostics.idde.core.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.idde.core.invlog.metatag.ContextMetaTag;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The meta tags of an investigation log file. */
class EditorFileUtilsTest {

	@TempDir
	Path dir;

	@Test
	void aLogIsLeftAsItWasWhenTheTagsCannotBeMerged() throws Exception {
		Path log = dir.resolve("core.dmp.idde");
		String text = "#link=file:/tmp/core.dmp\n!info\nresult\n";
		Files.write(log, text.getBytes());
		// A temp folder that cannot be made, as a file is in its place.
		File notAFolder = Files.createFile(dir.resolve("temp")).toFile();
		EditorFileUtils.addMetaTags(log.toFile(), notAFolder, Collections.singletonList(new ContextMetaTag()));
		assertEquals(text, new String(Files.readAllBytes(log)));
	}

	@Test
	void aLogThatCannotBeReadHasNoTags() {
		assertTrue(EditorFileUtils.getMetaTags(dir.resolve("missing.idde").toFile()).isEmpty());
	}
}
