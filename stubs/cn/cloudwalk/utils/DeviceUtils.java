// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// device checks before the engine is loaded.
package cn.cloudwalk.utils;

public class DeviceUtils {

    /**
     * Whether the engine library runs on this CPU. The stand-in engine is plain Java without
     * native libraries, so every ABI is supported.
     */
    public static boolean isCPULibSupport() {
        return true;
    }
}
