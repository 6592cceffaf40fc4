package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeGeneral;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Library acts as a handler for IDDEDictionary's
 * 
 *
 */
public class Library {
	private static final Logger logger = LoggerFactory.getLoggerFor(LoggerFactory.loggers.SERVICES);

	/**
	 * One Library per session for the life of the class; entries are never removed and access is
	 * unsynchronised.
	 */
	private static final Map<SessionAdapter, Library> libraries = new HashMap<SessionAdapter, Library>();
	private final Map<String, IDDEDictionary> dictionaries = new HashMap<String, IDDEDictionary>();

	private final SessionAdapter session;

	private Library(SessionAdapter session) {
		this.session = session;
	}

	/**
	 * @param session
	 * @return the instance of the library for this session
	 */
	public static Library getInstance(SessionAdapter session) {
		if (libraries.containsKey(session)) {
			return libraries.get(session);
		}
		Library lib = new Library(session);
		libraries.put(session, lib);
		return lib;
	}

	/**
	 * @param type -
	 *            Dictionary type
	 * @return the dictionary instance for this library
	 */
	@SuppressWarnings("unchecked") // the map holds each dictionary under its own type's ID
	public <T extends IDDEDictionary> T getDictionary(Class<T> type) {
		// A throwaway instance is created just to read its ID, so each dictionary type needs a
		// public no-argument constructor.
		try {
			T dictionary = type.newInstance();
			// Is this entity already loaded
			if (dictionaries.containsKey(dictionary.getID())) {
				return (T) dictionaries.get(dictionary.getID());
			}

			// Initialise the new dictionary
			dictionary.init(session);
			// The dictionary is cached after init even when init only started the session and
			// never marked it initialised.
			dictionaries.put(dictionary.getID(), dictionary);
			return dictionary;
		} catch (Exception e) {
			// Any creation or init failure is logged and reported as null, so callers must check
			// the result.
			logger.log(Level.WARNING, MessageTypeGeneral.ERROR_DICTIONARY_CREATE.getMessage(), e);
			return null;
		}
	}
}
