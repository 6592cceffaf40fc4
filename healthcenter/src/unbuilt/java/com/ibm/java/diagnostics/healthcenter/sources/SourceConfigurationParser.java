/*
 * Turns lines of a saved configuration file into enabled or disabled configuration items under a
 * data builder. Lines are skipped until a header line that holds the source tag and, ignoring
 * case, the subclass's file tag. After it, each line not starting with '#' is read as key=value
 * and matched to a subclass element by its command. Items are grouped under one node per
 * subsystem, inside a top-level configuration node. The header flag persists across parse calls on
 * the same instance.
 */
package com.ibm.java.diagnostics.healthcenter.sources;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ConfigurableElement;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControllableSingleConfigurableItemData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControlledSingleConfigurationItemData;
import com.ibm.java.diagnostics.common.datamodel.impl.data.StringDataImpl;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

public abstract class SourceConfigurationParser implements LineParser {
    private static final String CONFIGURATION = SubsystemDataBuilder.CONFIGURATION;
    private static final String HASH = "#";
    private static final String EQUALS = "=";
    private static final String SUBSYSTEM = "subsystem";
    public static final String SOURCE_TAG = "#Configuration saved by";
    private static final Logger TRACE = LogFactory.getTrace(SourceConfigurationParser.class);
    /**
     * Set by the header line and never cleared, so later parse calls skip header detection.
     */
    private boolean gotGoodData = false;
    /**
     * Filled on the first parse call and keyed by command; if two elements share a command, the
     * later one replaces the earlier.
     */
    private Map<String, ConfigurableElement> configurableElements;
    private static final String CLASSNAME = SourceConfigurationParser.class.getName();

	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data,
			OutputProperties props) {
		TRACE.entering(CLASSNAME, "parse");
		if (configurableElements == null) {
			initializeConfigurableElements();
		}
		
		DataBuilder configurationParent = data.getTopLevelData(CONFIGURATION);
		int byteCount = 0;
		int lineCount = 0;
		ProgressIndicator progressIndicator;
		for (String line : lines) {
			// The header line is consumed here and is not itself parsed as a setting.
			if (!gotGoodData && line.contains(SOURCE_TAG) && line.toLowerCase().contains(getConfigurationFileTag().toLowerCase())) {
				gotGoodData = true;
				// The top-level configuration node is created only when the builder has none, so
				// repeated headers reuse it.
				if (configurationParent == null) {
					configurationParent = new StringDataImpl(CONFIGURATION);
					data.addData(configurationParent);
				}
			} else if (gotGoodData && configurationParent != null) {
				// Lines starting with '#' are skipped; a repeated source tag is only traced.
				if (!line.startsWith(HASH)) {
					boolean lineParsed = parseLine(source, line, configurationParent, data);
					if (!lineParsed) {
						TRACE.fine(MessageFormat.format(Messages.getString("SourceConfigurationParser.could.not.parse"), line)); //$NON-NLS-1$
					}
				} else if (line.contains(SOURCE_TAG)) {
					String message = "Received configurable source eyecatcher again.  Parsing line: '{0}'";
					TRACE.fine(MessageFormat.format(message, line));
				}
			}
			// Lines are counted before the header and after it only while a parent exists; if the
			// header came in an earlier call and the builder lacks a configuration node, lines are
			// neither parsed nor counted.
			if (!gotGoodData || (gotGoodData && configurationParent != null)) {
				byteCount = byteCount + line.getBytes().length;
				lineCount++;
			}
		}
		// Input without a header yields the not-interested indicator, so the caller can tell the
		// data was not for this parser.
		if (gotGoodData) {
			progressIndicator = new ProgressIndicatorImpl(lineCount, byteCount, 1000);
		} else {
			progressIndicator = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
		TRACE.exiting(CLASSNAME, "parse");
		return progressIndicator;
	}

	private void initializeConfigurableElements() {
		Set<ConfigurableElement> set = getConfigurableElements();
		// The map is created before the null check, so a null set leaves it empty and it is not
		// rebuilt.
		configurableElements = new HashMap<String, ConfigurableElement>();
		if (set == null) {
			return;
		}
		for (ConfigurableElement element : set) {
			configurableElements.put(element.getCommand(), element);
		}
	}

    private boolean parseLine(DynamicSource source, String line, DataBuilder configurationParent, DataBuilder subsystemParent) {
        boolean succeeded = true;
        try {
            String trimmedLine = line.trim();
            if (trimmedLine.contains(EQUALS)) {
                // "gc=on" gives key "gc" and value "on"; only exactly "on" enables. "gc=" splits
                // to one element, so reading index 1 throws, and the catch reports the line as
                // failed.
                String[] keyPair = trimmedLine.split(EQUALS);
                boolean isEnabled;
                if ("on".equals(keyPair[1])) {
                    isEnabled = true;
                } else {
                    isEnabled = false;
                }
                // The subsystem node is made before the key is checked, so an unknown key still
                // leaves that node in place.
                DataBuilder subparent = addSubsystemLevelConfigurationNode(configurationParent);
                ConfigurableElement configurationElement = configurableElements.get(keyPair[0]);
                if (configurationElement == null) {
                    return false;
                }
                DataBuilder configuration = null;
                String id = configurationElement.getCommand();
                configuration = subparent.getData(id);
                // For an existing item, turning off disables the subsystem data, while turning on
                // removes that data entirely from the top level.
                if (configuration != null) {
                	DataBuilder subsystem = subsystemParent.getTopLevelData(getSubsystemLabel());
                	if (subsystem != null) {            
                		boolean oldEnabled = subsystem.isEnabled();
                		if (oldEnabled && !isEnabled) {            			
                			subsystem.setEnabled(isEnabled);            			
                		} else if (!oldEnabled && isEnabled) {
                			subsystemParent.removeData(getSubsystemLabel());
                		}
                	}
                	configuration.setEnabled(isEnabled);
            	} else {
                	ControlledSingleConfigurationItemData o;
                	// A configurable source yields an item linked to the source; otherwise the
                	// item keeps the parsed enabled flag.
                	if (source instanceof ConfigurableSource) {
                		o = new ControllableSingleConfigurableItemData(configurationElement, (ConfigurableSource) source);
                	} else {
                		o = new ControlledSingleConfigurationItemData(configurationElement, isEnabled);
                	}
            		subparent.addData(o);
            	}
            } else {
                succeeded = false;
            }
        } catch (Exception e) {
            succeeded = false;
        }
        return succeeded;
    }

    private DataBuilder addSubsystemLevelConfigurationNode(DataBuilder configurationParent) {
        // The label is the subsystem label followed by the configuration name, so all lines for
        // one subsystem share a single node.
        String subparentLabel = getSubsystemLabel() + CONFIGURATION;
        DataBuilder subparent = configurationParent.getData(subparentLabel);
        if (subparent == null) {
            subparent = new StringDataImpl(subparentLabel);
            configurationParent.addData(subparent);
        }
        return subparent;
    }

    protected abstract String getSubsystemLabel();
    protected abstract Set<ConfigurableElement> getConfigurableElements();
    /**
     * Matched ignoring case against the header line, together with the source tag.
     */
    protected abstract String getConfigurationFileTag();
}
