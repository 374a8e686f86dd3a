/*
 * Turns a one-byte response or notification code from the device into an IHomeCommand carrying a
 * command id, a command mode and the raw payload. Two independent switches translate the code into
 * the mode and the id. Any code that neither switch lists leaves both values at -1.
 */
package com.actions.ihome.util;

import com.actions.ihome.command.IHomeCommand;

public class ResponseFactory {

  /**
   * `code & 0xff` lets a negative Java byte such as (byte) 0x80 still match case 0x80. Worked
   * case: 0xA2 gives mode 1 and id 0x87. An unlisted code such as 0x87 gives id -1 and mode -1,
   * but still returns a command with the data.
   */
  public static IHomeCommand createResponse(int code, byte[] data) {
    int cmdMode = -1;
    int cmdId = -1;
    // response code to command mode
    switch (code & 0xff) {
      case 0x80:
      case 0x81:
      case 0x82:
      case 0x83:
      case 0x84:
      case 0x85:
      case 0x86:
        cmdMode = 0;
        break;
      case 0x88:
      case 0x89:
        cmdMode = 4;
        break;
      case 0x90:
        cmdMode = 2;
        break;
      case 0x95:
        cmdMode = 3;
        break;
      case 0x99:
        cmdMode = 5;
        break;
      case 0xA0:
      case 0xA1:
      case 0xA2:
      case 0xA3:
      case 0xA4:
      case 0xA5:
      case 0xA7:
      case 0xAC:
      case 0xAD:
      case 0xAE:
      case 0xAF:
        cmdMode = 1;
        break;
      default:
        break;
    }
    // response code to command id
    switch (code & 0xff) {
      case 0x80:
        cmdId = 0x81;
        break;
      case 0x81:
        cmdId = 0x82;
        break;
      case 0x82:
        cmdId = 0x83;
        break;
      case 0x83:
        cmdId = 0x90;
        break;
      case 0x84:
        cmdId = 0x92;
        break;
      case 0x85:
        cmdId = 0x95;
        break;
      case 0x86:
        cmdId = 0x97;
        break;
      case 0x88:
        cmdId = 0x81;
        break;
      case 0x89:
        cmdId = 0x83;
        break;
      case 0x90:
        cmdId = 0x81;
        break;
      case 0x95:
        cmdId = 0x81;
        break;
      case 0x99:
        cmdId = 0x85;
        break;
      case 0xA0:
        cmdId = 0x81;
        break;
      case 0xA1:
        cmdId = 0x83;
        break;
      case 0xA2:
        cmdId = 0x87;
        break;
      case 0xA3:
        cmdId = 0x89;
        break;
      case 0xA4:
        cmdId = 0x8B;
        break;
      case 0xA5:
        cmdId = 0x8D;
        break;
      case 0xA7:
        cmdId = 0x90;
        break;
      case 0xAC:
        cmdId = 0x96;
        break;
      case 0xAD:
        cmdId = 0x85;
        break;
      case 0xAE:
        cmdId = 0x98;
        break;
      case 0xAF:
        cmdId = 0x9A;
        break;
      default:
        break;
    }
    return new IHomeCommand(cmdId, cmdMode, data);
  }

  /**
   * The defaults equal the 0x60 case, so every code produces mode 4 and id 0x81.
   */
  public static IHomeCommand createNotification(int code, byte[] data) {
    int cmdMode = 4;
    int cmdId = 0x81;
    switch (code & 0xff) {
      case 0x60:
        cmdMode = 4;
        cmdId = 0x81;
        break;
      default:
        break;
    }
    return new IHomeCommand(cmdId, cmdMode, data);
  }
}
