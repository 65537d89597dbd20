/*
 * Global settings and runtime state kept as public static fields that the SDK classes read and
 * write directly with no locking, so a value set by one component, such as the server id or the
 * web-page flag, is seen at once by the others.
 */
package com.talvilin.crystal.configuration;

import android.telephony.TelephonyManager;

public class TalviLinConfig {
	// 调试开关: checkIfDebug 打开, TalviLinUtils.printf 只在打开时输出
	public static boolean Game_Is_Debug = false;
	public static boolean Game_Is_First_Time_Enter_Game = true;
	public static boolean Game_Is_RegistrationEvent = false;
	// TalvilinOpenURL 打开网页期间为 true, processExitGame 此时不退出游戏
	public static boolean Game_Is_EnterWeb = false;

	public static TelephonyManager m_tm = null;
	public static TelephonyManager DE_manager = null;
	public static String android_id = "";

	/**
	 * Used by config type 17, whose answer is the MD5 hex of getSign() + data + this key, as
	 * GameFlowTest checks.
	 */
	public static String Game_App_Sign_Key = "YOUR_APP_SIGN_KEY";

	// 充值日志
	public static boolean Push_PayLogString = false;
	public static String PayLogString = "";
	public static boolean ifPayLog = false;
	public static String PHP_Url_Pay = "";
	public static String serverID = "";
	public static String cid = "";
	public static String adfrom = "";
	public static String clientVersion = "";
	public static String zone = "";

	// Payssion
	public static String Payssion_API_Key = "YOUR_PAYSSION_API_KEY";
	public static String Payssion_Secret_Key = "YOUR_PAYSSION_SECRET_KEY";
	/**
	 * The two arrays are parallel: entry i of the names is shown in the choice list and entry i of
	 * the ids is sent when it is tapped, so add or remove entries in both together.
	 */
	public static String[] Payssion_PM_ID = { "qiwi", "yamoney", "sberbank_ru", "alfaclick_ru" };
	public static String[] Payssion_PM_Name = { "QIWI Wallet", "Yandex.Money", "Sberbank", "Alfa-Click" };
}
