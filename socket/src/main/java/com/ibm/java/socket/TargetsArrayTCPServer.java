/*
 * Runs a TCP command server on port 5047 of the local host address that answers each text line
 * from a single client. It serves one connection, reading lines until the client closes its
 * stream. Listed commands get "ok" and anything else "NC". "GSTR" also runs gamesession on the
 * same thread, which pushes timed hit messages to the client before the next line is read. Replies
 * go through sendData, which writes each message with an auto-flushing writer.
 */
package com.ibm.java.socket;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TargetsArrayTCPServer {

	private ServerSocket server;


	public TargetsArrayTCPServer(String ipAddress) throws Exception {
		// Both branches bind to the local host; the given address is not used.
		if (ipAddress != null && !ipAddress.isEmpty()) 
			this.server = new ServerSocket(5047, 1, InetAddress.getLocalHost());
		else {
			this.server = new ServerSocket(5047,1,InetAddress.getLocalHost());
		}
		this.server.setPerformancePreferences(0, 1, 0);
	}


	private void receiveData() throws Exception {

		String data = null;
		Socket client = this.server.accept();

		String clientAddress = client.getInetAddress().getHostAddress();	
		System.out.println("\r\nNew connection from " + clientAddress);

		BufferedReader in = new BufferedReader(
				new InputStreamReader(client.getInputStream()));		


		while ( (data = in.readLine()) != null ) {
			System.out.println( "\r\nMessage from " + clientAddress + ": " + data );

			// Only exact, case-sensitive matches count; "t_c" or "GSTR " gets "NC".
			if (data.equals("ping") || data.equals("GSTR") || data.equals("GG") 
					|| data.equals("T_AU")|| data.equals("T_AD") ||  data.equals("T_C") 
					||  data.equals("T_AX") || data.equals("T_T") ) {
				sendData(client, "ok");

				// The "ok" reply is already sent here, so the client sees "ok" before the first
				// "validhit".
				if (data.equals("GSTR") )
				{
					// This blocks the read loop for about 60 seconds (5 × 12 s); lines the client
					// sends meanwhile wait in the socket and are handled afterward.
					gamesession(client);
				}
			}
			else {
				sendData(client, "NC");
			}
		}

	}

	private void sendData(Socket client, String data) throws Exception {

		PrintWriter out = new PrintWriter(client.getOutputStream(), true);
		out.println(data);
		System.out.println("\r\nSending message to client: " + data);

	}
	
	// Simulated game session: five hits twelve seconds apart, then the end signal.
	private void gamesession(Socket client) throws Exception
	{
		for (int i = 0; i < 5; i++)
		{
			sendData(client, "validhit");
			// The sleep follows every hit including the fifth, so "validend" arrives 12 seconds
			// after the last hit.
			Thread.sleep(12000);
			
		}
		// The end signal is sent twice in a row.
		sendData(client, "validend");
		sendData(client, "validend");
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
		TargetsArrayTCPServer app = new TargetsArrayTCPServer(" ");

		System.out.println("\r\nRunning TargetsArrayServer: " + 
				"Host=" + app.getSocketAddress().getHostAddress() + 
				" Port=" + app.getPort());
		app.listen();
	}
}
