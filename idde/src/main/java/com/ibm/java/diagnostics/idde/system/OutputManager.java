/*
 * Sends a session's text to a list of output channels. Every method holds the manager's lock, so a
 * channel added or removed on one thread cannot change the list while another thread is printing
 * through it.
 */
package com.ibm.java.diagnostics.idde.system;

import com.ibm.java.diagnostics.idde.system.spi.IOutputChannel;

import java.util.ArrayList;
import java.util.List;

/**
 * Passes a session's printed text on to every registered output channel.
 */
public class OutputManager {

	private final List<IOutputChannel> channels = new ArrayList<IOutputChannel>();

	public synchronized void addChannel(IOutputChannel channel) {
		channels.add(channel);
	}

	public synchronized void removeAllChannels() {
		for (IOutputChannel channel : channels) {
			channel.close();
		}
		channels.clear();
	}

	public synchronized void print(String text) {
		for (IOutputChannel channel : channels) {
			channel.print(text);
			// Each channel is flushed right after its own print, so the text appears before the
			// next channel is written to.
			channel.flush();
		}
	}

	public synchronized void error(String text, Exception e) {
		for (IOutputChannel channel : channels) {
			// A null exception selects the one-argument error, so callers can report plain
			// messages.
			if (e == null) {
				channel.error(text);
			} else {
				channel.error(text, e);
			}
		}
	}
}
