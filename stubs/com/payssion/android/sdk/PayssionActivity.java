// Stand-in for the Payssion payment screen. No payment service here: it answers unpaid, finishing at
// once with RESULT_CANCELED.
package com.payssion.android.sdk;

import android.app.Activity;
import android.os.Bundle;

public class PayssionActivity extends Activity {
	public static final String ACTION_REQUEST = "request";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		finish();
	}
}
