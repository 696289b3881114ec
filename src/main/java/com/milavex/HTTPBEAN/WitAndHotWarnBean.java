/*
 * Holds a parsed threshold reply. Its four float fields match SetWarnConfig's, so a read value can
 * be edited and sent back in the same shape.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

/**
 * Reply of getTemperatureHumidity: the thresholds of one warning kind, first item of data.
 */
public class WitAndHotWarnBean {

    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * The list may be empty or null when no thresholds are stored, so callers must check its size
     * before they take the first item.
     */
    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        /**
         * Primitive floats read as 0.0 when the reply leaves a threshold out.
         */
        private float highTemperatureWarn;
        private float downTemperatureWarn;
        private float highHumidityWarn;
        private float downHumidityWarn;

        public float getHighTemperatureWarn() {
            return highTemperatureWarn;
        }

        public float getDownTemperatureWarn() {
            return downTemperatureWarn;
        }

        public float getHighHumidityWarn() {
            return highHumidityWarn;
        }

        public float getDownHumidityWarn() {
            return downHumidityWarn;
        }
    }
}
