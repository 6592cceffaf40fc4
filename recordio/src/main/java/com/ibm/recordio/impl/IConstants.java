package com.ibm.recordio.impl;

/**
 * Constants of the implementation helpers.
 */
public interface IConstants
{
}
