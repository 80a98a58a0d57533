/*
 * load parses assets/config.json into AudioItem lists, installs them and the event label in
 * AppConfig, then points MediaPlayerService at the audio stored under "curAudioID". When the file
 * can't be read or a required key is missing, it logs the error, returns false and selects
 * nothing.
 */
package com.we.vpn.app.util;

import com.we.vpn.app.Application;
import com.we.vpn.app.AudioItem;
import com.we.vpn.app.service.MediaPlayerService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * Reads the bundled default configuration, assets/config.json, into AppConfig.
 */
public class ConfigLoader {
    public static boolean load() {
        try (InputStream in = Application.getContext().getAssets().open("config.json")) {
            // The "\\A" delimiter makes the Scanner return the whole stream as one token.
            JSONObject config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            JSONArray lists = config.getJSONArray("audioLists");
            // Built in a local list, so AppConfig.audioLists only changes after every item has
            // parsed.
            List<List<AudioItem>> audioLists = new ArrayList<>();
            for (int g = 0; g < lists.length(); g++) {
                JSONArray list = lists.getJSONArray(g);
                List<AudioItem> items = new ArrayList<>();
                for (int i = 0; i < list.length(); i++) {
                    JSONObject o = list.getJSONObject(i);
                    AudioItem item = new AudioItem();
                    // id, title, image and sound are required and throw JSONException when absent;
                    // the opt fields default to false or an empty string.
                    item.id = o.getInt("id");
                    item.title = o.getString("title");
                    item.image = o.getString("image");
                    item.isAsset = o.optBoolean("isAsset");
                    item.sound = o.getString("sound");
                    item.backgroundUrl = o.optString("backgroundUrl");
                    item.needsAd = o.optBoolean("needsAd");
                    item.isLimitFree = o.optBoolean("isLimitFree");
                    item.isNew = o.optBoolean("isNew");
                    items.add(item);
                }
                audioLists.add(items);
            }
            AppConfig.audioLists = audioLists;
            AppConfig.eventLabel = config.getString("label");
        } catch (IOException | JSONException e) {
            AppLog.log("config: " + e);
            return false;
        }

        // Selects the remembered audio, so that the main screen shows and plays it again.
        int id = (Integer) Prefs.get("curAudioID", -1);
        for (int g = 0; g < AppConfig.audioLists.size(); g++) {
            for (int i = 0; i < AppConfig.audioLists.get(g).size(); i++) {
                if (AppConfig.audioLists.get(g).get(i).id == id) {
                    MediaPlayerService.currentGroup = g;
                    MediaPlayerService.currentIndex = i;
                }
            }
        }
        return true;
    }
}
