/*
 * Decodes a cluster member description: one version byte followed by an intrinsic description,
 * whose summary text is appended to this post's label.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.query.hamanager;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.DataInput;
import java.io.IOException;

/**
 * Bulletin Board Cluster Member Description
 *
 */
public class HAManagerBBPostClusterMemberDescription extends BulletinBoardData implements HAManagerBBPostImporter {
	public HAManagerBBPostIntrinsicDescription description;

	public HAManagerBBPostClusterMemberDescription(int objectId) {
		super.objectId = objectId;
	}

	public void importFromStream(DataInput in) throws IOException {
		byte streamVersion = in.readByte();
		MATHelper.log("BBClusterMemberDesc version=" + streamVersion);
		this.description = new HAManagerBBPostIntrinsicDescription();
		this.description.importFromStream(in);
	}

	/**
	 * Before import, or when the subject keys matched no known kind, the label ends in " (Unknown
	 * Subjects)". After a DRS match, it ends in " (DRS Subjects)" instead.
	 */
	public String getDescription() {
		String append = " (Unknown Subjects)";
		if (this.description != null && this.description.description != null) 
		{
			append = this.description.description;
		}
		return "ClusterMemberDescription (Type=ActiveClusterSet)" + append;
	}

}
