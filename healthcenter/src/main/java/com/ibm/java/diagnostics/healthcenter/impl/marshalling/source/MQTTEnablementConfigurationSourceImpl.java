/*
 * Exposes the on/off configuration of one MQTT-connected topic as a configurable source. It holds
 * the latest configuration text and sends "on" or "off" commands for item IDs under the parent
 * MQTT source's name. It refreshes the text on a background thread that polls this source's own
 * topic and passes the result to the first listener. Later listeners get the stored text through
 * getBackingStream, and the isEnabled methods and isSupported answer from it.
 */
package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MQTTConnectionDataImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class MQTTEnablementConfigurationSourceImpl extends SourceImpl implements ConfigurableSource

{
	private static final String CONFIGURATION = "Configuration";

	private static final Logger TRACE = LogFactory.getTrace(MQTTEnablementConfigurationSourceImpl.class);

	private static final String STATE_INFO_SPLITTING_STRING = "[,\n]";

	/**
	 * An entry "id=on" marks id as enabled; isEnabled also accepts a bare "id", while entries with
	 * any other suffix count as disabled.
	 */
	private static final String ON_SUFFIX = "=on";

	private String configuration;

	private MQTTConnectionDataImpl connection;

	private MQTTSourceImpl source;
	private static final int SECONDS_TO_MILLIS = 1000;


	public MQTTEnablementConfigurationSourceImpl(final String name, final ConnectionDataBuilder connectionData, final MQTTSourceImpl mqttSourceImpl, final MQTTConnectionDataImpl mqttConnection, String config) {
		// Appending "Configuration" gives the topic name that updateConfig later reads from the
		// connection.
		super(name + CONFIGURATION, connectionData);
		connection = mqttConnection;
		configuration = config;
		source = mqttSourceImpl;
	}

	@Override
	public InputStream getBackingStream()

	{
		if (configuration != null)

		{
			String pattern = Messages.getString("JmxSourceImpl.configuration.comment.template"); //$NON-NLS-1$
			// The header comes from a message template filled with a fixed prefix and this
			// source's name, placed on its own line above the configuration text.
			String comment = MessageFormat.format(pattern, "#Configuration saved by", getName()); //$NON-NLS-1$
			String output = comment + "\n" + configuration; //$NON-NLS-1$

			try
			{
				return new ByteArrayInputStream(output.getBytes("UTF8")); //$NON-NLS-1$
			}
			catch (UnsupportedEncodingException e)
			{
				TRACE.fine(e.toString());
			}

			return new ByteArrayInputStream(output.getBytes());
		}

		return null;
	}

	/**
	 * Update the configuration information, publish it and notify the first listener
	 */
	private void updateConfig()

	{
		// Try 5 times to get config; retry while there is no data or no listener to notify
		int timeToSleep = 1 * SECONDS_TO_MILLIS;
		// When data arrives but no listener is registered, the loop sleeps and polls again, so the
		// same call may replace configuration up to five times.
		for (int j = 0; j < 5; j++)	{
			byte[] dataFromSource = connection.getTopicData(this.getName());

			if (dataFromSource != null)	{
				String config = new String(dataFromSource);
				configuration = config;

				// Build header
				String pattern = Messages.getString("JmxSourceImpl.configuration.comment.template"); //$NON-NLS-1$
				String comment = MessageFormat.format(pattern, "#Configuration saved by", getName()); //$NON-NLS-1$
				String output = comment + "\n" + configuration; //$NON-NLS-1$

				// Reports the raw byte count to the connection, not the length of the
				// header-prefixed output.
				this.tellConnectionAboutDataReceived(dataFromSource.length);

				// Notify the first slicer that the source has changed
				synchronized (listenerListLock)	{
					for (SourceListener slicer : sourceListeners) {
						slicer.notifySourceChanged(new ByteArrayInputStream(output.getBytes()));
						return;
					}
				}
			}

			try {
				// Pause
				Thread.sleep(timeToSleep);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener listener)

	{
		InputStream backingStream = getBackingStream();
		if (backingStream != null)
		{
			listener.notifySourceChanged(backingStream);
		}
	}

	@Override
	public void disable(String configurableItemID)

	{
		modify("off", configurableItemID);

	}

	@Override
	public void disable(Collection<String> configurableItemsID)

	{
		modify("off", configurableItemsID.toArray(new String[] {}));

	}

	public void modify(String verb, String... IDs) {
		final String command = verb;
		final String[] parameters = IDs;
		// The command goes to the parent MQTT source's name; this source's own name is used only
		// for reading back the result.
		connection.sendMessage(source.getName(),command, parameters);

		// The thread is named after the verb, "on" or "off".
		Thread modifyJob = new Thread(verb)

		{
			@Override
			public void run()

			{
				updateConfig();
			}
		};

		modifyJob.start();
	}

	@Override
	public void enable(String configurableItemID)

	{
		modify("on", configurableItemID);

	}

	@Override
	public void enable(Collection<String> configurableItemIDs)

	{
		modify("on", configurableItemIDs.toArray(new String[] {}));

	}

	@Override
	public boolean isEnabled(String configurableItemID) {
		List<String> tempList = new ArrayList<>() ;
		tempList.add(configurableItemID) ;
		// Delegates to the collection form with a one-element list and unboxes the map entry for
		// that ID.
		Boolean enabled = this.isEnabled(tempList).get(configurableItemID) ;
		return enabled ;
	}

	@Override
	public Map<String, Boolean> isEnabled(Collection<String> configurableItemIDs)

	{
		boolean supported = true;
		Map<String, Boolean> returnMap = new HashMap<>();

		List<String> enabledItems = null;
		String state = this.configuration;
		if (state != null)	{
			// With text "x=on\ny,z=off", x and y map to true, and z and any unlisted ID map to
			// false; split drops the separators, so each entry must match exactly.
			enabledItems = Arrays.asList(state.split(STATE_INFO_SPLITTING_STRING));
		} else {
			supported = false;
		}

		// Without configuration every item is reported as enabled
		for (String item : configurableItemIDs)	{

			boolean itemIsEnabledInList = (enabledItems != null) && (enabledItems.contains(item + ON_SUFFIX) || enabledItems.contains(item));
			if (supported) {
				returnMap.put(item, itemIsEnabledInList);
			}	else {
				returnMap.put(item, true);
			}
		}

		return returnMap;

	}

	@Override
	public void enable()

	{
	}

	/**
	 * isEnabled() with no arguments always reports true, and the no-argument enable and disable do
	 * nothing.
	 */
	@Override
	public boolean isEnabled()

	{
		return true ;
	}

	@Override
	public boolean isSupported()

	{
		// Becomes true once configuration is non-null, either from the constructor or after
		// updateConfig stores received data.
		if (configuration == null) {
			return false;
		}
		return true;
	}

	@Override
	public String toString()

	{
		return getName();
	}



	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource#disable()
	 */
	@Override
	public void disable() {
		//no-op

	}

}
