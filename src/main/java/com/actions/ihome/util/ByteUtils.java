/*
 * Static helpers for raw byte arrays: slicing and joining them, showing them as space-separated
 * uppercase hex, and reading or writing small numbers. The two 16-bit readers differ only in byte
 * order, and none of the methods checks bounds or keeps state.
 */
package com.actions.ihome.util;

import java.util.Arrays;
import java.util.Locale;

public class ByteUtils {
  /**
   * Copies `length` bytes from `start`. Arrays.copyOfRange pads with zeros if `start + length`
   * runs past the end of `origin`.
   */
  public static byte[] subBytes(byte[] origin, int start, int length) {
    return Arrays.copyOfRange(origin, start, start + length);
  }

  public static byte[] concat(byte[] buf1, byte[] buf2) {
    byte[] mergedBuf = new byte[buf1.length + buf2.length];
    System.arraycopy(buf1, 0, mergedBuf, 0, buf1.length);
    System.arraycopy(buf2, 0, mergedBuf, buf1.length, buf2.length);
    return mergedBuf;
  }

  /**
   * Each byte becomes two hex digits followed by a space, and trim drops the last space. For
   * example, {0x0A, 0xFF} gives "0A FF". A null or empty array gives an empty string.
   */
  public static String toHexString(byte[] b) {
    char[] mChars = "0123456789ABCDEF".toCharArray();
    String s;
    if (b == null || b.length == 0) {
      s = "";
    } else {
      StringBuilder sb = new StringBuilder();
      for (int i = 0; i < b.length; i++) {
        sb.append(mChars[(b[i] & 0xFF) >> 4]);
        sb.append(mChars[b[i] & 0x0F]);
        sb.append(' ');
      }
      s = sb.toString().trim().toUpperCase(Locale.US);
    }
    return s;
  }

  public static class CheckCodec {
    public static short decode(byte[] b, int index) {
      // Little-endian: the byte at index+1 is the high byte, so {0x34, 0x12} gives 0x1234.
      return (short) ((b[index + 1] & 0xff) << 8 | (b[index] & 0xff));
    }
  }

  public static class ShortCodec {
    public static short decode(byte[] b, int index) {
      // Big-endian: the byte at index is the high byte, so {0x12, 0x34} gives 0x1234.
      return (short) ((b[index] & 0xff) << 8 | (b[index + 1] & 0xff));
    }
  }

  public static class BatteryEncoder {
    public static byte[] encode(int i) {
      return new byte[]{(byte) i};
    }

    public static int decode(byte[] bytes) {
      // Returns the signed byte, so a stored 0xC8 reads back as -56.
      return bytes[0];
    }
  }
}
