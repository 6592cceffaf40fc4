package com.ibm.java.diagnostics.healthcenter.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;
import com.ibm.java.diagnostics.healthcenter.api.vmcontrol.VMControl;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The API's JMX, file and in-process connections on JVMs started with the agent. */
class AgentApiTest {
	private static final String VERSION = "99.99.99.29991231";
	private final AgentTest agents = new AgentTest();

	/** In-process program: connects to the agent in its own JVM and prints the agent version. */
	public static void main(String[] args) throws Exception {
		HealthCenter hc = HealthCenterFactory.connect();
		waitFor(() -> hc.getEnvironmentData().getHealthCenterAgentVersion() != null);
		System.out.println("in-process agent " + hc.getEnvironmentData().getHealthCenterAgentVersion());
		System.exit(0);
	}

	@AfterEach
	void stop() {
		agents.stop();
	}

	@Test
	void scanConnectAndControlVm(@TempDir Path dir) throws Exception {
		Process p = agents.launch(agents.builder(List.of("-agentpath:" + AgentTest.library()), "60000").directory(dir.toFile()));
		int port = agents.port(p);
		ConnectionProperties props = new ConnectionProperties("127.0.0.1", 1972);
		assertTrue(Arrays.stream(HealthCenterFactory.scanForPort(props, 20, false)).anyMatch(found -> found == port));

		HealthCenter hc = HealthCenterFactory.connect(new ConnectionProperties("127.0.0.1", port));
		waitFor(() -> VERSION.equals(hc.getEnvironmentData().getHealthCenterAgentVersion()));
		VMControl vm = hc.getVMControl();
		waitFor(vm::isThreadsDataCollectionEnabled);
		vm.setThreadDataCollectionEnabled(false);
		waitFor(() -> !vm.isThreadsDataCollectionEnabled());
		assertTrue(vm.triggerHeapDump());
		waitFor(() -> dir.toFile().listFiles((d, name) -> name.endsWith(".hprof")).length == 1);
		hc.endMonitoring();
	}

	@Test
	void connectFileReadsHeadlessOutput(@TempDir Path dir) throws Exception {
		Process p = agents.start(List.of("-agentpath:" + AgentTest.library() + "=level=headless",
				"-Dcom.ibm.java.diagnostics.healthcenter.headless.output.directory=" + dir), "3000");
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		File[] hcd = dir.toFile().listFiles((d, name) -> name.endsWith(".hcd"));
		HealthCenter hc = HealthCenterFactory.connect(hcd[0]);
		assertEquals(VERSION, hc.getEnvironmentData().getHealthCenterAgentVersion());
		assertTrue(hc.getEnvironmentData().getProcessorCount() > 0);
		hc.endMonitoring();
	}

	@Test
	void inProcessConnect() throws Exception {
		Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
				"-agentpath:" + AgentTest.library() + "=level=inprocess", "-cp", System.getProperty("java.class.path"),
				AgentApiTest.class.getName()).redirectErrorStream(true).start();
		CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(p::destroyForcibly);
		boolean connected = false;
		try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
			for (String line; !connected && (line = r.readLine()) != null;) {
				connected = line.equals("in-process agent " + VERSION);
			}
		} finally {
			p.destroyForcibly();
		}
		assertTrue(connected);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
			TimeUnit.MILLISECONDS.sleep(500);
		}
		assertTrue(condition.getAsBoolean(), "timed out");
	}
}
