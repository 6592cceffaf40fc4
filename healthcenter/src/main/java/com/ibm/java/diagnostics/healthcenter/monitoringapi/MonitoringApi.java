package com.ibm.java.diagnostics.healthcenter.monitoringapi;

import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramData;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramEvent;
import com.ibm.java.diagnostics.healthcenter.api.classes.ClassHistogramEventListener;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;

import java.util.Date;

/**
 * Command-line example that connects to a Health Center agent, waits for a full connection, then
 * asks for class histogram data.
 */
public class MonitoringApi
{
	public static void main(String[] args) throws Throwable
	{
		// Host and port number of the Health Center Agent
		String destinationHost = "localhost";
		// Use 1972 by default
		int destinationStartPort = 1972;
		// Should we also try and do port scanning (starting from the supplied
		// port) if the agent isn't found on that port?
		boolean destinationScanAdditionalPorts = true;

		// Both limits can be overridden with system properties; by default it waits up to 10 ×
		// 5000 ms = 50 s.
		int retryTime = Integer.getInteger(
				"healthCenterAPIFullConnectRetryTimeMilliseconds", 5000); //$NON-NLS-1$
		int maxRetries = Integer.getInteger(
				"healthCenterAPIMaxFullConnectRetries", 10); //$NON-NLS-1$

		System.out.println("[" + (new Date()) + "] " //$NON-NLS-1$ //$NON-NLS-2$
				+ "Attempting to connect to Health Center agent at " //$NON-NLS-1$
				+ destinationHost + " starting at port " + destinationStartPort //$NON-NLS-1$
				+ " with additional port scanning if needed " //$NON-NLS-1$
				+ destinationScanAdditionalPorts);

		ConnectionProperties conn = new ConnectionProperties(destinationHost,
				destinationStartPort);

		// Opening the socket is not enough: the agent version only appears once the full
		// connection is made, so the loop below polls for it.
		HealthCenter hcObject = HealthCenterFactory.connect(conn,
				destinationScanAdditionalPorts);

		System.out
				.println("[" + (new Date()) + "] " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Successfully connected to Health Center agent at " //$NON-NLS-1$
						+ destinationHost
						+ " ; Waiting for full connection with retry time " //$NON-NLS-1$
						+ retryTime + "ms up to " + maxRetries + " times"); //$NON-NLS-1$ //$NON-NLS-2$

		// We need to wait for a full connection with the Health Center Agent
		// (the agent version becoming available), which is different to simply
		// being able to open a socket.
		boolean fullConnectSuccess = false;
		// The sleep comes after each failed check, so the last attempt is followed by a wasted
		// wait before the timeout is reported.
		for (int i = 0; i < maxRetries; i++)
		{
			String hcAgentVersion = hcObject.getEnvironmentData()
					.getHealthCenterAgentVersion();
			if (hcAgentVersion != null)
			{
				fullConnectSuccess = true;
				break;
			}
			Thread.sleep(retryTime);
		}

		if (!fullConnectSuccess)
		{
			System.err
					.println("[" + (new Date()) + "] " //$NON-NLS-1$ //$NON-NLS-2$
							+ "Timed out trying to fully connect to Health Center agent at " //$NON-NLS-1$
							+ destinationHost);
			// Exits with a non-zero status so callers can detect that the connection timed out.
			System.exit(1);
		}

		System.out
				.println("[" + (new Date()) + "] " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Successfully fully connected to Health Center agent version " //$NON-NLS-1$
						+ hcObject.getEnvironmentData()
								.getHealthCenterAgentVersion() + " at " //$NON-NLS-1$
						+ destinationHost);

		// Register a callback object for when class histogram data is received - this is
		// called from another thread when the data is received from the hc agent
		hcObject.getClassesData().addClassHistogramListener(
				new ClassHistogramEventListener()
				{
					public void classHistogramEvent(ClassHistogramEvent event)
					{
						System.out
								.println("[" + (new Date()) + "] " //$NON-NLS-1$ //$NON-NLS-2$
										+ "Received class histogram event: " //$NON-NLS-1$
										+ event.getEventTime() + " : "); //$NON-NLS-1$
						for (ClassHistogramData data : event.getHistogramData())
						{
							// Do something with the data for the class
						}
					}
				});

		// Ask the HC Agent to start collecting Class Histogram data and sending it to us
		System.out
				.println("[" + (new Date()) + "] " //$NON-NLS-1$ //$NON-NLS-2$
						+ "Requesting to start collecting class histogram data");
		// Data arrives later on another thread, so main returns right after this request.
		hcObject.getVMControl().collectClassHistogramData();
	}
}
