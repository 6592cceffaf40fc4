package com.ibm.java.diagnostics.common.datamodel.data;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;

/**
 * Statuses are ordered by their int value, from BLANK at 0 up to PROBLEM at 5.
 */
public class Status implements Comparable<Status> {

	private static final String EMPTY_STRING = ""; //$NON-NLS-1$

	/**
	 * Read once when the class loads; it is the pattern that toString fills with the label.
	 */
	private static final String STATUS_STRING_TEMPLATE = Messages.getString("Status.tostring.template"); //$NON-NLS-1$

	private static final String ECLIPSE_PROBLEM_GIF = "platform:/plugin/org.eclipse.ui/icons/full/obj16/error_tsk.png"; //$NON-NLS-1$
	private static final String ECLIPSE_WARN_GIF = "platform:/plugin/org.eclipse.ui/icons/full/obj16/warn_tsk.png"; //$NON-NLS-1$
	private static final String ECLIPSE_GOOD_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/checkedout.gif"; //$NON-NLS-1$
	private static final String BLANK_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/blank.gif"; //$NON-NLS-1$
	private static final String ECLIPSE_INFO_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/info_obj.gif"; //$NON-NLS-1$
	private static final String ECLIPSE_QUESTION_GIF = "platform:/plugin/com.ibm.java.diagnostics.healthcenter.gui/icons/etool16/help.gif"; //$NON-NLS-1$

	/**
	 * These constants are created after STATUS_STRING_TEMPLATE and the icon strings, which they
	 * rely on, so their declaration order matters.
	 */
	public static final Status PROBLEM = new Status(Messages.getString("Status.problem"), ECLIPSE_PROBLEM_GIF, //$NON-NLS-1$
			Messages.getString("Status.problem.help"), 5); //$NON-NLS-1$

	public static final Status WARNING = new Status(Messages.getString("Status.warning"), ECLIPSE_WARN_GIF, //$NON-NLS-1$
			Messages.getString("Status.warning.help"), 4); //$NON-NLS-1$

	public static final Status INFORMATION = new Status(Messages.getString("Status.information"), ECLIPSE_INFO_GIF, //$NON-NLS-1$
			Messages.getString("Status.information.help"), 3); //$NON-NLS-1$

	public static final Status HEALTHY = new Status(Messages.getString("Status.healthy"), ECLIPSE_GOOD_GIF, //$NON-NLS-1$
			Messages.getString("Status.healthy.help"), 2); //$NON-NLS-1$

	/**
	 * The label is read from the help key, so this status shows the same text for its label and
	 * its help.
	 */
	public static final Status UNKNOWN = new Status(Messages.getString("Status.unknown.help"), ECLIPSE_QUESTION_GIF, //$NON-NLS-1$
			Messages.getString("Status.unknown.help"), 1); //$NON-NLS-1$

	/**
	 * Lowest in the ordering, with an empty label and help.
	 */
	public static final Status BLANK = new Status(EMPTY_STRING, BLANK_GIF, EMPTY_STRING, 0);

	private final String label;
	/**
	 * Left null when the URL string is null or malformed, so callers of getIcon must handle null.
	 */
	private URL icon;
	private final String help;
	private final int intValue;

	private Status(String label, String iconURL, String help, int intValue) {
		this.label = label;
		this.help = help;
		// Default value of the status which can be used for comparisons
		this.intValue=intValue;
	
		// A missing or malformed icon URL leaves the icon unset.
		if (iconURL != null) {
			URL url = null;
			try {
				// The "platform:" scheme only parses if a handler for it is registered; otherwise
				// this throws and the icon stays null.
				url = new URL(iconURL);
			} catch (MalformedURLException e) {
			}
			if (url != null) {
				try {
					this.icon = url;
				} catch (Throwable e) {
					this.icon = null;
				}
			} else {
				this.icon = null;
			}
		} else {
			this.icon = null;
		}
	}

	public URL getIcon() {
		return icon;
	}

	public String getLabel() {
		return label;
	}
	
	public String getHelp(){
		return help;
	}

	/**
	 * Formats the label with the localized template from the properties,
	 * using {@link MessageFormat}.
	 */
	@Override
	public String toString() {
		return MessageFormat.format(STATUS_STRING_TEMPLATE, this.getLabel());
	}

	/**
	 * Comparison uses only the int value of the status,
	 * which is not localized.
	 */
	@Override
	public int compareTo(Status status) {
		// Equal int values compare as 0, which matches equals and hashCode.
		if(intValue == status.intValue)
			return 0;
		else if(intValue < status.intValue)
			return -1;
		else
			return 1;
	}

	/**
	 * 	No need to test any other values of the status than the intValue
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o instanceof Status) {
			Status otherStatus = (Status)o;
			// Label, help and icon are ignored, so two statuses with the same int value are equal.
			if (intValue == otherStatus.intValue) return true;
				return  false;
		} else {
			return false;
		}
	}

	/**
	 * 
	 * The value is the intValue of the status
	 */
	@Override
	public int hashCode() {
		// Consistent with equals, since both use only the int value.
		return intValue;
	}
}
