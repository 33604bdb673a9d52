/*
 * Exposes static device and app helpers that read the single instance stored by init, and
 * registers two script events. "openAppReview" runs the in-app review flow. "getGAID" fetches the
 * advertising id on a new thread and posts the result to the game thread through
 * CocosHelper.runOnGameThread before dispatching it to script. The static getGAID does the same
 * lookup synchronously on the caller's thread.
 */
package com.cocos.game.sdks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;

import com.cocos.game.SDKClass;
import com.cocos.game.utils.CheckNotch;
import com.cocos.lib.CocosHelper;
import com.cocos.lib.JsbBridgeWrapper;
import com.cocos.service.SDKWrapper;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.services.core.properties.ClientProperties;

import java.io.IOException;

/**
 * Static helpers callable from script. Every helper that reads mInstance throws
 * NullPointerException if it is called before init has run.
 */
public class GameBridge extends SDKClass {
    private static final String TAG = "GameBridge";
    /**
     * Holds the instance whose init ran last; each init call overwrites it.
     */
    private static GameBridge mInstance;

    /**
     * Reads versionName from package info with flags 0, and returns "" if the package lookup
     * fails.
     */
    public static String getPacketVersionName() {
        try {
            Context context = mInstance.getContext();
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void vibrator(int milliseconds) {
        Vibrator vibrator = (Vibrator) mInstance.getContext().getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);
    }

    public static void exitGame() {
        mInstance.mainActivity.finish();
    }

    /**
     * Combines fixed engine, system and architecture strings with Build fields. For example,
     * release "13", model "M1" and id "B2" give "UnityPlayer/… (Linux; U; Android 13; M1
     * Build/B2)".
     */
    public static String getUserAgent() {
        String unityVersion = "2022.3.5f1c1";
        String system = "Linux";
        String architecture = "U";
        String osVersion = Build.VERSION.RELEASE;
        String model = Build.MODEL;
        String buildId = Build.ID;

        // Format the User-Agent string
        String userAgent = String.format("UnityPlayer/%s (%s; %s; Android %s; %s Build/%s)",
                unityVersion, system, architecture, osVersion, model, buildId);

        return userAgent;
    }

    public static String getAndroidId() {
        // Reads the secure ANDROID_ID setting, logs it at error level, and returns it unchanged.
        String id = Settings.Secure.getString(mInstance.mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
        Log.e("Android ID-Java" , id);
        return id;
    }

    public static boolean checkNotch() {
        return CheckNotch.hasNotchScreen(mInstance.getContext());
    }

    public static boolean hasSdkClass(String className) {
        return  SDKWrapper.shared().hasCalss(className);
    }


    /**
     * The key is appended to the fixed URI prefix without encoding. The method returns false
     * instead of throwing when startActivity fails, for example when no app handles the scheme.
     */
    public static boolean joinQQGroup(String key) {
        Intent intent = new Intent();
        intent.setData(Uri.parse("mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26jump_from%3Dwebapi%26k%3D" + key));
        try {
            mInstance.getContext().startActivity(intent );
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Unlike joinQQGroup, exceptions from parsing or startActivity propagate to the caller.
     */
    public static void openUrl(String urlString) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(urlString);
        intent.setData(uri);
        mInstance.getContext().startActivity(intent);
    }

    /**
     * Blocks on the advertising-id query. Any failure, including the library refusing to run on
     * the main thread, is logged and yields "".
     */
    public static String getGAID(){
        AdvertisingIdClient.Info info=null;
        try {
            info = AdvertisingIdClient.getAdvertisingIdInfo(mInstance.getContext());


        } catch (IOException e) {
            Log.e("getGAID","IOException");
        }catch (GooglePlayServicesNotAvailableException e){
            Log.e("getGAID","GooglePlayServicesNotAvailableException");
        }catch (java.lang.Exception e){
            Log.e("getGAID","Exception:"+e.toString());
        }

        String gaid="";
        if(info!=null){
            gaid=info.getId();
            Log.w("getGAID","gaid:"+gaid);

        }
        return gaid;
    }

    @Override
    public void init(Activity activity) {
        super.init(activity);
        // Stored before the listeners are added, so the static helpers work once init returns.
        mInstance = this;
        JsbBridgeWrapper instance = JsbBridgeWrapper.getInstance();
        // The review request is asynchronous. If it fails, nothing is sent to script; once a
        // launched flow completes, "REVIEW_COMPLETE" is sent whatever its outcome.
        instance.addScriptEventListener("openAppReview", (data)->{

            ReviewManager manager = ReviewManagerFactory.create(activity);
            Task<ReviewInfo> request = manager.requestReviewFlow();
            request.addOnCompleteListener(task -> {
                if (task.isSuccessful()) {
                    // We got the ReviewInfo object
                    ReviewInfo reviewInfo = task.getResult();
                    Task<Void> flow = manager.launchReviewFlow(activity, reviewInfo);
                    // The completion callback switches to the game thread before dispatching to
                    // script.
                    flow.addOnCompleteListener(task2 -> CocosHelper.runOnGameThread(new Runnable() {
                        @Override
                        public void run() {
                            JsbBridgeWrapper.getInstance().dispatchEventToScript("REVIEW_COMPLETE");
                        }
                    }));
                }
            });
        });

        // Each request starts its own thread because the advertising-id lookup blocks.
        instance.addScriptEventListener("getGAID",(data)-> {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Query the advertising id on a background thread
                    try {
                        // Uses the application context from ClientProperties rather than the
                        // activity. A null info sends no reply, and only the three caught
                        // exception types reply with "".
                        AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ClientProperties.getApplicationContext());
                        if (info != null) {
                            String gaid = info.getId();
                            CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID",gaid));
                        }


                    } catch (IOException e) {
                        CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID",""));
                        Log.e(TAG, "IOException: " + e.getMessage());
                    } catch (GooglePlayServicesNotAvailableException e) {
                        CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID",""));
                        Log.e(TAG, "GooglePlayServicesNotAvailableException: " + e.getMessage());
                    } catch (GooglePlayServicesRepairableException e) {
                        CocosHelper.runOnGameThread(() -> instance.dispatchEventToScript("getGAID",""));
                        Log.e(TAG, "GooglePlayServicesRepairableException: " + e.getMessage());
                    }
                }
            }).start();

        });
    }
}
