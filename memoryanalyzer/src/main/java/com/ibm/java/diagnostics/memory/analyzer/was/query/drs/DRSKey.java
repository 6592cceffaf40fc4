package com.ibm.java.diagnostics.memory.analyzer.was.query.drs;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;

public class DRSKey {
	/**
	 * Check if the key contains drs_
	 * 
	 * @param key
	 * @return True if it is a DRS key
	 */
	public static boolean isDRSKey(String key) {
		// Matches the substring anywhere in the key, not only as a prefix, so "xdrs_y" also
		// counts.
		return key.contains("drs_");
	}

	/**
	 * Loops through all key-value combos and checks if it is a DRS key
	 * 
	 * @param identities
	 * @return True when any of the keys are DRS unique
	 */
	public static boolean isDRSKey(Map<String, String> identities) {
		// An empty map yields false; the loop stops at the first DRS key found.
		boolean result = false;
		for (Entry<String, String> kv : identities.entrySet()) {
			String key = kv.getKey();
			if (DRSKey.isDRSKey(key)) {
				result = true;
				break;
			}
		}
		return result;
	}

	/**
	 * The key in string format to a DRS Key
	 * 
	 * @param key
	 * @return Returns the DRSKey object
	 */
	public static DRSKey parseKey(String key) {
		// A key without any comma gives a single piece and is rejected below, even if it holds one
		// "key=value" pair.
		String[] pieces = key.split(",");
		if (pieces != null && pieces.length > 1) {
			Map<String, String> map = new HashMap<>();
			for (String piece : pieces) {
				// Pieces without '=' are dropped; only the first '=' splits, so "a=b=c" maps "a"
				// to "b=c". A repeated key keeps its last value.
				int e = piece.indexOf('=');
				if (e != -1) {
					String key2 = piece.substring(0, e);
					String val = piece.substring(e + 1);
					map.put(key2, val);
				}
			}
			return parseKey(map);
		}
		// Thrown as an Error, not an exception, so callers catching Exception will not stop it.
		throw new Error("Unknown DRS key " + key);
	}

	/**
	 * Returns a DRSKey object from the key value map
	 * 
	 * @param identities
	 * @return the parsed DRSKey
	 */
	public static DRSKey parseKey(Map<String, String> identities) {
		DRSKey result = new DRSKey();
		for (Entry<String, String> kv : identities.entrySet()) {
			String key = kv.getKey();
			String val = kv.getValue();
			if (key.equals("drs_agent_id")) {
				// The regex "\\\\" matches one literal backslash; for "srv\\node" the server is
				// "srv". A value with no backslash is kept whole.
				String[] agentPieces = val.split("\\\\");
				result.OriginatingServer = agentPieces[0];
			} else if (key.equals("drs_inst_name")) {
				result.CacheInstance = val;
			} else {
				// drs_inst_id and drs_mode are known but ignored; any other key is only reported,
				// never rejected.
				if (!key.equals("drs_inst_id") && !key.equals("drs_mode")) {
					MATHelper.raiseInfo("DRSKey unknown key=" + key + ",val=" + val);
				}
			}
		}
		return result;
	}

	/**
	 * OriginatingServer is the part of drs_agent_id before the first backslash,
	 * CacheInstance is the value of drs_inst_name.
	 */
	public String OriginatingServer;
	public String CacheInstance;
	public int objectId;
}
