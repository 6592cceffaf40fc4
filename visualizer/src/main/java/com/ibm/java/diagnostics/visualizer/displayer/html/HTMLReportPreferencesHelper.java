/*
 * Reads two boolean HTML-report preferences from the shared core displayer preference store, using
 * the key constants declared here. initializeDefaults writes the defaults into a given store:
 * tuple statistics shown, and single plot off.
 */
package com.ibm.java.diagnostics.visualizer.displayer.html;

import com.ibm.java.diagnostics.visualizer.coredisplayers.CoreDisplayersPreferenceInitalizer;
import com.ibm.java.diagnostics.visualizer.impl.preferences.SmartPreferences;

public class HTMLReportPreferencesHelper
{
   public final static String SHOW_STATS = "HTMLReportPreferencesHelperShowStats";
   public final static String ONE_PLOT_ONLY = "HTMLReportPreferencesHelperSinglePlot";

   public final static boolean SHOW_STATS_DEFAULT = true;
   public final static boolean ONE_PLOT_ONLY_DEFAULT = false;

   /**
    * Taken from the core displayer preference initializer when each helper is built, so all
    * helpers read the same store.
    */
   private SmartPreferences preferences = CoreDisplayersPreferenceInitalizer.getInstance().getPreferences();

   public boolean getShowTupleStats()
   {
      return this.preferences.getBoolean(SHOW_STATS);
   }

   /**
    * @return the value of the single plot preference
    */
   public boolean getOnePlotOnly()
   {
      return this.preferences.getBoolean(ONE_PLOT_ONLY);
   }

   /**
    * Static so that preference setup can seed defaults without creating a helper.
    */
   public static void initializeDefaults(SmartPreferences preferences)
   {
      preferences.setValue(SHOW_STATS, SHOW_STATS_DEFAULT);
      preferences.setValue(ONE_PLOT_ONLY, ONE_PLOT_ONLY_DEFAULT);
   }
}
