// Stand-in for ExoPlayer's SimpleExoPlayer: a player that really connects. prepare() opens the media
// source's DataSource on a loading thread and reads the audio bytes, which are dropped (the device's
// sound output is not rebuilt). States: BUFFERING after prepare, READY once the first bytes arrive,
// ENDED at the end of the stream, IDLE after stop or when opening/reading fails (onPlayerError).
// Changes seen by the loading thread reach the listeners on the looper of the thread that made the
// player; calls made by the app (prepare, setPlayWhenReady, stop) tell the listeners at once.
package com.google.android.exoplayer2;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements ExoPlayer {
    private final Handler handler;
    private final List<EventListener> listeners = new CopyOnWriteArrayList<EventListener>();
    private boolean playWhenReady;
    private int state = STATE_IDLE;
    private DataSource dataSource;
    /** Goes up on every prepare, stop and release; a load whose number is stale reports nothing. */
    private volatile int generation;

    SimpleExoPlayer() {
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Starts loading the source; the position and state are always reset (a live stream). */
    public void prepare(MediaSource mediaSource, boolean resetPosition, boolean resetState) {
        closeSource();
        state = STATE_BUFFERING;
        notifyState();
        load(mediaSource, generation);
    }

    public void setPlayWhenReady(boolean playWhenReady) {
        if (this.playWhenReady != playWhenReady) {
            this.playWhenReady = playWhenReady;
            notifyState();
        }
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    /** A live stream has no known duration. */
    public long getDuration() {
        return C.TIME_UNSET;
    }

    public void stop() {
        closeSource();
        setState(STATE_IDLE);
    }

    /** Closes the source; the listeners hear nothing more. */
    public void release() {
        closeSource();
        listeners.clear();
    }

    private void load(final MediaSource mediaSource, final int loadGeneration) {
        final DataSource source = mediaSource.createDataSource();
        dataSource = source;
        Thread loader = new Thread("player-loader") {
            @Override
            public void run() {
                IOException error = null;
                try {
                    source.open(mediaSource.getDataSpec());
                    byte[] buffer = new byte[16 * 1024];
                    boolean ready = false;
                    // READY once a 2.5 s playback buffer is in: 40000 bytes at 128 kbit/s
                    long loaded = 0;
                    int read;
                    while (generation == loadGeneration
                            && (read = source.read(buffer, 0, buffer.length)) != C.RESULT_END_OF_INPUT) {
                        if (read > 0 && !ready && (loaded += read) >= 40000) {
                            ready = true;
                            report(loadGeneration, STATE_READY, null);
                        }
                    }
                } catch (IOException e) {
                    error = e;
                } finally {
                    closeQuietly(source);
                }
                report(loadGeneration, error == null ? STATE_ENDED : STATE_IDLE, error);
            }
        };
        loader.setDaemon(true);
        loader.start();
    }

    /** Posts what the loading thread saw to the player's looper. */
    private void report(final int loadGeneration, final int newState, final IOException error) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (loadGeneration != generation) {
                    return;
                }
                if (error != null) {
                    ExoPlaybackException exception = new ExoPlaybackException(error);
                    for (EventListener listener : listeners) {
                        listener.onPlayerError(exception);
                    }
                    if (loadGeneration != generation) {
                        return;
                    }
                }
                setState(newState);
            }
        });
    }

    private void setState(int newState) {
        if (state != newState) {
            state = newState;
            notifyState();
        }
    }

    private void notifyState() {
        for (EventListener listener : listeners) {
            listener.onPlayerStateChanged(playWhenReady, state);
        }
    }

    private void closeSource() {
        generation++;
        if (dataSource != null) {
            closeQuietly(dataSource);
            dataSource = null;
        }
    }

    private static void closeQuietly(DataSource source) {
        try {
            source.close();
        } catch (IOException | IllegalStateException e) {
            // nothing more to do with a source that is being dropped (okio throws the latter when
            // the loading thread is still inside a read of the cancelled call)
        }
    }
}
