package com.cylevel.zenergy.utils;

/**
 * Byte conversions for the packets the speaker sends back.
 */
public class ConversionUtil {

    /**
     * One packet's bytes as unbroken uppercase hex text: {0x01, 0xFE} gives "01FE".
     */
    public static String bytesToHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }
}
