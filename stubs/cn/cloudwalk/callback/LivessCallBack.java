// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// the engine reports the liveness stages through this callback.
package cn.cloudwalk.callback;

public interface LivessCallBack {
    /** The whole detection is over. */
    void detectFinished();

    /** A hint while the face is being aligned (prepare stage). */
    void detectInfo(int info);

    /**
     * The started motion was done.
     *
     * @param state       600..605: the motion that passed
     * @param previewData the frame that showed it
     */
    void detectLivess(int state, byte[] previewData);

    /** The face is aligned: the prepare stage is over, motions may start. */
    void detectReady();

    /** The face did something else than the started motion. */
    void onActionNotStandard(int action);
}
