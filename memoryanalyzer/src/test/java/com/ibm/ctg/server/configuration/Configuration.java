package com.ibm.ctg.server.configuration;

/** Test heap: the Gateway's configuration (product section, a TCP/IP server and a logical server). */
public class Configuration {
	/**
	 * The static array keeps these objects reachable, so they are still there when the heap is
	 * dumped with only live objects.
	 */
	static Object[] keep;

	public static void make() {
		keep = new Object[] { new Configuration(), new Server(), new LogicalServer() };
	}

	ProductSection productSection = new ProductSection();
}

class ProductSection {
	/**
	 * The overview shows these product values; the default server names the server section below.
	 */
	String applid = "CTGAPPL", applidQualifier = "NETQ", defaultServer = "CICSA";
}

class Server {
	/**
	 * The overview test expects "SECTION SERVER = CICSA" followed by the description and protocol
	 * lines built from these fields.
	 */
	String name = "CICSA", description = "Region A", protocol = "TCPIP", netname = "CTG0";
	boolean upperCaseSecurity = true, tcpKeepAlive;
	int connectTimeout, port = 7611, srvIdleTimeout = 30;
}

class LogicalServer {
	String logicalName = "PAY", server = "CICSA";
}
