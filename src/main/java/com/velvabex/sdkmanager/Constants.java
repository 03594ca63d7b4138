/*
 * Fixed key names, each equal to its own text, used to store and read app settings.
 */
package com.velvabex.sdkmanager;

public class Constants {
    public static final String APP_NAME = "APP_NAME";
    public static final String PACKAGE_NAME = "PACKAGE_NAME";
    /**
     * Key under which HttpUtils reads the app id that goes in its appid header.
     */
    public static final String APPID = "APPID";
    public static final String USER_ID = "USER_ID";
    public static final String USER_AGE = "USER_AGE";
    public static final String ADTRACKING_DELAY_TIME = "ADTRACKING_DELAY_TIME";
    public static final String USER_AGREEMENT = "USER_AGREEMENT";
    public static final String CHANNEL_VALUE = "CHANNEL_VALUE";
    public static final String DISTRIBUTION_CHANNEL = "DISTRIBUTION_CHANNEL";
    public static final String OPEN_ID = "OPEN_ID";
    public static final String FirstLaunch = "FirstLaunch";
}
