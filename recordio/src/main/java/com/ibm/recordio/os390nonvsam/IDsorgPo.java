package com.ibm.recordio.os390nonvsam;

/**
 * Marks a partitioned organization (PO) data set: a directory of members.
 */
public interface IDsorgPo
  extends IConstants
{
}
