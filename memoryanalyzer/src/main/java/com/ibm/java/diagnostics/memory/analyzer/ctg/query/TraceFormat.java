/*
 * Renders the internal trace table of CICS Transaction Gateway clients in a heap snapshot as plain
 * text for Memory Analyzer. execute finds each BufferTrace class, subclasses included, and follows
 * its activeMH handler to the buffer of record references. For each nonzero reference it loads the
 * record, caches its thread name, classifies it by message text and source method name, and passes
 * it to one formatter. Each formatter builds a line in a shared layout from the record's
 * sequenceNumber, millis and threadID fields. For most kinds the parameters array holds a count at
 * index 0, the thread name at index 1 and values from index 2.
 */
package com.ibm.java.diagnostics.memory.analyzer.ctg.query;

import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.query.IQuery;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IClass;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.model.IObjectArray;
import org.eclipse.mat.snapshot.model.IPrimitiveArray;
import org.eclipse.mat.util.IProgressListener;

/**
 * Top-level query to produce a trace file
 */
@Name("Trace")
@Category("IBM Extensions/CICS Transaction Gateway")
@Help("Formatted internal trace table")
public class TraceFormat implements IQuery {
	
	/**
	 * Supplied by the Memory Analyzer query framework before execute runs; every lookup below
	 * resolves addresses against this snapshot.
	 */
	@Argument
	public ISnapshot snapshot;
	
	/**
	 * Maps thread id to the first name seen for it. It is filled by getThread and read by every
	 * formatter, and it keeps its entries for as long as this query object lives.
	 */
	private HashMap<Integer, String> threadNames = new HashMap<Integer, String>();
	
	/**
	 * @see org.eclipse.mat.query.IQuery#execute(org.eclipse.mat.util.IProgressListener)
	 */
	@Override
	public IResult execute(IProgressListener monitor) throws Exception {
		
		// All formatted records are gathered into one StringBuffer and set on this result once, so
		// the text appears only after every trace class has been walked.
		TextResult result = new TextResult("", false);
		
		// Find all trace classes in the dump
		Collection<IClass> traceClasses = snapshot.getClassesByName("com.ibm.ctg.client.BufferTrace", true);
		
		// A null collection is reported as inactive trace. An empty collection skips the loop and
		// yields an empty text instead.
		if(traceClasses!=null) {
			
			// Look at each trace class found
			StringBuffer trace = new StringBuffer();
			// Records from several trace classes are appended one after another into the same
			// buffer, with no separator between classes.
			for(IClass traceClass : traceClasses){
				
				// Find the array of pointers to the records in the trace
				// (i.e. the buffer field of the active memory handler held in the BufferTrace class)
				IObject memoryHandler = (IObject)traceClass.resolveValue("activeMH");
				// Both casts assume the static field activeMH refers to an object whose buffer
				// field is an object array.
				IObjectArray buffer = (IObjectArray)memoryHandler.resolveValue("buffer");
				
				// Look at each record addr in the array and write it out
				long[] recordIds = buffer.getReferenceArray();
				// beginTask is called once per trace class, so progress restarts for each buffer,
				// while done is called only once at the end.
				monitor.beginTask("extracting trace", recordIds.length);
				for (int j = 0; j < recordIds.length; j++) {
					long address = recordIds[j];
					
					// Progress counts every slot, empty ones included, so the total matches the
					// length given to beginTask.
					monitor.worked(1);
					// Zero slots are unused buffer entries and are skipped without producing a
					// line.
					if (address > 0) {

						// Retrieve the LogRecord object
						IObject record = snapshot.getObject(snapshot.mapAddressToId(address));
						
						// Collect details of the threadname being used
						getThread(record);

						// Determine the type of trace record this is
						Object messageObj = record.resolveValue("message");
						// Stays empty when the record has no message, so none of the message-based
						// tests below can match.
						String traceType = "";
						if (messageObj != null) {
							traceType = ((IObject)messageObj).getClassSpecificName();
						}
						Object methodObj = record.resolveValue("sourceMethodName");
						// A placeholder that matches none of the method tests, so a record without
						// a method name is classified only by its message.
						String method = "<nullMethod>";
						if (methodObj != null) {
							method = ((IObject)record.resolveValue("sourceMethodName")).getClassSpecificName();
						}
	
						// Format the trace entry's message, based on its type
						if (traceType.startsWith("ENTRY")) {
							// The tests run in order and the first match wins. A record whose
							// message starts with ENTRY is formatted as an entry even if its
							// method name is "<->" or starts with "###".
							trace.append(formatEntryMsg(record));
							trace.append("\n");
						} else if (traceType.startsWith("RETURN")) {
							trace.append(formatReturnMsg(record));
							trace.append("\n");
						} else if (method.compareTo("<->") == 0) {
							trace.append(formatDbgMessage(record));
							trace.append("\n");
						} else if (traceType.matches("CTG[0-9]{4}?[IWET].*")) {
							trace.append(formatMsgMsg(record));
							trace.append("\n");
						} else if (method.startsWith("###")) {
							trace.append(formatDataMsg(record));
							trace.append("\n");
						} else if (method.compareTo("*EXC*") == 0) {
							// Exception and header records are written using the snapshot's
							// display name for the record object, not the shared line layout.
							trace.append(record.getDisplayName());
							trace.append("\n");
						} else if (traceType.startsWith("TraceHeader")) {
							trace.append(record.getDisplayName());
							// A record that matches none of the branches above is dropped from the
							// output without notice.
							trace.append("\n");
						}
					}
				}
			}
			result.setText(trace.toString());
		} else {
			result.setText("Trace not active in Gateway daemon");
		}
		
		monitor.done();
		
		return result;
	}

	/**
	 * Format the return message for a method
	 */
	private String formatReturnMsg(IObject logRecord) throws SnapshotException {
		
		String output = "";

		IObjectArray parameters = (IObjectArray) logRecord.resolveValue("parameters");
		
		// The numeric fields are read through toString and parsed, so they must resolve to values
		// whose text is a plain decimal number.
		int sequenceNumber = Integer.parseInt(logRecord.resolveValue("sequenceNumber").toString());
		long timeMillis = Long.parseLong(logRecord.resolveValue("millis").toString());
		int threadId = Integer.parseInt(logRecord.resolveValue("threadID").toString());
		String className = ((IObject)logRecord.resolveValue("sourceClassName")).getClassSpecificName();
		String methodName = ((IObject)logRecord.resolveValue("sourceMethodName")).getClassSpecificName();
		// Ids never paired with a name by getThread show as <Unknown>.
		String threadName = threadNames.get(threadId);
		if(threadName == null) {
			threadName = "<Unknown>";
		}

		// The same %tH:%tM:%tS.%tL value is passed four times because each conversion uses its own
		// argument. A long is read as epoch milliseconds in the default time zone. A sample result
		// is "=00000042= 13:05:09.123 EXIT  [0x0000001a]main pkg.Cls.run()", where the thread name
		// follows the bracket with no space.
		String formatStr = "=%08d= %tH:%tM:%tS.%tL %-5s [0x%08x]%s %s.%s";
		
		// For return records, index 0 holds the returned value rather than a count. A zero
		// reference there prints empty parentheses.
		if( parameters!=null && parameters.getReferenceArray()[0]!=0) {
			formatStr += "(%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "EXIT", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[0]));
		}
		else {
			formatStr += "()";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "EXIT", threadId, threadName, className, methodName);
		}

		return output;
	}
	
	/**
	 * Format the call message for a method
	 */
	private String formatEntryMsg(IObject logRecord) throws SnapshotException {
		
		String output = "";

		IObjectArray parameters = (IObjectArray)logRecord.resolveValue("parameters");
		int numParms = 0;
		// A missing array or zero first slot leaves numParms at 0, so the case 0 branch prints
		// "()".
		if(parameters!=null && parameters.getReferenceArray()[0]!=0) {
			// The count is stored as an object, and its class-specific name is parsed as the
			// decimal number of arguments.
			IObject numParmsInteger = snapshot.getObject(snapshot.mapAddressToId(parameters.getReferenceArray()[0]));
			if(numParmsInteger != null) {
				// The first parameter holds the number of method parameters that follow
				numParms = Integer.parseInt(numParmsInteger.getClassSpecificName());
			}
		}
		
		int sequenceNumber = Integer.parseInt(logRecord.resolveValue("sequenceNumber").toString());
		long timeMillis = Long.parseLong(logRecord.resolveValue("millis").toString());
		int threadId = Integer.parseInt(logRecord.resolveValue("threadID").toString());
		String className = ((IObject)logRecord.resolveValue("sourceClassName")).getClassSpecificName();
		String methodName = ((IObject)logRecord.resolveValue("sourceMethodName")).getClassSpecificName();
		String threadName = threadNames.get(threadId);
		if(threadName == null) {
			threadName = "<Unknown>";
		}
		
		String formatStr = "=%08d= %tH:%tM:%tS.%tL %-5s [0x%08x]%s %s.%s";
		
		// Method parameters start at index 2 of the parameters array
		switch(numParms) {
		case 0: 
			formatStr += "()";
			// Index 1 is the thread name that getThread cached. The argument for case n is
			// therefore read from indices 2 through n+1.
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName);
			break;
		case 1: 
			formatStr += "(%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]));
			break;
		case 2: 
			formatStr += "(%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]));
			break;
		case 3: 
			formatStr += "(%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]));
			break;
		case 4: 
			formatStr += "(%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]));
			break;
		case 5: 
			formatStr += "(%s,%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]),getObject(parameters.getReferenceArray()[6]));
			break;
		case 6: 
			formatStr += "(%s,%s,%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]),getObject(parameters.getReferenceArray()[6]),getObject(parameters.getReferenceArray()[7]));
			break;
		case 7: 
			formatStr += "(%s,%s,%s,%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]),getObject(parameters.getReferenceArray()[6]),getObject(parameters.getReferenceArray()[7]),getObject(parameters.getReferenceArray()[8]));
			break;
		case 8: 
			formatStr += "(%s,%s,%s,%s,%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]),getObject(parameters.getReferenceArray()[6]),getObject(parameters.getReferenceArray()[7]),getObject(parameters.getReferenceArray()[8]),getObject(parameters.getReferenceArray()[9]));
			break;
		case 9: 
			formatStr += "(%s,%s,%s,%s,%s,%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]),getObject(parameters.getReferenceArray()[6]),getObject(parameters.getReferenceArray()[7]),getObject(parameters.getReferenceArray()[8]),getObject(parameters.getReferenceArray()[9]),getObject(parameters.getReferenceArray()[10]));
			break;
		case 10: 
			formatStr += "(%s,%s,%s,%s,%s,%s,%s,%s,%s,%s)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, getObject(parameters.getReferenceArray()[2]),getObject(parameters.getReferenceArray()[3]),getObject(parameters.getReferenceArray()[4]),getObject(parameters.getReferenceArray()[5]),getObject(parameters.getReferenceArray()[6]),getObject(parameters.getReferenceArray()[7]),getObject(parameters.getReferenceArray()[8]),getObject(parameters.getReferenceArray()[9]),getObject(parameters.getReferenceArray()[10]),getObject(parameters.getReferenceArray()[11]));
			break;
		default: 
			// For more than ten arguments, or a negative count, only the count is printed, for
			// example "(Parameter count=12)".
			formatStr += "(Parameter count=%d)";
			output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "ENTRY", threadId, threadName, className, methodName, numParms);
			break;
		}
		
		return output;
	}
	
	/**
	 * Format a debug message
	 */
	private String formatDbgMessage(IObject logRecord) throws SnapshotException {
		
		String output = "";

		IObjectArray parameters = (IObjectArray) logRecord.resolveValue("parameters");
		int numParms = 0;
		// Same counting rule as entry records, except that here the count gives the number of
		// inserts for the message template.
		if (parameters != null && parameters.getReferenceArray()[0] != 0) {
			IObject numParmsInteger = snapshot.getObject(snapshot
					.mapAddressToId(parameters.getReferenceArray()[0]));
			if (numParmsInteger != null) {
				// The first parameter holds the number of message inserts that follow
				numParms = Integer.parseInt(numParmsInteger.getClassSpecificName());
			}
		}
		
		int sequenceNumber = Integer.parseInt(logRecord.resolveValue("sequenceNumber").toString());
		long timeMillis = Long.parseLong(logRecord.resolveValue("millis").toString());
		int threadId = Integer.parseInt(logRecord.resolveValue("threadID").toString());
		String className = ((IObject) logRecord.resolveValue("sourceClassName")).getClassSpecificName();
		String threadName = threadNames.get(threadId);
		if(threadName == null) {
			threadName = "<Unknown>";
		}

		// The last two %s take the class name and the finished message, so the line ends
		// "ClassName.message" in place of a method name.
		String formatStr = "=%08d= %tH:%tM:%tS.%tL %-5s [0x%08x]%s %s.%s";
		String debugMessage = "";
		if(numParms > 0) {
			// With inserts, the message field is treated as a MessageFormat template. With none,
			// it is printed as is.
			debugMessage = formatDbgMsgParms(parameters, logRecord, numParms);
		} else {
			debugMessage = ((IObject)logRecord.resolveValue("message")).getClassSpecificName();		
		}
		output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "DEBUG", threadId, threadName, className, debugMessage);
		
		return output;
	}

	/**
	 * Builds the argument array for MessageFormat, where slot k receives parameters[k+2]. Traced
	 * with insertCount 2: the count becomes 4, then slot 1 takes index 3, and slot 0 takes index
	 * 2, where the loop stops.
	 */
	private String formatDbgMsgParms(IObjectArray parameters, IObject logRecord, int insertCount) throws SnapshotException {
		
		// Collect the inserts, working back from the last one; they start at index 2 of the parameters array
		Object[] msgFmtParms = new Object[insertCount];
		insertCount += 2;
		while(insertCount > 2) {
			// Each insert passes through getObject, so a zero reference becomes the text "<null>"
			// rather than a null argument.
			msgFmtParms[insertCount-1-2] = getObject(parameters.getReferenceArray()[insertCount-1]);
			insertCount--;
		}
		
		// Format the parameters into the message
		String msgTemplate = ((IObject)logRecord.resolveValue("message")).getClassSpecificName();
		// MessageFormat.format applies its own rules, so quotes and braces in the template affect
		// the result.
		return MessageFormat.format(msgTemplate, msgFmtParms);

	}

	/**
	 * Formats gateway messages whose text already carries a CTG message id. No class or method
	 * name is printed, only the message after the thread name.
	 */
	private String formatMsgMsg(IObject logRecord) throws SnapshotException {
		
		String output = "";
		
		int sequenceNumber = Integer.parseInt(logRecord.resolveValue("sequenceNumber").toString());
		long timeMillis = Long.parseLong(logRecord.resolveValue("millis").toString());
		int threadId = Integer.parseInt(logRecord.resolveValue("threadID").toString());
		String threadName = threadNames.get(threadId);
		if(threadName == null) {
			threadName = "<Unknown>";
		}
		
		// Has one fewer %s than the other layouts, since only the message follows the thread name.
		String formatStr = "=%08d= %tH:%tM:%tS.%tL %-5s [0x%08x]%s %s";
		String message = ((IObject)logRecord.resolveValue("message")).getClassSpecificName();

		output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "MSG", threadId, threadName, message);

		return output;
	}

	/**
	 * Format the data message for a method
	 */
	private String formatDataMsg(IObject logRecord) throws SnapshotException {
		
		String output = "";

		// In data records, index 2 holds the byte array, indices 3 and 4 hold the mask bounds, and
		// index 5 holds the EBCDIC flag.
		IObjectArray parameters = (IObjectArray)logRecord.resolveValue("parameters");
		int numParms = 0;
		int dataLen = 0;
		int offset = 0;
		
		if(parameters!=null && parameters.getReferenceArray()[0]!=0) {
			IObject numParmsInteger = snapshot.getObject(snapshot.mapAddressToId(parameters.getReferenceArray()[0]));
			// The first parameter holds the number of parameters that follow
			if(numParmsInteger != null) {
				numParms = Integer.parseInt(numParmsInteger.getClassSpecificName());
			}
		}
		
		int sequenceNumber = Integer.parseInt(logRecord.resolveValue("sequenceNumber").toString());
		long timeMillis = Long.parseLong(logRecord.resolveValue("millis").toString());
		int threadId = Integer.parseInt(logRecord.resolveValue("threadID").toString());
		String className = ((IObject)logRecord.resolveValue("sourceClassName")).getClassSpecificName();
		
		String explainStr = "NoExplanation";
		Object msgObj = logRecord.resolveValue("message");
		if(msgObj != null) {
			explainStr = ((IObject)msgObj).getClassSpecificName();
		}
		
		String threadName = threadNames.get(threadId);
		if(threadName == null) {
			threadName = "<Unknown>";
		}
		
		// The "\n%s" places the hex dump on the line after the header, which ends with the byte
		// count, for example "len(40)".
		String formatStr = "=%08d= %tH:%tM:%tS.%tL %-5s [0x%08x]%s %s %s len(%d)\n%s";
		StringBuilder hexString = new StringBuilder();
		
		// Only a count of exactly four produces a dump. Any other count prints "Data length zero"
		// and len(0), even when data is present.
		if (numParms == 4) {
			// Format the byte array into hex and ASCII to allow it to be read
			// in a trace file.
			IPrimitiveArray dataArr = (IPrimitiveArray) snapshot
					.getObject(snapshot.mapAddressToId(parameters
							.getReferenceArray()[2]));
			byte[] data = (byte[]) dataArr.getValueArray();
			// Whether an EBCDIC rendering of the data should also be shown
			boolean ebcdicData = Boolean
					.parseBoolean(snapshot.getObject(snapshot.mapAddressToId(parameters.getReferenceArray()[5]))
							.getClassSpecificName());
			dataLen = data.length;
			
			// The count is one more than the number of full 32-byte lines. With 40 bytes that
			// gives 1 + 40/32 = 2 lines, covering offsets 0 to 63, with 24 padded columns on the
			// second line.
			int numberOfLines = (1 + (dataLen / 32));
			int lineNumber = 0;
			
			// These two ints give the range of the data, if any, to be
			// overwritten in the display. They are only used when they
			// lie within the range of the data sent.
			int startMask = Integer.parseInt(snapshot.getObject(snapshot.mapAddressToId(parameters.getReferenceArray()[3])).getClassSpecificName());
			int endMask = Integer.parseInt(snapshot.getObject(snapshot.mapAddressToId(parameters.getReferenceArray()[4])).getClassSpecificName());

			// Each line starts with its starting offset, right-aligned in five columns, for
			// example "    0:" and then "   32:".
			hexString = new StringBuilder(String.format("%5d:", offset));
			
			// Test to see if the masking should be applied to the data rendered
			if(startMask>=0 && endMask<dataLen && startMask<endMask) {
				// Both bounds are inclusive. With startMask 4 and endMask 7, bytes 4 to 7 become
				// '*' in the hex, ASCII and EBCDIC columns alike, since all three read from the
				// same array.
				for(int  maskIndex = startMask; maskIndex <= endMask; maskIndex++) {
					data[maskIndex] = (byte)'*';
				}
			}
			
			while (lineNumber < numberOfLines) {
				if (offset < dataLen) { 
					// %X on a Byte prints its unsigned value, so -1 appears as FF. Past the end of
					// the data, two spaces keep the columns aligned.
					hexString.append(String.format("%02X", new Byte(data[offset]))); 
				} else { 
					hexString.append("  "); 
				}
				offset++;
				
				// Offset is counted after the byte is appended, so these tests mark group
				// boundaries. A single space follows every 4 bytes, two spaces every 16, and the
				// text columns every 32.
				if(offset % 32 == 0) {
					lineNumber++;
					
					// Rewinds to the first byte of the line just completed, so the text column
					// covers the same 32 positions as the hex.
					int charOffset = offset - 32;
					hexString.append (": ");
					
					// ascii characters for the same lines
					while (charOffset < offset) {
						char c=' ';
						if (charOffset < dataLen) {
							c = (char)data[charOffset];
							// Control bytes below 0x20 are shown as '.'. Positions past the data
							// are left as spaces.
							if(c < 0x20)
								c = '.';
						}
						
						hexString.append(c);
						charOffset++;
					}
					hexString.append(" : ");

					if(ebcdicData) {
						int lineDataLen = 32;
						int padLen = 0;
						// On the last line, padLen counts the positions beyond the data. With 40
						// bytes and offset 64, padLen is 24, and only the 8 real bytes from 32 to
						// 39 are decoded.
						if(offset > dataLen) {
							padLen = offset - dataLen;
							lineDataLen = 32 - padLen;
							lineDataLen = 32 - padLen;
						}
						String ebcdicRep = "";
						try {
							// Decodes the line's bytes with the IBM-037 charset and shows NUL
							// characters as '.'.
							ebcdicRep = new String(data, offset-32, lineDataLen, "IBM-037").replace('\0', '.');
							hexString.append(ebcdicRep);
						} catch (UnsupportedEncodingException e) {
							// If the charset is not available, nothing is decoded and the whole
							// 32-column field is filled with spaces by the loop below.
							padLen = 32;
							lineDataLen = 0;
						}
						
						// Add the spaces on the end of the actual data
						charOffset = offset - 32 + lineDataLen;
						while(charOffset < offset) {
							char c = ' ';
						
							hexString.append(c);
							charOffset++;
						}
						hexString.append(" :");
					}
					// A new offset prefix is written only while data remains. This way no empty
					// numbered line is left after the final line.
					if (offset < dataLen) {
						hexString.append ("\n");
						hexString.append (String.format("%5d:", offset));
					}
				}
				else 
					if (offset % 16 == 0) hexString.append("  ");
				else 
					if (offset %  4 == 0) hexString.append(" ");
			}
		} else {
			hexString.append("Data length zero");
		}

		output = String.format(formatStr, sequenceNumber, timeMillis, timeMillis, timeMillis, timeMillis, "DATA", threadId, threadName, className, explainStr, dataLen, hexString.toString());

		return output;
	}
	
	/**
	 * Converts a reference into display text. A zero address gives "<null>". Otherwise the
	 * class-specific name is used, falling back to the object's toString when that is null.
	 */
	private String getObject(long address) throws SnapshotException {
		
		String toReturn = "<null>";
		
		if(address != 0) {
			IObject obj = snapshot.getObject(snapshot.mapAddressToId(address));
			
			toReturn = obj.getClassSpecificName();
			if(toReturn == null) {
				toReturn = obj.toString();
			}
		}

		return toReturn;
	}
	
	// Cache the thread name for each thread id, so that trace lines
	// can show it alongside the numeric thread identifier.
	private void getThread(IObject record) throws SnapshotException {
	
		// The thread name sits at index 1 of the parameters, so at least two slots are needed
		// before anything is cached.
		IObjectArray parameters = (IObjectArray)record.resolveValue("parameters");
				
		// See if we've got enough information to put the thread name into the
		// threadNames cache.
		if(parameters!=null && parameters.getLength()>1) {
			String threadName = snapshot.getObject(snapshot.mapAddressToId(parameters.getReferenceArray()[1])).getClassSpecificName();
			Integer threadId = Integer.parseInt(record.resolveValue("threadID").toString());
			
			// The first name recorded for an id is kept. Later records with the same id but a
			// different name do not replace it.
			if(threadNames.get(threadId)==null) {
				threadNames.put(threadId, threadName );
			}
		}
	}

}
