/* Stand-in for the JVM's trace formatter API: only the members the project calls. */
package com.ibm.jvm.trace.format.api;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.NoSuchElementException;

/**
 * A traced thread and the trace points of its buffers that have not been read yet. A gap in the
 * buffer sequence numbers is reported once, by the iterator, as a MissingDataException.
 */
public class TraceThread implements Comparable<TraceThread> {

	private final long threadID;
	private final String threadName;
	private final LinkedList<TracePoint> unread = new LinkedList<TracePoint>();
	private long missingBytes = 0;
	private int lastSequence = -1;

	TraceThread(long threadID, String threadName) {
		this.threadID = threadID;
		this.threadName = threadName;
	}

	void addBuffer(int sequence, int bufferSize, java.util.List<TracePoint> points) {
		if (lastSequence >= 0 && sequence > lastSequence + 1) {
			missingBytes += (long) (sequence - lastSequence - 1) * bufferSize;
		}
		lastSequence = sequence;
		unread.addAll(points);
	}

	public long getThreadID() {
		return threadID;
	}

	public String getThreadName() {
		return threadName;
	}

	public Iterator<TracePoint> getIterator() {
		return new Iterator<TracePoint>() {
			public boolean hasNext() {
				return missingBytes > 0 || !unread.isEmpty();
			}

			public TracePoint next() {
				if (missingBytes > 0) {
					long gap = missingBytes;
					missingBytes = 0;
					throw new MissingDataException(gap);
				}
				if (unread.isEmpty()) {
					throw new NoSuchElementException();
				}
				return unread.removeFirst();
			}

			public void remove() {
				throw new UnsupportedOperationException();
			}
		};
	}

	public int compareTo(TraceThread other) {
		return Long.compare(threadID, other.threadID);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TraceThread && ((TraceThread) o).threadID == threadID;
	}

	@Override
	public int hashCode() {
		return (int) (threadID ^ (threadID >>> 32));
	}

	@Override
	public String toString() {
		return threadName + " (0x" + Long.toHexString(threadID) + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
