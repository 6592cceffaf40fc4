package com.ibm.java.diagnostics.healthcenter.vmControl.data;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TracePointEntry is a class that encapsulates a tracepoint ID string, which supports leading zeros
 * on the minor tracepoint IDs, and that provides functionality for comparing, normalizing and
 * validating tracepoint IDs according to the rules of equivalence between representations where
 * leading zeros are involved. (Only if the minor ID consists entirely of zeros must one be left.)
 */
public class TracePointEntry implements Comparable<TracePointEntry>
{
	private static final String EMPTY_STRING = "".intern();

	/**
	 * Matches the run of zeros right after a dot, leaving one zero if the minor ID is all zeros;
	 * for example "j9vm.0042" becomes "j9vm.42" and "j9vm.000" becomes "j9vm.0".
	 */
	private static final String LEADING_ZERO_REGEX = "(?<=\\.)\\b[0]+(?=([1-9][\\d]*)|[0]\\b)";
	private static final Pattern LEADING_ZERO_TRACEPOINT_NUMBER_PATTERN = Pattern.compile(LEADING_ZERO_REGEX);
	private static final String TRACE_COMPONENT_REGEX = "\\b([\\w]+)\\b";
	private static final String TRACE_IDENTIFIER_REGEX = "\\.\\b([\\d]+)\\b";
	/**
	 * A component word, optionally followed by a dot and a numeric minor ID, as groups 1 and 2.
	 */
	private static final Pattern TRACE_SPECIFICATION = Pattern.compile(TRACE_COMPONENT_REGEX + "(?:" + TRACE_IDENTIFIER_REGEX + ")?");
	
	private String tracePointId;
	private boolean isEnabled;
	
	private static final Comparator<String> comparator;
	
	static
	{
		comparator = createTracePointIdComparator();
	}
	
	/**
	 * This constructor creates a new TracePointEntry to represent the specified tracepoint ID
	 * with specified enable/disable state, compensating for potential leading zeros in the minor tracepoint
	 * ID part, if available. (A single trailing zero in a minor tracepoint ID is deemed to be
	 * significant and is therefore preserved.)
	 * 
	 * @param tracePointId The tracepoint ID in question
	 * @param state The initial enable/disable state for the tracepoint entry.
	 */
	public TracePointEntry(String tracePointId, boolean state)
	{
		this.tracePointId = tracePointId;
		this.isEnabled = state;
		// The stored ID is always the normalized form, so equals and hashCode compare normalized
		// strings.
		this.tracePointId = normalizeTracePointSpecification(tracePointId);
	}
	
	/**
	 * Answers the normalized tracepoint ID represented by this TracePointEntry.
	 * 
	 * @return The tracepoint ID String
	 */
	public String getTracePointId()
	{
		return tracePointId;
	}
	
	/**
	 * Sets the enable/disable state of this tracepoint entry.
	 * 
	 * @param isEnabled Tracepoint enabled state
	 */
	public void setEnabled(boolean isEnabled)
	{
		this.isEnabled = isEnabled;
	}
	
	/**
	 * Answers the enable/disable state of this entry.
	 * 
	 * @return The enabled/disable state
	 */
	public boolean isEnabled()
	{
		return this.isEnabled;
	}
	
	public static String normalizeTracePointSpecification(String tracePointId)
	{
		final Matcher m = LEADING_ZERO_TRACEPOINT_NUMBER_PATTERN.matcher(tracePointId);
		
		if (m.find())
		{
			// Only the first match is replaced; a spec holds at most one minor ID.
			return m.replaceFirst(EMPTY_STRING);
		}
		
		return tracePointId;
	}
	
	public static boolean isValidTracePointSpecification(String tracePointSpec)
	{
		boolean isValid = true;
		
		// An empty spec is rejected before matching.
		if (tracePointSpec.isEmpty())
		{
			isValid = false;
		}
		else
		{
			final Matcher m = TRACE_SPECIFICATION.matcher(tracePointSpec);
			
			if (!m.matches())
			{
				isValid = false;
			}
		}

		return isValid;
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		return this.getTracePointId();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object o)
	{
		int comparisonResult;
		
		if (o instanceof TracePointEntry)
		{
			comparisonResult = TracePointEntry.getTracePointIdComparator().compare(this.getTracePointId(), 
					((TracePointEntry) o).getTracePointId()
			);
			
			if (comparisonResult == 0)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode()
	{
		// Hashes the normalized string; equals can also hold where the comparator parses the same
		// number from differently written IDs.
		return this.getTracePointId().hashCode();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Comparable#compareTo(java.lang.Object)
	 */
	@Override
	public int compareTo(TracePointEntry o)
	{
		return TracePointEntry.getTracePointIdComparator().compare(
				this.getTracePointId(),
				o.getTracePointId()
		);
	}
	
	public static Comparator<String> getTracePointIdComparator()
	{
		return TracePointEntry.comparator;
	}
	
	private static Comparator<String> createTracePointIdComparator()
	{
		Comparator<String> comparator = new Comparator<String>()
		{
			@Override
			public int compare(String object1, String object2)
			{
				int id1, id2;
				String component1, component2, n;
				Matcher m;
				
				id1 = -1;
				id2 = -1;
				// A string that does not match the pattern is compared whole, with -1 as its ID.
				component1 = object1;
				m = TRACE_SPECIFICATION.matcher(component1);
				
				if (m.matches())
				{
					// groupCount() reflects the pattern, not the input, so both branches always
					// run; group(2) is null when no minor ID is present.
					if (m.groupCount() > 0)
					{
						component1 = m.group(1);
					}
					
					if (m.groupCount() > 1)
					{
						n = m.group(2);
						
						try
						{
							// A null or too-large number falls back to -1, the same value as no
							// minor ID at all.
							id1 = Integer.valueOf(n);
						}
						catch (NumberFormatException e)
						{
							id1 = -1;
						}
					}
				}
				
				component2 = object2;
				m.reset(component2);
				
				if (m.matches())
				{
					if (m.groupCount() > 0)
					{
						component2 = m.group(1);
					}
					
					if (m.groupCount() > 1)
					{
						n = m.group(2);
						
						try
						{
							id2 = Integer.valueOf(n);
						}
						catch (NumberFormatException e)
						{
							id2 = -1;
						}
					}
				}
					
				// Ordered by component name first, then numerically by minor ID, so "a.9" sorts
				// before "a.10".
				final int componentComparison = component1.compareTo(component2);
				if (componentComparison != 0)
				{
					return componentComparison;
				}
				else if (id1 < id2)
				{
					return -1;
				}
				else if (id1 == id2)
				{
					return 0;
				}
				else
				{
					return 1;
				}
			}
		};
			
		return comparator;
	}
}
