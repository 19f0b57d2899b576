// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// the engine reports the faces it found in each pushed frame through this callback.
package cn.cloudwalk.callback;

import com.libface.bh.library.FaceInfo;

public interface FaceInfoCallback {
    /**
     * @param faceInfos faces found in the frame
     * @param faceNum   number of faces (0: no face)
     */
    void detectFaceInfo(FaceInfo[] faceInfos, int faceNum);
}
