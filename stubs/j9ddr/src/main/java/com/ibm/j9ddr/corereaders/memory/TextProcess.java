/* Stand-in for the J9 DDR core readers (not served by any registry): the process of a core read by
 * CoreReader, with its memory, threads and symbols. */
package com.ibm.j9ddr.corereaders.memory;

import com.ibm.j9ddr.corereaders.ICore;
import com.ibm.j9ddr.corereaders.osthread.IOSStackFrame;
import com.ibm.j9ddr.corereaders.osthread.IOSThread;
import com.ibm.j9ddr.corereaders.osthread.IRegister;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class TextProcess implements IProcess, IAddressSpace, ICore {

	private final Properties properties = new Properties();
	private final List<MemoryRange> ranges = new ArrayList<MemoryRange>();
	private final List<Thread> threads = new ArrayList<Thread>();
	private final TreeMap<Long, String> symbols = new TreeMap<Long, String>();
	private long pid;
	private int pointerSize = 8;

	/** Takes one line of the core's text form (see CoreReader). */
	public void apply(String line) {
		String[] f = line.split("\\s+");
		switch (f[0]) {
		case "property":
			properties.setProperty(f[1], line.substring(line.indexOf(f[1]) + f[1].length()).trim());
			break;
		case "process":
			pid = Long.parseLong(f[1]);
			pointerSize = Integer.parseInt(f[2]);
			break;
		case "range": {
			long size = hex(f[2]);
			MemoryRange range = new MemoryRange(this, hex(f[1]), size, f.length > 3 && !f[f.length - 1].equals("exec") ? f[f.length - 1] : "");
			range.bytes = new byte[(int) size];
			for (int i = 3; i < f.length; i++) {
				if (f[i].equals("exec")) {
					range.setExecutable(true);
				}
			}
			ranges.add(range);
			break;
		}
		case "ptr":
		case "int":
		case "byte": {
			int width = f[0].equals("ptr") ? pointerSize : f[0].equals("int") ? 4 : 1;
			long address = hex(f[1]);
			for (int i = 2; i < f.length; i++, address += width) {
				write(address, hex(f[i]), width);
			}
			break;
		}
		case "text": {
			String text = f.length < 3 ? "" : line.substring(line.indexOf(f[2], line.indexOf(f[1]) + f[1].length()));
			long address = hex(f[1]);
			for (int i = 0; i < text.length(); i++) {
				write(address + i, text.charAt(i), 1);
			}
			break;
		}
		case "symbol":
			symbols.put(hex(f[1]), f[2]);
			break;
		case "thread":
			threads.add(new Thread(Long.parseLong(f[1]), hex(f[2]), hex(f[3]), hex(f[4])));
			break;
		case "register":
			last().registers.add(new Register(f[1], hex(f[2])));
			break;
		case "frame":
			last().frames.add(new Frame(hex(f[1]), hex(f[2]), hex(f[3])));
			break;
		default:
			throw new IllegalArgumentException("Unknown item " + f[0]);
		}
	}

	private Thread last() {
		if (threads.isEmpty()) {
			throw new IllegalArgumentException("No thread yet");
		}
		return threads.get(threads.size() - 1);
	}

	private static long hex(String s) {
		if (s.startsWith("-")) {
			return -hex(s.substring(1));
		}
		return Long.parseUnsignedLong(s.startsWith("0x") || s.startsWith("0X") ? s.substring(2) : s, 16);
	}

	private MemoryRange rangeFor(long address, int width) throws MemoryFault {
		for (MemoryRange range : ranges) {
			if (range.contains(address) && range.contains(address + width - 1)) {
				return range;
			}
		}
		throw new MemoryFault(address);
	}

	private void write(long address, long value, int width) {
		try {
			MemoryRange range = rangeFor(address, width);
			int at = (int) (address - range.getBaseAddress());
			for (int i = 0; i < width; i++) {
				range.bytes[at + i] = (byte) (value >>> (8 * i));
			}
		} catch (MemoryFault e) {
			throw new IllegalArgumentException(e.getMessage());
		}
	}

	/**
	 * Always puts the bytes together little-endian, whereas a J9 DDR process reads memory in the
	 * byte order of its core.
	 */
	private long read(long address, int width) throws MemoryFault {
		MemoryRange range = rangeFor(address, width);
		int at = (int) (address - range.getBaseAddress());
		long value = 0;
		for (int i = width - 1; i >= 0; i--) {
			value = (value << 8) | (range.bytes[at + i] & 0xFF);
		}
		return value;
	}

	public Properties getProperties() {
		return properties;
	}

	public ICore getCore() {
		return this;
	}

	public IAddressSpace getAddressSpace() {
		return this;
	}

	public int bytesPerPointer() {
		return pointerSize;
	}

	public long getProcessId() {
		return pid;
	}

	public Collection<? extends IOSThread> getThreads() {
		return threads;
	}

	public Collection<? extends IMemoryRange> getMemoryRanges() {
		return ranges;
	}

	public long getPointerAt(long address) throws MemoryFault {
		return pointerSize == 4 ? read(address, 4) : read(address, 8);
	}

	public long getLongAt(long address) throws MemoryFault {
		return read(address, 8);
	}

	public int getIntAt(long address) throws MemoryFault {
		return (int) read(address, 4);
	}

	public short getShortAt(long address) throws MemoryFault {
		return (short) read(address, 2);
	}

	public byte getByteAt(long address) throws MemoryFault {
		return (byte) read(address, 1);
	}

	public String getProcedureNameForAddress(long address) {
		Map.Entry<Long, String> symbol = symbols.floorEntry(address);
		return symbol == null ? null : symbol.getValue();
	}

	private static class Register implements IRegister {
		private final String name;
		private final long value;

		Register(String name, long value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Number getValue() {
			return value;
		}
	}

	private static class Frame implements IOSStackFrame {
		private final long ip, sp, bp;

		Frame(long ip, long sp, long bp) {
			this.ip = ip;
			this.sp = sp;
			this.bp = bp;
		}

		public long getInstructionPointer() {
			return ip;
		}

		public long getBasePointer() {
			return bp;
		}

		public long getStackPointer() {
			return sp;
		}
	}

	private static class Thread extends Frame implements IOSThread {
		private final long id;
		final List<IRegister> registers = new ArrayList<IRegister>();
		final List<IOSStackFrame> frames = new ArrayList<IOSStackFrame>();

		Thread(long id, long ip, long sp, long bp) {
			super(ip, sp, bp);
			this.id = id;
		}

		public long getThreadId() {
			return id;
		}

		public Collection<? extends IRegister> getRegisters() {
			return registers;
		}

		public List<? extends IOSStackFrame> getStackFrames() {
			return frames;
		}
	}
}
