/*
 * Holds the menu category shared by the Maximo queries below.
 */
package com.ibm.java.diagnostics.memory.analyzer.maximo;

public class MaximoUtilities {
  public static final String MENU_NAME = "IBM Extensions/Maximo";
}
