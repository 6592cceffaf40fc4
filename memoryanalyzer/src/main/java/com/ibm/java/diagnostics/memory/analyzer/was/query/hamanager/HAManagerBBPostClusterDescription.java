/*
 * Decodes a cluster description post from a DataInput: a version byte, then an embedded member
 * description read by HAManagerBBPostClusterMemberDescription, then an int size that is only
 * logged.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.DataInput;
import java.io.IOException;

/**
 * Bulletin Board Cluster Description
 *
 */
public class HAManagerBBPostClusterDescription extends BulletinBoardData implements HAManagerBBPostImporter {

	public HAManagerBBPostClusterDescription(int objectId) {
		super.objectId = objectId;
	}

	/**
	 * The reads must keep this order, because each one consumes bytes the next expects. The member
	 * description shares this post's object id, and it is not kept after the import.
	 */
	public void importFromStream(DataInput in) throws IOException {
		byte streamVersion = in.readByte();
		MATHelper.log("BBClusterDesc version=" + streamVersion);
		HAManagerBBPostClusterMemberDescription memberDesc = new HAManagerBBPostClusterMemberDescription(super.objectId);
		memberDesc.importFromStream(in);
		int csd_size = in.readInt();
		MATHelper.log("BBClusterDesc csd_size=" + csd_size);
	}

	@Override
	public String getDescription() {
		return "Cluster Description";
	}	
}
