/*
 * Each test writes packed objects through PackedObjectSupport into an ObjectOutputStream, using
 * one PackedSerialContext per write call. It then reopens the bytes and reads them back value by
 * value, which pins down the exact byte layout each writer produces. The read helpers assert the
 * marker bytes as they go. Ids come from the shared context in write order, across all objects of
 * one call, nested ones included.
 */
package com.ibm.jvm.packed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.ibm.jvm.packed.reflect.PackedArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.util.List;

import org.junit.jupiter.api.Test;

/** Writes packed objects made here through PackedObjectSupport and reads the stream back. */
class WriterFactoryTest {

	/**
	 * Point has only primitive fields, so the factory picks the simple writer, and its data block
	 * is two ints, 8 bytes.
	 */
	static class Point extends PackedObject {
		int x, y;
		Point() {
		}
		Point(int x, int y) {
			this.x = x;
			this.y = y;
		}
	}

	static class Points extends PackedArray<Point> {
		Points(int n) {
			super(n);
		}
	}

	/**
	 * Reference fields make this a mixed object: primitives go into the data block, and each
	 * reference is written as a named field.
	 */
	static class Named extends PackedObject {
		int id;
		String name;
		PackedObject ref;
		PackedObject[] refs;
	}

	static class NamedList extends PackedArray<Named> {
		NamedList(int n) {
			super(n);
		}
	}

	static class Team extends PackedObject {
		short size;
		Named[] members;
		Point origin;
	}

	/**
	 * A Serializable base with a subclass makes the factory pick the inheritance writer for
	 * Derived.
	 */
	static class Base extends PackedObject implements Serializable {
		private static final long serialVersionUID = 1L;
		int a;
		String label;
	}

	static class Derived extends Base {
		private static final long serialVersionUID = 1L;
		long b;
		String more;
	}

	static ObjectInputStream write(PackedObject... objects) throws IOException {
		return write((PrintStream) null, objects);
	}

	/**
	 * A null log turns debugging off. The stream is closed before its bytes are reopened, so reads
	 * see everything it flushed.
	 */
	static ObjectInputStream write(PrintStream log, PackedObject... objects) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
			PackedSerialContext context = new PackedSerialContext(log);
			for (PackedObject o : objects) {
				PackedObjectSupport.writePackedObject(o, out, context);
			}
		}
		return new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()));
	}

	/**
	 * Every full write and every indirection starts with a marker byte followed by an int id.
	 */
	static void readHeader(ObjectInputStream in, int marker, int id) throws IOException {
		assertEquals(marker, in.readByte());
		assertEquals(id, in.readInt());
	}

	static void readClass(ObjectInputStream in, Class<?> c) throws IOException {
		assertEquals(11, in.readByte());
		assertEquals(c.getName(), in.readUTF());
	}

	static void readData(ObjectInputStream in, long size) throws IOException {
		assertEquals(10, in.readByte());
		assertEquals(size, in.readLong());
	}

	static void readField(ObjectInputStream in, String name) throws IOException {
		assertEquals(12, in.readByte());
		assertEquals(name, in.readUTF());
	}

	/**
	 * A simple Point is read as marker 0, a false flag, the class name, data size 8, then x and y.
	 */
	static void readSimplePoint(ObjectInputStream in, int id, int x, int y) throws IOException {
		readHeader(in, 0, id);
		assertFalse(in.readBoolean());
		readClass(in, Point.class);
		readData(in, 8);
		assertEquals(x, in.readInt());
		assertEquals(y, in.readInt());
	}

	@Test
	void factoryPicksWriterByType() {
		assertSame(WriterFactory.pReferenceWriter, WriterFactory.getPackedWriter(PackedObject.class));
		assertSame(WriterFactory.pReferenceArrayWriter, WriterFactory.getPackedWriter(PackedObject[].class));
		// Arrays of packed elements, Point[] included, get the same reference array writer as
		// PackedObject[].
		assertSame(WriterFactory.pReferenceArrayWriter, WriterFactory.getPackedWriter(Point[].class));
		assertSame(WriterFactory.simplePackedWriter, WriterFactory.getPackedWriter(Point.class));
		assertSame(WriterFactory.mixedPackedWriter, WriterFactory.getPackedWriter(Named.class));
		assertSame(WriterFactory.pInheritanceWriter, WriterFactory.getPackedWriter(Derived.class));
		assertSame(WriterFactory.simplePackedArrayWriter, WriterFactory.getPackedWriter(Points.class));
		assertSame(WriterFactory.mixedPackedArrayWriter, WriterFactory.getPackedWriter(NamedList.class));
	}

	@Test
	void simplePackedObjectThenIndirectionAndNull() throws IOException {
		Point p = new Point(1, 2);
		// The first p is written in full with id 0, the second becomes an indirection (marker 8)
		// to id 0, and null is just the marker byte 7.
		ObjectInputStream in = write(p, p, null);
		readSimplePoint(in, 0, 1, 2);
		readHeader(in, 8, 0);
		assertEquals(7, in.readByte());
	}

	@Test
	void mixedPackedObjectWritesReferenceFields() throws Exception {
		Point p = new Point(3, 4);
		Named n = new Named();
		n.id = 5;
		n.name = "n1";
		n.ref = p;
		n.refs = new PackedObject[] { p, null };
		ObjectInputStream in = write(n);
		readHeader(in, 2, 0);
		readClass(in, Named.class);
		// The data block holds only id, 4 bytes. name takes id 1 under marker 6, and ref is the
		// byte 4 followed by p written in full with id 2.
		readData(in, 4);
		assertEquals(5, in.readInt());
		readField(in, "name");
		readHeader(in, 6, 1);
		assertEquals("n1", in.readObject());
		readField(in, "ref");
		assertEquals(4, in.readByte());
		readSimplePoint(in, 2, 3, 4);
		readField(in, "refs");
		// refs gets marker 5, id 3 and length 2. Its first element is p again, so it is an
		// indirection to id 2, then comes the null marker, then the byte 16 after the last field.
		readHeader(in, 5, 3);
		assertEquals(2, in.readInt());
		readHeader(in, 8, 2);
		assertEquals(7, in.readByte());
		assertEquals(16, in.readByte());
	}

	@Test
	void nestedMixedArrayFieldWritesEachElementsFields() throws Exception {
		Team t = new Team();
		t.size = 1;
		t.origin = new Point(7, 8);
		t.members = new Named[] { new Named() };
		t.members[0].name = "m";
		ObjectInputStream in = write(t);
		readHeader(in, 2, 0);
		readClass(in, Team.class);
		// The 14 data bytes are the short size, an int read as 0, and origin's two ints stored
		// inline.
		readData(in, 2 + 4 + 8);
		assertEquals(1, in.readShort());
		assertEquals(0, in.readInt());
		assertEquals(7, in.readInt());
		assertEquals(8, in.readInt());
		readField(in, "members");
		// The members array (marker 3, id 1) writes its one element's fields with no header of
		// their own: ref and refs are null, so each is marker 7, and two 16 bytes follow.
		readHeader(in, 3, 1);
		readField(in, "name");
		readHeader(in, 6, 2);
		assertEquals("m", in.readObject());
		readField(in, "ref");
		assertEquals(7, in.readByte());
		readField(in, "refs");
		assertEquals(7, in.readByte());
		assertEquals(16, in.readByte());
		assertEquals(16, in.readByte());
	}

	@Test
	void inheritanceWriterWritesEachSerializableClass() throws Exception {
		Derived d = new Derived();
		d.a = 1;
		d.b = 2;
		d.label = "base";
		d.more = "derived";
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		ObjectInputStream in = write(new PrintStream(log, true), d);
		// The debug log shows Base handled before Derived.
		assertEquals(List.of("Mixed object: type=" + Base.class.getName(), "Mixed object: type=" + Derived.class.getName()),
				log.toString().lines().filter(l -> l.startsWith("Mixed object")).toList());
		readHeader(in, 14, 0);
		assertEquals(2, in.readByte());
		readClass(in, Derived.class);
		// The data block holds both classes' primitives, int a and long b, 12 bytes; the reference
		// fields then follow class by class, each block ending in 16.
		readData(in, 12);
		assertEquals(1, in.readInt());
		assertEquals(2, in.readLong());
		readClass(in, Base.class);
		readField(in, "label");
		readHeader(in, 6, 1);
		assertEquals("base", in.readObject());
		assertEquals(16, in.readByte());
		readClass(in, Derived.class);
		readField(in, "more");
		readHeader(in, 6, 2);
		assertEquals("derived", in.readObject());
		assertEquals(16, in.readByte());
	}

	@Test
	void packedArraysWriteTheirElements() throws Exception {
		Points points = new Points(2);
		PackedArray.<Point>getPackedObject(points, 1).x = 9;
		NamedList names = new NamedList(1);
		ObjectInputStream in = write(points, names);
		readHeader(in, 1, 0);
		assertFalse(in.readBoolean());
		assertEquals(2, in.readInt());
		readClass(in, Points.class);
		readSimplePoint(in, 1, 0, 0);
		// Element ids 1 and 2 follow the array's id 0, and only element 1 has x set.
		readSimplePoint(in, 2, 9, 0);
		// names uses the same context, so it gets id 3 and its element gets id 4.
		readHeader(in, 3, 3);
		assertEquals(1, in.readInt());
		readClass(in, NamedList.class);
		readHeader(in, 2, 4);
		readClass(in, Named.class);
	}
}
