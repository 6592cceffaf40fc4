/*
 * Starts an agent JVM and then runs MonitoringApi as a separate client program, reading the
 * client's output until it reports a class histogram event. The test passes when that line does
 * not carry a zero time. stop() kills the agent JVM and, if it was started, the client.
 */
package com.ibm.java.diagnostics.healthcenter.agent;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.healthcenter.monitoringapi.MonitoringApi;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** MonitoringApi, run as its own program, connects to a JVM started with the agent and gets a class histogram. */
class MonitoringApiTest {
	private final AgentTest agents = new AgentTest();
	private Process client;

	@AfterEach
	void stop() {
		agents.stop();
		if (client != null) {
			client.destroyForcibly();
		}
	}

	@Test
	void printsClassHistogramOfRunningAgent() throws Exception {
		// Waits for the agent's started line, so the client connects to a listening agent.
		agents.port(agents.start(List.of("-agentpath:" + AgentTest.library()), "60000"));
		client = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), MonitoringApi.class.getName()).redirectErrorStream(true).start();
		// Kills the client after 90 s, which closes its output and ends the read loop if no event
		// ever appears.
		CompletableFuture.delayedExecutor(90, TimeUnit.SECONDS).execute(client::destroyForcibly);
		String event = null;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(client.getInputStream()))) {
			// Stops at the first histogram event line or when the output ends. Any other line
			// leaves event null.
			for (String line; event == null && (line = r.readLine()) != null;) {
				event = line.contains("Received class histogram event") ? line : null;
			}
		}
		// the first event carries its report's time
		assertTrue(event != null && !event.contains("event: 0 :"), "no timed class histogram event: " + event);
	}
}
