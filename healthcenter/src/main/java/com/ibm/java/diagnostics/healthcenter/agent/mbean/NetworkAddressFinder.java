package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;

/**
 * Finds the address the agent should advertise. The default (the address of the host name) is
 * unreliable when it is a loopback address, because remote clients would then be handed a stub
 * pointing at their own machine.
 */
public class NetworkAddressFinder {

	/**
	 * A host name that cannot be resolved counts as unreliable, just like one that resolves to a
	 * loopback address.
	 */
	public boolean defaultAddressIsUnreliable() {
		try {
			return InetAddress.getLocalHost().isLoopbackAddress();
		} catch (UnknownHostException e) {
			return true;
		}
	}

	/**
	 * @return the first IPv4 address of an interface that is up and not loopback, or null
	 */
	public String getLocalAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			// getNetworkInterfaces may return null when the machine has no interfaces; the loop
			// then ends and the method returns null.
			while (interfaces != null && interfaces.hasMoreElements()) {
				NetworkInterface ni = interfaces.nextElement();
				if (!ni.isUp() || ni.isLoopback()) {
					continue;
				}
				Enumeration<InetAddress> addresses = ni.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					// IPv6 addresses are skipped. The first IPv4 address found wins, in whatever
					// order the platform lists interfaces and addresses.
					if (address instanceof Inet4Address) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			// no usable interface
		}
		return null;
	}
}
