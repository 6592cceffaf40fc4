package com.ibm.recordio.os390vsam;

/**
 * The constants of the z/OS VSAM driver: those of the base package.
 */
public interface IConstants extends com.ibm.recordio.IConstants
{
}
