// Stand-in for ExoPlayer's C: the constants the player stand-in and its data sources share.
package com.google.android.exoplayer2;

public final class C {
    /** A duration or position that is not known (a live stream has no duration). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;
    /** A length that is not known. */
    public static final long LENGTH_UNSET = -1;
    /** What DataSource.read returns at the end of the data. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
