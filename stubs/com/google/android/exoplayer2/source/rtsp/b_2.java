// Stand-in for a minified RTSP callback interface of exoplayer-rtsp, which is not served (only
// exoplayer-core is on the class path, and it has no class of this name): an empty marker.
package com.google.android.exoplayer2.source.rtsp;

public interface b_2 {

    interface a_2 {
    }
}
