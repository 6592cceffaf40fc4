/*
 * make() creates a resource manager, two thread managers, a work counter, two ECI requests and an
 * ESI request, and holds them in the static keep array so they survive into the heap dump. The
 * WorkCounter counts are static fields, set when that class initializes.
 */
package com.ibm.ctg.server;

import java.util.Vector;

/** Test heap: a Gateway daemon's resource manager, thread managers, counters and requests. */
public class CtgHeap {
	static Object[] keep;

	public static void make() {
		keep = new Object[] { new CTGResourceMgr(), new ThreadManager("tcpHandler", 100, 1, 3, 1),
				new ThreadManager("statsapiWorker", 10, 2, 2, 0), new WorkCounter(),
				new ServerECIRequest("PAYROLL", "TRN1", false, 0, 0), new ServerECIRequest("LEDGER", null, true, 61441, 0),
				new ServerESIRequest() };
	}
}

class CTGResourceMgr {
	long gwyStartTime = 1700000000000L;
}

class ThreadManager {
	String strObjectsTitle;
	int maximumNoObjects, initialNoObjects, currentNoObjects, allocatedObjects = 7;
	Vector<Object> reusable = new Vector<Object>();

	ThreadManager(String title, int max, int init, int current, int reusable) {
		strObjectsTitle = title;
		maximumNoObjects = max;
		initialNoObjects = init;
		currentNoObjects = current;
		// Fills reusable with plain objects. tcpHandler ends with 3 current and 1 reusable, and
		// statsapiWorker with 2 current and 0 reusable; the statistics test expects 2 for both
		// CM_CALLOC and WT_CALLOC.
		for (int i = 0; i < reusable; i++) this.reusable.add(new Object());
	}
}

class WorkCounter {
	static int syncTxnCount = 5, syncFailCount = 1, syncTxnCurrentCount = 2, xaTxnCommitCount = 3, luwTxnRollbackCount = 4;
}

class ServerECIRequest {
	int iFlowVersion = 0x1000, Call_Type = 2, iGatewayRc, Cics_Rc;
	String Program, Server = "CICSA", Transid, Userid = "ALICE";
	long clientCtgCorrelator = 11, ctgCorrelator = 22, startTime = 1700000000000L;
	boolean returnFromServerTimeSet;

	/**
	 * complete sets returnFromServerTimeSet, so PAYROLL stays active while LEDGER, with return
	 * code 61441 and a null transid, counts as completed.
	 */
	ServerECIRequest(String program, String transid, boolean complete, int gatewayRc, int cicsRc) {
		Program = program;
		Transid = transid;
		returnFromServerTimeSet = complete;
		iGatewayRc = gatewayRc;
		Cics_Rc = cicsRc;
	}
}

class ServerESIRequest {
	int iFlowVersion = 0x2000, call_type = 1;
	String Server = "CICSB", Userid = "BOB";
	long clientCtgCorrelator = 33, ctgCorrelator = 44;
	boolean returnFromServerTimeSet;
}
