/*
 * Describes a socket object from the heap by its local and remote endpoints. search finds the
 * socket with fastResolve and reads the int addresses from localAddress.addr.address and
 * remoteAddress.addr.address. It reads the ports from localAddress.port and remoteAddress.port. It
 * then formats them as "local <ip>:<port>, remote <ip>:<port>", converting each address with
 * COGNOSBIHelper.toIpAddress.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi.utils.queryDef;

import com.ibm.java.diagnostics.memory.analyzer.cognosbi.COGNOSBIHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.Arrays;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Get a socket object and resolve it as IP, port address
 */
public class BISearchServerSocket extends BISearchRule {
	public BISearchServerSocket(ISnapshot snapshot, String componentName,
			List<String>classNames, 
			List<String>classNamesRef,
			String attr) {
		super(snapshot, componentName, classNames,
				classNamesRef, attr);
		
	}
	/**
	 * Lets the caller choose the nesting depth of the owner walk instead of the default.
	 */
	public BISearchServerSocket(ISnapshot snapshot, String componentName,
			List<String>classNames, 
			List<String>classNamesRef,
			String attr,
			int nestedObj) {
		super(snapshot, componentName, classNames,
				classNamesRef, attr, nestedObj);
		
	}
	@Override
	public SearchResultValuePair search(IObject object) throws Exception {
		SearchResultValuePair soapValuePair = null;
		IObject socketObj = fastResolve(object, false);
		if (socketObj != null) {
			try {
				StringBuilder socketInfo = new StringBuilder();
				try {
					List<String> resolveSequeue = Arrays.asList(
							"localAddress", "addr"); 
					int localAddress = MATHelper.resolveValueRefInt(socketObj, resolveSequeue, "address");
									
    			            int localPort = 0;
					
    		                resolveSequeue = Arrays.asList(
					"localAddress"); 
    			                localPort = MATHelper.resolveValueRefInt(socketObj, resolveSequeue, "port");

					resolveSequeue = Arrays.asList(
							"remoteAddress", "addr"); 
					int remoteAddress = MATHelper.resolveValueRefInt(socketObj, resolveSequeue, "address");

    			            int remotePort = 0;
					resolveSequeue = Arrays.asList(
							"remoteAddress"); 
    			                remotePort = MATHelper.resolveValueRefInt(socketObj, resolveSequeue, "port");

					socketInfo.append("local ");
					socketInfo.append(COGNOSBIHelper.toIpAddress(localAddress)+":");
					socketInfo.append(String.valueOf(localPort));
					socketInfo.append(", remote ");
					socketInfo.append(COGNOSBIHelper.toIpAddress(remoteAddress)+":");
					socketInfo.append(String.valueOf(remotePort));
					// The result is created only after all four values have resolved, so a
					// NullPointerException from any lookup makes the method return null.
					soapValuePair = new SearchResultValuePair();
					soapValuePair.addr = MATHelper
							.getObjectHtmlLink(socketObj.getObjectAddress(),
									MATHelper.toHex(socketObj.getObjectAddress()));
					soapValuePair.text = socketInfo.toString();
					soapValuePair.frames = searchOwnerObject.getFrames();

				}catch(NullPointerException ne){
				}
			} catch (SnapshotException e) {
				soapValuePair = null;
				e.printStackTrace();
				System.out.println("Hello");
			}
		}
		return soapValuePair;

	}
	@Override
	protected String resolvObjectAsString(IObject ownerObject,
			List<String> classNames, String attr) {
		return null;
	}
	
}
