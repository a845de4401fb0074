// Stand-in for the Shoutcast data source library's ShoutcastMetadataListener: hears each ICY
// metadata block (with the stream's header details) that the data source finds in a stream.
package se.greenbird.exoplayershoutcast;

public interface ShoutcastMetadataListener {
    void onMetadataReceived(Metadata data);
}
