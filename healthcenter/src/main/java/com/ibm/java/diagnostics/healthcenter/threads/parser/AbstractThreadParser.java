/*
 * Base for parsers that turn lines of thread data into the thread subsystem of the data model.
 * parse builds the shared axis pair on first use, then delegates to the subclass's
 * populateThreadData and reports either every line consumed or no interest. The readNext helpers
 * walk @#-separated fields, each moving the shared position field past what it read. Subclasses
 * therefore read a line by passing position back in on every call.
 */
package com.ibm.java.diagnostics.healthcenter.threads.parser;

import com.ibm.java.diagnostics.common.datamodel.data.DataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.SubsystemDataBuilder;
import com.ibm.java.diagnostics.common.datamodel.data.axes.AxisPair;
import com.ibm.java.diagnostics.common.datamodel.data.axes.XDataAxis;
import com.ibm.java.diagnostics.common.datamodel.data.axes.YDataAxis;
import com.ibm.java.diagnostics.common.datamodel.factory.DataFactory;
import com.ibm.java.diagnostics.common.datamodel.impl.axes.AxisUtil;
import com.ibm.java.diagnostics.common.datamodel.impl.progress.ProgressIndicatorImpl;
import com.ibm.java.diagnostics.common.datamodel.properties.OutputProperties;
import com.ibm.java.diagnostics.common.extensions.parsers.LineParser;
import com.ibm.java.diagnostics.common.extensions.parsers.ProgressIndicator;
import com.ibm.java.diagnostics.common.util.logging.LogFactory;
import com.ibm.java.diagnostics.healthcenter.sources.DynamicSource;
import com.ibm.java.diagnostics.healthcenter.threads.ThreadLabels;

import java.util.logging.Logger;

@SuppressWarnings("restriction")
public abstract class AbstractThreadParser implements LineParser {
	
	protected static final String EYECATCHER = "startThreads";
	/**
	 * Static and not final: each subclass constructor overwrites it, so trace calls from every
	 * instance use the name of the parser class constructed last.
	 */
	protected static String CLASSNAME = AbstractThreadParser.class.getName();
	protected static final Logger TRACE = LogFactory.getTrace(AbstractThreadParser.class);
	protected static final DataFactory factory = DataFactory.getFactory();
	/**
	 * Built on the first parse call from the output properties and reused for every series this
	 * parser creates afterwards.
	 */
	protected AxisPair numberAxisPair = null;
	protected static final String DELIMITER = "@#";
	/**
	 * Absolute offset into the line being read. The readNext helpers add to it, so callers reset
	 * it at the start of each line.
	 */
	protected int position = 0;

	protected abstract boolean populateThreadData(DataBuilder data, String[] lines);
	protected abstract boolean canHandleVersion(String line);
	
	@Override
	public ProgressIndicator parse(DynamicSource source, String[] lines, DataBuilder data, OutputProperties props){
		
		TRACE.entering(CLASSNAME, "parse");
		
		if(numberAxisPair == null){
			XDataAxis xAxis = AxisUtil.prepareXAxis(props); 
			YDataAxis numberAxis = AxisUtil.prepareNumberAxis(props);
			numberAxisPair = factory.createAxisPair(xAxis, numberAxis);
		}

		if(populateThreadData(data, lines)){
			//Mark all the lines as done
			TRACE.exiting(CLASSNAME, "parse");
			return new ProgressIndicatorImpl(lines.length,lines.length);
		}
		else{
			//Marked these lines to be ignored so the next module can parse them
			TRACE.exiting(CLASSNAME, "parse");
			return ProgressIndicatorImpl.NOT_INTERESTED_PROGRESS;
		}
	}
	
	protected int findNextDelimeter(String line){
		return line.indexOf(DELIMITER);
	}
	
	/**
	 * Parses the text before the next @# as an int and moves position past it plus the two
	 * delimiter characters; for "12@#..." it returns 12 and adds 4. Non-numeric text makes
	 * Integer.valueOf throw.
	 */
	protected int readNextInteger(String line){
		int end = findNextDelimeter(line);
		int element = Integer.valueOf(line.substring(0, end));
		position = position + end + DELIMITER.length();
		return element;
	}
	
	protected double readNextDouble(String line){
		int end = findNextDelimeter(line);
		double element = Double.valueOf(line.substring(0,end));
		position = position + end + DELIMITER.length();
		return element;
	}
	
	/**
	 * Reads a field that has its length in front and no delimiter after it. Position moves by
	 * exactly that length, so the next read starts right after the field's last character.
	 */
	protected String readNextString(String line, int start, int length){
		position= position + length;
		return line.substring(start, start+length);
	}
	
	protected int readNextInteger(String line, int start){
		return readNextInteger(line.substring(start));
	}
	
	protected double readNextDouble(String line, int start){
		return readNextDouble(line.substring(start));
	}
	
	protected long readNextLong(String line, int start){
		return readNextLong(line.substring(start));
	}
		
	protected long readNextLong(String line){
		int end = findNextDelimeter(line);
		long element = Long.valueOf(line.substring(0,end));
		position = position + end + DELIMITER.length();
		return element;
	}
	
	/**
	 * Reuses the node under the thread data label if it is a SubsystemDataBuilder; otherwise it
	 * creates one and adds it to the parent, so later parses into the same parent find it.
	 */
	protected SubsystemDataBuilder getThreadSubsystemData(DataBuilder parentData){
		
		SubsystemDataBuilder threadData;
		DataBuilder existingData = parentData.getTopLevelData(ThreadLabels.DATA_LABEL);
		if(existingData instanceof SubsystemDataBuilder)
			threadData = (SubsystemDataBuilder)existingData;
		
		else{
			threadData = createThreadSubsystemData();
			parentData.addData(threadData);
		}
		
		return threadData;
		
	}
	
	private SubsystemDataBuilder createThreadSubsystemData(){
		
		SubsystemDataBuilder threadData = factory.createSubsystemData(ThreadLabels.DATA_LABEL, "com.ibm.java.diagnostics.healthcenter.threads.perspective.ThreadPerspective"); //$NON-NLS-1$
		return threadData;
	}
	
}
