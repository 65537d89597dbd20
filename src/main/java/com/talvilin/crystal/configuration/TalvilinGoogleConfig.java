/*
 * Google Play settings: the key handed to the expansion-file downloader, the product list, and the
 * account and user id recorded when the game is entered.
 */
package com.talvilin.crystal.configuration;

public class TalvilinGoogleConfig {
	public static String googleWalletPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
	// 商品 SKU 与其美元价格, 顺序一一对应
	public static String[] productID = { "com.talvilin.gold60", "com.talvilin.gold300", "com.talvilin.gold980" };
	public static String[] ProductUSD = { "0.99", "4.99", "14.99" };
	public static String Game_Account = "";
	public static String Game_UserID = "";
}
