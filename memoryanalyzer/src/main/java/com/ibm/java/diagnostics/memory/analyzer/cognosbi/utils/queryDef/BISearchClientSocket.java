/*
 * Produces a one-line text description of a socket object found by fastResolve. The description
 * holds the local port, the remote address and the remote port. Each of the three values is read
 * in its own try block, so a missing field drops only its own part of the text. The record also
 * carries an HTML link to the socket's address and the frames held by searchOwnerObject.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/*
 * Search socket information: local port, remote address and port
 */
public class BISearchClientSocket extends BISearchRule {

	public BISearchClientSocket(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr, int nestedObject) {
		super(snapshot, componentName, classNames, classNamesRef, attr, nestedObject);
	}

	public BISearchClientSocket(ISnapshot snapshot, String componentName,
			List<String> classNames, List<String> classNamesRef, String attr) {
		super(snapshot, componentName, classNames, classNamesRef, attr);
	}

	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		IObject socket = fastResolve(object, true);
		
		if (socket != null){
			try{
				StringBuilder socketInfo = new StringBuilder();
				try{
					int localPort = MATHelper.resolveValueInt(socket, "localport");
					socketInfo.append("local 127.0.0.1:" + String.valueOf(localPort));
				} catch (NullPointerException e){
					// ignore
				}
				try{
					// The remote address is the int field "address" inside the object referenced
					// by the socket's own "address" field; COGNOSBIHelper.toIpAddress turns it
					// into text.
					int address = MATHelper.resolveValueRefInt(socket, Arrays.asList("address"), "address");
					socketInfo.append(", remote ");
					socketInfo.append(COGNOSBIHelper.toIpAddress(address));
				} catch (NullPointerException e){
					// ignore
				}	
				// If the address is missing but the port exists, the text ends with a bare ":port"
				// suffix.
				try{
					int port = MATHelper.resolveValueInt(socket, "port");
					socketInfo.append(":" + String.valueOf(port));
				} catch (NullPointerException e){
					// ignore
				}	

				// A record is created even when all three reads failed, leaving its text empty.
				soapValuePair = new SearchResultValuePair();
			    soapValuePair.addr = MATHelper.getObjectHtmlLink( socket.getObjectAddress(), MATHelper.toHex(socket.getObjectAddress()));
			    soapValuePair.text = socketInfo.toString();
				soapValuePair.frames = searchOwnerObject.getFrames();
			} catch (SnapshotException e) {
				soapValuePair = null;
			    e.printStackTrace();
			}
		}
		return soapValuePair;
	}

	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNamesRef, String attr) {
		return null;
	}
}
