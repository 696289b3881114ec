package com.milavex;

import static org.junit.Assert.assertEquals;

import com.milavex.Utils.Parse;

import org.junit.Test;

public class ParseTest extends AppTestBase {

    /** A SmartTemp advertisement: flags, then 15 bytes of manufacturer data, then zero padding. */
    @Test
    public void advertisementGivesBodyAndInClothesTemperatureAndHumidity() {
        byte[] record = new byte[31];
        int[] bytes = {0x02, 0x01, 0x06,
                0x10, 0xff, 0x06, 0x35, 0x01, 0x0e, 0x74, 0x0a, 0x8c, 0x37, 0, 0, 0, 0, 0, 0, 0};
        for (int i = 0; i < bytes.length; i++) {
            record[i] = (byte) bytes[i];
        }
        String scanOD = Parse.parseBleADData(record);
        assertEquals("0x0635010E740A8C3700000000000000", scanOD);
        assertEquals("01", scanOD.substring(6, 8));
        // The slices Mainlogin reads: body temperature, in-clothes temperature, humidity.
        assertEquals(37.0, Parse.parseDataFromHex(scanOD.substring(8, 12)), 0);
        assertEquals(27.0, Parse.parseDataFromHex(scanOD.substring(12, 16)), 0);
        assertEquals(55, Integer.parseInt(scanOD.substring(16, 18), 16));
    }

    /** Records that end without zero padding: flags, data and name filling all 31 bytes, or the data alone. */
    @Test
    public void advertisementWithoutPaddingOrWithTheDataAloneGivesTheData() {
        byte[] data = {0x10, (byte) 0xff, 0x06, 0x35, 0x01, 0x0e, 0x74, 0x0a, (byte) 0x8c, 0x37, 0, 0, 0, 0, 0, 0, 0};
        byte[] full = new byte[31];
        full[0] = 2;
        full[1] = 1;
        full[2] = 6;
        System.arraycopy(data, 0, full, 3, data.length);
        full[20] = 10;
        full[21] = 9;
        System.arraycopy("SmartTemp".getBytes(), 0, full, 22, 9);
        assertEquals("0x0635010E740A8C3700000000000000", Parse.parseBleADData(full));
        assertEquals("0x0635010E740A8C3700000000000000", Parse.parseBleADData(data));
    }
}
