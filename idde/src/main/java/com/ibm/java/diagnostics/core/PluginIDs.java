/*
 * Central set of string identifiers, grouped by kind, that other code uses to look up views,
 * services, editors, actions, extension points, plugins, themes, markers, annotations, cache
 * entries and preference pages. As fields of an interface they are implicitly public, static and
 * final. As string constants, the compiler copies their values into every class that reads them,
 * so a changed value takes effect in those classes only after they are recompiled. Several values
 * share text but are written out as separate literals, so editing one leaves the others unchanged.
 */
package com.ibm.java.diagnostics.core;

/**
 * A class that will hold information to access various
 * artifacts registered with the IDDE.
 * 
 *
 */
public interface PluginIDs {
	
	/**
	 * Unique IDDE View ids
	 */
	public static final String VIEW_NATIVELIBS = "com.ibm.java.diagnostics.idde.views.nativelibs.NativeLibsView";
	public static final String VIEW_STRUCTURES = "com.ibm.java.diagnostics.idde.views.structures.StructuresView";
	public static final String VIEW_BOOKMARKS = "com.ibm.java.diagnostics.idde.editors.hexeditor.views.BookmarksView";
	public static final String VIEW_EYECATCHERS = "com.ibm.java.diagnostics.idde.editors.hexeditor.views.EyecatcherView";
	public static final String VIEW_MEMORYRANGES = "com.ibm.java.diagnostics.idde.views.memoryranges.MemoryRangesView";
	public static final String VIEW_JSCONSOLE = "com.ibm.java.diagnostics.idde.views.jsconsole.JSConsoleView";
	public static final String VIEW_PDNAVIGATOR = "com.ibm.java.diagnostics.idde.views.pdnavigator.PDNavigatorView";
	public static final String VIEW_PLUGINMGR = "com.ibm.java.diagnostics.idde.views.plugins.PluginManagerView";
	public static final String VIEW_SNAPSHOT_TREE = "com.ibm.java.diagnostics.idde.mabridge.views.SnapshotResultTreeView";

	/**
	 * IDDE Services ids
	 */
	public static final String SERVICE_EDITOR = "com.ibm.java.diagnostics.idde.editors.hexeditor.BinarySourceProvider";
	/**
	 * This value is not the same as EXT_PT_PLUGIN_MONITOR, which has no plugins segment, so the
	 * two strings cannot stand in for each other in a lookup.
	 */
	public static final String SERVICE_PLUGIN_MONITOR = "com.ibm.java.diagnostics.idde.services.plugins.PluginMonitorService";
	public static final String SERVICE_EVENT = "com.ibm.java.diagnostics.idde.services.IDDEEventService";


	/**
	 * IDDE editor IDs
	 */
	public static final String EDITOR_HEX = "com.ibm.java.diagnostics.idde.editors.hexeditor.editor.BinaryHexViewer";
	public static final String EDITOR_INTERACTIVE = "com.ibm.java.diagnostics.idde.editors.invlog.InvestigationLog";

	/**
	 * IDDE Action IDs
	 */
	public static final String ACTION_DDRINTERACTIVE_EXECUTE = "com.ibm.java.diagnostics.idde.editors.invlog.commands.execute";//$NON-NLS-1$
	/**
	 * The trailing $NON-NLS-1$ marks tell Eclipse string-externalization tooling that these
	 * literals are identifiers and not text to translate.
	 */
	public static final String ACTION_DDRINTERACTIVE_EXECUTE2 = "com.ibm.java.diagnostics.idde.editors.invlog.commands.execute2";//$NON-NLS-1$
	public static final String ACTION_DDRINTERACTIVE_FIND = "com.ibm.java.diagnostics.idde.editors.invlog.commands.find";//$NON-NLS-1$
	public static final String ACTION_DDRINTERACTIVE_OPENCONSOLE = "com.ibm.java.diagnostics.idde.editors.invlog.commands.openConsole";//$NON-NLS-1$
	public static final String ACTION_DDRINTERACTIVE_OPENPLUGINMGR = "com.ibm.java.diagnostics.idde.editors.invlog.commands.openPluginMgr";//$NON-NLS-1$

	/**
	 * IDDE Command IDs - commands configured through menu-items only -- 
	 * do NOT constitute IDDErscript command extensions 
	 */
	public static final String COMMAND_REFRESH = "com.ibm.java.diagnostics.idde.Refresh";

	/**
	 * Extension point ids
	 */
	public static final String EXT_PT_PDNAVIGATOR = "com.ibm.java.diagnostics.idde.views.pdnavigator";
	/**
	 * The caprocessor id is the EXT_PT_DDRINTERACTIVE value plus a suffix, but it is written as
	 * its own literal, so renaming the base id does not carry over to it.
	 */
	public static final String EXT_PT_DDRINTERACTIVE_CAPROCESSOR = "com.ibm.java.diagnostics.idde.editors.invlog.caprocessor";
	public static final String EXT_PT_DDRINTERACTIVE = "com.ibm.java.diagnostics.idde.editors.invlog";
	/**
	 * Unlike the dotted ids around them, these three, and the service and provider names below,
	 * are bare names with no package-style prefix.
	 */
	public static final String EXT_PT_DDRINTERACTIVE_TOKEN_SCANNER = "TokenScannerConfiguration";
	public static final String EXT_PT_DDRINTERACTIVE_PARTITION_SCANNER = "PartitionScannerConfiguration";
	public static final String EXT_PT_DDRINTERACTIVE_HYPERLINK_DETECTOR = "HyperlinkDetector";
	public static final String EXT_PT_PLUGIN_MONITOR = "com.ibm.java.diagnostics.idde.services.PluginMonitorService";
	public static final String EXT_PT_PLUGIN_MONITOR_SERVICE = "service";
	public static final String EXT_PT_PLUGIN_VIEW = "com.ibm.java.diagnostics.idde.views.plugins";
	public static final String EXT_PT_PLUGIN_VIEW_PROVIDER = "provider";
	public static final String EXT_PT_WIZARDS_PDNAVIGATOR = "com.ibm.java.diagnostics.idde.wizards.pdnavigator";

	/**
	 * Unique plugin names
	 */
	public static final String PLUGIN_IDDE_INTERNAL = "com.ibm.java.diagnostics.idde.internal";
	/**
	 * This has the same text as the GLOBAL logger namespace in LoggerFactory, and PLUGIN_IDDE_VIEW
	 * matches its COMMANDLINE namespace. Each value is written separately, so changing one leaves
	 * the other as it was.
	 */
	public static final String PLUGIN_IDDE = "com.ibm.java.diagnostics.idde";
	public static final String PLUGIN_IDDE_VIEW = "com.ibm.java.diagnostics.idde.view";
	public static final String PLUGIN_IDDE_COMMANDS = "com.ibm.java.diagnostics.idde.commands";
	public static final String PLUGIN_IDDE_COMMANDS_NODE = "com.ibm.java.diagnostics.idde.commands.node";
	public static final String PLUGIN_DTFJ_EXT1 = "com.ibm.dtfj.java.ext1";
	public static final String PLUGIN_JDMPVIEW_EXT = "com.ibm.dtfj.tools.jdmpview.extensions";
	public static final String PLUGIN_JDMPVIEW = "com.ibm.dtfj.view";

	/**
	 * Theme IDS
	 */
	public static final String THEME_ID_COMMAND_TOOLTIP = "com.ibm.java.diagnostics.idde.fontCommandTooltip";
	public static final String THEME_ID_STRUCTURE = "com.ibm.java.diagnostics.idde.fontDDRStructure";

	/**
	 * Console IDs
	 */
	public static final String CONSOLE_REST_DEBUG = "com.ibm.java.diagnostics.idde.ras.RESTConsole"; //$NON-NLS-1$

	/**
	 * Marker Types
	 */
	public static final String MARKER_TYPE_IDDE = "com.ibm.java.diagnostics.idde.editors.invlog.marker";
	/**
	 * Both values are MARKER_TYPE_IDDE followed by a dot and a suffix, spelled out in full.
	 * Renaming the base marker type means these must be edited by hand too.
	 */
	public static final String MARKER_IDDE_SESSION="com.ibm.java.diagnostics.idde.editors.invlog.marker.Session";
	public static final String MARKER_IDDE_INVESTIGATION="com.ibm.java.diagnostics.idde.editors.invlog.marker.Investigation";

	/**
	 * Annotation IDs
	 */
	public static final String ANNOTATION_IDDE_WARNING = "com.ibm.java.diagnostics.idde.editors.invlog.warning"; //$NON-NLS-1$
	public static final String ANNOTATION_IDDE_ERROR = "com.ibm.java.diagnostics.idde.editors.invlog.error"; //$NON-NLS-1$
	public static final String ANNOTATION_IDDE_INFO = "com.ibm.java.diagnostics.idde.editors.invlog.info"; //$NON-NLS-1$


	/**
	 * This is the identifier Eclipse JDT uses for the Java project nature.
	 */
	public static final String PROJECT_NATURE_JAVA = "org.eclipse.jdt.core.javanature";

	public static final String BUILDER_PLUGIN = "com.ibm.java.diagnostics.idde.builders.plugins";

	/**
	 * Cache Entry Keys
	 */
	public static final String CACHE_SESSION = "com.ibm.java.diagnostics.idde.core.cache.session";
	/**
	 * The cache keys all start with com.ibm.java.diagnostics.idde.core.cache, which is also the
	 * CACHE logger namespace in LoggerFactory.
	 */
	public static final String CACHE_J9MODEL = "com.ibm.java.diagnostics.idde.core.cache.j9model";
	public static final String CACHE_REST_CALL = "com.ibm.java.diagnostics.idde.core.cache.rest.call";
	public static final String CACHE_PROPERTY_ID = "com.ibm.java.diagnostics.idde.core.cache.ctx.id";
	public static final String CACHE_PROPERTY_INSTANCE = "com.ibm.java.diagnostics.idde.core.cache.ctx.instance";
	public static final String CACHE_PROPERTY_ID_J9MODEL = "com.ibm.java.diagnostics.idde.core.cache.ctx.j9model";
	public static final String CACHE_PROPERTY_INSTANCE_J9MODEL = "com.ibm.java.diagnostics.idde.core.cache.ctx.j9model.instance";
	
	/**
	 * These hold the same strings as CACHE_PROPERTY_ID_J9MODEL and
	 * CACHE_PROPERTY_INSTANCE_J9MODEL, so using either name reads or writes the same cache
	 * property.
	 */
	public static final String CACHE_PROPERTY_ID_J9MODEL_CORE = "com.ibm.java.diagnostics.idde.core.cache.ctx.j9model";
	public static final String CACHE_PROPERTY_INSTANCE_J9MODEL_CORE = "com.ibm.java.diagnostics.idde.core.cache.ctx.j9model.instance";

	/**
	 * Preferences keys
	 */
	public static final String PREF_DTFJPLUGINS = "com.ibm.java.diagnostics.idde.DTFJPluginPreferencePage";

	/**
	 * IDDE Preference IDs
	 */
	public static final String PREF_ROOT_PAGE = "com.ibm.java.diagnostics.idde.RootPreferencePage";
	public static final String PREF_EDITOR_PAGE = "com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage";
	/**
	 * This is built from the page id and stays a compile-time constant because both operands are
	 * constants. The result is com.ibm.java.diagnostics.idde.ddr.EditorPreferencePage.autologopen,
	 * and it follows any change to PREF_EDITOR_PAGE once the code is recompiled.
	 */
	public static final String PREF_EDITOR_AUTOLOGOPEN = PREF_EDITOR_PAGE+".autologopen";

}
