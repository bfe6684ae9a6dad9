// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): the bandwidth meter handed to a data source; nothing measures here.
package com.google.android.exoplayer.upstream;

public class DefaultBandwidthMeter {
}
