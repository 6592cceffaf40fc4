package com.ibm.java.diagnostics.healthcenter.agent;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The agent serves its providers through a local MQTT broker (Debian mosquitto). */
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
	void agentAnswersIdentifyAndPublishesProviders() throws Exception {
		assumeTrue(new File(MOSQUITTO).canExecute(), "mosquitto is not installed");
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		broker = new ProcessBuilder(MOSQUITTO, "-p", Integer.toString(port)).start();
		Process agent = agents.start(List.of("-agentpath:" + AgentTest.library(),
				"-Dcom.ibm.java.diagnostics.healthcenter.mqtt.broker=127.0.0.1:" + port), "30000");
		agents.port(agent);

		Map<String, String> received = new ConcurrentHashMap<>();
		MqttClient client = new MqttClient("tcp://127.0.0.1:" + port, "HC_test", null);
		for (int i = 0; !client.isConnected(); i++) {
			try {
				client.connect();
			} catch (Exception e) {
				assertTrue(i < 50, "broker did not start");
				TimeUnit.MILLISECONDS.sleep(100);
			}
		}
		client.subscribe("ibm/healthcenter/#", (topic, message) -> received.put(topic, new String(message.getPayload())));
		String agentTopic = "ibm/healthcenter/" + agent.pid();
		String id = null;
		for (int i = 0; i < 100 && !agentTopic.equals(id); i++) {
			client.publish("ibm/healthcenter/identify", new MqttMessage());
			TimeUnit.MILLISECONDS.sleep(200);
			id = received.get("ibm/healthcenter/id");
		}
		assertTrue(agentTopic.equals(id), "no reply to identify: " + id);
		String commands = "ibm/healthcenter/agent/" + agent.pid() + "/";
		client.publish(commands + "datasources", new MqttMessage("HC_test".getBytes()));
		client.publish(commands + "history", new MqttMessage("HC_test".getBytes()));
		for (int i = 0; i < 100 && !received.containsKey(agentTopic + "/cpu"); i++) {
			TimeUnit.MILLISECONDS.sleep(100);
		}
		assertTrue(received.get(agentTopic + "/HC_test/datasource").contains("#Configuration saved by"));
		assertTrue(received.get(agentTopic + "/HC_test/history/environment").contains("jar.version="));
		assertTrue(received.get(agentTopic + "/cpu").startsWith("startCPU@#"));
		client.disconnect();
		client.close();
	}
}
