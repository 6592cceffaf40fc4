/*
 * Builds display names for range statistic objects in the form "<current> <data name> @<start
 * time>". It reuses the parent's data name, start time, shared phd flag and init. It differs from
 * the parent only in reading the current field instead of count.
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
 * {@link com.ibm.ws.pmi.stat.RangeStatisticImpl} classes.
 * 
 */
@Subject("com.ibm.ws.pmi.stat.RangeStatisticImpl")
public class PMIRangeStatisticImpl extends PMIStatisticImpl implements IClassSpecificNameResolver
{

  /**
   * Returns the current field only.
   * 
   * @param object
   * @return the current value
   */
  public static long getCount (IObject object)
  {
    Long s = null;

    try
    {
      s = MATHelper.resolveValueLong(object, "current");
    }
    catch (SnapshotException se)
    {
      se.printStackTrace();
    }

    return s.longValue();
  }

  public static String getName (IObject object)
  {
    // init has to run before phd is read, because phd is a shared static that is set from this
    // object's snapshot.
    init(object);

    String s = "";

    if (! phd)
    {
      DateFormat df = new SimpleDateFormat("EEE MMM d HH:mm:ss.S yyyy");

      long l = getStartTime(object);

      // With current 42 and data name PoolSize, the result is "42 PoolSize @" followed by the
      // formatted start time.
      s = new StringBuilder(String.valueOf(getCount(object))).append(" ").append(getDataName(object)).append(
          " @").append(df.format(new Date(l))).toString();
    }

    return s;
  }

  /** {@inheritDoc}  */
  @Override
  public String resolve (IObject object)
  {
    // Calls this class's static getName rather than the parent's, so the current field is shown
    // where the parent shows count.
    return getName(object);
  }

}
