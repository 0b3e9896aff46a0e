/*
 * Plain data holder for a login reply, which CurrentUserInfo.update copies.
 */
package com.torronex.gthkt.network.user;

public class LoginResponse {
    public String token;
    public int userId;
    public String phone;
    public String userName;
    public String avatar;

}
