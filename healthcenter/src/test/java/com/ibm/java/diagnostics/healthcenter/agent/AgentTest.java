/*
 * Starts child JVMs that run this class's main, with the agent library loaded, and checks what the
 * agent serves: live data over JMX, exit when the program ends, port fallback, password and SSL
 * refusal, and late attach. builder assembles the command line and launch starts the process.
 * launch also starts a reader thread that pushes each port the agent prints into a queue, and
 * port() takes ports from that queue in the order they were reported. Every process is recorded so
 * stop() can kill it after each test. AgentApiTest and the other agent tests reuse these helpers
 * through their own instance.
 */
package com.ibm.java.diagnostics.healthcenter.agent;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import com.ibm.java.diagnostics.healthcenter.agent.lateattach.AttachAgent;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCLaunchMBean;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslRMIClientSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HCSslSocketFactory;
import com.ibm.java.diagnostics.healthcenter.agent.mbean.HealthCenterMBean;
import com.ibm.java.diagnostics.healthcenter.api.ConnectionProperties;
import com.ibm.java.diagnostics.healthcenter.api.HealthCenterJMXException;
import com.ibm.java.diagnostics.healthcenter.api.factory.HealthCenterFactory;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.management.JMX;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Starts JVMs with the agent (native stand-in from stubs/hc-agent-native) and reads their data. */
class AgentTest {
	/**
	 * The line the agent prints once it is listening. Group 1 holds the port digits.
	 */
	private static final Pattern STARTED = Pattern.compile("agent started on port (\\d+)");
	/**
	 * Every process started through launch, killed in stop().
	 */
	private final List<Process> processes = new ArrayList<>();

	/** The monitored program: sleeps for args[0] milliseconds. */
	public static void main(String[] args) throws InterruptedException {
		// The sleep length sets how long the monitored JVM lives, for example "2000" makes it end
		// after 2 s.
		Thread.sleep(Long.parseLong(args[0]));
	}

	@AfterEach
	void stop() {
		processes.forEach(Process::destroyForcibly);
	}

	@Test
	void agentServesLiveDataOverJmx() throws Exception {
		Process p = start(List.of("-agentpath:" + library()), "30000");
		try (JMXConnector c = connect(port(p), null)) {
			HealthCenterMBean hc = JMX.newMBeanProxy(c.getMBeanServerConnection(),
					new ObjectName("IBM:type=HCMBeanServer"), HealthCenterMBean.class);
			// The session number from startSession is passed to every getJMXData call. Sources are
			// addressed by their position in the live source list.
			int session = hc.startSession();
			List<Map<String, String>> sources = hc.getLiveSourceDetails();
			int environment = index(sources, "EnvironmentSource");
			int histogram = index(sources, "ClassHistogramSource");
			assertTrue(text(hc.getJMXData(environment, session)).contains("jar.version=99.99.99.29991231"));
			// The histogram source holds nothing until a request is sent through modify.
			assertEquals("", text(hc.getJMXData(histogram, session)), "histogram before it is requested");
			// Asks the histogram source, in this session, for a class histogram. The next read
			// must contain histogram rows.
			hc.modify(histogram, session, "request", "classhistogram");
			assertTrue(text(hc.getJMXData(histogram, session)).contains("@@chd@@,Ljava/lang/String;,"));
			assertTrue(text(hc.getJMXData(index(sources, "ThreadsSource"), session)).contains("@#main"));
		}
	}

	@Test
	void jvmWithAgentExitsWhenItsProgramEnds() throws Exception {
		// the JMX connector stops once only the JVM's own exit thread is left (on HotSpot "DestroyJavaVM")
		Process p = start(List.of("-agentpath:" + library()), "2000");
		// Waits for the started line, so the exit check below runs with the agent fully up.
		port(p);
		// The program sleeps 2000 ms. The JVM must then exit within 60 s despite the agent's
		// threads.
		assertTrue(p.waitFor(60, TimeUnit.SECONDS), "the JVM did not exit");
	}

	@Test
	void platformMBeanServerAgentTakesNextPortWhenStartPortIsInUse() throws Exception {
		// Holds a free port open for the whole test, so the agent cannot bind there and must move
		// on.
		try (ServerSocket taken = new ServerSocket(0)) {
			Process p = start(List.of("-agentpath:" + library() + "=port=" + taken.getLocalPort(),
					"-Dcom.ibm.java.diagnostics.healthcenter.use.platformmbeanserver=true"), "30000");
			int port = port(p);
			// The reported port must be above the one that is taken.
			assertTrue(port > taken.getLocalPort(), "agent port " + port);
			connect(port, null).close();
		}
	}

	@Test
	void passwordFileRefusesClientWithoutCredentials(@TempDir Path dir) throws Exception {
		// A user with a password, and an access entry granting that user readwrite.
		Path password = Files.writeString(dir.resolve("password"), "monitor secret\n");
		Path access = Files.writeString(dir.resolve("access"), "monitor readwrite\n");
		// Removes read permission for everyone, then gives it back to the owner only.
		password.toFile().setReadable(false, false);
		password.toFile().setReadable(true, true);
		Process p = start(List.of("-agentpath:" + library(),
				"-Dcom.ibm.java.diagnostics.healthcenter.agent.authentication.file=" + password,
				"-Dcom.ibm.java.diagnostics.healthcenter.agent.authorization.file=" + access), "30000");
		int port = port(p);
		// A raw JMX client without credentials is refused with SecurityException.
		assertThrows(SecurityException.class, () -> connect(port, null));
		// The API wraps the refusal in HealthCenterJMXException, whose message names the port and
		// asks for a user name.
		String refused = assertThrows(HealthCenterJMXException.class,
				() -> HealthCenterFactory.connect(new ConnectionProperties("127.0.0.1", port), false)).getMessage();
		assertTrue(refused.contains(" port " + port + " needs a user name"), refused);
		// The same user and password from the password file are accepted.
		try (JMXConnector c = connect(port, new String[] { "monitor", "secret" })) {
			assertTrue(c.getMBeanServerConnection().isRegistered(new ObjectName("IBM:type=HCMBeanServer")));
		}
	}

	@Test
	void sslAgentRefusesPlainClient(@TempDir Path dir) throws Exception {
		// keytool creates a PKCS12 store holding an RSA key pair. The same store serves as the
		// agent's key store and its trust store.
		String store = dir.resolve("agent.p12").toString();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
				"agent", "-keyalg", "RSA", "-dname", "CN=localhost", "-storetype", "PKCS12", "-keystore", store,
				"-storepass", "secret12").inheritIO().start();
		assertEquals(0, keytool.waitFor());
		String prefix = "-Dcom.ibm.java.diagnostics.healthcenter.agent.ssl.";
		Process p = start(List.of("-agentpath:" + library(), prefix + "keyStore=" + store,
				prefix + "keyStorePassword=secret12", prefix + "trustStore=" + store,
				prefix + "trustStorePassword=secret12"), "30000");
		int port = port(p);
		// A plain RMI client cannot talk to the SSL agent and fails with an IOException.
		assertThrows(java.io.IOException.class, () -> connect(port, null));
		// The client's SSL settings must be set before connecting. HCSslRMIClientSocketFactory,
		// passed under the RMI socket factory key, then makes the connection over SSL.
		HCSslSocketFactory.setSSLValues(store, "secret12", null);
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
		try (JMXConnector c = JMXConnectorFactory.connect(url,
				Map.of("com.sun.jndi.rmi.factory.socket", new HCSslRMIClientSocketFactory()))) {
			assertTrue(c.getMBeanServerConnection().isRegistered(new ObjectName("IBM:type=HCMBeanServer")));
		}
	}

	@Test
	void lateAttachLoadsAgentIntoRunningJvm() throws Exception {
		// The target JVM starts without the agent. Its LD_LIBRARY_PATH gets the library's
		// directory, because the attach step below names no library path.
		ProcessBuilder target = builder(List.of(), "30000");
		target.environment().put("LD_LIBRARY_PATH", new File(library()).getParent());
		Process p = launch(target);
		Thread.sleep(2000); // the attach listener answers once the JVM is up
		// AttachAgent targets the JVM by process ID, with no retries and the JRMP transport. An
		// exit code of 0 means the load succeeded.
		Process attach = launch(new ProcessBuilder(java(), "-cp", classPath(), AttachAgent.class.getName(),
				"ID=" + p.pid(), "-noretry", "-Dcom.ibm.java.diagnostics.healthcenter.agent.transport=JRMP"));
		assertTrue(attach.waitFor(60, TimeUnit.SECONDS));
		assertEquals(0, attach.exitValue());
		// The port comes from the target's output, because the agent starts inside the target JVM.
		connect(port(p), null).close();
	}

	static String library() {
		// <module>/<build dir>/classes -> ../stubs/hc-agent-native/<build dir>/libhealthcenter.so
		File classes = new File(HCLaunchMBean.class.getProtectionDomain().getCodeSource().getLocation().getPath());
		// For example, classes at /w/healthcenter/target/classes give
		// /w/stubs/hc-agent-native/target/libhealthcenter.so.
		File buildDir = classes.getParentFile();
		File lib = new File(buildDir.getParentFile().getParentFile(),
				"stubs/hc-agent-native/" + buildDir.getName() + "/libhealthcenter.so");
		// A missing library skips the test (an assumption failure) instead of failing it.
		assumeTrue(lib.exists(), "build stubs/hc-agent-native first: " + lib);
		return lib.getAbsolutePath();
	}

	private static String java() {
		return System.getProperty("java.home") + "/bin/java";
	}

	private static String classPath() {
		// Joins the main classes and the test classes, so the child can load the agent's Java
		// classes and this class's main.
		return HCLaunchMBean.class.getProtectionDomain().getCodeSource().getLocation().getPath() + File.pathSeparator
				+ AgentTest.class.getProtectionDomain().getCodeSource().getLocation().getPath();
	}

	ProcessBuilder builder(List<String> options, String sleep) {
		// java.rmi.server.hostname makes the agent's RMI stubs name the loopback host, which the
		// JMX URLs in these tests use.
		List<String> command = new ArrayList<>(Arrays.asList(java(), "-Djava.rmi.server.hostname=127.0.0.1",
				"-Dcom.ibm.java.diagnostics.healthcenter.agent.transport=JRMP"));
		command.addAll(options);
		// The options go before -cp, so they act as JVM options. The sleep time is the program's
		// only argument.
		command.addAll(List.of("-cp", classPath(), AgentTest.class.getName(), sleep));
		return new ProcessBuilder(command);
	}

	Process start(List<String> options, String sleep) throws Exception {
		return launch(builder(options, sleep));
	}

	/**
	 * Shared by every process that this instance launches, so port() returns whichever report came
	 * first. Each test starts only one process that reports a port. The queue holds four unread
	 * ports; a fifth add throws, which ends that process's reader.
	 */
	private final BlockingQueue<String> ports = new ArrayBlockingQueue<>(4);

	Process launch(ProcessBuilder pb) throws Exception {
		// Merges stderr into stdout, so the started line is seen on either stream.
		Process p = pb.redirectErrorStream(true).start();
		processes.add(p);
		// Reads the output until it closes. Draining the output also stops the child from blocking
		// on a full pipe.
		Thread reader = new Thread(() -> {
			try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
				for (String line; (line = r.readLine()) != null;) {
					Matcher m = STARTED.matcher(line);
					if (m.find()) {
						ports.add(m.group(1));
					}
				}
			} catch (Exception e) {
				// process ended
			}
		});
		// A daemon thread, so an unfinished reader does not keep the test JVM alive.
		reader.setDaemon(true);
		reader.start();
		return p;
	}

	int port(Process p) throws InterruptedException {
		// Waits up to 60 s for a report. A null result fails the test with the message below.
		String port = ports.poll(60, TimeUnit.SECONDS);
		assertTrue(port != null, "agent did not report its port");
		return Integer.parseInt(port);
	}

	private static JMXConnector connect(int port, String[] credentials) throws Exception {
		JMXServiceURL url = new JMXServiceURL("service:jmx:rmi:///jndi/rmi://127.0.0.1:" + port + "/jmxrmi");
		// Null credentials send no environment map. Otherwise the user and password array go under
		// JMXConnector.CREDENTIALS.
		return JMXConnectorFactory.connect(url,
				credentials == null ? null : Map.of(JMXConnector.CREDENTIALS, credentials));
	}

	private static int index(List<Map<String, String>> sources, String name) {
		for (int i = 0; i < sources.size(); i++) {
			// Returns the position of the first source whose "name" entry matches. If none
			// matches, it throws an AssertionError that lists the sources.
			if (name.equals(sources.get(i).get("name"))) {
				return i;
			}
		}
		throw new AssertionError(name + " not in " + sources);
	}

	private static String text(byte[] data) {
		// Decodes using the platform default charset.
		return new String(data);
	}
}
