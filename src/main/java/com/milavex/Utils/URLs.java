/*
 * Collects the server base addresses and endpoint paths for HTTP calls, plus the JSON media type
 * for request bodies. Base addresses pass through at, which can point them at another server
 * through a system property, while path fields are plain strings left as written. The bases are
 * instance fields, so the property is read each time a URLs object is constructed.
 */
package com.milavex.Utils;

import okhttp3.MediaType;

public class URLs {
    /**
     * MediaType.parse gives the type that marks request bodies as UTF-8 JSON.
     */
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The system property "server" (e.g. http://127.0.0.1:8080) replaces the origin of every
     * address below and keeps its path; unset, the addresses stand as written.
     */
    static String at(String address) {
        String server = System.getProperty("server");
        // The regex removes the scheme, the host and any port up to the first slash, so a base
        // with a port and no path, like the banner base, becomes just the server value.
        return server == null ? address : server + address.replaceFirst("^https?://[^/]+", "");
    }

    public final String IP = at("https://203.0.113.10/cloud");//嵌入式

    public final String NoteIP = at("https://203.0.113.10/cloud");//报告

    //接口后缀
    public final String RegisterURL = "/ydy-account/accountInfo/register";//注册接口
    public final String LoginURL = "/ydy-account/accountInfo/login";//登录接口
    public final String getFamilyList = "/ydy-account/familyGroup/list";//查看家庭成员--apl加入
    public final String ModifyPasswordURL = "/ydy-account/accountInfo/update";//更改密码
    public final String ResetURL = "/ydy-account/accountInfo/forget/reset";//重置密码接口

    public final String AddNewURL = "/ydy-account/userInfo";
    public final String GetAllURL = "/ydy-account/userInfo/all";//拉取数据
    //2、创建家庭
    public final String CreateFamilyURL = "/ydy-account/familyGroup";
    public final String SelectUserInfoURL = "/ydy-account/userInfo/";//修改请求+ID
    public final String FamilyListURL = "/ydy-account/accountInfo/familyGroup/list";//家庭列表
    public final String JoinFamilyURL = "/ydy-account/familyGroup/join";//加入家庭
    public final String FamilyURL = "/ydy-account/familyGroup/";//请求家庭内信息
    public final String ExitFamilyURL = "/ydy-account/familyGroup/exit/";//退出家庭+ID   只选不用
    public final String DeleteFamilyURL = "/ydy-account/familyGroup/account/delete";//解散家庭请求用户信息
    public final String CloudURL="/ydy-account/familyGroup/account/users";//根据手机号获得用户信息

    public final String NoteListURL = "/ydy-account/note/list";
    public final String AddNoteURL = "/ydy-account/note/add";
    //提交日记文件
    public final String SubFileURL = "/ydy-plat/uploadFile";
    public final String ModifyNoteURL = "/ydy-account/note/update";
    public final String DeleteNoteURL = "/ydy-account/note/delete";


    /**
     * This base adds a path segment below the shared cloud base, and the override keeps that
     * segment.
     */
    public final String TaoIP = at("https://203.0.113.10/cloud/ydy-data");
    public final String BannerIP = at("https://203.0.113.20:10076");
    public final String PageIP = at("https://203.0.113.10:86");//服务协议、隐私政策
    public final String BbsURL = at("https://203.0.113.10/bbs/index.html");
    public final String BabyMonthInfo = "/userArchives/getUserArchivesList";//嵌入式
    public final String GetWarnConfigInfo = "/warnTemperatureHumidity/getTemperatureHumidity";//嵌入式
    public final String SetWarnConfigInfo = "/warnTemperatureHumidity/updateTemperatureHumidity";//嵌入式
    public final String CloudResultInfo = "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryMin";//2、云端历史检测结果
    public final String SubHWInfo = "/temperatureHumidityHistoryMin/insertTemperatureHumidityHistoryMin";
    public final String ConfirmWarn = "/userArchives/AutoWarn";

    /**
     * IdentityCode sits under the /ydy-plat prefix like SubFileURL, while Banner is a bare path.
     */
    public final String IdentityCode = "/ydy-plat/msgSend/identityCode";
    public final String Banner = "/banners";
    public final String Get_HistoryDataList = "/temperatureHumidityHistoryMin/getTemperatureHumidityHistoryFiveMinBeginAndEnd";
}
