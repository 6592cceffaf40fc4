/* Stand-in for the J9 DDR node.js support (not served by any registry): the layout of the node core this
 * stand-in reads, in bytes, for 8-byte pointers. Heap objects (tagged pointers) start with their map;
 * the structures (J9RAS, POI list, isolate, heap, pages, thread local top) are plain words.
 *
 *   Map:       +8 instance size (int, 0 = sized by its contents), +12 instance type (int), +16 prototype,
 *              +24 constructor, +32 descriptors (FixedArray of name, field index pairs), +40 in-object
 *              property count (int), +44 own descriptor count (int), +48 elements kind (int)
 *   String:    +8 length (SMI), then one- or two-byte characters at +16 (sequential), first/second at
 *              +16/+24 (cons), parent/offset at +16/+24 (sliced), data address at +16 (external)
 *   FixedArray (and hash tables, as name, value pairs): +8 length (SMI), elements from +16
 *   JSObject:  +8 properties (FixedArray, or a hash table for dictionary mode), +16 elements, in-object
 *              properties from +24; JSArray +24 length (SMI); JSFunction +24 shared info, +32 context;
 *              JSArrayBuffer +24 byte length, +32 backing store; JSTypedArray +24 buffer, +32 byte offset,
 *              +40 byte length, +56 length
 *   SharedFunctionInfo: +8 name, +16 code, +24 script, +32 start, +40 end position, +48 inferred name,
 *              +56 formal parameter count (SMIs)
 *   ExternalArray: +8 length (SMI), +16 data address
 *   Script:    +8 source, +16 name;  Oddball: +8 to_string, +16 kind (SMI);  HeapNumber: +8 double
 *   J9RAS:     +0 "J9VMRAS\0", +8 POI list;  POIList: +0 head, +8 tail;  POIListEntry: +0 next, +8 data
 *   PointOfInterest: +0 name, +8 ptr, +16 ptr saved on the stack;  Handle: +0 location (slot address)
 *   Isolate:   +0 heap, +8 thread local top (+0 c_entry_fp, +8 pc), +24 memory allocator (+0 capacity,
 *              +8 size);  Heap: +0 isolate, +8 gc count (int),
 *              +12 gc state (int, 0 = not in GC), +16 first page;  Page: +0 next, +8 area start, +16 top
 *   Frames:    fp+0 caller fp, fp+8 return address, fp-8 context or a frame marker (SMI), fp-16 function;
 *              parameter i of n at fp+16+(n-1-i)*8, the receiver above them
 */
package com.ibm.j9ddr.v8;

public class Layout {
	protected Layout() {
	}

	public static final long kHeapObjectTag = 1;
	public static final long kPointerSize = 8;

	public static class Global {
		public static final long kPointerSize = Layout.kPointerSize;
	}

	public static class HeapObject {
		public static final long kMapOffset = 0;
		public static final long kHeaderSize = 8;
	}

	public static class Map {
		public static final long kInstanceSizeOffset = 8;
		public static final long kInstanceTypeOffset = 12;
		public static final long kPrototypeOffset = 16;
		public static final long kConstructorOrBackPointerOffset = 24;
		public static final long kConstructorOffset = 24;
		public static final long kDescriptorsOffset = 32;
		public static final long kInObjectPropertiesOrConstructorFunctionIndexOffset = 40;
		public static final long kOwnDescriptorsOffset = 44;
		public static final long kElementsKindOffset = 48;
	}

	public static class Object {
		public static final long kStringRepresentationMask = 0x03;
		public static final long kStringEncodingMask = 0x04;
		public static final long kOneByteStringTag = 0x04;
	}

	public static class JSObject {
		public static final long kPropertiesOffset = 8;
		public static final long kElementsOffset = 16;
		public static final long kHeaderSize = 24;
	}

	public static class JSFunction {
		public static final long kSharedFunctionInfoOffset = 24;
		public static final long kContextOffset = 32;
	}

	public static class SharedFunctionInfo {
		public static final long kNameOffset = 8;
		public static final long kCodeOffset = 16;
		public static final long kScriptOffset = 24;
		public static final long kStartPositionOffset = 32;
		public static final long kEndPositionOffset = 40;
		public static final long kInferredNameOffset = 48;
		public static final long kFormalParameterCountOffset = 56;
	}

	public static class PointOfInterest {
		public static final long _ptrOffset_ = 8;
	}

	public static final long kStringLengthOffset = 8;
	public static final long kStringDataOffset = 16;
	public static final long kSecondOffset = 24;
	public static final long kFixedArrayLengthOffset = 8;
	public static final long kFixedArrayHeaderSize = 16;
	public static final long kJSArrayLengthOffset = 24;
	public static final long kExternalArrayDataOffset = 16;
	public static final long kScriptSourceOffset = 8;
	public static final long kScriptNameOffset = 16;
	public static final long kOddballToStringOffset = 8;
	public static final long kOddballKindOffset = 16;
	public static final long kHeapNumberValueOffset = 8;

	public static final int kFalse = 0, kTrue = 1, kTheHole = 2, kNull = 3, kUndefined = 5;

	/** Instance types, in V8's order: strings first, JS objects last. */
	public static class InstanceTypes {
		public static final long STRING_TYPE = 0x00;
		public static final long CONS_STRING_TYPE = 0x01;
		public static final long EXTERNAL_STRING_TYPE = 0x02;
		public static final long SLICED_STRING_TYPE = 0x03;
		public static final long ONE_BYTE_STRING_TYPE = 0x04;
		public static final long CONS_ONE_BYTE_STRING_TYPE = 0x05;
		public static final long EXTERNAL_ONE_BYTE_STRING_TYPE = 0x06;
		public static final long SLICED_ONE_BYTE_STRING_TYPE = 0x07;
		public static final long INTERNALIZED_STRING_TYPE = 0x40;
		public static final long ONE_BYTE_INTERNALIZED_STRING_TYPE = 0x44;
		public static final long FIRST_NONSTRING_TYPE = 0x80;
		public static final long SYMBOL_TYPE = 0x80;
		public static final long MAP_TYPE = 0x81;
		public static final long CODE_TYPE = 0x82;
		public static final long ODDBALL_TYPE = 0x83;
		public static final long HEAP_NUMBER_TYPE = 0x84;
		public static final long FIXED_DOUBLE_ARRAY_TYPE = 0x85;
		public static final long FIRST_FIXED_TYPED_ARRAY_TYPE = 0x86;
		public static final long FIXED_UINT8_ARRAY_TYPE = 0x86;
		public static final long LAST_FIXED_TYPED_ARRAY_TYPE = 0x86;
		public static final long SHARED_FUNCTION_INFO_TYPE = 0x87;
		public static final long SCRIPT_TYPE = 0x88;
		public static final long FIXED_ARRAY_TYPE = 0x89;
		public static final long HASH_TABLE_TYPE = 0x8A;
		public static final long EXTERNAL_UINT8_ARRAY_TYPE = 0x8B;
		public static final long FIRST_JS_OBJECT_TYPE = 0xB0;
		public static final long JS_OBJECT_TYPE = 0xB0;
		public static final long JS_ARRAY_TYPE = 0xB1;
		public static final long JS_ARRAY_BUFFER_TYPE = 0xB2;
		public static final long JS_TYPED_ARRAY_TYPE = 0xB3;
		public static final long JS_FUNCTION_TYPE = 0xBF;
		public static final long LAST_TYPE = 0xBF;
	}

	public static class StringTags {
		public static final long kSeqStringTag = 0;
		public static final long kConsStringTag = 1;
		public static final long kExternalStringTag = 2;
		public static final long kSlicedStringTag = 3;
	}

	public static class ElementsKinds {
		public static final long FAST_SMI_ELEMENTS = 0;
		public static final long FAST_HOLEY_SMI_ELEMENTS = 1;
		public static final long FAST_ELEMENTS = 2;
		public static final long FAST_HOLEY_ELEMENTS = 3;
		public static final long DICTIONARY_ELEMENTS = 6;
	}
}
