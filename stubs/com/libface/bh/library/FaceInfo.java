// Stand-in for the Cloudwalk native face engine (com.libface.bh.library), not served by any registry:
// one face found in a frame (its box in frame pixels) and the states the preview shows.
package com.libface.bh.library;

public class FaceInfo {

    public enum FaceState {
        NORMAL,
        MISSED
    }

    public enum FaceDistance {
        NORMAL,
        UNKNOWN
    }

    private final int x;
    private final int y;
    private final int width;
    private final int height;

    public FaceInfo(int x, int y, int width, int height) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return "FaceInfo{x=" + x + ", y=" + y + ", width=" + width + ", height=" + height + "}";
    }
}
