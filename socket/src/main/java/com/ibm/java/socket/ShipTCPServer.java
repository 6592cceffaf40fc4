/*
 * Runs a TCP command server on port 5045 of the local host address that answers each text line
 * from a single client with a reply code. main builds the server, prints its host and port, then
 * listen hands off to receiveData. receiveData blocks on accept for one connection and reads lines
 * until the client closes its stream. Each reply goes out through sendData. When that client
 * disconnects, main returns and the program ends.
 */
package com.ibm.java.socket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class ShipTCPServer {

	private ServerSocket server;


	public ShipTCPServer(String ipAddress) throws Exception {
		// Both branches bind to the local host; the given address is not used.
		if (ipAddress != null && !ipAddress.isEmpty()) 
			this.server = new ServerSocket(5045, 1, InetAddress.getLocalHost());
		else {
			this.server = new ServerSocket(5045,1,InetAddress.getLocalHost());
		}
		this.server.setPerformancePreferences(0, 1, 0);
	}


	private void receiveData() throws Exception {

		String data = null;
		Socket client = this.server.accept();

		BufferedReader in = new BufferedReader(
				new InputStreamReader(client.getInputStream()));		

		String clientAddress = client.getInetAddress().getHostAddress();	
		System.out.println("\r\nNew connection from " + clientAddress);

			while ( (data = in.readLine()) != null ) {
				System.out.println( "\r\nMessage from " + clientAddress + ": " + data );
				// FIRE is tested first, and matching is case-sensitive, so "fire" gets "NC".
				if (data.equals("FIRE")) {
					sendData(client, "fired");
				}
				else if (data.equals("ping") || data.equals("LSROFF") || data.equals("GSTR")|| data.equals("GG") || data.contains("PAN") || data.contains("TILT") || data.contains("LFT") || data.contains("RGT") || data.contains("UP") || data.contains("DWN") ) {
					sendData(client, "ok");
				}
				else {
					sendData(client, "NC");
				}
			}
	}

	private void sendData(Socket client, String data) throws Exception {

		// A new auto-flushing writer is made per reply, so println reaches the client at once; it
		// is never closed, because closing it would close the socket.
		PrintWriter out = new PrintWriter(client.getOutputStream(), true);
		out.println(data);
		System.out.println("\r\nSending message to client: " + data);

	}

	public InetAddress getSocketAddress() {
		return this.server.getInetAddress();
	}


	public int getPort() {
		return this.server.getLocalPort();
	}

	private void listen() throws Exception {
		receiveData();
	}

	public static void main(String[] args) throws Exception {
		// " " is non-empty, so the first constructor branch is taken.
		ShipTCPServer app = new ShipTCPServer(" ");

		System.out.println("\r\nRunning ShipServer: " + 
				"Host=" + app.getSocketAddress().getHostAddress() + 
				" Port=" + app.getPort());
		app.listen();
	}
}
