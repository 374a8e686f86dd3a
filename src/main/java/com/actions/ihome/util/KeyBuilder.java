/*
 * Builds an integer key from a type and id, returning -1 when no rule matches.
 */
package com.actions.ihome.util;

public class KeyBuilder {

  public static int build(int type, int id) {
    int key = -1;
    switch (type) {
      case 0x03:
        if (id >= 0x60 && id <= 0xbf) {
          // Only type 0x03 with id in 0x60..0xBF maps here, so 0x60 becomes 0x5160.
          key = id + 0x5100;
        }
        break;

      default:
        break;
    }

    return key;
  }
}
