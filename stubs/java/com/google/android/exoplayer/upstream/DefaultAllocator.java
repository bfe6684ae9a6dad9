// Stand-in for ExoPlayer 1 (com.google.android.exoplayer, not served by Maven Central): the buffer allocator handed to a sample source; MediaPlayer keeps its own buffers.
package com.google.android.exoplayer.upstream;

public final class DefaultAllocator {

    private final int individualAllocationSize;

    public DefaultAllocator(int individualAllocationSize) {
        this.individualAllocationSize = individualAllocationSize;
    }
}
