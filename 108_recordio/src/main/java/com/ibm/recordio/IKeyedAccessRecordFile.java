package com.ibm.recordio;

/**
 * A record file whose records are reached by key. No driver here opens one; the factories
 * return null for it.
 */
public interface IKeyedAccessRecordFile
{
}
