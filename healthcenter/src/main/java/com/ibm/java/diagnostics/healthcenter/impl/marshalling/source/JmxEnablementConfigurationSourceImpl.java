package com.ibm.java.diagnostics.healthcenter.impl.marshalling.source;

import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.ProviderModificationException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterClientConnectedException;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.connection.ConnectionDataBuilder;
import com.ibm.java.diagnostics.healthcenter.marshalling.util.Messages;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;
import com.ibm.java.diagnostics.healthcenter.sources.SourceListener;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.UndeclaredThrowableException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * A configurable source whose individual items are enabled and disabled through the agent MBean.
 * The source itself is always enabled.
 *
 */
public class JmxEnablementConfigurationSourceImpl extends SourceImpl implements
		ConfigurableSource {

    private static final String CONFIGURATION = "Configuration"; //$NON-NLS-1$
    private static final Logger TRACE = LogFactory.getTrace(JmxEnablementConfigurationSourceImpl.class);
	/**
	 * Regex for comma or newline, e.g. "a=on,b\nc" gives ["a=on", "b", "c"].
	 */
	private static final String STATE_INFO_SPLITTING_STRING = "[,\n]"; //$NON-NLS-1$ 
	private static final String ON_SUFFIX = "=on";
	
	/*
	 * this field reflects the index into the sources array as reported by the remote JVM over the connection
	 */
	private final int sourceIndex;
	private final HealthCenterMBean proxy;
	private String configuration;
	private JmxSourceImpl jmxSourceImpl;
	private static final String COMMA = ","; //$NON-NLS-1$
	/**
	 * Read by the worker threads started in modify, hence volatile.
	 */
	private volatile boolean isShutdown = false;
	/*
	 * this field reflects the session ID by which the agent identifies a particular connection session.
	 */
	private int sessionId;
	

	public JmxEnablementConfigurationSourceImpl(HealthCenterMBean proxy,
			int sourceIndex,
			ConnectionDataBuilder connectionData, int session,
			JmxSourceImpl jmxSourceImpl, Map<String, String> map) {
		
		// The source name is the map's "name" plus "Configuration", e.g. "gc" gives
		// "gcConfiguration".
		super(map.get("name") + CONFIGURATION, connectionData);
		this.proxy = proxy;
		this.sourceIndex = sourceIndex;
		this.sessionId = session;
		this.jmxSourceImpl = jmxSourceImpl;
		
		// May be null. Then isSupported is false and isEnabled reports every item as enabled.
		configuration = map.get("state");

		// Listeners are notified during construction. jmxSourceImpl must already be set.
		updateIterators();
	}

	@Override
	public InputStream getBackingStream() {
		// With no configuration there is no stream, and listeners are not notified.
		if (configuration != null) {
            String pattern = Messages.getString("JmxSourceImpl.configuration.comment.template");
            String comment = MessageFormat.format(pattern, "#Configuration saved by", getName());
			
			String output = comment + "\n" + configuration;

			try {
				// Written as UTF-8, with the platform default encoding as the fallback.
				return new ByteArrayInputStream(output.getBytes("UTF8")); //$NON-NLS-1$
			} catch (UnsupportedEncodingException e) {
			    TRACE.fine(e.toString());
				return new ByteArrayInputStream(output.getBytes());
			}
		}
		return null;
	}

	public void refresh() {
		// Replaces the whole configuration with this source's entry, at sourceIndex, from the
		// agent's live details.
		configuration = proxy.getLiveSourceDetails().get(sourceIndex).get("state");
		updateIterators();
	}	
	
	/**
	 * updateIterators- generates the backing stream from the configuration string and
	 * passes it to every registered listener, then triggers a refresh of the JMX source
	 * if it has an update interval.
	 */
	private void updateIterators() {

		synchronized (listenerListLock) {
			Iterator<SourceListener> slicers = sourceListeners.iterator();

			while (slicers.hasNext()) {
				SourceListener slicer = slicers.next();

				// Each listener gets its own stream because reading one consumes it.
				InputStream is = getBackingStream();
				if (is != null) {
					slicer.notifySourceChanged(is);
				}
			}
		}
		
		// An interval of 0 means the JMX source is not refreshing periodically, so no immediate
		// refresh is forced.
		if(jmxSourceImpl.getUpdateIntervalTime() != 0) {
			jmxSourceImpl.triggerImmediateRefresh();
		}
	}

	@Override
	protected void tellNewSlicerAboutExistingData(SourceListener slicer) {
		InputStream is = getBackingStream();
		if (is != null) {
			slicer.notifySourceChanged(is);
		}
	}

	public void disable(String configurableItem) {
		modify("off", configurableItem); //$NON-NLS-1$
	}


	public void disable(Collection<String> names) {
		modify("off", names.toArray(new String[0])); //$NON-NLS-1$
	}
	
    /**
     * Sends a modify request to the agent on a separate thread and refreshes the configuration.
     * 
     * @param modifyType
     *            - the operation required such as on or off
     * @param parameters
     *            - the items to modify
     */
    public void modify(final String modifyType, final String... parameters) {
        final String command = modifyType;
        // The agent call runs on its own thread named after the modify type. This method returns
        // before the change is applied, and isEnabled shows the old state until refresh runs.
        Thread modifyJob = new Thread(modifyType) {
            @Override
            public void run() {
            	try {
            		// After shutdown, requests are dropped without contacting the agent.
            		if (!isShutdown) {
            			proxy.modify(sourceIndex, sessionId, command, parameters);
            			refresh();
            		}
				} catch (HealthCenterClientConnectedException e) {
					// Another client holds the agent, so the error is reported and this source
					// shuts down.
					handleHealthCenterConnectionException(e);
					
				} catch (ProviderModificationException e) {
					// Items are joined with a trailing comma, e.g. ["a", "b"] gives "a,b,".
					StringBuffer parameterBuffer = new StringBuffer();
					for (String string : parameters) {
						parameterBuffer = parameterBuffer.append(string + COMMA);
					}
					TRACE.warning(MessageFormat.format(
							Messages.getString("JMXSourceAdapter.modification.exception"), command, parameterBuffer.toString())); //$NON-NLS-1$
				    return;
				} catch (UndeclaredThrowableException te) {
					StringBuffer parameterBuffer = new StringBuffer();
					for (String string : parameters) {
						parameterBuffer= parameterBuffer.append(string + COMMA);
					}
					TRACE.warning(MessageFormat.format(
							Messages.getString("JMXSourceAdapter.modification.exception"), command, parameterBuffer.toString())); //$NON-NLS-1$
					return;
				} catch (Throwable e) {
					StringBuffer parameterBuffer = new StringBuffer();
					for (String string : parameters) {
						parameterBuffer= parameterBuffer.append(string + COMMA);
					}
					TRACE.warning(MessageFormat.format(
							Messages.getString("JMXSourceAdapter.modification.exception"), command, parameterBuffer.toString())); //$NON-NLS-1$
					return;
				}
            }
        };
        modifyJob.start();
    }
	
	
	public void enable(String configurableItem) {
		modify("on", configurableItem); //$NON-NLS-1$
	}

	public void enable(Collection<String> names) {
		modify("on", names.toArray(new String[0])); //$NON-NLS-1$
	}

	public boolean isEnabled(String name) {
		List<String> tempList = new ArrayList<String>();
		tempList.add(name);
		// Wraps the single name in a list and reads back its entry.
		return isEnabled(tempList).get(name);
	}

	public Map<String, Boolean> isEnabled(Collection<String> names) {
		boolean supported = true;
		Map<String, Boolean> returnMap = new HashMap<String,Boolean>();
		List<String> enabledItems = null;
		String state = configuration;
		/*
		 * if state is not null then this source has fully parsed state.
		 * this is a comma (or line separated) list of enabled things- so
		 * break this into an array.
		 */
		if(state != null) {
			// Each token is one enabled item, written as either "name" or "name=on".
			enabledItems = Arrays.asList(state.split(STATE_INFO_SPLITTING_STRING));
		} else {
			supported = false;
		}
		/*
		 * now traverse the names list and build up booleans against each entry
		 */
		for(String name : names) {
			/*
			 * The state may list an enabled item either as name or as name=on
			 */
			boolean itemIsEnabledInList = enabledItems != null && (enabledItems
					.contains(name + ON_SUFFIX) || enabledItems
					.contains(name));
			// When the state is unknown, every requested name is reported as enabled.
			if(!supported || itemIsEnabledInList) {
				returnMap.put(name, true);
			} else {
				returnMap.put(name, false);
			}
		}
		return returnMap;
	}


	/**
	 * The enable/disable property happens at the granularity of individual
	 * settings within the configuration, while the ConfigurableSource contract
	 * here operates on the whole source, so nothing is done at this level and
	 * the source always reports itself as enabled.
	 */
	public void disable() {}


	public void enable() {}


	public boolean isEnabled() {
		return true;
	}


	public boolean isSupported() {
		if (configuration == null) {
			return false;
		}
		return true;
	}
    
    private void handleHealthCenterConnectionException(HealthCenterClientConnectedException e){
        String disconnectedMessage = Messages.getString("JmxSourceAdapter.another.client.connected");            
        tellConnectionAboutError(disconnectedMessage, disconnectedMessage, e);
        shutdown();
    }
}
