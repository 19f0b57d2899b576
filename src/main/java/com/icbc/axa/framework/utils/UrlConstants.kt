/*
 * Collects page and service endpoint addresses as compile-time constants. Each is built by
 * appending a path to HostUrl, so changing HostUrl moves every endpoint at once.
 */
package com.icbc.axa.framework.utils

class UrlConstants {
    companion object {
        /***
         * 首页
         */
        const val HostUrl = "https://portal.example/"


        /**
         * HostUrl ends with a slash, so each path is appended without a leading one. Adding one
         * would produce a double slash.
         */
        const val HomeUrl = HostUrl + "mcp-as/react/home"

        /***
         * 周边信息
         */
        const val NewHomeUrl = HostUrl + "mcp-as/react/my?" +
                "YWdlbnRDaGFubmVsPTAyMSZhZ2VudENvZGU9MDEwMTI1NDE="

        /**
         * 登陆页面
         */
        const val Login = HostUrl + "mcp-as/react/user" +
               "?agentChannel=010"

        /**
         * 消息页面
         */

        const val MessageUrl = HostUrl + "mcp-as/react/message"

        /***
         * 节日设置页面
         */
        const val FestivalSettingUrl = HostUrl + "mcp-as/react/setDay"
        /**
         * 获取App版本
         */

        const val UpdateUrl = HostUrl + "mcp-as/mcp/out/outweb/OutServiceController/getAppVersion"
        /**
         * 修改手机号码
         */
        const val UpdatePhoneNumUrl = HostUrl + "mcp-as/office/setPhoneNo"


        /**
         * 查询页面
         */
        const val InquireUrl = HostUrl + "mcp-as/react/inquire"

        /**
         * 个人页面
         */
        const val MyUrl = HostUrl + "mcp-as/react/my"

        /**
         * 产品页面
         */
        const val ProductUrl = HostUrl + "mcp-as/react/productEnter"
    }
}
