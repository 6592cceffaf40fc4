/*
 * Checks that a listener registered on the API's locking data gets an event when the locking
 * parser reads a complete report into the same JVM data object.
 */
package com.ibm.java.diagnostics.healthcenter.api.locking;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.CharBuffer;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.healthcenter.api.locking.impl.LockingDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.locking.impl.LockingEventObject;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;
import com.ibm.java.diagnostics.healthcenter.locking.parser.LockingParser;

/**
 * A listener added to the API's locking data is told of each lock report the locking parser reads.
 */
class LockingEventListenerTest {

	@Test
	void parsedLockReportReachesListener() throws Exception {
		JVMDataImpl jvm = new JVMDataImpl("jvm");
		BlockingQueue<LockingEventObject> events = new ArrayBlockingQueue<LockingEventObject>(10);
		// The listener and the parser share this JVM data object; the listener only queues each
		// event.
		new LockingDataImpl(jvm).addLockingListener(events::add);

		new LockingParser().parse(CharBuffer.wrap("reportTime,1700000000000,IntervalTime,1000,"
				+ "javaMonitor,25,40,30,10,10,0,0,50,7,AppLock,reportcomplete,"), jvm, new OutputPropertiesImpl(jvm));

		// Waits up to ten seconds for the event; if none arrives, poll returns null and the next
		// line fails.
		LockingEventObject event = events.poll(10, TimeUnit.SECONDS);
		assertEquals("AppLock", event.getLockName());
		// 40 is the second number after javaMonitor in the report.
		assertEquals(40, event.getTotalGets());
		assertTrue(event.isJavaMonitor());
	}
}
