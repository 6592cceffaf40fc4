package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.util.Collections;
import java.util.Map;
import java.util.TreeMap;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The VM structures of the session's current context (the blob list): each structure's command
 * name (its type in lower case) to its definition text (constants and fields, through
 * /data/xslt/struct.xslt).
 */
public class DDRStructureDictionary extends IDDEDictionary {

	private static final String STYLESHEET = "/data/xslt/struct.xslt"; //$NON-NLS-1$

	/**
	 * The TreeMap keeps structures sorted by command name. A repeated cmd overwrites the earlier
	 * entry.
	 */
	private final Map<String, String> structures = new TreeMap<String, String>();

	@Override
	public String getID() {
		return "structures"; //$NON-NLS-1$
	}

	@Override
	public void sessionReady() {
		OpResult result = session.getStructures();
		if ((result == null) || !result.isOK()) {
			return;
		}
		synchronized (structures) {
			structures.clear();
			try {
				NodeList list = (NodeList) result.xpath("//struct", XPathConstants.NODESET); //$NON-NLS-1$
				for (int i = 0; i < list.getLength(); i++) {
					String cmd = ((Element) list.item(i)).getAttribute("cmd"); //$NON-NLS-1$
					// Each definition comes from transforming only the struct elements with this
					// cmd.
					structures.put(cmd, result.transform(STYLESHEET, null, "//struct[@cmd='" + cmd + "']")); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (Exception e) {
				// A failure part way through keeps the structures read so far.
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * @return each structure's command name to its definition
	 */
	public Map<String, String> getStructures() {
		if (!initialised && (session != null) && session.isReadyToUse()) {
			initialised = true;
			sessionReady();
		}
		synchronized (structures) {
			// The copy is taken under the lock, so a later reload does not change what the caller
			// holds.
			return Collections.unmodifiableMap(new TreeMap<String, String>(structures));
		}
	}

	/**
	 * @param viewer
	 *            the viewer of the log
	 * @param region
	 *            a place in the document
	 * @return the region of "!structure" that holds the place, or null when it is on none
	 */
	public IRegion getRegionForCommand(ITextViewer viewer, IRegion region) {
		IDocument doc = viewer.getDocument();
		try {
			IRegion line = doc.getLineInformationOfOffset(region.getOffset());
			String text = doc.get(line.getOffset(), line.getLength());
			int pos = region.getOffset() - line.getOffset();
			// The nearest '!' at or before the cursor is used. An empty line clamps to -1 and
			// finds none.
			int start = text.lastIndexOf('!', Math.min(pos, text.length() - 1));
			if (start == -1) {
				return null;
			}
			int end = start + 1;
			// The name runs over Java identifier characters only. For "!j9class 0x10", the name is
			// "j9class", end is 8 and the region length is 8.
			while ((end < text.length()) && Character.isJavaIdentifierPart(text.charAt(end))) {
				end++;
			}
			String name = text.substring(start + 1, end);
			// Unlike command lookup, the position just after the name (pos == end) still matches.
			// The name must be an exact, case-sensitive key.
			if ((pos > end) || !getStructures().containsKey(name)) {
				return null;
			}
			return new Region(line.getOffset() + start, end - start);
		} catch (BadLocationException e) {
			return null;
		}
	}
}
