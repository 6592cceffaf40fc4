/*
 * Runs JVMs that load the agent library and drives the public API against them in three ways: a
 * JMX connection found by port scan, a headless .hcd file, and in-process or auto-scanning clients
 * in a child JVM. The test methods launch monitored programs through a shared AgentTest, which
 * tracks the processes and the ports they report. This class's own main is the client program that
 * assertClientEnds starts in a separate JVM. Success means the client prints the agent version and
 * then exits with code 0. Conditions that change asynchronously are polled with waitFor.
 */
package com.ibm.java.diagnostics.healthcenter.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenter;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;
import com.ibm.java.diagnostics.healthcenter.api.vmcontrol.VMControl;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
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
	/**
	 * The agent version string that every connection is expected to report.
	 */
	private static final String VERSION = "99.99.99.29991231";
	/**
	 * Launches the monitored JVMs and collects their reported ports. stop() kills every JVM it
	 * started after each test.
	 */
	private final AgentTest agents = new AgentTest();

	/**
	 * Client program: connects in-process, or with auto-scan from the port args[0], prints the agent version and
	 * ends monitoring (the JVM then ends).
	 */
	public static void main(String[] args) throws Exception {
		HealthCenter hc = args.length == 0 ? HealthCenterFactory.connect()
				: HealthCenterFactory.connect(new ConnectionProperties("localhost", Integer.parseInt(args[0])), true);
		// The version stays null until the environment data arrives, so the client polls before
		// printing it.
		waitFor(() -> hc.getEnvironmentData().getHealthCenterAgentVersion() != null);
		System.out.println("agent " + hc.getEnvironmentData().getHealthCenterAgentVersion());
		// After this call the JVM must be able to exit. assertClientEnds checks this through the
		// exit code.
		hc.endMonitoring();
	}

	@AfterEach
	void stop() {
		agents.stop();
	}

	@Test
	void scanConnectAndControlVm(@TempDir Path dir) throws Exception {
		// The working directory is the temporary directory, so the heap dump triggered later is
		// looked for there. The program sleeps 60000 ms, which keeps it alive for the whole test.
		Process p = agents.launch(agents.builder(List.of("-agentpath:" + AgentTest.library()), "60000").directory(dir.toFile()));
		int port = agents.port(p);
		// The host and start port that the scan begins from.
		ConnectionProperties props = new ConnectionProperties("127.0.0.1", 1972);
		// The scan passes only if its results include the port the agent printed.
		assertTrue(Arrays.stream(HealthCenterFactory.scanForPort(props, 20, false)).anyMatch(found -> found == port));

		HealthCenter hc = HealthCenterFactory.connect(new ConnectionProperties("127.0.0.1", port));
		// Waiting for the exact version proves that data is flowing over the connection before the
		// test uses VM control.
		waitFor(() -> VERSION.equals(hc.getEnvironmentData().getHealthCenterAgentVersion()));
		VMControl vm = hc.getVMControl();
		// Collection starts enabled. The setting changes asynchronously, so the test waits for
		// each state instead of reading it once.
		waitFor(vm::isThreadsDataCollectionEnabled);
		vm.setThreadDataCollectionEnabled(false);
		waitFor(() -> !vm.isThreadsDataCollectionEnabled());
		assertTrue(vm.triggerHeapDump());
		// Exactly one .hprof file must appear in the working directory.
		waitFor(() -> dir.toFile().listFiles((d, name) -> name.endsWith(".hprof")).length == 1);
		hc.endMonitoring();
	}

	@Test
	void connectFileReadsHeadlessOutput(@TempDir Path dir) throws Exception {
		// In headless mode the agent writes its recording into the output directory. The program
		// sleeps 3000 ms and then ends, which closes the file.
		Process p = agents.start(List.of("-agentpath:" + AgentTest.library() + "=level=headless",
				"-Dcom.ibm.java.diagnostics.healthcenter.headless.output.directory=" + dir), "3000");
		// The JVM must have exited within 60 s before the .hcd file is read.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS));
		File[] hcd = dir.toFile().listFiles((d, name) -> name.endsWith(".hcd"));
		// Opens the first recording found and reads it as a file connection, with no live agent.
		HealthCenter hc = HealthCenterFactory.connect(hcd[0]);
		assertEquals(VERSION, hc.getEnvironmentData().getHealthCenterAgentVersion());
		assertTrue(hc.getEnvironmentData().getProcessorCount() > 0);
		hc.endMonitoring();
	}

	@Test
	void inProcessClientEndsAfterEndMonitoring() throws Exception {
		// No client arguments, so main connects in-process to the agent loaded into the client JVM
		// itself.
		assertClientEnds(List.of("-agentpath:" + AgentTest.library() + "=level=inprocess"));
	}

	@Test
	void autoScanFindsAgentOnLaterPortAndClientEndsAfterEndMonitoring() throws Exception {
		// The agent is asked to start at port 2040 and reports the port it actually took.
		int port = agents.port(agents.start(List.of("-agentpath:" + AgentTest.library() + "=port=2040"), "60000"));
		// The scan starts three ports below the agent. If the agent took 2040, the scan begins at
		// 2037 and must step forward to find it.
		assertClientEnds(List.of(), String.valueOf(port - 3));
	}

	private static void assertClientEnds(List<String> options, String... args) throws Exception {
		// Runs this class's main in a new JVM, with the given JVM options followed by the test
		// class path.
		List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java"));
		command.addAll(options);
		command.addAll(List.of("-cp", System.getProperty("java.class.path"), AgentApiTest.class.getName()));
		command.addAll(List.of(args));
		// Merging stderr into stdout lets the assertion message show everything the client
		// printed.
		Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
		// Kills the client after 60 s. Reading its output then ends, and the non-zero exit fails
		// the test instead of hanging it.
		CompletableFuture.delayedExecutor(60, TimeUnit.SECONDS).execute(p::destroyForcibly);
		// Blocks until the client's output closes, normally when its JVM exits.
		String output = new String(p.getInputStream().readAllBytes());
		assertTrue(output.contains("agent " + VERSION), output);
		// Exit code 0 shows the client ended by itself after endMonitoring.
		assertEquals(0, p.waitFor(), "the client JVM did not end after endMonitoring: " + output);
	}

	private static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Checks up to 120 times, 500 ms apart, so gives up after about 60 s.
		for (int i = 0; i < 120 && !condition.getAsBoolean(); i++) {
			TimeUnit.MILLISECONDS.sleep(500);
		}
		// Evaluates the condition once more, so a condition that became true on the last sleep
		// still passes.
		assertTrue(condition.getAsBoolean(), "timed out");
	}
}
