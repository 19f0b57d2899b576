// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// the results of one detection (best faces as JPEG bytes) and the anti-hack method.
package cn.cloudwalk.libface.define;

public class Builder {
    /** 1: the best face is verified on the device (cwVerifyBestImg) after the motions. */
    public static int antiHackMethod = 1;

    /** The face cut out of the best frame. */
    public static byte[] clipedBestFaceData;
    /** The whole best frame. */
    public static byte[] bestFaceData;
    /** The second best frame. */
    public static byte[] nextFaceData;
    /** Face info of the best / second best frame. */
    public static String bestInfo;
    public static String nextInfo;
}
