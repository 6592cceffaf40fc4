package com.ibm.recordio;

/**
 * Selects names of the entries of a directory.
 */
public interface INameArrayFilter
{
   /** The names of the entries of dir this filter accepts. */
   String[] select(IDirectory dir);
}
