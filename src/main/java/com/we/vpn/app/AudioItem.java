/*
 * Plain data for one audio: ConfigLoader fills the fields from config.json, and MediaPlayerService
 * moves state from STOP to LOADING to PLAYING and back while writing remainingTime.
 */
package com.we.vpn.app;

/**
 * One audio of a list. Bundled items name their image in assets/img and their sound in
 * assets/audio; the others give URLs.
 */
public class AudioItem {
    public enum PlayState {
        STOP, LOADING, PLAYING
    }

    public int id;
    public String title;
    public String image;
    public boolean isAsset;
    public String sound;
    public String backgroundUrl;
    public boolean needsAd;
    public boolean isLimitFree;
    public boolean isNew;
    public PlayState state = PlayState.STOP;
    /**
     * The sleep timer's countdown text while the item plays, such as "29:59".
     */
    public String remainingTime = "";
}
