/*
 * The start: does the Unity engine's part and no more. It launches the app from its manifest, calls
 * SetContext as the game does first, then makes each call of the system property "calls"
 * ("name arg arg;name arg") and prints its result, the messages sent to Unity, the activities it
 * started and any vibration. Run: mvn -B test -Dtest=UnityHost -Dcalls="getModel;sendPrize 5 2 100"
 */
package com.zallatix.nativeutiles;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UnityHost {

  /** Launches the manifest's launcher activity as Android does, then calls SetContext. */
  static Activity start() throws Exception {
    Context app = RuntimeEnvironment.getApplication();
    Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    Class<? extends Activity> main =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(main, launch).setup().get();
    System.out.println("SetContext -> " + NativeUtil.SetContext());
    return activity;
  }

  @Test
  public void run() throws Exception {
    Activity activity = start();
    Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
    long[] pattern = null;
    for (String call : System.getProperty("calls", "").split(";")) {
      call = call.trim();
      String[] words = call.split(" +");
      if (words[0].isEmpty()) {
        continue;
      }
      Object result = invoke(activity, words);
      System.out.println(call + " -> " + result);
      for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
        System.out.println("  UnitySendMessage(" + item.msg + ")");
      }
      ShadowLog.clear();
      Intent started;
      while ((started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null) {
        System.out.println("  started " + started.getAction() + " " + started.getData()
            + " package " + started.getPackage() + " flags 0x"
            + Integer.toHexString(started.getFlags()));
      }
      long[] vibrated = shadowOf(vibrator).getPattern();
      if (vibrated != pattern) {
        System.out.println("  vibrated " + Arrays.toString(vibrated));
      }
      pattern = vibrated;
    }
  }

  /** Calls NativeUtil's public method of that name, a Context parameter taking the activity. */
  private static Object invoke(Activity activity, String[] words) throws Exception {
    for (Method method : NativeUtil.class.getMethods()) {
      Class<?>[] types = method.getParameterTypes();
      long given = Arrays.stream(types).filter(type -> type != Context.class).count();
      if (!method.getName().equals(words[0]) || given != words.length - 1) {
        continue;
      }
      Object[] args = new Object[types.length];
      for (int i = 0, next = 1; i < types.length; i++) {
        args[i] = types[i] == Context.class ? activity
            : types[i] == int.class ? Integer.parseInt(words[next++]) : words[next++];
      }
      boolean isStatic = Modifier.isStatic(method.getModifiers());
      return method.invoke(isStatic ? null : NativeUtil.instance, args);
    }
    throw new NoSuchMethodException(words[0] + " with " + (words.length - 1) + " arguments");
  }
}
