package com.ibm.recordio.driver;

/**
 * Constants of the driver layer.
 */
public interface IConstants
{
}
