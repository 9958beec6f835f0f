/*
 * Stand-in for Tune's attribution SDK (not served): it keeps the device ids that the app hands it.
 * Nothing is sent anywhere.
 */
package com.tune;

public class Tune {
  private static final Tune INSTANCE = new Tune();
  private String androidId;
  private String deviceId;
  private String macAddress;

  public static Tune getInstance() {
    return INSTANCE;
  }

  public void setAndroidId(String androidId) {
    this.androidId = androidId;
  }

  public void setDeviceId(String deviceId) {
    this.deviceId = deviceId;
  }

  public void setMacAddress(String macAddress) {
    this.macAddress = macAddress;
  }
}
