/*
 * Hosts the Unity player and forwards each lifecycle event to the platform SDK and statistics
 * singletons, then runs in-app billing through IabHelper. A purchase begins in
 * initGoogleWalletPay, which sets up a helper on a worker thread, queries inventory, and then
 * either launches the flow through googleWalletPay or reports a purchase that is already owned.
 * The billing result comes back through onActivityResult to mHelper, then
 * mPurchaseFinishedListener checks its payload against mPendingPayload before reporting success,
 * and consumeAsync later consumes through the same mHelper. The static instance and static mHelper
 * are shared by the UI thread and the billing threads. The remaining public methods pass straight
 * through to TalviLinPlatformAccess, TalviLinUnityAccess or UnityDownloaderOBB.
 */
package com.talvilin.google.masterasnov;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.Messenger;
import android.telephony.TelephonyManager;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.wallet.IabHelper;
import com.google.android.wallet.IabResult;
import com.google.android.wallet.Inventory;
import com.google.android.wallet.Purchase;
import com.talvilin.crystal.access.TalviLinPlatformAccess;
import com.talvilin.crystal.access.TalviLinUnityAccess;
import com.talvilin.crystal.configuration.TalviLinConfig;
import com.talvilin.crystal.configuration.TalvilinGoogleConfig;
import com.talvilin.crystal.pushNotification.TalviLinLocalNotification;
import com.talvilin.crystal.utils.TalviLinOpenUDIDManager;
import com.talvilin.crystal.utils.TalviLinUtils;
import com.talvilin.crystal.utils.TalvilinStatistical;
import com.talvilin.google.obb.downloader.UnityDownloaderOBB;
import com.unity3d.player.UnityPlayerActivity;

import java.io.File;

/**
 * Implements IDownloaderClient so the expansion-file downloader can report its service connection
 * and progress, which are passed on to UnityDownloaderOBB.
 */
public class TalviLinActivity extends UnityPlayerActivity implements
		IDownloaderClient {
	/**
	 * Null until the first onCreate runs; getInstance is how the billing threads and the listeners
	 * reach the activity.
	 */
	private static TalviLinActivity instance = null;

	public static TalviLinActivity getInstance() {
		return TalviLinActivity.instance;
	}

	/**
	 * Request code given to launchPurchaseFlow, which lets mHelper.handleActivityResult recognise
	 * its own result in onActivityResult.
	 */
	static final int RC_REQUEST = 10001;
	/**
	 * Replaced by a successful setup in initGoogleWalletPay, or by the helper that finds an owned
	 * sku in checkGoogleWalletPay. onDestroy disposes it and sets it to null.
	 */
	public static IabHelper mHelper = null;

	// developer payload sent with the purchase flow that is currently running
	private volatile String mPendingPayload = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before anything else so that the SDK init calls below can reach this activity
		// through getInstance.
		TalviLinActivity.instance = this;
		super.onCreate(savedInstanceState);

        // Full screen is applied only from API level 21 upward, so 20 and below keep the default
        // window.
        if (TalviLinUtils.getInstance().getAndroidSDKVersion() > 20) {
            TalviLinUtils.getInstance().setFullScreen();
        }

        // 检查是否再使用debug版本游戏
		checkIfDebug();
		TalviLinOpenUDIDManager.sync(this);
		// savedInstanceState is null on a fresh launch and is passed through as is.
		TalviLinPlatformAccess.getInstance().processSDKInit(savedInstanceState);
		//Statistical Init
		TalvilinStatistical.getInstance().onCreate(savedInstanceState);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
		TalviLinUtils.getInstance().printf("onStart()");
		TalvilinStatistical.getInstance().onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		TalviLinUtils.getInstance().printf("onRestart()");
		TalvilinStatistical.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TalviLinPlatformAccess.getInstance().onResume();
		TalvilinStatistical.getInstance().onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		TalviLinPlatformAccess.getInstance().onPause();
		TalvilinStatistical.getInstance().onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		TalviLinUtils.getInstance().printf("onStop()");
		TalvilinStatistical.getInstance().onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

        try {
            // dispose errors are swallowed. The finally block still clears mHelper, exits the
            // platform SDK and tears down the OBB downloader, and only then is statistics
            // destroyed.
            if (mHelper != null) {
                mHelper.dispose();
            }
        } catch (Exception e) {

        }finally {
            mHelper = null;
            TalviLinPlatformAccess.getInstance().processExitSDK();
            UnityDownloaderOBB.getInstance().onDestroy();
        }
        
		TalvilinStatistical.getInstance().onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TalviLinUtils.getInstance().printf("onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// handleActivityResult returns true only for its own purchase result. Any other result, or
		// any result while no helper exists, goes to the Unity player's handler.
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			TalviLinUtils.getInstance().printf("onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Starts a purchase for sku on a new thread with a fresh IabHelper, which replaces any earlier
	 * mHelper once its setup has finished. If inventory already holds an owned purchase for sku, that purchase is reported to
	 * the platform instead of buying again.
	 */
	public void initGoogleWalletPay(final String sku, final String extraData) {

		new Thread() {
			public void run() {
				// Gives this worker thread a looper so the helper's callbacks can be handled on
				// it. Looper.loop at the end keeps the thread alive. The early return for missing
				// arguments ends the thread before that loop starts.
				Looper.prepare();
				if (sku == null || extraData == null) {
					TalviLinUtils.getInstance().alert("sku == null || extraData == null ");
					return;
				}

				final IabHelper helper = new IabHelper(TalviLinActivity.getInstance(),
						TalvilinGoogleConfig.googleWalletPublicKey);

				if (null == helper) {
					return;
				}

				helper.enableDebugLogging(true);

				helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) {

							TalviLinUtils.getInstance().alert(
									"Problem setting up in-app billing: " + result);
							return;
						}

						// Set only after setup succeeds, because googleWalletPay, reached from the
						// inventory callback, launches the flow through mHelper and not through
						// the local helper.
						mHelper = helper;
						helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

							@Override
							public void onQueryInventoryFinished(IabResult result,
									Inventory inventory) {

								if (result.isFailure()) {
									TalviLinUtils.getInstance().alert("Failed to query inventory: " + result);
								} else {
									// If the sku is not owned, a new purchase flow starts. If it
									// is owned, that purchase is reported with false and 0, the
									// same arguments a fresh purchase uses.
									if (inventory.getPurchase(sku) == null) {
										TalviLinActivity.getInstance().googleWalletPay(
												sku, extraData);
									} else {
										TalviLinPlatformAccess.getInstance().googleWalletPaySuccess(false, 0,
												TalvilinGoogleConfig.googleWalletPublicKey,inventory.getPurchase(sku));
									}
								}
							}
						});
					}
				});
				Looper.loop();
			}
		}.start();
	}

	/**
	 * Scans productID from skuIndex upward, one thread and one new IabHelper per index, and stops
	 * at the first sku that is still owned, whose helper becomes mHelper to consume it later. Indices at or past productID.length end the scan
	 * quietly.
	 */
	public void checkGoogleWalletPay(final int skuIndex){
		new Thread() {
			public void run() {
				TalviLinUtils.getInstance().printf("-----------------------------------skuindex="+skuIndex);
				// Example with three product IDs: check(0) and check(1) find nothing and move on,
				// check(2) finds nothing, index 3 is not below 3, and the scan stops. An owned sku
				// at index 1 is reported with true and 2, which is skuIndex+1.
				if(skuIndex < TalvilinGoogleConfig.productID.length)
				{

				}else{
					return;
				}

				final String sku = TalvilinGoogleConfig.productID[skuIndex];

				if (sku == null ) {
					TalviLinUtils.getInstance().alert("sku == null ");
					return;
				}

				final IabHelper helper = new IabHelper(TalviLinActivity.getInstance(),
						TalvilinGoogleConfig.googleWalletPublicKey);

				if (null == helper) {
					return;
				}

				helper.enableDebugLogging(true);

				helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onIabSetupFinished(IabResult result) {
						if (!result.isSuccess()) 
						{
							TalviLinUtils.getInstance().alert("Problem setting up in-app billing: " + result);
							return;
						}

						helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

							@Override
							public void onQueryInventoryFinished(IabResult result,
									Inventory inventory) {
								// A failed inventory query ends the scan here without moving on to
								// later indices.
								if (result.isFailure()) {
								} else {
									// no stock for this sku: move on to the next one
									if (inventory.getPurchase(sku) == null) {
										int index = skuIndex+1;
										if(index<TalvilinGoogleConfig.productID.length)
										{
											TalviLinUtils.getInstance().printf("check up Google -------------------index:"+index);
											TalviLinPlatformAccess.getInstance().writePayLog("Google检查库存 ：第"+skuIndex+"商品 没有库存");
											// Each step starts a new thread and helper, so the
											// next index is checked only after this query has
											// returned.
											checkGoogleWalletPay(index);
										}
									} else {
										TalviLinPlatformAccess.getInstance().writePayLog("Google检查库存 ：第"+skuIndex+"商品 sku="+sku+" 有库存（说明 上一次该笔充值成功 但还没消费）此时重新上方订单给游戏服务器 重新消费");
										// Keeps this helper so consumeAsync can later consume the
										// reported purchase through it.
										mHelper = helper;
										TalviLinPlatformAccess.getInstance().googleWalletPaySuccess(true, skuIndex+1, TalvilinGoogleConfig.googleWalletPublicKey,inventory.getPurchase(sku));
									}
								}
							}
						});
					}
				});

			}
		}.start();
	}

	public void googleWalletPay(String sku, String extraData) {

		TalviLinUtils.getInstance().printf("SKU=" + sku);
		// This method does nothing unless initGoogleWalletPay or checkGoogleWalletPay has set
		// mHelper.
		if(mHelper != null)
		{
			// Saved before launching so verifyDeveloperPayload can match the returned purchase
			// against it. A later call overwrites it.
			mPendingPayload = extraData;
			mHelper.launchPurchaseFlow(this, sku, RC_REQUEST,
					mPurchaseFinishedListener, extraData);			
		}

	}
	

	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

                // The pay-log flag and writePayLog("") run on every finish, failures included,
                // before the result is looked at.
                TalviLinConfig.Push_PayLogString = true;
                TalviLinPlatformAccess.getInstance().writePayLog("");
                TalviLinUtils.getInstance().printf("**** TalviLinConfig.Push_PayLogString = true; ");
			if (result.isFailure()) {
				TalviLinUtils.getInstance().printf("Error purchasing: " + result);
				return;
			} else if (!verifyDeveloperPayload(purchase)) {
				TalviLinUtils.getInstance().printf("Error purchasing. Authenticity verification failed.");
				return;
			}else if (purchase != null) {
				TalviLinPlatformAccess.getInstance().googleWalletPaySuccess(false, 0,
						TalvilinGoogleConfig.googleWalletPublicKey,purchase);
				TalviLinUtils.getInstance().printf("Purchase successful.");
			}
		}
	};

	/**
	 * True only when a payload is pending and equals the purchase's payload. For example, pending
	 * "abc" against "abc" gives true. A purchase reported while nothing is pending, or any
	 * mismatch, gives false.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		if (p == null) {
			return false;
		}
		String expected = mPendingPayload;
		return expected != null && expected.equals(p.getDeveloperPayload());
	}

	/**
	 * Consumes through whichever helper was stored last, on a worker thread with its own looper.
	 * It does nothing but idle on that looper when mHelper is null.
	 */
	public void consumeAsync(final Purchase purchase) {
		new Thread() {
			public void run() {
				Looper.prepare();

				if (mHelper != null)
					mHelper.consumeAsync(purchase, mConsumeFinishedListener);

				Looper.loop();
			}
		}.start();
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			TalviLinUtils.getInstance().printf("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // Sets the same pay-log flag as the purchase callback, whether or not consumption
            // succeeded.
            TalviLinConfig.Push_PayLogString = true;
            TalviLinPlatformAccess.getInstance().writePayLog("");
            TalviLinUtils.getInstance().printf("**** TalviLinConfig.Push_PayLogString = true 2; ");

			if (result.isSuccess()) {
			} else {
				TalviLinUtils.getInstance().printf("Error while consuming: " + result);
			}

		}
	};

	// -----------------------------------------
	// app download expansion files start
	// -----------------------------------------

	@Override
	public void onServiceConnected(Messenger m) {
		UnityDownloaderOBB.getInstance().onServiceConnected(m);
	}

	/**
	 * State changes are ignored. Only the service connection and progress reach
	 * UnityDownloaderOBB.
	 */
	@Override
	public void onDownloadStateChanged(int newState) {

	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {

		UnityDownloaderOBB.getInstance().onDownloadProgress(progress);
	}

	private void checkIfDebug(){
		// Debug mode is turned on only when external storage is mounted and a "talvilin/debug"
		// entry exists under its root. The telephony manager is stored in every case.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// If this is null, the method returns before DownloadStateChanged and before the
			// telephony manager is stored.
			File sd = Environment.getExternalStorageDirectory();
			if(sd == null){
				return;
			}
			// With a storage root of "/sdcard", this checks "/sdcard/talvilin/debug".
			String sdpath = sd.getPath() + "/talvilin/"+ "debug";
			boolean ifDebug = TalviLinUtils.getInstance().fileIsExists(sdpath,false);


			if(ifDebug){
				TalviLinConfig.Game_Is_Debug = true;
				TalviLinUtils.getInstance().DownloadStateChanged();
			}

		}
		
		// Runs after the mount check whatever its outcome, so with debug on, DownloadStateChanged
		// is called twice.
		TalviLinUtils.getInstance().DownloadStateChanged();
		TalviLinConfig.DE_manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
	}


    /**
     * These callbacks pass the platform's events on to the Unity side unchanged.
     */
    public void OnSDKVersionUpdateFinishCallBack() {
        TalviLinUnityAccess.getInstance().OnSDKVersionUpdateFinishCallBack();
    }
    public void OnLogoutCallBack() {
        TalviLinUnityAccess.getInstance().OnLogoutCallBack();
    }

    public void OnLoginCallBack(String callBack) {
        TalviLinUnityAccess.getInstance().OnLoginCallBack(callBack);
    }


    public void showMessage(String showMSG) {
        TalviLinUnityAccess.getInstance().showMessage(showMSG);
    }


    /**
     * From here on, each method delegates one-to-one to TalviLinPlatformAccess, returning its
     * value unchanged and adding no checks of its own.
     */
    public int processSDKVersionUpdate() {
        return TalviLinPlatformAccess.getInstance().processSDKVersionUpdate();
    }

    public void processSDKLogin() {
        TalviLinPlatformAccess.getInstance().processSDKLogin();
    }

    public void processSDKReLogin(int isSwitch) {
        TalviLinPlatformAccess.getInstance().processSDKReLogin(isSwitch);
    }

    public void processGameRetureLoginScreen() {
        TalviLinPlatformAccess.getInstance().processGameRetureLoginScreen();
    }

    public void processEnterCreationRole() {
        TalviLinPlatformAccess.getInstance().processEnterCreationRole();
    }

    public void processEnterGame(String accountMSG) {
        TalviLinPlatformAccess.getInstance().processEnterGame(accountMSG);
    }

    public void processUserLevelUp(int level) {
        TalviLinPlatformAccess.getInstance().processUserLevelUp(level);
    }

    public int getSDKUserCenterAmount() {
        return TalviLinPlatformAccess.getInstance().getSDKUserCenterAmount();
    }

    public String getSDKUserCenterCententForIndex(int index) {
        return TalviLinPlatformAccess.getInstance().getSDKUserCenterCententForIndex(index);
    }

    public void processSDKUserCenterForIndex(int index) {
        TalviLinPlatformAccess.getInstance().processSDKUserCenterForIndex(index);
    }

    public int getIsOpenPlatformScreen(String payMSG) {
        return TalviLinPlatformAccess.getInstance().getIsOpenPlatformScreen(payMSG);
    }

    public void setPlatformPayOrderID(String OrderID) {
        TalviLinPlatformAccess.getInstance().setPlatformPayOrderID(OrderID);

    }


    public void processPlatformPay(String payMSG) {
        TalviLinPlatformAccess.getInstance().processPlatformPay(payMSG);
    }

    public void processExitGame() {
        TalviLinPlatformAccess.getInstance().processExitGame();
    }

    public void statisticalInterface(String statisticalMSG) {
        TalviLinPlatformAccess.getInstance().statisticalInterface(statisticalMSG);

    }

    /**
     * Returns whatever the platform access gives back for the content key, null included.
     */
    public String getSDKConfig(String content) {
        return TalviLinPlatformAccess.getInstance().getSDKConfig(content);
    }

    /** 生成本地推送 */
    public void pushLocalNotification(String content) {
        // The content string is handed over unchanged, and the notification singleton parses and
        // schedules it.
        TalviLinLocalNotification.getInstance().pushLocalNotification(content);
    }
}
