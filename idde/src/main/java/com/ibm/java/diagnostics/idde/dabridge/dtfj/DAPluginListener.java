/*
 * Collects one DAPluginConfig for each scanned class whose name SupportedAnalyzers knows, passing
 * along its mapped command name. Only scanComplete does work; the other visitor callbacks are
 * empty.
 */
package com.ibm.java.diagnostics.idde.dabridge.dtfj;

import com.ibm.java.diagnostics.idde.dabridge.SupportedAnalyzers;
import com.ibm.java.diagnostics.utils.plugins.ClassInfo;
import com.ibm.java.diagnostics.utils.plugins.ClassListener;
import com.ibm.java.diagnostics.utils.plugins.Entry;
import com.ibm.java.diagnostics.utils.plugins.PluginConfig;

import java.util.HashSet;
import java.util.Set;

public class DAPluginListener implements ClassListener
{

  // leave these unimplemented
  public void visit(int version, int access, String name, String signature,
      String superName, String[] interfaces)
  {}

  public void visit(ClassInfo info)
  {}

  public void visitAnnotation(String classname, boolean visible)
  {}

  public void visitAnnotationValue(String name, Object value)
  {}

  public DAPluginListener()
  {

  }

  /* The set of analyzer plugins discovered */
  private final Set<PluginConfig> plugins = new HashSet<PluginConfig>();

  /**
   * Casts the entry data to ClassInfo, so an entry carrying other data throws ClassCastException;
   * unsupported class names are ignored.
   */
  public void scanComplete(Entry entry)
  {
    ClassInfo info = (ClassInfo) entry.getData();
    String cname = info.getClassname();
    if (SupportedAnalyzers.isSupported(cname)) {
      DAPluginConfig config = new DAPluginConfig(entry, SupportedAnalyzers.getCommandName(cname));
      plugins.add(config);
    }
  }

  public Set<PluginConfig> getPluginList()
  {
    // Returns the internal set itself, so later scans keep adding to what a caller holds.
    return plugins;
  }
}
