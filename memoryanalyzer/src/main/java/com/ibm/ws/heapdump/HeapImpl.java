/*
 * Builds a compact, index-based model of a heap dump from two passes of reader callbacks and
 * answers Heap queries over it. The reader first reports every class and object through
 * addAnalysisClass and addAnalysisObject. With those counts, init (preceded by initClasses when
 * class addresses are analyzed) sizes each array and reports memory estimates before allocating.
 * The reader then replays the same objects in the same order through addClass, addObject and
 * addArrayLength. Finally process sorts objects by address, turns reference addresses into object
 * positions, settles super classes and class loaders, builds reverse references and computes
 * retained sizes.
 */
package com.ibm.ws.heapdump;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

// 注释: HeapImpl 是 Heap 接口的具体实现，负责存储堆转储中的对象、类和引用数据，并提供查询接口。
class HeapImpl implements Heap {
	/**
	 * Each switch is true only when the system property of the same name is set to "true",
	 * ignoring case, as Boolean.getBoolean reads it. Most of them only add System.err output or
	 * timing; debugMemoryStats also allocates statKey and the two address histograms below.
	 */
	private static final boolean debugMemory                        = Boolean.getBoolean("com.ibm.ws.heapdump.debugMemory");
	private static final boolean debugAnalysis                      = Boolean.getBoolean("com.ibm.ws.heapdump.debugReadHeapAnalysis");
	private static final boolean debugReadHeap                      = Boolean.getBoolean("com.ibm.ws.heapdump.debugReadHeap");
	private static final boolean debugReadHeapRefs                  = Boolean.getBoolean("com.ibm.ws.heapdump.debugReadHeapRefs");
	private static final boolean debugProcessing                    = Boolean.getBoolean("com.ibm.ws.heapdump.debugProcessing");
	private static final boolean debugProcessRefs                   = Boolean.getBoolean("com.ibm.ws.heapdump.debugProcessRefs");
	private static final boolean debugMemoryStats                   = Boolean.getBoolean("com.ibm.ws.heapdump.debugMemoryStats");
	private static final boolean debugTime                          = Boolean.getBoolean("com.ibm.ws.heapdump.debugTime");
	/**
	 * Internal, slash-separated name of the class whose class object processClassLoaderRefs
	 * inspects first. It is null when the property is unset, and the two built-in names below are
	 * then tried instead.
	 */
	private static final String MAIN_CLASS_NAME                     = System.getProperty("com.ibm.ws.heapdump.mainClass");
	private static final String WSSERVER_CLASS_NAME                 = "com/ibm/ws/runtime/WsServer";
	private static final String LIBERTY_FRAMEWORK_MANAGER_CLASS_NAME =
		"com/ibm/ws/kernel/launch/internal/platform/FrameworkManagerImpl";
	
	/**
	 * Starting capacity of the per-class arrays that addAnalysisClass grows. classIsArrays starts
	 * at 128 longs, which is 8192 bits, the same capacity.
	 */
	static final int DEFAULT_NUM_CLASSES = 8192;
	
	// Note: the ordering of these constants is significant.
	static final int BOOLEAN_ARRAY_CLASS_OBJECT = 0;
	/**
	 * Each constant equals the class index that the constructor gives to the same entry of
	 * ARRAY_CLASS_NAMES. size(int) uses that position to read ARRAY_CLASS_SIZES, so the three
	 * lists must stay aligned.
	 */
	static final int CHAR_ARRAY_CLASS_OBJECT    = 1;
	static final int FLOAT_ARRAY_CLASS_OBJECT   = 2;
	static final int DOUBLE_ARRAY_CLASS_OBJECT  = 3;
	static final int BYTE_ARRAY_CLASS_OBJECT    = 4;
	static final int SHORT_ARRAY_CLASS_OBJECT   = 5;
	static final int INT_ARRAY_CLASS_OBJECT     = 6;
	static final int LONG_ARRAY_CLASS_OBJECT    = 7;
	
	private static final String[] ARRAY_CLASS_NAMES = {
		"[Z", "[C", "[F", "[D", "[B", "[S", "[I", "[J"
	};
	/**
	 * Bytes per element for the name at the same position. For example, position 6 ("[I") gives 4,
	 * so size(int) puts an int[10] at objectSize + 4 + 40 bytes.
	 */
	private static final int[] ARRAY_CLASS_SIZES = {
		1, 2, 4, 8, 1, 2, 4, 8
	};
	
	// Note: a better implementation might obtain the pointer size from the JVM.
	private static final long POINTER_SIZE = "32".equals(System.getProperty("sun.arch.data.model")) ?
	                                         4 :
	                                         8;
	// Note: a better implementation might obtain the overhead from the JVM.
	private static final long OBJECT_SIZE = POINTER_SIZE + POINTER_SIZE;
	
	/**
	 * Bit 30 marks a reference position that lies in movedRefs rather than in refs. For moved
	 * objects, refsBegin and refsEnd return flagged positions, so callers can loop from begin to
	 * end and pass each position to ref() unchanged. Both ends carry the same bit, which keeps
	 * them in order as long as positions stay below 2^30.
	 */
	private static final int MOVED_REF_FLAG = 0x40000000;
	
	/**
	 * Allocation groups, numbered in the order they are allocated: class data in initClasses or
	 * init, object data in init, refs in processRefs, extra refs in processClassLoaderRefs and
	 * parent refs in process. initMemory estimates every type numbered above the one it allocates,
	 * so the numbering must keep that order. MEMORY_MAX_TYPE bounds that loop.
	 */
	private static final int MEMORY_TYPE_CLASS_DATA       = 0;
	private static final int MEMORY_TYPE_DATA             = 1;
	private static final int MEMORY_TYPE_REFS             = 2;
	private static final int MEMORY_TYPE_EXTRA_REFS       = 3;
	private static final int MEMORY_TYPE_PARENT_REFS      = 4;
	private static final int MEMORY_MAX_TYPE              = 5;
	
	/**
	 * Supplies the configured super classes, the system class matcher and the system class loader
	 * check.
	 */
	private final ConfigImpl config;
	/**
	 * May be null; every call on it is guarded. It only receives phase changes, counts and memory
	 * estimates.
	 */
	private final HeapReader.Listener listener;
	// 注释: 用于控制分析读取行为的标志 readerFlags, 包括如何收集 引用信息、总大小等。
	private final int readerFlags;
	/**
	 * When set, super class addresses are kept during analysis and resolved in initClasses.
	 * Otherwise addClass resolves each super as the class is read, which relies on init having
	 * sorted class addresses before reading starts.
	 */
	private final boolean analyzeClassAddresses;
	/**
	 * When set, init sorts class names into classNameIndices so that classAddress(String) can
	 * binary-search them.
	 */
	private final boolean analyzeClassNames;
	
	/**
	 * Number of primitive array classes added by the constructor. init uses it to reserve their
	 * addresses beyond maxAddress.
	 */
	private int numSyntheticClasses;
	private int numAnalyzedObjects;
	private int numAnalyzedArrays;
	private int numAnalyzedClasses;
	/**
	 * Counts one extra slot per object for its class reference, on top of the references the
	 * iterator yields. This total bounds refIndex in the read pass, as process asserts.
	 */
	private int numAnalyzedRefs;
	
	/**
	 * Start at opposite extremes so that the first counted address sets both. init later widens
	 * the range by one alignment step at each end, for the synthetic classes and for the
	 * compressed address encoding.
	 */
	private long minAddress = Long.MAX_VALUE;
	private long maxAddress = Long.MIN_VALUE;
	/**
	 * Smallest trailing-zero count over all counted addresses, i.e. the alignment every address
	 * shares. For example, 0x1000 and 0x1008 give 3, so addresses step by at least 8.
	 */
	private int minTrailingAddressBitZeros = Integer.MAX_VALUE;
	
	/**
	 * Header and reference sizes used by size(int). The defaults stay unless processSizes finds
	 * the java/lang/Object and java/util/Vector class sizes.
	 */
	private long objectSize = 8;
	private long referenceSize = 4;
	
	/**
	 * While checkMemory is set, the alloc helpers create nothing, return null and only add byte
	 * counts to memoryChecked. checkMemoryEstimate additionally marks runs for types not yet due;
	 * those runs use guessed counts and count segmented arrays as a quarter of their slot count.
	 */
	private boolean checkMemory;
	private boolean checkMemoryEstimate;
	private long memoryChecked;
	/**
	 * Running total over every type measured so far. Each estimate sent to the listener is this
	 * total plus a guess for the types still to come.
	 */
	private long memoryNeeded;
	/**
	 * Bytes that refAddresses needs, kept from the first run that measures it. The figure is
	 * subtracted again when refs needs int storage but cannot share refAddresses' array.
	 */
	private long refAddressesMemory;
	
	/**
	 * Class indices and addresses of the core classes, recorded by addAnalysisClass on an exact
	 * name match. An address of 0 means the class was not seen; checkCoreClassAddresses turns that
	 * into an exception for Object, Class and ClassLoader.
	 */
	int objectClassIndex;
	long objectClassAddress;
	private int classClassIndex;
	private long classClassAddress;
	private long classLoaderClassAddress;
	private long referenceClassAddress;
	private long softReferenceClassAddress;
	private long weakReferenceClassAddress;
	private long finalizerClassAddress;
	
	// 注释: 记录当前正在读取的对象索引
	private int objectIndex;
	/**
	 * Scratch space of one int per object, allocated with the object data. It is reused in turn
	 * for sorting, loader counters, parent counts and the processSizes stack. Each use clears or
	 * overwrites it, and process drops it at the end.
	 */
	private int[] tmpArray;
	// 注释: 存储对象地址的数组
	private HeapReaderUtil.LongArray addresses;
	// 注释: 记录对象的类型索引。
	private IntArray objectClasses;
	/**
	 * Present only when readerFlags bit 2 is set; hashCode(int) returns 0 otherwise.
	 */
	private IntArray hashCodes;
	/**
	 * Bitset of the object positions marked by addArrayLength; isArray reads it.
	 */
	private long[] arrays;
	/**
	 * Object positions ordered by address; index(long) binary-searches addresses through this
	 * order.
	 */
	private int[] indices;
	// 注释: 记录对象引用的起始索引，用于存储每个对象在 refs 数组（所有对象的引用关系）中的起始索引位置，大小为对象数量 + 1。
	private IntArray refsBegin;
	/**
	 * Bitset of objects whose reference range was copied into movedRefs. For those objects,
	 * refsBegin and refsEnd look up movedRefsObjects instead of refsBegin.
	 */
	private long[] refsBeginIsMoved;
	// 注释: 存放父对象引用起始索引。在计算对象保留内存时，我们需要父对象的引用列表 parentRefsBegin
	private IntArray parentRefsBegin;
	
	// 注释: 总的内存使用大小。
	private long totalSize;
	// 注释: 存储每个对象的内存保留大小
	private HeapReaderUtil.LongArray totalSizes;
	/**
	 * For each object, the object whose retained total includes it, or -1 for a root once
	 * processSizes ends. During processSizes, negative values also carry bit flags collected from
	 * the object's referrers.
	 */
	private int[] totalSizeParents;
	
	/**
	 * Write cursor into arrayObjects and arrayLengths. It is also the number of stored lengths
	 * that the debug histogram walks.
	 */
	private int arrayIndex;
	/**
	 * Positions of array objects in the order addArrayLength saw them, which is ascending. They
	 * are paired with arrayLengths for length(int).
	 */
	private int[] arrayObjects;
	private IntArray arrayLengths;
	
	/**
	 * Write cursor into refAddresses during reading. processClassLoaderRefs later adds one for
	 * each reference edge it creates, and the result sizes parentRefs.
	 */
	private int refIndex;
	/**
	 * Raw reference addresses in read order, one range per object. processRefs converts them to
	 * object positions in refs and then drops this array.
	 */
	private HeapReaderUtil.LongArray refAddresses;
	// 注释: 记录每个对象所引用的对象索引列表。
	private IntArray refs;
	/**
	 * Referrer positions grouped per object, with ranges given by parentRefsBegin; filled by
	 * processParentRefs.
	 */
	private IntArray parentRefs;
	
	// 注释: 被移动的引用: 类加载器（或类对象）的原有引用及其附加的引用。
	private int movedRefsObjectsCount;
	/**
	 * movedRefsObjects lists the objects whose ranges were moved, and movedRefsBegin holds their
	 * flagged starts. The two are sorted together by object position, with one extra end entry.
	 * movedRefs holds the copied and appended reference targets.
	 */
	private int[] movedRefsObjects;
	private int[] movedRefsBegin;
	private IntArray movedRefs;
	/**
	 * Total number of moved reference slots, counted by processClassLoaderRefs before movedRefs is
	 * allocated.
	 */
	private int movedRefsCount;
	
	/**
	 * Write cursor for addClass: the n-th addClass call fills class index n.
	 */
	private int classIndex;
	// 注释: 记录每个类的地址。
	private HeapReaderUtil.LongArray classAddresses;
	/**
	 * Super class addresses, kept from analysis only when analyzeClassAddresses is set. They are
	 * dropped once initClasses resolves them into classSupers.
	 */
	private HeapReaderUtil.LongArray classSuperAddresses;
	private IntArray classSupers;
	private String[] classNames;
	/**
	 * Class indices ordered by class address, used by classIndex(long). init re-sorts them once
	 * the synthetic classes get addresses.
	 */
	private int[] classIndices;
	/**
	 * Class indices ordered by name, filled only when analyzeClassNames is set.
	 */
	private int[] classNameIndices;
	/**
	 * For each class, the object position of its loader. The value is -1 for a system class and -2
	 * when no single loader was found; classLoader(int) reports both negative values as -1.
	 */
	private int[] classCLs;
	private IntArray classSizes;
	/**
	 * classIsArrays is allocated in the constructor and grown with the other class arrays.
	 * classIsCLs is filled by processClassLoaders for ClassLoader and its subclasses.
	 */
	private long[] classIsArrays;
	private long[] classIsCLs;
	
	/**
	 * FLAG_ bits set during process and returned by flags().
	 */
	private int flags;
	/**
	 * Chooses the 16-bit hash code storage in initMemoryImpl. init sets it before the object data
	 * is allocated.
	 */
	private boolean isJ9Hashed;
	
	// Note: for debugging.
	private MutableInteger statKey = debugMemoryStats ?
	                                 new MutableInteger() :
	                                 null;
	/**
	 * Histograms indexed by the number of trailing and leading zero bits in each counted address.
	 * The 64 slots cover every count that these methods return for a nonzero address.
	 */
	private int[] statFreeLowBits = debugMemoryStats ?
	                                new int[64] :
	                                null;
	private int[] statFreeHighBits = debugMemoryStats ?
	                                 new int[64] :
	                                 null;
	/**
	 * Start times of the analysis and read phases, printed by debugEndTime.
	 */
	private long timeAnalysis;
	private long timeData;
	// 注释: 构造器初始化分析和数据结构
	HeapImpl(ConfigImpl config, HeapReader.Listener listener, int readerFlags, boolean analyzeClassAddresses, boolean analyzeClassNames) {
		this.config = config;
		this.listener = listener;
		this.readerFlags = readerFlags;
		this.analyzeClassAddresses = analyzeClassAddresses;
		this.analyzeClassNames = analyzeClassNames;
		
		// 注释: 通过 readerFlags 判断是否需要收集 对象引用信息。
		if ((readerFlags & 1) != 0) {
			 // 注释: 用于记录每个对象在 refs 数组中的起始索引位置。
			refsBegin = new SegmentedIntArrayImpl();
			// 注释: 在计算对象保留内存时，需要父对象的引用列表 parentRefs
			parentRefsBegin = new SegmentedIntArrayImpl();
		}
		
		// 注释: 初始容量为 DEFAULT_NUM_CLASSES, 分析的类数量超出时动态扩容。
		classAddresses = new HeapReaderUtil.LongArrayImpl(DEFAULT_NUM_CLASSES);
		if (analyzeClassAddresses) {
			classSuperAddresses = new HeapReaderUtil.LongArrayImpl(DEFAULT_NUM_CLASSES);
		}
		// 128 longs give 8192 bits, matching DEFAULT_NUM_CLASSES. addAnalysisClass grows this
		// array together with the other class arrays.
		classIsArrays = new long[128];
		classNames = new String[DEFAULT_NUM_CLASSES];
		// Added first so that the eight primitive array classes take class indices 0 to 7 and
		// object positions 0 to 7, which the constants above and the loops in init assume.
		for (int i = 0; i < ARRAY_CLASS_NAMES.length; i++) {
			// 注释: 基本类型数组类的占位, 地址在 init() 中赋值
			addAnalysisClass(0, 0, ARRAY_CLASS_NAMES[i], null);
		}
		// Set only after the loop, so during the loop numSyntheticClasses was still 0 and
		// addAnalysisObject left the placeholder address 0 out of the address range.
		numSyntheticClasses = numAnalyzedClasses;
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.ANALYZE);
		}
		timeAnalysis = debugStartTime();
	}
	
	@Override
	public Config getConfig() {
		return config;
	}
	
	/**
	 * Looks up through the shared statKey and stores a fresh key on the first occurrence of a
	 * value, since statKey changes on every call.
	 */
	private void debugAddFrequency(Map<MutableInteger, MutableInteger> freqs, int value) {
		statKey.value = value;
		MutableInteger freq = freqs.get(statKey);
		if (freq == null) {
			freq = new MutableInteger();
			freqs.put(new MutableInteger(value), freq);
		}
		freq.value++;
	}
	
	/**
	 * Prints each value's count, the running sum minus the total (which reaches 0 on the last row)
	 * and the running percentage.
	 */
	private static void debugPrintFrequencies(String label, Map<MutableInteger, MutableInteger> freqs) {
		int total = 0;
		for (MutableInteger value : freqs.values()) {
			total += value.value;
		}
		int sum = 0;
		for (Map.Entry<MutableInteger, MutableInteger> entry : freqs.entrySet()) {
			sum += entry.getValue().value;
			System.err.println(label + '[' + entry.getKey().value + "] = " + entry.getValue().value +
			                   ", " + (sum - total) +
			                   ", " + (sum * 100.0 / total) + "%");
		}
	}
	
	private static long debugStartTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Prints only when debugTime is set; callers take a start time regardless.
	 */
	private static void debugEndTime(long start, String what) {
		if (debugTime) {
			long duration = System.currentTimeMillis() - start;
			System.err.println("Time " + what + ": " + duration + "ms");
		}
	}
	
	// 注释: 分析阶段: 统计对象、数组和引用的数量, 并记录地址范围, 用于之后分配内存。
	void addAnalysisObject(long address, boolean array, LongIterator refs) {
		if (debugAnalysis) {
			System.err.println("addAnalysisObject(0x" + Long.toHexString(address) + ", " + array + ") = " + numAnalyzedObjects + ':' + numAnalyzedRefs);
		}
		// Only counts; the object and its references are not stored, so the reader must later pass
		// the same objects in the same order to addObject or addClass. While refsBegin is a
		// SegmentedIntArrayImpl without allocated storage, each set here only sizes its segments
		// from the growing reference total.
		int beginRefs = numAnalyzedRefs;
		if (refsBegin != null) {
			// 注释: 存放当前对象在引用列表中的起始索引位置。
			refsBegin.set(numAnalyzedObjects, beginRefs);
		}
		// 注释: 为类引用预留一个位置
		numAnalyzedRefs++;
		// 注释: 统计当前对象的其他引用数量
		if (refs != null) {
			// The references are only counted, but the iterator is used up, so the reader must
			// hand a new one to addObject or addClass in the read pass.
			while (refs.hasNext()) {
				refs.next();
				numAnalyzedRefs++;
			}
		}
		
		numAnalyzedObjects++;
		if (array) {
			numAnalyzedArrays++;
		}
		
		// 注释: 合成类的占位地址为 0, 不计入地址范围。
		if (numSyntheticClasses != 0) {  // numSyntheticClasses = ARRAY_CLASS_NAMES.length = 8
			minAddress = Math.min(minAddress, address);
			maxAddress = Math.max(maxAddress, address);
			// For example, addresses 0x1000 and 0x1010 leave the minimum at 4, unless a later
			// address has fewer trailing zeros.
			minTrailingAddressBitZeros = Math.min(minTrailingAddressBitZeros,
					Long.numberOfTrailingZeros(address));
			if (debugMemoryStats) {
				statFreeLowBits[Long.numberOfTrailingZeros(address)]++;
				statFreeHighBits[Long.numberOfLeadingZeros(address)]++;
			}
		}
	}
	
	// 注释: 分析阶段: 记录类的地址、父类地址和类名, 并识别核心类。
	void addAnalysisClass(long address, long superAddress, String name, LongIterator refs) {
		if (debugAnalysis) {
			System.err.println("addAnalysisClass(0x" + Long.toHexString(address) + ", \"" + name + "\") = " +
			                   numAnalyzedClasses);
		}
		
		// 注释: 容量用尽时扩容
		if (numAnalyzedClasses == classAddresses.size()) {
			// When the class arrays are full they grow together. The name array doubles to twice
			// numAnalyzedClasses, and the address, super address and array-bit arrays grow at the
			// same moment, keeping every per-class slot aligned.
			classAddresses.grow();
			if (analyzeClassAddresses) {
				classSuperAddresses.grow();
			}
			classIsArrays = HeapReaderUtil.LongArrayImpl.grow(classIsArrays);
			String[] newClassNames = new String[numAnalyzedClasses + numAnalyzedClasses];
			System.arraycopy(classNames, 0, newClassNames, 0, numAnalyzedClasses);
			classNames = newClassNames;
		}
		
		// 注释: 存储当前类地址
		classAddresses.set(numAnalyzedClasses, address);
		if (analyzeClassAddresses) {
			classSuperAddresses.set(numAnalyzedClasses, superAddress);
		}
		
		// Names are stored normalized, so className, name(int) and lookups by name all see one
		// form per class.
		name = normalizeClassName(name);
		// 注释: 存储当前类名
		classNames[numAnalyzedClasses] = name;
		
		// 注释: 类本身也是一个对象
		addAnalysisObject(address, false, refs);
		
		// Only names longer than two characters set the array bit. The eight two-character
		// primitive names added by the constructor therefore leave it clear, while "[[I" or
		// "[Ljava/lang/String;" set it. Core classes are matched by exact name, and a repeated
		// name overwrites the earlier address.
		if (name.length() > 2 && name.charAt(0) == '[') {
			// 注释: 标记为数组类
			setBit(classIsArrays, numAnalyzedClasses);
		} else if (name.equals("java/lang/Object")) {
			objectClassIndex = numAnalyzedClasses;
			objectClassAddress = address;
		} else if (name.equals("java/lang/Class")) {
			classClassIndex = numAnalyzedClasses;
			classClassAddress = address;
		} else if (name.equals("java/lang/ClassLoader")) {
			classLoaderClassAddress = address;
		} else if (name.equals("java/lang/ref/Reference")) {
			referenceClassAddress = address;
		} else if (name.equals("java/lang/ref/SoftReference")) {
			softReferenceClassAddress = address;
		} else if (name.equals("java/lang/ref/WeakReference")) {
			weakReferenceClassAddress = address;
		} else if (name.equals("java/lang/ref/Finalizer")) {
			finalizerClassAddress = address;
		}
		// Incremented last, so every slot written above used the new class's index.
		numAnalyzedClasses++;
	}
	
	// 注释: 标准化类名
	private static String normalizeClassName(String name) {
		// Non-array names are returned untouched. For array names, every leading '[' is skipped,
		// and the name is returned as is when a primitive letter is the last character or when an
		// 'L' form already ends in ';'. Otherwise the rest is wrapped as an object element type:
		// "[java/lang/String" becomes "[Ljava/lang/String;" and "[Ifoo" becomes "[LIfoo;".
		if (name.charAt(0) == '[') {
			int index = 0;
			// I = int
			// C = char
			// F = float
			// D = double
			// B = byte
			// S = short
			// J = long
			// Z = boolean
			// L = object 
			// 例如: [Z 对应 boolean[]、[Ljava/lang/Object; 代表 Object[]
			
			do {
				index++;
				// 注释: 名称只由 '[' 组成时直接返回
				if (index >= name.length()) {
					return name;
				}
			// 注释: 当前字符为 '[' 即：数组维度
			} while (name.charAt(index) == '[');
			
			switch (name.charAt(index)) {
			
			// 注释: 基本类型数组名已是标准形式，直接返回
			case 'I':
			case 'C':
			case 'Z':
			case 'B':
			case 'F':
			case 'D':
			case 'J':
			case 'S':
				if (index + 1 == name.length()) {
					return name;
				}
				break;
			case 'L':  // object[]
				index++;
				
				if (index == name.length() - 1) {
					name = "java/lang/Object";
					index = 0;
					break;
				}
				// 注释: 类名已是标准形式, 直接返回
				if (name.charAt(name.length() - 1) == ';') {
					return name;
				}
				break;
			}
			
			StringBuilder sb = new StringBuilder(name.length() + 2);
			
			for (int i = 0; i < index; i++) {
				sb.append('[');
			}
			
			return sb.append('L')
					.append(name, index, name.length())
					.append(';')
					.toString();
		}
		
		return name;
	}
	
	private void checkCoreClassAddresses() {
		// Only these three classes are required; the reference and finalizer class addresses may
		// stay 0. The check runs in both initClasses and init, so a missing core class fails
		// before any object data is allocated.
		if (objectClassAddress == 0) {
			throw new IllegalStateException("class java/lang/Object not found");
		} else if (classClassAddress == 0) {
			throw new IllegalStateException("class java/lang/Class not found");
		} else if (classLoaderClassAddress == 0) {
			throw new IllegalStateException("class java/lang/ClassLoader not found");
		}
	}
	
	// 注释: 在初始化时为类解析准备基础数据结构
	void initClasses() {
		// Must run after analysis and before init, and only when class addresses were analyzed.
		// Class data is allocated first because the sort fills classIndices and setClassSuper
		// writes classSupers.
		assert(analyzeClassAddresses);
		
		checkCoreClassAddresses();
		
		// 注释: 为类信息分配内存
		initMemory(MEMORY_TYPE_CLASS_DATA);
		
		tmpArray = new int[numAnalyzedClasses];
		sortClassIndices();
		tmpArray = null;
		
		for (int i = 0; i < numAnalyzedClasses; i++) {
			// Each super address is found by binary search in the order just sorted. The eight
			// primitive array classes still have address 0 and super address 0 here, so
			// setClassSuper gives them Object.
			setClassSuper(i, classSuperAddresses.get(i));
		}
		classSuperAddresses = null;
	}
	
	// 注释: 分析结束后分配数据结构, 准备读取阶段
	void init(boolean isJ9Hashed) {
		// Closes analysis and must be called once, before any addObject or addClass. It fixes
		// addresses for the primitive array classes and allocates the class data (unless
		// initClasses did) and the object data. It also adds the class objects of those eight
		// classes.
		debugEndTime(timeAnalysis, "analysis");
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.INIT_MEMORY);
		}
		
		if (debugMemoryStats) {
			System.err.println("minAddress = 0x" + Long.toHexString(minAddress));
			System.err.println("maxAddress = 0x" + Long.toHexString(maxAddress));
			System.err.println("minTrailingAddressBitZeros = " + minTrailingAddressBitZeros);
			for (int i = 0; i < statFreeLowBits.length; i++) {
				if (statFreeLowBits[i] != 0) {
					System.err.println("freeLowBits[" + i + "] = " + statFreeLowBits[i]);
				}
			}
			for (int i = 0; i < statFreeLowBits.length; i++) {
				if (statFreeHighBits[i] != 0) {
					System.err.println("freeHighBits[" + i + "] = " + statFreeHighBits[i]);
				}
			}
		}
		
		checkCoreClassAddresses();
		
		this.isJ9Hashed = isJ9Hashed;
		
		if (listener != null) {
			// 注释: 通知对象数量、类数量、引用数量。
			listener.setCounts(numAnalyzedObjects, numAnalyzedClasses, numAnalyzedRefs);
		}
		
		// 注释: 合成数组类的伪地址位于最大地址之后, 间隔为地址的最小对齐单位
		long syntheticAddressDelta = 1L << minTrailingAddressBitZeros;
		// For example, maxAddress 0x2000 with 3 trailing zero bits gives a step of 8. The
		// primitive array classes get 0x2008 through 0x2040, and maxAddress becomes 0x2040, so the
		// synthetic addresses sort after every real one and stay inside the range used to choose
		// address storage.
		long baseSyntheticAddress = maxAddress + syntheticAddressDelta;
		maxAddress += syntheticAddressDelta * numSyntheticClasses;
		// Lowered by one step so that, in the compressed encoding based at minAddress, the lowest
		// real address encodes to 1 and never to 0; CompressedAddressLongArrayImpl keeps 0 for
		// address 0. With minAddress 0x1000 and a step of 8, the base becomes 0xFF8 and 0x1000 is
		// stored as 1.
		minAddress -= syntheticAddressDelta;
		
		// 注释: 给数组类伪地址赋值
		long syntheticAddress = baseSyntheticAddress;
		for (int i = 0; i < ARRAY_CLASS_NAMES.length; i++) {
			classAddresses.set(i, syntheticAddress);
			syntheticAddress += syntheticAddressDelta;
		}
		
	    // 注释: 记录最后一个对象的引用结束位置
		if (refsBegin != null) {
			// Closes the last object's range with the analysis total; processRefs later replaces
			// it with the read-pass total.
			refsBegin.set(numAnalyzedObjects, numAnalyzedRefs);
		}
		
		// Class data is allocated here only when initClasses was skipped, so it is allocated
		// exactly once.
		if (!analyzeClassAddresses) {
			initMemory(MEMORY_TYPE_CLASS_DATA);
		}
	    // 注释: 为对象数据分配 tmpArray、addresses、objectClasses、indices、refsBegin、arrayObjects、arrayLengths、classCLs 等
		initMemory(MEMORY_TYPE_DATA);
		
		// Re-sorted because slots 0 to 7 now hold real addresses. tmpArray was just allocated by
		// MEMORY_TYPE_DATA.
		sortClassIndices();
		
		// 注释: 为合成的基本类型数组类添加类对象, 父类为 java/lang/Object
		syntheticAddress = baseSyntheticAddress;
		// Both the class index counter and the object position counter are still 0, so these eight
		// addClass calls fill class indices 0 to 7 and object positions 0 to 7, matching the
		// constructor's analysis entries. Each gets size 0, a single class reference and Object as
		// its super.
		for (int i = 0; i < ARRAY_CLASS_NAMES.length; i++) {
			addClass(syntheticAddress, objectClassAddress, 0, 0, null);
			syntheticAddress += syntheticAddressDelta;
		}
		
		if (analyzeClassNames) {
			sortClassNameIndices();
		}
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.READ);
		}
		timeData = debugStartTime();
	}
	
	// 注释: 为指定类型的数据分配内存, 并估算剩余类型所需的内存
	// 注释: CLASS: classSupers, classIndices
	// 注释: DATA: tmpArray, addresses, objectClasses, indices, refsBegin、classCLs 等
	private void initMemory(int type) {
		// Runs initMemoryImpl up to three times for one type. The first run, with checkMemory set,
		// adds this type's bytes to memoryNeeded. The second, with checkMemoryEstimate also set,
		// guesses every later type and reports the sum to the listener. The last run, with both
		// flags cleared, allocates. Fields assigned in the checking runs are left null until that
		// final run; segmented arrays survive, since they are returned unchanged.
		long timeInitMemory = debugStartTime();
		if (debugMemory) System.err.println("Initializing memory: " + type);
		
		// Calculate the memory required for this type.
		if (debugMemory) System.err.println("  Calculating required memory");
		checkMemory = true;
		memoryChecked = 0;
		initMemoryImpl(type);
		memoryNeeded += memoryChecked;
		if (debugMemory) System.err.println("  Required memory: " + memoryChecked + " / " + memoryNeeded);
		
		long estimate = memoryNeeded;
		// The last type has nothing after it to estimate.
		if (type + 1 < MEMORY_MAX_TYPE) {
			if (debugMemory) System.err.println("  Estimating remaining memory");
			checkMemoryEstimate = true;
			memoryChecked = 0;
			for (int typeIter = type + 1; typeIter < MEMORY_MAX_TYPE; typeIter++) {
				initMemoryImpl(typeIter);
			}
			estimate += memoryChecked;
			if (debugMemory) System.err.println("  Estimated remaining memory: " + memoryChecked + " / " + estimate);
		}
		if (listener != null) {
			listener.setMemoryEstimate(estimate);
		}
		checkMemoryEstimate = false;
		checkMemory = false;
		initMemoryImpl(type);
		
		debugEndTime(timeInitMemory, "initMemory");
		
	}
	
	private void initMemoryImpl(int type) {
		switch (type) {
			
			// 注释: 为类信息的解析分配内存
		case MEMORY_TYPE_CLASS_DATA:
			// Values are class indices, so with at most 65,535 classes allocIntArrayImpl picks
			// char storage, and int storage otherwise.
			classSupers = allocIntArrayImpl(numAnalyzedClasses, numAnalyzedClasses, false, "classSupers");
			classIndices = allocIntArray(numAnalyzedClasses, "classIndices");
			break;
			
			// 注释: 为普通对象分配内存
		case MEMORY_TYPE_DATA:
			// Scratch of one int per object; see the tmpArray field for its successive uses.
			tmpArray = allocIntArray(numAnalyzedObjects, "tmpArray");
			addresses = allocObjectAddressLongArrayImpl(numAnalyzedObjects, "addresses");
			objectClasses = allocIntArrayImpl(numAnalyzedObjects, numAnalyzedClasses, false, "objectClasses");
			// 注释: 是否收集对象哈希码
			if ((readerFlags & 2) != 0) {
				// With isJ9Hashed, only the low 16 bits are kept, and they are read back repeated
				// in the upper half. Otherwise the maximum of Integer.MAX_VALUE forces full int
				// storage.
				hashCodes = isJ9Hashed ? allocJ9HashCodeIntArrayImpl(numAnalyzedObjects, "hashCodes") :
				            allocIntArrayImpl(numAnalyzedObjects, Integer.MAX_VALUE, false, "hashCodes");
			}
			arrays = allocBits(numAnalyzedObjects, "arrays");
			indices = allocIntArray(numAnalyzedObjects, "indices");
			
			// One extra slot holds the end of the last range. A segmented refsBegin created by the
			// constructor is kept, since it was sized during analysis. Otherwise an int or char
			// array is chosen by the largest value it must hold, numAnalyzedRefs.
			refsBegin = allocSegmentedIntArrayImpl(numAnalyzedObjects + 1, numAnalyzedRefs, refsBegin, "refsBegin");
			refsBeginIsMoved = allocBits(numAnalyzedObjects, "refsBeginIsMoved");
			// 注释: 是否收集对象大小
			if ((readerFlags & 4) != 0) {
				// Allocated only with readerFlags bit 4: retained totals in char storage with an
				// overflow map, plus the array length table that length(int) and size(int) need.
				totalSizes = allocCharExceptionLongArrayImpl(numAnalyzedObjects, "totalSizes");
				totalSizeParents = allocIntArray(numAnalyzedObjects, "totalSizeParents");
				
				arrayObjects = allocIntArray(numAnalyzedArrays, "arrayObjects");
				arrayLengths = allocIntArrayImpl(numAnalyzedArrays, Integer.MAX_VALUE, false, "arrayLengths");
			}
			
			// The cost of refAddresses is captured as the change in memoryChecked around its
			// allocation, so allocIntArrayImpl can take it back later.
			long memoryCheckedBase = memoryChecked;
			refAddresses = allocObjectAddressLongArrayImpl(numAnalyzedRefs, "refAddresses");
			if (refAddressesMemory == 0) {
				refAddressesMemory = memoryChecked - memoryCheckedBase;
			}
			
			if (analyzeClassNames) {
				classNameIndices = allocIntArray(numAnalyzedClasses, "classNameIndices");
			}
			
			if ((readerFlags & 4) != 0) {
				classSizes = allocByteExceptionIntArrayImpl(numAnalyzedClasses, "classSizes");
			}
			classCLs = allocIntArray(numAnalyzedClasses, "classCLs");
			// 注释: classIsArrays 已在分析阶段分配, 这里只计入其内存
			if (checkMemory) allocBits(numAnalyzedClasses, "classIsArrays");
			classIsCLs = allocBits(numAnalyzedClasses, "classIsCLs");
			break;
			
		// 注释: 为对象的引用关系分配内存空间, 以保存被引用的对象索引
		case MEMORY_TYPE_REFS:
			// Values are object positions. When more than 65,535 objects force int storage and
			// refAddresses is already int-backed, refs shares that storage instead of adding
			// another array.
			refs = allocIntArrayImpl(numAnalyzedRefs, numAnalyzedObjects, true, "refs");
			break;
			
		// 注释: 为父引用和被移动的引用分配内存空间
		case MEMORY_TYPE_EXTRA_REFS:
			int numMovedRefsObjects;
			int numMovedRefs;
			int numRefs;
			// For example, 1,000,000 objects and 5,000,000 references give guesses of 1,000 moved
			// objects, 50,000 moved references and 5,050,000 parent references.
			if (checkMemoryEstimate) {
				// Arbitrary approximation of number of class loaders (including
				// reflection constructors) and their references.
				numMovedRefsObjects = numAnalyzedObjects / 1000;
				numMovedRefs = numAnalyzedRefs / 100;
				numRefs = numAnalyzedRefs + numMovedRefs;
				if (debugMemory) {
					System.err.println("    (estimated numRefs=" + numRefs +
							", numMovedRefs=" + numMovedRefs +
							", numMovedRefsObjects=" + numMovedRefsObjects + ")");
				}
			} else {
				// The real counts come from processClassLoaderRefs, which calls initMemory for
				// this type only after setting them. refIndex includes the edges it added.
				numMovedRefsObjects = movedRefsObjectsCount;
				numMovedRefs = movedRefsCount;
				numRefs = refIndex;
				if (debugMemory && checkMemory) {
					System.err.println("    (numRefs=" + numRefs +
							", numMovedRefs=" + numMovedRefs +
							", numMovedRefsObjects=" + numMovedRefsObjects + ")");
				}
			}
			parentRefs = allocIntArrayImpl(numRefs, numAnalyzedObjects, false, "parentRefs");
			movedRefsObjects = allocIntArray(numMovedRefsObjects, "movedRefsObjects");
			// One extra slot holds the end entry that processClassLoaderRefs writes after sorting.
			movedRefsBegin = allocIntArray(numMovedRefsObjects + 1, "movedRefsBegin");
			movedRefs = allocIntArrayImpl(numMovedRefs, numAnalyzedObjects, false, "movedRefs");
			break;
			
		// 注释: 为父引用起始索引分配内存; 分段数组需要先运行一次 processParentRefs 来确定分段
		case MEMORY_TYPE_PARENT_REFS:
			// A segmented parentRefsBegin learns its segment layout only from a counting run of
			// processParentRefs, so the measuring run executes that before alloc(); the run in
			// process then stores the real values. This requires refs, the moved references and
			// tmpArray to be in place already, which is why this type comes last.
			if (checkMemory && !checkMemoryEstimate && parentRefsBegin instanceof SegmentedIntArrayImpl) {
				long timeProcessParentRefs = debugStartTime();
				processParentRefs();
				debugEndTime(timeProcessParentRefs, "processParentRefs (segmented sizing)");
			}
			// 注释: 存放父对象引用起始索引
			parentRefsBegin = allocSegmentedIntArrayImpl(numAnalyzedObjects + 1, numAnalyzedRefs, parentRefsBegin, "parentRefsBegin");
			break;
		default:
			throw new Error();
		}
	}
	
	/**
	 * mem may be negative, which takes back memory already counted.
	 */
	private void addMemory(long mem, String what, String type) {
		memoryChecked += mem;
		if (debugMemory) {
			System.err.println("    " + what + ": " + mem + " (" + type + ")");
		}
	}
	
	/**
	 * One bit per entry, packed in longs, with one spare: 100 entries need (100 >> 6) + 1 = 2
	 * longs, and 64 entries also get 2.
	 */
	private long[] allocBits(int size, String what) {
		int arraySize = (size >> 6) + 1;
		if (checkMemory) {
			addMemory(arraySize * 8L, what, "[L");
			return null;
		}
		return new long[arraySize];
	}
	
	/**
	 * Chooses address storage from the range seen in analysis. Plain ints are used when every
	 * address lies between 0 and 2^32 - 2. Ints holding (address - minAddress) shifted right by
	 * the shared trailing-zero count are used when that span fits in 32 bits. Longs are used
	 * otherwise.
	 */
	private HeapReaderUtil.LongArray allocObjectAddressLongArrayImpl(int size, String what) {
		if (minAddress >= 0 && maxAddress <= ((1L << 32) - 2)) {
			if (checkMemory) {
				addMemory(size * 4L, what, "[I");
				return null;
			}
			return new HeapReaderUtil.IntLongArrayImpl(size);
		} else if (Long.numberOfLeadingZeros((maxAddress - minAddress) >>> minTrailingAddressBitZeros) >= 32) {
			if (checkMemory) {
				addMemory(size * 4L, what, "[I compressed (x-" + minAddress + ")>>" + minTrailingAddressBitZeros);
				return null;
			}
			// Store (x - minAddress) >> minTrailingAddressBitZeros.
			return new CompressedAddressLongArrayImpl(new HeapReaderUtil.IntLongArrayImpl(size), minAddress,
					minTrailingAddressBitZeros);
		} else {
			if (checkMemory) {
				addMemory(size * 8L, what, "[L");
				return null;
			}
			return new HeapReaderUtil.LongArrayImpl(size);
		}
	}
	
	/**
	 * Two bytes per entry, plus a guess that one entry in ten overflows into the map.
	 */
	private HeapReaderUtil.LongArray allocCharExceptionLongArrayImpl(int size, String what) {
		if (checkMemory) {
			// Estimate 10% exceptions.
			addMemory(size * 2 + size / 10, what, "[C exception");
			return null;
		}
		return new CharExceptionLongArrayImpl(size);
	}
	
	private int[] allocIntArray(int size, String what) {
		if (checkMemory) {
			addMemory(size * 4L, what, "[I");
			return null;
		}
		return new int[size];
	}
	
	/**
	 * Picks char storage when no value exceeds 0xFFFF and int storage otherwise.
	 * reallocRefAddresses lets refs take over refAddresses' int[] when that is possible.
	 */
	private IntArray allocIntArrayImpl(int size, int max, boolean reallocRefAddresses, String what) {
		if (max <= 0xFFFF) {
			if (checkMemory) {
				addMemory(size * 2L, what, "[C");
				return null;
			}
			return new CharIntArrayImpl(size);
		} else {
			if (reallocRefAddresses) {
				// Sharing works because processRefs reads position ref before it writes position
				// outRef, and outRef never exceeds ref. Every address is therefore read before its
				// slot is reused for an object position.
				if (refAddresses instanceof HeapReaderUtil.IntLongArrayImpl) {
					if (checkMemory) {
						if (debugMemory) {
							System.err.println("    " + what + ": reusing refAddresses");
						}
						return null;
					}
					return new IntArrayImpl(((HeapReaderUtil.IntLongArrayImpl)refAddresses).getArray());
				}
				// Without sharing, the recorded refAddresses bytes are taken back out of the
				// tally, because processRefs drops refAddresses once refs is filled.
				if (checkMemory) {
					addMemory(-refAddressesMemory, "refAddresses", "free");
				}
			}
			if (checkMemory) {
				addMemory(size * 4L, what, "[I");
				return null;
			}
			return new IntArrayImpl(size);
		}
	}
	
	private IntArray allocByteExceptionIntArrayImpl(int size, String what) {
		if (checkMemory) {
			// Estimate 0% exceptions.
			addMemory(size, what, "[B exception");
			return null;
		}
		return new ByteExceptionIntArrayImpl(size);
	}
	
	private IntArray allocJ9HashCodeIntArrayImpl(int size, String what) {
		if (checkMemory) {
			addMemory(size * 2L, what, "[C J9");
			return null;
		}
		return new J9HashCodeIntArrayImpl(size);
	}
	
	/**
	 * A segmented array is always returned as is. Estimate runs count it as a quarter of its slot
	 * count in bytes. The measuring run has alloc() create its segment storage and report the
	 * bytes. The allocating run does nothing more.
	 */
	private IntArray allocSegmentedIntArrayImpl(int size, int max, IntArray array, String what) {
		if (array instanceof SegmentedIntArrayImpl) {
			if (checkMemory) {
				long memory = checkMemoryEstimate ?
							  size / 4 :
							  ((SegmentedIntArrayImpl)array).alloc();
				addMemory(memory, what, "segmented");
			}
			return array;
		}
		return allocIntArrayImpl(size, max, false, what);
	}
	
	
	// 注释: 读取阶段: 记录对象地址、哈希码、类索引和引用地址
	private void addObjectImpl(long address, int classIndex, boolean isArray,
			int hashCode, LongIterator refs)
	{
		// Writes the next object position: its address, optional hash code, the start of its
		// reference range, its class index and its raw reference addresses. The class address is
		// always the first entry of the range, which the refsBegin(..) + 1 skips in
		// processClassLoaderRefs rely on. Ranges stay back to back because the next object's start
		// is the current refIndex.
		if (debugReadHeap) {
			System.err.println("addObject(0x" + Long.toHexString(address) + ", " +
			                   classIndex + ", " + isArray + ", " +
			                   Long.toHexString(hashCode) + ") = " + objectIndex + ':' + refIndex);
		}

		// 注释: 存储对象地址
		addresses.set(objectIndex, address);
		
		if (hashCodes != null) {
			hashCodes.set(objectIndex, hashCode);
		}
		
		refsBegin.set(objectIndex, refIndex);  // 注释: 当前对象引用索引起始位置
		
		// Resolved before the references are read, since the first reference is compared with it.
		long classAddress = classAddress(classIndex);  // 注释: 根据类索引获取当前对象所属类的地址

	    // 注释: 类引用总是作为对象的第一个引用存储
		if (refs != null && refs.hasNext()) {
			long value = refs.next();
			// 注释: 第一个引用不是类引用时需要补充类引用
			if (value != classAddress) {
				// The first reference has three outcomes. If it equals the class address, it is
				// stored once as the class reference. If the object is an array whose given class
				// is not an array class, but the first reference is an array class, that reference
				// serves as both class and class reference. Otherwise the class address is
				// inserted in front of it.
				int valueClassIndex;
				//  注释: 如果给定的对象是数组, 而给定的类不是数组类, 但是第一个引用是数组类, 修正其类为该数组类
				if (isArray && !classIsArray(classIndex)
						&& ((valueClassIndex = classIndex(value)) != -1)
						&& classIsArray(valueClassIndex)) {
					// Assume the first field is associated with the array type.
					if (debugProcessing) {
						System.err.println("  Changing class of 0x" + Long.toHexString(address) +
						" from 0x" + Long.toHexString(classAddress) +
						" to 0x" + Long.toHexString(value));
					}
					classIndex = valueClassIndex;
				} else {
					if (debugReadHeapRefs) {
						System.err.println("  Adding class reference");
					}
					refAddresses.set(refIndex++, classAddress);
				}
			}
			if (debugReadHeapRefs) {
				System.err.println("  Adding reference 0x" + Long.toHexString(value));
			}
			refAddresses.set(refIndex++, value);
			// 注释: 把其他引用存储到 refAddresses 中
			while (refs.hasNext()) {
				long ref = refs.next();
				if (debugReadHeapRefs) {
					System.err.println("  Adding reference 0x" + Long.toHexString(ref));
				}
				refAddresses.set(refIndex++, ref);
			}
		} else {
			if (debugReadHeapRefs) {
				System.err.println("  Adding class reference");
			}
			refAddresses.set(refIndex++, classAddress);
		}

		// Stored after the references because the array case above may change classIndex.
		objectClasses.set(objectIndex, classIndex);  // 注释: 存储对象所属类索引
		
		objectIndex++;
	}
	
	
	void addArrayLength(int arrayLength) {
		// Applies to the object added most recently, so it must follow the addObject call for that
		// array. Positions enter arrayObjects in ascending order, which length(int) needs for its
		// binary search. The array bit is set even when lengths are not kept.
		int arrayObjectIndex = objectIndex - 1;
		// 注释: 标记最近添加的对象为数组
		setBit(arrays, arrayObjectIndex);
		if (arrayLengths != null) {
			arrayObjects[arrayIndex] = arrayObjectIndex;
			arrayLengths.set(arrayIndex,  arrayLength);
			arrayIndex++;
		}
	}
	
	// 注释: 解析对象的类索引后调用 addObjectImpl 添加对象。
	void addObject(long address, long classAddress, boolean isArray, int hashCode, LongIterator refs) {
		if (debugReadHeap) {
			System.err.println("addObject(0x" + Long.toHexString(address) + ", 0x" +
			                   Long.toHexString(classAddress) + ", " + isArray + ", " +
			                   Long.toHexString(hashCode) + ") = " + objectIndex + ':' + refIndex);
		}
		
		int classIndex;

		// 注释: 类对象通过 addClass 添加, 这里类为 java/lang/Class 的对象改用 java/lang/Object
		if (classAddress == classClassAddress) {
			// Objects whose class is java/lang/Class count as class objects only when they come
			// through addClass. Here they are demoted, so isClass() stays true only for objects
			// added by addClass.
			if (debugProcessing) {
				System.err.println("  Removing non-class address from 0x" +
				                   Long.toHexString(address));
			}
			classIndex = objectClassIndex;
		} else {
			classIndex = classIndex(classAddress);
			// An unknown class address also falls back to Object, so every object has a valid
			// class index.
			if (classIndex == -1) {
				if (debugProcessing) {
					System.err.println("  Removing unresolved class address 0x" +
					                   Long.toHexString(classAddress) + " from 0x" +
					                   Long.toHexString(address));
				}
				classIndex = objectClassIndex;
			}
		}
		
		addObjectImpl(address, classIndex, isArray, hashCode, refs);
	}
	
	// 注释: 为类设置超类索引
	private void setClassSuper(int index, long superAddress) {
		// A super address of 0, as for java/lang/Object, and an unresolved one both become Object,
		// which makes Object its own super. Every super chain therefore ends at objectClassIndex,
		// where classExtendsAddress stops.
		int classSuper = superAddress == 0 ? -1 : classIndex(superAddress);
		if (classSuper == -1) {
			// 注释: The super class is unresolved; use Object.
			if (debugProcessing) {
				System.err.println("  Removing unresolved super class 0x" +
				                   Long.toHexString(superAddress) + " from 0x" +
				                   Long.toHexString(classAddresses.get(index)));
			}
			classSuper = objectClassIndex;
		}
		classSupers.set(index, classSuper);
	}
	
	// 注释: Adds class data from a 'java/lang/Class' object.
	// 注释: 记录父类和类大小, 再以 java/lang/Class 为类添加类对象。
	void addClass(long address, long superAddress, int size, int hashCode, LongIterator refs) {
		// The class index comes from the counter, so the n-th addClass call fills the slot of the
		// n-th addAnalysisClass call. The reader must keep the same order, and process asserts
		// that the counts match.
		if (debugReadHeap) {
			System.err.println("addClass(0x" + Long.toHexString(address) +
			                   ", 0x" + Long.toHexString(superAddress) +
			                   ", " + size + ", " +
			                   Long.toHexString(hashCode) + ") = " + classIndex);
		}
		
		// 注释: 未在分析阶段处理父类时, 在这里设置父类
		if (!analyzeClassAddresses) {
			setClassSuper(classIndex, superAddress);
		}
		if (classSizes != null) {
			classSizes.set(classIndex, size);
		}
		
		classIndex++;
		
		// Class objects are recorded with java/lang/Class as their class and never as arrays,
		// which is exactly what isClass checks.
		addObjectImpl(address, classClassIndex, false, hashCode, refs);
	}
	
	// 注释: 完成所有解析、引用处理
	void process() {
		// Runs once after reading, and the steps depend on each other. processRefs needs the
		// address order. processClassLoaders needs the super classes. processClassLoaderRefs needs
		// object positions and the loader bits. Parent references need the moved references, and
		// processSizes needs the parent ranges to find roots.
		assert(objectIndex == numAnalyzedObjects) : (objectIndex + " != " + numAnalyzedObjects);
		assert(classIndex == numAnalyzedClasses) : (classIndex + " != " + numAnalyzedClasses);
		assert(refIndex <= numAnalyzedRefs) : (refIndex + " > " + numAnalyzedRefs);
		
		debugEndTime(timeData, "data");
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.SORT);
		}
		
		// 注释: 按地址对对象排序, 以便按地址二分查找
		sortObjectIndices();
		// 注释: 依次处理引用、父类、类加载器、类加载器引用、父引用和对象大小
		long timeProcessRefs = debugStartTime();
		processRefs();
		debugEndTime(timeProcessRefs, "processRefs");
		
		long timeProcessSuperClasses = debugStartTime();
		processSuperClasses();
		debugEndTime(timeProcessSuperClasses, "processSuperClasses");
		
		long timeProcessClassLoaders = debugStartTime();
		processClassLoaders();
		debugEndTime(timeProcessClassLoaders, "processClassLoaders");
		
		long timeProcessClassLoaderRefs = debugStartTime();
		processClassLoaderRefs(listener);
		debugEndTime(timeProcessClassLoaderRefs, "processClassLoaderRefs");
		// 注释: 为父引用相关数据结构分配内存
		initMemory(MEMORY_TYPE_PARENT_REFS);

		long timeProcessParentRefs = debugStartTime();
		processParentRefs();
		debugEndTime(timeProcessParentRefs, "processParentRefs");
		
		
		// 注释: 处理对象的大小
		long timeProcessSizes = debugStartTime();
		processSizes();
		debugEndTime(timeProcessSizes, "processSizes");
		
		// Only tmpArray is released; the other arrays stay for the query methods.
		tmpArray = null;
	}
	
	// 注释: 对象地址从低至高排序
	private void sortObjectIndices() {
		long time = debugStartTime();
		// Afterwards indices holds object positions in ascending address order.
		HeapReaderUtil.sortIndices(addresses, indices, tmpArray, numAnalyzedObjects);
		debugEndTime(time, "sortObjectIndices");
	}
	
	// 注释: 对类地址从低至高排序
	private void sortClassIndices() {
		long time = debugStartTime();
		HeapReaderUtil.sortIndices(classAddresses, classIndices, tmpArray, numAnalyzedClasses);
		debugEndTime(time, "sortClassIndices");
	}
	
	private void sortClassNameIndices() {
		long time = debugStartTime();
		// Sorted with String.compareTo, the same order that classAddress(String) searches in.
		HeapReaderUtil.sortIndices(new StringArrayIndexComparator(classNames), classNameIndices, tmpArray, numAnalyzedClasses);
		debugEndTime(time, "sortClassNameIndices");
	}
	
	// 注释: 将类的真实父类索引关联到类索引上
	private void processSuperClasses() {
		
		// 注释: 若 Hashtable 的父类被解析为 Dictionary，说明堆中的父类信息可靠
		for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
			if (className(classIndex).equals("java/util/Hashtable")) {
				if (debugProcessing) {
					System.err.println("  Found " + format(classObject(classIndex)));
				}
				// Finding a Hashtable whose recorded super is Dictionary sets FLAG_SUPER_CLASSES,
				// and the configured super classes below are then not applied.
				if (className(classSuper(classIndex)).equals("java/util/Dictionary")) {
					flags |= FLAG_SUPER_CLASSES;
				}
				if (debugProcessing) {
					System.err.println("   " + format(classObject(classSuper(classIndex))));
				}
			}
		}
		
		// 注释: 父类信息不可靠时, 使用配置中的父类信息
		if ((flags & FLAG_SUPER_CLASSES) == 0) {
			
			// 注释: Special case for configured class infos.
			for (int i = 0; i < config.classInfos.size(); i++) {
				// Links each configured super name to the first class with that name. When no
				// class has that name, classInfo.classIndex is left unchanged.
				ConfigImpl.ClassInfo classInfo = config.classInfos.get(i);
				
				for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
					if (className(classIndex).equals(classInfo.superName)) {
						classInfo.classIndex = classIndex;
						if (debugProcessing) {
							System.err.println("  Found " + format(classObject(classIndex)));
						}
						break;
					}
				}
			}
			
			// 注释: 对匹配配置的类设置配置的父类
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				// For each class, the first configured entry whose matcher accepts the name and
				// address wins. If that entry's super class was not found (-1), processing stops
				// with IllegalStateException.
				for (int i = 0; i < config.classInfos.size(); i++) {
					ConfigImpl.ClassInfo classInfo = config.classInfos.get(i);
					
					if (classInfo.matcher.matches(className(classIndex), classAddress(classIndex))) {
						if (classInfo.classIndex == -1) {
							throw new IllegalStateException("missing configured super-class " +
							                                classInfo.superName + " for " +
							                                format(classObject(classIndex)));
						}
						classSupers.set(classIndex, classInfo.classIndex);
						if (debugProcessing) {
							System.err.println("  Setting super class of " + format(classObject(classIndex)));
							System.err.println("   " + format(classObject(classInfo.classIndex)));
						}
						break;
					}
				}
			}
		}
	}
	
	private void processRefs() {
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.INIT_REF_MEMORY);
		}
		// 注释: 为对象的引用关系分配内存空间
		initMemory(MEMORY_TYPE_REFS);
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.PROCESS_REFS);
		}
		
		// 注释: 在数组末尾设置结束位置，保证最后一个对象的引用结束位置可以正确计算
		refsBegin.set(size(), refIndex);  // 注释: size() = objectIndex
		
		// 注释: end 记录上一个对象引用的结束位置
		int end = 0;
	    // 注释: 用于跟踪输出引用的位置。在处理每个引用时，它会被逐步更新，以确保将有效的引用写入到 refs 数组中。
		int outRef = 0;
	    // 注释: 记录过程中遇到的未解析引用的数量
		int numUnresolved = 0;

	    // 注释: size() 为对象数量
		for (int object = 0; object < size(); object++) {
			
			if (debugProcessRefs) {
				System.err.println("  Processing references for " + format(object));
			}
			
			// Each object's start is rewritten to the compacted position before its old end is
			// read from the next slot, which still holds the read-phase value. begin carries the
			// previous old end, because the previous slot was already overwritten. For example, if
			// A had old range 0..3 with entry 1 unresolved and B had 3..5, A keeps 0..2 and B
			// starts at 2, reading old entries 3 and 4.
			refsBegin.set(object, outRef);
			int begin = end;
			// 注释: 获取当前对象的结束引用索引：
			end = refsEnd(object);
			
			boolean any = false;
			// 注释: 遍历当前对象的所有引用
			for (int ref = begin; ref < end; ref++) {
				// 注释: 将引用地址转换为对象索引
				int refObject = index(refAddresses.get(ref));
				// 注释: 如果引用无效（refObject == -1），表示该引用在当前堆转储中没有对应的对象。
				if (refObject == -1) {
					if (debugProcessRefs || debugProcessing) {
						if (!debugProcessRefs && !any) {
							System.err.println("  Removing references from " + format(object));
							any = true;
						}
						System.err.println("   Removing 0x" + Long.toHexString(refAddresses.get(ref)));
					}
					// Unresolved references are dropped rather than stored as -1, so refs only
					// ever holds valid object positions.
					numUnresolved++;
				} else {
					if (debugProcessRefs) {
						System.err.println("   0x" + Long.toHexString(refAddresses.get(ref)) +
						                   " " + format(refObject));
					}
					refs.set(outRef++, refObject);
				}
			}
		}
		// The end entry becomes the compacted total, replacing the read-pass total set above.
		refsBegin.set(size(), outRef);
		// 注释: 此后不再需要 refAddresses，释放它。
		refAddresses = null;

		if (debugProcessing) {
			System.err.println("  Removed " + numUnresolved + " unresolved references");
		}
	}
	
	private void processClassLoaders() {
		// Sets the loader bit for ClassLoader and every class whose super chain reaches it.
		// isClassLoader reads only this bit, so it answers false for every object until this runs.
		for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
			// 注释: 当前类是否继承 ClassLoader
			if (classExtendsAddress(classIndex, classLoaderClassAddress)) {
				setBit(classIsCLs, classIndex);
			}
		}
	}
	
	// 注释: 确定每个类的类加载器, 并把类加载器与其加载的类之间的引用补充到引用关系中。
	private void processClassLoaderRefs(HeapReader.Listener listener) {
		// 注释: Special case for main class.
		// 注释: 通过主类对象的引用判断类对象是否直接引用其类加载器, 以及引用的位置
		boolean foundClassToCLRefAfterClass = false;
		// Looks for a single class: the one named by the system property or, when that is unset,
		// either of two built-in names, the second of which also sets FLAG_LIBERTY. The loop stops
		// at the first match. That class object shows where class objects hold their loader, and
		// the FLAG_CLASS_TO_CLASS_LOADER_REFS set here governs the per-class loader lookup below.
		for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
			String className = className(classIndex);
			if (MAIN_CLASS_NAME != null) {
				if (!className.equals(MAIN_CLASS_NAME)) {
					continue;
				}
				flags |= FLAG_MAIN_CLASS;
			} else {
				if (className.equals(WSSERVER_CLASS_NAME)) {
					flags |= FLAG_MAIN_CLASS;
				} else if (className.equals(LIBERTY_FRAMEWORK_MANAGER_CLASS_NAME)) {
					flags |= (FLAG_MAIN_CLASS | FLAG_LIBERTY);
				} else {
					continue;
				}
			}
			// 注释: Skip the first reference, which is the class reference.
			int klass = classObject(classIndex);  // 注释: 当前类对象
			if (debugProcessing) {
				System.err.println("  Found " + format(klass));
			}
			int begin = refsBegin(klass) + 1;
			int end = refsEnd(klass);
			// 注释: 除类引用外至少还有一个引用
			if (begin < end) {
			    // 注释: 类加载器是类引用之后的第一个引用
				int cl;
				// The loader is sought first right after the class reference. The last position is
				// tried only when at least two references follow the class reference. Only a match
				// at the first position sets foundClassToCLRefAfterClass, which tells the later
				// per-class lookup which end of the range to read.
				if (isClassLoader(cl = ref(begin))) {
					flags |= FLAG_CLASS_TO_CLASS_LOADER_REFS;
					foundClassToCLRefAfterClass = true;
					if (debugProcessing) {
						System.err.println("   " + format(cl));
					}
				// 注释: 类加载器是最后一个引用
				} else if (((begin + 1) < end) && isClassLoader(cl = ref(end - 1))) {
					flags |= FLAG_CLASS_TO_CLASS_LOADER_REFS;
					if (debugProcessing) {
						System.err.println("   " + format(cl));
					}
				}
			}
			if (debugProcessing && (flags & FLAG_CLASS_TO_CLASS_LOADER_REFS) == 0) {
				for (int ref = begin; ref < end; ref++) {
					System.err.println("   " + format(ref(ref)));
				}
			}
			break;
		}
		
		// Scan each ClassLoader to find a reference to java/util/Vector.
		// Then scan each Vector to find references to java/lang/Class.
		// If the classes are also associated with the same ClassLoader
		// as the Vector, then build associations between each of the
		// references Class objects and the associated ClassLoader in
		// the classCLs array.
		boolean foundCLClassVector = false;  // 注释: 是否找到类加载器的类 Vector
		// tmpArray now counts per loader object position; 0 means that loader has not been seen
		// yet.
		Arrays.fill(tmpArray, 0);
		if ((flags & FLAG_CLASS_TO_CLASS_LOADER_REFS) == 0) {
			for (int cl = 0; cl < size(); cl++) {
				// 注释: 当前对象是否为 ClassLoader
				if (isClassLoader(cl)) {
					if (debugProcessing) {
						System.err.println("  Found " + format(cl));
					}
					// 注释: 遍历所有被 classLoader 引用的对象, 此时 vector 不一定是 java.util.Vector 对象
					int vectorRef = refsBegin(cl) + 1;
					int vectorRefsEnd = refsEnd(cl);
					vectors:
					for (; vectorRef < vectorRefsEnd; vectorRef++) {
						int vector = ref(vectorRef);
						// 注释: 如果对象不是数组且是 java.util.Vector 对象
						if (!isArray(vector) && className(objectClassIndex(vector)).equals("java/util/Vector")) {
							if (debugProcessing) {
								System.err.println("   " + format(vector));
							}
							// 注释: 遍历被 java.util.Vector 引用的数组对象
							int arrayRef = refsBegin(vector) + 1;
							int arrayRefsEnd = refsEnd(vector);
							// Only the first non-empty array that the Vector references is
							// examined. Non-arrays and empty arrays are skipped, and the break
							// after the check ends this Vector whether or not the array held only
							// classes.
							for (; arrayRef < arrayRefsEnd; arrayRef++) {
								int array = ref(arrayRef);
								if (debugProcessing) {
									System.err.println("    " + format(array));
								}
								if (!isArray(array)) {
									continue;
								}
								int classRefsBegin = refsBegin(array) + 1;  // 注释: 跳过类引用
								int classRefsEnd = refsEnd(array);
								if (classRefsBegin >= classRefsEnd) {
									continue;
								}
								// 注释: 检查数组是否只引用类对象
								for (int classRef = classRefsBegin; true; classRef++) {
									// Reaching the end means every element of the array was a
									// class object, so the array is taken as this loader's class
									// list.
									if (classRef >= classRefsEnd) {
										// The first class list found switches the default for all
										// classes to -1, so classes that no loader lists count as
										// system classes.
										if (!foundCLClassVector) {
										    // 注释: 将 classCLs[i] 全部置为 -1
											Arrays.fill(classCLs, -1);
											foundCLClassVector = true;
										}
										if (debugProcessing) {
											System.err.println("     " + format(ref(refsBegin(array) + 1)));
											System.err.println("     Found class vector");
										}
										for (classRef = classRefsBegin; classRef < classRefsEnd; classRef++) {
											int classIndex = classIndex(address(ref(classRef)));
											if (classCLs[classIndex] == -1) {
												if (debugProcessing) {
													System.err.println("      " + format(ref(classRef)));
												}
												classCLs[classIndex] = cl;
											} else if (classCLs[classIndex] != cl) {
												if (debugProcessing) {
													System.err.println("      Ambiguous " +
													                   format(ref(classRef)));
													if (classCLs[classIndex] != -2) {
														System.err.println("       " +
														                   format(classCLs[classIndex]));
													}
												}
												// -2 marks a class listed by two different loaders.
												// It stays -2, since any later loader also differs
												// from -2.
												classCLs[classIndex] = -2;
											}
										}
										// One class list per loader is enough; scanning moves on
										// to the next loader.
										break vectors;
									}
									int klass = ref(classRef);
									if (!isClass(klass)) {
										if (debugProcessing) {
											System.err.println("     " + format(klass));
											System.err.println("     Found non-class vector");
										}
										break;
									}
								}
								break;
							}
						}
					}
				}
			}
		}
		
		int numMovedRefsObjects = 0;
		int numMovedRefs = 0;

		// 注释: 找到类 Vector 时, 移动每个有类加载器的类对象的引用, 并在末尾追加其类加载器
		if (foundCLClassVector) {
			// Each class with a known loader gets its class object's range copied plus one
			// appended loader reference. For example, a class object with 3 references adds 4
			// moved slots, and refIndex grows by the one new edge.
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				if (classCLs[classIndex] >= 0) {
					numMovedRefsObjects++;
					int klass = classObject(classIndex);
					numMovedRefs += refsEnd(klass) - refsBegin(klass) + 1;
					refIndex++;
				}
			}
		// 注释: 否则, 移动每个类加载器的引用, 并在末尾追加它加载的类对象
		} else {
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				String className = className(classIndex);
				// 注释: java/ 开头的类视为由系统类加载器加载
				if (className.startsWith("java/")) {
					// Classes whose names start with java/ are system classes whatever the heap
					// shows.
					classCLs[classIndex] = -1;
				// 注释: 类对象不引用类加载器时, 按配置判断是否为系统类
				} else if ((flags & FLAG_CLASS_TO_CLASS_LOADER_REFS) == 0) {
					// Without class-to-loader references, a class is either a configured system
					// class (-1) or has no known loader (-2).
					if (config.systemClasses.matches(className, classAddress(classIndex))) {
						classCLs[classIndex] = -1;
					} else {
						classCLs[classIndex] = -2;
					}
				} else {
					int klass = classObject(classIndex);  // 注释: 当前类对象索引
					int clRefsBegin = refsBegin(klass) + 1;  // 注释: 跳过类引用
					int clRefsEnd = refsEnd(klass);
					int cl;
				    // 注释: ClassLoader 引用在第一个或者最后一个引用中
					if (clRefsBegin < clRefsEnd &&
							isClassLoader(cl = ref(foundClassToCLRefAfterClass ? clRefsBegin : clRefsEnd - 1))) {
						if (debugProcessing) {
							System.err.println("  Found class loader " + format(cl) + " for " + format(klass));
						}
						// 注释: 记录类对应的 ClassLoader
						classCLs[classIndex] = cl;
						// 注释: 首次遇到该 ClassLoader 时, 记录其原有引用数量
						if (tmpArray[cl] == 0) {
							// On the first sight of this loader, tmpArray takes its original
							// reference count, which also marks the loader as seen for later
							// classes of the same loader.
							numMovedRefsObjects++;
							int numRefs = refsEnd(cl) - refsBegin(cl);
							tmpArray[cl] = numRefs;
							numMovedRefs += numRefs;
						}
					} else {
						classCLs[classIndex] = -1;
					}
				}
			}
			// Adds one slot per loaded class to that loader's count. A loader with 3 references
			// that loads 2 classes ends at 5 slots, and refIndex grows by 2.
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				int classCL = classCLs[classIndex];
				if (classCL >= 0) {
					tmpArray[classCL]++;
					numMovedRefs++;
					refIndex++;
				}
			}
		}
		
		this.movedRefsObjectsCount = numMovedRefsObjects;
		this.movedRefsCount = numMovedRefs;
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.INIT_CL_MEMORY);
		}
		// 注释: 为被移动的引用和父引用分配内存空间
		initMemory(MEMORY_TYPE_EXTRA_REFS);
		
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.PROCESS_CL_REFS);
		}
		// 注释: 将被移动的引用写入 movedRefs
		int movedRefsObjectIndex = 0;
		int movedRefIndex = 0;
		if (foundCLClassVector) {
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				int classCL = classCLs[classIndex];
				if (classCL >= 0) {
					int klass = classObject(classIndex);
					int begin = movedRefIndex;
					// 注释: 把当前类的所有引用对象存储到 movedRefs 中
					int ref = refsBegin(klass);
					int end = refsEnd(klass);
					for (; ref < end; ref++) {
						movedRefs.set(movedRefIndex++, ref(ref));
					}
					// 注释: 追加类加载器引用
					movedRefs.set(movedRefIndex++, classCLs[classIndex]);
					// With its bit set and its flagged start recorded, the object's range is read
					// from movedRefs by refsBegin, refsEnd and ref() from now on. Its original
					// range in refs is left in place.
					setBit(refsBeginIsMoved, klass);
					movedRefsObjects[movedRefsObjectIndex] = klass;
					movedRefsBegin[movedRefsObjectIndex++] = (begin | MOVED_REF_FLAG);
					
					if (debugProcessing) {
						System.err.println("  Moved refs of " + format(klass) +
						                   " to " + begin + " (" + (movedRefIndex - begin) + " refs)");
					}
				}
			}
		} else {
			for (int cl = 0; cl < size(); cl++) {
				if (tmpArray[cl] != 0) {
					// Continuing the example of a loader with 3 references and 2 classes: its
					// references are copied to slots 0 to 2, tmpArray becomes the write cursor 3,
					// and movedRefIndex jumps to 5, leaving slots 3 and 4 for the class objects
					// written below.
					int begin = movedRefIndex;
					int index = movedRefIndex;
					int ref = refsBegin(cl);
					int end = refsEnd(cl);
					for (; ref < end; ref++) {
						movedRefs.set(index++, ref(ref));
					}
					setBit(refsBeginIsMoved, cl);
					movedRefsObjects[movedRefsObjectIndex] = cl;
					movedRefsBegin[movedRefsObjectIndex++] = (begin | MOVED_REF_FLAG);
					int numRefs = tmpArray[cl];
					tmpArray[cl] = index;	// Reuse tmpArray[cl] as the write position for the class references
					movedRefIndex += numRefs;
					if (debugProcessing) {
						System.err.println("  Moved refs of " + format(cl) +
						                   " to " + begin + " (" + (index - begin) + " refs, " +
						                   (movedRefIndex - index) + " class refs)");
					}
				}
			}
			// Appends each class object at its loader's cursor, visiting classes in index order.
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				int classCL = classCLs[classIndex];
				if (classCL >= 0) {
					movedRefs.set(tmpArray[classCL]++, classObject(classIndex));
				}
			}
		}
		
		// parallelSort needs two ints of scratch per entry, so tmpArray is replaced when it is
		// smaller than that.
		int sortTmpSize = numMovedRefsObjects * 2;
		if (tmpArray.length < sortTmpSize) {
			if (debugProcessing || debugMemory) {
				System.err.println("  Resizing tmpArray from " + tmpArray.length + " to " + sortTmpSize);
			}
			tmpArray = new int[sortTmpSize];
		}
		// Sorts movedRefsObjects and reorders movedRefsBegin with it, so refsBegin and refsEnd can
		// binary-search an object position and read its start from the same slot.
		HeapReaderUtil.parallelSort(movedRefsObjects, movedRefsBegin, 
		                            tmpArray, numMovedRefsObjects);
		// refsEnd of a moved object reads the start stored in the next entry, so the last entry
		// needs this flagged end.
		movedRefsBegin[numMovedRefsObjects] = movedRefIndex | MOVED_REF_FLAG;
	}
	
	// 注释: 处理对象的父对象，构建 parentRefs 列表，以便在后续分析中使用。
	private void processParentRefs() {
		// Builds the reverse of the reference lists with a counting sort: count referrers per
		// object in tmpArray, turn the counts into start positions, then place each referrer.
		// Moved ranges are included because refsBegin, refsEnd and ref() return them. For example,
		// with 0 → {1, 2} and 1 → {2}, counts 0, 1, 2 give starts 0, 0, 1 and end 3, and
		// parentRefs becomes 0, 0, 1.
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.PROCESS_PARENT_REFS);
		}
		
		// 注释: 初始化临时数组，用于统计每个对象的父对象数量。
		Arrays.fill(tmpArray, 0);
		
	    // 注释: 遍历所有对象，以统计它们的父对象数量。
		for (int parent = 0; parent < size(); parent++) {
			int ref = refsBegin(parent);
			int end = refsEnd(parent);
			for (; ref < end; ref++) {
				tmpArray[ref(ref)]++;
			}
		}
		
		// 注释: 初始化索引变量，用于记录当前父引用列表的起始位置。
		int index = 0;
		
		// From here on, tmpArray holds write cursors instead of counts, each starting at the
		// object's first parent slot.
		for (int parent = 0; parent < size(); parent++) {
			// 注释: 获取当前对象的父引用数量。
			int numParentRefs = tmpArray[parent];
			// 注释: 将临时数组的值替换为当前索引位置。它用于记录当前对象的父对象列表开始的索引。
			tmpArray[parent] = index;
			parentRefsBegin.set(parent, index);
			// 注释: 更新索引位置
			index += numParentRefs;
		}
		parentRefsBegin.set(size(), index);
		
		// 注释: 填充实际的父引用数组。
		for (int parent = 0; parent < size(); parent++) {
			// 注释: 获取当前父对象的引用起始位置。
			int ref = refsBegin(parent);
			// 注释: 获取当前父对象的引用结束位置。
			int end = refsEnd(parent);
			// A parent that lists the same child twice is entered twice in that child's range.
			for (; ref < end; ref++) {
				// 注释: 将当前父对象的索引存入相应的位置，并递增临时索引。
				parentRefs.set(tmpArray[ref(ref)]++, parent);
			}
		}
	}
	
	// 注释: 处理对象的大小
	// 注释: 把堆看作一个图, 从没有父对象的顶点开始深度优先遍历, 计算每个对象的保留大小。
	private void processSizes() {
		if (listener != null) {
			listener.setPhase(HeapReader.Listener.Phase.PROCESS_SIZES);
		}
		
		if (debugMemoryStats) {
			Map<MutableInteger, MutableInteger> freqs = new TreeMap<MutableInteger, MutableInteger>();
			for (int i = 0; i < arrayIndex; i++) {
				debugAddFrequency(freqs, arrayLengths.get(i));
			}
			debugPrintFrequencies("arrayLengthFreq", freqs);
		}
		
		// Retained sizes are computed only when class sizes were read (readerFlags bit 4).
		// Otherwise totalSizes stays unallocated and totalSize(int) returns 0.
		if (classSizes != null) {
			// Hack to figure out the object header size.
			// 注释: 通过 Vector 的大小判断引用大小
			for (int classIndex = 0; classIndex < classesSize(); classIndex++) {
				// objectSize comes from java/lang/Object's class size. A java/util/Vector class
				// size of 16 switches referenceSize to 8; otherwise the default of 4 stays.
				String name = classNames[classIndex];
				if (name.equals("java/lang/Object")) {
					objectSize = classSizes.get(classIndex);
				} else if (name.equals("java/util/Vector")) {
					int size = classSizes.get(classIndex);
					if (size == 16) {
						referenceSize = 8;
					}
				}
			}
			// The eight primitive array classes were added with size 0 and now get the header
			// size.
			for (int i = 0; i < ARRAY_CLASS_NAMES.length; i++) {
				classSizes.set(i,  (int)objectSize);
			}
			
			// 注释: 给每个对象的直接关联对象设置标记
			Arrays.fill(totalSizeParents, Integer.MIN_VALUE);
			// Each object ORs bits describing its own kind into the entry of every child it
			// references. Entries start at Integer.MIN_VALUE, so they stay negative. A plain
			// object adds 0x7c, a class loader 0x7e, a class object 0x3c, a finalizer 0x1c, a weak
			// reference 0x10, a soft reference 0x18 and any other reference nothing.
			for (int object = 0; object < size(); object++) {
				long objectClassAddress = objectClassAddress(object);
				int classIndex = classIndex(objectClassAddress);
				
				int newFlags = 0;
				if (classExtendsAddress(classIndex, referenceClassAddress)) {
					if (classExtendsAddress(classIndex, weakReferenceClassAddress)) {
						newFlags |= 0x10;
					} else if (classExtendsAddress(classIndex, softReferenceClassAddress)) {
						newFlags |= 0x18;
					}
				} else {
					newFlags |= 0x1c;
					if (objectClassAddress != finalizerClassAddress) {
						newFlags |= 0x20;
						if (!isClass(object)) {
							newFlags |= 0x40;
							if (isClassLoader(object)) {
								newFlags |= 0x02;
							}
						}
					}
				}
				
			    // 注释: 为所有子对象累积父对象的标记
				int childRef = refsBegin(object);
				int childRefsEnd = refsEnd(object);
				for (; childRef < childRefsEnd; childRef++) {
					int child = ref(childRef);
					totalSizeParents[child] |= newFlags;
				}
			}
			
			// Pass 0 starts only from objects without referrers. Pass 1 starts from any object
			// still unvisited, such as members of cycles that nothing outside the cycle
			// references.
			for (int pass = 0; pass < 2; pass++) {
				// 注释: 遍历所有对象, 第一遍只从没有父对象的对象开始
				for (int topObject = 0; topObject < size(); topObject++) {
					if (((totalSizes.get(topObject) != 0) ||                // 注释: Skip visited objects.
							((pass == 0) &&                                 // 注释: Skip objects with parents on first pass.
									(parentRefsBegin(topObject) != parentRefsEnd(topObject))))) {
						continue;
					}
					
					// 注释: 将当前顶级对象（topObject）作为第一个对象处理，并重置其大小和父对象信息：
					tmpArray[0] = topObject;  // 注释: 当前对象索引入栈
					totalSizes.set(topObject, 1);
					// A root not yet claimed by anyone temporarily names itself as its owner, so
					// references back to it from its own subtree cannot claim it. The saved value
					// is restored below.
					int topObjectTotalSizeParent = totalSizeParents[topObject];
					if (topObjectTotalSizeParent < 0) {
						totalSizeParents[topObject] = topObject;
					} 
					
					// 注释: 用于遍历对象及其子对象的栈顶指针，初始为0，表示栈中有一个元素。
					int stackPos = 0;
					
					// Each object is pushed at most once, because totalSizes is set to 1 when it
					// is pushed and objects with a nonzero total are never pushed again. The stack
					// therefore fits in tmpArray.
					while (stackPos >= 0) {  // 注释: tmpArray 作为待处理对象的栈
						int object = tmpArray[stackPos];  // 注释: 获取栈顶对象，即当前处理的父对象
						
						boolean processChildren = false; 
						int preventFlag = -1;
						int childRef = refsBegin(object);
						int childRefsEnd = refsEnd(object);
						while (childRef < childRefsEnd) {
							// 注释: 获取子对象, 检查子对象的状态。
							int child = ref(childRef);
							
							// Only children that no object has claimed yet are considered; a
							// nonnegative entry already names an owner.
							int totalSizeParent = totalSizeParents[child];
							if (totalSizeParent < 0) {
								// 注释: 根据当前对象的类型计算一次阻止标记
								if (preventFlag == -1) {
									// The mask is computed once per visit from the current
									// object's kind and tested against the bits the child gathered
									// from all its referrers. The child is claimed only if none of
									// the masked bits is present. A class loader's mask is 0, so
									// it may claim any unclaimed child.
									int newPreventFlag;
									if (isClass(object)) {
										newPreventFlag = 0x40;
									} else {
										long objectClassAddress = objectClassAddress(object);
										if (objectClassAddress == finalizerClassAddress) {
											newPreventFlag = 0x20;
										} else {
											int classIndex = classIndex(objectClassAddress);
											if (classExtendsAddress(classIndex, referenceClassAddress)) {
												if (classExtendsAddress(classIndex, weakReferenceClassAddress)) {
													newPreventFlag = 0x08;
												} else if (classExtendsAddress(classIndex, softReferenceClassAddress)) {
													newPreventFlag = 0x04;
												} else {
													newPreventFlag = 0x10;
												}
											} else if (isClassLoader(object)) {
												newPreventFlag = 0x00;
											} else {
												newPreventFlag = 0x02;
											}
										}
									}
									preventFlag = newPreventFlag;
								}
								// For example, a child referenced by both a class loader and a
								// plain object has gathered 0x7e. A plain object's mask 0x02 hits
								// it, so only the class loader can claim that child.
								if ((totalSizeParent & preventFlag) == 0) {
									// 注释: 设置子对象的父对象
									totalSizeParents[child] = object;
									// 注释: 如果子对象未处理，标记需要处理子对象，将此子对象入栈，并设置其大小为1
									if (totalSizes.get(child) == 0) {
										processChildren = true;
										stackPos++;
										tmpArray[stackPos] = child;
										totalSizes.set(child, 1);
									}
								}
							}
							childRef++;
						}
						// No child was pushed on this visit, so every claimed child is finished
						// and the object's total can be summed. An object that did push children
						// stays on the stack and is visited again once they are popped.
						if (!processChildren) {
							long totalSize = size(object);
							
							int childRefsBegin = refsBegin(object);
							int childRefsEnd1 = refsEnd(object);
							// Each claimed child is counted once: its entry is set to -1 after its
							// total is added, so a second reference to the same child in this
							// range no longer matches, and the next loop restores the owner. A
							// stored total of 1 is only the visited mark and adds nothing.
							for (int childRef1 = childRefsBegin; childRef1 < childRefsEnd1; childRef1++) {
								int child = ref(childRef1);
								if (totalSizeParents[child] == object) {
									totalSizeParents[child] = -1;
									long childTotalSize = totalSizes.get(child);
									if (childTotalSize != 1) {
										totalSize += childTotalSize;
									}
								}
							}
							for (int childRef1 = childRefsBegin; childRef1 < childRefsEnd1; childRef1++) {
								int child = ref(childRef1);
								if (totalSizeParents[child] == -1) {
									totalSizeParents[child] = object;
									assert(totalSize >= totalSizes.get(child) || totalSizes.get(child) == 1);
								}
							}
							
							if (totalSize == 0) {
								// 注释: 1 表示已访问, 最后会被重置为 0
								totalSize = 1;
							}
							totalSizes.set(object, totalSize);
							stackPos--;  // 注释: 当前对象出栈
						}
					}
					// 注释: 在遍历结束后，重新设置顶级对象的父对象标记。
					if (topObjectTotalSizeParent < 0) {
						// Restores the saved negative value with bit 0 set, so the root keeps a
						// negative entry and the final loop counts it.
						totalSizeParents[topObject] = topObjectTotalSizeParent | 0x1;
					}
				}
			}
			// 注释: 遍历所有对象，清理标记值并累加顶级对象的大小。
			for (int object = 0; object < size(); object++) {
				// Totals of 1 were only visited marks.
				if (totalSizes.get(object) == 1) {
					totalSizes.set(object, 0);
				}
				// Entries still negative at this point are roots. Each becomes -1, and its total
				// is added to the field totalSize; the local totalSize above existed only inside
				// the traversal.
				if (totalSizeParents[object] < 0) {
					totalSizeParents[object] = -1;
					// 注释: 累加顶级对象的内存占用大小
					totalSize += totalSizes.get(object);
				}
			}
			
			if (debugMemoryStats) {
				int num1 = 0;
				int num2 = 0;
				int num4 = 0;
				int num8 = 0;
				
				for (int i = 0; i < size(); i++) {
					long ts = totalSize(i);
					if (ts <= 0xFF) {
						num1++;
					} else if (ts <= 0xFFFF) {
						num2++;
					} else if (ts <= 0xFFFFFFFFL) {
						num4++;
					} else {
						num8++;
					}
				}
				System.err.println("totalSize 1-byte: " + num1);
				System.err.println("totalSize 2-byte: " + num2);
				System.err.println("totalSize 4-byte: " + num4);
				System.err.println("totalSize 8-byte: " + num8);
			}
		}
	}
	
	@Override
	public int flags() {
		return flags;
	}
	
	@Override
	public int size() {
		return objectIndex;
	}
	
	// 注释: 按地址二分查找对象索引, 未找到时返回 -1。
	@Override
	public int index(long address) {
		// Valid only after process has sorted the addresses; returns -1 when no object has that
		// address.
		return HeapReaderUtil.binarySearch(addresses, size(), indices, address);
	}
	
	@Override
	public long address(int index) {
		return addresses.get(index);
	}
	
	@Override
	public int hashCode(int index) {
		// Returns 0 when hash codes were not kept, and format() then omits the @ part.
		return hashCodes == null ? 0 : hashCodes.get(index);
	}
	
	@Override
	public boolean isArray(int index) {
		return getBit(arrays, index);
	}
	
	@Override
	public boolean isPrimitiveArray(int index) {		
		// A primitive array is recognized by a stored class name that starts with '[' and does not
		// end with ';', such as "[I" but not "[Ljava/lang/String;".
		String className = classNames[objectClassIndex(index)];
		if ((className.charAt(0) == '[') &&
		        (className.charAt(className.length() - 1) != ';')) {
		    return true;
		}
		return false;
	}	
	
	@Override
	public boolean isClass(int index) {
		if ((objectClasses.get(index) == classClassIndex) &&
		    !isArray(index)) {
			return true;
		}
		return false;
	}
	
	@Override
	public boolean isSystemClass(int index) {
		// Check if loaded by the system class loaders.
		int classCL = classCLs[classIndex(address(index))];
		if (classCL < 0) {
			if (classCL == -1) {
				return true;
			}
			return false;
		}
		// Check if loaded by a configured system class loader.
		return config.isSystemClassLoader(this, classCL);
	}
	
	@Override
	public boolean isClassLoader(int index) {
		if (classIsClassLoader(objectClassIndex(index)) && !isArray(index)) {
			return true;
		}
		return false;
	}
	
	@Override
	public int objectClass(int index) {
		// Object position of the class object, found through the class address; -1 when no object
		// has that address.
		return index(objectClassAddress(index));
	}
	
	@Override
	public int objectClassIndex(int index) {
		return objectClasses.get(index);  // 注释: 获取对象所属类的类索引
	}
	
	@Override
	public long objectClassAddress(int index) {
		return classAddress(objectClassIndex(index));  // 注释: index 对应对象所在的类的地址
	}
	
	@Override
	public boolean objectInstanceOfAddress(int index, long targetClassAddress) {
		return classExtendsAddress(objectClassIndex(index), targetClassAddress);
	}
	
	@Override
	public String name(int index) {
		// For example, an array whose class is stored as "java/lang/String" is named
		// "[Ljava/lang/String;". A class object reads "class " followed by its own class name, and
		// other objects use their class name.
		long classAddress = objectClassAddress(index);
		if (isArray(index)) {
			int classIndex = classIndex(classAddress);
			String className = classNames[classIndex];
			return className.charAt(0) == '[' ?
			       className :
			       new StringBuilder().append("[L").append(className).append(';').toString();
		} else if (classAddress == classClassAddress) {
			return new StringBuilder().append("class ").append(classNames[classIndex(address(index))]).toString();
		} else {
			return classNames[classIndex(classAddress)];
		}
	}
	
	@Override
	public String format(int index) {
		StringBuilder b = new StringBuilder();
		Util.formatAddress(b, address(index));
		b.append(' ');
		b.append(name(index));
		int hashCode = hashCode(index);
		if (hashCode != 0) {
			b.append('@').append(Integer.toHexString(hashCode));
		}
		return b.toString();
	}
	
	@Override
	public int length(int index) {
		// Binary search over arrayObjects, which is in ascending order. It needs readerFlags bit
		// 4, since arrayObjects is allocated only then.
		int arrIndex = Arrays.binarySearch(arrayObjects, index);
		return arrayLengths.get(arrIndex);
	}
	
	@Override
	public long size(int index) {
		if (classSizes == null) {
			return 0;
		} else if (isArray(index)) {
			int length = length(index);
			long address = objectClassAddress(index);
			// Primitive arrays are recognized by a class address matching one of the eight
			// synthetic classes. With an 8-byte header, an int[10] is 8 + 4 + 10 × 4 = 52 bytes;
			// an object array of 10 with 4-byte references also comes to 8 + 4 + 40 = 52.
			for (int i = 0; i < ARRAY_CLASS_SIZES.length; i++) {
			    // 注释: 基本类型数组: 地址等于合成数组类地址
				if (address == classAddresses.get(i)) {
					return objectSize + 4 + length * ARRAY_CLASS_SIZES[i]; // ARRAY_CLASS_SIZES[i] 为元素占用字节数
				}
			}
			// 注释: 对象数组大小 = 对象头 + 数组长度字段 + 元素数量乘以引用大小
			return objectSize + 4 + length * referenceSize;
		} else {
			return classSizes.get(objectClassIndex(index));
		}
	}
	
	@Override
	public long totalSize() {
		return totalSize;
	}
	
	@Override
	public long totalSize(int index) {
		return totalSizes == null ? 0 : totalSizes.get(index);
	}
	
	@Override
	public int totalSizeParent(int index) {
		return totalSizeParents == null ? -1 : totalSizeParents[index];
	}
	
	@Override
	public int refsBegin(int index) {
		// Moved objects are found by binary search in the sorted movedRefsObjects. The start
		// returned carries MOVED_REF_FLAG, so ref() reads it from movedRefs.
		if (getBit(refsBeginIsMoved, index)) {
			int movedRefIndex = Arrays.binarySearch(movedRefsObjects, index);
			return movedRefsBegin[movedRefIndex];
		} else {
			return refsBegin.get(index);
		}
	}
	
	@Override
	public int refsEnd(int index) {
		if (getBit(refsBeginIsMoved, index)) {
			int movedRefIndex = Arrays.binarySearch(movedRefsObjects, index);
			return movedRefsBegin[movedRefIndex + 1];
		} else {
			return refsBegin.get(index + 1);
		}
	}
	
	@Override
	public int ref(int ref) {
		// For example, position 0x40000003 reads movedRefs[3], while position 3 reads refs[3].
		if ((ref & MOVED_REF_FLAG) != 0) {
			return movedRefs.get(ref & ~(MOVED_REF_FLAG));
		} else  {
			return refs.get(ref);
		}
	}
	
	@Override
	public int parentRefsBegin(int index) {
		return parentRefsBegin.get(index);
	}
	
	@Override
	public int parentRefsEnd(int index) {
		// Ranges are back to back, so an object's end is the next object's start; the entry at
		// size() closes the last range.
		return parentRefsBegin(index + 1);
	}
	
	@Override
	public int parentRef(int parentRef) {
		return parentRefs.get(parentRef);
	}
	
	@Override
	public int classesSize() {
		return numAnalyzedClasses;
	}
	
	// 注释: 根据类地址二分查找对应的类索引，未找到时返回 -1
	@Override
	public int classIndex(long classAddress) {
		// Binary search through classIndices; returns -1 when the address is not a class address.
		return HeapReaderUtil.binarySearch(classAddresses, numAnalyzedClasses, classIndices, classAddress);
	}
	
	@Override
	public long classAddress(int classIndex) {
		assert(classIndex >= 0);
		assert(classIndex < numAnalyzedClasses);
		return classAddresses.get(classIndex);
	}
	
	long classAddress(String name) {
		// Needs analyzeClassNames. Names are compared in their stored, normalized form, so array
		// classes must be given as, for example, "[Ljava/lang/String;". Returns 0 when the name is
		// absent.
		int low = 0;
		int high = numAnalyzedClasses;
		while (low < high) {
			int mid = low + ((high - low) >> 1);
			int index = classNameIndices[mid];
			String value = classNames[index];
			int compare = name.compareTo(value);
			if (compare == 0) {
				return classAddresses.get(index);
			} else if (compare < 0) {
				high = mid;
			} else {
				low = mid + 1;
			}
		}
		return 0;
	}
	
	@Override
	public int classSuper(int classIndex) {
		int result = classSupers.get(classIndex);
		assert(result >= 0);
		assert(result < classesSize());
		return result;
	}

	// 注释: 判断当前类是否继承给定的目标类 targetClassAddress
	@Override
	public boolean classExtendsAddress(int classIndex, long targetClassAddress) {
		if (classAddress(classIndex) == targetClassAddress) {
			return true;
		} else if (targetClassAddress == objectClassAddress) {
			// 注释: All classes extend java/lang/Object.
			return true;
		}
		// Walks super classes until it reaches Object. The walk ends because setClassSuper maps
		// every missing super to Object.
		for (;;) {
			if (classIndex == objectClassIndex) {
				return false;
			}
			classIndex = classSuper(classIndex);
			if (targetClassAddress == classAddress(classIndex)) {
				return true;
			}
		}
	}
	
	@Override
	public boolean classIsArray(int classIndex) {
		return getBit(classIsArrays, classIndex);
	}
	
	private boolean classIsClassLoader(int classIndex) {
		return getBit(classIsCLs, classIndex);
	}
	
	@Override
	public int classObject(int classIndex) {
		return index(classAddress(classIndex));
	}
	
	@Override
	public String className(int classIndex) {
		String className = classNames[classIndex];
		// Object array names lose their brackets and the L...; wrapper: "[[Ljava/lang/String;"
		// gives "java/lang/String", while "[[I" is returned unchanged.
		if (className.charAt(0) == '[') {
			int index = 0;
			while (className.charAt(index) == '[') {
				index++;
			}
			if ((className.charAt(index) == 'L') &&
					(className.charAt(className.length() - 1) == ';')) {
				return className.substring(index + 1, className.length() - 1);
			}
			return className;
		}
		return className;
	}
	
	@Override
	public int classLoader(int classIndex) {
		int classCL = classCLs[classIndex];
		return (classCL < 0) ? -1 : classCL;
	}
	
	@Override
	public int classSize(int classIndex) {
		// Needs readerFlags bit 4, since classSizes is null otherwise.
		return classSizes.get(classIndex);
	}
	
	static boolean getBit(long[] bits, int index) {
		// The word index is index >> 6 and the bit is index & 63, so index 70 tests bit 6 of word
		// 1.
		if ((bits[index >> 6] & (1L << (index & 0x3F))) != 0) {
			return true;
		} else {
			return false;
		}
	}
	
	static void setBit(long[] bits, int index) {
		bits[index >> 6] |= 1L << (index & 0x3F);
	}
	
	/**
	 * Supplies reference addresses. Each pass uses an iterator up, so every call needs a new one.
	 */
	interface LongIterator {
		boolean hasNext();
		
		long next();
	}
	
	/**
	 * Stores (address - base) >>> shift in the wrapped array and reverses that on read, keeping 0
	 * for 0. The size is fixed, so grow is unsupported.
	 */
	private static class CompressedAddressLongArrayImpl extends HeapReaderUtil.LongArray {
		private HeapReaderUtil.LongArray array;
		private long base;
		private int shift;
		
		CompressedAddressLongArrayImpl(HeapReaderUtil.LongArray array, long base, int shift) {
			this.array = array;
			this.base = base;
			this.shift = shift;
		}
		
		@Override
		public int size() {
			return array.size();
		}
		
		@Override
		public void grow() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void set(int index, long value) {
			// For example, with base 0xFF8 and shift 3, 0x1000 is stored as 1 and 0x1010 as 3, and
			// get returns (3 << 3) + 0xFF8 = 0x1010.
			array.set(index, value == 0 ? 0 : (value - base) >>> shift);
			// Check for overflow.
			assert(base == 0 || (value - base) != 0);
			// Check for loss of precision.
			assert(get(index) == value);
		}
		
		@Override
		public long get(int index) {
			long encoded = array.get(index);
			if (encoded == 0) {
				return 0;
			}
			return (encoded << shift) + base;
		}
	}
	
	/**
	 * Keeps values that do not fit the compact storage in a map keyed by position; subclasses mark
	 * those positions with a sentinel.
	 */
	private static abstract class AbstractExceptionLongArray extends HeapReaderUtil.LongArray {
		private Map<MutableInteger, MutableLong> exceptions =
			new TreeMap<MutableInteger, MutableLong>();
		private MutableInteger exceptionKey = new MutableInteger();
		
		private static class MutableLong {
			long value;
			
			MutableLong(long value) {
				this.value = value;
			}
		}
		
		/**
		 * Lookups reuse one key object, so the lock keeps concurrent lookups on the same array
		 * from changing that key under each other.
		 */
		private synchronized MutableLong getValue(int index) {
			exceptionKey.value = index;
			return exceptions.get(exceptionKey);
		}
		
		void addException(int index, long value) {
			exceptions.put(new MutableInteger(index), new MutableLong(value));
		}
		
		/**
		 * Only for positions that already have a map entry; the compact slot keeps its sentinel.
		 */
		void updateException(int index, long value) {
			getValue(index).value = value;
		}
		
		long getException(int index) {
			return getValue(index).value;
		}
	}
	
	private static class CharExceptionLongArrayImpl extends AbstractExceptionLongArray {
		private final char[] array;
		
		CharExceptionLongArrayImpl(int size) {
			array = new char[size];
		}
		
		@Override
		public int size() {
			return array.length;
		}
		
		@Override
		public void grow() {
			throw new UnsupportedOperationException();
		}
		
		@Override
		public void set(int index, long value) {
			// 注释: '\uffff' 表示值存放在异常表中
			if (array[index] == '\uffff') {
				updateException(index, value);
			} else {
				// Values of 0xFFFF and up go to the map, since 0xFFFF is the sentinel; 70,000, for
				// example, is stored in the map. Once a slot holds the sentinel, later values for
				// it go to the map even when small.
				if (value >= 0xFFFFL) {
					addException(index, value);
					array[index] = '\uffff';
				} else {
					array[index] = (char)value;
				}
			}
		}
		
		@Override
		public long get(int index) {
			char value = array[index];
			if (value == '\uffff') {
				return getException(index);
			}
			return value;
		}
	}
	
	/**
	 * Keeps each value as a char, i.e. its low 16 bits; used only when no value exceeds 0xFFFF.
	 */
	private static class CharIntArrayImpl implements IntArray {
		private final char[] array;
		
		CharIntArrayImpl(int size) {
			array = new char[size];
		}
		
		@Override
		public void set(int index, int value) {
			array[index] = (char)value;
		}
		
		@Override
		public int get(int index) {
			return array[index];
		}
	}
	
	private static class J9HashCodeIntArrayImpl extends CharIntArrayImpl {
		J9HashCodeIntArrayImpl(int size) {
			super(size);
		}
		
		@Override
		public int get(int index) {
			int value = super.get(index);
			// For example, a stored 0x1234 reads back as 0x12341234.
			return value | (value << 16);
		}
	}
	
	private static final class IntArrayImpl implements IntArray {
		private final int[] array;
		
		IntArrayImpl(int size) {
			array = new int[size];
		}
		
		/**
		 * Wraps the given int[] itself, which is how refs and refAddresses share storage.
		 */
		IntArrayImpl(int[] array) {
			this.array = array;
		}
		
		@Override
		public void set(int index, int value) {
			array[index] = value;
		}
		
		@Override
		public int get(int index) {
			return array[index];
		}
	}
	
	private static abstract class AbstractExceptionIntArray implements IntArray {
		private Map<MutableInteger, MutableInteger> exceptions =
			new TreeMap<MutableInteger, MutableInteger>();
		private MutableInteger exceptionKey = new MutableInteger();
		
		private synchronized MutableInteger getValue(int index) {
			exceptionKey.value = index;
			return exceptions.get(exceptionKey);
		}
		
		void addException(int index, int value) {
			exceptions.put(new MutableInteger(index), new MutableInteger(value));
		}
		
		void updateException(int index, int value) {
			getValue(index).value = value;
		}
		
		int getException(int index) {
			return getValue(index).value;
		}
	}
	
	private static class ByteExceptionIntArrayImpl extends AbstractExceptionIntArray {
		private final byte[] array;
		
		ByteExceptionIntArrayImpl(int size) {
			array = new byte[size];
		}
		
		@Override
		public void set(int index, int value) {
			// 注释: -1 (0xFF) 表示值存放在异常表中
			if (array[index] == -1) {
				updateException(index, value);
			} else {
				// Values of 255 and up go to the map behind the byte -1 sentinel: 300 goes there,
				// while 200 is stored as byte -56.
				if (value >= 0xFF) {
					addException(index, value);
					array[index] = -1;
				} else {
					array[index] = (byte)value;
				}
			}
		}
		
		@Override
		public int get(int index) {
			byte value = array[index];
			if (value == -1) {
				return getException(index);
			}
			// The mask undoes the sign extension, so byte -56 reads back as 200.
			return (int)value & 0xFF;
		}
	}
	
	/**
	 * Stores ints as 16-bit offsets from a per-segment base, in two phases. Before alloc(), the
	 * segments have no storage, and set only counts entries, starting a new segment when an offset
	 * reaches 0xFFFF. alloc() then creates each segment's char array. Later sets store offsets and
	 * send values that do not fit to the overflow map.
	 */
	private static class SegmentedIntArrayImpl extends AbstractExceptionIntArray {
		private Segment[] segments = new Segment[64];
		private int segmentIndex;
		
		private static class Segment {
			int size;
			int indexMin;
			int indexMax;
			int valueBase;
			char[] valueOffsets;
			
			Segment(int indexMin) {
				this.indexMin = indexMin;
				this.indexMax = Integer.MAX_VALUE;
			}
			@Override
			public String toString() {
				return super.toString() +
				       "[[" + indexMin + ", " + indexMax + "), " + valueBase + "]";
			}
		}
		
		SegmentedIntArrayImpl() {
			segments[0] = new Segment(0);
		}
		
		@Override
		public String toString() {
			StringBuilder sb = new StringBuilder(super.toString());
			for (int i = 0; i < segmentIndex; i++) {
				sb.append(System.getProperty("line.separator") + '\t' + segments[i]);
			}
			return sb.toString();
		}
		
		/**
		 * Creates the char storage for each segment and returns a byte figure for the memory
		 * tally.
		 */
		public long alloc() {
			// segments array
			long size = POINTER_SIZE * segments.length;
			// segments
			for (int i = 0; i <= segmentIndex; i++) {
				Segment segment = segments[i];
				
				// segment.valueOffsets
				segment.valueOffsets = new char[segment.size];
				// segments[i]
				size += OBJECT_SIZE + 4/*size*/ + 4/*indexMin*/ + 4/*indexMax*/ + 4/*valueBase*/ + POINTER_SIZE/*valueOffsets*/;
				// char[]
				size += OBJECT_SIZE + 4/*length*/ + segment.size;
			}
			return size;
		}
		
		// Get the segment containing the index.
		private Segment getSegment(int index) {
			// Binary search over segments by index range. The last segment's indexMax stays
			// Integer.MAX_VALUE, so indices past the counted ones still land in it.
			assert(index >= 0);
			
			int high = segmentIndex + 1;
			int low = 0;
			
			while (low < high) {
				int mid = low + ((high - low) >> 1);
				Segment segment = segments[mid];
				if (index < segment.indexMin) {
					high = mid;
				} else if (index <= segment.indexMax) {
					return segment;
				} else {
					low = mid + 1;
				}
			}
			throw new IllegalStateException(index + " " + this);
		}
		
		@Override
		public void set(int index, int value) {
			Segment segment = getSegment(index);
			
			int valueOffsetIndex = index - segment.indexMin;
			// 注释: '\uffff' 表示值存放在异常表中
			if ((segment.valueOffsets != null) && segment.valueOffsets[valueOffsetIndex] == '\uffff') {
				updateException(index, value);
			} else {
				// For example, with values 0, 10 and 70,000 counted at indices 0, 1 and 2, the
				// first segment (base 0) counts two entries. 70,000 then opens a second segment
				// based at 70,000 at index 2, since its offset from 0 would be 0xFFFF or more.
				int valueOffset = value - segment.valueBase;
				if (valueOffset < 0) {
					addException(index, value);
					segment.valueOffsets[valueOffsetIndex] = '\uffff';
				} else if (valueOffset < 0xFFFF) {
					if (segment.valueOffsets != null) {
						segment.valueOffsets[valueOffsetIndex] = (char)valueOffset;
					} else {
						// In the counting phase the entry is only counted.
						segment.size++;
					}
				} else if ((segment == segments[segmentIndex]) &&
						valueOffsetIndex == segment.size) {
					// Finish the last segment and start a new one.
					segment.indexMax = index - 1;
					
					// The segment table doubles when it is full.
					if (++segmentIndex == segments.length) {
						Segment[] newSegments = new Segment[segmentIndex + segmentIndex];
						System.arraycopy(segments, 0, newSegments, 0, segmentIndex);
						segments = newSegments;
					}
					segment = new Segment(index);
					segment.size++;
					segment.valueBase = value;
					segments[segmentIndex] = segment;
				} else {
					// Offsets too large for an earlier segment, or for a slot inside the last one,
					// go to the overflow map.
					addException(index, value);
					segment.valueOffsets[valueOffsetIndex] = '\uffff';
				}
			}
		}
		
		@Override
		public int get(int index) {
			Segment segment = getSegment(index);
			// Needs alloc() to have run, since the offsets array exists only after it.
			int valueOffset = segment.valueOffsets[index - segment.indexMin];
			if (valueOffset == 0xFFFF) {
				return getException(index);
			}
			return segment.valueBase + valueOffset;
		}
	}
	
	private interface IntArray {
		void set(int index, int value);
		int get(int index);
	}
	
	/**
	 * Compares the strings at two positions, letting sortIndices order the positions by name
	 * without moving the names.
	 */
	private static class StringArrayIndexComparator implements HeapReaderUtil.IndexComparator {
		private String[] array;
		
		StringArrayIndexComparator(String[] array) {
			this.array = array;
		}
		
		@Override
		public int compare(int left, int right) {
			return array[left].compareTo(array[right]);
		}
	}
}
