/*
 * Drives the installer's command-line main end to end and checks both its printed output and the
 * files it changes. run captures System.out around main. jar and entry write and read jar entries
 * as Latin-1 text. sdk builds a made-up SDK tree under the temp root, and update packs a fix jar
 * whose JUIInput.xml lists the files to replace. The temp root is new for each test, so each test
 * builds its own SDK before calling the options in order: install, then query, force and remove.
 */
package com.ibm.java.jui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;
import java.util.zip.ZipEntry;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs the installer's main on a made-up SDK (a java script that prints a version, rt.jar with
 * javasdkversion.properties) and an update jar made here. Runs in the module's test working folder.
 */
class JavaUpdateInstallerTest {

	/**
	 * Compared byte for byte after install and after remove, showing that rt.jar's manifest entry
	 * is left untouched; the CRLF line ends and the closing blank line follow the manifest format.
	 */
	static final String MANIFEST = "Manifest-Version: 1.0\r\nCreated-By: test\r\n\r\n";

	@TempDir
	Path root;

	/**
	 * System.out is put back in finally so a throwing main does not leave later output captured;
	 * the autoflushing stream means toString sees everything main printed.
	 */
	static String run(String... args) {
		PrintStream old = System.out;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		System.setOut(new PrintStream(out, true));
		try {
			JavaUpdateInstaller.main(args);
		} finally {
			System.setOut(old);
		}
		return out.toString();
	}

	/**
	 * Arguments alternate entry name and content: jar(p, "a", "x", "b", "y") writes entries a and
	 * b. With no pairs, as for ibmxmlcrypto.jar, it writes an empty jar. An odd count throws
	 * ArrayIndexOutOfBoundsException after the earlier entries are written.
	 */
	static void jar(Path jar, String... namesAndTexts) throws IOException {
		try (JarOutputStream out = new JarOutputStream(Files.newOutputStream(jar))) {
			for (int i = 0; i < namesAndTexts.length; i += 2) {
				out.putNextEntry(new ZipEntry(namesAndTexts[i]));
				out.write(namesAndTexts[i + 1].getBytes(StandardCharsets.ISO_8859_1));
				out.closeEntry();
			}
		}
	}

	/**
	 * The entry must exist: getEntry returns null otherwise and the read fails.
	 */
	static String entry(Path jar, String name) throws IOException {
		try (JarFile jf = new JarFile(jar.toFile())) {
			return new String(jf.getInputStream(jf.getEntry(name)).readAllBytes(), StandardCharsets.ISO_8859_1);
		}
	}

	Path sdk() throws IOException {
		Path sdk = root.resolve("sdk");
		Path bin = Files.createDirectories(sdk.resolve("jre/bin"));
		Path lib = Files.createDirectories(sdk.resolve("jre/lib"));
		// The version 1.6.0 printed here is what the updates' sdk elements are compared with;
		// fix2, which names 1.7.0, is refused below.
		Path java = Files.writeString(bin.resolve("java"), "#!/bin/sh\necho 'java version \"1.6.0\"' >&2\n"
				+ "echo 'Java(TM) SE Runtime Environment (build pxa6460-20110101_01)' >&2\n");
		java.toFile().setExecutable(true);
		// rt.jar carries the version string that install extends and remove restores, plus the
		// class entry that fix1 replaces.
		jar(lib.resolve("rt.jar"), "META-INF/MANIFEST.MF", MANIFEST, "javasdkversion.properties", "JRE 1.6.0 build 20110101", "com/x/Foo.class", "old");
		jar(lib.resolve("ibmxmlcrypto.jar"));
		// Starts as "old" so the tests can tell a replaced file from a restored one.
		Files.writeString(Files.createDirectories(sdk.resolve("docs")).resolve("Readme.txt"), "old");
		return sdk;
	}

	Path update() throws IOException {
		Path jar = root.resolve("fix1.jar");
		// Each file element names an entry of this jar and says where it goes. A path alone places
		// it under the SDK, giving docs/Readme.txt. Container and containerpath put it inside a
		// jar instead, giving com/x/Foo.class in jre/lib/rt.jar.
		jar(jar, "JUIInput.xml", "<JUIInput><Update name=\"fix1\" type=\"testfix\" version=\"0.1\">"
				+ "<Description>test fix</Description><sdk version=\"1.6.0\"/>"
				+ "<file name=\"Readme.txt\" type=\"other\" path=\"docs\" container=\"\" containerpath=\"\"/>"
				+ "<file name=\"Foo.class\" type=\"class\" path=\"com/x\" container=\"rt.jar\" containerpath=\"jre/lib\"/>"
				+ "</Update></JUIInput>", "Readme.txt", "new", "Foo.class", "new");
		return jar;
	}

	@Test
	void versionHelpAndBadOptions() {
		// These options need no SDK. -query on the temp root fails because nothing has been built
		// there yet.
		assertTrue(run("-version").contains("Java Update Tool version \"0.1\""));
		assertTrue(run("-help").contains("-install update [SDK-Path | SDKListFile]"));
		assertTrue(run("-interactive").contains("planned for later"));
		assertTrue(run("-bogus").contains("Invalid option: -bogus"));
		assertTrue(run("-query", root.toString()).contains("is not a valid SDK home directory"));
	}

	@Test
	void installQueryForceRemove() throws IOException {
		Path sdk = sdk();
		Path rt = sdk.resolve("jre/lib/rt.jar");
		String fix = update().toString();

		// After install both targets hold "new", the version string ends in " + fix1", and
		// JUIUpdateData.xml records the update in the SDK home.
		assertTrue(run("-install", fix, sdk.toString()).contains("fix1 has been successfully installed"));
		assertEquals("new", Files.readString(sdk.resolve("docs/Readme.txt")));
		assertEquals("new", entry(rt, "com/x/Foo.class"));
		assertEquals("JRE 1.6.0 build 20110101 + fix1", entry(rt, "javasdkversion.properties"));
		assertEquals(MANIFEST, entry(rt, "META-INF/MANIFEST.MF"));
		assertTrue(Files.exists(sdk.resolve("JUIUpdateData.xml")));

		assertTrue(run("-query", sdk.toString()).contains("1) fix1"));
		// -force can install a second fix, as fixB shows below, but still refuses a fix of the
		// same name.
		assertTrue(run("-force", fix, sdk.toString()).contains("Update fix1 has already been installed"));

		// Remove puts back the old contents and version string and checks that no rt.jar lands in
		// docs, the folder of the fix's other file.
		assertTrue(run("-remove", "fix1", sdk.toString()).contains("fix1 has been successfully removed"));
		assertEquals("old", Files.readString(sdk.resolve("docs/Readme.txt")));
		assertEquals("old", entry(rt, "com/x/Foo.class"));
		assertEquals("JRE 1.6.0 build 20110101", entry(rt, "javasdkversion.properties"));
		assertEquals(MANIFEST, entry(rt, "META-INF/MANIFEST.MF"));
		assertFalse(Files.exists(sdk.resolve("docs/rt.jar")));
		assertTrue(run("-query", sdk.toString()).contains("does not contain any update"));
	}

	@Test
	void removeRestoresSameNamedFilesOfTwoDirectories() throws IOException {
		Path sdk = sdk();
		// Both file elements name Readme.txt, one in docs and one in jre, with different old
		// contents, so remove must restore each from its own backup.
		Files.writeString(sdk.resolve("jre/Readme.txt"), "old jre");
		Path fix = root.resolve("fixR.jar");
		jar(fix, "JUIInput.xml", "<JUIInput><Update name=\"fixR\" type=\"testfix\" version=\"0.1\"><Description>r</Description>"
				+ "<sdk version=\"1.6.0\"/><file name=\"Readme.txt\" type=\"other\" path=\"docs\"/>"
				+ "<file name=\"Readme.txt\" type=\"other\" path=\"jre\"/></Update></JUIInput>", "Readme.txt", "new");
		assertTrue(run("-install", fix.toString(), sdk.toString()).contains("fixR has been successfully installed"));
		assertEquals("new", Files.readString(sdk.resolve("jre/Readme.txt")));
		assertTrue(run("-remove", "fixR", sdk.toString()).contains("fixR has been successfully removed"));
		assertEquals("old", Files.readString(sdk.resolve("docs/Readme.txt")));
		assertEquals("old jre", Files.readString(sdk.resolve("jre/Readme.txt")));
	}

	@Test
	void failedRemoveIsRolledBackAndKeepsRecords() throws IOException {
		Path sdk = sdk();
		// Other.txt gives fixB a different file to change, so two updates are installed when
		// fixA's removal is tried.
		Files.writeString(sdk.resolve("docs/Other.txt"), "old");
		Path fixA = root.resolve("fixA.jar"), fixB = root.resolve("fixB.jar");
		jar(fixA, "JUIInput.xml", "<JUIInput><Update name=\"fixA\" type=\"testfix\" version=\"0.1\"><Description>a</Description>"
				+ "<sdk version=\"1.6.0\"/><file name=\"Readme.txt\" type=\"other\" path=\"docs\"/></Update></JUIInput>", "Readme.txt", "new");
		jar(fixB, "JUIInput.xml", "<JUIInput><Update name=\"fixB\" type=\"testfix\" version=\"0.1\"><Description></Description>"
				+ "<sdk version=\"1.6.0\"/><file name=\"Other.txt\" type=\"other\" path=\"docs\"/></Update></JUIInput>", "Other.txt", "new");
		assertTrue(run("-install", fixA.toString(), sdk.toString()).contains("fixA has been successfully installed"));
		assertTrue(run("-force", fixB.toString(), sdk.toString()).contains("fixB has been successfully installed"));

		// rt.jar's first local header claims a stored entry: still readable, but the version string can't be rewritten
		Path rt = sdk.resolve("jre/lib/rt.jar");
		byte[] bytes = Files.readAllBytes(rt);
		bytes[8] = 0;
		Files.write(rt, bytes);
		// With the removal failing, fixA stays listed, its file keeps "new", its backup folder
		// remains, and the data file still holds both updates.
		assertFalse(run("-remove", "fixA", sdk.toString()).contains("successfully removed"));
		assertTrue(run("-query", sdk.toString()).contains(") fixA"));
		assertEquals("new", Files.readString(sdk.resolve("docs/Readme.txt")));
		assertTrue(Files.isDirectory(sdk.resolve("BackUpDirectory/fixA")));
		// split returns one more piece than there are matches, so 2 means two applicablesdk
		// elements, one for each installed fix.
		assertEquals(2, Files.readString(sdk.resolve("JUIUpdateData.xml")).split("<applicablesdk version=\"1.6.0\"/>").length - 1);
	}

	@Test
	void installRejectsUpdateForOtherSdkVersion() throws IOException {
		Path sdk = sdk();
		Path fix = root.resolve("fix2.jar");
		jar(fix, "JUIInput.xml", "<JUIInput><Update name=\"fix2\" type=\"testfix\" version=\"\">"
				+ "<sdk version=\"1.7.0\"/><file name=\"Readme.txt\" type=\"other\" path=\"docs\"/></Update></JUIInput>",
				"Readme.txt", "new");
		// The update names 1.7.0 while the SDK reports 1.6.0, so install is refused and
		// docs/Readme.txt keeps "old".
		assertTrue(run("-install", fix.toString(), sdk.toString()).contains("fix2 is not applicable to SDK"));
		assertEquals("old", Files.readString(sdk.resolve("docs/Readme.txt")));
	}

	@Test
	void discoverWritesSdkList() throws IOException {
		Path sdk = sdk();
		// DirectorySearch.txt and SDKList.txt are resolved against the working folder, not the
		// temp root. The search file's single line is "+" and the temp root, under which sdk()
		// placed the SDK.
		Path search = Path.of("DirectorySearch.txt");
		Files.writeString(search, "+" + root + "\n");
		try {
			String out = run("-discover", update().toString());
			assertTrue(out.contains("can be updated with fix1"), out);
			// The first line of SDKList.txt must be the path of the SDK built above.
			assertEquals(sdk.toString(), Files.readAllLines(Path.of("SDKList.txt")).get(0));
		} finally {
			Files.delete(search);
		}
	}
}
