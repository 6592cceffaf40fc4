/*
 * Resolves display names for PMI statistic objects by reading their fields from a heap snapshot
 * through MAT. getName first calls init, which sets the shared phd flag from the object's
 * snapshot. Only when phd is false does getName join count, dataInfo name and formatted start
 * time. Each static helper reads one field and prints the stack trace on SnapshotException,
 * returning the value it started with. The range subclass reuses these helpers and phd.
 */
package com.ibm.java.diagnostics.memory.analyzer.was.resolver.pmi;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.mat.SnapshotException;
import org.eclipse.mat.snapshot.extension.IClassSpecificNameResolver;
import org.eclipse.mat.snapshot.extension.Subject;
import org.eclipse.mat.snapshot.model.IObject;

/**
 * Implements a name resolver class for IBM WebSphere Application Server PMI
 * {@link com.ibm.ws.pmi.stat.StatisticImpl} (and related) classes.
 * 
 */
@Subject("com.ibm.ws.pmi.stat.StatisticImpl")
public class PMIStatisticImpl implements IClassSpecificNameResolver
{
  /**
   * Static, so it is shared by every instance and by the subclass; init recomputes it on each call.
   */
  protected static boolean phd = false;
  /**
   * While false, init asks the snapshot whether memory contents are missing.
   */
  private static boolean init = false;
  IObject object = null;


  public static String getName (IObject object)
  {
    init(object);

    String s = "";

    // If phd is true, no fields are read and the name is the empty string.
    if (! phd)
    {
      // A new formatter is built on each call, since SimpleDateFormat instances are not
      // thread-safe.
      DateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss.S yyyy");

      String startTime = df.format(new Date(getStartTime(object)));

      // With count 5 and data name ResponseTime, this yields "5 ResponseTime @" followed by the
      // formatted start time.
      s = new StringBuilder(String.valueOf(getCount(object))).append(" ").append(getDataName(object)).append(
          " @").append(startTime).toString();
    }

    return s;
  }

  public String resolve (IObject object)
  {
    return getName(object);
  }

  /**
   * Returns the count from StatisticImpl, or -1 if it is not set.
   */
  public static long getCount (IObject object)
  {
    Long s = null;
    
    try
    {
      s = MATHelper.resolveValueLong(object, "count");
      // A null field value becomes -1, so callers can tell an unset count from zero.
      if(s == null)
      {
        s = new Long(-1l);        
      }
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s.longValue();
  }

  public static String getDataName (IObject object)
  {
    String s = "";

    try
    {
      IObject dataInfo = (IObject) object.resolveValue("dataInfo");
      // With no dataInfo the result stays the empty string; otherwise the name is read one level
      // deeper.
      if (dataInfo != null)
      {
        IObject dataName = (IObject) dataInfo.resolveValue("name");

        s = dataName.getClassSpecificName();
      }
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s;
  }

  public static String getComment (IObject object)
  {
    String s = "";

    try
    {
      IObject dataInfo = (IObject) object.resolveValue("dataInfo");
      if (dataInfo != null)
      {
        IObject comment = (IObject) dataInfo.resolveValue("comment");

        s = comment.getClassSpecificName();
      }
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s;
  }

  public static String getUnit (IObject object)
  {
    String s = "";

    try
    {
      IObject dataInfo = (IObject) object.resolveValue("dataInfo");
      if (dataInfo != null)
      {
        IObject unit = (IObject) dataInfo.resolveValue("unit");

        s = unit.getClassSpecificName();
      }
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s;
  }

  public static long getStartTime (IObject object)
  {
    long startTime = -1;

    try
    {
      // The boxed Long is unboxed here; -1 remains only if resolveValue throws.
      startTime = (Long) object.resolveValue("startTime");
    }
    catch (SnapshotException e)
    {
      e.printStackTrace();
    }

    return startTime;
  }

  public static long getLastSampleTime (IObject object)
  {
    long startTime = -1;

    try
    {
      // Reads lastSampleTime the same way getStartTime reads startTime, with -1 left when the
      // lookup throws.
      startTime = (Long) object.resolveValue("lastSampleTime");
    }
    catch (SnapshotException e)
    {
      e.printStackTrace();
    }

    return startTime;
  }

  /**
   * Sets phd according to whether the snapshot looks like it lacks memory contents.
   */
  protected static void init (IObject o)
  {
    if (! init)
    {
      try
      {
        // phd becomes true when MATHelper judges that the snapshot probably lacks memory contents.
        phd = MATHelper.isProbablyMissingMemoryContents(o.getSnapshot());
      }
      catch (SnapshotException e)
      {
        e.printStackTrace();
      }

    }
  }
}
