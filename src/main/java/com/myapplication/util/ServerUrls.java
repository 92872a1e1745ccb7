package com.myapplication.util;

public class ServerUrls {
    public static final String postDataUrl = "https://stats.example/LoginServer/post_data.json";
    public static final String trackUrl = "https://stats.example/LoginServer/track.json";
    public static final String weekUrl = "https://stats.example/LoginServer/week.json";
    public static final String allUrl = "https://stats.example/LoginServer/all.json";

    public static final String baseUrl = "https://stats.example";
}
