// Stand-in for Payssion's payment request: the values that the game sets, shown by toString().
package com.payssion.android.sdk.model;

import java.io.Serializable;

public class PayRequest implements Serializable {
	private String apiKey;
	private String secretKey;
	private double amount;
	private String currency;
	private String description;
	private String trackId;
	private String payerEmail;
	private String payerName;
	private String pmId;

	public PayRequest setAPIKey(String apiKey) {
		this.apiKey = apiKey;
		return this;
	}

	public PayRequest setSecretKey(String secretKey) {
		this.secretKey = secretKey;
		return this;
	}

	public PayRequest setAmount(double amount) {
		this.amount = amount;
		return this;
	}

	public PayRequest setCurrency(String currency) {
		this.currency = currency;
		return this;
	}

	public PayRequest setDescription(String description) {
		this.description = description;
		return this;
	}

	public PayRequest setTrackId(String trackId) {
		this.trackId = trackId;
		return this;
	}

	public PayRequest setPayerEmail(String payerEmail) {
		this.payerEmail = payerEmail;
		return this;
	}

	public PayRequest setPayerName(String payerName) {
		this.payerName = payerName;
		return this;
	}

	public PayRequest setPMId(String pmId) {
		this.pmId = pmId;
		return this;
	}

	public String toString() {
		return "PayRequest{amount=" + amount + ", currency=" + currency + ", pm_id=" + pmId + ", description="
				+ description + ", track_id=" + trackId + ", payer_email=" + payerEmail + ", payer_name=" + payerName
				+ ", api_key=" + apiKey + "}";
	}
}
