// Stand-in for a minified RTSP callback interface of exoplayer-rtsp, which is not served (the
// served exoplayer modules have no class of this name): an empty marker.
package com.google.android.exoplayer2.source.rtsp;

public interface b_2 {

    interface a_2 {
    }
}
