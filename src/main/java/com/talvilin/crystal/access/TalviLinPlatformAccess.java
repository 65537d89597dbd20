/*
 * Bridges the game engine's calls to Android services: login screens, payment routing, checking
 * and consuming Google purchases, GCM push registration, social sharing and a large string-keyed
 * configuration dispatcher. Callers reach it through the lazily created singleton. Most entry
 * points log, update static flags in TalviLinConfig and TalvilinGoogleConfig, and post to the UI
 * thread of the TalviLinActivity instance for anything that starts activities. processSDKInit runs
 * first because it stores the telephony handle and Android ID and starts push registration.
 * Payment events go through writePayLog, which buffers text until Push_PayLogString is set and
 * then posts the batch to the URL set by getSDKConfig type 44, with ids that processEnterGame
 * fills in.
 */
package com.talvilin.crystal.access;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.widget.Toast;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.google.GooglePlus;
import cn.sharesdk.vkontakte.VKontakte;

import com.google.android.gcm.GCMRegistrar;
import com.google.android.wallet.Purchase;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talvilin.Payssion.TalvilinPayssion;
import com.talvilin.Payssion.PaysionTypeChoiceActivity;
import com.talvilin.crystal.configuration.TalviLinConfig;
import com.talvilin.crystal.configuration.TalvilinGoogleConfig;
import com.talvilin.crystal.utils.TalviLinUtils;
import com.talvilin.crystal.utils.TalvilinCheckProcess;
import com.talvilin.crystal.utils.TalvilinOpenURL;
import com.talvilin.crystal.utils.TalvilinStatistical;
import com.talvilin.google.masterasnov.TalviLinActivity;
import com.talvilin.google.obb.downloader.UnityDownloaderOBB;
import com.talvilin.sharesdk.TalvilinShareSDK;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class TalviLinPlatformAccess {
	
	
	/**
	 * Single shared instance, created on the first getInstance call and kept for the life of the
	 * process.
	 */
	private static TalviLinPlatformAccess instance = null;
	/**
	 * Holds the running GCM unregistration task so processExitSDK can cancel it; onPostExecute
	 * clears it when the task finishes.
	 */
	private AsyncTask<Void, Void, Void> mRegisterTask;
	/**
	 * Sender id passed to GCMRegistrar.register when no registration id is stored yet.
	 */
	public static String Game_Google_SenderID = "YOUR_GCM_SENDER_ID";
	public static TalviLinPlatformAccess getInstance() {
		if (instance == null) {
			instance = new TalviLinPlatformAccess();
		}
		return instance;
	}
	

//--------------------------1 SDK活动-----------------------------------------------------------

	public void onResume() {
		TalviLinUtils.getInstance().printf("onResume()");
	}
	
	public void onPause() {
		TalviLinUtils.getInstance().printf("onPause()");
	}
	
	
	public void processSDKInit(final Bundle bundle) {		
		// The telephony handle and Android ID go into shared config before anything else, so later
		// calls can read them.
		TalviLinConfig.m_tm = (TelephonyManager)TalviLinActivity.getInstance().getApplication().getSystemService(Context.TELEPHONY_SERVICE);	
		TalviLinConfig.android_id = Settings.Secure.getString(TalviLinActivity.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

		TalviLinUtils.getInstance().printf("processSDKInit(final Bundle bundle)");
		
		// Unity is signalled with code "0" before the push registration, OBB download and ShareSDK
		// setup below are started.
		TalviLinUnityAccess.getInstance().OnSDKInitFinishCallBack("0");//初始化完成

		//GCM推送注册
		gcmRegisteredDeviceOnServer();
		//google OBB下载
		UnityDownloaderOBB.getInstance().startDownloaderOBB();
		//初始化ShareSDK
		TalvilinShareSDK.getInstance().shareInit();
		TalviLinUtils.getInstance().loadSign();
	}
	
	public int processSDKVersionUpdate() {
		TalviLinUtils.getInstance().printf("processSDKVersionUpdate()");
		
		// isSDKUpdate is fixed at false, so the method always takes the else branch and returns 2.
		boolean isSDKUpdate = false;
		
		int returnValue = 0;
		if (isSDKUpdate == true) {
			returnValue = 1;
			TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
				@Override
                public void run() {
					
				}
			});
		} else {
			returnValue = 2;
		}	
		
		return returnValue;
	}
	

	public void processSDKLogin() {
		TalviLinUtils.getInstance().printf("processSDKLogin()");
		
		// Cleared before the login screen, so only a later processEnterCreationRole call marks
		// this session as creating a new role.
		TalviLinConfig.Game_Is_RegistrationEvent = false;
		
		TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
		    public void run() {
		    	// The login screen is opened on the UI thread because it is triggered from engine
		    	// calls that may arrive on another thread.
		    	TalviLinUnityAccess.getInstance().ShowLoginScreen("2_VK login_FB login");
		    }
		});
	}
	
	//切换账号用
	public void processSDKReLogin(final int isSwitch) {
		TalviLinUtils.getInstance().printf("processSDKReLogin()");
		
		TalviLinConfig.Game_Is_RegistrationEvent = false;
		
		TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
			@Override
		    public void run() {
		    	// Both branches pass the same option string, so isSwitch does not change what is
		    	// shown.
		    	if (isSwitch == 0) {
		    		
		    		TalviLinUnityAccess.getInstance().ShowLoginScreen("2_VK login_FB login");
		    	} else { 
		    		
		    		TalviLinUnityAccess.getInstance().ShowLoginScreen("2_VK login_FB login");
		    	}
		    }
		});
	}
	
	public void processGameRetureLoginScreen() {
		TalviLinConfig.Game_Is_RegistrationEvent = false;
		// Re-arming the first-entry flag lets the next processEnterGame parse account data again;
		// without it, a second login in the same process would keep the previous account, server
		// and cid values.
		TalviLinConfig.Game_Is_First_Time_Enter_Game = true;
		TalviLinUtils.getInstance().printf("processGameRetureLoginScreen()");
		
	}
	

	public void processEnterCreationRole() {
		TalviLinConfig.Game_Is_RegistrationEvent = true;
		TalviLinUtils.getInstance().printf("processEnterCreationRole()");
		
	}
	
	public void processEnterGame(String accountMSG) {
		// Parses the underscore-separated account message only on the first entry after a login
		// and needs at least 7 fields. Example: "acc_x_123_y_1_s5_z" sets Game_Account "acc",
		// Game_UserID and cid "123", and serverID "s5". A field that itself contains "_" shifts
		// every later index.
		if (TalviLinConfig.Game_Is_First_Time_Enter_Game == true ) {
			// The flag is cleared before validation, so a null or short message still uses up the
			// one-time entry until processGameRetureLoginScreen sets the flag again.
			TalviLinConfig.Game_Is_First_Time_Enter_Game = false;
			if (accountMSG == null || accountMSG.length() < 1) {
				TalviLinUtils.getInstance().DebugErrorLog("processEnterGame( accountMSG) accountMSG is null");
			} else {
				
				String[] accountArray = accountMSG.split("_");
				if(accountArray.length < 7)
				{
					TalviLinUtils.getInstance().DebugErrorLog("processEnterGame( accountMSG) accountMSG is error");
				}
				else 
				{
					if(TalviLinConfig.Game_Is_RegistrationEvent == true && accountArray[4].equals("1") == true)
					{
					}
					TalvilinGoogleConfig.Game_Account = accountArray[0];
					TalvilinGoogleConfig.Game_UserID =  accountArray[2];
					TalviLinConfig.serverID = accountArray[5];
					TalviLinConfig.cid = accountArray[2];
					// The purchase check runs after the account and server ids are stored, so pay
					// logs sent from it carry these values.
					checkUpGoogleWalletPay();//检查Google支付库存
					TalviLinUtils.getInstance().printf("processEnterGame(msg) msg=" + accountMSG);
				}
			}
			
		}
		
	}
	
	public void processUserLevelUp(int level) {
		TalviLinUtils.getInstance().printf("processUserLevelUp(level) level=" + level);
		
	}
	
//--------------------------2 SDK 个人中心相关活动--------------------------------------------------
	
	public int getSDKUserCenterAmount() {
		TalviLinUtils.getInstance().printf("getSDKUserCenterAmount()");
		
		// Zero entries are reported, so getSDKUserCenterCententForIndex returns "" for every
		// index.
		return 0;
	}
	
	public String getSDKUserCenterCententForIndex(int index) {
		String centent = "";

		// With an amount of 0, only index 0 or a negative index passes this check and reaches the
		// log line; every index gets the empty string.
		if (index <= getSDKUserCenterAmount()) {
			switch (index) {
			case 0:
				break;
			}
			TalviLinUtils.getInstance().printf("getSDKUserCenterCententForIndex(index) index=" + index + " return centent=" + centent);
		}
		
		return centent;
	}
	
	
	public void processSDKUserCenterForIndex(int index) {
		switch (index) {
		case 0:
			break;
		}
		TalviLinUtils.getInstance().printf("processSDKUserCenterForIndex(index) index=" + index);
		
	}
	
//--------------------------3 账号支付相关活动--------------------------------------------------
	

	//设置平台支付订单号
	public void setPlatformPayOrderID(String orderID) {
		TalviLinUtils.getInstance().printf("setPlatformPayOrderID(payMSG) payMSG=" + orderID);
	}
	
	//是否打开平台支付界面
	public int getIsOpenPlatformScreen(final String payMSG) {
		int returnValue = 0;
		TalviLinUtils.getInstance().printf("getIsOpenPlatformScreen(payMSG) payMSG=" + payMSG);
		// isOpenPlatformScreen is fixed at false, so the method always returns 0 without
		// inspecting payMSG.
		final boolean isOpenPlatformScreen = false;
		if (isOpenPlatformScreen == false) {
			returnValue = 0;
		} else {
			if (payMSG == null || payMSG.length() < 1) {
				TalviLinUtils.getInstance().DebugErrorLog("getIsOpenPlatformScreen(payMSG) payMSG is null");
			} else {
				String[] payMSGArray = payMSG.split("_");
			    if(payMSGArray.length < 7)
			    {
			    	   TalviLinUtils.getInstance().DebugErrorLog("getIsOpenPlatformScreen(payMSG) payMSG is error");  
			    }
			    else 
			    {
			    	returnValue = 1;
			    	
			    	TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
	                    public void run() {
							
						}
					});
			    }
			}
			
		}
		
		return returnValue;
	}
	
	//平台支付功能
	public void processPlatformPay(final String payMSG) {	
		
	
		TalviLinUtils.getInstance().printf("processPlatformPay(payMsg) payMsg=" + payMSG);
		// Routes a payment by field count. Fewer than 11 underscore-separated fields are rejected.
		// Exactly 11 opens PaysionTypeChoiceActivity with the raw message so the user can pick a
		// channel. 12 or more go straight to TalvilinPayssion with the split fields. Both launches
		// run on the UI thread.
		if (payMSG == null || payMSG.length() < 1) {
			TalviLinUtils.getInstance().DebugErrorLog("processPlatformPay(payMSG) payMSG is null");
		} else {
			// Declared final so the UI-thread runnable below can capture the split fields.
			final String[] payMSGArray = payMSG.split("_");
		    if(payMSGArray.length < 11)
		    {
		    	   TalviLinUtils.getInstance().DebugErrorLog("processPlatformPay(payMSG) payMSG is error");  
		    }
		    else if (payMSGArray.length == 11)//支付类型选择
		    {
		    	//选择界面 选择支付渠道
		    	 TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
	                    public void run() {
							Intent mIntent = new Intent(TalviLinActivity.getInstance(), PaysionTypeChoiceActivity.class);
							mIntent.putExtra("payMSG", payMSG);
							TalviLinActivity.getInstance().startActivity(mIntent);
						}
					});
		    }
			else 
			{
			    	TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
	                    public void run() {
					    	TalvilinPayssion.getInstance().toPayssion(payMSGArray);
						}
					});
		    }
		}
	}
	

//-------------------------------公共接口---------------------------------------------------
//退出操作
	public void processExitSDK() {
		// Any GCM unregistration still in progress is cancelled, and the registrar is released,
		// before the process is killed.
		if (mRegisterTask != null) {
			mRegisterTask.cancel(true);
		}
		GCMRegistrar.onDestroy(TalviLinActivity.getInstance().getApplicationContext());
		System.gc();
		android.os.Process.killProcess(android.os.Process.myPid());

		TalviLinUtils.getInstance().printf("processExitSDK()");
	}
	

	public void processExitGame() {
		//退出游戏
		if(TalviLinConfig.Game_Is_EnterWeb == false) {
			TalviLinActivity.getInstance().finish();
			TalviLinUtils.getInstance().printf("processExitGame()");
		}
	}
	

	public void statisticalInterface(String statisticalMSG) {
		TalvilinStatistical.getInstance().statistical(statisticalMSG);
		TalviLinUtils.getInstance().printf("statisticalInterface(statisticalMSG) statisticalMSG=" + statisticalMSG);
	}
	
	public String getSDKConfig(final String content) {
	
		String returnMSG = "";
		// Dispatches on the integer before the first underscore; the rest of the string carries
		// arguments. Most types answer through the return value. Types 28, 30, 33 and 37 answer
		// through OnGetSDKConfigCallBack, while 2, 19, 24, 25 and 29 start work and return "". A
		// non-numeric first field makes parseInt throw NumberFormatException to the caller.
		if (content == null || content.length() < 1) {
			TalviLinUtils.getInstance().DebugErrorLog("getSDKConfig(msg) msg is null");
		} else {
			TalviLinUtils.getInstance().printf("getSDKConfig content =" + content);
			final String[] contentArray = content.split("_");
			// Example: "17_abc" gives type 17 and contentArray[1] "abc".
			int type = Integer.parseInt(contentArray[0]);
			switch (type) {
			case 0:
				returnMSG = UnityDownloaderOBB.getInstance().getGoogleOBBFilePath();
				break;
			case 1:
				returnMSG = UnityDownloaderOBB.getInstance().getDownloaderOBBProgressInfo();
				break;
			case 2:
				   // Case 2 carries the game server's verdict on a Google purchase in the second
				   // field, with "signedData=" and "signature=" markers later in the text. It is
				   // handled on a new thread and the method returns "" at once. A verdict of 1 or
				   // -1 leads to consumption; any other value shows a failure toast.
				   new Thread(){
				       public void run() {
				    	   writePayLog("Google充值 游戏服验证回调（res=1付款成功  0验证失败  -1已经付款） res=" + contentArray[1]);
				    	   if (contentArray[1].equals("1") || contentArray[1].equals("-1")) {
				    				TalviLinUtils.getInstance().printf(" Google pay 服务端验证成功");
				    				// The text after "signedData=" is split at "signature=": the
				    				// part before is the signed purchase JSON and the part after
				    				// is the signature. If either marker is missing, index [1]
				    				// throws on this background thread.
				    				String GooglePayMSG = content.split("signedData=")[1];
				    				String signedData = GooglePayMSG.split("signature=")[0];
				    				String signature = GooglePayMSG.split("signature=")[1];
				    				TalviLinUtils.getInstance().printf("游戏服务器回调 signedData=" + signedData);
				    				TalviLinUtils.getInstance().printf("游戏服务器回调 signature=" + signature);

									Purchase purchase = null;
									try {
										// If the signed data is not valid JSON, purchase stays
										// null and nothing is reported or consumed.
										purchase = new Purchase("inapp", signedData, signature);
									} catch (JSONException e) {
										
										e.printStackTrace();
									}
									if(purchase != null) {
										TalviLinUtils.getInstance().printf("消费 purchase:" + purchase.getSku());
										// Sends the statistic "11;<usd>", where
										// SwitchGoogleSKUToUSD gives "0" for an unknown sku.
										TalvilinStatistical.getInstance().statistical(String.valueOf(11) + ";" + SwitchGoogleSKUToUSD(purchase.getSku()));
										//返回数据成功，消费账单
										TalviLinActivity.getInstance().consumeAsync(purchase);
										writePayLog("Google充值 游戏服验证回调（res=1付款成功  0验证失败  -1已经付款） res=" + contentArray[1]+"客户端消费Google订单成功");

									}
								} else{
									TalviLinUtils.getInstance().showToast("Google product consumeAsync failure");
									writePayLog("Google充值 游戏服验证回调（res=1付款成功  0验证失败  -1已经付款） res=" + contentArray[1]+"客户端消费Google订单失败");
								}
				       }
				   }.start();
				break;
			case 4:
				//检查应用是否在运行
				String appMSG = content.substring(content.indexOf("_") + 1, content.length());
				TalviLinUtils.getInstance().printf(appMSG);
				TalvilinCheckProcess.getInstance().checkAppIsRunning(appMSG);
				break;
			case 5:
				// Case 5 returns the registration id that gcmRegisteredDeviceOnServer stored as a
				// system property; this is null until a stored id has been found.
				returnMSG = System.getProperty("RegId");
				TalviLinUtils.getInstance().printf("regid return=" + returnMSG);
				break;
			case 6:
				String launch_url = "";
				if (contentArray.length>1) {
					
					launch_url = contentArray[1];
					for (int i = 2; i < contentArray.length; i++) {
						launch_url += "_";
						launch_url += contentArray[i];
					}
				}
				TalvilinOpenURL.loadURL = launch_url;
				
				Intent mIntent = new Intent();
				mIntent.setClass(TalviLinActivity.getInstance(),TalvilinOpenURL .class);
				TalviLinActivity.getInstance().startActivity(mIntent);			
				
				break;
			case 7:
				// Types 7, 8, 10, 11, 12, 13 and 14 return directly, so they skip the summary log
				// at the end of the method.
				return "1";
			case 8:
				return "5000";
			case 9:
				returnMSG = "";
				break;
			case 14:
				return "0";
			case 10:
				return "1";
			case 11:
				return "";
			case 12:
				//UDID换成OpenUDID
				returnMSG = TalviLinUtils.getInstance().getOpenUDID();
				return returnMSG;
			case 13:
				return "";
			case 17:
				//生成MD5签名
				if (contentArray.length > 1) {
					// Case 17 hashes the stored sign, the second field and the app sign key,
					// joined in that order. Only the second field is used, so "17_a_b" hashes just
					// "a".
					returnMSG = TalviLinUtils.getInstance().getMD5Str(TalviLinUtils.getInstance().getSign() + contentArray[1] + TalviLinConfig.Game_App_Sign_Key);
				}
				break;
			case 21:
				//获取空闲内存
				returnMSG = TalviLinUtils.getInstance().getAvailMemory();
				break;
			case 22:
				//获取总共内存
				returnMSG = TalviLinUtils.getInstance().getTotalMemory();
				break;
			case 50:
				//获取SD卡空间
				returnMSG = TalviLinUtils.getInstance().getSDAvailableSize();
				break;
			case 15:
			case 32:
			case 16:
			case 34:
			case 31:
			case 3:
			case 18:
				// These types are accepted and return "" with no other effect.
				break;
			case 35:
				returnMSG = getDeviceInfo();
				break;
			case 20:
				TalvilinShareSDK.getInstance().SocialAndComment();
				break;
			
			case 23:
				//分享登录
				if (contentArray.length<2) {
					TalviLinUtils.getInstance().printf("google+ return");
					return "";
				}
				TalviLinUtils.getInstance().printf("google+ 1:"+Integer.parseInt(contentArray[1]));
				switch (Integer.parseInt(contentArray[1])) {
				case 0:
					TalvilinShareSDK.getInstance().ShareLogin("VKontakte", 0, 0);
					break;
				case 1:
					TalvilinShareSDK.getInstance().ShareLogin("Facebook", 1, 0);
					break;
				case 2:
					TalviLinUtils.getInstance().printf("google+ 1");
					TalvilinShareSDK.getInstance().ShareLogin("GooglePlus", 2, 0);
					break;
				default:
					break;
				}
				break;
			case 24:
				if (contentArray.length<2) {
					return "";
				}
				TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (Integer.parseInt(contentArray[1])) {
						case 0:
							TalvilinShareSDK.getInstance().ShareLogin("VKontakte", 0, 2);
							break;
						case 1:
							TalvilinShareSDK.getInstance().ShareLogin("Facebook", 1, 2);
							break;
						case 2:
							TalvilinShareSDK.getInstance().ShareLogin("GooglePlus", 2, 2);
							break;
						default:
							break;
						}
					}
				});
				break;
			case 25:
				if (contentArray.length<2) {
					return "";
				}
				TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						switch (Integer.parseInt(contentArray[1])) {
						case 0:
							TalvilinShareSDK.getInstance().ShareLogin("VKontakte", 0, 1);
							break;
						case 1:
							TalvilinShareSDK.getInstance().ShareLogin("Facebook", 1, 1);
							break;
						case 2:
							TalvilinShareSDK.getInstance().ShareLogin("GooglePlus", 2, 1);
							break;
						default:
							break;
						}
					}
				});
				break;
			case 28:
				// 是否有分享                                     
				int isHaveShare = 1;
				//0为没有分享 1是有分享
				TalviLinUnityAccess.getInstance().OnGetSDKConfigCallBack("0" +"@callback@"+ isHaveShare);
				break;
			case 30:
				// 是否有查找好友                                     
				int isHaveFindFriend = 0;
				//0为没有查找好友 1是有查找好友
				TalviLinUnityAccess.getInstance().OnGetSDKConfigCallBack("1" +"@callback@"+ isHaveFindFriend);
				break;
			case 33:
				int isRecording = 0;
				TalviLinUnityAccess.getInstance().OnGetSDKConfigCallBack("2" +"@callback@"+ isRecording);
				break;
			case 37:
		
				// 0 没有Yaya通话 1是有Yaya通话
				int isHaveYaYaVoice = 0;
				TalviLinUnityAccess.getInstance().OnGetSDKConfigCallBack("3" +"@callback@"+ isHaveYaYaVoice);
				break;
			case 40:
				if (contentArray.length>1) {
					
					returnMSG = TalviLinUtils.getInstance().base64(contentArray[1], true);
				}
				break;
			case 44:
				//充值日志上报Url
				if (contentArray.length>1) {
					// Case 44 replaces PHP_Url_Pay only when the argument is longer than 20
					// characters, but logs it through writePayLog either way. Because the message
					// was split on "_", a URL containing an underscore arrives cut at that point.
					if(contentArray[1].length() > 20) {
						TalviLinConfig.PHP_Url_Pay = contentArray[1];
					}
				    writePayLog("url:" + contentArray[1]);
					TalviLinUtils.getInstance().printf("获得PHP**："+ contentArray[1]); 
				}
				break;	
			case 47:
				//ifPayLog
				if (contentArray.length > 2) {
					if (contentArray[1].equals("rupurchaselog")){
						if (contentArray[2].equals("1")) {

							TalviLinConfig.ifPayLog = true;
							TalviLinUtils.getInstance().printf("rupurchaselog 1 开启充值打印日志" );
						} else if (contentArray[2].equals("0")) {

							TalviLinConfig.ifPayLog = false;
							TalviLinUtils.getInstance().printf("rupurchaselog 0 关闭充值打印日志 " );
						}
					}
				} else {
					TalviLinUtils.getInstance().printf("47 null~");
					returnMSG = "-1";
				}
				break;
			case 27:
				writePayLog("case 27: debug用到的 消单功能");
				
				// Case 27 consumes the last purchase stored by googleWalletPaySuccess, with no
				// server verdict.
				if(m_purchase != null) {
					//消费账单
					TalviLinActivity.getInstance().consumeAsync(m_purchase);
					Toast.makeText(TalviLinActivity.getInstance(), "消单成功 订单信息：" + m_purchase.toString(),
							 Toast.LENGTH_LONG).show();
				}
				break;
			case 19:
				
					String ShareMSG = "";
					// Fields after the type are rejoined with underscores, then split at
					// "@launchShare@". Example: "19_T@launchShare@hi_there" gives title "T" and
					// text "hi_there".
					if (contentArray.length > 1) {
						ShareMSG = contentArray[1];
						for (int i = 2; i < contentArray.length; i++) {
							ShareMSG += "_";
							ShareMSG += contentArray[i];
						}
					}
					String[] shareArry= ShareMSG.split("@launchShare@");
					TalviLinUtils.getInstance().printf("shareArry.length1 = "+shareArry.length);
					//先清除之前登录的帐号
					Platform platformOfGooglePlus = ShareSDK.getPlatform(GooglePlus.NAME);
					platformOfGooglePlus.removeAccount(true);
					Platform platformOfFacebook = ShareSDK.getPlatform(Facebook.NAME);
					platformOfFacebook.removeAccount(true);
					Platform platformOfVKontakte = ShareSDK.getPlatform(VKontakte.NAME);
					platformOfVKontakte.removeAccount(true);
					if (shareArry.length == 1) {
						TalvilinShareSDK.getInstance().launchShare(shareArry[0], "", "", "");
					} else if (shareArry.length == 2) {
						TalvilinShareSDK.getInstance().launchShare(shareArry[0], shareArry[1], "", "");
					} else {
						// With three or more pieces, only the first three are used and the last
						// argument is always "".
						TalvilinShareSDK.getInstance().launchShare(shareArry[0], shareArry[1], shareArry[2], "");
					}
					break;
			case 29:
				
					String Share_MSG = "";
					if (contentArray.length > 1) {
						Share_MSG = contentArray[1];
						for (int i = 2; i < contentArray.length; i++) {
							Share_MSG += "_";
							Share_MSG += contentArray[i];
						}
					}
					final String[] shareArry1= Share_MSG.split("@launchShare@");
					// Unlike case 19, case 29 keeps existing logins, passes up to four pieces
					// including a link, and launches on the UI thread.
					TalviLinActivity.getInstance().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							String shareTitle = "";
							String shareText = "";
							String imageUrl = "";
							String url = "";
							if (shareArry1.length > 0) {
								shareTitle = shareArry1[0];
							}
							if (shareArry1.length > 1) {
								shareText = shareArry1[1];
							}
							if (shareArry1.length > 2) {
								imageUrl = shareArry1[2];
							}
							if (shareArry1.length > 3) {
								url = shareArry1[3];
							}
							TalvilinShareSDK.getInstance().launchShare(shareTitle, shareText, imageUrl, url);
						}
					});
					break;
			default:
				TalviLinUtils.getInstance().printf("google+ default 2");
				break;
			}
			// Reached only by cases that break out of the switch.
			TalviLinUtils.getInstance().printf("getSDKConfig(content) content=" + content + "   returnMSG = " + returnMSG);
			
		}
		return returnMSG;
	}


	//检查Google支付库存
	public void checkUpGoogleWalletPay() {
		// The inventory check starts at count 0 on a new thread. googleWalletPaySuccess receives
		// each result and passes checkNumber back to continue.
		writePayLog("检查Google库存");
	    new Thread(){
	        public void run() {
				TalviLinActivity.getInstance().checkGoogleWalletPay(0);
	        }
	    }.start();
	}
	
	/**
	 * Last purchase forwarded to the game, kept for manual consumption in getSDKConfig case 27;
	 * written from background threads.
	 */
	private Purchase m_purchase = null;

	//Google充值成功回调
	public void googleWalletPaySuccess(final boolean isCheckUp, final int checkNumber, final String base64PublicKey, final Purchase purchase) {
		new Thread(){
	        public void run() {
	        	super.run();
				// A null purchase with isCheckUp only advances the inventory check at checkNumber.
				// A real purchase is stored, sent to Unity and then, if isCheckUp, the check
				// continues.
				if (purchase == null) {
					if (isCheckUp) {
						TalviLinActivity.getInstance().checkGoogleWalletPay(checkNumber);
					}
				} else {
					String signedData = purchase.toString();
					String signature = purchase.getSignature();
					m_purchase = purchase;
				    Gson gson = new Gson();
					// The purchase's string form is parsed as a flat JSON map to read
					// developerPayload as the game's order id; a string that is not a JSON object
					// makes Gson throw on this thread.
					HashMap<String, String> map = gson.fromJson(signedData, new TypeToken<HashMap<String, String>>() {}.getType());
					String orderID = map.get("developerPayload");
					TalviLinUtils.getInstance().printf("orderID=" + orderID + " signedData=" + signedData + " signature=" + signature);
					//回调Unity
					TalviLinUnityAccess.getInstance().onGooglePayOrderIDCallBack(orderID + "onGooglePayOrderIDCallBack" + signedData + "onGooglePayOrderIDCallBack" + signature);
					if (isCheckUp) {
						TalviLinActivity.getInstance().checkGoogleWalletPay(checkNumber);
					}
					writePayLog("Google充值成功 将订单信息 成功发送 服务端 发送内容：" + orderID);

				}

	        }
	    }.start();
	}


	//Google推送
	public void gcmRegisteredDeviceOnServer() {
		//GCM注册
		Context context = TalviLinActivity.getInstance();
		TalviLinUtils.getInstance().printf("GCM 注册设备ID");
		try
		{
			// These checks throw when the device or manifest does not support GCM. The catches
			// below turn every failure into a toast, so processSDKInit carries on.
			GCMRegistrar.checkDevice(context);
			GCMRegistrar.checkManifest(context);
			
			final String regId = GCMRegistrar.getRegistrationId(context);
			// An empty id means no registration is stored. register only starts the request, so
			// the RegId property is not set on this path.
			if (regId.equals(""))
			{
				TalviLinUtils.getInstance().printf("regid = null ");
				GCMRegistrar.register(context,Game_Google_SenderID);
			}
			else
			{
				if (!GCMRegistrar.isRegisteredOnServer(context))
				{
					GCMRegistrar.setRegisteredOnServer(context, true);
				}
				// Stored as a JVM system property so getSDKConfig type 5 can return it.
				System.setProperty("RegId", regId);
				TalviLinUtils.getInstance().printf("regid = " + regId);
			}
		}catch (UnsupportedOperationException uoe) {
			TalviLinUtils.getInstance().showToast(uoe.getMessage());
		} catch (IllegalStateException ise) {
			TalviLinUtils.getInstance().showToast(ise.getMessage());
		} catch (Exception e) {
			TalviLinUtils.getInstance().showToast(e.getMessage());
		} catch (Throwable t) {
			TalviLinUtils.getInstance().showToast(t.getMessage());
		}

	}


	// 注销推送
	public void unregistPushNotification(final Context context){
		// Unregistration runs off the main thread. The task reference is kept so processExitSDK
		// can cancel it.
		mRegisterTask = new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params)
			{
				GCMRegistrar.unregister(context);
				return null;
			}

			@Override
			protected void onPostExecute(Void result)
			{
				mRegisterTask = null;
			}

		};
		mRegisterTask.execute(null, null, null);
	}


	public String SwitchGoogleSKUToUSD(String GoogleSKU) {
		String usd = "0";
		// Linear scan over the parallel productID and ProductUSD arrays: a sku at index 2 returns
		// ProductUSD[2]. A missing sku, or an index past the price array, gives "0"; with
		// duplicate skus the last match wins.
		for (int i = 0; i < TalvilinGoogleConfig.productID.length; i++) {
			if (TalvilinGoogleConfig.productID[i].equals(GoogleSKU)) {
				if(i < TalvilinGoogleConfig.ProductUSD.length) {
					usd = TalvilinGoogleConfig.ProductUSD[i];
				}
			}
		}
		return usd;
	}

	//充值日志记录
	public synchronized void writePayLog(final String log){
		
		TalviLinUtils.getInstance().printf("**** log =  " + log);
		// Synchronized because background threads call it and share PayLogString. While
		// Push_PayLogString is false, each entry is appended after " || ". Once it is true, the
		// next call sends the accumulated buffer (without its own text), clears the buffer and
		// resets the flag, so each raise of the flag sends one batch.
		if(TalviLinConfig.Push_PayLogString == false)
		{
			TalviLinConfig.PayLogString += " || "+ log;
			TalviLinUtils.getInstance().printf("**** TalviLinConfig.Push_PayLogString = false return~ ");
            return;
		}
		else
		{
			  String logString = TalviLinConfig.PayLogString;
			  TalviLinConfig.PayLogString = "";
			  TalviLinConfig.Push_PayLogString = false;
			    
			  
			    
				DateFormat df = new SimpleDateFormat("yy-MM-dd HH:mm:ss");
				String time = df.format(new Date());
				// The batch is prefixed with the send time in yy-MM-dd HH:mm:ss form and a dashed
				// separator.
				logString = time + "--------------" +logString;
				TalviLinUtils.getInstance().printf("**** SendToPHP logString 000 = " + logString);
				// The buffer is already cleared at this point, so with ifPayLog off the batch is
				// dropped, not kept.
				if(TalviLinConfig.ifPayLog == false){
					TalviLinUtils.getInstance().printf("ifPayLog = false return");
					return;
				}
				TalviLinUtils.getInstance().printf("**** SendToPHP logString = " + logString);
				SendToPHP(logString);
			}
	}

	/*
	*传值给php服务端
	*
	 */
	private void SendToPHP(final String logString) {
		Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
            	// Posts a form on a new thread. errorInfo is the log, "@AND@" and the device JSON,
            	// Base64-encoded with DEFAULT flags, which insert line breaks; form encoding
            	// escapes them. The "cid" field carries zone, and "systemVersion" carries "cid"
            	// followed by cid. The response body is read only on status 200, and failures are
            	// only logged, with no retry.
            	String url = TalviLinConfig.PHP_Url_Pay;
            	String str = "";
            	HttpPost httpPost = new HttpPost(url);
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.PHP_Url_Pay:" + TalviLinConfig.PHP_Url_Pay);
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.serverID:" + TalviLinConfig.serverID);
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.cid:" + TalviLinConfig.cid);
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.adfrom:" + TalviLinConfig.adfrom);
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.clientVersion:" + TalviLinConfig.clientVersion);
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.systemVersion:" + TalviLinConfig.cid);
            	TalviLinUtils.getInstance().printf("SendToPHP errorInfo:" + logString +"@AND@"+getDeviceInfo());
            	TalviLinUtils.getInstance().printf("SendToPHP TalviLinConfig.zone:" + TalviLinConfig.zone);
            	List <NameValuePair> params = new ArrayList<NameValuePair>();  
            	params.add(new BasicNameValuePair("serverID", TalviLinConfig.serverID));
            	params.add(new BasicNameValuePair("cid", TalviLinConfig.zone));
            	params.add(new BasicNameValuePair("adfrom", TalviLinConfig.adfrom));           	
                params.add(new BasicNameValuePair("clientVersion", TalviLinConfig.clientVersion));                
                params.add(new BasicNameValuePair("systemVersion", "cid" + TalviLinConfig.cid));
                
                String errorInfo = logString +"@AND@"+getDeviceInfo();
                // getBytes uses the platform default charset, which is UTF-8 on Android.
                str = Base64.encodeToString(errorInfo.getBytes(), Base64.DEFAULT);

                params.add(new BasicNameValuePair("errorInfo", str));

                params.add(new BasicNameValuePair("zone", TalviLinConfig.zone));
                
           
            	try {
            	    httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
            	    HttpResponse response = new DefaultHttpClient().execute(httpPost);
            	    if(response.getStatusLine().getStatusCode() == 200){
            	        str = EntityUtils.toString(response.getEntity());
            	        TalviLinUtils.getInstance().printf("SendToPHP result:" + str);
            	    }
            	} catch (ClientProtocolException e) {
            		TalviLinUtils.getInstance().printf("SendToPHP error 1:" + e.toString());
            	    e.printStackTrace();
            	} catch (IOException e) {
            		TalviLinUtils.getInstance().printf("SendToPHP error 2:" + e.toString());
            	    e.printStackTrace();
            	}

    

            }  
          });  
          t.start();
	}

	public String getDeviceInfo() {
		
		String str = "";
        // Reads TalviLinConfig.DE_manager. When it is null, the literal text "tm == null" is
        // returned, so callers always get a string.
        TelephonyManager tm = TalviLinConfig.DE_manager;
        if (tm == null) {
        	TalviLinUtils.getInstance().printf("tm == null");
        	str = "tm == null";
        	return str;
        }
        
         JSONObject mjson = new JSONObject();
         // A JSONException stops adding further keys, but keys already put still appear in the
         // output.
         try {
               mjson.put("DeviceID",tm.getDeviceId());
               mjson.put("NetworkCountryIso",tm.getNetworkCountryIso());
               mjson.put("NetworkOperatorName",tm.getNetworkOperatorName());
   
   			mjson.put("MODEL", Build.MODEL);
			mjson.put("VERSION.RELEASE", Build.VERSION.RELEASE);
			mjson.put("BOARD", Build.BOARD);
			mjson.put("BRAND", Build.BRAND);
			mjson.put("MANUFACTURER", Build.MANUFACTURER);
		} catch (JSONException e) {
			TalviLinUtils.getInstance().printf("SendToPHP error 3");
			e.printStackTrace();
		}  

         str = mjson.toString();

		return str;
 
	}
	
}
