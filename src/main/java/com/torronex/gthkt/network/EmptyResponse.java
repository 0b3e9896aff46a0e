package com.torronex.gthkt.network;

//无数据的响应体
public class EmptyResponse {
}
