package com.ibm.java.diagnostics.idde.editors.invlog.structures;

import com.ibm.j9ddr.StructureReader;
import com.ibm.j9ddr.StructureReader.ConstantDescriptor;
import com.ibm.j9ddr.StructureReader.FieldDescriptor;
import com.ibm.j9ddr.StructureReader.StructureDescriptor;
import com.ibm.java.diagnostics.core.LoggerFactory;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.XMLProcessingException;
import com.ibm.java.diagnostics.idde.core.services.ddrinteractive.server.OpResult;
import com.ibm.java.diagnostics.idde.editors.invlog.SessionAdapter;
import com.ibm.java.diagnostics.idde.messages.MessageTypeInvlog;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class encapsulating the retrieval and formatting of structure
 * definitions
 *
 */
public abstract class AbstractStructure {

	private static final Logger logger = LoggerFactory
			.getLoggerFor(LoggerFactory.loggers.EDITORS);

	protected Collection<StructureDescriptor> structs;
	protected OpResult xmlstructs;
	protected final SessionAdapter session;

	private boolean isInitialised = false;

	/**
	 * Standard constructor
	 *
	 * @param session
	 *            the session in which this object is operating in
	 */
	public AbstractStructure(final SessionAdapter session) {
		this.session = session;
	}

	/**
	 * StructureReader mode of operation
	 *
	 * @param structList
	 *            a list of structures as returned by StructureReader
	 */
	public void setStructureReader(final Collection<StructureDescriptor> structList) {
		// The copy keeps the caller's collection untouched; sorting by name keeps lookups and
		// listing in a stable alphabetical order.
		structs = new ArrayList<StructureDescriptor>(structList);
		Collections.sort((List<StructureDescriptor>) structs, new Comparator<StructureDescriptor>() {
			public int compare(final StructureDescriptor o1, final StructureDescriptor o2) {
				return o1.getName().compareTo(o2.getName());
			}
		});
	}

	/**
	 * DDR interactive response mode of operation
	 *
	 * @param result
	 *            a result object containing structure definition information
	 */
	public void setStructures(final OpResult result) {
		if (result.isOK()) {
			isInitialised = true;
			xmlstructs = result;
		}
	}

	/**
	 * Creates a string containing the available details of a memory structure,
	 * if it is known to the adapter.
	 *
	 * @param command
	 *            the command to retrieve the definition for
	 * @return a string representation of the underlying definition
	 */
	protected String findStructureDef(String command) {
		// Structures are fetched lazily on first lookup; if the session result is not OK the flag
		// stays false, so every later lookup asks the session again.
		if (!isInitialised) {
			setStructures(session.getStructures());
		}
		// Commands typed in the log start with '!', but stored names and XPath keys omit it. An
		// empty command would throw here.
		if (command.charAt(0) == '!') {
			command = command.substring(1);
		}
		// A StructureReader collection, when set, takes priority over the interactive response.
		if (structs != null) {
			return findStructureDefFromCollection(command);
		} else if (xmlstructs != null) {
			try {
				// The command is placed between single quotes in the XPath, so a command
				// containing a quote breaks the expression and ends in the transform error path.
				return xmlstructs.transform("/data/xslt/struct.xslt", null, //$NON-NLS-1$
						"//struct[@cmd='" + command + "']"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (final XMLProcessingException e) {
				logger.log(Level.WARNING, MessageTypeInvlog.ERROR_XSL_TRANSFORM
						.getMessage(), e);
				return MessageTypeInvlog.ERROR_NO_STRUCTURE_DEF
						.getMessage(command);
			}
		}
		return MessageTypeInvlog.ERROR_NO_STRUCTURE.getMessage(command);
	}

	/**
	 * Retrieves a structure definition from the StructureReader internal
	 * collection
	 *
	 * @param command
	 *            the command identifying the definition requested
	 * @return a string representation of the underlying definition
	 */
	private String findStructureDefFromCollection(final String command) {
		for (final StructureDescriptor struct : structs) {
			// Only the stored name is lower-cased, so a match needs the command already in lower
			// case; "J9Class" never matches but "j9class" does.
			if (struct.getName().toLowerCase().equals(command)) {
				final StringBuilder result = new StringBuilder(struct.getName()
						+ "\n"); //$NON-NLS-1$

				result.append("\tConstants\n"); //$NON-NLS-1$
				final Collection<ConstantDescriptor> consts = new ArrayList<StructureReader.ConstantDescriptor>(
						struct.getConstants());
				// Constants are listed by name and fields by offset, giving output such as "0x8 :
				// U32 flags;".
				Collections.sort((List<ConstantDescriptor>) consts,
						new Comparator<ConstantDescriptor>() {
							public int compare(final ConstantDescriptor o1,
									final ConstantDescriptor o2) {
								return o1.getName().compareTo(o2.getName());
							}
						});

				for (final ConstantDescriptor c : consts) {
					result.append("\t\t"); //$NON-NLS-1$
					result.append(c.getName());
					result.append(" 0x"); //$NON-NLS-1$
					result.append(Long.toHexString(c.getValue()));
					result.append('\n');
				}
				result.append("\tFields\n"); // $NON-NLS-1$
				final Collection<FieldDescriptor> fields = new ArrayList<StructureReader.FieldDescriptor>(
						struct.getFields());
				Collections.sort((List<FieldDescriptor>) fields,
						new Comparator<FieldDescriptor>() {

							public int compare(final FieldDescriptor o1,
									final FieldDescriptor o2) {
								// Offsets are assumed small enough that the subtraction cannot
								// overflow an int.
								return o1.getOffset() - o2.getOffset();
							}
						});

				for (final FieldDescriptor field : fields) {
					result.append("\t\t0x"); //$NON-NLS-1$
					result.append(Long.toHexString(field.getOffset()));
					result.append(" : "); //$NON-NLS-1$
					result.append(field.getDeclaredType());
					result.append(" "); //$NON-NLS-1$
					result.append(field.getName());
					result.append(";\n"); //$NON-NLS-1$
				}

				return result.toString();
			}
		}
		return MessageTypeInvlog.ERROR_NO_STRUCTURE.getMessage(command);
	}
}
