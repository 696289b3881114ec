/*
 * Holds a parsed banner reply. message has no getter, so callers see only code and the list of
 * image entries.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

/**
 * Reply of /banners: the image addresses.
 */
public class Result_Banner {

    private String code;
    private String message;
    private List<DataBean> data;

    public String getCode() {
        return code;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }
    }
}
