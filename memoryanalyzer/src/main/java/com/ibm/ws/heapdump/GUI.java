/*
 * Provides a Swing desktop for browsing an analyzed heap dump. open schedules work on the event
 * thread and creates at most one main window, which either receives a ready AnalyzerContext or
 * reads the dump itself on background threads while a progress bar runs. After setAnalyzerContext,
 * menu actions open internal frames: a total-size tree that starts from objects with no size
 * parent, per-object windows with Info, Children, Parents and Collection tabs, and command windows
 * that stream HTML output through a pipe. HeapManager caches node wrappers through soft references
 * and builds sorted, de-duplicated child and parent arrays on demand. The tree models read from
 * HeapManager, and ExpandableObjectTreeModel wraps each of them so long child lists appear ten at
 * a time.
 */
package com.ibm.ws.heapdump;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyVetoException;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.io.PrintStream;
import java.lang.ref.Reference;
import java.lang.ref.ReferenceQueue;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.InternalFrameEvent;
import javax.swing.event.InternalFrameListener;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.event.TreeWillExpandListener;
import javax.swing.table.TableColumn;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.ExpandVetoException;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Keeps a desktop pane of internal frames, with one instance held at a time in the static gui
 * field. The heap fields (context, nameAnalyzer, heap, heapManager) stay null until
 * setAnalyzerContext runs. The heap actions stay disabled until then, so their handlers use these
 * fields without null checks.
 */
class GUI extends JFrame implements ActionListener {
    /**
     * Builds and caches the node objects that every tree shows, and acts as its own comparator
     * when sorting child and parent arrays. compare reads the shared sortParent field, so
     * sortParent must be set just before each sort that uses this comparator.
     */
    private static class HeapManager implements Comparator<HeapManager.HeapObject> {
        final Heap heap;
        private final CollectionAnalyzer collectionAnalyzer;
        /**
         * Maps an object index to a soft reference to its wrapper. While a wrapper is softly
         * reachable, each lookup for that index returns the same instance, and the duplicate
         * removal in getChildren and getParents compares wrappers with == on the strength of that.
         */
        private final Map<Integer,HeapObjectReference> objects = new TreeMap<Integer,HeapObjectReference>();
        /**
         * Cleared HeapObjectReference instances land here, and cleanObjects drains them to drop
         * their map entries.
         */
        private final ReferenceQueue<HeapObject> objectQueue = new ReferenceQueue<HeapObject>();
        /**
         * Index whose size children compare sorts first; -1 while sorting parents.
         */
        private int sortParent;
        
        HeapManager(AnalyzerContext context) {
            heap = context.heap;
            collectionAnalyzer = context.getAnalyzer(CollectionAnalyzer.class);
        }
        
        /**
         * Polls without blocking and removes the map entry under each cleared reference's key, so
         * entries for reclaimed wrappers do not pile up. Called once before each batch of lookups.
         */
        private void cleanObjects() {
            Reference<? extends HeapObject> ref;
            while ((ref = objectQueue.poll()) != null) {
                HeapObjectReference objectRef = (HeapObjectReference)ref;
                objects.remove(objectRef.key);
            }
        }
        
        /**
         * Returns the cached wrapper while its soft reference still holds it; otherwise builds a
         * new one and caches it under the index. An analyzer collection is attached only when it
         * is non-null and size() is at least 0, and in every other case isCollection is false for
         * the wrapper. Does not drain the queue itself, so getObject and the array builders drain
         * it first.
         */
        private HeapObject getObjectImpl(int object) {
            Integer key = object;
            HeapObjectReference objectRef = objects.get(key);
            HeapObject result = objectRef == null ? null : objectRef.get();
            if (result == null) {
                RefCollection<?> collection = collectionAnalyzer.get(object);
                result = new HeapObject(object, collection != null && collection.size() >= 0 ? collection : null);
                objectRef = new HeapObjectReference(result, key);
                objects.put(key, objectRef);
            }
            return result;
        }
        
        HeapObject getObject(int object) {
            cleanObjects();
            return getObjectImpl(object);
        }
        
        /**
         * The count is -1 until the array is first built. After duplicate removal it can be lower
         * than the raw reference count.
         */
        int getNumChildren(HeapObject object) {
            if (object.numChildren == -1) {
                getChildren(object);
            }
            return object.numChildren;
        }
        
        /**
         * Builds the array on first use or after the soft reference was cleared. For a real object
         * it wraps each outgoing reference, sorts, and removes adjacent duplicates in place.
         * numChildren then holds the distinct count, and slots past it keep stale entries, so
         * callers must bound loops by numChildren and not by length.
         */
        HeapObject[] getChildren(HeapObject object) {
            SoftReference<HeapObject[]> childrenRef = object.children;
            HeapObject[] children = childrenRef == null ? null : childrenRef.get();
            if (children == null) {
                if (object.object != -1) {
                    int refsBegin = heap.refsBegin(object.object);
                    object.numChildren = heap.refsEnd(object.object) - refsBegin;
                    children = new HeapObject[object.numChildren];
                    cleanObjects();
                    for (int i=0; i<children.length; i++) {
                        children[i] = getObjectImpl(heap.ref(refsBegin+i));
                    }
                    // Makes objects whose total size is attributed to this parent sort ahead of
                    // the others; within each group, larger total size comes first.
                    sortParent = object.object;
                    Arrays.sort(children, this);
                    // Remove duplicates.
                    int out = 1;
                    // Compacts in place, with out as the next write slot. compare returns 0 only
                    // for equal indexes and wrappers are shared, so equal entries end up adjacent
                    // and are the same instance. Example: sorted [A, A, B, C, C] becomes [A, B, C,
                    // C, C] with numChildren cut from 5 to 3. An empty array skips the loop.
                    for (int i=1; i<children.length; i++) {
                        if (children[i] == children[i-1]) {
                            object.numChildren--;
                        } else {
                            children[out++] = children[i];
                        }
                    }
                } else {
                    // Only HeapFakeMapEntry is built with index -1 in this class, so the cast
                    // holds.
                    HeapFakeMapEntry mapEntry = (HeapFakeMapEntry)object;
                    object.numChildren = 0;
                    // Gives 0 children without a key, 1 with a key only, and 2 with a key and a
                    // value; a value without a key is not shown. Example: key 12 with value -1
                    // gives a single child, the wrapper for 12.
                    if (mapEntry.key != -1) {
                        object.numChildren++;
                        if (mapEntry.value != -1) {
                            object.numChildren++;
                        }
                    }
                    children = new HeapObject[object.numChildren];
                    cleanObjects();
                    if (mapEntry.key != -1) {
                        children[0] = getObjectImpl(mapEntry.key);
                        if (mapEntry.value != -1) {
                            children[1] = getObjectImpl(mapEntry.value);
                        }
                    }
                }
                // Only the array is held softly. The count stays in its field, so getNumChildren
                // does not rebuild the array after it is reclaimed.
                object.children = new SoftReference<HeapObject[]>(children);
            }
            return children;
        }
        
        /**
         * Orders first by whether each object's size parent is sortParent, then by total size
         * descending, then by index ascending, and returns 0 only for the same index. Example with
         * sortParent 5: child 8 (size parent 5, 100 bytes) comes before child 3 (size parent 9,
         * 900 bytes). The long difference is reduced to its sign rather than cast to int, so a
         * large size gap cannot overflow.
         */
        public int compare(HeapObject o1, HeapObject o2) {
            int object1 = o1.object;
            int object2 = o2.object;
            if (heap.totalSizeParent(object1) == sortParent) {
                if (heap.totalSizeParent(object2) != sortParent) {
                    return -1;
                }
            } else if (heap.totalSizeParent(object2) == sortParent) {
                return 1;
            }
            long diff = heap.totalSize(object2) - heap.totalSize(object1);
            return diff != 0 ? (diff < 0 ? -1 : 1) : object1 != object2 ? (object1 < object2 ? -1 : 1) : 0;
        }
        
        /**
         * Compares the bounds of the parent reference range directly, so it answers without
         * building the parents array.
         */
        boolean hasParents(HeapObject object) {
            int objectIndex = object.object;
            return heap.parentRefsBegin(objectIndex) != heap.parentRefsEnd(objectIndex);
        }
        
        int getNumParents(HeapObject object) {
            if (object.numParents == -1) {
                getParents(object);
            }
            return object.numParents;
        }
        
        /**
         * Follows the getChildren scheme over incoming references: wrap, sort, then remove
         * adjacent duplicates and trim numParents. With sortParent -1, compare's first grouping
         * puts parents that have no size parent of their own ahead of the rest.
         */
        HeapObject[] getParents(HeapObject object) {
            SoftReference<HeapObject[]> parentsRef = object.parents;
            HeapObject[] parents = parentsRef == null ? null : parentsRef.get();
            if (parents == null) {
                int parentRefsBegin = heap.parentRefsBegin(object.object);
                object.numParents = heap.parentRefsEnd(object.object) - parentRefsBegin;
                parents = new HeapObject[object.numParents];
                cleanObjects();
                for (int i=0; i<parents.length; i++) {
                    parents[i] = getObjectImpl(heap.parentRef(parentRefsBegin+i));
                }
                sortParent = -1;
                Arrays.sort(parents, this);
                // Remove duplicates.
                int out = 1;
                for (int i=1; i<parents.length; i++) {
                    if (parents[i] == parents[i-1]) {
                        object.numParents--;
                    } else {
                        parents[out++] = parents[i];
                    }
                }
                object.parents = new SoftReference<HeapObject[]>(parents);
            }
            return parents;
        }
        
        boolean isCollection(HeapObject object) {
            return object.collection != null;
        }
        
        int getNumCollectionChildren(HeapObject object) {
            if (object.numCollectionChildren == -1) {
                getCollectionChildren(object);
            }
            return object.numCollectionChildren;
        }
        
        /**
         * Lists a collection's elements. A ref whose object() is -1 is a MapEntryRef and becomes a
         * new HeapFakeMapEntry numbered in output order, with a value equal to its key stored as
         * -1 so the entry shows one child. Other refs become shared wrappers, with repeats
         * dropped. Slots past the final count stay null.
         */
        HeapObject[] getCollectionChildren(HeapObject object) {
            SoftReference<HeapObject[]> collectionChildrenRef = object.collectionChildren;
            HeapObject[] collectionChildren = collectionChildrenRef == null ? null : collectionChildrenRef.get();
            if (collectionChildren == null) {
                RefCollection<?> collection = object.collection;
                // size() only bounds the array length; the real count is set once the loop has
                // filled it.
                object.numCollectionChildren = collection.size();
                collectionChildren = new HeapObject[object.numCollectionChildren];
                cleanObjects();
                int out = 0;
                for (RefCollection.Ref ref : collection) {
                    HeapObject child;
                    int objectIndex = ref.object();
                    if (objectIndex == -1) {
                        RefCollection.MapEntryRef mapEntryRef = (RefCollection.MapEntryRef)ref;
                        int index = out++;
                        int key = mapEntryRef.key();
                        int value = mapEntryRef.value();
                        child = new HeapFakeMapEntry(object.object, index, key, value != key ? value : -1);
                        collectionChildren[index] = child;
                    } else {
                        child = getObjectImpl(ref.object());
                        // The visited flag drops repeated objects without a set;
                        // numCollectionChildren is trimmed to the filled count afterwards, so
                        // repeats leave only unused trailing slots.
                        if (!child.visited) {
                            child.visited = true;
                            collectionChildren[out++] = child;
                        }
                    }
                }
                object.numCollectionChildren = out;
                // Resets the flags on the filled slots only, because the next collection built may
                // share elements with this one and must start with every flag false.
                for (int i=0; i<object.numCollectionChildren; i++) {
                    collectionChildren[i].visited = false;
                }
                object.collectionChildren = new SoftReference<HeapObject[]>(collectionChildren);
            }
            return collectionChildren;
        }
        
        /**
         * Tree node for one heap object index. Each of its three lazily built lists pairs a count
         * that is -1 until computed with a soft reference to the array, so memory pressure can
         * reclaim an array while its count survives. Equality and hash use only the index.
         */
        static class HeapObject {
            final int object;
            final RefCollection<?> collection;
            int numChildren = -1;
            SoftReference<HeapObject[]> children;
            int numParents = -1;
            SoftReference<HeapObject[]> parents;
            int numCollectionChildren = -1;
            SoftReference<HeapObject[]> collectionChildren;
            /**
             * Scratch mark, set only inside getCollectionChildren and cleared again before it
             * returns.
             */
            boolean visited;
            
            HeapObject(int object, RefCollection<?> collection) {
                this.object = object;
                this.collection = collection;
            }
            
            @Override public String toString() {
                return super.toString() + '[' + object +']';
            }
            
            @Override public int hashCode() {
                return object;
            }
            
            @Override public boolean equals(Object o) {
                return o instanceof HeapObject && object == ((HeapObject)o).object;
            }
        }
        
        /**
         * Synthetic node for one map entry in a collection, with object index -1 and no
         * collection. parent is the collection's index, index is the entry's position among the
         * collection children, and key and value are object indexes in which -1 means absent.
         */
        static class HeapFakeMapEntry extends HeapObject {
            final int parent;
            final int index;
            final int key;
            final int value;
            
            HeapFakeMapEntry(int parent, int index, int key, int value) {
                super(-1, null);
                this.parent = parent;
                this.index = index;
                this.key = key;
                this.value = value;
            }
            
            @Override public int hashCode() {
                return 31 * parent + index;
            }
            
            /**
             * Matches only exact HeapFakeMapEntry instances with the same parent and position;
             * hashCode is built from the same two fields.
             */
            @Override public boolean equals(Object o) {
                if (o == null || o.getClass() != HeapFakeMapEntry.class) {
                    return false;
                }
                HeapFakeMapEntry mapEntry = (HeapFakeMapEntry)o;
                return parent == mapEntry.parent && index == mapEntry.index;
            }
        }
        
        /**
         * Keeps the map key, because get() returns null once the referent is cleared, and that is
         * when cleanObjects needs the key.
         */
        private static class HeapObjectReference extends SoftReference<HeapObject> {
            final Integer key;
            
            HeapObjectReference(HeapObject object, Integer key) {
                super(object);
                this.key = key;
            }
        }
    }
    
    /**
     * Model for the total-size tree. The root is a synthetic RootObject whose children are the
     * objects with no size parent; below them the plain child model applies. The superclass root
     * is null and getRoot is overridden, so each method that takes a parent checks for RootObject
     * first.
     */
    private static class MemoryObjectTreeModelImpl extends ChildObjectTreeModelImpl {
        /**
         * The constructor scans every object once and collects those whose totalSizeParent is -1.
         * It sorts them by total size descending, then by index ascending.
         */
        static class RootObject implements Comparator<HeapManager.HeapObject> {
            private final Heap heap;
            private final HeapManager heapManager;
            final List<HeapManager.HeapObject> roots;
            
            RootObject(HeapManager heapManager) {
                roots = new ArrayList<HeapManager.HeapObject>();
                heap = heapManager.heap;
                this.heapManager = heapManager;
                for (int object=0; object<heap.size(); object++) {
                    if (heap.totalSizeParent(object) == -1) {
                        roots.add(heapManager.getObject(object));
                    }
                }
                Collections.sort(roots, this);
            }
            
            public int compare(HeapManager.HeapObject o1, HeapManager.HeapObject o2) {
                int object1 = o1.object;
                int object2 = o2.object;
                Heap heap = heapManager.heap;
                long diff = heap.totalSize(object2) - heap.totalSize(object1);
                return diff != 0 ? (diff < 0 ? -1 : 1) : object1 != object2 ? (object1 < object2 ? -1 : 1) : 0;
            }
            
            @Override public String toString() {
                // Column legend for the tree rows, filled in with the heap's total size and the
                // root count. %% prints one percent sign.
                return String.format("TotalSize(%,d) (TotalSize/HeapSize%%) [Size] NumChildren(%,d) 0xAddress Name@HashCode", heap.totalSize(), roots.size());
            }
        }
        
        private final RootObject root;
        
        MemoryObjectTreeModelImpl(HeapManager heapManager) {
            super(heapManager, null);
            root = new RootObject(heapManager);
        }
        
        @Override public Object getRoot() {
            return root;
        }
        
        @Override public Object getChild(Object parent, int index) {
            return parent instanceof RootObject ? ((RootObject)parent).roots.get(index) : super.getChild(parent, index);
        }

        @Override public int getChildCount(Object parent) {
            return parent instanceof RootObject ? ((RootObject)parent).roots.size() : super.getChildCount(parent);
        }

        @Override public int getIndexOfChild(Object parent, Object child) {
            return parent instanceof RootObject ? ((RootObject)parent).roots.indexOf(child) : super.getIndexOfChild(parent, child);
        }
        
        /**
         * A RootObject parent would fail the cast in the superclass, so the root's children never
         * count as indirect.
         */
        @Override boolean isIndirect(Object parent, Object child) {
            return parent instanceof HeapManager.HeapObject && super.isIndirect(parent, child);
        }
    }
    
    /**
     * Both flags read system properties once at class load; Boolean.getBoolean is true only when
     * the property equals "true", ignoring case.
     */
    private static final boolean debug = Boolean.getBoolean("com.ibm.ws.heapdump.debug");
    private static final boolean useSystemLAF = Boolean.getBoolean("com.ibm.ws.heapdump.useSystemLAF");
    
    /**
     * The resource path is resolved relative to this class's package, and the icons below load
     * during static initialization.
     */
    private static Icon createImageIcon(String resource) {
        return new ImageIcon(GUI.class.getResource(resource));
    }
    
    static final Icon rootIcon = createImageIcon("icon/root.png");
    static final Icon classIcon = createImageIcon("icon/class.png");
    static final Icon arrayIcon = createImageIcon("icon/array.png");
    static final Icon objectIcon = createImageIcon("icon/object.png");
    static final Icon indirectIcon = createImageIcon("icon/indirect.png");
    static final Icon expandableIcon = createImageIcon("icon/expandable.png");
    
    /**
     * Pixel step between cascaded windows, and the restart position when they wrap.
     */
    private static final int TILE_FRAME_OFFSET = 30;

    /**
     * Number of children shown before a placeholder, and the number each placeholder expansion
     * adds.
     */
    private static final int NUM_EXPANDED_NODES = 10;
    
    /**
     * The open main window, or null. It is read and written on the event thread, inside open's
     * runnable and in close.
     */
    private static GUI gui;
    
    /**
     * Returns at once; the work runs later on the event thread. If a window already exists, the
     * call only raises it and ignores its arguments. With a context the window shows that heap
     * directly; with null it reads the file at path, and closing that window ends the JVM.
     */
    public static void open(final AnalyzerContext context, final String path, final ConfigImpl config, final int flags) {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                if (gui != null) {
                    gui.toFront();
                } else {
                    if (useSystemLAF) {
                        try {
                            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                        } catch (Exception ex) {
                            if (debug) {
                                ex.printStackTrace();
                            }
                        }
                    }
                    // exitOnClose is true exactly when this window must read the dump itself.
                    gui = new GUI(context == null);
                    gui.setVisible(true);
                    if (context != null) {
                        gui.setAnalyzerContext(context);
                    } else {
                            gui.openOpenHeapWindow(path, config, flags);
                    }
                }
            }
        });
    }
    
    private AnalyzerContext context;
    private NameAnalyzer nameAnalyzer;
    private Heap heap;
    private HeapManager heapManager;
    /**
     * When true, close ends the JVM; when false, close disposes the window and clears gui so a
     * later open can create a new one.
     */
    private final boolean exitOnClose;
    private final JDesktopPane desktopPane = new JDesktopPane();
    /**
     * Position of the last cascaded frame, which openWindow advances.
     */
    private int lastFramePosition;
    private JInternalFrame totalSizeTreeFrame;
    /**
     * Open object windows keyed by object index; ObjectFrame removes its entry on close.
     */
    private final Map<Integer,JInternalFrame> objectFrames = new TreeMap<Integer,JInternalFrame>();
    /**
     * Open command windows keyed by command class; CommandOutputFrame removes its entry on close.
     */
    private final Map<Class<? extends Command>,JInternalFrame> commandOutputFrames = new HashMap<Class<? extends Command>,JInternalFrame>();

    GUI(boolean exitOnClose) {
        this.exitOnClose = exitOnClose;
        setTitle("WASHDA v0.9.45");
        // Window close events go through exit, so the user confirms before anything closes.
        setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
            @Override public void windowClosing(WindowEvent e) {
                GUI.this.exit();
            }
        });
        setJMenuBar(createMenuBar());
        Container content = getContentPane();
        content.setLayout(new BorderLayout());
        desktopPane.setBackground(Color.GRAY);
        content.add(desktopPane, BorderLayout.CENTER);
        setSize(1024, 768);
    }
    
    /**
     * Order matters here: heap and heapManager must be set before the total-size frame opens,
     * because its constructor builds the tree model from heapManager. A veto on maximizing is
     * ignored. Last, the heap actions are enabled, which also enables their menu items.
     */
    private void setAnalyzerContext(AnalyzerContext context) {
        this.context = context;
        nameAnalyzer = context.getAnalyzer(NameAnalyzer.class);
        heap = context.heap;
        heapManager = new HeapManager(context);
        totalSizeTreeFrame = openTotalSizeTreeWindow();
        try {
            totalSizeTreeFrame.setMaximum(true);
        } catch (PropertyVetoException ex) {
            // Ignore.
        }
        for (ActionImpl action : ACTIONS) {
            if (action.heap) {
                action.setEnabled(true);
            }
        }
    }
    
    /**
     * With exitOnClose, System.exit ends the JVM; otherwise the window is disposed and the slot
     * freed.
     */
    private void close() {
        if (exitOnClose) {
            System.exit(0);
        } else {
            dispose();
            gui = null;
        }
    }
    
    private void exit() {
        int selection = JOptionPane.showConfirmDialog(this, "Exit WASHDA?", "Confirm Exit", JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE);
        if (selection == JOptionPane.YES_OPTION) {
            close();
        }
    }
    
    /**
     * Each menu item is built from an entry in ACTIONS, so enabling an action in
     * setAnalyzerContext also enables its item.
     */
    private JMenuBar createMenuBar() {
        JMenuBar menuBar = new JMenuBar();
        
        JMenu fileMenu = new JMenu("File");
        fileMenu.setMnemonic(KeyEvent.VK_F);
        fileMenu.add(createMenuItem(ACTION_FILE_EXIT));
        menuBar.add(fileMenu);
        
        JMenu searchMenu = new JMenu("Search");
        searchMenu.setMnemonic(KeyEvent.VK_S);
        searchMenu.add(createMenuItem(ACTION_SEARCH_BY_ADDRESS));
        menuBar.add(searchMenu);
        
        JMenu analyzeMenu = new JMenu("Analyze");
        analyzeMenu.setMnemonic(KeyEvent.VK_A);
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_TOTAL_SIZE_TREE));
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_MEMORY_LEAK_SUSPECTS));
        analyzeMenu.addSeparator();
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_CLS));
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_ORB));
        analyzeMenu.addSeparator();
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_ALARMS));
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_CLLEAKS));
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_EJBC));
        analyzeMenu.add(createMenuItem(ACTION_ANALYZE_EJBCLOCKS));
        menuBar.add(analyzeMenu);
        
        return menuBar;
    }
    
    /**
     * action is an ACTION_* constant used as an index into ACTIONS.
     */
    private JMenuItem createMenuItem(int action) {
        return new JMenuItem(ACTIONS[action]);
    }
    
    /**
     * Menu action that forwards to GUI.actionPerformed. Actions that need a heap start disabled.
     */
    private class ActionImpl extends AbstractAction {
        final String command;
        final boolean heap;
        
        ActionImpl(String command, boolean heap) {
            super(command);
            this.command = command;
            this.heap = heap;
            if (heap) {
                setEnabled(false);
            }
        }

        ActionImpl(String title, boolean heap, int mnemonic) {
            this(title, heap);
            putValue(MNEMONIC_KEY, mnemonic);
        }
        
        public void actionPerformed(ActionEvent event) {
            GUI.this.actionPerformed(event);
        }
    }

    /**
     * Each entry's position must equal its ACTION_* constant, because actionPerformed switches on
     * the position that findAction returns; for example, "Total size tree" sits at 2, which is
     * ACTION_ANALYZE_TOTAL_SIZE_TREE. As an instance field it is set before the constructor body
     * runs, so createMenuBar can use it. It is per instance because ActionImpl is an inner class.
     */
    private final ActionImpl[] ACTIONS = {
            new ActionImpl("Exit", false, KeyEvent.VK_X),
            new ActionImpl("By address", true, KeyEvent.VK_A),
            new ActionImpl("Total size tree", true, KeyEvent.VK_T),
            new ActionImpl("Memory leak suspects", true, KeyEvent.VK_M),
            new ActionImpl("WAS AlarmManager", true),
            new ActionImpl("WAS Application ClassLoader Leaks", true),
            new ActionImpl("ClassLoader Summary", true),
            new ActionImpl("WAS EJB Container Tables", true),
            new ActionImpl("WAS EJB Container Locks", true),
            new ActionImpl("ORB Objects", true)
    };
    
    /**
     * Compares by reference, so only the very String an action was built with matches. Any other
     * string throws IllegalArgumentException.
     */
    private int findAction(String command) {
        for (int i=0; i<ACTIONS.length; i++) {
            if (ACTIONS[i].command == command) {
                return i;
            }
        }
        throw new IllegalArgumentException(command);
    }
    
    /**
     * Turns the command into an ACTIONS index, then either handles it here or picks a command
     * class. Only cases that set commandClass go on to open an output window; exit, search
     * (including failed searches) and the total-size tree leave it null.
     */
    public void actionPerformed(ActionEvent event) {
        String command = event.getActionCommand();
        Class<? extends Command> commandClass = null;
        switch (findAction(command)) {
        case ACTION_FILE_EXIT:
            exit();
            break;
        case ACTION_SEARCH_BY_ADDRESS: {
            // A null result means the dialog was cancelled, and nothing happens.
            String input = JOptionPane.showInputDialog(this, "Enter object address:");
            if (input != null) {
                String addressString = input;
                // Example: "0x1a2b3c4d" becomes "1a2b3c4d" before parsing; input without the
                // prefix is passed on unchanged.
                if (addressString.startsWith("0x")) {
                    addressString = addressString.substring(2);
                }
                final long address;
                try {
                    address = Util.parseAddress(addressString);
                } catch (NumberFormatException ex) {
                    JOptionPane.showMessageDialog(this, "Invalid object address.  Example: 0x1a2b3c4d");
                    // break leaves the switch with commandClass still null, so no other window
                    // opens.
                    break;
                }
                // heap.index returns -1 when no object has this address.
                int object = heap.index(address);
                if (object == -1) {
                    JOptionPane.showMessageDialog(this, "Object not found.");
                    break;
                }
                openObjectWindow(object);
            }
            break;
        }
        case ACTION_ANALYZE_TOTAL_SIZE_TREE:
            openTotalSizeTreeWindow();
            break;
        case ACTION_ANALYZE_MEMORY_LEAK_SUSPECTS:
            commandClass = MemLeakCommand.class;
            break;
        case ACTION_ANALYZE_ALARMS:
            commandClass = AlarmManagerCommand.class;
            break;
        case ACTION_ANALYZE_CLLEAKS:
            commandClass = ClassLoaderLeakCommand.class;
            break;
        case ACTION_ANALYZE_CLS:
            commandClass = ClassLoaderCommand.class;
            break;
        case ACTION_ANALYZE_EJBC:
            commandClass = EJBContainerCommand.class;
            break;
        case ACTION_ANALYZE_EJBCLOCKS:
            commandClass = EJBContainerLockCommand.class;
            break;
        case ACTION_ANALYZE_ORB:
            commandClass = ORBCommand.class;
            break;
        default:
            throw new UnsupportedOperationException(command);
        }
        if (commandClass != null) {
            openCommandOutputWindow(command, commandClass);
        }
    }
    
    /**
     * Case labels for actionPerformed and indexes into ACTIONS; each must match that array's
     * order.
     */
    private static final int ACTION_FILE_EXIT = 0;
    private static final int ACTION_SEARCH_BY_ADDRESS = 1;
    private static final int ACTION_ANALYZE_TOTAL_SIZE_TREE = 2;
    private static final int ACTION_ANALYZE_MEMORY_LEAK_SUSPECTS = 3;
    private static final int ACTION_ANALYZE_ALARMS = 4;
    private static final int ACTION_ANALYZE_CLLEAKS = 5;
    private static final int ACTION_ANALYZE_CLS = 6;
    private static final int ACTION_ANALYZE_EJBC = 7;
    private static final int ACTION_ANALYZE_EJBCLOCKS = 8;
    private static final int ACTION_ANALYZE_ORB = 9;
    
    /**
     * Exchanges a value and rethrows an interruption as an Error, so callers need not handle the
     * checked exception.
     */
    private static <T> T uninterruptedExchange(Exchanger<T> exchanger, T value) {
        try {
            return exchanger.exchange(value);
        } catch (InterruptedException ex) {
            throw new Error(ex);
        }
    }
    
    /**
     * Shows a progress frame and reads the dump on a daemon thread while a second daemon thread
     * moves the bar. The reader passes each new phase to the progress thread through one Exchanger
     * and passes null when done. It then hands the result to finishOpenHeap on the event thread.
     */
    void openOpenHeapWindow(final String path, final ConfigImpl config, final int flags) {
        final JInternalFrame frame = new JInternalFrame("Opening " + path);
        frame.setSize(300, 150);
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        panel.setBorder(new EmptyBorder(10, 10, 10, 10));
        frame.getContentPane().add(panel);
        final JLabel statusLabel = new JLabel("Analyzing...");
        statusLabel.setAlignmentX(LEFT_ALIGNMENT);
        panel.add(statusLabel);
        panel.add(Box.createRigidArea(new Dimension(0, 10)));
        // The bar runs from 0 to 10000, and phase progress values are set on it directly.
        final JProgressBar progressBar = new JProgressBar(0, 10000);
        progressBar.setAlignmentX(LEFT_ALIGNMENT);
        progressBar.setPreferredSize(new Dimension(300, 16));
        panel.add(progressBar);
        frame.pack();
        openWindow(frame);
        focusWindow(frame);
        
        // Both threads trade values through this exchanger, so each setPhase call blocks until the
        // progress thread reaches an exchange. That thread waits at most 100 ms per round, which
        // keeps the block short.
        final Exchanger<HeapReader.Listener.Phase> exchanger = new Exchanger<HeapReader.Listener.Phase>();
        // Estimated analysis time in milliseconds at 15000 bytes per millisecond. Example: a
        // 1,500,000,000-byte file gives 100,000 ms, or 1,000 ticks of 100 ms, so each tick adds
        // ANALYZE.progress() / 1000. A file under 1,500,000 bytes gives under 100 ms; max(..., 1)
        // then keeps the divisor at 1, which avoids dividing by zero and lets one tick add the
        // whole amount.
        long numAnalyzeMS = new File(path).length() / 15000;
        final int progressPer100MS = HeapReader.Listener.Phase.ANALYZE.progress() / (int)Math.max(numAnalyzeMS / 100, 1);
        Thread progressThread = new Thread() {
            @Override public void run() {
                HeapReader.Listener.Phase phase = uninterruptedExchange(exchanger, null);
                if (phase == null) {
                    // Reading has already finished.
                    return;
                }
                // The current phase is known from here on, so the loop can estimate progress
                // between phase changes.
                int progress = 0;
                for (;;) {
                    try {
                        // A new phase arriving within 100 ms resets the progress; a timeout
                        // advances the estimate instead. The null this thread offers is ignored by
                        // the reader.
                        HeapReader.Listener.Phase newPhase = exchanger.exchange(null, 100, TimeUnit.MILLISECONDS);
                        if (newPhase == null) {
                            // Reading has finished.  Stop the thread.
                            return;
                        }
                        phase = newPhase;
                        // Progress restarts at the phase's maxProgress minus its progress(), and
                        // timeouts then raise it toward maxProgress.
                        progress = phase.maxProgress() - phase.progress();
                    } catch (InterruptedException ex) {
                        throw new Error(ex);
                    } catch (TimeoutException ex) {
                        // No phase change for 100ms.  Estimate the progress.
                        int newProgress = Math.min(progress + progressPer100MS, phase.maxProgress());
                        if (newProgress == progress) {
                            // Progress is unchanged; skip the update.
                            continue;
                        }
                        progress = newProgress;
                    }
                    // Copied into finals for the anonymous Runnable, because the label and bar are
                    // changed only on the event thread.
                    final int finalProgress = progress;
                    final HeapReader.Listener.Phase finalPhase = phase;
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            statusLabel.setText(finalPhase.title() + "...");
                            progressBar.setValue(finalProgress);
                        }
                    });
                }
            }
        };
        // Daemon, so this thread cannot keep the JVM alive.
        progressThread.setDaemon(true);
        
        // Only phase changes are passed on; the counts and the memory estimate are ignored.
        final HeapReader.Listener listener = new HeapReader.Listener() {
            public void setCounts(int numObjects, int numClasses, int numRefs) {}
            public void setMemoryEstimate(long bytes) {}
            public void setPhase(HeapReader.Listener.Phase phase) {
                uninterruptedExchange(exchanger, phase);
            }
        };
        
        // Catches any Throwable, so a failed read still reaches finishOpenHeap as an error and the
        // progress frame still gets disposed.
        Thread heapThread = new Thread() {
            @Override public void run() {
                Heap heap;
                Throwable error;
                try {
                    heap = HeapReader.read(new File(path), config, listener, flags);
                    error = null;
                } catch (Throwable t) {
                    heap = null;
                    error = t;
                }
                // Sends the end signal before any analyzer work and also after a failure; without
                // it the progress thread would keep waiting or ticking.
                uninterruptedExchange(exchanger, null);
                // Built even when heap is null; in that case finishOpenHeap reports the error and
                // does not use the context.
                final AnalyzerContext context = new AnalyzerContext(config, heap);
                if (heap != null) {
                    // Create the core class analyzer eagerly on this background thread.
                    context.getAnalyzer(CoreClassAnalyzer.class);
                }
                final Throwable finalError = error;
                SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                        // Removes the progress frame before the result is handled.
                        frame.dispose();
                        GUI.this.finishOpenHeap(context, finalError);
                    }
                });
            }
        };
        heapThread.setDaemon(true);
        
        // Start order does not matter for correctness, because each exchange waits until both
        // sides arrive.
        progressThread.start();
        heapThread.start();
    }
    
    /**
     * On failure, shows the error's message and closes, which ends the JVM when this window was
     * opened without a context. On success, installs the heap.
     */
    void finishOpenHeap(AnalyzerContext context, Throwable error) {
        if (error != null) {
            JOptionPane.showMessageDialog(this, error.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
            close();
        } else {
            setAnalyzerContext(context);
        }
    }
    
    private static JScrollPane createScrollPane(JComponent component) {
        JScrollPane scrollPane = new JScrollPane();
        scrollPane.getViewport().add(component);
        return scrollPane;
    }
    
    /**
     * Internal frame that is resizable, closable, maximizable and iconifiable. It registers itself
     * as its own listener with empty callbacks, so subclasses override only internalFrameClosed to
     * drop their registry entry.
     */
    private static class JInternalFrameImpl extends JInternalFrame implements InternalFrameListener {
        JInternalFrameImpl(String title) {
            super(title, true, true, true, true);
            addInternalFrameListener(this);
        }

        public void internalFrameOpened(InternalFrameEvent e) {
        }

        public void internalFrameClosing(InternalFrameEvent e) {
        }

        public void internalFrameClosed(InternalFrameEvent e) {
        }

        public void internalFrameIconified(InternalFrameEvent e) {
        }

        public void internalFrameDeiconified(InternalFrameEvent e) {
        }

        public void internalFrameActivated(InternalFrameEvent e) {
        }

        public void internalFrameDeactivated(InternalFrameEvent e) {
        }
    }
    
    /**
     * Cascades frames diagonally in steps of TILE_FRAME_OFFSET and restarts at 30 once a frame
     * would reach past the main window. Example in a 1024x768 window with 600x500 frames: 30, 60,
     * and so on up to 240, then 270+500 = 770 > 768, so the next one goes back to 30. A width of 0
     * throws, so callers must size or pack a frame first.
     */
    private void openWindow(JInternalFrame frame) {
        if (frame.getWidth() == 0) {
            throw new IllegalArgumentException();
        }
        int position = lastFramePosition + TILE_FRAME_OFFSET;
        if (position + frame.getWidth() > getWidth() || position + frame.getHeight() > getHeight()) {
            position = TILE_FRAME_OFFSET;
        }
        lastFramePosition = position;
        frame.setLocation(position, position);
        frame.setVisible(true);
        desktopPane.add(frame);
    }
    
    /**
     * A veto on selecting the frame is ignored.
     */
    private void focusWindow(JInternalFrame frame) {
        try {
            frame.setSelected(true);
        } catch (PropertyVetoException ex) {
            // Ignore.
        }
    }
    
    // Open an object window for the given object in the current heap, or focus the existing one.
    private void openObjectWindow(int object) {
        // The frame stays registered until its internalFrameClosed removes it, so a second request
        // for the same index brings that frame forward.
        Integer key = object;
        JInternalFrame frame = objectFrames.get(key);
        if (frame == null) {
            frame = new ObjectFrame(key);
            objectFrames.put(key, frame);
            openWindow(frame);
        }
        focusWindow(frame);
    }
    
    /**
     * Window for one object with Info, Children and Parents tabs, plus a Collection tab for
     * collections. All its trees read from the shared heapManager, so the same index maps to the
     * same wrapper across windows.
     */
    private class ObjectFrame extends JInternalFrameImpl {
        private final Integer object;
        
        ObjectFrame(Integer object) {
            // The formatted name becomes the title, and createRowData reuses that title for the
            // Object row.
            super(nameAnalyzer.format(object));
            setSize(500, 250);
            JTabbedPane tabbedPane = new JTabbedPane();
            getContentPane().add(tabbedPane);
                        
            JTable infoTable = new ObjectTable(createRowData(object), new Object[] { "Name", "Value" });
            infoTable.setCellSelectionEnabled(true);
            infoTable.setAlignmentX(LEFT_ALIGNMENT);
            TableColumn column = infoTable.getColumnModel().getColumn(0);
            // Fixes the name column at its preferred width plus 10 pixels, so the Value column
            // takes the rest of the width.
            int columnWidth = column.getPreferredWidth() + 10;
            column.setMaxWidth(columnWidth);
            column.setMaxWidth(columnWidth);
            column.setPreferredWidth(columnWidth);
            tabbedPane.addTab("Info", createScrollPane(infoTable));
            
            HeapManager.HeapObject heapObject = heapManager.getObject(object);
            
            ObjectTree childrenTree = new ObjectTree(new ChildObjectTreeModelImpl(heapManager, heapObject));
            childrenTree.setAlignmentX(LEFT_ALIGNMENT);
            tabbedPane.addTab("Children", createScrollPane(childrenTree));
            
            ObjectTree parentsTree = new ObjectTree(new ParentObjectTreeModelImpl(heapManager, heapObject));
            parentsTree.setAlignmentX(LEFT_ALIGNMENT);
            tabbedPane.addTab("Parents", createScrollPane(parentsTree));
            
            if (heapManager.isCollection(heapObject)) {
                ObjectTree collectionChildrenTree = new ObjectTree(new CollectionChildObjectTreeModelImpl(heapManager, heapObject));
                collectionChildrenTree.setAlignmentX(LEFT_ALIGNMENT);
                tabbedPane.addTab("Collection", createScrollPane(collectionChildrenTree));
            }
            
            // Assigned last; internalFrameClosed uses it to remove this frame's registry entry.
            this.object = object;
        }
        
        /**
         * Builds the Name and Value rows; values wrapped in ObjectTableCell can be double-clicked.
         * A row appears only when it has content: Super when the superclass index differs from the
         * class's own, Loader when it is not -1, and Instance Size when nonzero. Length, Size and
         * Size Parent appear only for a nonzero total size, and Referent only when a
         * CoreClassAnalyzer is already available and reports a reference.
         */
        private Object[][] createRowData(int object) {
            List<Object[]> data = new ArrayList<Object[]>();
            data.add(new Object[] { "Object", getTitle() });
            data.add(new Object[] { "Class", new ObjectTableCell(heap.objectClass(object)) });
            if (heap.isClass(object)) {
                // A class object is mapped to its class index through its address.
                int classIndex = heap.classIndex(heap.address(object));
                int classSuperIndex = heap.classSuper(classIndex);
                if (classSuperIndex != classIndex) {
                    data.add(new Object[] { "Super", new ObjectTableCell(heap.classObject(classSuperIndex)) });
                }
                int classLoader = heap.classLoader(classIndex);
                if (classLoader != -1) {
                    data.add(new Object[] { "Loader", new ObjectTableCell(classLoader) });
                }
                int size = heap.classSize(classIndex);
                if (size != 0) {
                    data.add(new Object[] { "Instance Size", String.format("%,d", size) });
                }
            }
            long totalSize = heap.totalSize(object);
            if (totalSize != 0) {
                if (heap.isArray(object)) {
                    data.add(new Object[] { "Length", heap.length(object) });
                }
                data.add(new Object[] { "Size", String.format("%,d bytes (%,d total bytes)", heap.size(object), totalSize) });
                int totalSizeParent = heap.totalSizeParent(object);
                if (totalSizeParent != -1) {
                    String string = nameAnalyzer.formatReference(totalSizeParent, object);
                    data.add(new Object[] { "Size Parent", new ObjectTableCell(string, totalSizeParent) });
                }
            }
            CoreClassAnalyzer coreClassAnalyzer = context.getAnalyzerIfAvailable(CoreClassAnalyzer.class);
            if (coreClassAnalyzer != null && coreClassAnalyzer.isReference(object)) {
                int referent = coreClassAnalyzer.getReferent(object);
                data.add(new Object[] { "Referent", new ObjectTableCell(referent) });
            }
            // The index followed by two half-open ranges, into the outgoing and incoming reference
            // tables. Example: "42 [100, 103)  [7, 9)" means three outgoing and two incoming
            // reference slots.
            data.add(new Object[] { "WASHDA IDs", object + " [" + heap.refsBegin(object) + ", " + heap.refsEnd(object) + ") "
                                                  + " [" + heap.parentRefsBegin(object) + ", " + heap.parentRefsEnd(object) + ")"});
            Object[][] result = new Object[data.size()][];
            data.toArray(result);
            return result;
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            objectFrames.remove(object);
        }
    }
    
    /**
     * Table value that pairs display text with a target object index; toString gives the text the
     * table renders.
     */
    private class ObjectTableCell {
        private final String string;
        final int object;
        
        ObjectTableCell(int object) {
            this(nameAnalyzer.format(object), object);
        }
        
        ObjectTableCell(String string, int object) {
            this.string = string;
            this.object = object;
        }
        
        @Override public String toString() {
            return string;
        }
    }
    
    /**
     * Read-only table in which a double-click on an ObjectTableCell value opens that object's
     * window.
     */
    private class ObjectTable extends JTable implements MouseListener {
        ObjectTable(Object[][] data, Object[] columns) {
            super(data, columns);
            addMouseListener(this);
        }
        
        /**
         * Refusing edits keeps a double-click from starting a cell editor, which leaves the click
         * to mouseClicked.
         */
        @Override
        public boolean isCellEditable(int row, int column) {
            return false;
        }

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                Point p = e.getPoint();
                int row = rowAtPoint(p);
                int column = columnAtPoint(p);
                // A click outside any row or column does nothing.
                if (row == -1 || column == -1) {
                    return;
                }
                Object value = getModel().getValueAt(row, column);
                if (value instanceof ObjectTableCell) {
                    int object = ((ObjectTableCell)value).object;
                    openObjectWindow(object);
                }
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }
    }
    
    /**
     * Reuses the open total-size frame or creates one. The frame is returned so setAnalyzerContext
     * can maximize it.
     */
    private JInternalFrame openTotalSizeTreeWindow() {
        JInternalFrame frame = totalSizeTreeFrame;
        if (frame == null) {
            totalSizeTreeFrame = frame = new TotalSizeTreeFrame();
            openWindow(frame);
        }
        focusWindow(frame);
        return frame;
    }
    
    private class TotalSizeTreeFrame extends JInternalFrameImpl {
        TotalSizeTreeFrame() {
            super("Total Heap Bytes from GC Roots");
            setSize(600, 500);
            // The model is built from heapManager, so this frame can be created only after
            // setAnalyzerContext has set it.
            JTree tree = new MemoryObjectTree(new MemoryObjectTreeModelImpl(heapManager));
            getContentPane().add(createScrollPane(tree));
        }

        /**
         * Clearing the field lets the menu action create a new frame later.
         */
        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            totalSizeTreeFrame = null;
        }
    }
    
    /**
     * Tree over heap nodes whose model is wrapped so that long child lists come in pages. Control
     * plus double-click on a node opens its object window. Expanding a placeholder loads more
     * siblings instead of opening the placeholder.
     */
    private class ObjectTree extends JTree implements MouseListener, TreeWillExpandListener {
        private final AbstractObjectTreeModel model;
        
        ObjectTree(AbstractObjectTreeModel model) {
            this(new ExpandableObjectTreeModel(model), true);
        }
        
        // The second argument is present to allow the compiler to distinguish
        // this from the other constructor.
        private ObjectTree(AbstractObjectTreeModel model, boolean internal) {
            super(model);
            // Keeps the wrapper, so isExpandable, isIndirect and expand go through
            // ExpandableObjectTreeModel.
            this.model = model;
            setCellRenderer(ObjectTreeCellRendererImpl.INSTANCE);
            addMouseListener(this);
            addTreeWillExpandListener(this);
        }
        
        /**
         * The row text depends only on the value, not on selection, expansion or focus.
         */
        @Override
        public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            return convertValueToText(value);
        }
        
        /**
         * Row text gives total size, percent of the heap total, shallow size, outgoing reference
         * slot count and name. Example: total 2,500 in a 10,000-byte heap, size 48 and refs [100,
         * 103) give "2,500 (25%) [48] 3 name". The count includes repeated references, unlike the
         * de-duplicated children.
         */
        protected String convertValueToText(Object value) {
            if (value instanceof HeapManager.HeapObject) {
                int object = ((HeapManager.HeapObject)value).object;
                if (object == -1) {
                    HeapManager.HeapFakeMapEntry mapEntry = (HeapManager.HeapFakeMapEntry)value;
                    return "transient Map.Entry (" + mapEntry.index + ')';
                } else {
                    long totalSize = heap.totalSize(object);
                    // The percentage is computed in double and truncated, so 2,499 of 10,000 shows
                    // as 24%.
                    return String.format("%,d (%d%%) [%,d] %,d %s", totalSize, (int)((totalSize*100.0)/heap.totalSize()), heap.size(object), heap.refsEnd(object) - heap.refsBegin(object), nameAnalyzer.format(object));
                }
            } else {
                return String.valueOf(value);
            }
        }
        
        /**
         * Picks the icon in this order: placeholder, then indirect relative to the row's parent,
         * then class, array or plain object. Fake map entries get the plain object icon.
         */
        protected Icon getIcon(Object value, int row) {
            if (model.isExpandable(value)) {
                return expandableIcon;
            }
            TreePath path = getPathForRow(row);
            // The path is null when the row is out of range.
            if (path != null) {
                TreePath parentPath = getPathForRow(row).getParentPath();
                if (parentPath != null && model.isIndirect(parentPath.getLastPathComponent(), value)) {
                    return indirectIcon;
                }
            }
            int object = ((HeapManager.HeapObject)value).object;
            return object == -1 ? objectIcon : heap.isClass(object) ? classIcon : heap.isArray(object) ? arrayIcon : objectIcon;
        }

        public void mouseClicked(MouseEvent e) {
            // Requiring Control leaves a plain double-click to the tree's normal expand and
            // collapse.
            if (e.isControlDown() && e.getClickCount() == 2) {
                TreePath path = getPathForLocation(e.getX(), e.getY());
                if (path == null) {
                    return;
                }
                Object last = path.getLastPathComponent();
                if (last instanceof HeapManager.HeapObject) {
                    int object = ((HeapManager.HeapObject)last).object;
                    // A fake map entry has no object of its own to open.
                    if (object != -1) {
                        openObjectWindow(object);
                    }
                }
            }
        }

        public void mousePressed(MouseEvent e) {
        }

        public void mouseReleased(MouseEvent e) {
        }

        public void mouseEntered(MouseEvent e) {
        }

        public void mouseExited(MouseEvent e) {
        }

        /**
         * For a placeholder, expand has already inserted the next siblings. The veto stops the
         * tree from expanding the placeholder itself, and the selection is scrolled back into
         * view.
         */
        public void treeWillExpand(TreeExpansionEvent e) throws ExpandVetoException {
            if (model.expand(e.getPath())) {
                scrollPathToVisible(getSelectionPath());
                throw new ExpandVetoException(e);
            }
        }

        public void treeWillCollapse(TreeExpansionEvent e) {
        }
    }
    
    /**
     * One shared renderer that takes its icon from ObjectTree.getIcon. Because it casts the tree,
     * it works only when installed on an ObjectTree.
     */
    private static class ObjectTreeCellRendererImpl extends DefaultTreeCellRenderer {
        static TreeCellRenderer INSTANCE = new ObjectTreeCellRendererImpl();
        
        @Override
        public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {
            Component component = super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
            // Replaces the icon set by the default renderer after it has configured itself for
            // this row.
            setIcon(((ObjectTree)tree).getIcon(value, row));
            return component;
        }
    }
    
    private class MemoryObjectTree extends ObjectTree {
        MemoryObjectTree(MemoryObjectTreeModelImpl model) {
            super(model);
        }

        @Override
        protected Icon getIcon(Object value, int row) {
            // The root is handled before calling super, whose cast of the value to HeapObject
            // would fail for RootObject.
            if (value == getModel().getRoot()) {
                return rootIcon;
            } else {
                return super.getIcon(value, row);
            }
        }
    }
    
    /**
     * Base for the read-only tree models: keeps listeners for change events and rejects edits.
     */
    private static abstract class AbstractTreeModel implements TreeModel {
        protected final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();
        
        public void valueForPathChanged(TreePath path, Object newValue) {
            throw new UnsupportedOperationException();
        }
        
        public void addTreeModelListener(TreeModelListener listener) {
            listeners.add(listener);
        }
        
        public void removeTreeModelListener(TreeModelListener l) {
            listeners.remove(l);
        }
    }
    
    /**
     * Extra hooks that ObjectTree queries. The defaults mean no indirect nodes, no placeholders
     * and no in-place expansion.
     */
    private static abstract class AbstractObjectTreeModel extends AbstractTreeModel {
        boolean isIndirect(Object parent, Object child) {
            return false;
        }
        
        boolean isExpandable(Object node) {
            return false;
        }
        
        boolean expand(TreePath path) {
            return false;
        }
    }
    
    /**
     * Wraps another model and shows at most NUM_EXPANDED_NODES children per parent plus a
     * placeholder for the rest; each expansion of the placeholder reveals up to ten more. Example
     * with 25 children: the count is 11, with "15 more objects..." at index 10. The first
     * expansion gives 21 rows ending in "5 more objects...", and the second removes the
     * placeholder and shows all 25.
     */
    private static class ExpandableObjectTreeModel extends AbstractObjectTreeModel {
        private final AbstractObjectTreeModel model;
        /**
         * Keyed by parent node. HeapObject equality uses the index, so wrappers with the same
         * index share paging state.
         */
        private final Map<Object,ExpandableObject> expandableObjects = new HashMap<Object,ExpandableObject>();
        /**
         * One-entry cache of the last lookup, misses included, which saves a map lookup when the
         * same parent is asked about several times in a row.
         */
        private Object lastExpandableNode;
        private ExpandableObject lastExpandableObject;
        
        ExpandableObjectTreeModel(AbstractObjectTreeModel model) {
            this.model = model;
        }
        
        public Object getRoot() {
            return model.getRoot();
        }

        private ExpandableObject getExpandableObject(Object node) {
            if (node == lastExpandableNode) {
                return lastExpandableObject;
            } else {
                ExpandableObject result = expandableObjects.get(node);
                lastExpandableObject = result;
                lastExpandableNode = node;
                return result;
            }
        }
        
        private void putExpandableObject(Object node, ExpandableObject expandable) {
            expandableObjects.put(node, expandable);
            lastExpandableObject = expandable;
            lastExpandableNode = node;
        }
        
        /**
         * Indexes at or past numExpanded return the placeholder. Callers ask only for indexes
         * below the count getChildCount reported.
         */
        public Object getChild(Object parent, int index) {
            ExpandableObject expandable = getExpandableObject(parent);
            if (expandable == null) {
                return model.getChild(parent, index);
            } else {
                return index >= expandable.numExpanded ? expandable : model.getChild(parent, index);
            }
        }

        /**
         * A parent with up to NUM_EXPANDED_NODES+1 children is shown in full, because a
         * placeholder for a single child would take that child's row. A larger parent gets its
         * placeholder on the first count. The min drops the placeholder slot once every child is
         * shown.
         */
        public int getChildCount(Object parent) {
            if (parent instanceof ExpandableObject) {
                return -1;
            }
            ExpandableObject expandable = getExpandableObject(parent);
            if (expandable == null) {
                int numChildren = model.getChildCount(parent);
                if (numChildren <= NUM_EXPANDED_NODES+1) {
                    return numChildren;
                } else {
                    expandable = new ExpandableObject(numChildren, NUM_EXPANDED_NODES);
                    putExpandableObject(parent, expandable);
                }
            }
            return Math.min(expandable.numChildren, expandable.numExpanded+1);
        }

        /**
         * A placeholder is never a leaf, so the tree gives it an expand handle and fires
         * treeWillExpand when it is clicked.
         */
        public boolean isLeaf(Object node) {
            return !isExpandable(node) && model.isLeaf(node);
        }

        /**
         * The placeholder sits right after the children already shown, so its index equals
         * numExpanded.
         */
        public int getIndexOfChild(Object parent, Object child) {
            return child instanceof ExpandableObject ? ((ExpandableObject)child).numExpanded : model.getIndexOfChild(parent, child);
        }
        
        @Override
        boolean isIndirect(Object parent, Object value) {
            return model.isIndirect(parent, value);
        }
        
        @Override
        boolean isExpandable(Object node) {
            return node instanceof ExpandableObject;
        }
        
        /**
         * Acts only on placeholders. Returns true after inserting children, which tells the caller
         * to veto the expansion.
         */
        @Override
        boolean expand(TreePath path) {
            Object node = path.getLastPathComponent();
            if (node instanceof ExpandableObject) {
                ExpandableObject expandable = (ExpandableObject)node;
                TreePath parentPath = path.getParentPath();
                // Expand at most NUM_EXPANDED_NODES nodes at a time.
                int numExpanding = expandable.numChildren - expandable.numExpanded;
                // If the rest fits in one step, the placeholder at index numExpanded is removed
                // and the remaining children take its place. Otherwise the placeholder stays and
                // moves down by ten.
                if (numExpanding <= NUM_EXPANDED_NODES) {
                    // Remove the collapsed node.
                    int[] removedIndices = { expandable.numExpanded };
                    Object[] removedObjects = { node };
                    TreeModelEvent event = new TreeModelEvent(this, parentPath, removedIndices, removedObjects);
                    for (TreeModelListener listener : listeners) {
                        listener.treeNodesRemoved(event);
                    }
                } else {
                    // Don't expand all the remaining nodes.  This leaves a collapsed node.
                    numExpanding = NUM_EXPANDED_NODES;
                }
                int oldNumExpanded = expandable.numExpanded;
                expandable.numExpanded += numExpanding;
                // Expand numExpanding nodes.
                Object parent = parentPath.getLastPathComponent();
                // New indexes run from oldNumExpanded upward in the wrapped model; for example,
                // expanding from 10 by ten inserts indexes 10 through 19.
                int[] childIndices = new int[numExpanding];
                Object[] children = new Object[numExpanding];
                for (int i=0; i<numExpanding; i++) {
                    int childIndex = oldNumExpanded + i;
                    childIndices[i] = childIndex;
                    children[i] = model.getChild(parent, childIndex);
                }
                TreeModelEvent event = new TreeModelEvent(this, parentPath, childIndices, children);
                for (TreeModelListener listener : listeners) {
                    listener.treeNodesInserted(event);
                }
                return true;
            }
            return false;
        }
        
        /**
         * Placeholder state: the parent's total child count and how many of those are shown.
         */
        private static class ExpandableObject {
            int numChildren;
            int numExpanded;
            
            ExpandableObject(int numChildren, int numExpanded) {
                this.numChildren = numChildren;
                this.numExpanded = numExpanded;
            }
            
            @Override public String toString() {
                return String.format("%,d more objects...", numChildren-numExpanded);
            }
        }
    }
    
    /**
     * Base of the heap node models. The root is a fixed HeapObject, and children come from the
     * array and count a subclass supplies.
     */
    private static abstract class AbstractHeapObjectTreeModel extends AbstractObjectTreeModel {
        final HeapManager heapManager;
        private final HeapManager.HeapObject root;
        
        AbstractHeapObjectTreeModel(HeapManager heapManager, HeapManager.HeapObject root) {
            this.heapManager = heapManager;
            this.root = root;
        }
        
        public Object getRoot() {
            return root;
        }
        
        abstract HeapManager.HeapObject[] getChildren(HeapManager.HeapObject parent);
        abstract int getNumChildren(HeapManager.HeapObject parent);
        
        public Object getChild(Object parent, int index) {
            // index must be below getNumChildren, because slots past it hold stale or null
            // entries.
            return getChildren((HeapManager.HeapObject)parent)[index];
        }

        public int getChildCount(Object parent) {
            return getNumChildren((HeapManager.HeapObject)parent);
        }

        /**
         * This base never reports a leaf; a node with no children opens to an empty list.
         */
        public boolean isLeaf(Object node) {
            return false;
        }
        
        /**
         * Searches by object index through the counted slots only. Every fake map entry has index
         * -1, so each would match the first one here; the collection model overrides this method
         * for that case.
         */
        public int getIndexOfChild(Object parent, Object child) {
            HeapManager.HeapObject heapObject = (HeapManager.HeapObject)parent;
            HeapManager.HeapObject[] children = getChildren(heapObject);
            int object = ((HeapManager.HeapObject)child).object;
            int numChildren = getNumChildren(heapObject);
            for (int i=0; i<numChildren; i++) {
                if (children[i].object == object) {
                    return i;
                }
            }
            return -1;
        }
    }
    
    /**
     * Children are outgoing references. This model backs the Children tabs and, through its
     * subclass, the total-size tree.
     */
    private static class ChildObjectTreeModelImpl extends AbstractHeapObjectTreeModel {
        ChildObjectTreeModelImpl(HeapManager heapManager, HeapManager.HeapObject root) {
            super(heapManager, root);
        }
        
        @Override
        HeapManager.HeapObject[] getChildren(HeapManager.HeapObject parent) {
            return heapManager.getChildren(parent);
        }
        
        @Override
        int getNumChildren(HeapManager.HeapObject parent) {
            return heapManager.getNumChildren(parent);
        }
        
        /**
         * A child is indirect when its total size is attributed to some other parent, which means
         * its size is not part of this parent's total.
         */
        @Override boolean isIndirect(Object parent, Object child) {
            int parentIndex = ((HeapManager.HeapObject)parent).object;
            int objectIndex = ((HeapManager.HeapObject)child).object;
            return heapManager.heap.totalSizeParent(objectIndex) != parentIndex;
        }
    }
    
    /**
     * Tree that walks incoming references upward, so a node's children are its parents.
     */
    private static class ParentObjectTreeModelImpl extends AbstractHeapObjectTreeModel {
        ParentObjectTreeModelImpl(HeapManager heapManager, HeapManager.HeapObject root) {
            super(heapManager, root);
        }
        
        @Override
        HeapManager.HeapObject[] getChildren(HeapManager.HeapObject parent) {
            return heapManager.getParents(parent);
        }

        @Override
        int getNumChildren(HeapManager.HeapObject parent) {
            return heapManager.getNumParents(parent);
        }

        /**
         * Checks only the range bounds, so deciding leafness does not build parent arrays.
         */
        @Override
        public boolean isLeaf(Object node) {
            return !heapManager.hasParents((HeapManager.HeapObject)node);
        }
    }
    
    /**
     * Collections expand to their elements and everything else expands to raw references, so a
     * fake map entry shows its key and value.
     */
    private static class CollectionChildObjectTreeModelImpl extends AbstractHeapObjectTreeModel {
        CollectionChildObjectTreeModelImpl(HeapManager heapManager, HeapManager.HeapObject root) {
            super(heapManager, root);
        }
        
        HeapManager.HeapObject[] getChildren(HeapManager.HeapObject parent) {
            return heapManager.isCollection(parent) ? heapManager.getCollectionChildren(parent) : heapManager.getChildren(parent);
        }

        int getNumChildren(HeapManager.HeapObject parent) {
            return heapManager.isCollection(parent) ? heapManager.getNumCollectionChildren(parent) : heapManager.getNumChildren(parent);
        }

        /**
         * Fake map entries are found by their stored position instead of the index search.
         */
        @Override
        public int getIndexOfChild(Object parent, Object child) {
            return child instanceof HeapManager.HeapFakeMapEntry ? ((HeapManager.HeapFakeMapEntry)child).index : super.getIndexOfChild(parent, child);
        }
    }
    
    /**
     * Keeps one output window per command class; asking again while it is open focuses that
     * window.
     */
    private void openCommandOutputWindow(String title, Class<? extends Command> commandClass) {
        JInternalFrame frame = commandOutputFrames.get(commandClass);
        if (frame == null) {
            frame = new CommandOutputFrame(title, commandClass);
            commandOutputFrames.put(commandClass, frame);
            openWindow(frame);
        }
        focusWindow(frame);
    }
    
    /**
     * Window that shows a command's HTML output; clicking a link opens the linked object.
     */
    private class CommandOutputFrame extends JInternalFrameImpl implements HyperlinkListener {
        private final Class<? extends Command> commandClass;
        
        CommandOutputFrame(String title, Class<? extends Command> commandClass) {
            super(title);
            this.commandClass = commandClass;
            setSize(400, 400);
            JEditorPane editorPane = createEditorPane(commandClass);
            editorPane.addHyperlinkListener(this);
            editorPane.setEditable(false);
            getContentPane().add(createScrollPane(editorPane));
        }
        
        /**
         * Builds a pipe: the command writes to an autoflushing PrintStream, which feeds
         * HTMLFormatterOutputStream and then the pipe; the editor pane reads the other end through
         * a URL whose handler returns the pipe's input. The command runs on its own thread,
         * because a piped writer blocks when the buffer fills until the reader drains it. Any
         * setup failure is rethrown as an Error.
         */
        private JEditorPane createEditorPane(Class<? extends Command> commandClass) {
            try {
                PipedOutputStream pipedOutput = new PipedOutputStream();
                InputStream input = new PipedInputStream(pipedOutput);
                OutputStream output = new HeapAnalyzer.HTMLFormatterOutputStream(pipedOutput);
                final PrintStream out = new PrintStream(output, true);
                final Command command = Command.create(commandClass, context, out, null);
                Thread thread = new Thread() {
                    @Override public void run() {
                        // Opens a preformatted block so plain output keeps its line breaks.
                        // Closing out ends the pipe, which ends the stream the pane is reading.
                        out.print("<pre style='font-size:90%'>");
                        command.run(Collections.<String>emptyList());
                        out.close();
                    }
                };
                thread.start();
                // Passing the handler directly means the URL needs no registered protocol, and
                // each connection opened from it reads the same pipe.
                URL url = new URL("washda-command", "", -1, "", new CommandURLStreamHandler(input));
                return new JEditorPane(url);
            } catch (Exception ex) {
                throw new Error(ex);
            }
        }

        @Override
        public void internalFrameClosed(InternalFrameEvent e) {
            commandOutputFrames.remove(commandClass);
        }

        /**
         * On a click, drops the first three characters of the link path, parses the rest as an
         * address and opens that object's window.
         */
        public void hyperlinkUpdate(HyperlinkEvent e) {
            if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                long address = Util.parseAddress(e.getURL().getPath().substring(3));
                int object = heap.index(address);
                openObjectWindow(object);
            }
        }
    }
    
    /**
     * URL handler whose connections all serve one existing stream as text/html.
     */
    private static class CommandURLStreamHandler extends URLStreamHandler {
        private final InputStream input;
        
        CommandURLStreamHandler(InputStream input) {
            this.input = input;
        }
        
        @Override
        public URLConnection openConnection(URL url) {
            return new CommandURLConnection(url, input);
        }

        final class CommandURLConnection extends URLConnection {
            private final InputStream input;
            
            CommandURLConnection(URL u, InputStream input) {
                super(u);
                this.input = input;
            }
            
            /**
             * Nothing to connect; the stream exists already.
             */
            @Override
            public void connect() {}
            
            /**
             * Reporting text/html makes JEditorPane use its HTML editor kit.
             */
            @Override
            public String getContentType() {
                return "text/html";
            }

            @Override
            public InputStream getInputStream() {
                return input;
            }
        }
    }
    
}
