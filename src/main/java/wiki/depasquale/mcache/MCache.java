/*
 * Keeps process-wide library state in statics: the application context read by handlers and a flag
 * for how wrapped observable errors are handled.
 */
package wiki.depasquale.mcache;

import android.content.Context;

/**
 * Holds the application context that handlers use; set once by the app through {@link #with}.
 */
public class MCache {

  /**
   * when true, errors of a wrapped observable are only printed
   */
  public static boolean sCatch;

  private static Context sContext;

  /**
   * @param context any context of the app; its application context is kept
   */
  public static void with(Context context) {
    // getContext returns null until this runs, so any handler used earlier fails.
    sContext = context.getApplicationContext();
  }

  public static Context getContext() {
    return sContext;
  }
}
