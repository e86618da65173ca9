/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.util;

public class BluetoothUtil {

    /** "AA:BB:CC:DD:EE:0F" to its six bytes, most significant first. */
    public static byte[] addressCovertToByteArray(String address) {
        String[] parts = address.split(":");
        byte[] bytes = new byte[parts.length];
        for (int i = 0; i < parts.length; i++) {
            bytes[i] = (byte) Integer.parseInt(parts[i], 16);
        }
        return bytes;
    }

    /** The bytes back to an address: upper-case hex pairs joined by colons. */
    public static String hexDataCovetToAddress(byte[] data) {
        StringBuilder address = new StringBuilder();
        for (byte b : data) {
            if (address.length() > 0) {
                address.append(':');
            }
            address.append(String.format("%02X", b & 0xFF));
        }
        return address.toString();
    }
}
