// Stand-in for Google Play in-app billing: the purchases that the account owns and has not consumed.
package com.google.android.wallet;

import java.util.HashMap;

/**
 * Keeps no SKU details, unlike the library.
 */
public class Inventory {
	final HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

	public synchronized Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
