/*
 * Opens a heap dump file, picks a reader class from its file suffix, and drives that reader
 * through two passes over the data into a HeapImpl. read unwraps .gz files and single-entry .zip
 * files through InputStreamFactory objects so the same content can be opened twice: the first
 * stream goes to analyze, whose result sets up the heap through init, then a fresh stream goes to
 * read, after which the heap is processed. Readers report progress through Listener phases.
 * readConfig parses the XML configuration, and the default one is loaded from a bundled resource
 * and cached. Streams are wrapped in an unsynchronized buffer.
 */
package com.ibm.ws.heapdump;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class HeapReader {
  private static final String DEFAULT_CONFIG = "washeapdump.xml";

  /**
   * Progress listener for {@link HeapReader#read(File, Heap.Config, Listener, int)}
   */
  interface Listener {
    /**
     * The phases of heap dump processing.
     */
    public enum Phase {
      /**
       * The number is this phase's share of overall progress; the static block turns the shares
       * into running totals.
       */
      ANALYZE("Analyzing dump", 1700),
      INIT_MEMORY("Initializing", 200),
      READ("Reading dump", 2400),
      SORT("Sorting objects", 800),
      INIT_REF_MEMORY("Initializing memory", 100),
      PROCESS_REFS("Processing references", 2500),
      INIT_CL_MEMORY("Initializing memory", 100),
      PROCESS_CL_REFS("Processing class loader references", 100),
      PROCESS_PARENT_REFS("Processing parent references", 300),
      PROCESS_SIZES("Processing sizes", 1800);

      private final String title;
      private final int progress;
      private int maxProgress;

      static {
        // Accumulating in declaration order makes maxProgress each phase's end point: ANALYZE ends
        // at 1700, INIT_MEMORY at 1900, READ at 4300, and PROCESS_SIZES at the grand total of
        // 10000.
        int maxProgress = 0;
        for (Phase phase : Phase.values()) {
          maxProgress += phase.progress;
          phase.maxProgress = maxProgress;
        }
      }

      private Phase(String title, int progress) {
        this.title = title;
        this.progress = progress;
      }

      String title() {
        return title;
      }

      int progress() {
        return progress;
      }

      int maxProgress() {
        return maxProgress;
      }
    }

    void setPhase(Phase phase);

    void setMemoryEstimate(long value);

    void setCounts(int objectCount, int arrayCount, int classCount);
  }

  /**
   * findHeapReaderMetaData checks these in order and the first suffix match wins, so .hprof.txt
   * must precede .txt to reach its own reader. The booleans go to HeapImpl as
   * analyzeClassAddresses and analyzeClassNames.
   */
  private static final HeapReaderMetaData[] heapReaderMetaDatas = {
    new HeapReaderMetaData(".phd", false, false, PHDReader.class),
    new HeapReaderMetaData(".hprof", true, false, HProfReader.class),
    new HeapReaderMetaData(".hprof.txt", false, false, TextHProfReader.class),
    new HeapReaderMetaData(".txt", false, true, TextHeapDumpReader.class),
  };

  /**
   * Bit flags combined into the flags argument of read and passed to HeapImpl.
   */
  static final int FLAG_LOW_MEMORY = 1;
  static final int FLAG_ENABLE_HASHCODE = 1 << 1;
  static final int FLAG_ENABLE_SIZE = 1 << 2;

  /**
   * Filled on first use by getDefaultConfig while holding the class lock.
   */
  private static Heap.Config defaultConfig;

  final HeapImpl heap;

  HeapReader(HeapImpl heap) {
    this.heap = heap;
  }

  /**
   * Parses the stream with the ConfigImpl itself as SAX handler. A parse error becomes
   * ConfigException, prefixed with the line number when the handler has captured a locator.
   */
  static ConfigImpl readConfig(InputStream in) throws IOException, ConfigException {
    SAXParser parser;
    try {
      SAXParserFactory factory = SAXParserFactory.newInstance();
      // Do not resolve external entities or DTDs
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
      parser = factory.newSAXParser();
    } catch (ParserConfigurationException ex) {
      // Parser setup failures are rethrown unchecked, unlike parse errors, which callers can catch
      // as ConfigException.
      throw new RuntimeException(ex);
    } catch (SAXException ex) {
      throw new RuntimeException(ex);
    }
    ConfigImpl config = new ConfigImpl();
    try {
      parser.parse(new InputSource(in), config);
    } catch (SAXException ex) {
      if (config.locator != null) {
        String message = "line " + config.locator.getLineNumber();
        if (ex.getMessage() != null)
          message += ": " + ex.getMessage();
        throw new ConfigException(message, ex);
      } else {
        throw new ConfigException(ex.getMessage(), ex);
      }
    }
    return config;
  }

  static InputStream getDefaultConfigInputStream() {
    return HeapReader.class.getResourceAsStream(DEFAULT_CONFIG);
  }

  /**
   * Reads once and caches the result; a failure becomes RuntimeException and leaves the field
   * null, so the next call tries again.
   */
  public static synchronized Heap.Config getDefaultConfig() {
    if (defaultConfig == null) {
      try {
        defaultConfig = readConfig(getDefaultConfigInputStream());
      } catch (IOException ex) {
        throw new RuntimeException(ex);
      } catch (ConfigException ex) {
        throw new RuntimeException(ex);
      }
    }
    return defaultConfig;
  }

  private static boolean endsWithIgnoreCase(String str, String suffix) {
    int strLength = str.length();
    int suffixLength = suffix.length();
    // The suffix must be strictly shorter than the name, so a name that is only ".phd" does not
    // match; case is ignored, so DUMP.PHD matches .phd.
    if (suffixLength < strLength && str.regionMatches(true, strLength - suffixLength, suffix, 0, suffixLength))
      return true;
    else
      return false;
  }

  /**
   * Throws instead of returning null, so read never proceeds without a reader.
   */
  static HeapReaderMetaData findHeapReaderMetaData(String name) throws IOException {
    for (HeapReaderMetaData hrmd : heapReaderMetaDatas) {
      if (endsWithIgnoreCase(name, hrmd.suffix)) {
        return hrmd;
      }
    }
    throw new IOException("unknown heap dump format");
  }

  static Heap read(File file, Heap.Config config, Listener listener, int flags) throws IOException {
    ConfigImpl configImpl = (ConfigImpl) config;

    String path = file.getPath();
    HeapReaderMetaData hrmd;
    long size;
    InputStreamFactory inputStreamFactory;
    // For .gz the format comes from the name without its last three characters, e.g. heap.phd.gz
    // selects .phd. The uncompressed size is unknown, so Long.MAX_VALUE is passed as the size.
    if (endsWithIgnoreCase(path, ".gz")) {
      hrmd = findHeapReaderMetaData(path.substring(0, path.length() - 3));
      size = Long.MAX_VALUE;
      inputStreamFactory = new GZIPInputStreamFactoryImpl(new FileInputStreamFactoryImpl(file));
    } else if (endsWithIgnoreCase(path, ".zip")) {
      // A zip must hold exactly one entry; that entry's name picks the format and its recorded
      // size is passed on.
      ZipFile zipFile = new ZipFile(file);
      try {
        if (zipFile.size() != 1)
          throw new IOException("invalid zipped heap dump");
        ZipEntry zipEntry = (ZipEntry) zipFile.entries().nextElement();
        hrmd = findHeapReaderMetaData(zipEntry.getName());
        size = zipEntry.getSize();
        inputStreamFactory = new ZipInputStreamFactoryImpl(zipFile, zipEntry);
        // Nulling the local hands the open zip to the factory, so the finally block closes it only
        // when setup failed before this point.
        zipFile = null;
      } finally {
        if (zipFile != null) {
          try {
            zipFile.close();
          } catch (IOException ex) {
            ex.printStackTrace();
          }
        }
      }
    } else {
      hrmd = findHeapReaderMetaData(path);
      size = file.length();
      inputStreamFactory = new FileInputStreamFactoryImpl(file);
    }

    // The passes run in a fixed order: analyze on the first stream, heap.init with its result,
    // then a fresh stream for read and heap.process. A second stream is needed because read must
    // start again from the first byte.
    try {
      HeapImpl heap = new HeapImpl(configImpl, listener, flags, hrmd.analyzeClassAddresses, hrmd.analyzeClassNames);
      HeapReader reader = hrmd.newInstance(heap, path);
      InputStream input;
      boolean isJ9Hashed;
      input = inputStreamFactory.create();
      isJ9Hashed = reader.analyze(input, size);
      heap.init(isJ9Hashed);
      input.close();
      input = inputStreamFactory.create();
      reader.read(input, size);
      heap.process();
      input.close();
      return heap;
    } finally {
      // Closing the factory releases the zip file when one was opened; the file factory's close
      // does nothing, and the gzip factory passes the call on to it.
      if (inputStreamFactory != null) {
        try {
          inputStreamFactory.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
      
      if (inputStreamFactory != null) {
        try {
          inputStreamFactory.close();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      }
    }
  }

  /**
   * Read a heap dump.
   */
  public static Heap read(File file) throws IOException {
    // Uses the bundled configuration, no listener and no flags.
    return read(file, getDefaultConfig(), null, 0);
  }

  /**
   * First pass; its result is passed to heap.init as isJ9Hashed.
   */
  abstract boolean analyze(InputStream in, long size) throws IOException;

  /**
   * Second pass over a new stream of the same data, after heap.init has run.
   */
  abstract void read(InputStream in, long size) throws IOException;

  static class ConfigException extends Exception {
    public static final long serialVersionUID = 0;

    ConfigException(String msg, Exception ex) {
      super(msg);
    }
  }

  /**
   * Unsynchronized buffered input stream.
   */
  private static class UnsynchronizedBufferedInputStream extends InputStream {
    private static final int BUFFER_SIZE = 32768;

    private final InputStream in;
    private final byte[] buffer = new byte[BUFFER_SIZE];
    /**
     * pos is the next byte to hand out and max the count of valid bytes; pos == max means the
     * buffer is drained, and both are -1 after end of stream, which still counts as drained.
     */
    private int pos;
    private int max;

    UnsynchronizedBufferedInputStream(InputStream in) {
      this.in = in;
    }

    @Override
    public int read() throws IOException {
      if (pos == max) {
        max = in.read(buffer);
        if (max == -1) {
          pos = -1;
          return -1;
        }
        pos = 0;
      }
      return buffer[pos++] & 0xFF;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
      // Serves buffered bytes first. A shortfall above half the buffer, 16384 bytes, is read
      // directly into the caller's array; a smaller one is served from a single refill. E.g. with
      // 100 bytes buffered and len 20000, 100 are copied, then 19900 are requested directly. Like
      // InputStream.read, this may return fewer bytes than asked.
      int read = max - pos;
      if (len <= read) {
        System.arraycopy(buffer, pos, b, off, len);
        pos += len;
        return len;
      } else {
        System.arraycopy(buffer, pos, b, off, read);
        int lenLeft = len - read;
        if (lenLeft > BUFFER_SIZE / 2) {
          // Marks the buffer empty before reading past it, so the next call refills instead of
          // serving stale bytes.
          pos = max;
          int direct = in.read(b, off + read, lenLeft);
          if (direct == -1) {
            return read == 0 ? -1 : read;
          }
          return read + direct;
        } else {
          max = in.read(buffer);
          if (max == -1) {
            pos = -1;
            return read == 0 ? -1 : read;
          } else {
            // The refill may return fewer bytes than requested
            int copied = Math.min(lenLeft, max);
            System.arraycopy(buffer, 0, b, off + read, copied);
            pos = copied;
            return read + copied;
          }
        }
      }
    }

    @Override
    public void close() throws IOException {
      in.close();
    }
  }

  private static class HeapReaderMetaData {
    final String suffix;
    final boolean analyzeClassAddresses;
    final boolean analyzeClassNames;
    final Class<? extends HeapReader> klass;

    HeapReaderMetaData(String suffix, boolean analyzeClassAddresses, boolean analyzeClassNames, Class<? extends HeapReader> klass) {
      this.suffix = suffix;
      this.analyzeClassAddresses = analyzeClassAddresses;
      this.analyzeClassNames = analyzeClassNames;
      this.klass = klass;
    }

    /**
     * The reader class needs a public constructor taking HeapImpl; path is not used here. Any
     * reflection failure becomes an Error.
     */
    public HeapReader newInstance(HeapImpl heap, String path) {
      try {
        return (HeapReader) klass.getConstructor(HeapImpl.class).newInstance(heap);
      } catch (Exception ex) {
        throw new Error(ex);
      }
    }
  }

  private static class FileInputStreamFactoryImpl implements InputStreamFactory {

    private final File file;

    FileInputStreamFactoryImpl(File file) {
      this.file = file;
    }

    @Override
    public InputStream create() throws IOException {
      // Each call opens a new stream on the file, which is what lets read make two passes.
      return new UnsynchronizedBufferedInputStream(new FileInputStream(file));
    }

    @Override
    public void close() {
      return;
    }

  }

  private static class ZipInputStreamFactoryImpl implements InputStreamFactory {
    private final ZipFile zipFile;
    private final ZipEntry zipEntry;

    ZipInputStreamFactoryImpl(ZipFile zipFile, ZipEntry zipEntry) {
      this.zipFile = zipFile;
      this.zipEntry = zipEntry;
    }

    @Override
    public InputStream create() throws IOException {
      return new UnsynchronizedBufferedInputStream(zipFile.getInputStream(zipEntry));
    }

    @Override
    public void close() throws IOException {
      // Closes the zip file; read calls this only after both passes have finished.
      zipFile.close();
    }
  }

  private static class GZIPInputStreamFactoryImpl implements InputStreamFactory {
    private final InputStreamFactory factory;

    GZIPInputStreamFactoryImpl(InputStreamFactory factory) {
      this.factory = factory;
    }

    @Override
    public InputStream create() throws IOException {
      // Each call decompresses from a fresh underlying stream, so the second pass restarts at the
      // beginning of the data.
      return new GZIPInputStream(new UnsynchronizedBufferedInputStream(factory.create()));
    }

    @Override
    public void close() throws IOException {
      factory.close();
    }
  }

  /**
   * Lets read reopen the same content once per pass and release any shared resource once at the
   * end.
   */
  private static interface InputStreamFactory {
    InputStream create() throws IOException;
    
    void close() throws IOException;
  }
}
