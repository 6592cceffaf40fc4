/* Stand-in for the J9 DDR API (not served by any registry): only the members the project calls. */
package com.ibm.j9ddr;

import java.util.List;

/** The structure descriptions of a VM: name, size, constants and fields of each structure. */
public class StructureReader {
	private final List<StructureDescriptor> structures;

	/**
	 * Takes the structure descriptions as a ready-made list, whereas the J9 DDR StructureReader
	 * parses them from a stream of the VM's structure data.
	 */
	public StructureReader(List<StructureDescriptor> structures) {
		this.structures = structures;
	}

	public List<StructureDescriptor> getStructures() {
		return structures;
	}

	public static class StructureDescriptor {
		private final String name, pointerName;
		private final int sizeOf;
		private final List<ConstantDescriptor> constants;
		private final List<FieldDescriptor> fields;

		public StructureDescriptor(String name, String pointerName, int sizeOf, List<ConstantDescriptor> constants,
				List<FieldDescriptor> fields) {
			this.name = name;
			this.pointerName = pointerName;
			this.sizeOf = sizeOf;
			this.constants = constants;
			this.fields = fields;
		}

		public String getName() {
			return name;
		}

		public String getPointerName() {
			return pointerName;
		}

		public int getSizeOf() {
			return sizeOf;
		}

		public List<ConstantDescriptor> getConstants() {
			return constants;
		}

		public List<FieldDescriptor> getFields() {
			return fields;
		}
	}

	public static class ConstantDescriptor {
		private final String name;
		private final long value;

		public ConstantDescriptor(String name, long value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public long getValue() {
			return value;
		}
	}

	public static class FieldDescriptor {
		private final String type, declaredType, name, declaredName;
		private final int offset;

		public FieldDescriptor(String type, String declaredType, String name, String declaredName, int offset) {
			this.type = type;
			this.declaredType = declaredType;
			this.name = name;
			this.declaredName = declaredName;
			this.offset = offset;
		}

		public String getType() {
			return type;
		}

		public String getDeclaredType() {
			return declaredType;
		}

		public String getName() {
			return name;
		}

		public String getDeclaredName() {
			return declaredName;
		}

		public int getOffset() {
			return offset;
		}
	}
}
