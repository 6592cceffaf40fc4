package com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.session;

import java.util.HashSet;
import java.util.Iterator;

/*
 * Set of sessions that are looked up by equality. The session found by the
 * last call to contains is remembered so that a following get for the same
 * object does not need to search the set again.
 */
public class SessionSet extends HashSet<Session> {

	private static final long serialVersionUID = -3184164908918750435L;

	private Object lastObject = null;
	private Session lastSession = null;

	public SessionSet() {
		super();
	}

	public Session get(Object obj) {
		synchronized (this) {
			// The cached object is matched by identity. A get that follows contains with the same
			// object reuses that result; adding or removing a session clears it.
			if (obj == lastObject) {
				return lastSession;
			} else {
				return findSession(obj);
			}
		}
	}

	private Session findSession(Object obj) {
		Iterator<Session> iterator = iterator();
		Session candidate;
		while (iterator.hasNext()) {
			candidate = iterator.next();
			if (candidate.equals(obj)) {
				return candidate;
			}
		}
		return null;
	}

	@Override
	public boolean contains(Object o) {
		synchronized (this) {
			lastSession = findSession(o);
			lastObject = o;
			return lastSession != null;
		}
	}

	@Override
	public boolean add(Session session) {
		synchronized (this) {
			lastObject = null;
			lastSession = null;
			return super.add(session);
		}
	}

	@Override
	public boolean remove(Object object) {
		synchronized (this) {
			Session session = findSession(object);
			if (session != null) {
				lastObject = null;
				lastSession = null;
				return super.remove(session);
			}
			return false;
		}
	}
}
