package com.ibm.java.diagnostics.memory.analyzer.was.query;

import com.ibm.java.diagnostics.memory.analyzer.util.LinkableListResult;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.PieFactory;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

/**
 * Groups the threads in the dump into pools.<br>
 * Define a thread pool as threads with the same parent: a WAS thread pool,<br>
 * a thread group, or the thread itself.<br>
 * The output is sorted by total retained heap.
 * <br>
 *
 */
@Name("Thread Pool Analysis")
@Category("IBM Extensions/WebSphere Application Server")
@Help("Provides information about threads and the pools or groups they are in"
        + "\n\n")
public class Threads implements IQuery
{

	// The snapshot MAT is working on.
    @Argument
    public ISnapshot snapshot;

    @Override
	public IResult execute(IProgressListener progressListener) throws Exception
    {
    	// Should we show a warning about PHD?
    	boolean phd = false;
    	String debug = new String(); //$NON-NLS-1$
    	
        // Initialise variables
        SectionSpec result = new SectionSpec("Thread Pool Analysis"); //$NON-NLS-1$

        // Warn if the dump probably lacks memory contents
        if (MATHelper.isProbablyMissingMemoryContents(snapshot))
        {
        	phd = true;
        	result.add(
				MATHelper.getPHDWarningSpec()
        	);
        }
        
        // Find all threads.
		// If there are none, stop and display a message
		int[] threads = getObjects("java.lang.Thread"); //$NON-NLS-1$
        if (threads.length == 0) {
    		result.add(new QuerySpec("No Threads Found", new TextResult("No threads were found in the dump file.")));
    		return result;
        }

        // Create a hash table with an entry for each thread pool object.
        Hashtable<IObject, ThreadPool> poolTable = new Hashtable<IObject, ThreadPool>();

        // Create a list of all the thread pool objects
        int[] wasPools = getObjects("com.ibm.ws.util.ThreadPool"); //$NON-NLS-1$
        
        // Do we have any thread pools from the WAS class name?
        if (wasPools.length > 0) {
        	// For each thread pool type object (there is no look up into the hashtable).
	        for (int i = 0; i < wasPools.length; i++)
	        {
	            IObject pool = snapshot.getObject(wasPools[i]);

	            // In a PHD the name field cannot be followed, so the name is not read at all and a
	            // fixed placeholder is shown instead.
	            String poolName = !phd ? ((IObject) pool.resolveValue("name")).getClassSpecificName() : "Not Available"; //$NON-NLS-1$
	            // -1 means the waiting buffer size is unknown; the table shows "Not Available" for
	            // it.
	            int waitingBufferSize = -1;
	            Object usedSlots = pool.resolveValue("requestBuffer.numberOfUsedSlots.val_"); //$NON-NLS-1$
	            // The instanceof test is false for null as well, so any missing or non-Integer
	            // value keeps the -1.
	            if (usedSlots!=null && usedSlots instanceof Integer) {
	            	waitingBufferSize = (Integer)usedSlots;
	            }

	            // Every WAS pool is registered before the threads are scanned, so it gets a row
	            // even when no thread refers to it. Because the key already exists, the thread
	            // loop never adds such a pool's retained size to totalRetainedHeap.
	            ThreadPool threadPool = new ThreadPool(pool, pool.getObjectId(),	poolName, true, waitingBufferSize);
	            poolTable.put(pool, threadPool);
	        }
        }

        // This variable holds the retained size of the threads found plus their pools.
        // The value will be less than the heap size.
        long totalRetainedHeap = 0;

        // For each thread object
        for (int i = 0; i < threads.length; i++)
        {
        	IObject thread = snapshot.getObject(threads[i]);
        	
        	// Set initial values used when the pool is added to the hashtable for the first time
        	int poolId = 0;
            String poolName = ""; //$NON-NLS-1$
            boolean wasPool = false;
        
            // Is this a WAS thread?
			IObject pool = (IObject) thread.resolveValue("this$0"); //$NON-NLS-1$
			// A thread counts as a WAS thread when its this$0 field points to an instance of
			// com.ibm.ws.util.ThreadPool or a subclass.
			if (pool != null && pool.getClazz().doesExtend("com.ibm.ws.util.ThreadPool")) //$NON-NLS-1$
			{
				wasPool = true;
			}
			else
			{
				pool = null;
			}
			// For PHDs, look for a WAS pool among the referenced objects
			if (phd && (pool = findChild(thread, "com.ibm.ws.util.ThreadPool"))!=null) { //$NON-NLS-1$
				debug += "0x"+Long.toHexString(thread.getObjectAddress())+" WAS Pool\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				wasPool = true;
			}

			// If not, make the pool the thread group
			if (pool == null)
			{
				// The threadGroup field is read first, but in a PHD it is always replaced by the
				// first referenced ThreadGroup, which may be null.
				pool = (IObject) thread.resolveValue("threadGroup"); //$NON-NLS-1$
				if (phd) {
					pool = findChild(thread, "java.lang.ThreadGroup"); //$NON-NLS-1$
					debug += "0x"+Long.toHexString(thread.getObjectAddress())+" Thread Group\n"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
			}
			
			// If there is no pool then the thread is in no group!
			if (pool==null) {
				// A thread with no pool and no group is its own pool, so pool is never null after
				// this point.
				pool = thread;
			}

			// If there is some sort of pool then get the variables.
			if (pool!=null) {
				// A pool without a name field, such as a thread standing in as its own pool, is
				// shown as "Not Available".
				IObject name = (IObject) pool.resolveValue("name"); //$NON-NLS-1$
				if (name == null) {
	                poolName = "Not Available"; //$NON-NLS-1$
				}
				else {
					poolName = name.getClassSpecificName();
				}
				poolId = pool.getObjectId();
			}

			// First thread seen for this pool
			if (!poolTable.containsKey(pool)) {
				// The ThreadPool constructor seeds its totals with the pool's own sizes, and
				// addThread then adds each member thread's sizes.
				ThreadPool threadPool = new ThreadPool(pool, poolId, poolName, wasPool, -1);
				// The pool's retained size is added to the grand total only when the pool is first
				// seen, so each pool counts once however many threads share it.
				totalRetainedHeap += pool.getRetainedHeapSize();
				// Add this thread
                threadPool.addThread(thread);
                poolTable.put(pool, threadPool);
			}
			// Thread pool exists so add this thread to its total heap size
			else {
				ThreadPool threadPool = poolTable.get(pool);
                threadPool.addThread(thread);
                poolTable.put(pool, threadPool);
			}
			// Each thread's retained size is added once per thread, whether its pool is new or
			// already known. This grand total is the whole that the pie slices are measured
			// against.
			totalRetainedHeap += thread.getRetainedHeapSize();    
        }
        
        // Create a pie from the total heap
        PieFactory pie = new PieFactory(snapshot, totalRetainedHeap);
        
        // Create two tables with lists of the WAS and Java thread pools respectively
        List<ThreadPoolTableData> wasPoolsTableData = new ArrayList<ThreadPoolTableData>();
        List<ThreadPoolTableData> javaPoolsTableData = new ArrayList<ThreadPoolTableData>();
        List<IObject> hungThreads = new ArrayList<IObject>();
        
        // Iterate over all the keys in the hashtable of thread pools
        // and sort them out into the two lists respectively.
        Enumeration<IObject> keys = poolTable.keys();
        while (keys.hasMoreElements())
        {
        	IObject key = keys.nextElement();
        	ThreadPool threadPool = poolTable.get(key);

        	if (threadPool.isWasPool()) {
        		// hungThreads is handed to this call for every WAS pool. Only this call can add to
        		// it, so it stays empty when there are no WAS pools.
        		int numHungThreads = HungThreads.getThreadPoolHungCount(threadPool.getPool(), hungThreads);
        		wasPoolsTableData.add(
	        		new ThreadPoolTableData(threadPool,
	    					threadPool.getObjectId(),
	    					"0x" + Long.toHexString(threadPool.getPool().getObjectAddress()), //$NON-NLS-1$
	    					threadPool.getPoolName(),
	    					Integer.toString(threadPool.getActiveThreadCount()), // activeThreadCount
		                    !phd ? ((Integer)threadPool.getPool().resolveValue("poolSize_")).toString() : "Not Available", // poolSize_ //$NON-NLS-1$ //$NON-NLS-2$
		                    !phd ? ((Integer)threadPool.getPool().resolveValue("minimumPoolSize_")).toString() : "Not Available", // minimumPoolSize_ //$NON-NLS-1$ //$NON-NLS-2$
		                    !phd ? ((Integer)threadPool.getPool().resolveValue("maximumPoolSize_")).toString() : "Not Available", // maximumPoolSize_ //$NON-NLS-1$ //$NON-NLS-2$
		                    !phd ? (((Boolean)threadPool.getPool().resolveValue("growasneeded")).toString()) : "Not Available", // growasneeded //$NON-NLS-1$ //$NON-NLS-2$
		                    !phd ? new StringBuilder(String.valueOf(numHungThreads)).toString() : "Not Available",					
		                    Long.toString(threadPool.getTotalShallowHeap()),
		                    Long.toString(threadPool.getTotalRetainedHeap()),
		                    threadPool.getWaitingBufferSize()==-1?"Not Available":Integer.toString(threadPool.getWaitingBufferSize())
		            )
		        );
        	}
        	else {
        		javaPoolsTableData.add(
        				new ThreadPoolTableData(threadPool,
    	    					threadPool.getObjectId(),
    	    					"0x" + Long.toHexString(threadPool.getPool().getObjectAddress()), //$NON-NLS-1$
    	    					threadPool.getPoolName(),
    	    					Integer.toString(threadPool.getActiveThreadCount()), // activeThreadCount
    	    					"-", // poolSize_ //$NON-NLS-1$
    	    					"-", // minimumPoolSize_ //$NON-NLS-1$
    	    					"-", // maximumPoolSize_ //$NON-NLS-1$
    	    					"-", // growasneeded? //$NON-NLS-1$
    		                    "-", // No hung threads
    		                    Long.toString(threadPool.getTotalShallowHeap()),
    		                    Long.toString(threadPool.getTotalRetainedHeap()),
    		                    "-" // NA
    		            )
    		        );
        	}
        }

        // The totals are stored as decimal strings built with Long.toString, so parsing them back
        // is exact. Comparing y with x gives descending order, largest retained heap first; for
        // example, 500 sorts before 20.
        Collections.sort(wasPoolsTableData, new Comparator<ThreadPoolTableData>() {
			@Override
			public int compare(ThreadPoolTableData x, ThreadPoolTableData y) {
                return new Long(Long.parseLong(y.getTotalRetainedHeap())).compareTo(Long.parseLong(x.getTotalRetainedHeap()));
			}
        });
        
        Collections.sort(javaPoolsTableData, new Comparator<ThreadPoolTableData>() {
			@Override
			public int compare(ThreadPoolTableData x, ThreadPoolTableData y) {
                return new Long(Long.parseLong(y.getTotalRetainedHeap())).compareTo(Long.parseLong(x.getTotalRetainedHeap()));
			}
        });
        
        List<ThreadPoolTableData> allPools = new ArrayList<ThreadPoolTableData>();
        allPools.addAll(wasPoolsTableData);
        allPools.addAll(javaPoolsTableData);
        
        // The two lists are each sorted, but merging them breaks the order, so the combined list
        // is sorted again. Pie slices are then added largest first.
        Collections.sort(allPools, new Comparator<ThreadPoolTableData>() {
			@Override
			public int compare(ThreadPoolTableData x, ThreadPoolTableData y) {
                return new Long(Long.parseLong(y.getTotalRetainedHeap())).compareTo(Long.parseLong(x.getTotalRetainedHeap()));
			}
        });
        
        for (ThreadPoolTableData pool : allPools) {
            // Each slice uses the pool's combined totals, that is, the pool object plus all of its
            // threads.
            pie.addSlice(pool.getObjectId(), pool.getName(), Long.parseLong(pool.getTotalShallowHeap()), Long.parseLong(pool.getTotalRetainedHeap()));
        }
        
        result.add(new QuerySpec("Thread Pools by Total Retained Heap", pie.build())); //$NON-NLS-1$

    	//
    	// List the hung threads with links to their details.

        if (hungThreads.size() > 0) {
            StringBuilder hungThreadsHtml = new StringBuilder();
            StringBuilder threadStacksLink = new StringBuilder();
            for (IObject hungThread : hungThreads) {
                // The thread_stacks query gets all hung thread addresses in one argument string,
                // separated by single spaces.
                if (threadStacksLink.length() > 0) threadStacksLink.append(' ');
                threadStacksLink.append(MATHelper.toHex(hungThread));
            }

            hungThreadsHtml.append(
                    "There are " //$NON-NLS-1$
                    + MATHelper.getQueryHtmlLink(
                            hungThreads.size() + " hung threads", //$NON-NLS-1$
                            "thread_stacks " + threadStacksLink.toString() //$NON-NLS-1$
                    )
                    + ":"
            );
            hungThreadsHtml.append("<ul>"); //$NON-NLS-1$
            for (IObject hungThread : hungThreads) {
                hungThreadsHtml.append("<li><b>"); //$NON-NLS-1$

                // Each list item links to thread_details for a single thread, labelled with its
                // class-specific name.
                hungThreadsHtml.append(MATHelper.getQueryHtmlLink(
                        ClassSpecificNameResolverRegistry.resolve(hungThread),
                        "thread_details " + MATHelper.toHex(hungThread)
                ));
                hungThreadsHtml.append("</b></li>"); //$NON-NLS-1$
            }
            hungThreadsHtml.append("</ul>"); //$NON-NLS-1$
            result.add(new QuerySpec("WAS Hung Thread Details", new TextResult(hungThreadsHtml.toString(), true)));
        }
        
        result.add(
	        new QuerySpec("WAS Pool Details",
	            new LinkableListResult(
	                ThreadPoolTableData.class,
	                wasPoolsTableData,
	                new String[] {
	                	"address", "name", "activeThreadCount", "currentPoolSize", "minPoolSize", "maxPoolSize", "growAsNeeded", "hungThreads", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
	                	"waitingBufferSize", "totalShallowHeap", "totalRetainedHeap" //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	                }
	            )
	        )
        );
        
        result.add(
	        new QuerySpec("Java Thread Group Details (excluding WAS Pool Threads)",
	            new LinkableListResult(
	                ThreadPoolTableData.class,
	                javaPoolsTableData,
	                new String[] {
	                	"address", "name", "activeThreadCount", "totalShallowHeap", "totalRetainedHeap" //$NON-NLS-1$
	                }
	            )
	        )
        );

		return result;
    }

	/**
	 * Finds the first child of the given class of the object with the specific object id
	 * @param parentId The object id of the parent
	 * @param className The class the child must extend
	 * @return The first matching child, or null
	 * @throws SnapshotException 
	 */
	protected IObject findChild(int parentId, String className) throws SnapshotException
	{
		return findChild(snapshot.getObject(parentId), className);
	}

	// Finds the first child of the specified className
	private IObject findChild(IObject parent, String className) throws SnapshotException {
		// References are scanned in the order the snapshot returns them, and the first one whose
		// class extends className wins. Any later matches are ignored.
		for (int child : snapshot.getOutboundReferentIds(parent.getObjectId())) {
			IObject childObj = snapshot.getObject(child);
			if (childObj.getClazz().doesExtend(className))
			{
				return childObj;
			}
		}
		return null;
	}


	// Generic code to get a list of all objects of the required class including sub-classes.
	private int[] getObjects(String className)
	{
		List<int[]> ids = new ArrayList<int[]>();

	    try
	    {
			// Passing true includes subclasses, so instances of every class that extends className
			// are gathered.
			Collection<IClass> classesColl = snapshot.getClassesByName(className, true);
			if (classesColl != null)
			{
			    for (IClass clz : classesColl)
			    {
			    	int[] tempObjectArray = clz.getObjectIds();
			    	// Classes with no instances are skipped, so only non-empty id arrays are
			    	// merged.
			    	if (tempObjectArray != null && tempObjectArray.length!=0) {
				    	ids.add(tempObjectArray);
			    	}
			    } 
			}
	    }
	    catch (SnapshotException e)
	    {
	        MATHelper.raiseException(e);
	    }
	    
	    // no classes found anywhere
	    if (ids.size()==0) {
	    	// No matching class or instance gives an empty array, never null, so callers can test
	    	// length directly.
	    	return new int[0];
	    }
	    
	    // find the total size
	    int totalSize = 0;
	    for (int[] idlist:ids) {
	    	totalSize += idlist.length;
	    }

	    // copy results into a single dimension array
	    int [] objectArray = new int[totalSize];
	    int offset = 0;
	    // The per-class arrays are concatenated in order. For example, lists of 3 and 2 ids are
	    // copied at offsets 0 and 3 into an array of 5.
	    for (int[] idlist:ids) {
	    	System.arraycopy(idlist, 0, objectArray, offset, idlist.length);
	    	offset += idlist.length;
	    }
	    
	    return objectArray;
	}

	/**
	 * This holds the running totals for one pool object together with every thread assigned to it.
	 */
	private class ThreadPool {
        private final IObject pool;
        private final String poolName;
        private final int objectId;
        private int threadCount;
        private long totalShallowHeap;
        private long totalRetainedHeap;
        private boolean wasPool;
        private int waitingBufferSize;

		public ThreadPool(IObject pool, int objectId, String poolName, boolean wasPool, int waitingBufferSize) {
			this.pool = pool;
			this.objectId = objectId;
			this.poolName = poolName;
            this.wasPool = wasPool;
			// The used heap size is the pool's shallow size, so the totals start with the pool's
			// own object.
			totalShallowHeap = pool.getUsedHeapSize();
			totalRetainedHeap = pool.getRetainedHeapSize();
			this.waitingBufferSize = waitingBufferSize;
		}

		public void addThread(IObject thread) {
			threadCount += 1;
			totalShallowHeap += thread.getUsedHeapSize();
			totalRetainedHeap += thread.getRetainedHeapSize();
		}

		public IObject getPool() {
			return pool;
		}

		public int getObjectId() {
			return objectId;
		}

		public String getPoolName() {
			return poolName;
		}

		public long getTotalShallowHeap() {
			return totalShallowHeap;
		}

		public long getTotalRetainedHeap() {
			return totalRetainedHeap;
		}

		public int getActiveThreadCount() {
			return threadCount;
		}

		public boolean isWasPool() {
			return wasPool;
		}

		public int getWaitingBufferSize() {
			return waitingBufferSize;
		}
	}

    /**
     * Numeric values are stored here as strings so that placeholders such as "-" and "Not
     * Available" fit the same columns. The sorts rely on the two heap totals always being numeric.
     */
    public class ThreadPoolTableData {
    	
    	public ThreadPool threadPool;
		public int objectId;
		public String address;
		public String name;
		public String activeThreadCount;
	    public String currentPoolSize;
	    public String minPool;
	    public String maxPool;
	    public String growAsNeeded;
	    public String hungThreads;
	    public String totalShallowHeap;
	    public String totalRetainedHeap;
	    public String waitingBufferSize;
	    
	    /**
	     * Argument order matters: several adjacent String parameters share the same type, so
	     * swapping two of them still compiles.
	     */
	    ThreadPoolTableData(ThreadPool threadPool,
	    		int objectId,
	    		String address,
                String name,
                String activeThreadCount,
                String currentPoolSize,
                String minPool,
                String maxPool,
                String growAsNeeded,
                String hungThreads,
                String totalShallowHeap,
                String totalRetainedHeap,
                String waitingBufferSize
    	) {
    		this.threadPool = threadPool;
    		this.objectId = objectId;
    		this.address = address;
    		this.name = name;
    		this.activeThreadCount = activeThreadCount;
    		this.currentPoolSize = currentPoolSize;
    		this.minPool = minPool;
    		this.maxPool = maxPool;
    		this.growAsNeeded = growAsNeeded;
    		this.hungThreads = hungThreads;
    		this.totalShallowHeap = totalShallowHeap;
    		this.totalRetainedHeap = totalRetainedHeap;
    		this.waitingBufferSize = waitingBufferSize;
    	}
    	
    	public int getObjectId() {
    		return objectId;
    	}

    	public String getAddress() {
    		return address;
    	}

    	public String getName() {
    		return name;
    	}

    	public String getActiveThreadCount() {
    		return activeThreadCount;
    	}

    	public String getCurrentPoolSize() {
    		return currentPoolSize;
    	}
    	
        public String getMinPoolSize() {
    		return minPool;
    	}

        public String getMaxPoolSize() {
    		return maxPool;
    	}

        public String getGrowAsNeeded() {
    		return growAsNeeded;
    	}

        public String getHungThreads() {
    		return hungThreads;
    	}

        public String getTotalShallowHeap() {
    		return totalShallowHeap;
    	}

        public String getTotalRetainedHeap() {
    		return totalRetainedHeap;
    	}
    	
        public String getWaitingBufferSize() {
    		return waitingBufferSize;
    	}
    	
    }
}
