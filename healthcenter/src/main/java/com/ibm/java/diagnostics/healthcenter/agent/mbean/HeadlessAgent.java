package com.ibm.java.diagnostics.healthcenter.agent.mbean;

import com.ibm.java.diagnostics.healthcenter.agent.dataproviders.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * This class is responsible for the core headless agent. It starts the 
 * JMX connection as well as the schedule timing and kills the connection when 
 * it has done what it's doing.
 * 
 * 
 * @see HealthCenterOptionHandler
 * @see HealthCenter
 *
 */
public class HeadlessAgent {
    private static final String UNDERSCORE = "_";
	private static final String VERSION_PROPERTIES = "version.properties";
	private String HEALTHCENTER_FILENAME = "healthcenter";
	static final String HEALTHCENTER_FILE_EXTENSION = ".hcd";
	static final String SOURCE_MAX_SEND = "max_bytes_to_send";
	private static final int SECONDS_TO_MILLIS = 1000;
	private static final int ERROR_SLEEP_TIME = 30000;
	private static final long MINUTES_TO_MILLIS = 60 * 1000;
	private static final int INVALID = -1;
	public static final int UNLIMITED_MAXSEND = -1;
	private static final int FIVE_MB = 5242880;

	private HealthCenterOptionHandler handler; //Links to the the HealthCenterOptionHandler
	private String startDateTime;//Time the program was started
	private final int processId;//Process Id
	private int sessionID;//Session Id
	private List <Map <String, String>> liveSourceData;//Live Source Data
	private Logger logger;//Logger
	private String directory = null;//The Directory where the files will be written to
	private String outFilename;//Name of the current HCD file
	int currentRun=1; //Current run which is set to be 1 at the start
	int hcdFilesToKeep;
	private int maxFileSize = 0;//Maximum size of a source file before a new run is started
	TimingControlThread tCT = null;

	/**
	 * Constructor of the the HeadlessAgent.
	 * @param handler Health Center Options handler.
	 * 
	 * @see HealthCenterOptionHandler
	 */
	public HeadlessAgent(HealthCenterOptionHandler handler) {
		this.handler = handler;
		
		processId = handler.getPid();
	    // The "hh" pattern gives a 12-hour clock, so the time string has no AM or PM marker.
	    DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd_hhmmss"); //Takes the time in the current format
	    this.startDateTime = dateFormat.format(Calendar.getInstance().getTime()); //Gets the time and date now and converts it to the current format
		
	    if (logger == null){
	    	AgentLogFactory.setPid(processId);
	    	logger = AgentLogFactory.setUpLogging(this.getClass());
	    }
	    
		if (handler.getHeadlessFileName() != null && handler.getHeadlessFileName().length() != 0) {
			// A user-supplied prefix goes in front of the name with an underscore, for example
			// app_healthcenter.
			this.HEALTHCENTER_FILENAME = handler.getHeadlessFileName() + "_" + this.HEALTHCENTER_FILENAME;
		}
	}
	
	/**
	 * Method to run the Thread that runs the JMX connection.
	 * 
	 */
	public void run() {

		// The shutdown hook stops the timing thread and waits for it to finish, so the current run
		// is zipped before the JVM exits. It does nothing if the agent never started.
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public void run(){
				if (tCT != null)
					tCT.stopRunning();
			}
		});
		//create a thread that controls the headless agent.
		HeadlessStarterThread startThread = new HeadlessStarterThread(Messages.getString("HCLaunchMBean.jmx.starter.thread.name"), processId);
		// As a daemon, the starter thread cannot keep the JVM alive, for example during a long
		// start delay.
		startThread.setDaemon(true);
		startThread.start();
	}

	/**
	 * 
	 * The thread responsible for controlling the starting of the headless agent
	 * 
	 */
	private class HeadlessStarterThread extends Thread {

		protected int pid = 0;

		public HeadlessStarterThread(String name, int pid) {
			super(name);
			this.pid = pid;
		}

		public void run() {
			System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "true");
			
			maxFileSize = handler.getMaxHeadlessFileSize(); //gets the file size if defined. NO = 0.
			// A size of 0 means no limit was given, so it becomes Integer.MAX_VALUE. Any value
			// below 5 MB, including a negative one, is raised to 5 MB.
			if(maxFileSize == 0) { //Sets the Max File Size as default to Integer.MAX_VALUE
				maxFileSize = Integer.MAX_VALUE;
			}
			if(maxFileSize < FIVE_MB) { //Sets the Max File Size to be 5 mb as the min value.
				maxFileSize = FIVE_MB;
			}
			
			int startDelay = handler.getHeadlessStartDelay();

			if (startDelay > 0) { // If set, get the start delay value 
				try {
					String formattedMessage = MessageFormat.format(Messages.getString("Headless.agent.delay.start"), Integer.valueOf(startDelay)); //$NON-NLS-1$
					logger.info(formattedMessage);
					// The delay is in minutes and is multiplied as a long, so large values do not
					// overflow int. If the sleep is interrupted, startup goes ahead without the
					// delay.
					Thread.sleep(startDelay * MINUTES_TO_MILLIS);
				} catch (InterruptedException e) {
					String message = Messages.getString("Headless.agent.delay.start.failure"); //$NON-NLS-1$
					logger.log(Level.WARNING, message, e);
				}
			}

			try {
				HealthCenter mbean = new HealthCenter(processId, handler); //Start the healthCenter Object which is the JMX agent
				sessionID = mbean.startSession(); //Starts a health center session
				liveSourceData = mbean.getLiveSourceDetails(); //Get the Live Source details
				// Any session id of 0 or more counts as started. Without a session, no timing
				// thread is created and no files are written.
				if(sessionID > INVALID) { //Checks weather the session has started or not
					String formattedMessage = Messages.getString("Headless.agent.started"); //$NON-NLS-1$
					logger.info(formattedMessage);// Logger; Adds the message to the log
					tCT = new TimingControlThread(mbean);//Controls the timing
					tCT.setPriority(Thread.MAX_PRIORITY);
					tCT.start();//Starts the Timing Control Thread
				} else {
					logger.log(Level.SEVERE, Messages.getString("HCLaunchMBean.agent.did.not.start")); //$NON-NLS-1$
				}
			} catch (Exception e) {
				logger.fine(MessageFormat.format(Messages.getString("HCLaunchMBean.thread.interrupted"), getName()));
			}
		}
	}

	/**
	 * creates a source thread.
	 * @param mbean The healthCenter Object
	 * @param sourceIndex The index of the source within the mbean
	 * @return SourceControlThread Source Control Thread
	 */
	private SourceControlThread createSourceControlThread(HealthCenter mbean, int sourceIndex, TimingControlThread tCT, 
			FileOutputStream[] outputStreams  ){

		SourceControlThread sCT = new SourceControlThread(mbean, sourceIndex, tCT);//Gets the Source Control Thread
		sCT.setDaemon(true);
		// If a source's thread would do nothing, because its update frequency is
		// Integer.MAX_VALUE, no output file is opened for it and that slot in outputStreams stays
		// null.
		if (sCT.keepRunning){
			sCT.createSourceOutputFile(outputStreams);//Create the Source output files
			sCT.setPriority(Thread.MAX_PRIORITY);
			sCT.start();//Starts the Source Control Thread
		}
		return sCT;
	}


	/**
	 * Merges each source to a single file in the output directory
	 * @param runNumber
	 */
	private void createHCDFile(int runNumber, FileOutputStream[] outputStreams) {
		if (outputStreams == null) return;
		boolean entriesWritten = false;
		ZipOutputStream out = null;
		FileOutputStream fos = null;
		// The name is built from the prefix, start time, pid and run number, for example
		// healthcenter20240101_103000_1234_3.hcd. The same pattern is rebuilt below to find old
		// runs to delete.
		outFilename = HEALTHCENTER_FILENAME +startDateTime +UNDERSCORE+processId+UNDERSCORE+runNumber+HEALTHCENTER_FILE_EXTENSION; //Creates a unique file name
		byte[] buf = new byte[1024]; //The input stream byte array
		try{
			File zipFile = new File(directory,outFilename);//Creates a new file object with a directory and file name
			fos = new FileOutputStream(zipFile);//Creates a new file output stream to write to a file
			out = new ZipOutputStream(fos);

			// The per-source streams are closed before reading the files back, so that every write
			// is on disk before it is copied into the zip.
			for (FileOutputStream tempFos : outputStreams) {
				try {
					if (tempFos != null) {
						tempFos.close();
					}
				} catch (Exception e) {
					final String message = Messages.getString("Headless.agent.error.closing.file");
					logger.log(Level.WARNING, message, e);
				}
			}
			
			if (liveSourceData != null) {
				
				for(int sourceCount = 0; sourceCount<liveSourceData.size(); sourceCount++){
					int len;
					String fileToZip = liveSourceData.get(sourceCount).get("name")+processId+"_"+runNumber;
					File sourceFileToZip = new File(directory,fileToZip);
					if (sourceFileToZip.exists()){
						String fileToZipAtRoot = liveSourceData.get(sourceCount).get("name")+processId+"_"+runNumber;
						FileInputStream in = null;
						try {
							// Empty source files are skipped but still deleted. If no source has
							// data, entriesWritten stays false.
							if (sourceFileToZip.length() > 0) {
								in = new FileInputStream(sourceFileToZip);

								out.putNextEntry(new ZipEntry(fileToZipAtRoot)); //Places the unzipped file into the zip one
								while ((len = in.read(buf)) > 0) { //Reads the input stream until no more data is returned
									out.write(buf, 0, len); //Write and copy the input stream onto the output file
								}
								out.closeEntry(); //Closing the zip entry
								in.close(); //Closing the input stream
								entriesWritten = true;
							}
						} catch (IOException e) {
							String message = Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
							logger.log(Level.WARNING, message, e);
						} finally {
							if (in != null) {
								try {
									in.close();
									out.closeEntry();
								} catch (IOException e) {
									String message = Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
									logger.log(Level.WARNING, message, e);
								}
							}
						}
						if (! sourceFileToZip.delete()) {
							String errorMsg = MessageFormat.format(Messages.getString("Headless.agent.delete.file.error"), sourceFileToZip.getName()); //$NON-NLS-1$
							logger.log(Level.WARNING, errorMsg);
						}
					}// End of if statement
					// Keeps only the last hcdFilesToKeep archives by deleting run (runNumber -
					// hcdFilesToKeep). For example, keeping 3 means run 5 deletes run 2. This
					// check runs once per source, and after the first deletion the file no longer
					// exists.
					if (hcdFilesToKeep >0 && runNumber - hcdFilesToKeep > 0) {
						String hcdFilename = HEALTHCENTER_FILENAME + startDateTime + UNDERSCORE + processId + UNDERSCORE + (runNumber - hcdFilesToKeep) + HEALTHCENTER_FILE_EXTENSION;
						File hcdFile = new File(directory, hcdFilename);
						if (hcdFile.exists()) {
							if (! hcdFile.delete()) {
								String errorMsg = MessageFormat.format(Messages.getString("Headless.agent.delete.file.error"), hcdFile.getName()); //$NON-NLS-1$
								logger.log(Level.WARNING, errorMsg);
							}
						}
					}
				}
				
				if (entriesWritten) {
					out.close(); //closes the output stream
					String fileCreate = MessageFormat.format(Messages.getString("Headless.agent.hcd.file.created"), outFilename); //$NON-NLS-1$
					logger.info(fileCreate);
				}
			}  // End of if statement
			
		} catch (IOException e) {
			String message = Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
			logger.log(Level.WARNING, message, e);
		}finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					String message = Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
					logger.log(Level.WARNING, message, e);
				}
			}
			// The zip stream is closed only when an entry was written. The underlying file stream
			// is closed in every case.
			if (out != null && entriesWritten) {
				try {
					out.close();
				} catch (IOException e) {
					String message = Messages.getString("Headless.agent.write.file.error"); //$NON-NLS-1$
					logger.log(Level.WARNING, message, e);
				}
			}
		}
	}

	/**
	 * Runs through the list of source, stops them running
	 * 
	 * @param  sourceThreadArray The whole list of sourceThreads
	 */
	private void stopSourcesRunning(SourceControlThread[] sourceThreadArray) {
		if (sourceThreadArray!= null){
			for(SourceControlThread sourceEntry:sourceThreadArray){ 
				sourceEntry.stopRunning();//Stops the source entry from running 
				try {
					sourceEntry.interrupt();
					// Each source is interrupted out of its sleep and joined, so it has stopped
					// writing before its file is closed and zipped.
					sourceEntry.join();
				} catch (InterruptedException e) {}
			}
		}
	}

	/**
	 * Controls the run duration, the pause between runs, the number of runs and
	 * the output files of each run.
	 */
	private class TimingControlThread extends Thread{
		private HealthCenter mbean;
		private boolean sourceTooBig = false; 
		private boolean keepRunning = true;
		public TimingControlThread (HealthCenter mbean){
			this.mbean = mbean;
		}

		private FileOutputStream[] initialiseFiles(){
			directory = handler.getHeadlessOutputDirectory(); //gets the output directory if it has been defined or null if it hasn't
			// An empty directory option is treated like no directory, so findWriteableDirectory
			// can pick a default location. A null result aborts the runs.
			if (directory != null && directory.length() == 0) {
				directory = null;
			}
			directory = Util.findWriteableDirectory(directory);
			if (directory == null) {
				return null;
			}
			logger.log(Level.INFO, MessageFormat.format(Messages.getString("Headless.agent.writing.to"), directory));
			// The array has one slot per live source, indexed by sourceIndex. Each slot is filled
			// when that source's file is opened.
			FileOutputStream[] outputStreams = new FileOutputStream[liveSourceData.size()];
			return outputStreams;
		}
		
		/**
		 * stopRunning sets the flag first so the interrupted wait or sleep sees keepRunning as
		 * false and breaks out. The join then blocks until the final archive is written.
		 */
		public void stopRunning(){
			keepRunning = false;
			interrupt();
			try {
				join();
			} catch (InterruptedException e) {}
		}
		
		public void run() {
			int runDuration = handler.getHeadlessRunDuration(); //Get the duration of the run if defined or = 0 if not
			if (runDuration >0) {
				String formattedMessage = MessageFormat.format(Messages.getString("Headless.agent.run.length"), Integer.valueOf(runDuration)); //$NON-NLS-1$
				logger.info(formattedMessage);
			}
				
			int pauseDuration = handler.getHeadlessRunPauseDuration();//Get the pause duration if defined or = 0 if not
			if (pauseDuration >0) {
				String formattedMessage = MessageFormat.format(Messages.getString("Headless.agent.pause.duration"), Integer.valueOf(pauseDuration)); //$NON-NLS-1$
				logger.info(formattedMessage);
			}
				
			int numberOfRuns = handler.getHeadlessRunCount();//Get the number of runs if defined or =0 if not
			if (numberOfRuns >0) {
				String formattedMessage = MessageFormat.format(Messages.getString("Headless.agent.run.count"), Integer.valueOf(numberOfRuns)); //$NON-NLS-1$
				logger.info(formattedMessage);
			}
			
			hcdFilesToKeep = handler.getFilesToKeep();
			if (hcdFilesToKeep > 0) {
				String formattedMessage = MessageFormat.format(Messages.getString("Headless.agent.file.count"), Integer.valueOf(hcdFilesToKeep));
				logger.info(formattedMessage);
			}
			
			if (liveSourceData != null){
				SourceControlThread sourceThreadArray[] = new SourceControlThread [liveSourceData.size()];
				FileOutputStream [] outputStreams = null;
				
				while (keepRunning) {
				 
					outputStreams = initialiseFiles();//A new set of output files is needed for every run
					if (outputStreams == null) {
						logger.log(Level.SEVERE, Messages.getString("Headless.agent.create.file.error")); //$NON-NLS-1$
						return;
					}
					initialiseSourceThreadArray(sourceThreadArray,mbean, this, outputStreams);
					if (runDuration > 0){
						synchronized (this) {
							try {
								long timeLeftToPause = runDuration * MINUTES_TO_MILLIS;
								while (timeLeftToPause > 0) {
									long timeBeforeWait = System.currentTimeMillis();
									wait(timeLeftToPause);
									// A wake-up without sourceTooBig set, whether from a timeout
									// or a spurious wake, ends the run. Only a size rotation keeps
									// waiting for the rest of the run time.
									if (sourceTooBig) {
										long timeAfterWait = System.currentTimeMillis();
										// Only the time actually waited is subtracted, so the run
										// keeps its configured length across rotations. For
										// example, with 10 minutes and a rotation after 4, the
										// next wait is 6 minutes.
										timeLeftToPause -= (timeAfterWait- timeBeforeWait);
										stopSourcesRunning(sourceThreadArray);
										// The zip is built on its own thread so the timing thread
										// can start the next set of source files straight away. It
										// gets this run's stream array before outputStreams is
										// replaced below.
										sourceCleanUp sCU=new sourceCleanUp(sourceThreadArray, currentRun, outputStreams); //Thread to create the HCD file
										sCU.setDaemon(true);
										sCU.start();
										// currentRun has to be advanced before the new files are
										// created, because createSourceOutputFile names each file
										// from currentRun.
										currentRun++;
										sourceTooBig = false;
										outputStreams = initialiseFiles();//A new set of output files is needed for every run
										if (outputStreams == null) {
											logger.log(Level.SEVERE, Messages.getString("Headless.agent.create.file.error")); //$NON-NLS-1$
											return;
										}
										initialiseSourceThreadArray(sourceThreadArray,mbean, this, outputStreams);
									} else {
										timeLeftToPause = 0L;
									}
								}
							} catch (InterruptedException e) {
								if (!keepRunning) {
									break;
								} else {
									String message = Messages.getString("Headless.agent.delay.start.failure"); //$NON-NLS-1$
									logger.log(Level.WARNING, message, e);
								}
							}
						}
						stopSourcesRunning(sourceThreadArray);
						sourceCleanUp sCU=new sourceCleanUp(sourceThreadArray, currentRun, outputStreams);
						sCU.setDaemon(true);
						sCU.start();
						if (numberOfRuns > 0) {
							// A numberOfRuns of 0 or less means runs repeat until shutdown.
							// Otherwise the loop ends after the run whose number reaches or
							// passes numberOfRuns.
							if (currentRun >= numberOfRuns) {
								currentRun++;
								break;
							} else {
								currentRun++;
							}
						} else {
							currentRun++;
						}
						
						if (pauseDuration > 0) {
							try {
								Thread.sleep(pauseDuration * MINUTES_TO_MILLIS);
							} catch (InterruptedException e) {
								if (!keepRunning) {
									break;
								} else {
									String message = Messages.getString("Headless.agent.pause.failure"); //$NON-NLS-1$
									logger.log(Level.WARNING, message, e);
								}
							}
						}
						
					} else {
						synchronized (this) {
							try {
								// Without a run duration the wait has no timeout and ends only on
								// a notify, such as from a source that grew too big, or on an
								// interrupt from stopRunning.
								wait();
								stopSourcesRunning(sourceThreadArray);
								sourceCleanUp sCU=new sourceCleanUp(sourceThreadArray, currentRun, outputStreams);
								sCU.setDaemon(true);
								sCU.start();
								currentRun++;
							} catch (InterruptedException e) {
								if (!keepRunning) {
									break;
								} else {
									String message = Messages.getString("Headless.agent.delay.start.failure"); //$NON-NLS-1$
									logger.log(Level.WARNING, message, e);
								}
							}
						}						
					}
				}
				// On shutdown the sources from the last, unfinished run are stopped and zipped on
				// this thread, so the last .hcd file is written before stopRunning's join returns
				// to the shutdown hook. After the last of a set number of runs (already zipped)
				// there is no unfinished run: zipping one would write an empty file and delete a kept one.
				if (!keepRunning) {
					stopSourcesRunning(sourceThreadArray);
					createHCDFile(currentRun, outputStreams);
				}
				System.setProperty("com.ibm.java.diagnostics.healthcenter.running", "false");
			}
		}
	}

	private void initialiseSourceThreadArray(SourceControlThread[] sourceThreadArray,
			HealthCenter mbean, TimingControlThread tCT, FileOutputStream[] outputStreams) {
		for(int sourceCount = 0; sourceCount<liveSourceData.size(); sourceCount++){
			sourceThreadArray[sourceCount]=createSourceControlThread(mbean, sourceCount, tCT, outputStreams );
			// The source's headless state is reset for the current session each time its thread is
			// recreated, that is, once per run or rotation.
			mbean.resetForHeadless(sourceCount, sessionID);
		}
	}

	/**
	 * Thread for a single source
	 * 
	 * Reads the JMX data of the source and writes that data to the source's output file. 
	 */
	private class SourceControlThread extends Thread{
		String sourceName; //The name of the source
		HealthCenter sourceObject; //A link to the health center class;
		int sourceIndex; // The index of the source
		File file;
		FileOutputStream fos;
		long updateIntervalInMilliseconds; //The time between the updates in ms
		int expectedBytes; //The number of expected bytes
		private boolean keepRunning = true;
		private TimingControlThread parent;


		int totalBytesRead;

		public void stopRunning(){
			keepRunning = false;
		}

		/**
		 * Contains the full data needed for a source
		 * 
		 * @param  mbean : The HealthCenter agent
		 * @param index : The Index of the actual source
		 * @param tCT : The timing control thread to notify when the file gets too big
		 */
		public SourceControlThread (HealthCenter mbean, int index, TimingControlThread tCT){
			parent = tCT;
			sourceIndex = index; //Index of the actual source
			sourceObject = mbean; //Links to health center
			sourceName= mbean.getLiveSourceDetails().get(sourceIndex).get("name");//Gets the Source Name
			// A missing max_bytes_to_send value makes Integer.valueOf throw NumberFormatException
			// here.
			expectedBytes= Integer.valueOf(mbean.getLiveSourceDetails().get(sourceIndex).get(SOURCE_MAX_SEND)); //Gets the max_bytes_to_send

			if(sourceObject.getLiveSourceDetails().get(sourceIndex).get("suggested_update_frequency")!= null){//Gets the suggested update frequency if there is one
				// A suggested frequency of Integer.MAX_VALUE gives an interval of 0, which makes
				// run return at once. With no frequency key the interval also stays 0.
				if (sourceObject.getLiveSourceDetails().get(sourceIndex).get("suggested_update_frequency").equals(Integer.toString(Integer.MAX_VALUE))){
					updateIntervalInMilliseconds = 0;
				}else{
					updateIntervalInMilliseconds= Integer.valueOf(sourceObject.getLiveSourceDetails().get(sourceIndex).get("suggested_update_frequency")) *SECONDS_TO_MILLIS;//Stores the upgrade frequency in milliseconds
				}
			}
		}

		private void createSourceOutputFile (FileOutputStream[] outputStreams) {
			try {
				// The file name is the source name, then the pid, then "_" and the run number.
				// createHCDFile rebuilds this exact name to find the file.
				file = new File(directory,sourceName+processId+"_"+currentRun);//Creates the output file with source name and process Id
				fos = new FileOutputStream(file);
				outputStreams[sourceIndex] = fos;
			} catch (FileNotFoundException e) {
				String message = Messages.getString("Headless.agent.create.file.error"); //$NON-NLS-1$
				logger.log(Level.WARNING, message, e);
			}
		}


		public void run() {
			// A zero interval means the source is never polled.
			if (updateIntervalInMilliseconds == 0){
				return;
			}
			totalBytesRead=0; //Sets the the total bytes to 0
			keepRunning = true;
			while(keepRunning) {
				long timeToSleep = 10; //Sets the time to sleep as ten mlli seconds
				try {
					try {
						if (fos != null) {
							byte[] dataFromJMXSource = sourceObject.getJMXData(sourceIndex, sessionID);
							
							if (dataFromJMXSource == null) {
								if (HealthCenter.isDebug){
									logger.info("HeadlessAgent : dataFromJMXSource is null "+sourceName);
								}
								timeToSleep = updateIntervalInMilliseconds;
							} else {
								int bytesRead = dataFromJMXSource.length;
								fos.write(dataFromJMXSource);
								totalBytesRead += bytesRead;
								// A full chunk, meaning as many bytes as the source's maximum
								// send, suggests more data is waiting. In that case the source is
								// polled again after 10 ms instead of after the full interval.
								// Unlimited sources always wait the full interval.
								if (bytesRead < expectedBytes || expectedBytes == UNLIMITED_MAXSEND){
									timeToSleep = updateIntervalInMilliseconds;
								}

								// Rotation triggers when the running total plus this chunk reaches
								// maxFileSize, so the chunk is counted twice. With the 5 MB floor,
								// 5,000,000 bytes written plus a 300,000 byte chunk gives
								// 5,300,000 >= 5,242,880. The keepRunning check stops a thread
								// already told to stop from signalling again.
								if ((double) totalBytesRead + bytesRead >=maxFileSize && keepRunning){//Controls if the source is bigger than the max_file_size and checks if source control thread still running
									// sourceTooBig must be set while holding the parent's monitor
									// so that the timing thread, waiting on that monitor, sees the
									// flag when notify wakes it.
									synchronized(parent){
									    parent.sourceTooBig = true; //The source has exceeded the max file size
										parent.notify();
									}
									stopRunning();
								}
							}
						}
					} catch (IOException e) {
						String formattedMessage = MessageFormat.format(Messages.getString("Headless.agent.write.file.error"), file); //$NON-NLS-1$
						try {
							logger.log(Level.WARNING, formattedMessage, e);
						} catch (Exception e1) {
							//let's not worry about exceptions here.
						}//Logs as a warning 
					} 
					try {
						Thread.sleep(timeToSleep);
					} catch (InterruptedException e) {
					}
				} catch (HealthCenterClientConnectedException e) {
					logger.log(Level.WARNING, e.getLocalizedMessage());
				}
			}
		}  
	}//End of Source Control Thread class


	/**
	 * Cleans up the source controls. Creates the output file.
	 */
	private class sourceCleanUp extends Thread {
		private int currentRun;
		private FileOutputStream[] outputStreams;
		private SourceControlThread[] sourceThreadArray;

		public sourceCleanUp(SourceControlThread[] sourceThreadArray, int currentRun, FileOutputStream[] outputStreams){
			this.setSourceThreadArray(sourceThreadArray);
			this.setCurrentRun(currentRun);
			this.outputStreams = outputStreams;  
		}

		public void run(){
			createHCDFile(this.getCurrentRun(), this.outputStreams);
		}
		
		private int getCurrentRun() {
			return currentRun;
		}

		private void setCurrentRun(int currentRun) {
			this.currentRun = currentRun;
		}

		private SourceControlThread[] getSourceThreadArray() {
			return sourceThreadArray;
		}

		private void setSourceThreadArray(SourceControlThread[] sourceThreadArray) {
			this.sourceThreadArray = sourceThreadArray;
		}
	}
}
