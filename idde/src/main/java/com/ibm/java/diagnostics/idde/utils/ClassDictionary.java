/*
 * Keeps the classes the session reports for its current context, parsed from the class elements of
 * its result into ClassData in document order. sessionReady refills the list. getClasses runs that
 * fill once, the first time the session is ready, then hands out copies taken under the list's
 * lock, so a copy is not taken while a refill is in progress.
 */
package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The classes of the session's current context.
 */
public class ClassDictionary extends IDDEDictionary {

	private final List<ClassData> classes = new ArrayList<ClassData>();

	@Override
	public String getID() {
		return "classes"; //$NON-NLS-1$
	}

	@Override
	public void sessionReady() {
		OpResult result = session.getClasses();
		// A missing or failed result leaves the previous list as it was.
		if ((result == null) || !result.isOK()) {
			return;
		}
		synchronized (classes) {
			classes.clear();
			try {
				NodeList list = (NodeList) result.xpath("//class", XPathConstants.NODESET); //$NON-NLS-1$
				for (int i = 0; i < list.getLength(); i++) {
					Element clazz = (Element) list.item(i);
					// A missing attribute gives an empty string, which parseInt rejects, so that
					// class keeps modifiers 0.
					int modifiers = 0;
					try {
						modifiers = Integer.parseInt(clazz.getAttribute("modifiers")); //$NON-NLS-1$
					} catch (NumberFormatException e) {
						// no modifiers given
					}
					classes.add(new ClassData(clazz.getAttribute("name"), modifiers)); //$NON-NLS-1$
				}
			} catch (Exception e) {
				// A failure stops the fill where it stood, and the classes added before it stay in
				// the list.
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * @return the classes, in the order the session lists them
	 */
	public List<ClassData> getClasses() {
		// initialised is set before the fill, so the fill is tried only once even when it fails or
		// finds nothing.
		if (!initialised && (session != null) && session.isReadyToUse()) {
			initialised = true;
			sessionReady();
		}
		synchronized (classes) {
			// The copy lets callers iterate while a later refill changes the list.
			return new ArrayList<ClassData>(classes);
		}
	}
}
