/*
 * Holds the user's dump choices and a finish flag, both set by DumpOptionsPage, its only page. On
 * finish it reads the environment configuration node from the marshaller's data. It then sends one
 * "set" command listing all three choices to the first configurable item whose source is a JMX,
 * MQTT or local native enablement source. Finish always reports success, whether or not such a
 * source was found, so the dialog closes either way.
 */
package com.ibm.java.diagnostics.healthcenter.dumps;

import com.ibm.java.diagnostics.common.datamodel.data.Data;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.impl.data.ControllableSingleConfigurableItemData;
import com.ibm.java.diagnostics.healthcenter.JVMData;
import com.ibm.java.diagnostics.healthcenter.JVMLabels;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.MarshallerImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.connection.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.JmxEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.LocalNativeEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.source.MQTTEnablementConfigurationSourceImpl;
import com.ibm.java.diagnostics.healthcenter.marshalling.Marshaller;
import com.ibm.java.diagnostics.healthcenter.sources.ConfigurableSource;

import org.eclipse.jface.wizard.Wizard;

public class DumpWizard extends Wizard {

	private static final String DUMP_OPTIONS_PAGE = Messages.getString("dump.options"); //$NON-NLS-1$
	private static final String DUMP_WIZARD = Messages.getString("dump.wizard"); //$NON-NLS-1$

	public static final String OPTIONS = "options"; //$NON-NLS-1$
	public static final String STATUS = "status"; //$NON-NLS-1$

	/**
	 * Each prefix has a boolean appended when the command is sent; for example, HEAP + true
	 * becomes "heapdump=true". Every command therefore carries all three settings, chosen or not.
	 */
	public static final String SET = "set"; //$NON-NLS-1$
	public static final String HEAP = "heapdump="; //$NON-NLS-1$
	public static final String JAVA = "javadump="; //$NON-NLS-1$
	public static final String SYSTEM = "systemdump="; //$NON-NLS-1$

	private boolean heapDump = false;
	private boolean systemDump = false;
	private boolean javaDump = false;
	/**
	 * Starts false, which keeps Finish disabled until the page computes a value from its check
	 * boxes.
	 */
	private boolean canFinish = false;

	public DumpWizard() {

	}

	public DumpWizard(ConnectionProperties connectionProperties) {

	}

	@Override
	public void addPages() {
		setWindowTitle(DUMP_WIZARD);
		addPage(new DumpOptionsPage(DUMP_OPTIONS_PAGE));
	}

	@Override
	public boolean performFinish() {
		// Send the selected dump options to the first matching configuration source

		Marshaller marshaller = MarshallerImpl.getMarshaller();
		Data data = marshaller.getData(null);

		if (data instanceof JVMData) {
			JVMData jvmData = (JVMData) data;
			// The configuration node is looked up under a single key formed by joining the
			// environment and configuration labels.
			Data sourceConfig = jvmData.getData(JVMLabels.ENVIRONMENT
					+ SubsystemDataBuilder.CONFIGURATION);
			if (sourceConfig != null) {
				Data[] children = sourceConfig.getChildren();

				// Children are tried in order, and the first one with a recognised source type
				// receives the command. The method then returns at once, so no later child is sent
				// it. Children of other types, or with other sources, are skipped.
				for (int i = 0; i < children.length; i++) {
					if (children[i] instanceof ControllableSingleConfigurableItemData) {
						ControllableSingleConfigurableItemData child = (ControllableSingleConfigurableItemData) children[i];
						ConfigurableSource source = child.getSource();
						if (source instanceof JmxEnablementConfigurationSourceImpl) {
							((JmxEnablementConfigurationSourceImpl) source)
									.modify(DumpWizard.SET,
											new String[] { DumpWizard.HEAP + getHeapDump(),
													DumpWizard.SYSTEM + getSystemDump(),
													DumpWizard.JAVA + getJavaDump() });
							return true;
						} else if (source instanceof MQTTEnablementConfigurationSourceImpl) {
							((MQTTEnablementConfigurationSourceImpl) source)
									.modify(DumpWizard.SET,
											new String[] { DumpWizard.HEAP + getHeapDump(),
													DumpWizard.SYSTEM + getSystemDump(),
													DumpWizard.JAVA + getJavaDump() });
							return true;
						} else if (source instanceof LocalNativeEnablementConfigurationSourceImpl) {
							((LocalNativeEnablementConfigurationSourceImpl) source)
									.modify(DumpWizard.SET,
											new String[] { DumpWizard.HEAP + getHeapDump(),
													DumpWizard.SYSTEM + getSystemDump(),
													DumpWizard.JAVA + getJavaDump() });
							return true;
						}
					}
				}
			}
		}
		// Reached when the data is not JVMData, the node is missing, or no child matched; nothing
		// is sent, but true is still returned.
		return true;
	}

	public boolean getHeapDump() {
		return heapDump;
	}

	public boolean getSystemDump() {
		return systemDump;
	}

	public boolean getJavaDump() {
		return javaDump;
	}

	public void setJavaDump(boolean javaDump) {
		this.javaDump = javaDump;
	}

	public void setSystemDump(boolean systemDump) {
		this.systemDump = systemDump;
	}

	public void setHeapDump(boolean heapDump) {
		this.heapDump = heapDump;
	}

	public void setCanFinish(boolean canFinish) {
		this.canFinish = canFinish;
	}

	/**
	 * Overrides the default page-based check, so Finish depends only on the flag that the page
	 * sets.
	 */
	@Override
	public boolean canFinish() {
		return canFinish;
	}

}
