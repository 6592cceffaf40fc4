/*
 * Copies trace buffer and trace metadata chunks from a stream of tagged, length-prefixed chunks to
 * an output stream, skipping dropped-buffer chunks and unknown tags. The static convert handles
 * one chunk per loop: readFully fills the 4-byte tag and the 8-byte length, and then the body is
 * copied in pieces of at most 64 KiB. The file-name overload and main wrap it with file streams.
 */
package com.ibm.java.diagnostics.healthcenter.jvmtrace;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * A utility for extracting the BINARY trace data from a health center hcd file
 */

public class TraceExporter {

	private enum ChunkType {
		
		/**
		 * Each tag is matched byte for byte against a chunk's first four bytes.
		 */
		TRACE_BUFFER("HCTB"), TRACE_METADATA("HCTH"), DROPPED_BUFFERS("HCDB");
		
		static final ChunkType ALL_VALID_CHUNK_TYPES[] = ChunkType.values();
		
		private final byte[] eyeCatcher;
		
		ChunkType(String eyeCatcherString){
			assert eyeCatcherString.length() == EYE_CATCHER_LENGTH;
			char[] eyeCatcherChars = eyeCatcherString.toCharArray();
			eyeCatcher = new byte[EYE_CATCHER_LENGTH];
			for(int i = 0; i < EYE_CATCHER_LENGTH; ++i){
				// Each char is narrowed to one byte, so tags must be single-byte characters.
				eyeCatcher[i] = (byte) eyeCatcherChars[i];
			}
		}
		
		public byte[] getEyeCatcher(){
			return eyeCatcher;
		}
	}
	
	private static final int EYE_CATCHER_LENGTH = 4;
	
	private static final int COPY_BUFFER_SIZE = 64 * 1024;
	
	/**
	 * Returns quietly when input ends during a header or a body. A negative length throws
	 * IOException.
	 */
	public static void convert(InputStream hcdTrace, OutputStream trace) throws IOException{

		/*  Expected input is composed of chunks, each of which is represented as a 4 character (i.e 4 byte) eye catcher, followed by 8 bytes containing the chunk length
		 * 
		 */
		boolean endOfInputStream = false;
		do {
			byte []eyecatcher = new byte[EYE_CATCHER_LENGTH];
			int r = readFully(hcdTrace, eyecatcher);
			endOfInputStream = r < 0;
			
			ChunkType chunkType = null;
			// An unmatched tag leaves chunkType null, so its body is still consumed but not
			// written.
			for (ChunkType type: ChunkType.ALL_VALID_CHUNK_TYPES){
				if (Arrays.equals(eyecatcher, type.getEyeCatcher())){
					chunkType = type;
					break;
				}
			}
			
			byte []dataChunkLength = new byte[8];
			
			if (!endOfInputStream) {
				r = readFully(hcdTrace, dataChunkLength);
				endOfInputStream = r < 0;
			}
			
			if (endOfInputStream) {
				return;
			}
			
			 ByteBuffer byteBuffer = ByteBuffer.wrap(dataChunkLength);
			// ByteBuffer reads big-endian by default, so the bytes 00 00 00 00 00 00 01 00 give
			// 256.
			long size = byteBuffer.getLong();
			if (size < 0) {
				throw new IOException("Invalid chunk length: " + size);
			}
			// The chunk is copied in pieces so that its length is not limited by the size of a byte array.
			byte []dataChunk = new byte[(int) Math.min(size, COPY_BUFFER_SIZE)];
			boolean writeChunk = chunkType == ChunkType.TRACE_BUFFER || chunkType == ChunkType.TRACE_METADATA;
			
			long remaining = size;
			while (!endOfInputStream && remaining > 0) {
				// Example: for a size of 100000, the buffer holds 65536 bytes, so there is one
				// read of up to 65536, then reads for the remaining 34464.
				int toRead = (int) Math.min(remaining, dataChunk.length);
				r = hcdTrace.read(dataChunk, 0, toRead);
				if (r < 0) {
					endOfInputStream = true;
				} else {
					if (writeChunk) {
						trace.write(dataChunk, 0, r);
					}
					// A short read only lowers remaining by the bytes actually read, so the loop
					// continues until the whole body is copied.
					remaining -= r;
				}
			}
		} while(!endOfInputStream);
		
	}

	/**
	 * Returns the array length once the array is full, or -1 if the stream ends first.
	 */
	private static int readFully(InputStream stream, byte[] byteArray) throws IOException {
		int bytesRead = stream.read(byteArray);
		while (bytesRead >= 0 && bytesRead < byteArray.length) {
			int r = stream.read(byteArray, bytesRead, byteArray.length - bytesRead);
			if (r > 0) {
				bytesRead += r;
			} else if (r < 0){
				return -1;
			}
		}
		return bytesRead;
	}

	public void convert(String inFileName, String outFileName) throws IOException {

		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(inFileName);
			fos = new FileOutputStream(outFileName);
			convert(fis, fos);

		} finally {
			if (fis != null) {
				fis.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
	}

	/**
	 * Prints usage and returns when fewer than two arguments are given; an IOException is printed,
	 * not rethrown.
	 */
	public static void main(String[] args) {
		if (args.length < 2) {
			System.err.println("Usage EyeCatcherStripper inputFile outputFile");
			return;
		}
		TraceExporter ecs = new TraceExporter();
		try {
			ecs.convert(args[0], args[1]);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
