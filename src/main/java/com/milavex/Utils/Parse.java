/*
 * Converts raw sensor bytes and BLE advertisement payloads into numbers rounded to two decimals.
 * The three instance formulas join a high and low byte into an unsigned 16-bit value and map it to
 * a reading. parseBleADData walks an advertisement's length-prefixed records and returns one
 * record's data as hex text, which parseDataFromHex turns into a value divided by 100.
 */
package com.milavex.Utils;

import com.milavex.bean.ADStructure;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Parse {

    //湿度公式
    public double parseHumidity(byte high_byte, byte low_byte) {
        double result;
        // Masking with 0xFFFC clears the two lowest bits; example: high 0x80 and low 0x00 give
        // 32768, so the result is -6 + 125 * 0.5 = 56.5.
        int tmp = (0xFFFC & (((int) low_byte & 0xff) + ((int) high_byte & 0xff) * 256));
        result = -6 + 125.0 / 65536.0 * (double) tmp;
        result = formatDouble(result, "#.00");
        return result;
    }

    //温度公式
    public double parseTemperature(byte high_byte, byte low_byte) {
        double result;
        int tmp = (int) low_byte & 0xff;
        tmp += ((int) high_byte & 0xff) * 256;
        result = Math.pow(tmp, 3) * -2.0013e-10 + Math.pow(tmp, 2) * 1.6283e-06 + tmp * -0.012402 + 45.537;
        result = formatDouble(result, "#.00");
        return result;
    }

    //环境温度
    public double parseEnvTemp(byte high_byte, byte low_byte) {
        double result;
        int tmp = (0xFFFC & (((int) low_byte & 0xff) + ((int) high_byte & 0xff) * 256));
        result = -46.85 + 175.72 / 65536.0 * (double) tmp;
        result = formatDouble(result, "#.00");
        return result;
    }

    //保留两位小数
    public static Double formatDouble(Double d, String format) {
        try {
            DecimalFormat df = new DecimalFormat(format);
            // DecimalFormat follows the default locale; if its output cannot be parsed back into a
            // Double, the unrounded input is returned.
            return Double.valueOf(df.format(d));
        } catch (Exception e) {
            return d;
        }
    }

    /**
     * 从广播send_data中提取检测数据
     *
     * @param scanRecord send_data
     * @return value
     */
    public static String parseBleADData(byte[] scanRecord) {
        ArrayList<ADStructure> list = new ArrayList<ADStructure>();
        StringBuilder content = new StringBuilder();
        String recordString = BluetoothUtils.bytesToHexString(scanRecord);//将 send_data 转为16进制字符串
        /**
         * 0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15
         * 17 ff 06 35 48 33 35 07 29 16 1a 00 00 00 00 15
         * 00 00 00 00 00 00 00 00 00
         */
        while (!recordString.isEmpty()) {   //无补零结尾时，取完即止
            String section = recordString.substring(0, 2);  //获取此条广播的字节数量
            if (section.equals("00")) { //当广播指令结尾 “00”时 跳出循环
                break;
            }
            int sectionInt = Integer.parseInt(section, 16); //将字节数量转为十进制数字
            // The length byte counts the type byte plus the data, so a record spans (length + 1) *
            // 2 hex characters; 0x17 = 23 takes 48 characters.
            String record = recordString.substring(0, (sectionInt + 1) * 2);    //此条广播长度（字节数量*2）
            content.append(record); //此条广播添加到总广播信
            recordString = recordString.substring((sectionInt + 1) * 2, recordString.length());//获取下一条广播
            String type = "0x" + record.substring(2, 4).toUpperCase();
            list.add(new ADStructure(sectionInt, type, "0x" + record.substring(4, record.length()).toUpperCase()));
        }
        // With no records, as when the input starts with 00, the list is empty and get throws
        // IndexOutOfBoundsException.
        return list.get(list.size() > 1 ? 1 : 0).getData();   //只有一条广播时取这一条
    }

    /**
     * 将16进制原数据转为数值，最后除以100得到小数
     *
     * @param s 原数据
     * @return 传感器数值
     */
    public static double parseDataFromHex(String s) {
        // Example: "0A2B" is 2603, giving 26.03; text beyond the int range throws
        // NumberFormatException.
        double d = Integer.parseInt(s, 16);
        d = d * 1.0 / 100;
        d = Parse.formatDouble(d, "#.00");
        return d;
    }

}
