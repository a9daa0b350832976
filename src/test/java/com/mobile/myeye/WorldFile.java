/*
 * Writes the given JSON to a temporary file, deleted when the JVM exits, and points the
 * funsdk.world system property at it; each call replaces the path.
 */
package com.mobile.myeye;

import java.io.File;
import java.nio.file.Files;

/** The SDK stand-in's world for a test: the JSON goes to a temporary file that funsdk.world names. */
public class WorldFile {

	public static void use(String json) throws Exception {
		File f = File.createTempFile("world", ".json");
		f.deleteOnExit();
		Files.write(f.toPath(), json.getBytes());
		System.setProperty("funsdk.world", f.getPath());
	}
}
