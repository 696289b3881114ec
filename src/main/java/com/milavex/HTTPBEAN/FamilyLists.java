/*
 * Holds a parsed reply whose data is a list of groups that carry only an int id. The list is null
 * when the reply leaves it out.
 */
package com.milavex.HTTPBEAN;

import java.util.List;

/**
 * Reply of familyGroup/list: the account's family groups.
 */
public class FamilyLists {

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

        private int id;

        public int getId() {
            return id;
        }
    }
}
