/*
 * Status codes paired with messages, delivered through FringerPrintResult. FingerprintPlugin
 * reports only fail, success, not-enrolled, not-supported and user-cancel.
 */
package com.icbc.axa.framework.utils.fingerprint;

public enum ResponseStatusEnum {
    RESPONSE_FAIL("0", "操作失败！"),
    RESPONSE_SUCCESS("1", "操作成功"),
    RESPONSE_LACKPARAMS("2", "缺少业务参数！"),
    RESPONSE_ILLEGALCALL("3", "系统没有该方法相关定义！"),
    RESPONSE_NOTSURPORT("4", "该系统版本不支持此方法！"),
    RESPONSE_PARAMERROR("5", "参数不符合要求！"),
    RESPONSE_RETURN_RESULT_ERROR("6", "方法调用异常！"),
    RESPONSE_RETURN_RESULT_NOTRUNNING("7", "APP不在运行！"),
    RESPONSE_RETURN_RESULT_NOTINSTALL("8", "APP没有安装！"),
    RESPONSE_RETURN_RESULT_NOTFRINGERPRINT("9", "没有设置指纹密码！"),
    RESPONSE_RETURN_RESULT_FRINGERPRINTERROR("10", "指纹识别错误！"),
    RESPONSE_RETURN_RESULT_NOTSURPORTFRINGERPRINT("11", "不支持指纹密码！"),
    RESPONSE_RETURN_RESULT_USERCANCEL("12", "用户取消操作！");

    /**
     * Code as a string from "0" to "12", distinct for each constant.
     */
    public final String resultCode;
    /**
     * Message text ready to show to the user.
     */
    public final String resultMsg;

    ResponseStatusEnum(String resultCode, String resultMsg) {
        this.resultCode = resultCode;
        this.resultMsg = resultMsg;
    }
}
