/*
 * Holds a parsed reply and has no setters or constructor, so its fields are filled only from the
 * reply. Callers must check getData for null before they read the readings.
 */
package com.milavex.HTTPBEAN;

/**
 * Reply of getTemperatureHumidityHistoryMin: the latest reading, or data null when there is none.
 */
public class CloudResultInfo {

    private String code;
    private String message;
    private DataBean data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public DataBean getData() {
        return data;
    }

    /**
     * The readings are primitive doubles, so a value absent from the reply reads as 0.0, not null.
     */
    public static class DataBean {

        private double temperature;
        private double humidity;
        private double envTemperature;

        public double getTemperature() {
            return temperature;
        }

        public double getHumidity() {
            return humidity;
        }

        public double getEnvTemperature() {
            return envTemperature;
        }
    }
}
