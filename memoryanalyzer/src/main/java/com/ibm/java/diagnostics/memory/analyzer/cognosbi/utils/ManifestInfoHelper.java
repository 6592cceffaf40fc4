/*
 * Collects the manifests of the jar file objects in a heap dump and answers name, version and
 * description lookups from them. getManifestInfo scans the snapshot on its first call, turns each
 * reachable manifest's attribute map into a string map, and keeps the list for later calls.
 * getVersion uses that list to find a jar by exact path or by trailing file name. Each AManifest
 * reads one value from a fixed order of fallback attribute keys.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Reads the main attributes of the manifests that the open jar files of the dump hold
 * (java.util.jar.JarFile: name, manRef.referent is the java.util.jar.Manifest).
 */
public class ManifestInfoHelper {

	/** The manifest of one jar file. */
	public static class AManifest {
		private String jarName;
		private Map<String, String> attributes;

		AManifest(String jarName, Map<String, String> attributes) {
			this.jarName = jarName;
			this.attributes = attributes;
		}

		/**
		 * Tries the keys in order and returns the first value that is neither null nor empty, else
		 * "". For example, with Implementation-Version set to "" and Bundle-Version set to "2.1",
		 * getVersion gives "2.1".
		 */
		private String first(String... keys) {
			for (String key : keys) {
				String value = attributes.get(key);
				if (value != null && !value.isEmpty()) {
					return value;
				}
			}
			return "";
		}

		public String getName() {
			return first("Implementation-Title", "Bundle-Name", "Bundle-SymbolicName", "Specification-Title");
		}

		public String getJarName() {
			return jarName;
		}

		public String getVersion() {
			return first("Implementation-Version", "Bundle-Version", "Specification-Version");
		}

		public String getDescription() {
			return first("Bundle-Description", "Implementation-Vendor", "Bundle-Vendor");
		}
	}

	private ISnapshot snapshot;
	private List<AManifest> manifests;

	public ManifestInfoHelper(ISnapshot snapshot) {
		this.snapshot = snapshot;
	}

	public List<AManifest> getManifestInfo() throws SnapshotException {
		// The scan happens only once per helper; later calls return the same list without looking
		// at the snapshot again.
		if (manifests == null) {
			manifests = new ArrayList<AManifest>();
			for (int id : BasePlugin.findObjects(snapshot, "java.util.jar.JarFile")) {
				IObject jar = snapshot.getObject(id);
				IObject manifest = MATHelper.resolveIObject(jar, "manRef.referent");
				// A jar whose manifest is not reachable through manRef.referent is left out of the
				// list entirely, so getVersion cannot match it.
				if (manifest == null) {
					continue;
				}
				Map<String, String> attributes = new HashMap<String, String>();
				IObject map = MATHelper.resolveIObject(manifest, "attr.map");
				for (Map.Entry<IObject, IObject> kv : MATHelper.resolveMap(map).entrySet()) {
					// A key can be a String, or an object whose name field holds the text. When
					// two entries give the same key text, the one put last wins.
					String key = MATHelper.isString(kv.getKey()) ? MATHelper.getStringObjectValue(kv.getKey())
							: MATHelper.resolveValueString(kv.getKey(), "name");
					attributes.put(key, MATHelper.getStringObjectValue(kv.getValue()));
				}
				manifests.add(new AManifest(MATHelper.resolveValueString(jar, "name"), attributes));
			}
		}
		return manifests;
	}

	/**
	 * The version of the manifest of the jar file with this path (or ending with this name), ""
	 * when there is none.
	 */
	public String getVersion(String jarFilename) {
		if (jarFilename == null || jarFilename.isEmpty()) {
			return "";
		}
		try {
			for (AManifest manifest : getManifestInfo()) {
				String name = manifest.getJarName();
				// The leading slash keeps partial names from matching. "foo.jar" matches
				// "/opt/lib/foo.jar" but not "/opt/lib/barfoo.jar". When several jars match, the
				// first one in scan order wins.
				if (name != null && (name.equals(jarFilename) || name.endsWith("/" + jarFilename))) {
					return manifest.getVersion();
				}
			}
		} catch (SnapshotException e) {
			MATHelper.raiseException(e);
		}
		return "";
	}
}
