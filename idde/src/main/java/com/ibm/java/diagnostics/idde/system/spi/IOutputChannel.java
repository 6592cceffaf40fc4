package com.ibm.java.diagnostics.idde.system.spi;

/**
 * Receives the text a session prints: command output, prompts, echoed input and errors.
 */
public interface IOutputChannel {

	public void print(String outputString);

	public void printPrompt(String prompt);

	public void println(String outputString);

	public void error(String outputString);

	public void error(String msg, Exception e);

	/**
	 * Echoes a line of input together with its prompt and the time it was entered.
	 */
	public void printInput(long timestamp, String prompt, String outputString);

	public void flush();

	public void close();
}
