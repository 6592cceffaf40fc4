package com.ibm.java.diagnostics.memory.analyzer.ctg.query;

import java.io.UnsupportedEncodingException;

import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

@Name("ArrayDump")
@Category("IBM Extensions/CICS Transaction Gateway")
@Help("Write a formatted hex dump of a byte array")
public class ArrayDump implements IQuery {
	@Argument
	public IHeapObjectArgument objects;
	
	@Argument
	public int offset = 0;
	
	@Argument
	public int length = -1;
	
	@Argument
	public ISnapshot snapshot;
	
	/** Default constructor. */
	public ArrayDump() {	}

	/** 
	 * Generate a formatted hex dump of the contents of a byte array passed in
	 * as a parameter.
	 * @see org.eclipse.mat.query.IQuery#execute(org.eclipse.mat.util.IProgressListener)
	 */
	public IResult execute(IProgressListener listener) throws Exception {
		TextResult toReturn = new TextResult("", true);
		StringBuilder html = new StringBuilder();
		
		for (int[] ids : objects) {
			for (int id : ids) {
				IObject obj = snapshot.getObject(id);
				if (!(obj instanceof IPrimitiveArray)) {
					html.append("Object is not a byte array");
					continue;
				}
				
				IPrimitiveArray arr = (IPrimitiveArray) snapshot.getObject(id);
				byte [] rawData = (byte[])arr.getValueArray();
				
				if (offset < 0) offset = 0;
				int len = length;
				if (len <= 0) len = rawData.length - offset;
				else if ((offset + len) > rawData.length) len = rawData.length - offset;
				
				byte [] data = new byte[len];
				System.arraycopy(rawData, offset, data, 0, len);
				
				int dataLen = data.length;
				int numberOfLines = (1 + (dataLen / 32));
				int lineNumber = 0;
				int offset = 0;
				html.append("<pre>");
				html.append(String.format("%5d:", offset + this.offset));
				
				while (lineNumber < numberOfLines) {
					if(offset < dataLen) {
						html.append(String.format("%02X", data[offset]));
					} else {
						html.append("  ");
					}
					offset++;
					if (0 == offset % 32) {
						lineNumber++;
						int charOffset = offset - 32;
						html.append(": ");
						
						// ASCII dump
						while (charOffset < offset) {
							char c = ' ';
							if (charOffset < dataLen) {
								c = (char)data[charOffset];
								if (!Character.isLetterOrDigit(data[charOffset])) {
									c = '.';
								}
							}
							html.append(c);
							charOffset++;
						}
						
						// EBCDIC dump
						html.append(" : ");
						
						int lineDataLen = 32;
						int padLen = 0;
						
						// If close to end of the data, maybe we need to adjust the
						// amount of padding needed to line up the EBCDIC dump.
						if (offset > dataLen) {
							padLen = offset - dataLen;
							lineDataLen = 32 - padLen;
							lineDataLen = 32 - padLen;
						}
						
						try {
							String ebcdicRep = new String(data, offset - 32, lineDataLen, "IBM-037");
							
							String noNulls = ebcdicRep.replace('\u0000', '.');
							
							// EBCDIC dump
							for (byte b:noNulls.getBytes()) {
								if (Character.isLetterOrDigit(b)) {
									html.append((char) b);
								} else {
									html.append('.');
								}
							}
						} catch (UnsupportedEncodingException e) {
							// If the encoding is unsupported, skip the EBCDIC
							// dump.
							padLen = 32;
							lineDataLen = 0;
						}
						
						charOffset = (offset - 32) + lineDataLen;
						while (charOffset < offset) {
							char c = ' ';
							html.append(c);
							charOffset++;
						}	
						
						html.append(" :");
						if (offset < dataLen) {
							html.append("\n");
							html.append(String.format("%5d:", offset + this.offset));
						}
					} else if (0 == offset % 16) {
						html.append("  ");
					} else if (0 == offset % 4) {
						html.append(" ");
					}
				}
				html.append("</pre>");
			}
		}
		
		toReturn.setText(html.toString());
		
		return toReturn;
	}
}
