/* Stand-in for the J9 DDR classes generated for node.js (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr.node10.stackwalker;

import com.ibm.j9ddr.node10.pointer.Address;

/** Frame pointer, stack pointer and program counter of a frame. */
public class State {
	public Address fp = Address.NULL;
	public Address sp = Address.NULL;
	public Address pc = Address.NULL;
}
