package com.ibm.recordio.driver;

import com.ibm.recordio.IDirectory;
import com.ibm.recordio.IFileInputRecordStream;
import com.ibm.recordio.IFileOutputRecordStream;
import com.ibm.recordio.IKeyedAccessRecordFile;
import com.ibm.recordio.INameArrayFilter;
import com.ibm.recordio.IRandomAccessRecordFile;
import com.ibm.recordio.IRecordFile;
import com.ibm.recordio.RecordIORuntimeException;
import com.ibm.recordio.impl.Debug;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/** The base class for crystallizing for the type of files supported in an application.
    This base class implements a default type of set of files.

    <p>The default type is set in the "com.ibm.recordio.Config" system property 
    OR via a properties file which has "com.ibm.recordio.Config=class" as an entry.
    <p>Factory classes for the various file types supported in a particular session are registered here.
    They are registered in an implementation specific subclass.
 **/
 public abstract class Configuration implements IConfiguration, com.ibm.recordio.IConstants, IConstants {

  private static final String CID = "com.ibm.recordio.driver.Configuration<$Revision: 1.51 $>";
  private static String [] _fileSystemPrefixes;  // system supported prefixes

  protected static Vector C_reps = new Vector ();  // configuration class for the current environment

  // static initializer
  static {
    classinit();
  }

  /** class initialization routine. Called from static block */
  private static void classinit () {
    final String id = (!Debug.isTracing ()) ? null : CID +
      ".classinit()";
    if (Debug.isTracing ()) Debug.entry (id);
    final String CONFIG_TOKEN = "com.ibm.recordio.Config"; //find the config class for this application
    final String DEFAULT_CONFIG = "com.ibm.recordio.unicode.Configuration"; // default version of config class for this application
    final String PREFIX_TOKEN = "com.ibm.recordio.Prefixes"; // find the file system prefixes
    Class configClass = null;
    String configClassName = null;
    int tok = 0;

    try {
      // Load RecordIO properties
      try {
        // The loaded properties are layered over a copy of the system properties, so entries in
        // Configuration.properties override same-named system properties once installed, and
        // system properties not listed in the file stay visible.
        Properties props = new Properties (System.getProperties ());
        if (Debug.isTracing ()) Debug.println (id, " props="+props);
        final Class propsClass = props.getClass ();
        if (Debug.isTracing ()) Debug.println (id, " propsClass="+propsClass);
        final InputStream propInputStream =
          propsClass.getResourceAsStream ("/com/ibm/recordio/driver/Configuration.properties");
        if (Debug.isTracing ()) Debug.println (id, " propInputStream="+propInputStream);
        // If the resource is missing, getResourceAsStream returns null and load throws; the inner
        // catch swallows that, so a missing properties file only means the system properties stay
        // as they were and the default configuration class is used.
        props.load(propInputStream);
        // Replacing the system properties is what makes CONFIG_TOKEN and PREFIX_TOKEN from the
        // properties file visible to the System.getProperty calls below; without it only
        // command-line properties would be read.
        System.setProperties (props);
        if (Debug.isTracing ()) {
          Debug.println (id, " props.list(System.err):");
          if (Debug.isTracing ()) {
            System.out.println("-- listing properties --");
            Enumeration e = props.propertyNames();
            while (e.hasMoreElements()) {
              String key = (String) e.nextElement();
              String val = props.getProperty(key);
              System.out.println(key+"="+val);
            }
          }
        }
      } catch (Exception e) {
        // Failures while loading the properties file are deliberately non-fatal; only a failure to
        // find or instantiate the configuration class aborts initialization.
        if (Debug.isTracing ()) Debug.println (id, " caught ignored="+e);
      }

      // find config class
      configClassName = System.getProperty (CONFIG_TOKEN);
      // With no configured class name, the unicode configuration is the default.
      if (configClassName == null) configClassName = DEFAULT_CONFIG;
      if (Debug.isTracing ()) Debug.println (id, " configClassName="+configClassName);
      configClass = Class.forName (configClassName);
      if (Debug.isTracing ()) Debug.println (id, " configClass="+configClass);
      // The instance created here becomes the master configuration; every static lookup and every
      // instance accessor delegates to C_reps element 0, so inserting at index 0 makes the newest
      // configuration win if more than one is ever added.
      C_reps.insertElementAt (configClass.newInstance(), 0);
      if (Debug.isTracing ()) Debug.println (id, " C_reps="+C_reps);

      // find the file system prefixes
      configClassName = System.getProperty (PREFIX_TOKEN);
      if (configClassName != null) {
        // Prefixes are colon-separated; for example "a:b:c" yields three entries, and an empty
        // string yields a zero-length array, as does an absent property.
        StringTokenizer st = new StringTokenizer (configClassName, ":");
        tok = st.countTokens ();
        _fileSystemPrefixes = new String [tok];
        for (int i = 0; i < tok; i++) {
          _fileSystemPrefixes [i] = st.nextToken ();
          if (Debug.isTracing ()) Debug.println (id, "_fileSystemPrefixes["+i+"]="+_fileSystemPrefixes [i]);
        }
      } else _fileSystemPrefixes = new String [0];
    } catch (Exception e) {
      e.printStackTrace (System.err);
      if (Debug.isTracing ()) Debug.println (id, " e="+e);
      final RecordIORuntimeException riore = new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.initFailed");
      if (Debug.isTracing ()) Debug.throwing (id, " riore="+riore);
      throw riore;
    } finally {
      if (Debug.isTracing ()) Debug.println (id, " finally");
    }
    if (Debug.isTracing ()) Debug.exit (id);
  } //classinit ()


  // -- Public static class services providers

  /** accessor for the file systems prefixes available to the system */
  public static final String [] getFileSystemPrefixes () {
    // Returns the shared array itself, so a caller that changes an element changes it for every
    // caller. The array is never null after initialization succeeds.
    return _fileSystemPrefixes;
  }
    
  /**
     Find a matching file type from the factory.
  
     @param fileName  The name of the file which is to be created.
     @return The IRecordFile instance to access the file type requested.
  */
  public static IRecordFile getRecordFile  (String fileName) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getRecordfile(String)";
    if (Debug.isTracing ()) Debug.entry (id, " fileName="+fileName);
    // A null directory tells the two-argument form to use the single-name factory call.
    IRecordFile recFile = getRecordFile (null, fileName);
    if (Debug.isTracing ()) Debug.exit (id, " recFile="+recFile);
    return recFile;
  } //getRecordFile()

  /**
     Find a matching file type from the factory.
  
     @param dirName  The name of the base directory containing the file which is to be created.
     @param fileName  The name of the file which is to be created.
     @return The IRecordFile instance to access the file type requested.
  */
  public static IRecordFile getRecordFile  (String dirName, String fileName) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getRecordfile(String,String)";
    if (Debug.isTracing ()) Debug.entry (id, " dirName="+dirName+" fileName="+fileName);
    IFileFactory theFileFactory = null;
    IRecordFile recordFile = null;
  
    // walk the file factories looking for matching file type
    Enumeration e = enumerateFactories (false);
    while (e.hasMoreElements ()) {
      theFileFactory = (IFileFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " theFileFactory="+theFileFactory);
      if (dirName!= null)
      recordFile = theFileFactory.getRecordFile (dirName, fileName);
      else
      recordFile = theFileFactory.getRecordFile (fileName);
      if (Debug.isTracing ()) Debug.println (id, " recordFile="+recordFile);
      if (recordFile  != null)
        break;
      } //wend
    // Every factory declining, or an empty factory list, ends in a runtime exception rather than a
    // null return.
    if (recordFile == null) {
      // no such file type supported
      Object [] args = { fileName };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.fileNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " recordFile = "+recordFile);
    return recordFile;
  } //getRecordFile()

  /**
     Create a record file for a specified record stream.
     The specific type of record file desired is specified by the fileName
     parameter passed in.
  
     @param fileName    The name of the file to be associated with this instance.
     @param recordLength    The maximum length of records in this file.
     @param recordFormat    The format (Type) of the records in this file.
      @return IRecordFile   A record file for the specified type
     @exception IllegalArgumentException  A parameter value is not supported.
  */
  public static IRecordFile getRecordFile (String fileName,
      int recordLength, String recordFormat)
    throws IllegalArgumentException {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getRecordfile(String,int,String)";
    if (Debug.isTracing ()) Debug.entry (id, " fileName="+fileName);
    IRecordFile recFile = getRecordFile (null, fileName, recordLength, recordFormat);
    if (Debug.isTracing ()) Debug.exit (id, " recFile="+recFile);
    return recFile;
  } //getRecordFile()

  /**
     Create a record file for a specified record stream.
     The specific type of record file desired is specified by the fileName
     parameter passed in.
  
     @param dirName     The name of the base directory for the file name to be associated with this instance.
     @param fileName    The name of the file to be associated with this instance.
     @param recordLength    The maximum length of records in this file.
     @param recordFormat    The format (Type) of the records in this file.
     @return IRecordFile   A record file for the specified type
     @exception IllegalArgumentException  A parameter value is not supported.
  */
  public static IRecordFile getRecordFile (String dirName, String fileName,
      int recordLength, String recordFormat)
    throws IllegalArgumentException {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getRecordfile(String,String,int,String)";
    if (Debug.isTracing ()) Debug.entry (id, " dirName="+dirName+" fileName="+fileName);
    IFileFactory theFileFactory = null;
    IRecordFile recordFile = null;
  
    // walk the file factories looking for matching file type
    Enumeration e = enumerateFactories (false);
    while (e.hasMoreElements ()) {
      theFileFactory = (IFileFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " theFileFactory="+theFileFactory);
      if (dirName != null)
      recordFile = theFileFactory.getRecordFile (dirName, fileName, recordLength, recordFormat);
      else
      recordFile = theFileFactory.getRecordFile (fileName, recordLength, recordFormat);
      if (Debug.isTracing ()) Debug.println (id, " recordFile="+recordFile);
      if (recordFile != null)
        break;
      } //wend
    if (recordFile == null) {
      // no such file type supported
      Object [] args = { fileName };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.fileNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " recordFile = "+recordFile);
    return recordFile;
  } //getRecordFile()

  /**
     Retrieve the file object for the specific file system
  
     @param dirName    name of the directory requested
     @return The IDirectory instance to access the requested directory
  */
  public static IDirectory getDirectory (String dirName) {

    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getDirectory(String)";
    if (Debug.isTracing ()) Debug.entry (id, " dirName="+dirName);
    IDirectory dir = getDirectory (null, dirName);

    if (Debug.isTracing ()) Debug.exit (id, " dir="+dir);
    return dir;
  } // getDirectory()


  /**
     Retrieve the file object for the specific file system
  
     @param baseDir The name of the base directory
     @param dirName    name of the directory requested
     @return The IDirectory instance to access the requested directory
  */
  public static IDirectory getDirectory (String baseDir, String dirName) {

    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getDirectory(String)";
    // Only the trace id is logged on entry here, not the arguments.
    if (Debug.isTracing ()) Debug.entry (id);
    IDirectoryFactory dirFactory = null;
    IDirectory dir = null;
  
    // walk the directory factories looking for matching file type
    Enumeration e = enumerateFactories (true);
    while (e.hasMoreElements ()) {
      dirFactory = (IDirectoryFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " dirFactory="+dirFactory);
      if (baseDir != null)
      dir = dirFactory.getDirectory (baseDir, dirName);
      else
      dir = dirFactory.getDirectory (dirName);
      if (Debug.isTracing ()) Debug.println (id, " dir="+dir);
      if (dir != null)
        break;
      } //wend
    // No directory factory accepting the name ends in a runtime exception, never a null return.
    if (dir == null) {
      // no such directory type supported
      Object [] args = { dirName };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.dirNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " dir="+dir);
    return dir;
  } // getDirectory()


  /**
     Create a record input stream for the specified file.
     <p>It will be the responsibility of the caller to close the stream when finished.
  
     @param recordFile  The file to be opened at the current record location.
     @return  The FileInputRecordStream instance to read records from the file.
     @exception FileNotFoundException  The file was not found.
  */
  public static IFileInputRecordStream getFileInputRecordStream (IRecordFile recordFile)
    throws FileNotFoundException {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getFileInputRecordStream(IRecordFile)";
    if (Debug.isTracing ()) Debug.entry (id);
    IFileFactory fileFactory = null;
    IFileInputRecordStream firs = null;
    // Each factory is offered the record file and returns null if it does not handle that file's
    // type; the first stream returned is used and the caller owns closing it.
    Enumeration e = enumerateFactories (false);
    while (e.hasMoreElements ()) {
      fileFactory = (IFileFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " fileFactory="+fileFactory);
      firs = fileFactory.getFileInputRecordStream (recordFile);
      if (Debug.isTracing ()) Debug.println (id, " firs="+firs);
      if (firs != null)
        break;
      } //wend
    if (firs == null) {
      // no such file type supported
      Object [] args = { recordFile.getName () };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.fileNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " firs="+firs);
    return firs;
  } //getFileInputRecordStream()

  /**
     Open an output record stream for the specified file.
     <p>It will be the responsibility of the caller to close the stream when finished.
  
     @param recordFile  The recordFile whose name will be used to identify the file to be opened.
     @param append  Specifies whether output is to be appended (true) to the end of the file or
                    written at the beginning of the file (false).
     @return FileOutputRecordStream  The record stream for the output file.
     @exception IOException  The file could not be opened for output.
  */
  public static IFileOutputRecordStream getFileOutputRecordStream (IRecordFile recordFile, boolean append)
    throws java.io.IOException {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getFileOutputRecordStream(IRecordFile)";
    if (Debug.isTracing ()) Debug.entry (id);
    IFileFactory fileFactory = null;
    IFileOutputRecordStream fors = null;
    Enumeration e = enumerateFactories (false);
    while (e.hasMoreElements ()) {
      fileFactory = (IFileFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " fileFactory="+fileFactory);
      // The append flag is passed to each factory unchanged; true appends and false writes from
      // the start of the file.
      fors = fileFactory.getFileOutputRecordStream (recordFile, append);
      if (Debug.isTracing ()) Debug.println (id, " fors="+fors);
      if (fors != null)
        break;
      } //wend
    if (fors == null) {
      // no such file type supported
      Object [] args = { recordFile.getName () };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.fileNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " fors="+fors);
    return fors;
  }  //getFileOutputRecordStream()

  /**
     Access a random access record file.
     Attempts to open the file for mode specified.
  
     @param recordFile  The file to be opened.
     @param mode    The mode string to be used in opening;  {"r","rw"}
     @return IRandomAccessRecordFile the file used internally to access the file.
     @exception IOException    The file could not be opened
     @exception IllegalArgumentException  The mode string specified is not allowed.
     @exception SecurityException    A security violation was detected.
  */
  public static IRandomAccessRecordFile getRandomAccessRecordFile (IRecordFile recordFile, String mode)
    throws java.io.IOException, IllegalArgumentException, SecurityException {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getRandomAccessRecordFile(IRecordFile,String)";
    if (Debug.isTracing ()) Debug.entry (id);
    IFileFactory fileFactory = null;
    IRandomAccessRecordFile rarf = null;
    Enumeration e = enumerateFactories (false);
    while (e.hasMoreElements ()) {
      fileFactory = (IFileFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " fileFactory="+fileFactory);
      // Mode validity is left to the factory that accepts the file; rejecting it there raises
      // IllegalArgumentException rather than moving on to the next factory.
      rarf = fileFactory.getRandomAccessRecordFile (recordFile, mode);
      if (Debug.isTracing ()) Debug.println (id, " rarf="+rarf);
      if (rarf != null)
        break;
      } //wend
    if (rarf == null) {
      // no such file type supported
      Object [] args = { recordFile.getName () };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.fileNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " rarf="+rarf);
    return rarf;
  }  //getRandomAccessRecordFile()

  /**
     Open an file for keyed access to the set of records.
     The caller is responsible for verifying that the type of the key is
     compatible with the type of key which is expected by the file reader.
     This method will attempt to open the file
  
     The supplied file must be the key based file object.
  
     @param pathFile   the file object for the key based file.
     @param mode   mode string to be used for accessing the keyed access file. {"r", "rw"}
     @return IKeyedAccessRecordFile   the file used to access the objects in the keyed file
     @exception IOException    File cannot be opened
  */
  public static IKeyedAccessRecordFile getKeyedAccessRecordFile (IRecordFile pathFile, String mode)
    throws java.io.IOException {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getKeyedAccessRecordFile(IRecordFile,String)";
    if (Debug.isTracing ()) Debug.entry (id);
    IFileFactory fileFactory = null;
    IKeyedAccessRecordFile karf = null;
    Enumeration e = enumerateFactories (false);
    while (e.hasMoreElements ()) {
      fileFactory = (IFileFactory) e.nextElement ();
      if (Debug.isTracing ()) Debug.println (id, " fileFactory="+fileFactory);
      karf = fileFactory.getKeyedAccessRecordFile (pathFile, mode);
      if (Debug.isTracing ()) Debug.println (id, " karf="+karf);
      if (karf != null)
        break;
      } //wend
    if (karf == null) {
      // no such file type supported
      Object [] args = { pathFile };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.fileNotSupported", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " karf="+karf);
    return karf;
  }  //getKeyedAccessRecordFile()



  /** update the file factory registry with the file factories provided in the input list
    <p>Delegates to the master configuration instance.
    @param theFactories a list (Vector) of the file factories that are to be registered with the system.
  **/
  public void addFileFactories (Vector theFactories) {

    final String id = (!Debug.isTracing ()) ? null: CID +
      ".addFileFactories(Vector)"; 
    if (Debug.isTracing ()) Debug.entry (id, " theFactories="+theFactories);
    // Instance accessors forward to the master configuration rather than using this instance's own
    // state, so calling them on any Configuration object reaches the same registry. If the master
    // is a Configuration subclass that does not override these methods, this forwards to itself
    // and recurses without end.
    IConfiguration masterConfig = (IConfiguration) C_reps.firstElement ();
    masterConfig.addFileFactories (theFactories);
    if (Debug.isTracing ()) Debug.exit (id);
  }  //addFileFactories()

  /** update the directory factory registry with the directory factories provided in the input list
    <p>Delegates to the master configuration instance.
    @param theFactories a list (Vector) of the directory factories that are to be registered with the system.
  **/
  public void addDirectoryFactories (Vector theFactories) {

    final String id = (!Debug.isTracing ()) ? null: CID +
      ".addDirectoryFileFactories()"; 
    if (Debug.isTracing ()) Debug.entry (id);
    IConfiguration masterConfig = (IConfiguration) C_reps.firstElement ();
    masterConfig.addDirectoryFactories (theFactories);
    if (Debug.isTracing ()) Debug.exit (id);
  }  //addDirectoryFactories()

  /** return an enumeration of the file factories known to the system
      @return an enumeration of the IFileFactory instances supported in the system
  */
  public Enumeration getFileFactories () {

    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getFileFileFactories()"; 
    if (Debug.isTracing ()) Debug.entry (id);
    Enumeration e = null;
    // firstElement throws NoSuchElementException if C_reps is empty; enumerateFactories checks for
    // that case, but these accessors do not.
    IConfiguration masterConfig = (IConfiguration) C_reps.firstElement ();
    e = masterConfig.getFileFactories ();
    if (Debug.isTracing ()) Debug.exit (id, " e="+e);
    return e;
  }  //getFileFileFactories()

  /** return an enumeration of the directory factories known to the system
      @return an enumeration of the IDirectoryFactory instances supported in the system
  */
  public Enumeration getDirectoryFactories () {

    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getDirectoryFileFactories()"; 
    if (Debug.isTracing ()) Debug.entry (id);
    Enumeration e = null;
    IConfiguration masterConfig = (IConfiguration) C_reps.firstElement ();
    e = masterConfig.getDirectoryFactories ();
    if (Debug.isTracing ()) Debug.exit (id, " e="+e);
    return e;
  }  //getDirectoryFileFactories()

    // -- Protected helper methods

    /** Utility to load a IFileFactory implementation using the factory name.
        Assumes that the factory class name is fully qualified
    @param factoryName  name of the IFileFactory class to be loaded. Must be fully qualified package.class name.
    @return IFileFactory  the instance of the factory loaded
    @exception RecordIORuntimeException  the factory could not be loaded.
    **/
  protected IFileFactory loadFileFactory (String factoryName) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".loadFileFactory(String)"; 
    if (Debug.isTracing ()) Debug.entry (id, " factoryName="+factoryName);
    IFileFactory factory = null;
    try {
      if (Debug.isTracing ()) Debug.println (id, " factoryName="+factoryName);
      // The name must be fully qualified and the class must have a public no-argument constructor,
      // since it is built with Class.newInstance.
      Class factoryClass = Class.forName (factoryName);
      if (Debug.isTracing ()) Debug.println (id, " factoryClass="+factoryClass);
      factory = (IFileFactory) factoryClass.newInstance ();
      if (Debug.isTracing ()) Debug.println (id, " factory="+factory);
    } catch (Exception e) {
      if (Debug.isTracing ()) Debug.println (id, " caught e="+e);
      Object [] args = { factoryName };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.factoryLoadError", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " factory="+factory);
    return factory;
  } //loadFileFactory()

  /** Utility to load a IDirectoryFactory implementation using the factory name.
        Assumes that the factory class name is fully qualified
    @param factoryName  name of the IDirectoryFactory class to be loaded. Must be fully qualified package.class name.
    @return IDirectoryFactory  the instance of the factory loaded
    @exception RecordIORuntimeException  the factory could not be loaded.
    **/
  protected IDirectoryFactory loadDirectoryFactory (String factoryName) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".loadDirectoryFactory(String)"; 
    if (Debug.isTracing ()) Debug.entry (id, " factoryName"+factoryName);
    IDirectoryFactory factory = null;
    try {
      if (Debug.isTracing ()) Debug.println (id, " factoryName="+factoryName);
      // Same loading rules as loadFileFactory, but the instance must implement IDirectoryFactory.
      Class factoryClass = Class.forName (factoryName);
      if (Debug.isTracing ()) Debug.println (id, " factoryClass="+factoryClass);
      factory = (IDirectoryFactory) factoryClass.newInstance ();
      if (Debug.isTracing ()) Debug.println (id, " factory="+factory);
    } catch (Exception e) {
      if (Debug.isTracing ()) Debug.println (id, " caught e="+e);
      Object [] args = { factoryName };
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.factoryLoadError", args);
    }
    if (Debug.isTracing ()) Debug.exit (id, " factory="+factory);
    return factory;
  } //loadDirectoryFactory()

  /** return an accessor to the name array filter for the system.
  	<p>Filter implementations have responsibility for maintaining criteria.
      @param isDirectoryOnly  accept Directories only
      @return the name array filter for the system
  */
  public static INameArrayFilter getNameArrayFilter (boolean isDirectoryOnly) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".getNameArrayFilter(boolean)"; 
    if (Debug.isTracing ()) Debug.entry (id, " isDirectoryOnly="+isDirectoryOnly);
    INameArrayFilter filter = null;
    // A new filter is built on every call, so the criteria stay with each caller's own instance.
    filter = new NameArrayFilter (isDirectoryOnly);
    if (Debug.isTracing ()) Debug.exit (id, " filter="+filter);
    return filter;
  } //getNameArrayFilter()


  /** utility method for use by subclasses that want to call directly to base class.
      Only traces the call.
      @param obj      to which the indicated method applies.
      @param methodId  of the method that is to be invoked on the object. 
  **/
  public static void baseClassMethodInvoked (Object obj, String methodId) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".baseClassMethodInvoked(Object,String)"; 
    if (Debug.isTracing ()) Debug.entry (id, " obj="+obj+" methodId="+methodId);
    if (Debug.isTracing ()) Debug.exit (id);
  } //baseClassMethodInvoked()

  // helper method to walk the configuration class looking for a matching file factory
  private static Enumeration enumerateFactories (boolean isDir) {
    final String id = (!Debug.isTracing ()) ? null: CID +
      ".enumerateFactories(boolean)"; 
    if (Debug.isTracing ()) Debug.entry (id, " isDir="+isDir);
    Enumeration factories = null;
    // An empty C_reps means the master configuration was never registered; this throws instead of
    // returning an empty enumeration.
    if (!C_reps.isEmpty ()) {
      IConfiguration masterConfig = (IConfiguration) C_reps.firstElement ();
      if (!isDir)
        factories = masterConfig.getFileFactories ();
      else
        factories = masterConfig.getDirectoryFactories ();
      if (Debug.isTracing ()) Debug.exit (id, " factories="+factories);
      return factories;
    } else {
      throw new RecordIORuntimeException ("com.ibm.recordio.driver.MessageBundleForDriver",
        "Configuration.factoryNotInitialized");
    }
  } //enumerateFactories()
} //Configuration base class
