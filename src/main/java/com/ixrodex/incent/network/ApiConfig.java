/*
 * Chooses the server base URL. A stored override wins when present. Otherwise a region flag, fixed
 * at class load from the device locale, time zone and SIM operator, picks one pair of hosts. A
 * persisted test-mode flag then picks the test or live host of that pair.
 */
package com.ixrodex.incent.network;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ixrodex.incent.IncentApp;
import com.ixrodex.incent.reward.PrefUtils;

import java.util.Locale;
import java.util.TimeZone;

public class ApiConfig {

  /**
   * -1 means not yet read from preferences; 0 selects the live host and 1 the test host.
   */
  private static int testMode = -1;
  /**
   * Evaluated once when the class loads, so IncentApp's context must already exist; later locale,
   * zone or SIM changes are not seen.
   */
  private static final boolean isTestBuild = isChineseLocale() //中文区
      || isShanghaiZone()                                //上海时区
      || isChinaMobileSim();                             //中国运营商的卡

  /**
   * Any stored value above 0 counts as test, so a flip from test always writes 0 and a flip from
   * anything else writes 1.
   */
  public static void toggleTestMode() {
    if (testMode < 0) loadTestMode();
    if (testMode > 0) {
      testMode = 0;
    } else {
      testMode = 1;
    }
    PrefUtils.saveString("Config_is_Test", "" + testMode);
  }

  private static void loadTestMode() {
    // A stored value that is not an integer throws NumberFormatException.
    testMode = Integer.valueOf(PrefUtils.getString("Config_is_Test", "0"));
  }

  private static boolean isTestBuildEnabled() {
    return isTestBuild;
  }

  /**
   * A base URL stored under this key (a local server) takes the place of the hosts below.
   */
  public static final String BASE_URL_KEY = "Config_base_url";

  public static String getBaseUrl() {
    String baseUrl = PrefUtils.getStringOrNull(BASE_URL_KEY);
    if (baseUrl != null) return baseUrl;
    if (testMode < 0) loadTestMode();

    // The two flags give four hosts: region selects the pair and testMode > 0 selects the test
    // host.
    return isTestBuildEnabled() ?
        (testMode > 0 ? "https://test.api.cn.example/" : "https://api.cn.example/")
        : (testMode > 0 ? "https://test.api.global.example/" : "https://api.global.example/");
  }

  private static boolean isChineseLocale() {
    Resources resources = IncentApp.getContext().getResources();
    Configuration configuration = resources.getConfiguration();
    Locale locale = configuration.locale;
    // Matches zh_CN and variants carrying a script suffix such as zh_CN_#Hans; zh_TW does not
    // match.
    return locale.toString().contains("zh_CN");
  }

  private static boolean isShanghaiZone() {
    TimeZone timeZone = TimeZone.getDefault();
    String id = timeZone.getID();
    return id.toLowerCase().contains("shanghai");
  }

  private static boolean isChinaMobileSim() {
    TelephonyManager tm = (TelephonyManager) IncentApp.getContext().getSystemService(Context.TELEPHONY_SERVICE);
    String operator = tm.getSimOperator();
    // Empty operator codes and codes containing "null" are rejected before the prefix check.
    return !TextUtils.isEmpty(operator) && !operator.toLowerCase(Locale.US).contains("null") &&
            operator.startsWith("460");
  }
}
