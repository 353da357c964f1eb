package com.obrevik.digitalsakshar.custom;

/**
 * Values shared between screens. YOUTUBE_VIDEO_CODE is the id of the video the player loads next;
 * VideosActivity sets it before it initializes the player and when a row is tapped.
 */
public class Config {
    public static String YOUTUBE_VIDEO_CODE = "";
}
