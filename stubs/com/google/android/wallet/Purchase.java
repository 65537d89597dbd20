// Stand-in for Google Play in-app billing: a purchase, read from the purchase JSON that Play signs.
package com.google.android.wallet;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	private final String originalJson;
	private final String signature;
	private final String sku;
	private final String developerPayload;

	/**
	 * Reads only productId and developerPayload; the library also keeps itemType, the order ID and
	 * the token.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
		this.originalJson = jsonPurchaseInfo;
		this.signature = signature;
		JSONObject o = new JSONObject(jsonPurchaseInfo);
		this.sku = o.optString("productId");
		this.developerPayload = o.optString("developerPayload");
	}

	public String getSku() {
		return sku;
	}

	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getSignature() {
		return signature;
	}

	public String toString() {
		return originalJson;
	}
}
