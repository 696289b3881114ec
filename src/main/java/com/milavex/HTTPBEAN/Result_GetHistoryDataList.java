/*
 * Holds a parsed history reply with code, message and a list of readings.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

/**
 * Reply of getTemperatureHumidityHistoryFiveMinBeginAndEnd: readings in 5-minute buckets,
 * measureTime in epoch milliseconds.
 */
public class Result_GetHistoryDataList {

    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * A long is needed because epoch milliseconds such as 1,700,000,000,000 are far beyond the
         * int limit of 2,147,483,647.
         */
        private long measureTime;
        private double temperature;
        private double humidity;

        public long getMeasureTime() {
            return measureTime;
        }

        /**
         * This is the only setter in the file, so a caller can shift a point's time after parsing
         * while its temperature and humidity stay as read.
         */
        public void setMeasureTime(long measureTime) {
            this.measureTime = measureTime;
        }

        public double getTemperature() {
            return temperature;
        }

        public double getHumidity() {
            return humidity;
        }
    }
}
