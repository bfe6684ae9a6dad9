/*
 * Describes one subscription package read from JSON and exposes it read-only: with no setters,
 * Jackson fills the annotated fields directly and the getters only return them.
 */
package melnevex.lib.ookbeeme.service.audioapi;

import org.codehaus.jackson.annotate.JsonIgnoreProperties;
import org.codehaus.jackson.annotate.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown=true)
public class AudioRetrievePackagesInfo {

	@JsonProperty("subscriptionPlanCode")
	String subscriptionPlanCode;
	@JsonProperty("subscriptionPlanDescription")
	String subscriptionPlanDescription;
	@JsonProperty("isAutoRenewal")
	boolean isAutoRenewal;
	/**
	 * Dates stay as the raw strings from the server; nothing here parses them or checks that the
	 * start comes before the end.
	 */
	@JsonProperty("startDateUtc")
	String startDateUtc;
	@JsonProperty("endDateUtc")
	String endDateUtc;
	/**
	 * A missing quotaDayCount or subscriptionId key leaves the value at 0.
	 */
	@JsonProperty("quotaDayCount")
	int quotaDayCount;
	@JsonProperty("subscriptionId")
	int subscriptionId;

	public String getSubscriptionPlanCode() {
		return subscriptionPlanCode;
	}

	public String getSubscriptionPlanDescription() {
		return subscriptionPlanDescription;
	}

	public boolean isAutoRenewal() {
		return isAutoRenewal;
	}

	public String getStartDateUtc() {
		return startDateUtc;
	}

	public String getEndDateUtc() {
		return endDateUtc;
	}

	public int getQuotaDayCount() {
		return quotaDayCount;
	}

	public int getSubscriptionId() {
		return subscriptionId;
	}

	/**
	 * Prints all seven fields.
	 */
	@Override
	public String toString() {
		return "AudioRetrievePackagesInfo [subscriptionPlanCode=" + subscriptionPlanCode + ", subscriptionPlanDescription=" + subscriptionPlanDescription + ", isAutoRenewal=" + isAutoRenewal
				+ ", startDateUtc=" + startDateUtc + ", endDateUtc=" + endDateUtc + ", quotaDayCount=" + quotaDayCount + ", subscriptionId=" + subscriptionId + "]";
	}
}
