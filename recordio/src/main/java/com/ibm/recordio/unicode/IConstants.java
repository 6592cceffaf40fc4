package com.ibm.recordio.unicode;

/**
 * The constants of the File I/O records driver: those of the base package.
 */
public interface IConstants extends com.ibm.recordio.IConstants
{
}
