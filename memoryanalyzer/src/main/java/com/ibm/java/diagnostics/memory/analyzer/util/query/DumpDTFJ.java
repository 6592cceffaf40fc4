/*
 * Requests a system dump of the running analyzer process after storing DTFJ runtime, VM and
 * address space objects in static fields, so those objects are reachable when the dump is written.
 * The com.ibm.jvm.Dump class and its three dump methods are looked up by reflection once, at class
 * initialization. When they are absent, the request methods invoke nothing. Synchronized static
 * counters cap how many javacores, heap dumps and system dumps the process triggers.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.lang.reflect.Method;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.util.IProgressListener;

@Name("Dump DTFJ")
@Category("IBM Extensions/Utilities")
@Help("Place some DTFJ objects in memory and then take a system dump of the MAT process\n\n")
public class DumpDTFJ extends BasePlugin {
	@Override
	public IResult execute(IProgressListener listener) throws Exception {
		Object javaRuntime = MATHelper.getDTFJJavaRuntime(snapshot, listener);
		if (javaRuntime != null) {
			runtime = javaRuntime;
			try {
				// Each getter is found by reflection on the object's runtime class. Any failure
				// here, including a RuntimeException from requestIBMSystemDump, is wrapped in
				// SnapshotException.
				Object javaVM = javaRuntime.getClass().getMethod("getJavaVM").invoke(javaRuntime);
				if (javaVM != null) {
					vm = javaVM;
					Object addressSpace = javaVM.getClass().getMethod("getAddressSpace").invoke(javaVM);
					if (addressSpace != null) {
						as = addressSpace;
						
						// begin dumps
						requestIBMSystemDump();
					}
				}
			} catch (Throwable e) {
				throw new SnapshotException("DTFJ error", e);
			}
		}
		// The same text is returned whether or not a dump was triggered, for example when no DTFJ
		// runtime exists or the cap was already reached.
		return new TextResult("Dump requested");
	}
	
	private static Object runtime;
	private static Object vm;
	private static Object as;
	
	// Controls to avoid a javacore/heapdump/systemdump storm
	private static int javacoresTaken = 0;
	private static int heapDumpsTaken = 0;
	private static int systemDumpsTaken = 0;
	
	/**
	 * Limits come from system properties, where -1 means unlimited; a non-numeric value makes
	 * parseInt throw while the class initializes.
	 */
	private static final int maxJavacores = Integer.parseInt(System.getProperty("MAXJAVACORES", "-1"));
	private static final int maxHeapDumps = Integer.parseInt(System.getProperty("MAXHEAPDUMPS", "1"));
	private static final int maxSystemDumps = Integer.parseInt(System.getProperty("MAXSYSTEMDUMPS", "1"));
	
	// Setup reflection references to the IBM Runtime class
	private static final Class<?> ibmDumpClass = findClass("com.ibm.jvm.Dump");
	private static final Method ibmJavacoreMethod = findMethod(ibmDumpClass, "JavaDump");
	private static final Method ibmHeapDumpMethod = findMethod(ibmDumpClass, "HeapDump");
	private static final Method ibmSystemDumpMethod = findMethod(ibmDumpClass, "SystemDump");
	
	private static Class<?> findClass(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * When findClass returned null, getMethod throws NullPointerException, which is caught here,
	 * so all three Method fields end up null.
	 */
	private static Method findMethod(Class<?> c, String methodName) {
		try {
			return c.getMethod(methodName);
		} catch (Throwable e) {
			return null;
		}
	}

	public static synchronized void requestIBMJavacore() {
		// Javacores default to -1, so the counter is never consulted and every call dumps when the
		// method exists.
		if ((maxJavacores == -1 || maxJavacores > -1 && javacoresTaken++ < maxJavacores) && ibmJavacoreMethod != null) {
			try {
				ibmJavacoreMethod.invoke(ibmDumpClass);
			} catch (Throwable t) {
				// Reflection failures are rethrown as unchecked exceptions to the caller.
				throw new RuntimeException(t);
			}
		}
	}

	public static synchronized void requestIBMHeapDump() {
		if ((maxHeapDumps == -1 || maxHeapDumps > -1 && heapDumpsTaken++ < maxHeapDumps) && ibmHeapDumpMethod != null) {
			try {
				ibmHeapDumpMethod.invoke(ibmDumpClass);
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}

	public static synchronized void requestIBMSystemDump() {
		// The counter is tested before it increments. With the default limit of 1, the first call
		// sees 0 < 1 and dumps, and later calls see 1 or more and skip. Limits below -1 never
		// dump.
		if ((maxSystemDumps == -1 || maxSystemDumps > -1 && systemDumpsTaken++ < maxSystemDumps) && ibmSystemDumpMethod != null) {
			try {
				ibmSystemDumpMethod.invoke(ibmDumpClass);
			} catch (Throwable t) {
				throw new RuntimeException(t);
			}
		}
	}
}
