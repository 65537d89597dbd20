// Stand-in for ShareSDK's Google+ platform: its name only (no sign-in server here).
package cn.sharesdk.google;

public class GooglePlus {
	public static final String NAME = "GooglePlus";
}
