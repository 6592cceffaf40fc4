package com.ibm.java.diagnostics.idde.utils;

import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;

import javax.xml.xpath.XPathConstants;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Region;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The commands a session offers, read from its extension list (ext elements, each with names,
 * descriptions and annotations). Subclasses say which list.
 */
public abstract class CommandDictionary extends IDDEDictionary {

	/**
	 * The map keeps the session's order. A name seen again replaces the earlier command but keeps
	 * its first position.
	 */
	private final Map<String, Command> commands = new LinkedHashMap<String, Command>();

	/**
	 * @return the session's extension list
	 */
	protected abstract OpResult loadCommands();

	@Override
	public void sessionReady() {
		// A missing or failed result leaves the previous commands untouched.
		OpResult result = loadCommands();
		if ((result == null) || !result.isOK()) {
			return;
		}
		synchronized (commands) {
			commands.clear();
			try {
				NodeList exts = (NodeList) result.xpath("//ext", XPathConstants.NODESET); //$NON-NLS-1$
				for (int i = 0; i < exts.getLength(); i++) {
					addExtension((Element) exts.item(i));
				}
			} catch (Exception e) {
				// A failure part way through keeps the extensions read so far.
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
	}

	/**
	 * Every name of one ext element shares its config and a single annotations map. An absent
	 * config attribute reads as "". The tag searches reach all descendants, not only direct
	 * children.
	 */
	private void addExtension(Element ext) {
		String config = ext.getAttribute("config"); //$NON-NLS-1$
		NodeList names = ext.getElementsByTagName("name"); //$NON-NLS-1$
		NodeList descriptions = ext.getElementsByTagName("description"); //$NON-NLS-1$
		Map<String, Properties> annotations = new LinkedHashMap<String, Properties>();
		NodeList annots = ext.getElementsByTagName("annotation"); //$NON-NLS-1$
		for (int i = 0; i < annots.getLength(); i++) {
			NamedNodeMap attributes = annots.item(i).getAttributes();
			Properties props = new Properties();
			for (int j = 0; j < attributes.getLength(); j++) {
				Node attribute = attributes.item(j);
				props.setProperty(attribute.getNodeName(), attribute.getNodeValue());
			}
			// An annotation without a class attribute is stored under a null key. A repeated class
			// replaces the earlier entry.
			annotations.put(props.getProperty("class"), props); //$NON-NLS-1$
		}
		for (int i = 0; i < names.getLength(); i++) {
			String name = names.item(i).getTextContent().trim();
			// Descriptions pair with names by position, and a name without one gets "".
			String description = (i < descriptions.getLength()) ? descriptions.item(i).getTextContent().trim() : ""; //$NON-NLS-1$
			// A blank name is skipped, but it still uses up the description at its position.
			if (name.length() > 0) {
				commands.put(name, new Command(name, description, config, annotations));
			}
		}
	}

	/**
	 * The session may come up after init: the commands are read on first use once it is ready.
	 */
	private void checkReady() {
		if (!initialised && (session != null) && session.isReadyToUse()) {
			initialised = true;
			sessionReady();
		}
	}

	/**
	 * @return the commands, in the order the session lists them
	 */
	public Collection<Command> getCommands() {
		checkReady();
		synchronized (commands) {
			// The copy is taken under the lock, so a later reload does not change what the caller
			// holds.
			return Collections.unmodifiableCollection(new java.util.ArrayList<Command>(commands.values()));
		}
	}

	/**
	 * @param name
	 *            a command name
	 * @return the command, or null when the session has no such command
	 */
	public Command get(String name) {
		checkReady();
		synchronized (commands) {
			return commands.get(name);
		}
	}

	/**
	 * Finds the command that the text starts with: the longest name followed by the end of the
	 * text, a blank or a '[' (the start of a context).
	 * 
	 * @param text
	 *            the text typed after a '!'
	 * @return the command name, or null when the text starts with none
	 */
	public String findCommand(String text) {
		String found = null;
		for (Command command : getCommands()) {
			String name = command.getName();
			// Matching is case-sensitive and the longest name wins. For example, with "foo" and
			// "foo bar", the text "foo bar 5" gives "foo bar".
			if (text.startsWith(name) && ((found == null) || (name.length() > found.length()))) {
				if ((text.length() == name.length()) || Character.isWhitespace(text.charAt(name.length()))
						|| (text.charAt(name.length()) == '[')) {
					found = name;
				}
			}
		}
		return found;
	}

	/**
	 * @param text
	 *            a command line without its '!'
	 * @return true when the line starts with a command of this dictionary
	 */
	public boolean isCommandSupported(String text) {
		return findCommand(text) != null;
	}

	/**
	 * @param viewer
	 *            the viewer of the log
	 * @param region
	 *            a place in the document
	 * @return the region of "!command" that holds the place, or null when it is on none
	 */
	public IRegion getRegionForCommand(ITextViewer viewer, IRegion region) {
		IDocument doc = viewer.getDocument();
		try {
			IRegion line = doc.getLineInformationOfOffset(region.getOffset());
			String text = doc.get(line.getOffset(), line.getLength());
			int pos = region.getOffset() - line.getOffset();
			// The search starts at the cursor, clamped to the last character, so the nearest '!'
			// at or before it is used. An empty line clamps to -1 and finds none.
			int start = text.lastIndexOf('!', Math.min(pos, text.length() - 1));
			if (start == -1) {
				return null;
			}
			String name = findCommand(text.substring(start + 1));
			// For "!dump x", start is 0 and the name length is 4. Positions 0 to 4 match, giving
			// region length 5, while position 5 (the blank) does not.
			if ((name == null) || (pos > start + name.length())) {
				return null;
			}
			return new Region(line.getOffset() + start, name.length() + 1);
		} catch (BadLocationException e) {
			return null;
		}
	}
}
