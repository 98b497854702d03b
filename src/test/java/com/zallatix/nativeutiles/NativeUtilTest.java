package com.zallatix.nativeutiles;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import com.unity3d.player.UnityPlayer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class NativeUtilTest {

  private Activity activity;
  private Application app;

  /**
   * Robolectric builds a fresh application for each test, so packages, grants and started intents
   * from one test do not leak into the next.
   */
  @Before
  public void setUp() throws Exception {
    activity = UnityHost.start();
    app = activity.getApplication();
  }

  /**
   * Registers a package with the shadow package manager; the flags let a test mark it, for
   * example, as installed on external storage.
   */
  private void install(String packageName, int flags) {
    PackageInfo info = new PackageInfo();
    info.packageName = packageName;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = packageName;
    info.applicationInfo.flags = flags;
    shadowOf(app.getPackageManager()).installPackage(info);
  }

  /**
   * Pops the oldest started intent from the shadow queue, returning null once it is empty, so a
   * null means no further activity was started.
   */
  private Intent nextStarted() {
    return shadowOf(app).getNextStartedActivity();
  }

  @Test
  public void startLaunchesNativeUtilAndKeepsOneInstance() {
    assertTrue(activity instanceof NativeUtil);
    assertSame(activity, UnityPlayer.currentActivity);
    NativeUtil first = NativeUtil.instance;
    // start already called SetContext once; calling it again must return its name and leave the
    // same instance in place.
    assertEquals("SetContext", NativeUtil.SetContext());
    assertNotNull(first);
    assertSame(first, NativeUtil.instance);
  }

  @Test
  public void deviceIdentityComesFromBuild() {
    ShadowBuild.setDevice("devA");
    ShadowBuild.setModel("ModelA");
    assertEquals("devA", NativeUtil.getDevice());
    assertEquals("ModelA", NativeUtil.getModel());
    // The id is "Android_" + model + "_" + device, so ModelA and devA give Android_ModelA_devA.
    assertEquals("Android_ModelA_devA", NativeUtil.getResumeUserId());
  }

  @Test
  public void mccIsTheSimOperatorsFirstThreeCharacters() {
    ShadowTelephonyManager telephony =
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
    // "46000" yields "460"; the two-character "46" and a null operator must both give an empty
    // string rather than throw.
    telephony.setSimOperator("46000");
    assertEquals("460", NativeUtil.getMCC());
    telephony.setSimOperator("46");
    assertEquals("", NativeUtil.getMCC());
    telephony.setSimOperator(null);
    assertEquals("", NativeUtil.getMCC());
  }

  @Test
  @Config(qualifiers = "en-rGB")
  public void systemLanguageIsTheLocalesCountry() {
    // The en-rGB qualifier sets the locale; the expected answer is the lowercased country "gb",
    // not the language "en".
    assertEquals("gb", NativeUtil.getSystemLanguage());
  }

  @Test
  public void versionCodeIsTheManifests() {
    assertEquals("1", NativeUtil.getVersionCode());
  }

  @Test
  public void pathMemoryReadsRamExternalOrDataStorage() {
    ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
    memory.availMem = 123456789L;
    shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
        .setMemoryInfo(memory);
    // registerStats takes path, total, free and available blocks; the expected sizes use 4096
    // bytes per block times the available count.
    ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 500, 300);
    ShadowStatFs.registerStats(Environment.getDataDirectory(), 2000, 1000, 1000);
    install("com.on.sdcard", ApplicationInfo.FLAG_EXTERNAL_STORAGE);
    // A /data/data path is expected to report the RAM figure, 123456789, rather than any disk.
    assertEquals(123456789L, NativeUtil.getPathMemory("/data/data/com.on.sdcard", "com.on.sdcard"));
    // The package is flagged as external, so the external stats apply: 4096 × 300 = 1228800.
    assertEquals(4096L * 300, NativeUtil.getPathMemory("/sdcard/game", "com.on.sdcard"));
    // The test's own package has no external flag, so the data directory applies: 4096 × 1000 =
    // 4096000.
    assertEquals(4096L * 1000, NativeUtil.getPathMemory("/sdcard/game", app.getPackageName()));
  }

  @Test
  public void storagePermissionFollowsTheGrant() {
    assertFalse(NativeUtil.instance.checkSelfPermission());
    shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    assertTrue(NativeUtil.instance.checkSelfPermission());
  }

  @Test
  public void shakePhoneVibratesOnce() {
    NativeUtil.shakePhone();
    ShadowVibrator vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    // A repeat of -1 means the pattern plays once without looping.
    assertArrayEquals(new long[] {100, 300}, vibrator.getPattern());
    assertEquals(-1, vibrator.getRepeat());
  }

  @Test
  public void prizeAndLevelGoToTheGameObject() {
    NativeUtil.sendPrize(5, 2, 100);
    NativeUtil.jumpToLevel(7);
    assertEquals("NativeUtils, sendPrize, 5|2|100", ShadowLog.getLogsForTag("Unity").get(0).msg);
    assertEquals("NativeUtils, jumpToLevel, 7", ShadowLog.getLogsForTag("Unity").get(1).msg);
  }

  @Test
  public void installedCheckKnowsOnlyInstalledPackages() {
    install("com.other.game", 0);
    NativeUtil util = NativeUtil.instance;
    assertTrue(util.isInstalled("com.other.game"));
    assertTrue(util.isPack(activity, "com.other.game"));
    assertEquals("com.other.game", util.GetPackageInfo(activity, "com.other.game").packageName);
    // Empty and null names must answer false instead of throwing.
    assertFalse(util.isInstalled(""));
    assertFalse(util.isInstalled(null));
    assertFalse(util.isInstalled("com.unknown"));
    assertFalse(util.isPack(activity, "com.unknown"));
    assertNull(util.GetPackageInfo(activity, "com.unknown"));
  }

  @Test
  public void openAppStartsTheLaunchIntentInANewTask() {
    ComponentName main = new ComponentName("com.other.game", "com.other.game.Main");
    shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
    IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
    filter.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
    NativeUtil.openApp("com.other.game");
    Intent started = nextStarted();
    assertEquals(main, started.getComponent());
    // Only the new-task bit is masked out, since other flags may also be set.
    assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    NativeUtil.openApp("com.unknown");
    // An unknown package has no launch intent, so nothing is started.
    assertNull(nextStarted());
  }

  @Test
  public void webLinksOpenWithHttps() {
    NativeUtil.jumpToBrowser("example.com");
    Intent started = nextStarted();
    assertEquals(Intent.ACTION_VIEW, started.getAction());
    assertEquals("https://example.com", started.getDataString());
    NativeUtil.startWebView("https://example.com/page");
    assertEquals("https://example.com/page", nextStarted().getDataString());
    // The second argument does not show up in the opened URL.
    NativeUtil.jumpToLottery("example.org", "x");
    assertEquals("https://example.org", nextStarted().getDataString());
  }

  @Test
  public void storeLinksOpenInTheStoreOnlyWhenItIsThere() {
    String store = "https://play.google.com/store/apps/details?id=x";
    // The store package is set on the intent only when both the store and the services package are
    // installed; until then a plain view intent with no package is sent.
    NativeUtil.jumpToGp(store);
    assertNull(nextStarted().getPackage());
    install("com.android.vending", 0);
    NativeUtil.jumpToGp(store);
    assertNull(nextStarted().getPackage());
    install("com.google.android.gsf", 0);
    NativeUtil.jumpToGp(store);
    Intent started = nextStarted();
    assertEquals("com.android.vending", started.getPackage());
    assertEquals(store, started.getDataString());
    NativeUtil.jumpToGp("market://details?id=x");
    assertEquals("com.android.vending", nextStarted().getPackage());
    NativeUtil.jumpToGp("https://example.com");
    assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
    // Each call starts at most one intent, so the queue is empty here.
    assertNull(nextStarted());
    // Empty and null links start nothing at all.
    NativeUtil.jumpToGp("");
    NativeUtil.jumpToGp(null);
    assertNull(nextStarted());
  }

  @Test
  public void fixedAnswers() {
    assertEquals(-1, NativeUtil.openNewLevel());
    assertFalse(NativeUtil.instance.getBuildConfig());
    assertFalse(NativeUtil.instance.IsTapTapChannel());
  }
}
