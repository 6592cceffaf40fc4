/*
 * make() keeps a Connection and a QueueingInputStream reachable through the static keep array. The
 * Connection's constructor adds its one SessionPool.
 */
package com.ibm.ctg.server.isc;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/** Test heap: an IPIC connection with one session pool holding one conversation. */
public class Connection {
	static Object[] keep;

	public static void make() {
		keep = new Object[] { new Connection(), new QueueingInputStream() };
	}

	enum State { ACTIVE, ALLOCATED }

	String INIFileDefinitionName = "IPICSRV1", hostname = "cics.example";
	int port = 1435, sessionLimit = 4;
	boolean connected = true;
	List<SessionPool> sessionPools = new ArrayList<SessionPool>();

	Connection() {
		sessionPools.add(new SessionPool());
	}

	static class SessionPool {
		int id = 0;
		Vector<Session> allSessions = new Vector<Session>(), freeSessions = new Vector<Session>();
		Hashtable<String, Conversation> convMap = new Hashtable<String, Conversation>();

		SessionPool() {
			// All four sessions start ALLOCATED, and only the fourth goes on the free list. That
			// leaves three in use, matching the allocated sessions the statistics test expects.
			for (int i = 0; i < 4; i++) allSessions.add(new Session());
			freeSessions.add(allSessions.get(3));
			// The one conversation, keyed by its id, runs on the first session.
			convMap.put("C0001", new Conversation("C0001", allSessions.get(0)));
		}
	}

	static class Session {
		State state = State.ALLOCATED;
	}

	static class Conversation {
		String convId;
		State state = State.ACTIVE;
		Session session;

		Conversation(String convId, Session session) {
			this.convId = convId;
			this.session = session;
		}
	}
}

class QueueingInputStream {
	Object buffer = "queued";
}
