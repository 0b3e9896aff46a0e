/*
 * Key names for stored preferences: the host, the login token, the start-agreement flag, phone and
 * typed password, and the chosen school id and name.
 */
package com.torronex.gthkt.preference;

public class PrefKeys {
    public static final String HTTP_HOST = "http_host";
    public static final String USER_TOKEN = "user_token";
    public static final String PREF_START_AGREE = "start_agree";

    public static final String USER_PHONE = "user_phone";
    public static final String USER_INPUT_PASSWORD = "user_input_password";

    public static final String USER_SCHOOL_ID = "user_school_id";
    public static final String USER_SCHOOL_NAME = "user_school_name";
}
