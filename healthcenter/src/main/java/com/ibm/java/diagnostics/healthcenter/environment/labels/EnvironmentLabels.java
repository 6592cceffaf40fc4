/*
 * Holds the display strings for environment data as constants, each fetched once at class
 * initialization by looking up "EnvironmentLabels." followed by the field's own name; the
 * environment label is the one exception and is shared from JVMLabels. Callers read the fields
 * directly, so the strings stay fixed for as long as the class is loaded. Adding a label means
 * adding both a field and a matching key to this package's message bundle, with the key spelled
 * exactly as the field is named.
 */
package com.ibm.java.diagnostics.healthcenter.environment.labels;

import com.ibm.java.diagnostics.healthcenter.JVMLabels;

public class EnvironmentLabels {
	/**
	 * The version labels come first only because the fields are sorted alphabetically; order has
	 * no effect, since each initializer stands alone and calls only Messages.
	 */
	public static final String AGENTCORE_VERSION = Messages.getString("EnvironmentLabels.AGENTCORE_VERSION"); //$NON-NLS-1$
	public static final String AGENT_JAR_VERSION = Messages.getString("EnvironmentLabels.AGENT_JAR_VERSION"); //$NON-NLS-1$
	public static final String APPMETRICS_VERSION = Messages.getString("EnvironmentLabels.APPMETRICS_VERSION"); //$NON-NLS-1$
	public static final String ARCHITECTURE = Messages.getString("EnvironmentLabels.ARCHITECTURE"); //$NON-NLS-1$
	public static final String BIT_MODE = Messages.getString("EnvironmentLabels.BIT_MODE"); //$NON-NLS-1$
	public static final String BOOT_CLASS_PATH = Messages.getString("EnvironmentLabels.BOOT_CLASS_PATH"); //$NON-NLS-1$
	/**
	 * Capability labels come in pairs, a _LABEL and a _DESCRIPTION, for six capabilities: command
	 * line, environment variables, general, subsystem, system properties and ulimit. Each half of
	 * a pair has its own key, so a lookup problem with a description does not change its label.
	 */
	public static final String CAPABILITY_COMMAND_LINE_DESCRIPTION = Messages.getString("EnvironmentLabels.CAPABILITY_COMMAND_LINE_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_COMMAND_LINE_LABEL = Messages.getString("EnvironmentLabels.CAPABILITY_COMMAND_LINE_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_ENVIRONMENT_VARIABLES_DESCRIPTION = Messages.getString("EnvironmentLabels.CAPABILITY_ENVIRONMENT_VARIABLES_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_ENVIRONMENT_VARIABLES_LABEL = Messages.getString("EnvironmentLabels.CAPABILITY_ENVIRONMENT_VARIABLES_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_GENERAL_DESCRIPTION = Messages.getString("EnvironmentLabels.CAPABILITY_GENERAL_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_GENERAL_LABEL = Messages.getString("EnvironmentLabels.CAPABILITY_GENERAL_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_DESCRIPTION = Messages.getString("EnvironmentLabels.CAPABILITY_SUBSYSTEM_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SUBSYSTEM_LABEL = Messages.getString("EnvironmentLabels.CAPABILITY_SUBSYSTEM_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_SYSTEM_PROPERTIES_DESCRIPTION = Messages.getString("EnvironmentLabels.CAPABILITY_SYSTEM_PROPERTIES_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_SYSTEM_PROPERTIES_LABEL = Messages.getString("EnvironmentLabels.CAPABILITY_SYSTEM_PROPERTIES_LABEL"); //$NON-NLS-1$
	public static final String CAPABILITY_ULIMIT_DESCRIPTION = Messages.getString("EnvironmentLabels.CAPABILITY_ULIMIT_DESCRIPTION"); //$NON-NLS-1$
	public static final String CAPABILITY_ULIMIT_LABEL = Messages.getString("EnvironmentLabels.CAPABILITY_ULIMIT_LABEL"); //$NON-NLS-1$
	public static final String CLASS_PATH = Messages.getString("EnvironmentLabels.CLASS_PATH"); //$NON-NLS-1$
	public static final String COMMAND_LINE = Messages.getString("EnvironmentLabels.COMMAND_LINE"); //$NON-NLS-1$
	public static final String CONFIGURATION_INFORMATION = Messages.getString("EnvironmentLabels.CONFIGURATION_INFORMATION"); //$NON-NLS-1$
	public static final String DUMP_OPTIONS = Messages.getString("EnvironmentLabels.DUMP_OPTIONS"); //$NON-NLS-1$
	/**
	 * The only field not read from this package's bundle: it takes JVMLabels.ENVIRONMENT, so it
	 * shows the same text as other users of that shared label, and any change to the text belongs
	 * there.
	 */
	public static final String ENVIRONMENT_LABEL = JVMLabels.ENVIRONMENT;
	public static final String ENVIRONMENT_VARIABLES = Messages.getString("EnvironmentLabels.ENVIRONMENT_VARIABLES"); //$NON-NLS-1$
	public static final String FULL_JAVA_VERSION = Messages.getString("EnvironmentLabels.FULL_JAVA_VERSION"); //$NON-NLS-1$
	public static final String HOSTNAME = Messages.getString("EnvironmentLabels.HOSTNAME"); //$NON-NLS-1$
	public static final String JAVA_HOME = Messages.getString("EnvironmentLabels.JAVA_HOME"); //$NON-NLS-1$
	public static final String JAVA_PARAMETERS = Messages.getString("EnvironmentLabels.JAVA_PARAMETERS"); //$NON-NLS-1$
	public static final String JAVA_VENDOR = Messages.getString("EnvironmentLabels.JAVA_VENDOR"); //$NON-NLS-1$
	public static final String JAVA_VERSION = Messages.getString("EnvironmentLabels.JAVA_VERSION"); //$NON-NLS-1$
	public static final String JRE_INFORMATION = Messages.getString("EnvironmentLabels.JRE_INFORMATION"); //$NON-NLS-1$
	public static final String NATIVE_LIBRARY_BUILD_DATE = Messages.getString("EnvironmentLabels.NATIVE_LIBRARY_BUILD_DATE"); //$NON-NLS-1$
	public static final String NUMBER_OF_PROCESSORS = Messages.getString("EnvironmentLabels.NUMBER_OF_PROCESSORS"); //$NON-NLS-1$
	public static final String OS = Messages.getString("EnvironmentLabels.OS"); //$NON-NLS-1$
	public static final String OS_VERSION = Messages.getString("EnvironmentLabels.OS_VERSION"); //$NON-NLS-1$
	/**
	 * Only the label text; the process id itself is obtained elsewhere, for example through
	 * EnvironmentData.getPid.
	 */
	public static final String PID = Messages.getString("EnvironmentLabels.PID"); //$NON-NLS-1$
	public static final String SECURITY_PROPERTIES = Messages.getString("EnvironmentLabels.SECURITY_PROPERTIES"); //$NON-NLS-1$
	public static final String SYSTEM = Messages.getString("EnvironmentLabels.SYSTEM"); //$NON-NLS-1$
	public static final String SYSTEM_PROPERTIES = Messages.getString("EnvironmentLabels.SYSTEM_PROPERTIES"); //$NON-NLS-1$
	/**
	 * ULIMIT_CORE_LABEL and ULIMIT_FILE_LABEL are keyed separately from ULIMIT_LABEL and from the
	 * ulimit capability pair, so each can be translated independently.
	 */
	public static final String ULIMIT_CORE_LABEL = Messages.getString("EnvironmentLabels.ULIMIT_CORE_LABEL"); //$NON-NLS-1$
	public static final String ULIMIT_FILE_LABEL = Messages.getString("EnvironmentLabels.ULIMIT_FILE_LABEL"); //$NON-NLS-1$
	public static final String ULIMIT_LABEL = Messages.getString("EnvironmentLabels.ULIMIT_LABEL"); //$NON-NLS-1$
	/**
	 * A new field should go in its sorted place and needs its key added to the bundle; otherwise
	 * the constant holds whatever Messages returns for an absent key.
	 */
	public static final String VM_NAME = Messages.getString("EnvironmentLabels.VM_NAME"); //$NON-NLS-1$
}
