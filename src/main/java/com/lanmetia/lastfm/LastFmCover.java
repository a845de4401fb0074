package com.lanmetia.lastfm;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Album cover lookup through Last.fm's track.getInfo. The API's address is the system property
 * "hotradio.lastfm.url" (default https://ws.audioscrobbler.com/2.0/).
 */
public class LastFmCover {
    /** Album title of the last track whose album was found. */
    public static String album;

    private static final List<String> SIZES = Arrays.asList("small", "medium", "large", "extralarge", "mega");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Returns the largest cover image of the track's album, decoded, and sets album to its title.
     * Returns null when Last.fm knows no album or no image for the track.
     */
    public static Bitmap getCoverImageFromTrack(String apiKey, String artist, String track) throws Exception {
        String base = System.getProperty("hotradio.lastfm.url", "https://ws.audioscrobbler.com/2.0/");
        String url = base + "?method=track.getInfo"
                + "&api_key=" + URLEncoder.encode(apiKey, "UTF-8")
                + "&artist=" + URLEncoder.encode(artist, "UTF-8")
                + "&track=" + URLEncoder.encode(track, "UTF-8")
                + "&format=json";
        JSONObject trackInfo = new JSONObject(new String(get(url), "UTF-8")).optJSONObject("track");
        JSONObject albumInfo = trackInfo == null ? null : trackInfo.optJSONObject("album");
        if (albumInfo == null) {
            return null;
        }
        album = albumInfo.optString("title", null);

        // The largest size wins; among equal or unknown sizes the later image wins.
        String imageUrl = null;
        int imageRank = -2;
        JSONArray images = albumInfo.optJSONArray("image");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.getJSONObject(i);
            String text = image.optString("#text", "");
            int rank = SIZES.indexOf(image.optString("size", ""));
            if (!"".equals(text) && rank >= imageRank) {
                imageUrl = text;
                imageRank = rank;
            }
        }
        if (imageUrl == null) {
            return null;
        }
        byte[] data = get(imageUrl);
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    private static byte[] get(String url) throws Exception {
        Response response = client.newCall(new Request.Builder().url(url).build()).execute();
        try {
            if (!response.isSuccessful()) {
                throw new Exception("HTTP " + response.code() + " for " + url);
            }
            return response.body().bytes();
        } finally {
            response.close();
        }
    }
}
