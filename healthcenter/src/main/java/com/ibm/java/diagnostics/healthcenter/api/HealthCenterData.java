/*
 * Recommendation strings grouped as critical, warning, informational, healthy or all, plus a call
 * that starts notification.
 */
package com.ibm.java.diagnostics.healthcenter.api;

public interface HealthCenterData {

	public String[] getAllRecommendations();

	public String[] getCriticalRecommendations();

	public String[] getHealthyRecommendations();

	public String[] getInformationalRecommendations();

	public String[] getWarningRecommendations();

	public void startNotifying();
}
