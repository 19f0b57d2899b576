// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// what the camera preview tells its owner.
package cn.cloudwalk.libface.camera;

public interface Delegate {
    /** The camera could not be opened. */
    void onOpenCameraError();
}
