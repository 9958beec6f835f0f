/*
 * Static helpers for the screens: pixel sizes, date text and the QR code. createQrCode's result
 * can go straight into drawWatermark, which copes with a null code or a null logo.
 */
package com.ixrodex.incent.reward;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small helpers of the screens: sizes, dates and the invite QR code.
 */
public class CommonUtils {

  public static int dpToPx(Context context, float dp) {
    // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 +
    // 0.5, which becomes 28.
    return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
  }

  public static String formatDate(String pattern, long timeMillis) {
    // A new SimpleDateFormat is made for each call, since a shared one isn't thread-safe. The
    // default locale and time zone apply.
    return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(timeMillis));
  }

  /**
   * The text as a black-on-white QR code of the given size, or null when it can't be encoded.
   */
  public static Bitmap createQrCode(String content, int width, int height) {
    Map<EncodeHintType, Object> hints = new HashMap<>();
    hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
    // A quiet zone of one module instead of the library's default of four, so more of the bitmap
    // is code.
    hints.put(EncodeHintType.MARGIN, 1);
    // High error correction: the logo drawn over the middle still leaves the code readable.
    hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
    try {
      // The writer scales the matrix to the requested size, which is why every pixel of width by
      // height can be read from it. Empty content or a bad size throws, and the method returns
      // null.
      BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, width, height, hints);
      int[] pixels = new int[width * height];
      for (int y = 0; y < height; y++) {
        for (int x = 0; x < width; x++) {
          // Row-major order: pixel (x, y) sits at y * width + x, the layout that setPixels reads
          // with a stride of width.
          pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
        }
      }
      Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
      bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
      return bitmap;
    } catch (WriterException | IllegalArgumentException e) {
      return null;
    }
  }

  /**
   * The code with the logo drawn in its middle at a fifth of its width, or null without a code.
   */
  public static Bitmap drawWatermark(Bitmap code, Bitmap logo) {
    if (code == null) return null;
    if (logo == null) return code;
    // Drawing happens on a mutable copy, so the code bitmap passed in stays unchanged.
    Bitmap result = code.copy(Bitmap.Config.ARGB_8888, true);
    int size = code.getWidth() / 5;
    // The logo keeps its aspect ratio. A 300 px code gives a width of 60, so a 200 by 100 logo
    // becomes 60 by 30, and Math.max keeps a zero-width logo from dividing by zero.
    Bitmap scaled = Bitmap.createScaledBitmap(logo, size, size * logo.getHeight() / Math.max(1, logo.getWidth()), true);
    Canvas canvas = new Canvas(result);
    canvas.drawBitmap(scaled, (code.getWidth() - scaled.getWidth()) / 2f, (code.getHeight() - scaled.getHeight()) / 2f, null);
    return result;
  }
}
