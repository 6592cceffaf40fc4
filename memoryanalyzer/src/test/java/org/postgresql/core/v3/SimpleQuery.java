package org.postgresql.core.v3;

/** Test heap: a prepared PostgreSQL query and its SQL text. */
public class SimpleQuery {
	/**
	 * Static, so the query and its SQL text stay reachable.
	 */
	static SimpleQuery query = new SimpleQuery();

	NativeQuery nativeQuery = new NativeQuery();

	static class NativeQuery {
		String nativeSql = "SELECT id FROM events WHERE qid = $1";
	}
}
