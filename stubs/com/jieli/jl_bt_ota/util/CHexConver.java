/*
 * Stand-in for JieLi's jl_bt_ota OTA library, which no registry serves: own code written from
 * this project's calls, not the library's. The upgrade protocol with the bike's chip is not rebuilt.
 */
package com.jieli.jl_bt_ota.util;

public class CHexConver {

    /** The byte as unsigned, 0 to 255. */
    public static int byteToInt(byte b) {
        return b & 0xFF;
    }

    /** The low 8 bits of value. */
    public static byte intToByte(int value) {
        return (byte) value;
    }
}
