/*
 * Holds one command as a mode, an id and a parameter byte array, and converts it to and from a
 * framed byte layout. Encoding writes an 8-byte header of two fixed marker bytes, two untouched
 * bytes, mode, id and a 16-bit total length with the low byte first, then appends the parameters.
 * Decoding checks the first two bytes with isValidHead, skips a two-byte field, reads mode and id,
 * passes the next two bytes to CheckCodec, and takes the rest from offset 8 as parameters.
 */
package com.actions.ihome.command;

import android.util.Log;

import com.actions.ihome.util.ByteUtils;
import com.actions.ihome.util.ByteUtils.CheckCodec;
import com.actions.ihome.util.ByteUtils.ShortCodec;

public class IHomeCommand {

    private int commandId;
    private int commandMode;
    private byte[] commandParams;


    public IHomeCommand(int commandId, int commandMode, byte[] commandParams) {

        this.commandId      = commandId;
        this.commandMode    = commandMode;
        this.commandParams  = commandParams;
    }

    public IHomeCommand(byte[] data) {

        int offset = 0;
        short head = ShortCodec.decode(data, offset);
        // On a bad head the constructor returns early, so mode and id stay 0 and commandParams
        // stays null.
        if(!isValidHead(head)) {
            Log.i("IHomeCommand", "not ValidHead head"+head);
            return;
        }
        offset += 2;

        // skip the length of command, we get totalLength from data directly
        ShortCodec.decode(data, offset);
        offset += 2;

        // The byte is sign-extended, so a stored value of 0x80 or above becomes a negative mode;
        // the id below behaves the same way.
        this.commandMode = data[offset];
        offset++;

        this.commandId = data[offset];
        offset++;

        CheckCodec.decode(data, offset);
        offset += 2;

        // Parameters start right after the 8 header bytes, and data.length - 8 is passed as the
        // third argument.
        this.commandParams = ByteUtils.subBytes(data, offset, data.length - 8);
    }

    public byte[] encode() {
        // An empty params array yields the 8-byte header alone, without a concat call.
        return commandParams.length != 0
                    ? ByteUtils.concat(buildHeader(), commandParams)
                    : buildHeader();
    }

    private byte[] buildHeader() {

        // Example: 3 parameter bytes give 11, written as 0x0B then 0x00; 300 give 308, written as
        // 0x34 then 0x01. Only the low 16 bits survive.
        int totalBufferLength = 8;
        if(commandParams.length != 0) totalBufferLength += commandParams.length;

        byte[] header = new byte[8];
        int offset = 0;
        header[offset] = 0x01;
        offset++;
        header[offset] = (byte)0xFE;
        offset ++;
        // placeholder = 0x0000
        offset += 2;

        // The casts keep only the low 8 bits of mode and id.
        header[offset] = (byte)commandMode;
        offset++;
        header[offset] =  (byte)commandId;
        offset++;
        // buffer length
        header[offset] = (byte)(totalBufferLength & 0xFF);
        offset++;
        header[offset] = (byte)((totalBufferLength >> 8) & 0xFF);
        offset++;

        return  header;
    }


    public int getCommandId() {
        return commandId;
    }

    public int getCommandMode() {
        return commandMode;
    }

    public byte[] getCommandParams() {
        return commandParams;
    }

    /**
     * The short from ShortCodec is widened to int; 0x01FE is positive, so sign extension does not
     * change the comparison.
     */
    public static boolean isValidHead(int head) {
        if (head == 0x01FE) return true;
        else return false;
    }
}
