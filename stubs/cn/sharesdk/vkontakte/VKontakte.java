// Stand-in for ShareSDK's VKontakte platform: its name only (no sign-in server here).
package cn.sharesdk.vkontakte;

public class VKontakte {
	public static final String NAME = "VKontakte";
}
