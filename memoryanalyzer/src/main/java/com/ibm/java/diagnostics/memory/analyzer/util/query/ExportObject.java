/*
 * Writes a text listing of the object graph reachable from one chosen object to a file, one line
 * per object, indented one space per level of outbound reference. execute opens the file
 * (overwriting it), resets the truncation flag and calls exportObject. exportObject recurses
 * depth-first with a shared visited set, so an object already in the set is not exported again and
 * cycles end. A call past maxDepth is skipped and triggers a closing note. Class objects are
 * recorded but not written, and Strings are written without following their references.
 */
package com.ibm.java.diagnostics.memory.analyzer.util.query;

import com.ibm.java.diagnostics.memory.analyzer.util.legacy.BasePlugin;
import com.ibm.java.diagnostics.memory.analyzer.util.legacy.MATHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.mat.query.IResult;
import org.eclipse.mat.query.annotations.Argument;
import org.eclipse.mat.query.annotations.Category;
import org.eclipse.mat.query.annotations.Help;
import org.eclipse.mat.query.annotations.Name;
import org.eclipse.mat.query.results.TextResult;
import org.eclipse.mat.snapshot.model.IObject;
import org.eclipse.mat.snapshot.registry.ClassSpecificNameResolverRegistry;
import org.eclipse.mat.util.IProgressListener;

@Name("Export Object")
@Category("IBM Extensions/Utilities")
@Help("Export an object graph as a textual representation to a file.\n\n")
public class ExportObject extends BasePlugin
{
  private static final String CLAZZ_STRING = String.class.getCanonicalName();

  @Argument(isMandatory=true, advice=Argument.Advice.SAVE)
  public File outputFile;

  @Argument(isMandatory=true)
  public IObject object;

  @Argument
  public int maxDepth = 100;

  @Argument(isMandatory=false)
  public boolean printAddresses = true;

  /**
   * Set by exportObject when any call exceeds maxDepth; read after the walk to append the note.
   */
  private boolean truncated;

  @Override
  public IResult execute(IProgressListener listener) throws Exception
  {
    ExportObject.Stats stats = new ExportObject.Stats();
    Set<IObject> set = new HashSet<IObject>();

    FileWriter fw = null;
    try
    {
      fw = new FileWriter(outputFile, false);
      BufferedWriter bw=null;
      try
      {
        bw = new BufferedWriter(fw);
        truncated = false;
        exportObject(set, bw, object, stats, "", 0);
        if (truncated)
        {
          bw.write("Some objects truncated due to max depth of " + maxDepth);
          bw.write(MATHelper.newline);
        }
        bw.flush();
      }
      finally
      {
        if (bw != null)
          bw.close();
      }
    }
    finally
    {
      if (fw != null)
        fw.close();
    }

    // stats.count counts the objects actually written, which excludes class objects and calls cut
    // off by depth.
    return new TextResult("Wrote " + stats.count + " objects to " + outputFile.getAbsolutePath(), true);
  }

  private void exportObject(Set<IObject> set, BufferedWriter writer, IObject obj, ExportObject.Stats stats,
    String indent, int depth) throws Exception
  {
    // The root is at depth 0, so with maxDepth 100 up to 101 levels are written, and a call at
    // depth 101 only sets the flag.
    if (depth > maxDepth)
    {
      truncated = true;
      return;
    }

    // The object is added to the visited set before the class-object check, so class objects
    // reached again are not revisited either.
    set.add(obj);

    if (MATHelper.isClassObject(obj))
      return;

    if (indent.length() > 0)
      writer.write(indent);

    String clazzName = MATHelper.getClassName(obj);

    stats.count++;
    if (printAddresses)
    {
      writer.write(obj.getDisplayName());
    }
    else
    {
      // Without addresses, a line shows the class name followed by the resolver's text when a
      // resolver produces one.
      String resolved = ClassSpecificNameResolverRegistry.resolve(obj);
      if (resolved == null)
        writer.write(clazzName);
      else
        writer.write(clazzName + " " + resolved);
    }
    writer.write(MATHelper.newline);

    // Don't descend into the references of Strings
    if (clazzName.equals(CLAZZ_STRING))
      return;

    // Referents already in the visited set are skipped, so only the first path that reaches an
    // object places it in the listing.
    for (int outbound : snapshot.getOutboundReferentIds(obj.getObjectId()))
    {
      IObject child = snapshot.getObject(outbound);
      if (!set.contains(child))
        exportObject(set, writer, child, stats, indent + " ", depth + 1);
    }
  }

  private class Stats
  {
    public int count;
  }
}
