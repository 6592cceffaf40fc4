/*
 * Turns saved configuration lines of the form key=value into configuration items in the data
 * model. parse skips lines until it sees a header that has SOURCE_TAG and the subclass's file tag,
 * then sends each later non-'#' line to parseLine. parseLine finds the ConfigurableElement whose
 * command matches the key and creates or updates an item under a per-subsystem node beneath the
 * top-level CONFIGURATION node. Subclasses supply the subsystem label, the elements and the file
 * tag. The map of elements is built on the first parse call, and the header flag carries over from
 * one batch of lines to the next.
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

public abstract class SourceConfigurationParser implements LineParser 
{
	private static final String CONFIGURATION = SubsystemDataBuilder.CONFIGURATION;
	private static final String HASH = "#"; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$
	private static final String SUBSYSTEM = "subsystem"; //$NON-NLS-1$
	public final static String SOURCE_TAG = "#Configuration saved by"; //$NON-NLS-1$

	private static final Logger TRACE = LogFactory.getTrace(SourceConfigurationParser.class);
	/**
	 * Set once the header has been seen and never cleared, so batches after the first are parsed
	 * without needing a header of their own.
	 */
	private boolean gotGoodData = false;
	
	/**
	 * Keyed by each element's command. When two elements share a command, the one put last
	 * replaces the other.
	 */
	private Map<String, ConfigurableElement> configurableElements;
	
	private static final String CLASSNAME = SourceConfigurationParser.class.getName();
	
	
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props) 
	{
		TRACE.entering(CLASSNAME, "parse"); //$NON-NLS-1$

		// The map is built only once; a null set from the subclass still leaves an empty, non-null
		// map, so it is not rebuilt on later calls.
		if (this.configurableElements == null)
			initializeConfigurableElements();

		// An existing CONFIGURATION node is reused, so items from earlier batches stay under the
		// same parent.
		DataBuilder configurationParent = data.getTopLevelData(CONFIGURATION);
		int byteCount = 0;
		int lineCount = 0;
		for (String line : lines)
		{
			// Look for the header line
			if (!gotGoodData && line.contains(SOURCE_TAG) && line.toLowerCase().contains(getConfigurationFileTag().toLowerCase()))
			{
				gotGoodData = true;
				if (configurationParent == null)
				{
					configurationParent = new StringDataImpl(CONFIGURATION);
					data.addData(configurationParent);
				}
			}

			else if (gotGoodData && configurationParent != null)
			{
				// Lines starting with '#' are comments and are not parsed; a repeated header is
				// only traced.
				if (!line.startsWith(HASH))
				{
					boolean lineParsed = parseLine(source, line, configurationParent, data);
					if (!lineParsed)
					{
						TRACE.fine(MessageFormat.format(Messages.getString("SourceConfigurationParser.could.not.parse"), line)); //$NON-NLS-1$
					}
				}
				else if (line.contains(SOURCE_TAG))
				{
					String message = MessageFormat.format("Received configurable source eyecatcher again.  Parsing line: '{0}'", line); //$NON-NLS-1$
					TRACE.fine(message);
				}
			}


			// Count the line unless the header was seen but there is nowhere to put the data
			if (!gotGoodData || (gotGoodData && configurationParent != null))
			{
				byteCount += line.getBytes().length;
				lineCount++;
			}
		}
		ProgressIndicator indicator;
		// The header line and every line after it are counted. For example, three 10-byte lines
		// give ProgressIndicatorImpl(3, 30, 1000); with no header the parser reports it is not
		// interested.
		if (gotGoodData)
		{
			indicator = new ProgressIndicatorImpl(lineCount, byteCount, 1000);
		}
		else
		{
			indicator = ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}

		TRACE.exiting(CLASSNAME, "parse"); //$NON-NLS-1$
		
		return indicator;
	}



	/**
	 * Indexes the subclass's elements by command so that parseLine can look up the key from each
	 * line.
	 */
	private void initializeConfigurableElements() 
	{
		Set<ConfigurableElement> set = getConfigurableElements();
		this.configurableElements = new HashMap<String, ConfigurableElement>();

		if (set == null)
			return;

		for (ConfigurableElement element : set)
		{
			this.configurableElements.put(element.getCommand(), element);
		}
	}

	/**
	 * Returns false when the line has no '=', when the key matches no element, or when anything
	 * throws. For example, "key=" splits into just ["key"], so reading keyPair[1] throws and the
	 * result is false. Spaces around '=' are kept in the key and the value.
	 */
	private boolean parseLine(DynamicSource source, String line, DataBuilder configurationParent, DataBuilder subsystemParent)
	{
		boolean succeeded = true;
		try
		{
			String trimmedLine = line.trim();

			if (trimmedLine.contains(EQUALS))
			{
				// Tokenize
				String [] keyPair = trimmedLine.split(EQUALS);

				boolean isEnabled;

				// Only the exact value "on" enables; "ON", "off" or any other value disables.
				if ("on".equals(keyPair[1])) //$NON-NLS-1$
				{
					isEnabled = true;
				}
				else
				{
					isEnabled = false;
				}

				// Get the subparent if it exists, otherwise create it.
				DataBuilder subparent = addSubsystemLevelConfigurationNode(configurationParent);

				ConfigurableElement configurationElement = this.configurableElements.get(keyPair[0]);

				if (configurationElement == null)
					return false;

				DataBuilder configuration = null;

				// Find the configuration data - see if it has been created already based on its command
				String id = configurationElement.getCommand();
				configuration = subparent.getData(id);

				// An item already exists for this command, so only its state is updated and no
				// second item is added.
				if (configuration != null)
				{
					// We're updating the state, so let's try and get the subsystem data
					DataBuilder subsystem = subsystemParent.getTopLevelData(getSubsystemLabel());
					// If we have subsystem data and this line is the subsystem's own switch (not a
					// capability such as the environment's capability.dump.system)
					if (subsystem != null && id.endsWith("_subsystem")) //$NON-NLS-1$
					{
						boolean oldEnabled = subsystem.isEnabled();



						// If the subsystem is enabled and the config is disabled, disable the subsystem data
						// if the subsystem is disabled and the config is enabled, remove the subsystem data entirely
						if (oldEnabled && !isEnabled)
						{
							subsystem.setEnabled(isEnabled);
						}

						else if (!oldEnabled && isEnabled)
						{
							subsystemParent.removeData(getSubsystemLabel());
						}
					}
					configuration.setEnabled(isEnabled);
				}

				else
				{
					// For a ConfigurableSource the item is built from the source and isEnabled is
					// not passed in; otherwise the item is given the parsed state directly.
					if (source instanceof ConfigurableSource){
						configuration = new ControllableSingleConfigurableItemData(configurationElement, (ConfigurableSource)source);
					}
					else{
						configuration = new ControlledSingleConfigurationItemData(configurationElement, isEnabled);
					}
					subparent.addData(configuration);
				}
			}
			else
			{
				succeeded = false;
			}
		}
		catch (Exception e)
		{
			succeeded = false;
		}

		return succeeded;
	}

	/**
	 * The node label is the subsystem label followed by the CONFIGURATION constant. The node is
	 * created on first use and reused after that.
	 */
	private DataBuilder addSubsystemLevelConfigurationNode(DataBuilder configurationParent)
	{
		String subparentLabel = getSubsystemLabel() + SubsystemDataBuilder.CONFIGURATION;
		DataBuilder subparent = configurationParent.getData(subparentLabel);
		if (subparent == null)
		{
			subparent = new StringDataImpl(subparentLabel);
			configurationParent.addData(subparent);
		}
		return subparent;
	}

	/**
	 * Hooks for subclasses: the label that names the subsystem's data, the elements that lines may
	 * set, and the tag that marks this source's header.
	 */
	protected abstract String getSubsystemLabel();
	protected abstract Set<ConfigurableElement> getConfigurableElements();
	protected abstract String getConfigurationFileTag();

}
