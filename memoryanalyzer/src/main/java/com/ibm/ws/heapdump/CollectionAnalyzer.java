package com.ibm.ws.heapdump;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeMap;

/**
 * This analyzer builds RefCollection objects that represent all the collections in the heap.
 */
class CollectionAnalyzer extends Analyzer {
    /**
     * Set this system property to true to disable the collection analysis.
     */
    private static final boolean disabled = Boolean.parseBoolean(
        System.getProperty("com.ibm.ws.heapdump.disableCollectionAnalyzer"));

    /**
     * Collections with more entries than this are reported with {@link #SIZE_OVERFLOW}.
     */
    private static final int MAX_SIZE = 1024 * 1024 * 16;

    /**
     * A possible returned collection size value.
     */
    static final int SIZE_UNKNOWN = -1;

    /**
     * A possible returned collection size value.
     */
    static final int SIZE_OVERFLOW = -2;

    /**
     * A possible returned collection size value.
     */
    static final int SIZE_CORRUPT = -3;

    /**
     * The referenceDirectionAnalyzer is used only by the LinkedHashMapFactory
     * which is referenced by classFactories.
     */
    private final ReferenceDirectionAnalyzer referenceDirectionAnalyzer;

    /**
     * This map is used for collection object memoization.
     */
    private final Map<Integer, RefCollection<?>> collections = new TreeMap<Integer, RefCollection<?>>();

    /**
     * RefCollectionFactory instances, indexed by class index, which construct RefCollection objects
     * for all recognized collection classes. If a collection class is not recognized, null.
     */
    private RefCollectionFactory<?>[] classFactories;

    CollectionAnalyzer(AnalyzerContext context) {
        super(context);
        referenceDirectionAnalyzer = context.getAnalyzer(ReferenceDirectionAnalyzer.class);
    }

    @Override
    void analyze() throws AnalyzerException {
        // The array is sized to every class even when the analysis is disabled, so get() can
        // always index it and simply finds no factory.
        classFactories = new RefCollectionFactory<?>[heap.classesSize()];
        
        // With the analysis disabled, every slot stays null and get() returns null for all
        // objects.
        if (disabled) return;
        
        List<RefCollectionFactory<?>> factoryList = new ArrayList<RefCollectionFactory<?>>();
        
        int hashMapClassIndex = -1;
        int hashSetClassIndex = -1;
        // JDK 8 and later name the HashMap entry class HashMap$Node.
        String hashMapEntryClassName = "java/util/HashMap$Entry";
        
        for (int classIndex = 0; classIndex < heap.classesSize(); classIndex++) {
            String className = heap.className(classIndex);
            if (className.equals("java/util/Arrays$ArrayList")) {
                factoryList.add(new ArrayListFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/ArrayList")) {
                factoryList.add(new ArrayListFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$EmptyList")) {
                factoryList.add(new EmptyFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$EmptyMap")) {
                factoryList.add(new EmptyFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$EmptySet")) {
                factoryList.add(new EmptyFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$SetFromMap")) {
                factoryList.add(new DelegatingSetFromMapFactory(this, classIndex, null, "java/lang/Boolean"));
            } else if (className.equals("java/util/Collections$SingletonList")) {
                factoryList.add(new SingletonFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$SingletonSet")) {
                factoryList.add(new SingletonFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$SynchronizedList")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$SynchronizedMap")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$SynchronizedRandomAccessList")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$SynchronizedSet")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$UnmodifiableList")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$UnmodifiableMap")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$UnmodifiableRandomAccessList")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Collections$UnmodifiableSet")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/HashMap")) {
                hashMapClassIndex = classIndex;
            } else if (className.equals("java/util/HashMap$Node")) {
                hashMapEntryClassName = className;
            } else if (className.equals("java/util/HashSet")) {
                hashSetClassIndex = classIndex;
            } else if (className.equals("java/util/Hashtable")) {
                factoryList.add(new HashMapFactory(heap, heap.classAddress(classIndex), "java/util/Hashtable$Entry"));
            } else if (className.equals("java/util/IdentityHashMap")) {
                factoryList.add(new IdentityHashMapFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/LinkedHashMap")) {
                factoryList.add(new LinkedHashMapFactory(referenceDirectionAnalyzer, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/LinkedHashSet")) {
                factoryList.add(new DelegatingSetFromMapFactory(this, classIndex, "java/util/LinkedHashMap", null));
            } else if (className.equals("java/util/LinkedList")) {
                factoryList.add(new LinkedListFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/Vector")) {
                factoryList.add(new ArrayListFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/WeakHashMap")) {
                factoryList.add(new HashMapFactory(heap, heap.classAddress(classIndex), "java/util/WeakHashMap$Entry"));
            } else if (className.equals("java/util/concurrent/ConcurrentSkipListMap")) {
                factoryList.add(new ConcurrentSkipListMapFactory(heap, classIndex));
            } else if (className.equals("java/util/concurrent/ConcurrentSkipListSet")) {
                factoryList.add(new DelegatingSetFromMapFactory(this, classIndex, "java/util/concurrent/ConcurrentSkipListMap", "java/lang/Boolean"));
            } else if (className.equals("java/util/concurrent/CopyOnWriteArrayList")) {
                factoryList.add(new ArrayListFactory(heap, heap.classAddress(classIndex)));
            } else if (className.equals("java/util/concurrent/CopyOnWriteArraySet")) {
                factoryList.add(new DelegatingFactory(this, heap.classAddress(classIndex), "java/util/concurrent/CopyOnWriteArrayList"));
            } else if (className.equals("java/util/concurrent/ConcurrentHashMap")) {
                factoryList.add(new ConcurrentHashMapFactory(heap, heap.classAddress(classIndex)));
            }
        }
        
        /*
         * The HashMap factory is added after the others so that factories for its subclasses match first.
         */
        if (hashMapClassIndex != -1) {
            factoryList.add(new HashMapFactory(heap, heap.classAddress(hashMapClassIndex), hashMapEntryClassName));
        }
                
        /*
         * The HashSet factory is added after the others so that factories for its subclasses match first.
         */
        if (hashSetClassIndex != -1) {
            factoryList.add(new DelegatingSetFromMapFactory(this, hashSetClassIndex, "java/util/HashMap", null));
        }

        RefCollectionFactory<?>[] factories =
            new RefCollectionFactory<?>[factoryList.size()];
        
        factoryList.toArray(factories);
        
        /*
         * Scan the list of classes just once, and generate the map from class index to factory.
         */
        for (int classIndex = 0; classIndex < heap.classesSize(); classIndex++) {
            // Factories are tried in list order and the first one whose class the object's class
            // extends wins, which is why the HashMap and HashSet factories are appended last.
            for (RefCollectionFactory<?> factory : factories) {
                if (heap.classExtendsAddress(classIndex, factory.classAddress)) {
                    classFactories[classIndex] = factory;
                    break;
                }
            }
        }
    }
    
    /**
     * Returns a collection of references of a base collection.
     * For a set, a reference collection contains all the object references contained in the set.
     * For a map, a reference collection is a list of map entries, {@code Map.Entry}.
     * For non-collection object, null is returned.
     * @param object the base collection object
     * @return the collection of element references or map entries, or null if this object is not a collection
     */
    RefCollection<? extends RefCollection.Ref> get(int object) {
        // Arrays are never collections here; their class index is not consulted.
        if (!heap.isArray(object)) {
            RefCollectionFactory<?> factory = classFactories[heap.objectClassIndex(object)];
            if (factory != null) {
                // The memo map is shared and not thread-safe, so lookup and insertion are done
                // together under the analyzer lock; creating inside the lock also keeps one
                // RefCollection per object.
                synchronized (this) {
                    // Delegating factories call back into get() for the wrapped collection, which
                    // re-enters this lock on the same thread; Java monitors are reentrant, so this
                    // does not deadlock.
                    RefCollection<?> collection = collections.get(object);
                    if (collection == null) {
                        collection = factory.create(object);
                        collections.put(object, collection);
                    }
                    return collection;
                }
            }
        }
        return null;
    }
    
    /**
     * Returns a collection of MapEntry's of a Map object.
     * For non-map objects, null is returned.
     * @param object the Map object
     * @return the collection of MapEntry's, or null if this is not a Map
     */
    @SuppressWarnings("unchecked")
    RefCollection<RefCollection.MapEntryRef> getMap(int object) {
        // Unchecked: the result is only a map entry collection when the object's factory produces
        // MapEntryRef; callers must pass a map object.
        return (RefCollection<RefCollection.MapEntryRef>) get(object);
    }
    
    /**
     * A RefCollection object representing an exceptional situation when the size cannot be determined.
     * It has a unique instance for each possible status code.
     * A status code is stored in the size field.
     */
    private static class ErrorRefCollectionImpl implements RefCollection<RefCollection.Ref> {
        /**
         * A unique instance for {@link CollectionAnalyzer#SIZE_UNKNOWN}.
         */
        private static final RefCollection<?> UNKNOWN_INSTANCE = new ErrorRefCollectionImpl(SIZE_UNKNOWN);
        
        /**
         * A unique instance for {@link CollectionAnalyzer#SIZE_OVERFLOW}.
         */
        private static final RefCollection<?> OVERFLOW_INSTANCE = new ErrorRefCollectionImpl(SIZE_OVERFLOW);
        
        /**
         * A unique instance for {@link CollectionAnalyzer#SIZE_CORRUPT}.
         */
        private static final RefCollection<?> CORRUPT_INSTANCE = new ErrorRefCollectionImpl(SIZE_CORRUPT);

        @SuppressWarnings("unchecked")
        static <T extends RefCollection.Ref> RefCollection<T> unknownInstance() {
            return (RefCollection<T>) UNKNOWN_INSTANCE;
        }

        @SuppressWarnings("unchecked")
        static <T extends RefCollection.Ref> RefCollection<T> overflowInstance() {
            return (RefCollection<T>) OVERFLOW_INSTANCE;
        }

        @SuppressWarnings("unchecked")
        static <T extends RefCollection.Ref> RefCollection<T> corruptInstance() {
            return (RefCollection<T>) CORRUPT_INSTANCE;
        }

        private final int size;

        private ErrorRefCollectionImpl(int size) {
            this.size = size;
        }
        
        @Override
        public int size() {
            return size;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public Iterator<RefCollection.Ref> iterator() {
            // Error instances have no elements; size() carries the status instead of a count.
            return EmptyRefCollectionImpl.IteratorImpl.INSTANCE;
        }
    }
    
    /**
     * A RefCollection object created by a RefCollectionFactory.
     * The object reference is stored in this object. The iterator() method just delegates to the factory.
     * The size is computed and stored. If an error is found while computing the size,
     * an error instance is used instead of this object.
     */
    private static class RefCollectionImpl<T extends RefCollection.Ref> implements RefCollection<T> {
        final RefCollectionFactory<T> factory;
        final int object;
        final int size;
        
        RefCollectionImpl(RefCollectionFactory<T> factory, int object, int size) {
            this.factory = factory;
            this.object = object;
            this.size = size;
        }
        
        @Override
        public int size() {
            return size;
        }
        
        @Override
        public Iterator<T> iterator() {
            return factory.iterator(object);
        }
    }
    
    /**
     * The factory that constructs RefCollection objects.
     * The factory parameterized by the type of the reference.
     */
    private static abstract class RefCollectionFactory<T extends RefCollection.Ref> {
        final Heap heap;
        final long classAddress;
        
        RefCollectionFactory(Heap heap, long classAddress) {
            this.heap = heap;
            this.classAddress = classAddress;
        }
        
        /**
         * Creates the collection for an object.
         * The default implementation iterates and counts the elements.
         * Override this method to determine the size more efficiently.
         * @param object the base collection object
         * @return the collection, or an error instance if the elements could not be counted
         */
        RefCollection<T> create(int object) {
            int size = 0;
            for (Iterator<T> it = iterator(object); it.hasNext(); ) {
                int child = it.next().object();
                // An element ref below -1 encodes an error status minus one, so incrementing it
                // recovers the status; for example -4 becomes -3, SIZE_CORRUPT, and -3 becomes -2,
                // SIZE_OVERFLOW. Any other negative code is unexpected and is rejected.
                if (child < -1) {
                    if (++child == SIZE_CORRUPT) {
                        return ErrorRefCollectionImpl.corruptInstance();
                    }
                    if (child == SIZE_OVERFLOW) {
                        return ErrorRefCollectionImpl.overflowInstance();
                    }
                    throw new IllegalStateException(Integer.toString(child));
                } else {
                    size++;
                }
            }
            return new RefCollectionImpl<T>(this, object, size);
        }

        /**
         * Returns an Iterator over the references of the collection object.
         * @param object the object to return references for
         */
        abstract Iterator<T> iterator(int object);
    }
    
    /**
     * A base Iterator implementation for element references.
     * Each "next" method returns the iterator itself, with "object" set to the corresponding element.
     * The returned RefCollection.Ref object is recycled, so the user should save the "object"
     * int value before calling "next" again.
     */
    private static abstract class AbstractRefIterator implements Iterator<RefCollection.Ref>, RefCollection.Ref {
        /**
         * The current object.
         */
        int object;
        
        AbstractRefIterator() {}
        
        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        protected RefCollection.Ref next(int object) {
            this.object = object;
            return this;
        }

        @Override
        public final int object() {
            return object;
        }
    }
    
    private static abstract class AbstractMapEntryRefIterator implements Iterator<RefCollection.MapEntryRef>, RefCollection.MapEntryRef {
        final Heap heap;
        
        AbstractMapEntryRefIterator(Heap heap) {
            this.heap = heap;
        }
        
        @Override
        public final void remove() {
            throw new UnsupportedOperationException();
        }

        protected final RefCollection.MapEntryRef next(int object, int object2) {
            this.object = object;
            this.object2 = object2;
            return this;
        }
        
        private int object;
        private int object2;
        
        /**
         * The object and object2 arguments are the pair as seen by the caller: findKey tests the
         * key first and findValue the value first. If the class matches the other slot, key and
         * value are swapped in place, so later key()/value() calls see the corrected orientation.
         */
        private boolean find(boolean array, String name, int object, int object2) {
            // An entry missing either side cannot be matched or swapped.
            if (object == -1 || object2 == -1) {
                return false;
            }
            if (HeapUtil.objectClassNameEquals(heap, object, array, name)) {
                return true;
            }
            if (HeapUtil.objectClassNameEquals(heap, object2, array, name)) {
                // swap key and value
                int tmp = this.object;
                this.object = this.object2;
                this.object2 = tmp;
                return true;
            }
            return false;
        }
        
        @Override
        public final boolean findKey(boolean array, String name) {
            return find(array, name, object, object2);
        }

        @Override
        public final boolean findValue(boolean array, String name) {
            return find(array, name, object2, object);
        }

        @Override
        public final int key() {
            return object;
        }

        @Override
        public final int value() {
            return object2;
        }
    }

    /**
     * A map entry iterator that finds the following entry in advance by calling {@link #advance()}.
     * If there are more than {@link CollectionAnalyzer#MAX_SIZE} entries, the iterator
     * returns an error entry whose object is below -1.
     */
    private static abstract class AbstractAdvancingMapEntryRefIterator extends AbstractMapEntryRefIterator {
        private int entry;
        int nextEntry;
        int nextObject;
        int nextObject2;
        /**
         * Counts entries read so far; after an error it is overwritten with the negative status,
         * which next() relies on.
         */
        private int size;

        AbstractAdvancingMapEntryRefIterator(Heap heap) {
            super(heap);
        }

        /**
         * Must be called once after construction to load the first entry, and is called again by
         * next() to load each following one.
         */
        Iterator<RefCollection.MapEntryRef> initializeEntry() {
            // The counter runs one step ahead of the entries returned, so the error entry replaces
            // the entry that would exceed MAX_SIZE (16,777,216) rather than following it.
            if (++size > MAX_SIZE) {
                advanceError(SIZE_OVERFLOW);
            } else if (!advance()) {
                nextEntry = -1;
                nextObject = -1;
                nextObject2 = -1;
            }
            return this;
        }

        /**
         * Finds the following entry and stores it by calling {@link #advance(int, int, int)}.
         * @return false if there are no more entries
         */
        protected abstract boolean advance();

        protected final boolean advance(int entry, int object, int object2) {
            nextEntry = entry;
            nextObject = object;
            nextObject2 = object2;
            return true;
        }

        /**
         * Returns true so that the error is seen as one more entry by hasNext().
         */
        protected final boolean advanceError(int size) {
            this.size = size;
            nextEntry = -2;
            return true;
        }

        @Override
        public final boolean hasNext() {
            return nextEntry != -1;
        }

        @Override
        public final RefCollection.MapEntryRef next() {
            // hasNext() treats only -1 as the end, so an error entry (-2) is still returned;
            // because nextEntry is never advanced past it, callers must stop at the first object
            // below -1, as create() does by returning.
            if (nextEntry < 0) {
                // error entry: the object is the error size minus one
                assert size < 0;
                // The object of an error entry is the status minus one so that it stays below -1
                // and never collides with the -1 "no object" value; SIZE_OVERFLOW (-2) is reported
                // as -3, which create() maps back to -2.
                entry = size - 1;
                return this;
            }
            entry = nextEntry;
            next(nextObject, nextObject2);
            initializeEntry();
            return this;
        }

        @Override
        public final int object() {
            return entry;
        }
    }

    /**
     * An empty RefCollection representing an Empty colllection or Map.
     * {@code Collections.EMPTY_SET} and {@code Collections.EMPTY_MAP}
     * are instances of {@code Collections.EmptySet} and {@code Collections.EmptyMap}.
     */
    private static class EmptyRefCollectionImpl implements RefCollection<RefCollection.Ref> {
        @SuppressWarnings("rawtypes")
        static final RefCollection INSTANCE = new EmptyRefCollectionImpl();
        
        static class IteratorImpl extends AbstractRefIterator {
            @SuppressWarnings("rawtypes")
            static final Iterator INSTANCE = new IteratorImpl();
            
            IteratorImpl() {
            }
            
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public RefCollection.Ref next() {
                throw new NoSuchElementException();
            }
        }
        
        @Override
        public int size() {
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Iterator<RefCollection.Ref> iterator() {
            return IteratorImpl.INSTANCE;
        }
    }
    
    /**
     * A factory implementation for an empty collection.
     */
    private static class EmptyFactory extends RefCollectionFactory<RefCollection.Ref> {
        EmptyFactory(Heap heap, long classAddress) {
            super(heap, classAddress);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        RefCollection<RefCollection.Ref> create(int object) {
            return EmptyRefCollectionImpl.INSTANCE;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        Iterator<RefCollection.Ref> iterator(int object) {
            return EmptyRefCollectionImpl.IteratorImpl.INSTANCE;
        }
    }
    
    /**
     * Used by various classes wrapping another collection.
     * The delegate is the first reference of the wrapping collection object,
     * or the reference to an object of the specified class name.
     */
    private static class DelegatingFactory extends RefCollectionFactory<RefCollection.Ref> {
        private final CollectionAnalyzer analyzer;
        private final String delegateClassName;
        
        DelegatingFactory(CollectionAnalyzer analyzer, long classAddress) {
            this(analyzer, classAddress, null);
        }
        
        /**
         * @param delegateClassName the class name of the delegate;
         * if null, the first reference is used
         */
        DelegatingFactory(CollectionAnalyzer analyzer, long classAddress, String delegateClassName) {
            super(analyzer.heap, classAddress);
            this.analyzer = analyzer;
            this.delegateClassName = delegateClassName;
        }
        
        @Override
        RefCollection<RefCollection.Ref> create(int object) {
            int delegate;
            if (delegateClassName == null) {
                // The +1 skips the first slot of each ref range, which every scan in this file
                // also skips, so the first real field reference is used as the delegate.
                int ref = heap.refsBegin(object) + 1;
                delegate = ref < heap.refsEnd(object) ? heap.ref(ref) : -1;
            } else {
                delegate = HeapUtil.findRef(heap, object, false, delegateClassName);
            }
            
            // A wrapper without a delegate is reported as corrupt, not as unknown.
            if (delegate == -1) return ErrorRefCollectionImpl.corruptInstance();
            
            RefCollection<? extends RefCollection.Ref> delegateColl = getDelegateCollection(object, delegate);
            // The delegate's class has no factory, so the wrapper's contents are unknown.
            if (delegateColl == null) {
                return ErrorRefCollectionImpl.unknownInstance();
            }
            
            return new RefCollectionImpl(delegateColl);
        }

        protected RefCollection<? extends RefCollection.Ref> getDelegateCollection(int object, int delegate) {
            return analyzer.get(delegate);
        }
        
        @Override
        Iterator<RefCollection.Ref> iterator(int object) {
            // Delegating collections iterate through their delegate's collection, so this
            // factory's own iterator is never meant to be used.
            throw new UnsupportedOperationException();
        }
        
        private static class RefCollectionImpl implements RefCollection<RefCollection.Ref> {
            private final RefCollection<? extends RefCollection.Ref> delegate;
            
            RefCollectionImpl(RefCollection<? extends RefCollection.Ref> delegate) {
                this.delegate = delegate;
                assert delegate != null;
            }

            @Override
            public int size() {
                return delegate.size();
            }
            
            @SuppressWarnings("unchecked")
            @Override
            public Iterator<RefCollection.Ref> iterator() {
                return (Iterator<RefCollection.Ref>) delegate.iterator();
            }
        }
    }
    
    /**
     * Presents a map-backed set as a set: each map entry is turned back into one element by
     * dropping the placeholder value the set stores for every key.
     */
    private static class DelegatingSetFromMapFactory extends DelegatingFactory {
        private final int dummyValue;
        private final String dummyValueClassName;
        
        private static class RefCollectionImpl extends DelegatingFactory.RefCollectionImpl {
            private static class IteratorImpl extends AbstractRefIterator {
                private final Heap heap;
                private final Iterator<RefCollection.Ref> delegate;
                private final int dummyValue;
                private final String dummyValueClassName;
                private final int delegatingCollection;
                
                IteratorImpl(Heap heap, Iterator<RefCollection.Ref> delegate, int dummyValue, String dummyValueClassName,
                             int delegatingCollection) {
                    this.heap = heap;
                    this.delegate = delegate;
                    this.dummyValue = dummyValue;
                    this.dummyValueClassName = dummyValueClassName;
                    this.delegatingCollection = delegatingCollection;
                }
                
                @Override
                public boolean hasNext() {
                    return delegate.hasNext();
                }

                @Override
                public RefCollection.Ref next() {
                    RefCollection.Ref ref = delegate.next();
                    if (ref instanceof RefCollection.MapEntryRef) {
                        RefCollection.MapEntryRef mapEntryRef = (RefCollection.MapEntryRef) ref;
                        int key = mapEntryRef.key();
                        // The key and value order inside an entry is guessed from field order, so
                        // whichever side is the placeholder is dropped and the other side is taken
                        // as the element.
                        return isDummyValue(key) ? next(mapEntryRef.value()) : next(key);
                    } else {
                        return ref;
                    }
                }
                
                private boolean isDummyValue(int object) {
                    // -2 means "match by class name", -1 means no placeholder object was found on
                    // the class, and any other value is the placeholder object itself.
                    switch (dummyValue) {
                    case -2:
                        // the dummy value is recognized by its class name
                        return HeapUtil.objectClassNameEquals(heap, object, false, dummyValueClassName);
                    case -1:
                        // no dummy value object was found; compare with the set itself
                        return object == delegatingCollection;
                    default:
                        return object == dummyValue;
                    }
                }
            }
            
            private final int dummyValue;
            private final String dummyValueClassName;
            private final int delegatingCollection;
            private final Heap heap;
            
            RefCollectionImpl(RefCollection<? extends RefCollection.Ref> delegate, Heap heap, int dummyValue,
                              String dummyValueClassName, int delegatingCollection) {
                super(delegate);
                this.heap = heap;
                this.dummyValue = dummyValue;
                this.dummyValueClassName = dummyValueClassName;
                this.delegatingCollection = delegatingCollection;
            }
            
            @Override
            public Iterator<RefCollection.Ref> iterator() {
                return new IteratorImpl(heap, super.iterator(), dummyValue, dummyValueClassName, delegatingCollection);
            }
        }
        
        /**
         * @param delegateClassName the class name of the delegate;
         * if null, the first reference is used
         * @param dummyValueClassName the class name of the dummyValue object;
         * if null, the dummyValue object is assumed to be a {@code java.lang.Object}
         */
        DelegatingSetFromMapFactory(CollectionAnalyzer analyzer, int classIndex,
                                    String delegateClassName, String dummyValueClassName) {
            super(analyzer, analyzer.heap.classAddress(classIndex), delegateClassName);
            
            int classObject = analyzer.heap.classObject(classIndex);
                        
            // -2 is a marker, not an object, selecting the class-name check; otherwise the
            // placeholder is the java/lang/Object found from the class object, or -1 if none.
            dummyValue = dummyValueClassName != null ? -2 :
                         HeapUtil.findRef(analyzer.heap, classObject, false, "java/lang/Object");
            
            this.dummyValueClassName = dummyValueClassName;
        }
        
        @Override
        protected RefCollection<? extends RefCollection.Ref> getDelegateCollection(int object, int delegate) {
            RefCollection<? extends RefCollection.Ref> collection = super.getDelegateCollection(object, delegate);
            // Null from get() means the delegate has no factory; it is reported as unknown rather
            // than passed to RefCollectionImpl, whose constructor asserts non-null.
            return collection == null ? ErrorRefCollectionImpl.unknownInstance() :
                   new RefCollectionImpl(collection, heap, dummyValue, dummyValueClassName, object);
        }
    }
    
    /**
     * A map factory implementation for a HashMap-like Map.
     * The table array is found, and all the entries of the table are returned,
     * including the entries chained from other entries of the specified class.
     */
    private static class HashMapFactory extends RefCollectionFactory<RefCollection.MapEntryRef> {
        static class IteratorImpl extends AbstractAdvancingMapEntryRefIterator {
            final String entryClassName;
            /**
             * Shadows the superclass nextEntry: this one holds the chained entry still to visit in
             * the current bucket, while the inherited field is the read-ahead entry.
             */
            int nextEntry = -1;
            int entryRef;
            int entryRefsEnd;
            
            IteratorImpl(Heap heap, String entryClassName) {
                super(heap);
                this.entryClassName = entryClassName;
            }
            
            IteratorImpl initializeTable(int map) {
                // The table is the first array of entry objects referenced by the map; if none is
                // found the bucket range stays empty (0 to 0) and advance() returns false.
                int table = HeapUtil.findRef(heap, map, true, entryClassName);
                if (table != -1) {
                    entryRef = heap.refsBegin(table);
                    entryRefsEnd = heap.refsEnd(table);
                }
                return this;
            }

            @Override
            protected boolean advance() {
                int entry;
                // A chained entry found in the previous entry is visited before moving to the next
                // bucket.
                if (nextEntry != -1) {
                    entry = nextEntry;
                    nextEntry = -1;
                } else if (++entryRef < entryRefsEnd) {
                    entry = heap.ref(entryRef);
                } else {
                    return false;
                }
                
                int k = -1;
                int v = -1;
                for (int ref = heap.refsBegin(entry) + 1, refsEnd = heap.refsEnd(entry); ref < refsEnd; ref++) {
                    int child = heap.ref(ref);
                    // Any field of the entry's own class is the chain link; the first two other
                    // fields are taken as key and value in field order, which may be swapped,
                    // hence findKey/findValue.
                    if (HeapUtil.objectClassName(heap, child).equals(entryClassName)) {
                        nextEntry = child;
                    } else if (k == -1) {
                        k = child;
                    } else if (v == -1) {
                        v = child;
                    }
                }
                
                return advance(entry, k, v);
            }
        }
        
        private final String entryClassName;

        HashMapFactory(Heap heap, long classAddress, String entryClassName) {
            super(heap, classAddress);
            this.entryClassName = entryClassName;
        }

        @Override
        Iterator<RefCollection.MapEntryRef> iterator(int object) {
            return new IteratorImpl(heap, entryClassName).initializeTable(object).initializeEntry();
        }
    }
    
    /**
     * A map factory implementation for a LinkedHashMap-like Map.
     * The entries are obtained by traversing the linked list of entries
     * from the head entry to the tail entry.
     */
    private static class LinkedHashMapFactory extends RefCollectionFactory<RefCollection.MapEntryRef> {
        private static class IteratorImpl extends AbstractAdvancingMapEntryRefIterator {
            private final ReferenceDirectionAnalyzer referenceDirectionAnalyzer;
            private int headEntry = -1;
            private int tailEntry = -1;
            private int thisEntry = -1;
            private int nextEntry;
            
            IteratorImpl(ReferenceDirectionAnalyzer referenceDirectionAnalyzer, int map) {
                super(referenceDirectionAnalyzer.heap);
                this.referenceDirectionAnalyzer = referenceDirectionAnalyzer;
                
                // The first LinkedHashMapEntry field of the map becomes the head and the last
                // becomes the tail, so their order in the ref list determines traversal direction.
                for (int ref = heap.refsBegin(map) + 1, refsEnd = heap.refsEnd(map); ref < refsEnd; ref++) {
                    int child = heap.ref(ref);
                    if (HeapUtil.objectClassNameEquals(heap, child, false, "java/util/LinkedHashMap$LinkedHashMapEntry")) {
                        if (headEntry == -1) {
                            headEntry = child;
                        } else {
                            tailEntry = child;
                        }
                    }
                }
                
                nextEntry = headEntry;
            }
            
            @Override
            public boolean advance() {
                int prevEntry = thisEntry;
                thisEntry = nextEntry;
                
                if (thisEntry == -1) return false;
                
                nextEntry = -1;
                int k = -1;
                int v = -1;
                
                int refsEnd = heap.refsEnd(thisEntry);
                int refsBegin = heap.refsBegin(thisEntry);
                
                // Fields are scanned from last to first through the reference direction analyzer
                // so that the link chosen as next is the forward one.
                for (int ref = refsEnd - 1; ref >= refsBegin + 1; ref--) {
                    int child = referenceDirectionAnalyzer.ref(refsBegin, refsEnd, ref);
                    
                    // The link back to the entry just visited is ignored, so the walk does not
                    // return to it.
                    if (child == prevEntry) {
                        // skip the backward reference
                    } else if (HeapUtil.objectClassNameEquals(heap, child, false, "java/util/LinkedHashMap$LinkedHashMapEntry")) {
                        // Stopping at the tail keeps the walk from following the entry's links
                        // beyond the list end; only the first forward link is taken.
                        if (thisEntry != tailEntry && nextEntry == -1) {
                            nextEntry = child;
                        }
                    } else if (k == -1) {
                        k = child;
                    } else if (v == -1) {
                        v = child;
                    }
                }
                
                return advance(thisEntry, k, v);
            }
        }
        
        private final ReferenceDirectionAnalyzer referenceDirectionAnalyzer;
        
        LinkedHashMapFactory(ReferenceDirectionAnalyzer referenceDirectionAnalyzer, long classAddress) {
            super(referenceDirectionAnalyzer.heap, classAddress);
            this.referenceDirectionAnalyzer = referenceDirectionAnalyzer;
        }
        
        @Override
        Iterator<RefCollection.MapEntryRef> iterator(int object) {
            return new IteratorImpl(referenceDirectionAnalyzer, object).initializeEntry();
        }
    }
    
    /**
     * A map factory implementation for ConcurrentHashMap.
     * Get the segments and retrieve HashEntry objects, starting from the table field in each segment.
     */
    private static class ConcurrentHashMapFactory extends RefCollectionFactory<RefCollection.MapEntryRef> {
        private static class IteratorImpl extends HashMapFactory.IteratorImpl {
            private int segmentRef;
            private int segmentRefsEnd;
            
            IteratorImpl(Heap heap, int object) {
                super(heap, "java/util/concurrent/ConcurrentHashMap$HashEntry");
                
                // The segments array is found by its element class; each segment then holds one
                // hash table walked by the HashMap iterator.
                int segments = HeapUtil.findRef(heap, object, true, "java/util/concurrent/ConcurrentHashMap$Segment");
                if (segments != -1) {
                    segmentRef = heap.refsBegin(segments) + 1;
                    segmentRefsEnd = heap.refsEnd(segments);
                    if (segmentRef < segmentRefsEnd) {
                        initializeTable(heap.ref(segmentRef));
                    }
                }
            }
            
            @Override
            protected boolean advance() {
                // Segments whose tables are empty are skipped until an entry is found or the
                // segments run out.
                while (! super.advance()) {
                    if (++segmentRef < segmentRefsEnd) {
                        // Resetting the range to empty means that a segment with no table yields
                        // no entries instead of rereading the old table.
                        entryRef = -1;
                        entryRefsEnd = -1;
                        initializeTable(heap.ref(segmentRef));
                    } else {
                        return false;
                    }
                }
                
                return true;
            }
        }
        
        ConcurrentHashMapFactory(Heap heap, long classAddress) {
            super(heap, classAddress);
        }
        
        @Override
        Iterator<RefCollection.MapEntryRef> iterator(int object) {
            return new IteratorImpl(heap, object).initializeEntry();
        }
    }
    
    private static class IdentityHashMapFactory extends RefCollectionFactory<RefCollection.MapEntryRef> {
        static class IteratorImpl extends AbstractMapEntryRefIterator {
            private int ref;
            private int refsEnd;
            
            IteratorImpl(Heap heap, int object) {
                super(heap);
                // The map stores keys and values alternately in one Object array, so refs are read
                // in pairs.
                int array = HeapUtil.findRef(heap, object, true, "java/lang/Object");
                
                if (array != -1) {
                    ref = heap.refsBegin(array) + 1;
                    refsEnd = heap.refsEnd(array);
                }
            }
            
            @Override
            public boolean hasNext() {
                return ref < refsEnd;
            }

            @Override
            public RefCollection.MapEntryRef next() {
                int object = heap.ref(ref++);
                // An odd trailing slot yields a key with no value (-1).
                int object2 = ref < refsEnd ? heap.ref(ref++) : -1;
                return next(object, object2);
            }
            
            @Override
            public int object() {
                // Entries have no entry object of their own; -1 keeps create() counting each pair
                // as one element.
                return -1;
            }
        }
        
        IdentityHashMapFactory(Heap heap, long classAddress) {
            super(heap, classAddress);
        }

        @Override
        Iterator<RefCollection.MapEntryRef> iterator(int object) {
            return new IteratorImpl(heap, object);
        }
    }
    
    private static class LinkedListFactory extends RefCollectionFactory<RefCollection.Ref> {
        private static class NodeIteratorImpl extends AbstractRefIterator {
            private final Heap heap;
            private int nextNode;
            private int thisNode = -1;

            NodeIteratorImpl(Heap heap, int node) {
                this.heap = heap;
                nextNode = node;
            }
            
            @Override
            public boolean hasNext() {
                return nextNode != -1;
            }

            @Override
            public RefCollection.Ref next() {
                // eliminate previously visited nodes (backward references) because the traversal must be top -> down
                int object;
                int node = nextNode;
                nextNode = -1;
                object = node;
                
                for (int ref = heap.refsBegin(node) + 1, refsEnd = heap.refsEnd(node); ref < refsEnd; ref++) {
                    int child = heap.ref(ref);
                    // The back link to the previous node is skipped so the walk only moves
                    // forward.
                    if (child == thisNode) {
                        // eliminate the backward reference
                    } else if (HeapUtil.objectClassNameEquals(heap, child, false, "java/util/LinkedList$Node")) {
                        // A second forward node means the list shape is not as expected; returning
                        // null makes the caller fail on the result.
                        if (nextNode == -1) {
                            thisNode = node;
                            nextNode = child;
                        } else {
                            return null;
                        }
                    } else {
                        object = child;
                    }
                }
                
                return next(object);
            }
        }

        private static class LinkIteratorImpl extends AbstractRefIterator {
            private final Heap heap;
            private final int voidLink;
            private int thisLink = -1;
            private int nextLink;
            private int size;
            
            LinkIteratorImpl(Heap heap, int voidLink) {
                this.heap = heap;
                this.voidLink = voidLink;
                nextLink = HeapUtil.findRef(heap, voidLink, false, "java/util/LinkedList$Link");
            }
            
            @Override
            public boolean hasNext() {
                return nextLink != -1;
            }

            @Override
            public RefCollection.Ref next() {
                // eliminate previously visited nodes (backward references) because the traversal must be top -> down
                int object;
                int link = nextLink;
                nextLink = -1;
                object = link;
                 
                for (int ref = heap.refsBegin(link) + 1, refsEnd = heap.refsEnd(link); ref < refsEnd; ref++) {
                    int child = heap.ref(ref);
                    // voidLink is the list's header link; it is skipped as well as the back link
                    // so the walk stops at the end instead of wrapping around.
                    if (child == thisLink || child == voidLink) {
                        // eliminate the backward reference, and the "voidLink" field which would lead to another LinkedList
                    } else if (HeapUtil.objectClassNameEquals(heap, child, false, "java/util/LinkedList$Link")) {
                        if (nextLink == -1) {
                            thisLink = link;
                            nextLink = child;
                        }
                    } else {
                        object = child;
                    }
                }
                
                /*
                 * Don't traverse links beyond some depth.
                 */
                if (++size > 50) nextLink = -1;
                
                return next(object);
            }
        }

        LinkedListFactory(Heap heap, long classAddress) {
            super(heap, classAddress);
        }
        
        @SuppressWarnings("unchecked")
        @Override
        Iterator<RefCollection.Ref> iterator(int object) {
            for (int ref = heap.refsBegin(object) + 1, refsEnd = heap.refsEnd(object); ref < refsEnd; ref++) {
                int node = heap.ref(ref);
                // Class and array refs cannot be list nodes, and skipping them avoids asking for
                // their class name.
                if (!heap.isClass(node) && !heap.isArray(node)) {
                    String className = HeapUtil.objectClassName(heap, node);
                    if (className.equals("java/util/LinkedList$Node")) {
                        return new NodeIteratorImpl(heap, node);
                    } else if (className.equals("java/util/LinkedList$Link")) {
                        return new LinkIteratorImpl(heap, node);
                    }
                }
            }
            // A list with no recognised node field is treated as empty.
            return EmptyRefCollectionImpl.IteratorImpl.INSTANCE;
        }
    }

    /**
     * A factory implementation for an array-backed list (ArrayList, Vector, Arrays$ArrayList,
     * CopyOnWriteArrayList): the elements are the references of the backing array.
     */
    private static class ArrayListFactory extends RefCollectionFactory<RefCollection.Ref> {
        ArrayListFactory(Heap heap, long classAddress) {
            super(heap, classAddress);
        }

        @SuppressWarnings("unchecked")
        @Override
        Iterator<RefCollection.Ref> iterator(int object) {
            for (int ref = heap.refsBegin(object) + 1, refsEnd = heap.refsEnd(object); ref < refsEnd; ref++) {
                int array = heap.ref(ref);
                if (!heap.isClass(array) && heap.isArray(array) && !heap.isPrimitiveArray(array)) {
                    return new SingletonFactory.IteratorImpl(heap, array);
                }
            }
            // A list whose backing array is not referenced is treated as empty.
            return EmptyRefCollectionImpl.IteratorImpl.INSTANCE;
        }
    }

    /**
     * A factory implementation for a singleton collection; the size is always 1.
     */
    private static class SingletonFactory extends RefCollectionFactory<RefCollection.Ref> {
        private static class IteratorImpl extends AbstractRefIterator {
            private final Heap heap;
            private final int refsEnd;
            private int ref;
            
            IteratorImpl(Heap heap, int object) {
                this.heap = heap;
                ref = heap.refsBegin(object) + 1;
                refsEnd = heap.refsEnd(object);
            }
            
            @Override
            public boolean hasNext() {
                return ref < refsEnd;
            }

            @Override
            public RefCollection.Ref next() {
                return next(heap.ref(ref++));
            }
        }
        
        SingletonFactory(Heap heap, long classAddress) {
            super(heap, classAddress);
        }
        
        @Override
        RefCollection<RefCollection.Ref> create(int object) {
            // The size is fixed at 1 without counting; the iterator still returns every field
            // after the first slot.
            return new RefCollectionImpl<RefCollection.Ref>(this, object, 1);
        }

        @Override
        Iterator<RefCollection.Ref> iterator(int object) {
            return new IteratorImpl(heap, object);
        }
    }
    
    /**
     * A map factory implementation for ConcurrentSkipListMap.
     * The nodes are traversed starting from the node referenced by the head index.
     */
    private static class ConcurrentSkipListMapFactory extends RefCollectionFactory<RefCollection.MapEntryRef> {
        private static class IteratorImpl extends AbstractAdvancingMapEntryRefIterator {
            private int nextNode = -1;
            private final int dummyValue;
            IteratorImpl(Heap heap, int dummyValue, int object) {
                super(heap);
                this.dummyValue = dummyValue;
                
                // With no head index, nextNode stays -1 and the map iterates as empty.
                int index = HeapUtil.findRef(heap, object, false, "java/util/concurrent/ConcurrentSkipListMap$HeadIndex");
                if (index != -1) {
                    nextNode = HeapUtil.findRef(heap, index, false, "java/util/concurrent/ConcurrentSkipListMap$Node");
                }
            }
            
            IteratorImpl initialize() {
                initializeEntry();
                // The read-ahead entry whose key or value is the placeholder object is the head's
                // marker node and is skipped, so it is neither counted nor returned.
                if (hasNext() && (nextObject == dummyValue || nextObject2 == dummyValue)) {
                    /*
                     * Skip this entry by calling next().
                     */
                    next();
                }
                return this;
            }

            @Override
            protected boolean advance() {
                int node = nextNode;
                if (node == -1) return false;
                
                nextNode = -1;
                int k = -1;
                int v = -1;
                
                for (int ref = heap.refsBegin(node) + 1, refsEnd = heap.refsEnd(node); ref < refsEnd; ref++) {
                    int child = heap.ref(ref);
                    // Any field of Node class is the next link; of the rest the first is the key
                    // and the last is the value.
                    if (HeapUtil.objectClassNameEquals(heap, child, false, "java/util/concurrent/ConcurrentSkipListMap$Node")) {
                        nextNode = child;
                    } else if (k == -1) {
                        k = child;
                    } else {
                        v = child;
                    }
                }
                
                return advance(node, k, v);
            }
        }
        
        private final int dummyValue;
        
        ConcurrentSkipListMapFactory(Heap heap, int classIndex) {
            super(heap, heap.classAddress(classIndex));
            
            int classObject = heap.classObject(classIndex);
            
            /*
             * The dummy value object, of class java.lang.Object, is referenced from the class object.
             */
            dummyValue = HeapUtil.findRef(heap, classObject, false, "java/lang/Object");
        }

        @Override
        Iterator<RefCollection.MapEntryRef> iterator(int object) {
            return new IteratorImpl(heap, dummyValue, object).initialize();
        }
    }
}
