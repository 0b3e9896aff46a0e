/*
 * Keeps the signed-in user's data in one process-wide instance returned by get(). update copies
 * the login reply's fields into it and leaves schoolId and schoolName as they were.
 */
package com.torronex.gthkt.network.user;

public class CurrentUserInfo {

    public static CurrentUserInfo get() {
        return sCurrentUserInfo;
    }

    private static final CurrentUserInfo sCurrentUserInfo = new CurrentUserInfo();

    public String token;
    public int userId;
    public String phone;
    public String name;
    public String avatar;

    public int schoolId;
    public String schoolName;

    public void update(LoginResponse loginResponse) {
        token = loginResponse.token;
        userId = loginResponse.userId;
        phone = loginResponse.phone;
        name = loginResponse.userName;
        avatar = loginResponse.avatar;
    }
}
