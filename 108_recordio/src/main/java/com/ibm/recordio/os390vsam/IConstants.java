package com.ibm.recordio.os390vsam;

public interface IConstants
{
}
