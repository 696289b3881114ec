/*
 * Static helper for turning bytes received from a device into text.
 */
package com.milavex.Utils;

/**
 * 蓝牙数据工具
 */
public class BluetoothUtils {

    /**
     * 字节数组转为16进制字符串（每字节两位小写字符，无分隔符）
     */
    public static String bytesToHexString(byte[] bytes) {
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // Masking turns a signed byte into 0-255, so -1 becomes 255 and is written as ff.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
