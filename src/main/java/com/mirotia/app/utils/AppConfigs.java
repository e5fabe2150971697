package com.mirotia.app.utils;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppConfigs {

    public static final String IP_INFO_API_URL = "http://ip-api.com/json";
    public static final String APP_BUILD_ID = "FIRST_BUILD";

    public static JSONObject APP_DATA;
    public static JSONArray FREE_SERVERS_LIST;

    //these variables contain the user's ip and country
    public static String USER_IP = "";
    /**
     * Starts one character long, so the length check in BlockedCountriesUtils treats the country
     * as unknown until a lookup sets a code of two or more characters.
     */
    public static String USER_COUNTRY = "U";

    // security key used in app
    public static final String CSK = "should 16 char!!";

    //saved data lifetime in seconds (1 day = 24*60*60 = 86400)
    public static final Long SAVE_DATA_LIFE_TIME = Long.valueOf(1 * 24 * 60 * 60);

    /**
     * Plain mutable static, not a constant, so other code may change it at runtime.
     */
    public static long APPLICATION_LOAD_TIME = 1000;

    public static String DEFAULT_PROTOCOL_NAME = "v2ray";

}
