/*
 * Hashes the UTF-8 bytes and writes each byte as two hex digits, so any input gives 40 characters.
 */
package com.ixrodex.incent.reward;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 of a UTF-8 string as lower-case hex: the requests' sign.
 */
public class Sha1Util {
  public static String sha1(String text) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(Charset.forName("UTF-8")));
      StringBuilder hex = new StringBuilder();
      for (byte b : digest) {
        // The mask turns the signed byte into 0 to 255, so byte -1 prints as "ff" rather than a
        // negative number.
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }
}
