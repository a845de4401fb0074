// Stand-in for the Shoutcast data source library's data source: opens the stream's URL with okhttp,
// sending "Icy-MetaData: 1" and the user agent. When the reply has an icy-metaint header, the stream
// is metaint audio bytes, then one length byte L and L*16 bytes of metadata text
// (StreamTitle='Artist - Song';StreamUrl='';), again and again: read() returns only the audio, and
// each non-empty block with a StreamTitle goes to the listener as a Metadata, posted on the handler.
package se.greenbird.exoplayershoutcast;

import android.os.Handler;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;

final class ShoutcastDataSource implements DataSource {
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final Call.Factory callFactory;
    private final String userAgent;
    private final ShoutcastMetadataListener listener;
    private final Handler handler;

    private volatile Call call;
    private volatile Response response;
    private volatile boolean closed;
    private InputStream stream;
    private int metaint;
    private int audioLeft;
    private String bitrate, genre, channels, station, url;

    ShoutcastDataSource(Call.Factory callFactory, String userAgent, ShoutcastMetadataListener listener,
            Handler handler) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        HttpUrl streamUrl = HttpUrl.parse(dataSpec.uri.toString());
        if (streamUrl == null) {
            throw new IOException("Not an http(s) stream: " + dataSpec.uri);
        }
        Request request = new Request.Builder()
                .url(streamUrl)
                .header("Icy-MetaData", "1")
                .header("User-Agent", userAgent)
                .build();
        call = callFactory.newCall(request);
        if (closed) {
            throw new IOException("closed");
        }
        Response reply = call.execute();
        response = reply;
        if (!reply.isSuccessful()) {
            reply.close();
            throw new IOException("HTTP " + reply.code() + " " + reply.message() + " for " + dataSpec.uri);
        }
        try {
            metaint = Integer.parseInt(reply.header("icy-metaint", "0").trim());
        } catch (NumberFormatException e) {
            metaint = 0;
        }
        audioLeft = metaint;
        bitrate = reply.header("icy-br");
        genre = reply.header("icy-genre");
        station = reply.header("icy-name");
        url = reply.header("icy-url");
        channels = reply.header("icy-channels");
        if (channels == null) {
            channels = audioInfo(reply.header("ice-audio-info"), "channels");
        }
        stream = reply.body().byteStream();
        return C.LENGTH_UNSET;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        if (metaint > 0) {
            while (audioLeft == 0) {
                if (!readMetadata()) {
                    return C.RESULT_END_OF_INPUT;
                }
                audioLeft = metaint;
            }
            readLength = Math.min(readLength, audioLeft);
        }
        int read = stream.read(buffer, offset, readLength);
        if (read == -1) {
            return C.RESULT_END_OF_INPUT;
        }
        if (metaint > 0) {
            audioLeft -= read;
        }
        return read;
    }

    /** Reads one metadata block and reports it; false at the end of the stream. */
    private boolean readMetadata() throws IOException {
        int length = stream.read();
        if (length == -1) {
            return false;
        }
        byte[] block = new byte[length * 16];
        for (int done = 0; done < block.length; ) {
            int read = stream.read(block, done, block.length - done);
            if (read == -1) {
                return false;
            }
            done += read;
        }
        String text = new String(block, UTF_8).replace("\0", "");
        String title = streamTitle(text);
        if (title != null && listener != null) {
            String artist = null, song = null, show = null;
            int dash = title.indexOf(" - ");
            if (dash >= 0) {
                artist = title.substring(0, dash);
                song = title.substring(dash + 3);
            } else {
                show = title;
            }
            final Metadata metadata = new Metadata(artist, song, show, bitrate, genre, channels, station, url);
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!closed) {
                        listener.onMetadataReceived(metadata);
                    }
                }
            });
        }
        return true;
    }

    /** The StreamTitle value of a metadata block (which may hold quotes), null when it has none. */
    static String streamTitle(String text) {
        String start = "StreamTitle='";
        int from = text.indexOf(start);
        if (from < 0) {
            return null;
        }
        from += start.length();
        int to = text.indexOf("';", from);
        if (to < 0) {
            to = text.lastIndexOf('\'');
        }
        return to < from ? text.substring(from) : text.substring(from, to);
    }

    /** One value of an ice-audio-info header ("samplerate=44100;channels=2;..."), keys with or
     * without the "ice-" prefix. */
    static String audioInfo(String header, String key) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            int equals = part.indexOf('=');
            if (equals > 0) {
                String name = part.substring(0, equals).trim();
                if (name.equals(key) || name.equals("ice-" + key)) {
                    return part.substring(equals + 1).trim();
                }
            }
        }
        return null;
    }

    /** May be called from another thread to stop a blocked open or read. */
    @Override
    public void close() {
        closed = true;
        Call current = call;
        if (current != null) {
            current.cancel();
        }
        Response reply = response;
        if (reply != null) {
            reply.close();
        }
    }
}
