/*
 * Provides the shared formatting half of a unit converter. format passes a value through the
 * subclass's convert and then its single-argument formatUnconverted. The WithUnits variants join
 * that text with the definition's unit name through a MessageFormat pattern. Unit names come from
 * getDefinition, which subclasses supply.
 */
package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter;

import java.text.MessageFormat;
import java.text.NumberFormat;

public abstract class AbstractUnitConverter implements UnitConverter {
  private NumberFormat _numberFormat = NumberFormat.getInstance();
  private static final String DEFAULT_FORMAT_WITH_UNITS_PATTERN = "{0} {1}"; //$NON-NLS-1$

  /* (non-Javadoc)
   * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter#format(double)
   */
  public final String format(double number) {
    return formatUnconverted(convert(number));
  }

  /* (non-Javadoc)
   * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter#formatWithUnits(double)
   */
  public final String formatWithUnits(double number) {
    // With the default pattern {0} {1}, a converted text of 1.5 and a unit name of MB give "1.5
    // MB".
    return MessageFormat.format(getFormatWithUnitsPattern(), format(number), getUnitName());
  }

  /* (non-Javadoc)
   * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter#formatUnconvertedWithUnits(double)
   */
  public final String formatUnconvertedWithUnits(double number) {
    return MessageFormat.format(getFormatWithUnitsPattern(), formatUnconverted(number), getUnitName());
  }

  public final String getBaseUnitName() {
    return getDefinition().getBaseUnitName();
  }

  public final String getUnitName() {
    return getDefinition().getUnitName();
  }

  /* (non-Javadoc)
   * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter#parseUnconverted(java.lang.String)
   */
  public double parseUnconverted(String number) {
    try {
      // Unparseable text yields 0 rather than an exception, so a caller gets the same result as
      // for a real zero.
      double answer = Double.parseDouble(number);
      return answer;
    } catch (NumberFormatException e) {
    	return 0;
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.java.diagnostics.visualizer.data.axes.UnitConverter#formatUnconverted(double, int)
   */
  public String formatUnconverted(double number, int fractionDigits) {
    // Minimum and maximum are set equal so the output has exactly fractionDigits decimals, e.g.
    // 3.14159 with 2 gives 3.14 in the default locale; these settings stay on the shared formatter
    // afterwards.
    _numberFormat.setMinimumFractionDigits(fractionDigits);
    _numberFormat.setMaximumFractionDigits(fractionDigits);
    return _numberFormat.format(number);
  }

  protected String getFormatWithUnitsPattern() {
    return DEFAULT_FORMAT_WITH_UNITS_PATTERN;
  }

}
