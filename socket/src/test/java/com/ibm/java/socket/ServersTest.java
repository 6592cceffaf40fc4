/*
 * Runs each socket server's main inside the test JVM and checks its line replies over a TCP
 * connection to the local host. The whole class is skipped unless the local host address is a
 * loopback address.
 */
package com.ibm.java.socket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Starts each server's main and talks to it through a real socket; only where the local host is loopback. */
class ServersTest {

	@BeforeAll
	static void onlyOnLoopback() throws Exception {
		assumeTrue(InetAddress.getLocalHost().isLoopbackAddress(), "local host is not loopback");
	}

	private static Socket connect(String mainClass, int port) throws Exception {
		// The main runs on a daemon thread, so a server still waiting for clients does not keep
		// the JVM alive; a failure there ends only that thread.
		Thread server = new Thread(() -> {
			try {
				Class.forName(mainClass).getMethod("main", String[].class).invoke(null, (Object) new String[0]);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		server.setDaemon(true);
		server.start();
		// Retries every 50 ms until the server listens, giving up after 102 refused attempts,
		// about five seconds.
		for (int i = 0;; i++) {
			try {
				return new Socket(InetAddress.getLocalHost(), port);
			} catch (java.net.ConnectException e) {
				if (i > 100) throw e;
				Thread.sleep(50);
			}
		}
	}

	@Test
	void shipServerAnswersCommands() throws Exception {
		try (Socket s = connect("com.ibm.java.socket.ShipTCPServer", 5045)) {
			// Autoflush sends each println at once, so its reply can be read straight away.
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out.println("FIRE");
			assertEquals("fired", in.readLine());
			out.println("ping");
			assertEquals("ok", in.readLine());
			out.println("PAN 10");
			assertEquals("ok", in.readLine());
			out.println("hello");
			assertEquals("NC", in.readLine());
		}
	}

	@Test
	void targetsServerStartsGameSession() throws Exception {
		try (Socket s = connect("com.ibm.java.socket.TargetsArrayTCPServer", 5047)) {
			PrintWriter out = new PrintWriter(s.getOutputStream(), true);
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
			out.println("ping ");
			assertEquals("NC", in.readLine());
			out.println("GSTR");
			// GSTR is answered with two lines: "ok", then "validhit".
			assertEquals("ok", in.readLine());
			assertEquals("validhit", in.readLine());
		}
	}
}
