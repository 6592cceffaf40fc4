/*
 * Labels a CompoundClassLoader from four checks taken in order: module loader, library reference,
 * live loader, else stopped. The set of module loaders is built level by level: deployed
 * applications from the managers, their ClassLoaderManagers, then app loaders, then their
 * CompoundClassLoaders. Each level is a bounded reachable walk over the level before it. Only the
 * last level is kept per snapshot; the other levels are computed again on each call. The public
 * get methods turn each level into "address name" lines.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Names an application class loader by its state, and finds the loaders the application manager
 * still holds: ApplicationMgrImpl --> list of DeployedApplicationImpl --> ClassLoaderManager -->
 * (map of) app loaders (JarClassLoader, SingleServerClassLoader) --> CompoundClassLoader (module
 * loaders). A loader none of them holds belongs to a stopped application (a leak), unless it is a
 * shared library's loader or a JPA unit's temporary loader of a started one.
 */
@Subject("com.ibm.ws.classloader.CompoundClassLoader")
public class CompoundClassLoader implements IClassSpecificNameResolver {
    /**
     * Every class test uses doesExtend, so subclasses of these names match as well.
     */
    static final String CLAZZ_APP_MGR = "com.ibm.ws.runtime.component.ApplicationMgrImpl"; //$NON-NLS-1$
    static final String CLAZZ_DEPLOYED_APP = "com.ibm.ws.runtime.component.DeployedApplicationImpl"; //$NON-NLS-1$
    static final String CLAZZ_CL_MANAGER = "com.ibm.ws.classloader.ClassLoaderManager"; //$NON-NLS-1$
    static final String[] CLAZZ_APP_LOADERS = { "com.ibm.ws.classloader.JarClassLoader", //$NON-NLS-1$
            "com.ibm.ws.classloader.SingleServerClassLoader" }; //$NON-NLS-1$
    static final String CLAZZ_CCL = "com.ibm.ws.classloader.CompoundClassLoader"; //$NON-NLS-1$
    static final String CLAZZ_LIBRARY = "com.ibm.ws.runtime.component.LibraryMgrImpl$Library"; //$NON-NLS-1$
    static final String CLAZZ_JPA_UNIT = "com.ibm.ws.jpa.management.JPAPUnitInfo"; //$NON-NLS-1$

    /** Module loaders per snapshot (computed once). */
    private static final Map<ISnapshot, Set<Integer>> moduleLoaders = new WeakHashMap<ISnapshot, Set<Integer>>();

    public String resolve(IObject object) {
        try {
            ISnapshot snapshot = object.getSnapshot();
            // Order decides the label: a module loader that a Library also references is reported
            // as started.
            if (moduleLoaderIds(snapshot).contains(object.getObjectId()))
                return "Started application class loader"; //$NON-NLS-1$
            if (!referrers(snapshot, object.getObjectId(), CLAZZ_LIBRARY).isEmpty())
                return "Library class loader"; //$NON-NLS-1$
            // At this point the loader is neither a module loader nor held by a Library.
            // isLiveLoader is true only when there is no manager or a JPA unit links it, and
            // hasApplicationManager tells these two cases apart.
            if (isLiveLoader(object))
                return hasApplicationManager(snapshot) ? "Started JPA temporary application class loader" //$NON-NLS-1$
                        : "Application class loader (unknown state)"; //$NON-NLS-1$
            return "Stopped application class loader"; //$NON-NLS-1$
        } catch (SnapshotException e) {
            MATHelper.raiseException(e);
        }
        // null is reached only if raiseException returns normally.
        return null;
    }

    /**
     * Whether an application still holds the loader (or it cannot be told, the dump holding no
     * application manager).
     */
    public static boolean isLiveLoader(IObject loader) throws SnapshotException {
        ISnapshot snapshot = loader.getSnapshot();
        // Without a manager the state cannot be told, so the loader is counted as live rather than
        // leaked.
        if (!hasApplicationManager(snapshot))
            return true;
        Set<Integer> live = moduleLoaderIds(snapshot);
        if (live.contains(loader.getObjectId()) || !referrers(snapshot, loader.getObjectId(), CLAZZ_LIBRARY).isEmpty())
            return true;
        // A JPA unit that refers to this loader keeps it live when the unit also refers directly
        // to some other module loader.
        for (int unit : referrers(snapshot, loader.getObjectId(), CLAZZ_JPA_UNIT)) {
            for (int ref : snapshot.getOutboundReferentIds(unit)) {
                if (ref != loader.getObjectId() && live.contains(ref))
                    return true;
            }
        }
        return false;
    }

    /** Whether the dump holds an application manager (getClassesByName gives null when it holds none). */
    private static boolean hasApplicationManager(ISnapshot snapshot) throws SnapshotException {
        // The true flag includes subclasses of the manager class.
        Collection<IClass> managers = snapshot.getClassesByName(CLAZZ_APP_MGR, true);
        return managers != null && !managers.isEmpty();
    }

    public static List<String> getDeployedApplications(ISnapshot snapshot) throws SnapshotException {
        return describe(snapshot, deployedApplicationIds(snapshot));
    }

    public static List<String> getClassLoaderManagers(ISnapshot snapshot) throws SnapshotException {
        return describe(snapshot, classLoaderManagerIds(snapshot));
    }

    public static List<String> getAppLoaders(ISnapshot snapshot) throws SnapshotException {
        return describe(snapshot, appLoaderIds(snapshot));
    }

    public static List<String> getModuleLoaders(ISnapshot snapshot) throws SnapshotException {
        return describe(snapshot, moduleLoaderIds(snapshot));
    }

    private static Set<Integer> deployedApplicationIds(ISnapshot snapshot) throws SnapshotException {
        Set<Integer> result = new LinkedHashSet<Integer>();
        // A depth of 3 finds DeployedApplicationImpl objects up to three references away, through
        // at most two java.* objects, for example manager → list → array → application.
        for (int mgr : BasePlugin.findObjects(snapshot, CLAZZ_APP_MGR))
            result.addAll(reachable(snapshot, mgr, new String[] { CLAZZ_DEPLOYED_APP }, 3));
        return result;
    }

    private static Set<Integer> classLoaderManagerIds(ISnapshot snapshot) throws SnapshotException {
        Set<Integer> result = new LinkedHashSet<Integer>();
        for (int app : deployedApplicationIds(snapshot))
            result.addAll(reachable(snapshot, app, new String[] { CLAZZ_CL_MANAGER }, 1));
        return result;
    }

    private static Set<Integer> appLoaderIds(ISnapshot snapshot) throws SnapshotException {
        Set<Integer> result = new LinkedHashSet<Integer>();
        for (int manager : classLoaderManagerIds(snapshot))
            result.addAll(reachable(snapshot, manager, CLAZZ_APP_LOADERS, 6));
        return result;
    }

    /**
     * Access is synchronized because WeakHashMap is not thread-safe. Entries disappear once a
     * snapshot is no longer strongly referenced elsewhere.
     */
    private static synchronized Set<Integer> moduleLoaderIds(ISnapshot snapshot) throws SnapshotException {
        Set<Integer> result = moduleLoaders.get(snapshot);
        if (result == null) {
            result = new LinkedHashSet<Integer>();
            for (int appLoader : appLoaderIds(snapshot))
                result.addAll(reachable(snapshot, appLoader, new String[] { CLAZZ_CCL }, 1));
            moduleLoaders.put(snapshot, result);
        }
        return result;
    }

    /**
     * Objects of the given classes (or subclasses) reached from an object by outbound references in
     * at most maxDepth steps, passing only through the JDK's own objects (collections, their
     * entries and arrays).
     */
    private static Set<Integer> reachable(ISnapshot snapshot, int from, String[] classNames, int maxDepth)
            throws SnapshotException {
        Set<Integer> found = new LinkedHashSet<Integer>();
        // seen covers the whole walk, so each object is tested once even when several paths reach
        // it. The start object is never itself a match.
        Set<Integer> seen = new LinkedHashSet<Integer>();
        Deque<int[]> queue = new ArrayDeque<int[]>();
        queue.add(new int[] { from, 0 });
        seen.add(from);
        while (!queue.isEmpty()) {
            int[] next = queue.poll();
            for (int ref : snapshot.getOutboundReferentIds(next[0])) {
                // Class objects are neither matched nor walked through.
                if (!seen.add(ref) || snapshot.isClass(ref))
                    continue;
                IObject obj = snapshot.getObject(ref);
                // A matching object ends its path: objects reachable only through it are not
                // searched.
                if (isInstanceOf(obj, classNames))
                    found.add(ref);
                else if (next[1] + 1 < maxDepth && MATHelper.getClassName(obj).startsWith("java.")) //$NON-NLS-1$
                    queue.add(new int[] { ref, next[1] + 1 });
            }
        }
        return found;
    }

    private static boolean isInstanceOf(IObject obj, String[] classNames) throws SnapshotException {
        for (String className : classNames) {
            if (obj.getClazz().doesExtend(className))
                return true;
        }
        return false;
    }

    /**
     * Returns the objects, not class objects, that refer to id and extend className.
     */
    private static List<Integer> referrers(ISnapshot snapshot, int id, String className) throws SnapshotException {
        List<Integer> result = new ArrayList<Integer>();
        for (int ref : snapshot.getInboundRefererIds(id)) {
            if (!snapshot.isClass(ref) && snapshot.getObject(ref).getClazz().doesExtend(className))
                result.add(ref);
        }
        return result;
    }

    private static List<String> describe(ISnapshot snapshot, Set<Integer> ids) throws SnapshotException {
        List<String> result = new ArrayList<String>();
        for (int id : ids) {
            IObject obj = snapshot.getObject(id);
            // Lines follow the LinkedHashSet's order, which is the order of discovery.
            result.add(MATHelper.toHex(obj) + ' ' + obj.getDisplayName());
        }
        return result;
    }
}
