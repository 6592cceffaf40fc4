package com.ibm.java.diagnostics.visualizer.impl.axes;

import com.ibm.java.diagnostics.visualizer.data.axes.Axis;

/**
 * <p>
 * An abstract base implementation of {@link Axis}.  This class provides the axis metadata (id, label, units, type) for the {@link AxisPairImpl}
 * X and Y axes.
 * </p>
 * <ul>
 * <li>Holds metadata about an Axis that does not depend on the data being displayed. </li>
 * <li>Has axis label for use in the x/y axes captions. </li>
 * </ul>
 */
public abstract class AxisImpl implements Axis {

    private final String id;
	private final String baseUnits;
	private final String baseLabel;
	private final int type;
	
	private static final String CLOSE_PARENTHESIS = ")"; //$NON-NLS-1$
	private static final String OPEN_PARENTHESIS = " ("; //$NON-NLS-1$

	public AxisImpl(String id, String label, String baseUnits, int type) {
	  this.id = id;
		this.baseUnits = baseUnits;
		this.baseLabel = label;
		this.type = type;
	}

	/* (non-Javadoc)
	 * @see com.ibm.java.diagnostics.visualizer.data.axes.Axis#getBaseUnitName()
	 */
	public String getBaseUnitName() {
		return baseUnits;
	}

	public int getType() {
		return type;
	}
	
	public String getLabel () {
		return baseLabel;
	}
	
	@Override
	public boolean equals(Object object) {
		
		boolean equal = true;

		if(this == object) {
			equal = true;
		} else if(!(object instanceof AxisImpl)) {
			equal = false;
		} else {
			AxisImpl axis = (AxisImpl)object;

			if(type != axis.type) {
				equal = false;
			} else if(baseLabel != null && !baseLabel.equals(axis.baseLabel)) {
				equal = false;
			} else if(baseUnits != null && !baseUnits.equals(axis.baseUnits)) {
				equal = false;
			} else {
				equal = true;            
			}
		}

		return equal;

	}

	@Override
	public int hashCode() {

		// Throws NullPointerException if the label or units are null, even though equals accepts
		// nulls.
		return baseLabel.hashCode() ^ baseUnits.hashCode();

	}

  
  @Override
  public String toString()
  {
    String unitsString;
    switch (type) {
      // Type 1 shows only the label. Every other type shows "label (units)", for example "Heap
      // (MB)".
      case 1:
        // labels are meaningful in their own right
        unitsString = baseLabel;
        break;

      default:
        unitsString = baseLabel + OPEN_PARENTHESIS + baseUnits + CLOSE_PARENTHESIS;
        break;
    }
    return unitsString;
  }

  public String getID() {
    return id;
  }

}
