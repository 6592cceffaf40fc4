package com.ibm.java.diagnostics.visualizer.impl.axes;

public class NumberFormatter {

  // above this thresh hold no decimal places are needed
  private final static double ROUNDING_THRESHOLD = 100.0;
  
  // above this threshhold only one decimal place is needed
  private final static double SECOND_ROUNDING_THRESHOLD = 10.0; 

  /** 
   * Return the given number as a String, keeping fewer decimal places as the number grows
   *
   */
  public static String prettyString(double num) {
    String answer;
    
    // For example, 3.14159 gives "3.14", 42.37 gives "42.4", and 1234.6 gives "1235"; negative
    // numbers always take the two decimal place branch.
    if(num < SECOND_ROUNDING_THRESHOLD) {
      // preserve 2 decimal places
      double roundedNum = Math.round(num * 100) / 100.0;
      answer = String.valueOf(roundedNum);
    } else if(num < ROUNDING_THRESHOLD) {
      // preserve 1 decimal place
      double roundedNum = Math.round(num * 10) / 10.0;
      answer = String.valueOf(roundedNum);
    } else {
      // discard all decimal places
      answer = String.valueOf(Math.round(num));
    }
    
    return answer;
  }
  
}
