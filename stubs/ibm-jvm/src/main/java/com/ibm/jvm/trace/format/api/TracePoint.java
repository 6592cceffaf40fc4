/* Stand-in for the JVM's trace formatter API: only the members the project calls. */
package com.ibm.jvm.trace.format.api;

import java.math.BigInteger;

/**
 * One trace point read from a buffer: component, id, raw time stamp and parameters. The message
 * template comes from the message data the context was given (component.id=template lines).
 */
public class TracePoint {

	private final TraceThread thread;
	private final String component;
	private final int id;
	private final BigInteger rawTime;
	private final Object[] parameters;
	private final TraceContext context;

	TracePoint(TraceContext context, TraceThread thread, String component, int id, long rawTime, Object[] parameters) {
		this.context = context;
		this.thread = thread;
		this.component = component;
		this.id = id;
		this.rawTime = BigInteger.valueOf(rawTime);
		this.parameters = parameters;
	}

	public TraceThread getThread() {
		return thread;
	}

	public String getComponent() {
		return component;
	}

	public String getContainerComponent() {
		return component;
	}

	public int getID() {
		return id;
	}

	public Object[] getParameters() {
		return parameters;
	}

	public String getParameterFormattingTemplate() {
		return context.getTemplate(component, id);
	}

	public String getFormattedParameters() {
		String template = getParameterFormattingTemplate();
		if (template == null) {
			StringBuilder builder = new StringBuilder();
			for (Object parameter : parameters) {
				if (builder.length() > 0) {
					builder.append(' ');
				}
				builder.append(parameter);
			}
			return builder.toString();
		}
		StringBuilder builder = new StringBuilder();
		int next = 0;
		for (int i = 0; i < template.length(); i++) {
			char c = template.charAt(i);
			// Each conversion gets the parameter's plain toString text, with no width or radix
			// applied; the real formatter uses printf-style formatting.
			if (c == '%' && i + 1 < template.length() && template.charAt(i + 1) != '%' && next < parameters.length) {
				builder.append(parameters[next++]);
				i++;
				while (i < template.length() && !Character.isLetter(template.charAt(i))) {
					i++;
				}
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	public BigInteger getRawTime() {
		return rawTime;
	}

	public long getTimestampMillis() {
		return context.toMillis(rawTime.longValue());
	}

	public int getMicrosecondsCount() {
		return (int) ((rawTime.longValue() - context.getStartPlatform().longValue()) * 1000
				/ Math.max(1, context.getHighPrecisionResolution().longValue()) % 1000000);
	}

	public String getFormattedTime() {
		return new java.text.SimpleDateFormat("HH:mm:ss.SSS").format(new java.util.Date(getTimestampMillis())); //$NON-NLS-1$
	}

	/**
	 * Fixed here (no groups, level 1, type Event); the real formatter reads these for each trace
	 * point from its format data.
	 */
	public String[] getGroups() {
		return new String[0];
	}

	public int getLevel() {
		return 1;
	}

	public String getType() {
		return "Event"; //$NON-NLS-1$
	}
}
