/*
 * Encodes and decodes WLM byte data. It converts shorts, ints and longs to and from big-endian
 * bytes, narrows between bytes and chars, and packs string arrays and arrays of byte arrays with
 * length prefixes. It also raw-DEFLATEs data after an uncompressed header and splits a multi-entry
 * stream. compress and decompress share one static Deflater and one static Inflater, synchronizing
 * on each and resetting it after every call. The packing methods work in pairs: stringsToBytes
 * with bytesToStrings, and doubleToSingleBytes with singleToDoubleBytes.
 */
package com.ibm.java.diagnostics.memory.analyzer.internal.was.wlm;

import com.ibm.java.diagnostics.memory.analyzer.was.query.wlm.IWLM;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class WLMImpl implements IWLM {
	
	/**
	 * Equals 65536. Adding it to a negative short reads the short as unsigned.
	 */
	private static final int CONVERSION_CONSTANT = 1 << 16;

	protected static final byte VERSION2 = (byte) 2;

	/**
	 * Flag value expected in byte 3 of a multi-entry stream when the entries are deflated.
	 */
	protected static final byte COMPRESSED = (byte) 1;

	protected static final byte UNCOMPRESSED = (byte) 0;

	private static final int CHUNK_SIZE=1024;
	
	@Override
	public char[] bytesToChar(byte[] bytes) {
		int length = bytes.length;
		char[] result = new char[length];
		for (int i = 0; i < length; i++) {
			result[i] = (char) bytes[i];
		}
		return result;
	}
	
	@Override
	public int bytesToInt(byte[] bytes, int offset) {
		// Reads four bytes big-endian, and the 0xFF mask stops sign extension. For example, bytes
		// 00 00 01 02 give 258.
		int result = 0;
		for(int i=offset; i<offset+4;i++) {
			result <<= 8;
			result |= (bytes[i] & 0xFF);
		}
		return result;
	}
	
	@Override
	public short bytesToShort(byte[] bytes, int offset) {
		// The compound shift casts back to short each time. For example, bytes FF FE give -256 |
		// 0xFE = -2.
		short result =0;
		for (int i = offset; i < offset + 2; i++) {
			result<<=8;
			result|=(bytes[i] & 0xFF);
		}
		return result;
	}

	@Override
	public String[] bytesToStrings(byte[] bytes) {
		// The count is one signed byte. Each entry is a 4-byte length followed by that many bytes,
		// decoded with the default charset.
		String[] result = new String[bytes[0]];

		for (int i = 0, index = 1; i < result.length; i++) {
			int length = bytesToInt(bytes, index);
			index += 4;
			result[i] = new String(bytes, index, length);
			index += length;
		}
		return result;
	}

	@Override
	public long bytesTolong(byte[] bytes, int offset) {
		long result = 0;
		for (int i = offset; i < offset + 8; i++) {
			result <<= 8;
			result |= (bytes[i] & 0xFF);
		}
		return result;
	}

	@Override
	public byte[] charToBytes(char[] chars) {
		int length = chars.length;
		// Keeps only the low 8 bits of each char.
		byte[] result = new byte[length];
		for (int i = 0; i < length; i++) {
			result[i] = (byte) chars[i];
		}
		return result;
	}
	
	@Override
	public byte[] compress(byte[] input,int offset) {
		// The first offset bytes are copied unchanged as a header, and the rest is deflated.
		// Calling finish() first makes the loop drain all output, and reset in finally leaves the
		// shared deflater reusable even after a failure.
		ByteArrayOutputStream bos=new ByteArrayOutputStream(input.length);
		bos.write(input, 0, offset);
		synchronized (deflater) {
			try {
				deflater.setInput(input,offset,input.length-offset);
				deflater.finish();
				byte[] buf=new byte[CHUNK_SIZE];
				while(!deflater.finished()) {
					int size = deflater.deflate(buf);
					bos.write(buf, 0, size);
				}
			} finally {
				deflater.reset();
			}
		}
		return bos.toByteArray();
	}

    /**
     * nowrap=true gives raw DEFLATE with no zlib header or checksum, matching the inflater below.
     */
    private static final Deflater deflater = new Deflater(Deflater.DEFAULT_COMPRESSION, true);

    private static final Inflater inflater = new Inflater(true);
	@Override
	public byte[] decompress(byte[] input,int offset){
		// Mirrors compress: the header bytes are copied unchanged and only the bytes after offset
		// are inflated.
		ByteArrayOutputStream bos=new ByteArrayOutputStream(input.length);
		bos.write(input, 0, offset);
		synchronized (inflater) {
			try {
				inflater.setInput(input,offset,input.length-offset);
				byte[] buf=new byte[CHUNK_SIZE];
				while(!inflater.finished()) {
					int size = inflater.inflate(buf);
					if (size == 0) {
						// raw inflate may need an extra dummy byte to complete
						if (inflater.needsInput()) {
							inflater.setInput(new byte[] { (byte) 0xFF });
						}
					} else {
						bos.write(buf, 0, size);
					}
				}
			} catch (DataFormatException dfe) {
				// Corrupt input surfaces as an unchecked Error, not a checked exception.
				throw new Error(dfe);
			} finally {
				inflater.reset();
			}
		}
		return bos.toByteArray();
	}

	@Override
	public byte[][] divideMultipleInputs(byte[] data){
		byte version = data[0];
		// Layout: byte 0 is the version, bytes 1 to 2 the entry count, and byte 3 the compression
		// flag. decompress keeps these 4 bytes, so entries start at position 4 either way.
		short count = bytesToShort(data, 1);
		byte streamCompressed = data[3];

		byte[][] result = new byte[count][];

		if (streamCompressed == COMPRESSED) {
			data = decompress(data, 4);
		}

		for (int i = 0, position = 4; i < count; i++) {
			// Each entry is a 2-byte prefix, a 4-byte length and then the payload, and the output
			// keeps prefix plus payload. For example, 00 07 00 00 00 03 a b c becomes [00, 07, a,
			// b, c], and the next position is 4 + 3 + 6 = 13.
			int lengthOfBytesToRead = bytesToInt(data, position + 2);
			byte[] individualDescription = new byte[lengthOfBytesToRead + 2];
			individualDescription[0] = data[position];
			individualDescription[1] = data[position + 1];
			System.arraycopy(data, position + 6, individualDescription, 2, lengthOfBytesToRead);
			result[i] = individualDescription;
			position = position + lengthOfBytesToRead + 6;
		}
		return result;
	}

	@Override
	public byte[] doubleToSingleBytes(byte[][] bytes) {
		// Empty input gives an empty array, and singleToDoubleBytes turns that back into zero
		// arrays.
		if (bytes.length == 0) {
			return new byte[0];
		}
		// A 4-byte count plus, for each array, a 4-byte length and its data. For example, lengths
		// 2 and 3 give 4 + 6 + 7 = 17.
		int size = 4;
		for (int i = 0; i < bytes.length; i++) {
			size += bytes[i].length + 4;
		}
		byte[] result = new byte[size];
		intToBytes(bytes.length, result, 0);
		for (int i = 0, index = 4; i < bytes.length; i++) {
			int length = bytes[i].length;
			intToBytes(length, result, index);
			index += 4;
			System.arraycopy(bytes[i], 0, result, index, length);
			index+=length;
		}
		return result;
	}

	@Override
	public void intToBytes(int value, byte[] bytes, int offset) {
		// Writes the low byte last and shifts right, giving the big-endian order bytesToInt reads.
		for (int i = offset + 3; i >= offset; i--) {
			bytes[i] = (byte) value;
			value>>=8;
		}
	}

	@Override
	public boolean isAvailable() {
			return true;
	}

	@Override
	public void longToBytes(long value, byte[] bytes, int offset) {
		for (int i = offset + 7; i >= offset; i--) {
			bytes[i] = (byte) value;
			value >>= 8;
		}		
	}

	@Override
	public void shortToBytes(short value, byte[] bytes, int offset) {
		for (int i = offset + 1; i >= offset; i--) {
			bytes[i] = (byte) value;
			value>>=8;
		}
	}

	@Override
	public int shortToInt(short input) {
		// For example, -1 becomes -1 + 65536 = 65535.
		int i=input;
		if(i<0) {
			i+=CONVERSION_CONSTANT;
		}
		return i;
	}

	@Override
	public byte[][] singleToDoubleBytes(byte[] bytes) {
		// Empty input is treated as a count of zero.
		int arraysLength = bytes.length == 0 ? 0 : bytesToInt(bytes, 0);
		byte[][] result = new byte[arraysLength][];
		for (int i = 0, index = 4; i < arraysLength; i++) {
			int length = bytesToInt(bytes, index);
			index += 4;
			byte[] tmp = new byte[length];
			System.arraycopy(bytes, index, tmp, 0, length);
			index+=length;
			result[i] = tmp;
		}
		return result;
	}

	@Override
	public byte[] stringsToBytes(String[] strings) {
		// The count keeps only its low 8 bits. Each string is prefixed with its encoded byte
		// length, not its char count, and the whole buffer is reallocated and copied once per
		// string.
		byte[] result = {(byte)strings.length};
		for (int i = 0; i < strings.length; i++) {
			byte[] bytes = strings[i].getBytes();
			byte[] tmp = new byte[bytes.length + result.length + 4];
			System.arraycopy(result, 0, tmp, 0, result.length);
			intToBytes(bytes.length, tmp, result.length);
			System.arraycopy(bytes, 0, tmp, result.length + 4, bytes.length);
			result = tmp;
		}
		return result;
	}

}
