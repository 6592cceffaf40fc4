/*
 * Serializes real DRSCacheMsgImpl objects with Java serialization and stores the bytes as byte
 * arrays in a built heap. Each array becomes the message of one of three ACCallback work items on
 * an HA manager WorkQueue. The queue queries decode these bytes to count replication messages by
 * cause, action and cache instance. deserialize_byte_array writes one message's object tree to a
 * file. A separate heap covers the bulletin board and core group custom properties.
 */
package com.ibm.java.diagnostics.memory.analyzer.was;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.ibm.ws.cache.InvalidateByIdEvent;
import com.ibm.ws.drs.message.DRSCacheMsgImpl;

/** The HA manager's work queue, with replication messages read from the serialized bytes it holds. */
class HAManagerTest {
	static WasHeap h;
	/**
	 * Set on each pass of the setup loop, so it ends as the address of the third message
	 * (sessionCache, cause 3), whose values the deserialize test looks for.
	 */
	static long message;

	/**
	 * try-with-resources closes the ObjectOutputStream, flushing it, before toByteArray reads the
	 * full stream.
	 */
	static byte[] serialize(Object o) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			out.writeObject(o);
		}
		return bytes.toByteArray();
	}

	/** An update of the cache instance whose one entry was invalidated for the given cause. */
	static byte[] drsMessage(String instance, int cause) throws Exception {
		InvalidateByIdEvent event = new InvalidateByIdEvent();
		event.id = "/orders/42";
		event.causeOfInvalidation = cause;
		event.source = 1;
		HashMap<Object, Object> events = new HashMap<Object, Object>();
		events.put("/orders/42", event);
		HashMap<Object, Object> value = new HashMap<Object, Object>();
		// The cast boxes the key as a Short, so it serializes as java.lang.Short rather than
		// Integer.
		value.put((short) 5, events);
		DRSCacheMsgImpl msg = new DRSCacheMsgImpl();
		msg.action = 3;
		msg.agentID = "agent-1";
		msg.drsInstanceName = instance;
		msg.serverId = "cell01\\node01\\server2";
		msg.objValue = value;
		return serialize(msg);
	}

	@BeforeAll
	static void heap() throws Exception {
		h = new WasHeap(new Date());
		h.cls("com.ibm.ws.hamanager.impl.WorkQueue", "java.lang.Object", "ivWorkItems");
		h.cls("com.ibm.ws.hamanager.agent.AgentClassImpl$ACCallback", "java.lang.Object", "int ivOperation", "ivSender",
				"ivMessage", "ivUserCallbackName");
		h.cls("com.ibm.ws.hamanager.impl.ServerIdentity", "java.lang.Object", "ivServerName");
		long sender = h.obj("com.ibm.ws.hamanager.impl.ServerIdentity", "ivServerName", "server2");
		long[] items = new long[3];
		for (int i = 0; i < items.length; i++) {
			// Items 0 and 1 get baseCache with cause 2, and item 2 gets sessionCache with cause 3.
			// The analysis is therefore expected to count 2 LRU and 1 TIMEOUT, and 2 baseCache and
			// 1 sessionCache.
			message = h.bytes(drsMessage(i < 2 ? "baseCache" : "sessionCache", i < 2 ? 2 : 3));
			// All three items share one sender and are named for the DRS callback.
			items[i] = h.obj("com.ibm.ws.hamanager.agent.AgentClassImpl$ACCallback", "ivOperation", 11, "ivSender", sender,
					"ivMessage", message, "ivUserCallbackName", "DRSCallback");
		}
		h.root(h.obj("com.ibm.ws.hamanager.impl.WorkQueue", "ivWorkItems", h.list(items)));
		h.finish();
	}

	@Test
	void workQueueItemsAndReplicationMessages() throws Exception {
		String items = h.run("work_queue_items");
		// One row per work item.
		assertTrue(items.lines().filter(l -> l.startsWith("com.ibm.ws.hamanager.agent.AgentClassImpl$ACCallback @")).count() == 3, items);
		String analysis = h.run("ham_work_queue_analysis -analyzeAgentCallbackData true");
		assertTrue(analysis.contains("LRU | 2") && analysis.contains("TIMEOUT | 1"), analysis);
		assertTrue(analysis.contains("update_entry | 3"), analysis);
		assertTrue(analysis.contains("baseCache | 2") && analysis.contains("sessionCache | 1"), analysis);
		String internal = h.run("work_queue_analysis_internal -analyzeAgentCallbackData true");
		assertTrue(internal.contains("LRU | 2") && internal.contains("update_entry | 3"), internal);
	}

	@Test
	void deserializeWritesTheObjectTree(@TempDir File dir) throws Exception {
		File out = new File(dir, "message.txt");
		// Writes the third message, the one held in message, as an object tree.
		assertTrue(h.run("deserialize_byte_array -object " + h.hex(message) + " -outputFile " + out).startsWith("Wrote to file"));
		String text = Files.readString(out.toPath());
		assertTrue(text.contains("drsInstanceName = \"sessionCache\""), text);
		assertTrue(text.contains("causeOfInvalidation = 3") && text.contains("id = \"/orders/42\""), text);
	}

	/** On a server that is no coordinator: the local bulletin board, and the core group's custom properties. */
	@Test
	void boardSubjectsAndCoreGroupProperties() throws Exception {
		WasHeap h = new WasHeap(new Date());
		// Marks this server as no active coordinator, which the bulletin board report prints as
		// false.
		h.root(h.obj("com.ibm.ws.hamanager.coordinator.impl.CoordinatorImpl$ActiveCoordinatorManager", "ivIsActiveCoordinator", false));
		long subject = h.obj("com.ibm.ws.hamanager.bboard.SubjectInfo", "ivBoardName", "WLM", "ivSubject", "CLUSTER_DATA");
		// Two servers posted to the subject, so its row counts 2.
		long posts = h.obj("com.ibm.ws.hamanager.bboard.SubjectPosts", "ivPosts",
				h.map(h.str("server1"), h.obj("com.ibm.ws.hamanager.bboard.BulletinBoardPost"), h.str("server2"), h.obj("com.ibm.ws.hamanager.bboard.BulletinBoardPost")));
		// A TreeMap with a single root entry whose left and right children are 0, a null
		// reference, so the board holds exactly one subject.
		long tree = h.obj("java.util.TreeMap", "root", h.obj("java.util.TreeMap$Entry", "key", subject, "value", posts, "left", 0L, "right", 0L));
		h.root(h.obj("com.ibm.ws.hamanager.bboard.LocalBulletinBoardStateManager", "ivSubjectData", h.obj("com.ibm.ws.hamanager.bboard.SubjectData", "map", tree)));
		long config = h.obj("com.ibm.ws.hamanager.runtime.config.CoreGroupConfig", "ivCustomProperties",
				h.map(h.str("IBM_CS_WIRE_FORMAT_VERSION"), h.str("6.1.0")));
		// The core group's custom properties are found through its membership state exchange,
		// which also names the stack DefaultCoreGroup.
		h.root(h.obj("com.ibm.ws.dcs.vri.membership.MBRStateXchg", "stackName", "DefaultCoreGroup", "config", config));
		h.finish();
		String board = h.run("bulletinboard");
		assertTrue(board.contains("is a WebSphere HAManager preferred coordinator?") && board.contains("false"), board);
		assertTrue(board.contains("| CLUSTER_DATA | WLM | 2 |"), board);
		String props = h.run("custom_properties");
		assertTrue(props.contains("DefaultCoreGroup") && props.contains("IBM_CS_WIRE_FORMAT_VERSION : 6.1.0"), props);
	}
}
