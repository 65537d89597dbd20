// Stand-in for ShareSDK's Facebook platform: its name only (no sign-in server here).
package cn.sharesdk.facebook;

public class Facebook {
	public static final String NAME = "Facebook";
}
