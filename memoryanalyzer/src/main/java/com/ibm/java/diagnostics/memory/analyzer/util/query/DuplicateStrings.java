/*
 * Finds String objects in a heap snapshot whose values repeat, treating values with equal hashCode
 * results as duplicates. execute hashes each selected String's value into an array that lines up
 * with the array of object IDs. DuplicateStringsCallable does this work either inline or split
 * across a fixed thread pool. The callables share that array, the atomic non-null counter and the
 * hashRetained map, which is filled only through the synchronized addRetained. The hashes are then
 * sorted and scanned for runs, and the extra retained heap is summed per duplicated hash into a
 * summary section. Unless skipDuplicateHistogram is set, DuplicateStringsHistogram reads the
 * values again to show one row per duplicated hash.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.SimpleListItem;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.DefaultTree;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.Node;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.collect.ArrayInt;
import org.eclipse.mat.collect.IteratorInt;
import org.eclipse.mat.query.Column;
import org.eclipse.mat.query.IDecorator;
import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.CommandName;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.CompositeResult;
import org.eclipse.mat.report.QuerySpec;
import org.eclipse.mat.report.SectionSpec;
import org.eclipse.mat.snapshot.ISnapshot;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.query.IHeapObjectArgument;
import org.eclipse.mat.util.IProgressListener;

/**
 * Displays duplicate Strings information
 */
@Name("Duplicate Strings")
@Category("IBM Extensions/Utilities")
@Help("Find all duplicate Strings.\n\n")
@CommandName("duplicate_strings")
public class DuplicateStrings extends BasePlugin
{
  /**
   * Passed to MATHelper.getStringObjectValue in both the hashing pass and the histogram pass, so
   * both passes read values the same way.
   */
  @Argument(isMandatory=false)
  public boolean trim = false;
  /**
   * Number of hashing tasks. A value above 1 runs that many tasks on a fixed pool of the same
   * size; 1 or less hashes everything inline on the calling thread.
   */
  public int concurrency = 1;
  /**
   * When left null, every String instance found in the snapshot is examined.
   */
  @Argument(isMandatory=false)
  public IHeapObjectArgument stringObjects;
  /**
   * When true, no per-hash counts are collected and execute returns only the summary section.
   */
  @Argument(isMandatory=false)
  public boolean skipDuplicateHistogram;
  /**
   * Longer values are cut to this many characters with "..." appended, for display in the
   * histogram only.
   */
  @Argument(isMandatory=false)
  public int maxDisplayStringLength = 500;

  /**
   * Atomic because callables on different threads increment it. The summary reports the total
   * minus this count as null values.
   */
  private AtomicInteger nonNullCount = new AtomicInteger(0);
  /**
   * Maps a value hash to the summed retained heap of every instance after the first one seen,
   * which gives the extra heap spent on copies.
   */
  private Map<Integer, Integer> hashRetained = new HashMap<Integer, Integer>();

  /**
   * Executes the report
   * 
   * @return
   *         The result of the query itself
   */
  public IResult execute(IProgressListener listener) throws Exception
  {
    // Holds only the summary; the histogram is put in front of it later if requested.
    SectionSpec report = new SectionSpec("Duplicate Strings");

    // Find all Strings, or use specified arguments, build hash array from string
    int[] strings = null;
    if (stringObjects == null)
      strings = findObjects(snapshot, String.class.getName());
    else
      strings = stringObjects.getIds(listener);

    int count = strings.length;

    // stringHashes[i] holds the hash of strings[i], or 0 for a null value. Each callable writes
    // only its own index range, so this array needs no locking.
    int[] stringHashes = new int[strings.length];
    listener.beginTask("Hashing " + MATHelper.formatNumberWithCommas(count)
        + " Strings...", -1);
    try
    {
      if (concurrency > 1)
      {
        ExecutorService pool = Executors.newFixedThreadPool(concurrency);
        List<Callable<Byte>> threads = new ArrayList<Callable<Byte>>();
        int start = 0;
        // Example: count 10 with concurrency 3 gives split 3 and ranges [0,2], [3,5] and [6,9].
        int split = count / concurrency;
        int end = start + split - 1;
        for (int t = 0; t < concurrency; t++)
        {
          // The last task always ends at count - 1, so it absorbs the remainder left by the
          // integer division.
          if (t == concurrency - 1)
            end = count - 1;
          threads.add(new DuplicateStringsCallable(start, end, listener,
              strings, count, stringHashes));
          start += split;
          end = start + split - 1;
        }

        // invokeAll blocks until every task has finished; shutdown and awaitTermination then
        // release the pool threads.
        pool.invokeAll(threads);
        pool.shutdown();
        pool.awaitTermination(Long.MAX_VALUE, TimeUnit.SECONDS);
      }
      else
      {
        // The inclusive range 0..count-1 covers every string. With an empty selection, end is -1
        // and the loop does nothing.
        new DuplicateStringsCallable(0, count - 1, listener, strings, count,
            stringHashes).run();
      }
    }
    finally
    {
      listener.done();
    }

    listener.beginTask("Sorting String Hashes...", -1);
    try
    {
      // Sorting places equal hashes next to each other, so one linear scan finds every run. It
      // also breaks the link between index and object ID, which is why the histogram reads the
      // values again.
      Arrays.sort(stringHashes);
    }
    finally
    {
      listener.done();
    }

    listener.beginTask("Searching Sorted List for Duplicates...", count);
    ArrayInt dups = new ArrayInt();
    int dupExtraCount = 0, maxDuplicates = 0;
    Map<Integer, Integer> dupCounts = new HashMap<Integer, Integer>();
    try
    {
      // Guards the read of element 0 when no strings were selected.
      if (stringHashes.length > 0)
      {
        int last = stringHashes[0];
        int cur = 0;
        for (int j = 1; j < count; j++)
        {
          cur = stringHashes[j];

          // Next string is a null, just skip
          if (cur == 0)
          {
            // Zero entries stand for null values and never start a run, because this check comes
            // before the comparison with last.
            last = cur;
            continue;
          }

          // A second equal hash starts a run, and the inner loop consumes the rest of it. The hash
          // is added to dups once per run, and j is advanced past the run.
          if (last == cur)
          {
            dups.add(cur);
            dupExtraCount++;

            int start = j + 1, k;
            for (k = start; k < count; k++)
            {
              int next = stringHashes[k];
              if (next != cur)
                break;
              else
              {
                j++;
                dupExtraCount++;
              }
            }

            // diff is the number of extra copies beyond the first. For sorted hashes [5,5,5,7]: at
            // j=1 a run starts, start=2, k stops at 3, so diff = 3-2+1 = 2 and dupExtraCount grows
            // by 2.
            int diff = k - start + 1;
            if (diff > maxDuplicates)
              maxDuplicates = diff;
            // The histogram later looks up the row count for each hash in dups here, so the map is
            // filled only when the histogram will be built.
            if (!skipDuplicateHistogram)
              dupCounts.put(cur, diff);
          }

          last = cur;
          if (listener.isCanceled())
            break;
        }
      }
    }
    finally
    {
      listener.done();
    }

    long dupRetained = 0, dup;
    listener.beginTask("Calculating Retained Heap for Duplicates...",
        dups.size());
    try
    {
      if (dups.size() > 0)
      {
        IteratorInt it = dups.iterator();
        while (it.hasNext())
        {
          dup = it.next();
          // Each duplicated hash appears once in dups, so each stored extra retained size is added
          // exactly once.
          dupRetained += hashRetained.get((int) dup);
        }
      }
    }
    finally
    {
      listener.done();
    }

    List<SimpleListItem> stats = new ArrayList<SimpleListItem>();
    stats.add(new SimpleListItem("Total String Objects", ""
        + MATHelper.formatNumberWithCommas(strings.length)));

    // Retained size of the whole String set, computed by MATHelper over the original ID array.
    stats.add(new SimpleListItem("Total Strings' Retained Heap",
        MATHelper.formatNumberWithBytes(MATHelper.getCustomizedRetainedSetSize(
            snapshot, listener, strings))));

    stats.add(new SimpleListItem("Strings that have duplicates",
        MATHelper.formatNumberWithCommas(dups.size())));
    stats.add(new SimpleListItem("Total extra duplicate Strings", MATHelper
        .formatNumberWithCommas(dupExtraCount)));
    stats.add(new SimpleListItem("Duplicate Strings' Extra Retained Heap",
        MATHelper.formatNumberWithBytes(dupRetained)));
    stats.add(new SimpleListItem(
        "Maximum Individual String Duplicate Count", MATHelper
            .formatNumberWithCommas(maxDuplicates)));

    // Strings whose value read as null never incremented nonNullCount.
    int nu = strings.length - nonNullCount.get();
    if (nu > 0)
    {
      stats.add(new SimpleListItem("Null String Object Values", MATHelper
          .formatNumberWithCommas(nu)));
    }

    report.add(new QuerySpec("Summary", SimpleListItem
        .createListResult(stats)));

    IResult result = report;
    // The histogram comes first in the composite result, followed by the summary section.
    if (!skipDuplicateHistogram)
    {
      int[] dupHashes = dups.toArray();
      IResult duplicateHistogram = new DuplicateStringsHistogram(snapshot,
          dupHashes, listener, dupCounts, strings);
      result = new CompositeResult(new IResult[] {duplicateHistogram, report});
    }

    return result;
  }

  /**
   * Add to the retained size count
   * 
   * @param hash
   *          The duplicate String's hashcode
   * @param retained
   *          The retained heap size of one instance of the String
   */
  private synchronized void addRetained(int hash, int retained)
  {
    // The first call for a hash stores 0, and each later call adds its size. A hash seen three
    // times at 40 bytes each therefore ends at 80, the heap beyond one copy.
    Integer r = hashRetained.get(hash);
    if (r == null)
      r = 0;
    else
      r += retained;
    hashRetained.put(hash, r);
  }

  /**
   * Custom table to display DuplicateStrings results
   */
  public class DuplicateStringsHistogram extends DefaultTree
  {
    /**
     * @param snapshot heap snapshot
     * @param hashes Duplicate String hashes
     * @param listener progress listener
     * @param dupCounts Hashcode -> (count-1)
     * @param stringIds Heap object IDs for the String objects
     * @throws SnapshotException
     */
    public DuplicateStringsHistogram(ISnapshot snapshot, int[] hashes,
        IProgressListener listener, Map<Integer, Integer> dupCounts,
        int[] stringIds) throws SnapshotException
    {
      super(snapshot, null, listener);
      // Each row is a DuplicateStringsHistogramNode; the comparator below casts to that type.
      elements = new ArrayList<Node>();

      // Go through the String objects again to find the duplicate values
      int count = stringIds.length;

      listener.beginTask("Getting all " + dupCounts.size()
          + " duplicate String values...", count);
      // When several instances share a hash, the last one read supplies the displayed value.
      Map<Integer, String> mapStrings = new HashMap<Integer, String>();
      try
      {
        for (int i = 0; i < count; i++)
        {
          IObject obj = snapshot.getObject(stringIds[i]);
          String s = MATHelper.getStringObjectValue(obj, trim);
          if (s != null)
          {
            int hash = s.hashCode();
            // Only hashes that were counted as duplicates are kept, which bounds the map to the
            // rows shown.
            if (dupCounts.containsKey(hash))
            {
              // Cut off the String so reports are readable
              if (s.length() > maxDisplayStringLength)
                s = s.substring(0, maxDisplayStringLength) + "...";
              mapStrings.put(hash, s);
            }
          }

          MATHelper.workedAnotherOne(listener, count, true);
        }
      }
      catch (ArrayIndexOutOfBoundsException e)
      {
        // Should never happen, but just in case
      }
      finally
      {
        listener.done();
      }

      // One row per duplicated hash, taking its extra count, its summed extra retained heap and
      // its display value.
      for (int hash : hashes)
      {
        // Get the extra count (excluding the original entry)
        int extraCount = dupCounts.get(hash);

        elements.add(new DuplicateStringsHistogramNode(hash, extraCount,
            hashRetained.get(hash), mapStrings.get(hash)));
      }

      // Need to sort the elements by duplicate count
      Collections.sort(elements, new Comparator<Node>()
      {
        @Override
        public int compare(Node x, Node y)
        {
          DuplicateStringsHistogramNode dx = (DuplicateStringsHistogramNode) x;
          DuplicateStringsHistogramNode dy = (DuplicateStringsHistogramNode) y;
          // Compares dy to dx, so rows are ordered by extra duplicate count, largest first.
          return new Integer(dy.count).compareTo(dx.count);
        }
      });
    }

    /**
     * Rows are flat: no row has children.
     */
    @Override
    protected int[] getChildNodes(ISnapshot snapshot, int id)
        throws SnapshotException
    {
      return null;
    }

    @Override
    protected Column[] getColumnsOverride(IDecorator decorator)
    {
      return new Column[] {new Column("String", String.class),
          new Column("Extra Duplicates", int.class),
          new Column("Extra Retained Heap", long.class)};
    }

    @Override
    public boolean hasChildren(Object element)
    {
      return false;
    }

    @Override
    public List<?> getChildren(Object parent)
    {
      return null;
    }

    @Override
    public Object getColumnValue(Object row, int columnIndex)
    {
      DuplicateStringsHistogramNode node = (DuplicateStringsHistogramNode) row;
      switch (columnIndex)
      {
      case 0: // String
        return node.val;
      case 1: // count
        return node.count;
      case 2: // retainedHeap
        return node.retainedHeap;
      default:
        return null;
      }
    }

    @Override
    protected int getPresortedIndex()
    {
      // Reports column 1 (Extra Duplicates) as the presorted column, matching the descending sort
      // done in the constructor.
      return 1;
    }
  }

  /**
   * Row that gets displayed in the table
   */
  public class DuplicateStringsHistogramNode extends Node
  {
    public String val;
    public int hash;
    public int count;

    public DuplicateStringsHistogramNode(int hash, int count,
        int retainedHeap, String val)
    {
      super(-1, true);
      this.hash = hash;
      this.count = count;
      this.retainedHeap = retainedHeap;
      this.val = val;
    }
  }

  /**
   * Callable for processing a range of String value hashcode calculations
   */
  public class DuplicateStringsCallable implements Callable<Byte>
  {
    private int start;
    private int end;
    private IProgressListener listener;
    private int[] strings;
    private int total;
    private int[] stringHashes;

    /**
     * @param start
     *          First index to start with
     * @param end
     *          Last index to end with
     * @param listener
     *          Progress listener
     * @param stringIds
     *          List of String object IDs
     * @param total
     *          Total number of String objects to process
     * @param stringHashes
     *          Array for recording the hashes of all of the strings
     */
    public DuplicateStringsCallable(int start, int end,
        IProgressListener listener, int[] stringIds, int total,
        int[] stringHashes)
    {
      this.start = start;
      this.end = end;
      this.listener = listener;
      this.strings = stringIds;
      this.total = total;
      this.stringHashes = stringHashes;
    }

    /*
     * (non-Javadoc)
     * @see java.util.concurrent.Callable#call()
     */
    @Override
    public Byte call() throws Exception
    {
      run();
      return null;
    }

    /**
     * Hashes the String values in the assigned index range
     */
    public void run() throws SnapshotException
    {
      // end is inclusive, matching the ranges built in execute.
      for (int i = start; i <= end; i++)
      {
        IObject obj = snapshot.getObject(strings[i]);
        String s = MATHelper.getStringObjectValue(obj, trim);
        if (s != null)
        {
          int hash = s.hashCode();
          stringHashes[i] = hash;

          nonNullCount.incrementAndGet();
          // The retained size is narrowed to int before it is accumulated per hash.
          addRetained(hash, (int) obj.getRetainedHeapSize());
        }
        else
          stringHashes[i] = 0;
      }
    }
  }
}
