/*
 * Checks the API's MQTT path through a local mosquitto broker. Each test starts the broker on a
 * free port found by briefly opening a ServerSocket. apiReadsAgentThroughBroker points an agent at
 * that broker and reads its version through a topic-named connection. scanEndsWhenNoAgentAnswers
 * scans with no agent and must get an empty result within 30 s. Both tests are skipped when the
 * broker binary is not executable.
 */
package com.ibm.java.diagnostics.healthcenter.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The API's MQTT connection reaches the agent through a local broker (Debian mosquitto). */
class MqttAgentTest {
	private static final String MOSQUITTO = "/usr/sbin/mosquitto";
	private Process broker;
	private final AgentTest agents = new AgentTest();

	@AfterEach
	void stop() {
		agents.stop();
		if (broker != null) {
			broker.destroyForcibly();
		}
	}

	@Test
	void apiReadsAgentThroughBroker() throws Exception {
		// Skips instead of failing on machines without the broker.
		assumeTrue(new File(MOSQUITTO).canExecute(), "mosquitto is not installed");
		int port;
		// The socket is closed right away, so the broker can bind the port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		broker = new ProcessBuilder(MOSQUITTO, "-p", Integer.toString(port)).start();
		// The agent publishes to the broker at that port. The JVM lives for 60000 ms.
		Process agent = agents.start(List.of("-agentpath:" + AgentTest.library(),
				"-Dcom.ibm.java.diagnostics.healthcenter.mqtt.broker=127.0.0.1:" + port), "60000");
		// Waiting for the started line ensures the agent is up before the client subscribes.
		agents.port(agent);

		ConnectionProperties props = new ConnectionProperties("127.0.0.1", port);
		props.setMQTTConnection();
		// The agent's name as the client addresses it: for process 1234 on host h,
		// "ibm/healthcenter/1234(1234@h)".
		String name = "ibm/healthcenter/" + agent.pid() + "(" + agent.pid() + "@"
				+ InetAddress.getLocalHost().getHostName() + ")";
		HealthCenter hc = HealthCenterFactory.connect(props, name);
		String version = null;
		// Polls up to 60 times, 500 ms apart, so waits about 30 s for the version.
		for (int i = 0; i < 60 && version == null; i++) {
			TimeUnit.MILLISECONDS.sleep(500);
			version = hc.getEnvironmentData().getHealthCenterAgentVersion();
		}
		assertEquals("99.99.99.29991231", version);
		hc.endMonitoring();
	}

	@Test
	void scanEndsWhenNoAgentAnswers() throws Exception {
		assumeTrue(new File(MOSQUITTO).canExecute(), "mosquitto is not installed");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		broker = new ProcessBuilder(MOSQUITTO, "-p", Integer.toString(port)).start();
		// Tries to connect up to 100 times, 100 ms apart, so the broker gets about 10 s to accept
		// connections before the scan starts.
		for (int i = 0; i < 100; i++) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				break;
			} catch (IOException e) {
				TimeUnit.MILLISECONDS.sleep(100);
			}
		}
		ConnectionProperties props = new ConnectionProperties("127.0.0.1", port);
		props.setMQTTConnection();
		// The broker is up but no agent replies to the identify request: the search ends empty.
		int[] found = assertTimeoutPreemptively(Duration.ofSeconds(30), () -> HealthCenterFactory.scanForPort(props, 1, true));
		assertEquals(0, found.length);
	}
}
