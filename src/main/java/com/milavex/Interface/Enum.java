/*
 * Shared millisecond durations, integer type codes, and the message code 999 that CloudTem's
 * handlers use for an HTTP 401 reply.
 */
package com.milavex.Interface;

public interface Enum {

    long FourHour = 4 * 60 * 60 * 1000;
    long TwoHour = 2 * 60 * 60 * 1000;
    long OneHour = 1 * 60 * 60 * 1000;
    long Thirty = 30 * 60 * 1000;
    long Fifteen = 15 * 60 * 1000;
    long QuiltTime = 5 * 60 * 1000;
    long JeanTime = 5 * 60 * 1000;
    int Type_WitAndHot = 1;
    int Type_Jean = 2;
    int Type_Quilt = 3;
    int Type_Tem = 4;
    int Type_InCloth = 5;
    int NOTOKEN = 999;

}
