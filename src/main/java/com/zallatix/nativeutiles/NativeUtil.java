/*
 * Static bridge methods, called from the Unity side, that read device, package, memory and storage
 * details and open other apps, store pages and web links. Context comes from
 * UnityPlayer.currentActivity on every call, so results follow whichever activity is current. Some
 * static methods call helpers on the shared instance, so SetContext must run before getPathMemory,
 * openApp or jumpToGp. Results go back to Unity
 * either as return values or through sendUnityMessage to the game object "NativeUtils".
 */
package com.zallatix.nativeutiles;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

public class NativeUtil extends UnityPlayerActivity {

  /**
   * Shared object created lazily by SetContext; the static methods that call instance helpers
   * depend on it being set first.
   */
  public static NativeUtil instance;

  public boolean mIsOpenDialog = false;

  /**
   * Builds the shared instance only once, so repeated calls keep the first object; the returned
   * string is a fixed marker.
   */
  public static String SetContext(){
    if(instance == null){
      instance = new NativeUtil();
    }
    return "SetContext";
  }

  public static Context aContext() {
    return UnityPlayer.currentActivity.getApplicationContext();
  }

  public static Activity aActivity() {
    return UnityPlayer.currentActivity;
  }

  /**
   * The arguments are passed in order to UnitySendMessage as the target game object, the method
   * name and the string payload.
   */
  public static void sendUnityMessage(String gameObject, String methodName, String message) {
    UnityPlayer.UnitySendMessage(gameObject, methodName, message);
  }

  public static void shakePhone() {
    if (aContext() == null) {
      return;
    }

    Vibrator vibrator = (Vibrator)aContext().getSystemService(Context.VIBRATOR_SERVICE);
    if (vibrator != null) {
      // The pattern waits 100 ms and then vibrates for 300 ms; a repeat index of -1 plays it once.
      vibrator.vibrate(new long[]{100, 300}, -1);
    }
  }

  public static void sendPrize(int paramInt1, int paramInt2, int paramInt3) {
    // Packs the three ints into one pipe-separated payload, so 5, 2 and 100 become "5|2|100".
    sendUnityMessage("NativeUtils", "sendPrize", paramInt1 + "|" + paramInt2 + "|" + paramInt3);
  }

  /**
   * From API 23 the result is whether READ_EXTERNAL_STORAGE is granted; below 23 it is always
   * true, and without a context it is false.
   */
  public boolean checkSelfPermission() {
    if (aContext() == null) {
      return false;
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      if (aContext().checkCallingOrSelfPermission(
          Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
        return true;
      }
      return false;
    }

    return true;
  }

  /**
   * True only when the package's flags have FLAG_EXTERNAL_STORAGE; a missing package, no
   * context or any exception gives false.
   */
  private boolean isExternal(String packageName) {
    try {
      if ((aContext() == null) || ((aContext().getPackageManager().getApplicationInfo(packageName, 0).flags
          & ApplicationInfo.FLAG_EXTERNAL_STORAGE) == 0)) {
        return false;
      }

      return true;
    } catch (Exception localException) {
    }
    return false;
  }

  /**
   * Returns free system RAM in bytes from ActivityManager.MemoryInfo.availMem, or -1 when the
   * context or the service is missing.
   */
  public long MemoryPath() {
    if (aContext() != null) {
      ActivityManager activityManager =
          (ActivityManager) aContext().getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo localMemoryInfo = new ActivityManager.MemoryInfo();
      if (activityManager != null) {
        activityManager.getMemoryInfo(localMemoryInfo);
        return localMemoryInfo.availMem;
      }
    }

    return -1;
  }

  /**
   * A path containing "/data/data/" reports free RAM. Otherwise, a package that passes isExternal
   * reports free external storage and any other package reports the free space of the data
   * directory. Free bytes are block size times available blocks, e.g. 4096 × 1000 = 4,096,000, and
   * any StatFs failure returns -1.
   */
  public static long getPathMemory(String path, String packageName) {
    StatFs localStatFs;
    if (path.contains("/data/data/")) {
      return instance.MemoryPath();
    }
    if (instance.isExternal(packageName)) {
      try {
        localStatFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
          return localStatFs.getBlockSizeLong() * localStatFs.getAvailableBlocksLong();
        }
        // Below API 18 only the int getters exist; casting before the multiply keeps the product
        // in long, so it does not overflow past about 2 GB.
        return (long) localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
      } catch (Exception e) {
        return -1;
      }
    }
    try {
      localStatFs = new StatFs(Environment.getDataDirectory().getPath());
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
        return localStatFs.getBlockSizeLong() * localStatFs.getAvailableBlocksLong();
      }
      return (long) localStatFs.getBlockSize() * localStatFs.getAvailableBlocks();
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Always returns -1.
   */
  public static int openNewLevel() {
    return -1;
  }

  public static void jumpToLevel(int paramInt) {
    sendUnityMessage("NativeUtils", "jumpToLevel", paramInt + "");
  }
  /**
   * Returns versionCode as a decimal string, or "" when there is no context, no package info or
   * the name is not found.
   */
  public static String getVersionCode() {
    try {
      if (aContext() == null) {
        return "";
      }
      PackageInfo packageInfo =
          aContext().getPackageManager().getPackageInfo(aContext().getPackageName(), 0);

      if (packageInfo == null) {
        return "";
      }

      return Integer.toString(packageInfo.versionCode);
    } catch (PackageManager.NameNotFoundException ignored) {
    }

    return "";
  }

  public static String getDevice() {
    return Build.DEVICE;
  }

  public static String getModel() {
    return Build.MODEL;
  }

  /**
   * Takes the first three characters of the SIM operator code, which are the mobile country code,
   * so "46000" gives "460"; a null or shorter code gives "".
   */
  public static String getMCC() {
    if (aContext() == null) {
      return "";
    }

    TelephonyManager telephonyManager =
        (TelephonyManager) aContext().getSystemService(Context.TELEPHONY_SERVICE);
    String simOperator = telephonyManager.getSimOperator();
    if (simOperator != null && simOperator.length() >= 3) {
      return simOperator.substring(0, 3);
    }

    return "";
  }

  /**
   * Combines model and device, so model "ModelA" and device "devA" give "Android_ModelA_devA".
   */
  public static String getResumeUserId() {
    return "Android_" + getModel() + "_" + getDevice();
  }

  public boolean getBuildConfig() {
    return false;
  }

  /**
   * The package lookup only matters for whether it throws; the result is false for an empty name,
   * a missing context or a failed lookup, and true otherwise.
   */
  public boolean isInstalled(String packageName) {
    boolean installed = true;
    if (TextUtils.isEmpty(packageName)) {
      installed = false;
    } else {
      try {
        if (aContext() == null) {
          installed = false;
        } else {
          aContext().getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        }
      } catch (Exception localException) {
        installed = false;
      }
    }
    return installed;
  }

  /**
   * Does nothing when the package has no launch intent, for example when it is not installed or
   * has no launcher activity.
   */
  public static void openApp(String paramString) {
    Intent localIntent = GetIntent(paramString);
    if (localIntent != null) {
      if (aContext() == null) {
        return;
      }
      instance.isActivity(aContext(), localIntent);
    }
  }

  /**
   * Exceptions from the lookup are printed and turned into null, so callers only have to check for
   * null.
   */
  public static Intent GetIntent(String paramString) {
    Intent localIntent;

    try {
      localIntent = null;
      if (aContext() != null) {
        localIntent =
            aContext().getPackageManager().getLaunchIntentForPackage(paramString);
      }
    } catch (Exception localException) {
      localException.printStackTrace();
      localIntent = null;
    }
    return localIntent;
  }

  /**
   * An application context is not an Activity, so FLAG_ACTIVITY_NEW_TASK is added because starting
   * an activity from outside an Activity needs it. Returns false when startActivity throws, for
   * example when no app handles the intent.
   */
  public boolean isActivity(Context paramContext, Intent paramIntent) {
    boolean started = true;
    try {
      if (!(paramContext instanceof Activity)) {
        paramIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      }
      paramContext.startActivity(paramIntent);
    } catch (Exception localException) {
      started = false;
    }
    return started;
  }

  public static void jumpToBrowser(final String url) {
    String str = url;

    if (!url.startsWith("https://") && !url.startsWith("http://")) {
      str = "https://" + url;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
    aActivity().startActivity(intent);
  }

  /**
   * Uses the same prefix rule as jumpToBrowser and opens the link with ACTION_VIEW, so it is
   * handled by whichever external app takes the intent.
   */
  public static void startWebView(String page) {
    String str = page;

    if (!page.startsWith("https://") && !page.startsWith("http://")) {
      str = "https://" + page;
    }

    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(str));
    aActivity().startActivity(intent);
  }

  /**
   * The second argument is ignored.
   */
  public static void jumpToLottery(String paramString1, String paramString2) {
    jumpToBrowser(paramString1);
  }

  /**
   * Returns the country part of the locale in lower case, so en_US gives "us"; the upper-case "EN"
   * is returned only when there is no context.
   */
  public static String getSystemLanguage() {
    if (aContext() ==  null) {
      return "EN";
    }

    return aContext().getResources().getConfiguration().locale.getCountry().toLowerCase();
  }

  public static void jumpToGp(String paramString) {
    if (paramString == null) {
      return;
    }

    if (TextUtils.isEmpty(paramString)) {
      return;
    }

    if (aContext() == null) {
      return;
    }

    // Store links go to the store app only when isMarket and isVending both pass; anything else
    // becomes a plain VIEW intent for any handler.
    if ((!instance.isMarket(paramString)) || (!instance.isVending(aContext()))) {
      instance.isActivity(aContext(), new Intent(Intent.ACTION_VIEW, Uri.parse(paramString)));
      return;
    }

    instance.isActivityFlag(paramString, aContext());
  }

  /**
   * The intent is pinned to com.android.vending. A non-Activity context gets its flags replaced
   * with NEW_TASK, while an Activity gets CLEAR_WHEN_TASK_RESET added. Returns what isActivity
   * reports, or false for an empty link.
   */
  public boolean isActivityFlag(String paramString, Context paramContext) {
    if ((paramString == null) || (paramString.length() == 0)) {
      return false;
    }
    try {
      Intent localIntent = new Intent(Intent.ACTION_VIEW);
      localIntent.setPackage("com.android.vending");
      if (!(paramContext instanceof Activity)) {
        localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      } else {
        localIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
      }
      localIntent.setData(Uri.parse(paramString));
      return isActivity(paramContext, localIntent);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Accepts links that start with http or https on play.google.com, and links using the market:
   * scheme.
   */
  public boolean isMarket(String paramString) {
    if (TextUtils.isEmpty(paramString)) {
      return false;
    } else {
      if (paramString.startsWith("https://play.google.com")
          || paramString.startsWith("http://play.google.com")) {
        return true;
      }
      return paramString.startsWith("market:");
    }
  }

  /**
   * Both com.android.vending and com.google.android.gsf must be installed.
   */
  public boolean isVending(Context paramContext) {
    if (!isPack(paramContext, "com.android.vending")) {
      return false;
    }
    return instance
        .GetPackageInfo(paramContext, "com.google.android.gsf") != null;
  }

  /**
   * Presence is judged only by whether getPackageInfo throws; a null context or name gives false.
   */
  public boolean isPack(Context paramContext, String paramString) {
    boolean result;
    if ((paramContext == null) || (paramString == null)) {
      result = false;
    } else {
      try {
        paramContext.getPackageManager().getPackageInfo(paramString, PackageManager.GET_GIDS);
        result = true;
      } catch (Exception ex) {
        ex.printStackTrace();
        result = false;
      }
    }
    return result;
  }

  /**
   * Returns null for null arguments or a failed lookup instead of throwing.
   */
  public PackageInfo GetPackageInfo(Context paramContext, String paramString) {
    if ((paramContext == null) || (paramString == null)) {
      return null;
    }
    try {
      return paramContext.getPackageManager().getPackageInfo(paramString, 0);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Always returns false.
   */
  public boolean IsTapTapChannel() {
    return false;
  }
}
