/*
 * Structured string data exposing its recommendations, either as one set or filtered by Status.
 */
package com.ibm.java.diagnostics.common.datamodel.data;
import java.util.Set;

public interface Recommendations extends StructuredStringData {

	public Set<StringData> getAllRecommendations();

	public String[] getRecommendations(Status status);
}
