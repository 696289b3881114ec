/*
 * Keys for the "Baby" SharedPreferences and intent extras, server result code strings, and a
 * regular expression that matches eleven-digit strings starting with 1.
 */
package com.milavex.Interface;

public interface Strings {

    String Code="code";
    String UserNum="usernum";
    String Phone="phoneString";
    String Password="passwordString";

    String AccountNo="accountNo";
    String Familyid="familyid";
    String Token="token";
    String Username="username";
    String UserId="babyid";
    String WEBTYPE="type";
    String VERSION_CODE="version";
    String isRead="isRead";
    String Data_PreferenceName="Baby";
    String WarnRoundTime="warntime";

    String HTTP_Success="1000";
    String HTTP_Invalid="2002";

    String REGEXSTRING="^(1[0-9])\\d{9}$";

    String HasFamily="hasfamily";
    String IfHas="ifhas";

}
