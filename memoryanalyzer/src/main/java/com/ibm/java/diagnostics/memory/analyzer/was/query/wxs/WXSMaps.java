/*
 * Lists WebSphere eXtreme Scale map objects found in a heap snapshot as a table, one row per map
 * plus its outgoing references, with per-map settings and statistics. execute collects the BaseMap
 * object ids, optionally dropping template maps, and hands them to WXSMapsTree. The tree adds
 * fourteen columns and fills them in getColumnValueAdditional by reading fields of the map object.
 * Each value is read from the snapshot once, then kept on the row's WXSMapNode, and later reads
 * return the kept value.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.wxs;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.OutgoingReferencesTree;

import java.text.NumberFormat;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.SetInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

@Name("Maps")
@Category("IBM Extensions/WebSphere eXtreme Scale")
@Help("Provides information about WXS Maps")
public class WXSMaps implements IQuery {

	@Argument
	public ISnapshot snapshot;

	/**
	 * Optional query argument. When left false, maps whose isTemplate field reads true are left
	 * out of the table.
	 */
	@Argument(isMandatory = false)
	public boolean ShowTemplates = false;

	/**
	 * Builds the row set: each BaseMap object id is kept unless templates are hidden and the map
	 * is marked as a template.
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		int[] objs = BasePlugin.findObjects(snapshot, "com.ibm.ws.objectgrid.map.BaseMap");
		SetInt source = new SetInt();
		for (int objid : objs) {
			IObject o = snapshot.getObject(objid);
			if (!ShowTemplates) {
				// A missing or unreadable isTemplate gives null, which counts as not a template,
				// so such a map is still shown.
				Boolean bool = MATHelper.resolveValueBool(o, "isTemplate");
				if (bool == null || !bool) {
					source.add(objid);
				}
			} else {
				source.add(objid);
			}
		}
		return new WXSMapsTree(snapshot, source.toArray(), listener);

	}

	/**
	 * Outgoing-references tree whose top-level rows are the chosen maps. Map values are shown only
	 * on first-level rows; expanded child rows leave these columns empty.
	 */
	public class WXSMapsTree extends OutgoingReferencesTree {

		public WXSMapsTree(ISnapshot snapshot, int[] objs, IProgressListener listener) throws SnapshotException {
			super(snapshot, objs, listener);
		}

		/**
		 * Appends the map columns after the inherited ones. Numeric columns use noTotals so that
		 * -1 markers and timeouts are not summed, and Hit Rate is shown as a percentage.
		 */
		@Override
		protected Column[] getColumnsOverride(IDecorator decorator) {
			return combineColumns(
					super.getColumnsOverride(decorator),
					new Column[] { new Column("Type", String.class),
							new Column("Map Name", String.class),
							new Column("Cache Entries", Integer.class).noTotals(),
							new Column("Lock Wait Timeout (ms)", Long.class).noTotals(),
							new Column("Transaction Timeout (s)", Integer.class).noTotals(),
							new Column("Partition ID", Integer.class).noTotals(),
							new Column("Lock Strategy", String.class),
							new Column("Copy Mode", String.class),
							new Column("Near Cache", Boolean.class),
							new Column("TTL Type", String.class),
							new Column("TTL (s)", Integer.class).noTotals(),
							new Column("Get Count", Long.class).noTotals(),
							new Column("Hit Count", Long.class).noTotals(),
							new Column("Hit Rate", Double.class).noTotals().formatting(NumberFormat.getPercentInstance())

					});
		}

		/**
		 * Builds WXSMapNode rather than a plain Node, so the cast at the top of
		 * getColumnValueAdditional holds for nodes made here and each row can keep its resolved
		 * values.
		 */
		protected Node createNode(int objectId, boolean firstLevel) {
			return new WXSMapNode(objectId, firstLevel);
		}

		/**
		 * Cases 3 through 16 serve the fourteen added columns in declared order, Type at 3 through
		 * Hit Rate at 16. Each case first checks the node's cached field, where null means not yet
		 * resolved, then reads the map object and stores a fallback when the read fails.
		 */
		@Override
		protected Object getColumnValueAdditional(int columnIndex, Node nd) throws SnapshotException {
			WXSMapNode node = (WXSMapNode) nd;

			switch (columnIndex) {
			case 3:
				if (node.firstLevel) {

					// mapType 0, 1 and 2 map to Local, Server and Client. Any other value, or a
					// failed read, leaves type null and falls through to the empty string below.
					if (node.type == null) {
						Integer type = MATHelper.resolveValueInt(
								this.snapshot.getObject(node.objectId), "mapType");
						if (type != null) {
							if (type.intValue() == 0) {
								node.type = "Local";
							} else if (type.intValue() == 1) {
								node.type = "Server";
							} else if (type.intValue() == 2) {
								node.type = "Client";
							}
						}
						// An empty string is stored instead of null so the field counts as
						// resolved and the snapshot is not read again on the next call.
						if (node.type == null) {
							node.type = "";
						}
					}
					return node.type;
				} else {
					return null;
				}
			case 4:
				if (node.firstLevel) {

					if (node.name == null) {
						node.name = ClassSpecificNameResolverRegistry.resolve(this.snapshot
								.getObject(node.objectId));
						if (node.name == null) {
							node.name = "";
						}
					}
					return node.name;
				} else {
					return null;
				}
			case 5:
				if (node.firstLevel) {
					if (node.cacheEntries == null) {
						// The entry count is read through the path cacheEntries.collection.size.
						// -1 is stored when any step of that path cannot be resolved.
						node.cacheEntries = MATHelper.resolveValueInt(
								this.snapshot.getObject(node.objectId), "cacheEntries.collection.size");
						if (node.cacheEntries == null) {
							node.cacheEntries = -1;
						}
					}
					return node.cacheEntries;
				} else {
					return null;
				}
			case 6:
				if (node.firstLevel) {
					if (node.lockWaitTimeout == null) {
						node.lockWaitTimeout = MATHelper.resolveValueLong(
								this.snapshot.getObject(node.objectId), "ivLockWaitTimeout");
						if (node.lockWaitTimeout == null) {
							node.lockWaitTimeout = -1l;
						}
					}
					return node.lockWaitTimeout;
				} else {
					return null;
				}
			case 7:
				if (node.firstLevel) {
					if (node.transactionTimeout == null) {
						node.transactionTimeout = MATHelper.resolveValueInt(
								this.snapshot.getObject(node.objectId), "daddy.ivTxTimeout");
						if (node.transactionTimeout == null) {
							node.transactionTimeout = -1;
						}
					}
					return node.transactionTimeout;
				} else {
					return null;
				}
			case 8:
				if (node.firstLevel) {
					if (node.partitionId == null) {
						node.partitionId = MATHelper.resolveValueInt(
								this.snapshot.getObject(node.objectId), "partitionId");
						if (node.partitionId == null) {
							node.partitionId = -1;
						}
					}
					return node.partitionId;
				} else {
					return null;
				}
			case 9:
				if (node.firstLevel) {
					if (node.lockStrategy == null) {
						// Lock strategy is read in two steps: the ivLockStrategy object, then its
						// ivId byte, where 0, 1 and 2 give NONE, OPTIMISTIC and PESSIMISTIC.
						IObject lockStrategy = MATHelper.resolveValueIObject(
								this.snapshot.getObject(node.objectId), "ivLockStrategy");
						if (lockStrategy != null) {
							Byte type = MATHelper.resolveValueByte(lockStrategy, "ivId");
							if (type != null) {
								if (type.byteValue() == 0) {
									node.lockStrategy = "NONE";
								} else if (type.byteValue() == 1) {
									node.lockStrategy = "OPTIMISTIC";
								} else if (type.byteValue() == 2) {
									node.lockStrategy = "PESSIMISTIC";
								}
							}
						}
						if (node.lockStrategy == null) {
							node.lockStrategy = "";
						}
					}
					return node.lockStrategy;
				} else {
					return null;
				}
			case 10:
				if (node.firstLevel) {
					if (node.copyMode == null) {
						IObject copyMode = MATHelper.resolveValueIObject(
								this.snapshot.getObject(node.objectId), "ivGridCopyMode");
						if (copyMode != null) {
							// Copy mode ids start at 1. A value of 0 or above 6 is not matched and
							// ends as an empty string.
							Integer type = MATHelper.resolveValueInt(copyMode, "ivModeId");
							if (type != null) {
								if (type.intValue() == 1) {
									node.copyMode = "COPY_ON_READ_AND_COMMIT";
								} else if (type.intValue() == 2) {
									node.copyMode = "COPY_ON_READ";
								} else if (type.intValue() == 3) {
									node.copyMode = "COPY_ON_WRITE";
								} else if (type.intValue() == 4) {
									node.copyMode = "NO_COPY";
								} else if (type.intValue() == 5) {
									node.copyMode = "COPY_TO_BYTES";
								} else if (type.intValue() == 6) {
									node.copyMode = "COPY_TO_BYTES_RAW";
								}
							}
						}
						if (node.copyMode == null) {
							node.copyMode = "";
						}
					}
					return node.copyMode;
				} else {
					return null;
				}
			case 11:
				if (node.firstLevel) {
					if (node.nearCache == null) {
						node.nearCache = MATHelper.resolveValueBool(
								this.snapshot.getObject(node.objectId), "nearCacheEnabled");
						if (node.nearCache == null) {
							// A missing nearCacheEnabled field is shown as false, not as an empty
							// cell.
							node.nearCache = false;
						}
					}
					return node.nearCache;
				} else {
					return null;
				}
			case 12:
				if (node.firstLevel) {
					if (node.ttlType == null) {
						IObject ttlEvictor = MATHelper.resolveValueIObject(
								this.snapshot.getObject(node.objectId), "ivTTLEvictor");
						if (ttlEvictor != null) {
							Byte ttlType = MATHelper.resolveValueByte(ttlEvictor, "ivTTLType.ivUniqueId");
							if (ttlType != null) {
								if (ttlType.byteValue() == 0) {
									node.ttlType = "NONE";
								} else if (ttlType.byteValue() == 1) {
									node.ttlType = "CREATION_TIME";
								} else if (ttlType.byteValue() == 2) {
									node.ttlType = "LAST_ACCESS_TIME";
								} else if (ttlType.byteValue() == 3) {
									node.ttlType = "LAST_UPDATE_TIME";
								}
							}
							// The TTL value is filled here as a side effect. It is read only when
							// the map has an ivTTLEvictor.
							node.ttl = MATHelper.resolveValueIntFallback(ttlEvictor,
									"ivTimeToLive");
						}
						if (node.ttlType == null) {
							node.ttlType = "";
						}
					}
					return node.ttlType;
				} else {
					return null;
				}
			case 13:
				// Unlike the other cases, this one neither checks firstLevel nor resolves
				// anything. It returns null until the TTL Type column has been read for this node,
				// or when the map has no evictor.
				return node.ttl;
			case 14:
				if (node.firstLevel) {
					if (node.getCount == null) {
						node.getCount = MATHelper.resolveValueLong(
								this.snapshot.getObject(node.objectId), "mapPmiModule.getCounts");
						if (node.getCount == null) {
							node.getCount = -1l;
						}
					}
					return node.getCount;
				} else {
					return null;
				}
			case 15:
				if (node.firstLevel) {
					if (node.hitCount == null) {
						node.hitCount = MATHelper.resolveValueLong(
								this.snapshot.getObject(node.objectId), "mapPmiModule.hitCounts");
						if (node.hitCount == null) {
							node.hitCount = -1l;
						}
					}
					return node.hitCount;
				} else {
					return null;
				}
			case 16:
				if (node.firstLevel) {
					if (node.hitRate == null) {
						// Get Count and Hit Count are resolved first for this node, because the
						// comparison unboxes both. For example, 75 hits out of 100
						// gets gives 0.75, shown as 75%. Zero gets or a -1 marker in either count
						// gives 0.0.
						getColumnValueAdditional(14, node);
						getColumnValueAdditional(15, node);
						if (node.getCount > 0 && node.hitCount != -1 && node.getCount != -1) {
							node.hitRate = ((double) node.hitCount)/((double) node.getCount);
						}
						if (node.hitRate == null) {
							node.hitRate = 0.0;
						}
					}
					return node.hitRate;
				} else {
					return null;
				}
			default:
				return null;
			}
		}
	}

	/**
	 * Per-row cache for the map columns. Every field starts null, meaning unread, and after its
	 * first read it holds either the resolved value or a fallback such as "", -1 or false.
	 */
	class WXSMapNode extends Node {
		String type;
		String name;
		Integer cacheEntries;
		Integer partitionId;
		Long lockWaitTimeout;
		Integer transactionTimeout;
		String lockStrategy;
		String copyMode;
		Boolean nearCache;
		String ttlType;
		Integer ttl;
		Long getCount;
		Long hitCount;
		Double hitRate;

		public WXSMapNode(int objectId, boolean firstLevel) {
			super(objectId, firstLevel);
		}
	}
}
