/*
 * Runs a small Node.js profile through the parser and checks the one profiling event that a
 * listener receives. The listener is added through a ProfilingDataImpl built on the same
 * JVMDataImpl that is passed to parse. Each event is added to a queue, and the test polls that
 * queue.
 */
package com.ibm.java.diagnostics.healthcenter.profiling.parser.nodejs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

import com.ibm.java.diagnostics.common.datamodel.impl.properties.OutputPropertiesImpl;
import com.ibm.java.diagnostics.healthcenter.api.profiling.impl.ProfilingDataImpl;
import com.ibm.java.diagnostics.healthcenter.api.profiling.impl.ProfilingEventObject;
import com.ibm.java.diagnostics.healthcenter.impl.marshalling.data.JVMDataImpl;

/**
 * A listener added to the API's profiling data is told of each sampled stack of a Node.js profile
 * when its End row is read, leaf first and without the synthetic root.
 */
class NodeProfilingParserTest {

	@Test
	void endRowSendsSampledStack() throws Exception {
		JVMDataImpl jvm = new JVMDataImpl("jvm");
		BlockingQueue<ProfilingEventObject> events = new ArrayBlockingQueue<ProfilingEventObject>(10);
		// The listener must be added before parse runs, because the event is sent while the End
		// row is being read.
		new ProfilingDataImpl(jvm).addProfilingListener(events::add);

		new NodeProfilingParser().parse(null, new String[] {
				"NodeProfData,Start,1700000000000",
				"NodeProfData,Node,1,0,,(root),0,0",
				"NodeProfData,Node,2,1,/app/server.js,handle,10,0",
				"NodeProfData,Node,3,2,/app/server.js,work,20,3",
				"NodeProfData,End" }, jvm, new OutputPropertiesImpl(jvm));

		// A timed poll returns null if no event arrives in ten seconds, so the test fails at
		// assertNotNull instead of hanging.
		ProfilingEventObject event = events.poll(10, TimeUnit.SECONDS);
		assertNotNull(event);
		assertEquals(1700000000000L, event.getEventTime());
		assertEquals("work()", event.getMethod().getShortName());
		// Node rows give the node id and then the parent id: node 3's parent is 2, and 2's parent
		// is the root 1, so there are two frames.
		assertEquals(2, event.getCallStack().length);
		assertEquals("work()", event.getCallStack()[0].getShortName());
		assertEquals("handle()", event.getCallStack()[1].getShortName());
	}
}
