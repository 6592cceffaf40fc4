/*
 * Builds a heap with two threads in a lock cycle, a third thread blocked on a ReentrantLock, and
 * two lists of equal size, then checks the hung analysis and top containers output. The two
 * threads are reserved before the locks so that each lock's sync can name its owner thread before
 * the threads are written. The two lists hold four strings each, so a threshold of 4 must list
 * both of them.
 */
package com.ibm.java.diagnostics.memory.analyzer.cognosbi;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The performance queries on a heap with two threads that each hold a lock the other waits for. */
class PerformanceQueriesTest {
	static CognosHeap heap;
	/**
	 * Both lists hold four strings, so they tie in size.
	 */
	static CognosHeap.Ref big, twin;

	@BeforeAll
	static void build() throws Exception {
		heap = new CognosHeap();
		// Reserved so each lock can point at its owner before the thread objects exist.
		CognosHeap.Ref t1 = heap.reserve(), t2 = heap.reserve();
		CognosHeap.Ref lockA = heap.obj("java.util.concurrent.locks.ReentrantReadWriteLock",
				"sync", heap.obj("java.util.concurrent.locks.ReentrantReadWriteLock$NonfairSync", "exclusiveOwnerThread", t1));
		CognosHeap.Ref lockB = heap.obj("java.util.concurrent.locks.ReentrantReadWriteLock",
				"sync", heap.obj("java.util.concurrent.locks.ReentrantReadWriteLock$NonfairSync", "exclusiveOwnerThread", t2));
		// report-1 owns lockA and is blocked on lockB.
		heap.obj(t1, "java.lang.Thread", "name", "report-1", "blocker", lockB);
		// report-2 owns lockB and is blocked on lockA, which closes the cycle report-1 -> report-2
		// -> report-1.
		heap.obj(t2, "java.lang.Thread", "name", "report-2", "blocker", lockA);
		heap.unroot(lockA, lockB);
		// a ReentrantLock: only its Sync is looked up, and it names the owner directly
		CognosHeap.Ref sync = heap.obj("java.util.concurrent.locks.ReentrantLock$NonfairSync", "exclusiveOwnerThread", heap.obj("java.lang.Thread", "name", "report-3"));
		CognosHeap.Ref lockC = heap.obj("java.util.concurrent.locks.ReentrantLock", "sync", sync);
		// report-4 is blocked on the ReentrantLock owned by report-3.
		heap.obj("java.lang.Thread", "name", "report-4", "blocker", lockC);
		heap.unroot(sync, lockC);
		big = heap.list(heap.string("a"), heap.string("b"), heap.string("c"), heap.string("d"));
		twin = heap.list(heap.string("e"), heap.string("f"), heap.string("g"), heap.string("h"));
		heap.finish();
	}

	@Test
	void locksHeldAcrossThreadsAreADeadlock() throws Exception {
		String hung = heap.run("hung_analysis");
		assertTrue(hung.contains("Concurrent Map Hung Analysis"), hung);
		assertTrue(hung.contains("Deadlock") && hung.contains("report-1 -> report-2 -> report-1"), hung);
	}

	@Test
	void lockOwnedThroughItsSync() throws Exception {
		String hung = heap.run("hung_analysis");
		assertTrue(hung.contains("ReentrantLock$NonfairSync@") && hung.contains("report-4"), hung);
	}

	@Test
	void containersOfEqualSizeAreBothListed() throws Exception {
		String top = heap.run("top_containers -threshold 4");
		// Drops the first two characters of each ref's string form, so the check matches the
		// address whatever zero padding comes before it.
		assertTrue(top.contains(big.toString().substring(2) + ")") && top.contains(twin.toString().substring(2) + ")"), top);
	}

	@Test
	void containersAboveTheThreshold() throws Exception {
		// The 4-member list is above a threshold of 3.
		String top = heap.run("top_containers -object " + big + " -threshold 3");
		assertTrue(top.matches("(?s).*java.util.ArrayList\\(0x0*" + big.toString().substring(2) + "\\) \\| 4.*"), top);
	}
}
