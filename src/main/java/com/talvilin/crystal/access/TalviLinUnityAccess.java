/*
 * A lazily created singleton wrapping UnitySendMessage, used by the other SDK classes for login
 * results, messages and the "<type>@callback@<value>" answers of OnGetSDKConfigCallBack.
 */
package com.talvilin.crystal.access;

import com.unity3d.player.UnityPlayer;

/**
 * Sends each call back to Unity: the method of the SDK's game object that has the same name, with
 * the call's text ("" when it has none).
 */
public class TalviLinUnityAccess {
	/**
	 * The Unity scene must hold a game object with exactly this name and receiver methods named
	 * like the methods below, or the messages have no receiver.
	 */
	public static final String Unity_GameObject = "TalviLinSDK";
	private static TalviLinUnityAccess instance = null;

	public static TalviLinUnityAccess getInstance() {
		if (instance == null) {
			instance = new TalviLinUnityAccess();
		}
		return instance;
	}

	/**
	 * Every callback goes through here, and the two callbacks without data pass "" because each
	 * message carries a string.
	 */
	private void send(String method, String msg) {
		UnityPlayer.UnitySendMessage(Unity_GameObject, method, msg);
	}

	public void OnSDKInitFinishCallBack(String msg) {
		send("OnSDKInitFinishCallBack", msg);
	}

	public void ShowLoginScreen(String msg) {
		send("ShowLoginScreen", msg);
	}

	public void OnLoginCallBack(String msg) {
		send("OnLoginCallBack", msg);
	}

	public void OnLogoutCallBack() {
		send("OnLogoutCallBack", "");
	}

	public void OnSDKVersionUpdateFinishCallBack() {
		send("OnSDKVersionUpdateFinishCallBack", "");
	}

	public void showMessage(String msg) {
		send("showMessage", msg);
	}

	public void OnGetSDKConfigCallBack(String msg) {
		send("OnGetSDKConfigCallBack", msg);
	}

	public void onGooglePayOrderIDCallBack(String msg) {
		send("onGooglePayOrderIDCallBack", msg);
	}
}
