/*
 * A Memory Analyzer query that builds one report about the HA manager bulletin board and its work
 * queues. It first reads ivIsActiveCoordinator from the ActiveCoordinatorManager singleton; if
 * that field cannot be read, it returns only a warning section. A true value selects the global
 * state manager, otherwise the local one, and each subject entry becomes a StateDataPoint row.
 * Every WorkQueue instance then becomes a WorkQueueData row, and both row lists are added as
 * LinkableListResult tables.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.LinkableListResult;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.util.IProgressListener;

/**
 * This is a summary class.  It reports:
 * 
 * <ul>
 * <li>Global BulletinBoard state (preferred coordinator) or Local BulletinBoard state</li>
 * <li>HAManager WorkQueue details</li>
 * </ul>
 */
@Name("BulletinBoard")
@Category("IBM Extensions/WebSphere Application Server/HA Manager")
@Help("Provides summary information on the WebSphere HA Manager BulletinBoard Service\n\n")
public class HAManagerBBSummary extends BasePlugin {
	@Argument
	public ISnapshot snapshot;

	public IResult execute(IProgressListener listener) throws Exception {
		SectionSpec report = new SectionSpec("HAManager BulletinBoard Summary");

		StateDataPoint sdp = null;
		List<StateDataPoint> datapoints = new ArrayList<StateDataPoint>();

		// This defaults to false, so a missing manager singleton logs an error and falls through
		// to the local bulletin board branch.
		boolean isCoordinator = false;
		IObject ACManagerInstance = null;
		ACManagerInstance = MATHelper.findSingleton(snapshot, "com.ibm.ws.hamanager.coordinator.impl.CoordinatorImpl$ActiveCoordinatorManager");
		if (ACManagerInstance != null) {
			// A null result means the field could not be resolved, so the query stops with the
			// warning report. The check comes before the second call, which unboxes the value into
			// a boolean.
			if (MATHelper.resolveValueBool(ACManagerInstance, "ivIsActiveCoordinator") == null) {
				// this might be a situation where no named references are available (sniff test)
				getError("Could not find a named reference, assuming this isn't a system dump and trying to move on. " + "For best results this operation requires a system core.");
				report.add(MATHelper.getPHDWarningSpec());
				report.add(MATHelper.getNoMemoryContentsResult());
				return report;
			} else {
				isCoordinator = MATHelper.resolveValueBool(ACManagerInstance, "ivIsActiveCoordinator");
			}
		} else {
			getError("Could not determine if this dump is from a preferred coordinator or not.");
		}

		// This also reports false when the manager singleton was not found.
		report.add(new QuerySpec("is a WebSphere HAManager preferred coordinator?", new TextResult(String.valueOf(isCoordinator))));

		IObject haStateDataManager = null;
		IObject haStateData = null;
		if (isCoordinator) {

			// Global BulletinBoardState
			haStateDataManager = MATHelper.findSingleton(snapshot, "com.ibm.ws.hamanager.coordinator.impl.GlobalBBoardUnifiedStateManager");
			// The global map is keyed by subject object. Each value is a map from poster name to
			// that poster's posts object.
			haStateData = MATHelper.resolveIObject(haStateDataManager, "ivSubjectDataMap");

			Map<IObject, IObject> stateMap = MATHelper.resolveTreeMap(haStateData);
			Map<String, IObject> posterMap = null;
			Set<IObject> subjects = stateMap.keySet();
			Set<String> posters = null;
			IObject data = null;
			IObject posts = null;
			// There is one row per subject and poster pair; e.g. two subjects with three posters
			// each give six rows. The board name and title come from the subject.
			for (IObject subject : subjects) {
				data = stateMap.get(subject);
				posterMap = MATHelper.resolveMapWithStringKeys(data);
				posters = posterMap.keySet();
				for (String poster : posters) {
					sdp = new StateDataPoint();
					sdp.setBoardName(MATHelper.resolveValueString(subject, "ivBoardName"));
					sdp.setSubjectTitle(MATHelper.resolveValueString(subject, "ivSubject"));
					posts = posterMap.get(poster);
					sdp.setAddress(posts.getObjectAddress());
					sdp.setObjectId(posts.getObjectId());
					// numberOfPosts is the size of the poster's ivPosts map, and
					// postRetainedHeapSize is the retained size of the posts object itself.
					Map<String, IObject> postMapData = MATHelper.resolveMapWithStringKeys(MATHelper.resolveIObject(posts, "ivPosts"));
					sdp.setNumberOfPosts(postMapData.size());
					sdp.setPostRetainedHeapSize(posts.getRetainedHeapSize());
					datapoints.add(sdp);
				}
			}
			// The column names are the property names of StateDataPoint, in display order.
			report.add(new QuerySpec("Global BulletinBoard State Details", new LinkableListResult(StateDataPoint.class, datapoints, new String[] { "address", "subjectTitle", "boardName", "numberOfPosts", "postRetainedHeapSize" })));
		} else {
			// Local BulletinBoardState
			haStateDataManager = MATHelper.findSingleton(snapshot, "com.ibm.ws.hamanager.bboard.LocalBulletinBoardStateManager");
			// The dotted path reads the map field inside ivSubjectData. In local state, each
			// subject maps directly to one posts object, with no poster level.
			haStateData = MATHelper.resolveIObject(haStateDataManager, "ivSubjectData.map");
			if (haStateData != null) {
				Map<IObject, IObject> stateMap = MATHelper.resolveTreeMap(haStateData);
				Set<IObject> subjects = stateMap.keySet();
				IObject posts = null;
				IObject postsMap = null;
				for (IObject subject : subjects) {
					sdp = new StateDataPoint();
					sdp.setBoardName(MATHelper.resolveValueString(subject, "ivBoardName"));
					sdp.setSubjectTitle(MATHelper.resolveValueString(subject, "ivSubject"));
					posts = stateMap.get(subject);
					sdp.setAddress(posts.getObjectAddress());
					sdp.setObjectId(posts.getObjectId());
					postsMap = MATHelper.resolveIObject(posts, "ivPosts");
					// Without an ivPosts map, the row is still added, with zero posts and zero
					// retained size left from the field defaults.
					if (postsMap != null) {
						Map<String, IObject> postMapData = MATHelper.resolveMapWithStringKeys(postsMap);
						sdp.setNumberOfPosts(postMapData.size());
						sdp.setPostRetainedHeapSize(posts.getRetainedHeapSize());
					}
					datapoints.add(sdp);
				}
				report.add(new QuerySpec("Local BulletinBoard State Details", new LinkableListResult(StateDataPoint.class, datapoints, new String[] { "address", "subjectTitle", "boardName", "numberOfPosts", "postRetainedHeapSize" })));
			} else {
				// With no local state, no state table is added, but the work queue part below
				// still runs.
				getError("Sorry, could not find an global or local HAManager state data in this dump");
			}
		}

		// Work queue rows are built whether or not any bulletin board state was found.
		int[] workQIDs = findObjects(snapshot, "com.ibm.ws.hamanager.impl.WorkQueue");
		IObject workQueue = null;
		WorkQueueData wqd = null;
		List<WorkQueueData> queueList = new ArrayList<WorkQueueData>();
		for (int i=0; i<workQIDs.length; i++) {
			workQueue = snapshot.getObject(workQIDs[i]);
			wqd = new WorkQueueData();
			wqd.setAddress(workQueue.getObjectAddress());
			wqd.setObjectId(workQueue.getObjectId());
			wqd.setRetainedHeapSize(workQueue.getRetainedHeapSize());
			wqd.setLastCallback(MATHelper.resolveValueString(workQueue, "ivLastCalledBack"));
			wqd.setMaxQueueDepth(MATHelper.resolveValueLong(workQueue, "ivMaxQueueDepth"));
			List<IObject> workItems = MATHelper.resolveLinkedList(MATHelper.resolveIObject(workQueue, "ivWorkItems"));
			// An empty or unresolved items list leaves queuedWorkItems at its default of zero.
			if (workItems != null && workItems.size() > 0) {
				wqd.setQueuedWorkItems(workItems.size());
			}
			queueList.add(wqd);
		}
		report.add(new QuerySpec("HAManager WorkQueue Details", new LinkableListResult(WorkQueueData.class, queueList, new String[] { "address", "retainedHeapSize", "lastCallback", "maxQueueDepth", "queuedWorkItems" })));

		return report;
	}

	/**
	 * A row bean for one bulletin board entry. setAddress stores the object address as 0x-prefixed
	 * lowercase hex; e.g. 4096 becomes "0x1000". The objectId is stored alongside the address.
	 */
	public class StateDataPoint {
		private int objectId;
		private String address;
		private String subjectTitle;
		private String boardName;
		private int numberOfPosts;
		private long postRetainedHeapSize;
		public int getObjectId() {
			return objectId;
		}
		public void setObjectId(int objectId) {
			this.objectId = objectId;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(long address) {
			this.address = "0x" + Long.toHexString(address);
		}
		public String getSubjectTitle() {
			return subjectTitle;
		}
		public void setSubjectTitle(String subjectTitle) {
			this.subjectTitle = subjectTitle;
		}
		public String getBoardName() {
			return boardName;
		}
		public void setBoardName(String boardName) {
			this.boardName = boardName;
		}
		public int getNumberOfPosts() {
			return numberOfPosts;
		}
		public void setNumberOfPosts(int numberOfPosts) {
			this.numberOfPosts = numberOfPosts;
		}
		public long getPostRetainedHeapSize() {
			return postRetainedHeapSize;
		}
		public void setPostRetainedHeapSize(long postRetainedHeapSize) {
			this.postRetainedHeapSize = postRetainedHeapSize;
		}
	}
	
	/**
	 * A row bean for one work queue. Its boxed setAddress formats the address like StateDataPoint
	 * does, and a null argument throws NullPointerException when unboxed.
	 */
	public class WorkQueueData {
		private int objectId;
		private String address;
		private long maxQueueDepth;
		private String lastCallback;
		private int queuedWorkItems;
		private long retainedHeapSize;
		public int getObjectId() {
			return objectId;
		}
		public void setObjectId(int objectId) {
			this.objectId = objectId;
		}
		public String getAddress() {
			return address;
		}
		public void setAddress(Long address) {
			this.address = "0x" + Long.toHexString(address);
		}
		public long getMaxQueueDepth() {
			return maxQueueDepth;
		}
		public void setMaxQueueDepth(long maxQueueDepth) {
			this.maxQueueDepth = maxQueueDepth;
		}
		public String getLastCallback() {
			return lastCallback;
		}
		public void setLastCallback(String lastCallback) {
			this.lastCallback = lastCallback;
		}
		public int getQueuedWorkItems() {
			return queuedWorkItems;
		}
		public void setQueuedWorkItems(int queuedWorkItems) {
			this.queuedWorkItems = queuedWorkItems;
		}
		public long getRetainedHeapSize() {
			return retainedHeapSize;
		}
		public void setRetainedHeapSize(long retainedHeapSize) {
			this.retainedHeapSize = retainedHeapSize;
		}
	}
}
