/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node12.structure.ras;

public class PointOfInterest extends com.ibm.j9ddr.v8.Layout.PointOfInterest {
	protected PointOfInterest() {
	}
}
