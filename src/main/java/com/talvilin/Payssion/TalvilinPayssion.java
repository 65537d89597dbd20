/*
 * Builds a PayRequest from the split payment fields and the configured keys, then opens the SDK's
 * PayssionActivity from the game's activity; the result is handled by that activity, not returned
 * here.
 */
package com.talvilin.Payssion;

import android.content.Intent;

import com.payssion.android.sdk.PayssionActivity;
import com.payssion.android.sdk.model.PayRequest;
import com.talvilin.crystal.configuration.TalviLinConfig;
import com.talvilin.google.masterasnov.TalviLinActivity;

public class TalvilinPayssion {
	private static TalvilinPayssion instance = null;

	public static TalvilinPayssion getInstance() {
		if (instance == null) {
			instance = new TalvilinPayssion();
		}
		return instance;
	}

	/**
	 * Starts a Payssion payment. payMSG fields: 0 amount, 1 currency, 2 description, 3 order id,
	 * 4 payer email, 5 payer name, 6 to 10 the game's own (not read here), 11 the payment method id.
	 */
	public void toPayssion(String[] payMSG) {
		// The array needs at least 12 entries or reading index 11 throws, and a non-numeric field
		// 0 makes Double.parseDouble throw before any screen opens.
		PayRequest request = new PayRequest().setAPIKey(TalviLinConfig.Payssion_API_Key)
				.setSecretKey(TalviLinConfig.Payssion_Secret_Key).setAmount(Double.parseDouble(payMSG[0]))
				.setCurrency(payMSG[1]).setDescription(payMSG[2]).setTrackId(payMSG[3]).setPayerEmail(payMSG[4])
				.setPayerName(payMSG[5]).setPMId(payMSG[11]);
		// The intent is created on TalviLinActivity's instance, so that activity must exist when a
		// payment starts.
		Intent intent = new Intent(TalviLinActivity.getInstance(), PayssionActivity.class);
		intent.putExtra(PayssionActivity.ACTION_REQUEST, request);
		TalviLinActivity.getInstance().startActivity(intent);
	}
}
