// Stand-in for the Shoutcast data source library's Metadata: what one ICY metadata block says
// (artist and song from "Artist - Song", or a show name) plus the stream's icy-* header details.
// Any of them is null when the stream does not give it.
package se.greenbird.exoplayershoutcast;

public class Metadata {
    private final String artist;
    private final String song;
    private final String show;
    private final String bitrate;
    private final String genre;
    private final String channels;
    private final String station;
    private final String url;

    Metadata(String artist, String song, String show, String bitrate, String genre, String channels,
            String station, String url) {
        this.artist = artist;
        this.song = song;
        this.show = show;
        this.bitrate = bitrate;
        this.genre = genre;
        this.channels = channels;
        this.station = station;
        this.url = url;
    }

    public String getArtist() {
        return artist;
    }

    public String getSong() {
        return song;
    }

    public String getShow() {
        return show;
    }

    public String getBitrate() {
        return bitrate;
    }

    public String getGenre() {
        return genre;
    }

    public String getChannels() {
        return channels;
    }

    public String getStation() {
        return station;
    }

    public String getUrl() {
        return url;
    }
}
