// Stand-in for the Cloudwalk native face engine (cn.cloudwalk), not served by any registry:
// the answer of a permission check.
package cn.cloudwalk.callback;

public interface PermissionCallback {
    void onCall(boolean hasPermission);
}
