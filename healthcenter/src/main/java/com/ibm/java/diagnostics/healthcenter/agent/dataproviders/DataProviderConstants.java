package com.ibm.java.diagnostics.healthcenter.agent.dataproviders;

/**
 * Constants shared by the data providers that report their own source details.
 */
public interface DataProviderConstants {
}
