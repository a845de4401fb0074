// Stand-in for the Shoutcast data source library's ShoutcastDataSourceFactory: makes data sources
// that read a Shoutcast/Icecast stream over okhttp, asking for ICY metadata and taking it out of
// the audio (see ShoutcastDataSource). Metadata reaches the listener on the looper of the thread
// that made the factory.
package se.greenbird.exoplayershoutcast;

import android.os.Handler;
import android.os.Looper;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.TransferListener;

import okhttp3.Call;

public final class ShoutcastDataSourceFactory implements DataSource.Factory {
    private final Call.Factory callFactory;
    private final String userAgent;
    private final ShoutcastMetadataListener listener;
    private final Handler handler;

    /** transferListener is taken but nothing is reported to it (callers pass null). */
    public ShoutcastDataSourceFactory(Call.Factory callFactory, String userAgent,
            TransferListener transferListener, ShoutcastMetadataListener listener) {
        this.callFactory = callFactory;
        this.userAgent = userAgent;
        this.listener = listener;
        Looper looper = Looper.myLooper();
        this.handler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    @Override
    public DataSource createDataSource() {
        return new ShoutcastDataSource(callFactory, userAgent, listener, handler);
    }
}
