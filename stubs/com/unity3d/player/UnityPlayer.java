/*
 * Stand-in for the Unity engine's UnityPlayer, with only the members NativeUtil calls. Messages to
 * the game are written to Android's log under the tag "Unity"; the game's own jar replaces this.
 */
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

  public static Activity currentActivity;

  public static void UnitySendMessage(String gameObject, String method, String message) {
    Log.i("Unity", gameObject + ", " + method + ", " + message);
  }
}
