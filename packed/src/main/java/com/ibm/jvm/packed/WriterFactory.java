package com.ibm.jvm.packed;

import com.ibm.jvm.packed.reflect.PackedArray;
import com.ibm.jvm.packed.reflect.PackedField;
import com.ibm.jvm.packed.reflect.PackedUnsafe;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The factory class used to provide appropriate PackedWriter instances to the
 * serialization algorithm. This class is responsible for providing pre-built
 * PackedWriter instances for packed class, packed array, mixed packed class/array,
 * POJO and field serialization.
 */
public class WriterFactory {
	
	static PackedWriter pojoWriter = new POJOWriter();
	
	static PackedWriter simplePackedWriter = new SimplePackedWriter();
	
	static PackedWriter mixedPackedWriter = new MixedPackedWriter();
	
	static PackedWriter simplePackedArrayWriter = new PackedArrayWriter();
	
	static PackedWriter mixedPackedArrayWriter = new MixedPackedArrayWriter();
	
	static PackedWriter pReferenceWriter = new PackedReferenceWriter();
	
	static PackedWriter pReferenceArrayWriter = new PackedReferenceArrayWriter();
	
	static PackedWriter pInheritanceWriter = new PackedInheritanceWriter();
	
	/**
	 * Return an appropriate {@link PackedWriter} instance to handle serialization of a packed or packed array
	 * object type.  Non-array mixed packed types whose superclass is not PackedObject are handled by the
	 * inheritance writer.
	 * 
	 * @param clazz The class to serialize using the returned writer instance
	 * @return The PackedWriter instance appropriate to the class
	 */
	@SuppressWarnings("rawtypes")
	static PackedWriter getPackedWriter(Class clazz) {
		// The PackedObject[] checks come first so that arrays of PackedObject references are
		// handled as references rather than falling into the packed-array or plain-array branches
		// below.
		if(clazz == PackedObject[].class || PackedObject[].class.isAssignableFrom(clazz)) {
			// array of PackedObject references
			return pReferenceArrayWriter;
		} else if(clazz == PackedObject.class) {
			return pReferenceWriter;
		} else if(PackedObject.isPackedArray(clazz)) {
			if(PackedObject.isMixedPacked(clazz)) {
				return mixedPackedArrayWriter;
			} else {
				// A packed array that is not marked mixed is still written by the mixed writer
				// when its component type does not directly extend PackedObject, so inherited
				// reference fields are processed too.
				if(PackedArray.getComponentType(clazz).getSuperclass() != PackedObject.class) {
					return mixedPackedArrayWriter;
				} else {
					return simplePackedArrayWriter;
				}
			}
		} else if(clazz.isArray()) {
			if(PackedObject.isMixedPacked(clazz)) {
				return mixedPackedArrayWriter;
			} else {
				return simplePackedArrayWriter;
			}
		} else {
			// Mixed types with an intermediate superclass need the inheritance writer so that
			// fields declared in each superclass are written; a direct subclass of PackedObject
			// only needs its own fields.
			if(PackedObject.isMixedPacked(clazz)) {
				if(clazz.getSuperclass() != PackedObject.class) {
					return pInheritanceWriter;
				} else {
					return mixedPackedWriter;
				}
			} else {
				return simplePackedWriter;
			}
		}
	}
	
	/**
	 * Return an appropriate {@link PackedWriter} instance to handle serialization of a {@link PackedField} field type.
	 * 
	 * @param field The field to serialize using the returned writer instance
	 * @return The PackedWriter instance appropriate to the field
	 */
	@SuppressWarnings("rawtypes")
	static PackedWriter getMixedFieldWriter(PackedField field) {
		Class fieldType = field.getType();
		// Primitive fields need no writer of their own; their values are carried inside the packed
		// byte data.
		if(fieldType.isPrimitive()) {
			return null;	// primitive, ignore
		}
		// non-packed field types
		if(!field.isNestedPacked()) {
			if(fieldType == PackedObject.class) {
				return pReferenceWriter;
			} else if(fieldType == PackedObject[].class || PackedObject[].class.isAssignableFrom(fieldType)) {
				return pReferenceArrayWriter;
			} else if(Object.class.isAssignableFrom(fieldType)) {
				return pojoWriter;
			}
			return null;
		}
		// packed types
		if(fieldType.isArray()) {
			if(PackedObject.isMixedPacked(fieldType)) {
				return mixedPackedArrayWriter;
			}
		} else if(PackedObject.isPackedArray(fieldType)) {
			if(PackedObject.isMixedPacked(fieldType)) {
				return mixedPackedArrayWriter;
			}
		} else if(PackedObject.isMixedPacked(fieldType)) {
			return mixedPackedWriter;
		}
		return null;	// unknown type, ignore
	}
	
	/**
	 * This abstract implementation provides various utility getter methods for use in non-abstract implementations.
	 */
	private static abstract class AbstractWriter implements PackedWriter {		
		static final int MAX_BUFFER_SIZE = 1024;
		
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			// Writers that cannot appear as a field of a mixed object inherit this rejection.
			throw new IOException("Unsupported operation");
		}
		
		@Override
		public void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			// Writers used only for fields inherit this rejection of top-level writes.
			throw new IOException("Unsupported operation");
		}
		
		private static PackedUnsafe us = PackedUnsafe.getUnsafe();
		
		/**
		 * Gets an Object from a field in the supplied packed instance.  The supplied packed object must be of a type that includes the supplied field.
		 * 
		 * @param f The field (or subtype) used to resolve the field to access
		 * @param o The packed object (or subtype) used to access the field 
		 * @return The Object stored in the designated field
		 */
		Object getObjectFromField(PackedField f, PackedObject o) {
			long offset = getUs().fieldOffset(f);
			return getUs().getObject(o, offset); 
		}
		
		/**
		 * Gets a PackedObject from a field in the supplied packed instance.  The supplied packed object must be of a type that includes the supplied field.
		 * 
		 * @param f The field (or subtype) used to resolve the field to access
		 * @param o The packed object (or subtype) used to access the field 
		 * @return The PackedObject stored in the designated field
		 */
		PackedObject getPackedObjectFromField(PackedField f, PackedObject o) {
			long offset = getUs().fieldOffset(f);
			return (PackedObject) getUs().getObject(o, offset); 
		}
		
		/**
		 * Gets a PackedObject from a field in the supplied packed instance.  The supplied packed object must be of a type that includes the supplied field.
		 * 
		 * @param f The field (or subtype) used to resolve the field to access
		 * @param o The packed object (or subtype) used to access the field 
		 * @return The PackedObject stored in the designated field
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		PackedObject getNestedPackedObjectFromField(PackedField f, PackedObject o) {
			long offset = getUs().fieldOffset(f);
			return getUs().getNestedPackedObject(o, offset, (Class) f.getType());
		}
		
		/**
		 * Gets a PackedObject packed array with a defined number of elements from a field in the supplied packed instance.  The supplied packed object must be of a type that includes the supplied field.
		 * 
		 * @param f The field (or subtype) used to resolve the field to access
		 * @param o The packed object (or subtype) used to access the field 
		 * @return The PackedObject stored in the designated field
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		PackedObject getNestedPackedArrayFromField(PackedField f, PackedObject o) {
			long offset = getUs().fieldOffset(f);
			int length = f.getNestedArrayLength();
			return getUs().getNestedPackedArray(o, offset, (Class) f.getType(), length);
		}
		
		/**
		 * Write PackedField instance information to the supplied stream.
		 * 
		 * @param packedField The field instance to be written to the replayable stream
		 * @param objectOutputStream The stream used to save the field instance
		 * @throws IOException
		 */
		void writeFieldDesc(PackedField packedField, ObjectOutputStream objectOutputStream) throws IOException {
			String name = packedField.getName();
			// The marker byte lets the reader recognise a field name entry among the other tagged
			// records.
			objectOutputStream.writeByte(12);	// field descriptor marker
			objectOutputStream.writeUTF(name);
		}
		
		/**
		 * Write Class instance information to the supplied stream.
		 * 
		 * @param cls The Class instance to write to the replayable stream
		 * @param objectOutputStream The stream used to save the Class instance
		 * @throws IOException
		 */
		void writeClassDesc(Class<?> cls, ObjectOutputStream objectOutputStream) throws IOException {
			String className = cls.getName();
			// The class is identified only by its name, so the reader has to be able to resolve
			// that name.
			objectOutputStream.writeByte(11);	// class descriptor marker
			objectOutputStream.writeUTF(className);
		}
	
		/**
		 * Write a byte array representation of the packed data of the object to the supplied stream.
		 * 
		 * @param packedObject The object to export the byte array representation
		 * @param objectOutputStream The stream used to save the byte array data
		 * @param serialContext The context tracking the serialized objects, writes and field (directly or indirectly) from another field
		 * @throws IOException
		 */
		void writeSerializedByteArray(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			// Reads are bounded to at most MAX_BUFFER_SIZE bytes per chunk; for data smaller than
			// that the buffer shrinks to the exact size, so a 300-byte object allocates 300 bytes,
			// while a 5000-byte one loops with a 1024-byte buffer.
			long size = packedObject.getPackedDataSize();
			int bufferSize = size > MAX_BUFFER_SIZE ? MAX_BUFFER_SIZE : (int)size;	// adjust buffer size for small data
			byte[] buffer = new byte[bufferSize];
			objectOutputStream.writeByte(10);	// packed byte array marker
			objectOutputStream.writeLong(size);
			long offset = 0;
			long readLength = size;
			// The loop ends only when every byte of the declared size has been copied; a
			// non-positive return would otherwise loop forever, so it is turned into an
			// IOException, and the size written above stays consistent with the bytes that follow.
			while(readLength > 0) {
				int bytesRead = packedObject.writePackedDataToByteArray(offset, buffer, 0, buffer.length);
				if(bytesRead <= 0) {
					throw new IOException("writePackedDataToByteArray failed");
				}
				objectOutputStream.write(buffer, 0, bytesRead);
				readLength -= bytesRead;
				offset += bytesRead;
			}
		}
		
		/**
		 * Write the fields of a class to the replayable stream.
		 * 
		 * @param clazz The class type containing the fields to write to a replayable stream
		 * @param owner The packed or packed array object instance reference of the indicated class type
		 * @param objectOutputStream The stream used to save the fields of the designated class to be written
		 * @param serializeContext The context tracking the serialized objects, writes and field (directly or indirectly) from another field
		 * @throws IOException
		 */
		@SuppressWarnings({ "rawtypes", "unchecked" })
		void writeFields(Class<?> clazz, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serializeContext) throws IOException {
			PackedField[] fields = PackedField.getDeclaredFields((Class) clazz);
			for(int i = 0; i < fields.length; i++) {
				int mod = fields[i].getModifiers();
				// Static and transient fields are never written, matching Java serialization rules
				// for field selection.
				if((mod & Modifier.STATIC) > 0 || (mod & Modifier.TRANSIENT) > 0) {	// skip transient or static fields
					continue;
				}
				PackedWriter mixedFieldWriter = WriterFactory.getMixedFieldWriter(fields[i]);
				// Only fields with a writer produce output; each written field is preceded by its
				// descriptor so a reader can match the value to a field by name.
				if(mixedFieldWriter != null) {
					writeFieldDesc(fields[i], objectOutputStream);
					mixedFieldWriter.writeAsMixedField(fields[i], owner, objectOutputStream, serializeContext);
				}
			}
		}

		/**
		 * Process the instance reference, looking for a previously written object or NULL object references.
		 * If the objectReference is NULL or already handled, write the indirection or null object marker to the
		 * stream.  Otherwise, do nothing.
		 * 
		 * @param objectReference The reference to check for previous writes
		 * @param objectOutputStream The stream used to save instance reference information
		 * @param serialContext The context tracking the serialized objects, writes and field (directly or indirectly) from another field
		 * @return true if the object indirection or null object reference is processed; false, otherwise.
		 * @throws IOException
		 */
		boolean checkLastWrittenObject(Object objectReference, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			// A null reference is recorded as a single marker byte and the caller writes nothing
			// more for it.
			if(objectReference == null) {
				objectOutputStream.writeByte(7);	// null marker
				return true;
			} else if(objectReference != null) {
				// A non-negative offset means the object was already written in this stream, so
				// only a back-reference is emitted instead of writing it again; a negative result
				// means the caller must write the object in full.
				int indirectOffset = serialContext.getLastWrittenOffset(objectReference);
				if(indirectOffset >= 0) {
					if(serialContext.debugEnabled()) {
						serialContext.log("Packed indirection offset=(" + indirectOffset + ")");
					}
					objectOutputStream.writeByte(8);	// indirection marker
					objectOutputStream.writeInt(indirectOffset);
					return true;
				}
			}
			return false;

		}

		public static PackedUnsafe getUs() {
			return us;
		}

		/**
		 * This replaces the accessor shared by every writer, since the field is static.
		 */
		public static void setUs(PackedUnsafe us) {
			AbstractWriter.us = us;
		}
	}
	
	/**
	 * This writer implementation is used to handle writing of a "simple" packed instance.
	 * The object, belonging to a type with no object reference fields, can be written
	 * directly to the stream as a byte array with a header indicating the native-packed
	 * status and the object's class.
	 */
	private static final class SimplePackedWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 0;
		}
		
		@Override
		public void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			boolean native_packed = packedObject.isNativePacked();
			objectOutputStream.writeBoolean(native_packed);
			Class classType = packedObject.getClass();
			if(serialContext.debugEnabled()) {
				serialContext.log("Simple Packed type=" + classType.getName() + " native=" + native_packed);
			}
			writeClassDesc(classType, objectOutputStream);
			writeSerializedByteArray(packedObject, objectOutputStream, serialContext);
		}
	}
	
	/**
	 * This writer implementation is used to handle writing of a packed instance which includes
	 * object references.  The class descriptor and the packed data are written first as a
	 * byte array.  The packed object may hold references to non-packed or packed objects,
	 * which are processed after the packed data is written to the stream.
	 */
	private static final class MixedPackedWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 2;
		}
		
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			// Duplicates and nulls are resolved before an object id is assigned, so objectWrite
			// registers each object only once.
			PackedObject packedObject = getNestedPackedObjectFromField(packedField, owner);
			if(checkLastWrittenObject(packedObject, objectOutputStream, serialContext)) {
				return;	// indirection noted, return
			}
			// Nested mixed objects write only their reference fields here; their packed bytes are
			// part of the owner's data, so no byte array is written.
			objectOutputStream.writeByte(2);	// mixed packed marker
			objectOutputStream.writeInt(serialContext.objectWrite(packedObject));
			if(serialContext.debugEnabled()) {
				serialContext.log("Mixed field name=" + packedField.getName());
			}
			writeFields(packedObject.getClass(), packedObject, objectOutputStream, serialContext);
			objectOutputStream.writeByte(16);	// end of fields marker
		}
		
		@Override
		public void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			Class classType = packedObject.getClass();
			writeClassDesc(classType, objectOutputStream);
			if(serialContext.debugEnabled()) {
				serialContext.log("Mixed object: type=" + classType.getName());
			}
			// The packed data precedes the fields, so a reader can rebuild the object before
			// restoring its reference fields.
			writeSerializedByteArray(packedObject, objectOutputStream, serialContext);
			writeFields(classType, packedObject, objectOutputStream, serialContext);
			objectOutputStream.writeByte(16);	// end of fields marker
		}
	}
	
	private static final class PackedInheritanceWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 14;
		}
		
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			PackedObject packedObject = getNestedPackedObjectFromField(packedField, owner);
			if(checkLastWrittenObject(packedObject, objectOutputStream, serialContext)) {
				return;	// indirection noted, return
			}
			objectOutputStream.writeByte(2);	// mixed packed marker
			objectOutputStream.writeInt(serialContext.objectWrite(packedObject));
			if(serialContext.debugEnabled()) {
				serialContext.log("Mixed field name=" + packedField.getName());
			}
			writeFields(packedObject.getClass(), packedObject, objectOutputStream, serialContext);
			objectOutputStream.writeByte(16);	// end of fields marker
		}

		@Override
		public void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			Class cls = packedObject.getClass();
			// Collect the serializable classes from the object's class up to (excluding) PackedObject,
			// then reverse them so the topmost superclass comes first.
			int size = 0;
			int index = 0;
			Class subclass = cls;
			// The first pass only counts the Serializable classes between the object's class and
			// PackedObject, so the array can be sized before it is filled; the walk stops at the
			// first non-Serializable class even if PackedObject lies further up.
			while(subclass != PackedObject.class && Serializable.class.isAssignableFrom(subclass)) {
				subclass = subclass.getSuperclass();
				size++;
			}
			Class[] superClasses = new Class[size];
			subclass = cls;
			// The second pass repeats the same walk and fills the array from the object's own
			// class upward; the index guard keeps it within the size counted in the first pass.
			while(subclass != PackedObject.class && Serializable.class.isAssignableFrom(subclass)) {
				if(index < size) {
					superClasses[index++] = subclass;
				}
				subclass = subclass.getSuperclass();
			}
			Iterable<Class> classList = Arrays.asList(superClasses);
			// Arrays.asList is backed by superClasses, so reversing the list reorders the array in
			// place; afterwards index 0 holds the topmost Serializable superclass and the last
			// entry holds the object's own class.
			Collections.reverse((List<?>) classList);
			// The count is written as a single byte, so a reader sees only its low eight bits; the
			// hierarchy depth written here must match the number of class blocks that follow.
			objectOutputStream.writeByte(superClasses.length);
			
			// object class and packed data
			writeClassDesc(cls, objectOutputStream);
			writeSerializedByteArray(packedObject, objectOutputStream, serialContext);
			
			// fields of each class in the hierarchy
			for (int i = 0; i < superClasses.length; i++) {
				cls = superClasses[i];
				if(serialContext.debugEnabled()) {
					serialContext.log("Mixed object: type=" + cls.getName());
				}
				writeClassDesc(cls, objectOutputStream);
				writeFields(cls, packedObject, objectOutputStream, serialContext);
				objectOutputStream.writeByte(16);	// end of fields marker
			}
		}
	}

	/**
	 * This writer implementation is used to handle writing of a non-packed instance
	 * effecting serialization processing through java.io.ObjectOutputStream.
	 */
	private static final class POJOWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 6;
		}
		
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			if(serialContext.debugEnabled()) {
				serialContext.log("Mixed field name=" + packedField.getName());
			}
			Object object = getObjectFromField(packedField, owner);
			// The marker and object id are written even for a null value, and ObjectOutputStream
			// then records the null itself.
			objectOutputStream.writeByte(6);	// POJO marker
			objectOutputStream.writeInt(serialContext.objectWrite(object));
			if(serialContext.debugEnabled()) {
				serialContext.log("Java object " + (object != null ? ("type=" + object.getClass().getName() + ":" + object) : "NULL"));
			}
			objectOutputStream.writeObject(object);
		}
	}
	
	/**
	 * This writer implementation is used to handle writing of a packed array
	 * of packed objects. Each element of the packed array is written to the
	 * stream in the same manner as with individual packed objects.
	 */
	private static final class PackedArrayWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 1;
		}
		
		@Override
		public void writePackedObject(PackedObject packedObject, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			objectOutputStream.writeBoolean(packedObject.isNativePacked());			// include native_packed
			PackedObject array = packedObject;											// store as packed array
			// The length comes before the class descriptor and the elements, so a reader knows how
			// many elements to expect.
			objectOutputStream.writeInt(PackedArray.getLength(array));					// include array length
			Class componentType = packedObject.getClass().getComponentType();
			// When the class reports no component type, the class itself is used as the element
			// type descriptor.
			if(componentType == null) {
				componentType = packedObject.getClass();
			}
			if(serialContext.debugEnabled()) {
				serialContext.log("Packed Array type=" + componentType + " length=" + PackedArray.getLength(array));	// debug
			}
			writeClassDesc(componentType, objectOutputStream);
			// Each element goes through the general writer, so it carries its own type handling
			// and indirection like a standalone object.
			for (int i = 0; i < PackedArray.getLength(array); i++) {					// store array length elements
				PackedObject arrayElement = PackedArray.getPackedObject(array, i);
				if(serialContext.debugEnabled()) {
					serialContext.log("Array element = [" + i + "]");
				}
				PackedObjectSupport.writePackedObject(arrayElement, objectOutputStream, serialContext);
			}
		}
	}
	
	/**
	 * This writer implementation is used to handle writing of packed arrays whose
	 * elements are mixed packed objects.
	 */
	private static final class MixedPackedArrayWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 3;
		}
	
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			PackedObject nestedArray = getNestedPackedArrayFromField(packedField, owner);
			if(checkLastWrittenObject(nestedArray, objectOutputStream, serialContext)) {
				return;	// indirection written, return
			}
			// The id is assigned before the marker is written, but after the duplicate check, so
			// the array is registered only once.
			int oid = serialContext.objectWrite(nestedArray);
			objectOutputStream.writeByte(3);	// mixed packed array marker
			objectOutputStream.writeInt(oid);
			if(nestedArray.isPackedArray()) {
				if(serialContext.debugEnabled()) {
					serialContext.log("Mixed field name=" + packedField.getName());
				}
			}
			for(int i = 0; i < PackedArray.getLength(nestedArray); i++) {
				if(serialContext.debugEnabled()) {
					serialContext.log("Array element = [" + i + "]");
				}
				PackedObject element =  PackedArray.getPackedObject(nestedArray, i);
				// Each element writes only its reference fields followed by an end marker; its
				// packed bytes belong to the enclosing owner.
				writeFields(element.getClass(), element, objectOutputStream, serialContext);
				objectOutputStream.writeByte(16);	// end of fields marker
			}
		}
		
		@Override
		public void writePackedObject(PackedObject object, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			// A null array is written as a length of -1 with no class descriptor or elements.
			if(object == null) {
				if(serialContext.debugEnabled()) {
					serialContext.log("Mixed array type=(null)");
				}
				objectOutputStream.writeInt(-1);
				return;
			}
			PackedObject array = object;
			Class arrayType = object.getClass().getComponentType();
			// The length is written only when the class has no component type, so this branch and
			// the other one produce different layouts.
			if(arrayType == null) {
				arrayType = object.getClass();
				objectOutputStream.writeInt(PackedArray.getLength(array));
			}
			writeClassDesc(arrayType, objectOutputStream);
			if(serialContext.debugEnabled()) {
				serialContext.log("Mixed array type=" + object.getClass().getName() + " length=" + PackedArray.getLength(array));
			}
			for(int i = 0; i < PackedArray.getLength(array); i++) {
				if(serialContext.debugEnabled()) {
					serialContext.log("Array element = [" + i + "]");
				}
				PackedObject element =  PackedArray.getPackedObject(array, i);
				PackedObjectSupport.writePackedObject(element, objectOutputStream, serialContext);
			}
		}
	}
	
	private static final class PackedReferenceArrayWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 5;
		}
	
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			try {
				long offset = getUs().fieldOffset(packedField);
				PackedObject[] array = (PackedObject[])getUs().getObject(owner, offset);
				if(checkLastWrittenObject(array, objectOutputStream, serialContext)) {
					return;	// indirection written, return
				}
				int oid = serialContext.objectWrite(array);
				objectOutputStream.writeByte(5);	// packed reference array marker
				objectOutputStream.writeInt(oid);
				// Elements of a PackedObject[] may be null or duplicated; the general writer
				// handles each one individually.
				objectOutputStream.writeInt(array.length);
				if(serialContext.debugEnabled()) {
					serialContext.log("Array type=PackedOject length=" + array.length);	// debug
				}
				for (int i = 0; i < array.length; i++) {					// store array length elements
					PackedObject arrayElement = array[i];	
					if(serialContext.debugEnabled()) {
						serialContext.log("Array element [" + i + "]");
					}
					PackedObjectSupport.writePackedObject(arrayElement, objectOutputStream, serialContext);
				}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
	
		@Override
		public void writePackedObject(PackedObject object, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			PackedObject array = object;
			objectOutputStream.writeInt(PackedArray.getLength(array));					// include array length
			if(serialContext.debugEnabled()) {
				serialContext.log("Array type=PackedOject length=" + PackedArray.getLength(array));	// debug
			}
			for (int i = 0; i < PackedArray.getLength(array); i++) {					// store array length elements
				PackedObject arrayElement = PackedArray.getPackedObject(array, i);	
				if(serialContext.debugEnabled()) {
					serialContext.log("Array element [" + i + "]");
				}
				PackedObjectSupport.writePackedObject(arrayElement, objectOutputStream, serialContext);
			}
		}
	}
	
	private static final class PackedReferenceWriter extends AbstractWriter {
		
		@Override
		public byte getMarkerByte() {
			return 4;
		}
	
		@Override
		public void writeAsMixedField(PackedField packedField, PackedObject owner, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			PackedObject nestedPackedObject = getPackedObjectFromField(packedField, owner);
			if(checkLastWrittenObject(nestedPackedObject, objectOutputStream, serialContext)) {
				return;	// indirection written, return
			}
			// The marker precedes a full object write, because a referenced PackedObject is not
			// contained within the owner's data.
			objectOutputStream.writeByte(4);	// packed reference marker
			if(serialContext.debugEnabled()) {
				serialContext.log("Mixed field name=" + packedField.getName());
			}
			PackedObjectSupport.writePackedObject(nestedPackedObject, objectOutputStream, serialContext);
		}
		
		@Override
		public void writePackedObject(PackedObject object, ObjectOutputStream objectOutputStream, PackedSerialContext serialContext) throws IOException {
			PackedObjectSupport.writePackedObject(object, objectOutputStream, serialContext);
		}
	}
}
