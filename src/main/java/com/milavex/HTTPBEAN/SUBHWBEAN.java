package com.milavex.HTTPBEAN;

/**
 * One minute of thermometer readings (maxima) for a baby (userId): activeTemperature is the
 * environment temperature, temperature the body temperature.
 */
public class SUBHWBEAN {

    private String accountNo;
    private double activeTemperature;
    private double humidity;
    private String deviceMac;
    private String activeTime;
    private double temperature;
    private String temperatureTime;
    private int userId;

    public SUBHWBEAN(String accountNo, double activeTemperature, double humidity, String deviceMac, String activeTime, double temperature, String temperatureTime, int userId) {
        this.accountNo = accountNo;
        this.activeTemperature = activeTemperature;
        this.humidity = humidity;
        this.deviceMac = deviceMac;
        this.activeTime = activeTime;
        this.temperature = temperature;
        this.temperatureTime = temperatureTime;
        this.userId = userId;
    }
}
