/*
 * Holds the server base addresses and the relative endpoint paths the app joins to them, plus
 * three helpers that build full request URLs by concatenation. Every field is public, static and
 * non-final, so any code can reassign a base or path at run time and later URLs built from it
 * follow the change. No separator is inserted by the helpers, so the bases end with a slash and
 * the paths start without one.
 */
package com.belrimex.base;

public class ApiConfig {
    /**
     * Base used by getApiPostUrl and getpicUrl; its trailing slash is what separates it from the
     * relative paths below.
     */
    public static String url="https://devops.operator.example/";
    /**
     * Second base, read in this class only by getApiPostUrl1.
     */
    public static String url1="https://client.operator.example/";
    /**
     * Query prefix that getpicUrl places between url and a file id.
     */
    public static String download="download?id=";//查看图片地址

    /**
     * Relative paths; each is appended unchanged to url or url1 by the helpers below.
     */
    public static String Upload = "api/common/upload";//图片上传
    public static String AppVerion="api/common/appVerion";
    public static String loginByPwd="api/account/loginByPwd";//登录(手机号+密码）
    public static String getDeviceTypeList="api/deviceType/getList";//设备类型列表
    public static String getMobileMsg="api/account/getMobileMsg";//获取短信 验证码
    public static String registerApply="api/account/registerApply";//申请注册
    public static String getApplyResult="api/account/getApplyResult";//申请结果
    public static String forgetPwd="api/account/forgetPwd";//忘记密码
    public static String changePwd="api/account/changePwd";//修改密码
    public static String logout="api/account/logout";//退出
    public static String getUserInfo="api/user/getUserInfo";//个人信息
    public static String getWorkList="api/workState/getList";//工作状态列表
    public static String getWorkOrderList="api/workOrder/getList";// 工单列表
    public static String getWorkOrderDetail="api/workOrder/getItem";//工单详情
    public static String getDeviceInfo="api/workOrder/getDevice";//获取设备信息
    public static String WorkOrderReceive="api/workOrder/receive";//接单
    public static String WorkOrderSubmit="api/workOrder/submit";//提交工单
    public static String SetWorkState="api/workState/set";//更换工作状态
    public static String getInspectInfo="api/workOrder/getInspectInfo";//点检详情
    public static String getInspectDeviceList="api/workOrder/getInspectDeviceList";//点检设备列表
    public static String getStationDeviceList="api/workOrder/getStationDeviceList";//充电站设备列表
    public static String getSysLogList="api/sysLog/getList";//系统消息列表
    public static String getFeedbackList="api/feedback/getList";//反馈列表
    public static String getFeedbackItem="api/feedback/getItem";//反馈详情
    public static String SendFeedback="api/feedback/publish";//发布反馈
    public static String getReportList="api/report/getList";//查看报错
    public static String sendReport="api/report/publish";//发送报错
    public static String getStatistic="api/workOrder/statistic";//工单统计
    public static String save="api/user/save";//更新用户信息
    public static String getMessageList="api/message/getList";//消息通知
    public static String getStationList="api/report/getStationList";//所属充电站列表(个人）

    public static String getChargeDeviceQRList="api/chargeStation/getChargeDeviceQRList";//获取设备点枪二维码列表
    public static String getCzUserOrderList="api/czUserInfo/getCzUserOrderList";//充电订单流水
    public static String getCzUserInfo="api/czUserInfo/getCzUserInfo";//用户信息
    public static String getCzUserPayRecord="api/czUserInfo/czUserPayRecord";//用户充值记录
    public static String getOrderDetail="api/czUserInfo/orderDetail";//订单详情（充电流程）
    public static String beginChargeOrder="api/chargeStation/beginChargeOrder";//充电开始
    public static String stopFinishCharge="api/czUserInfo/stopFinishCharge";//结束充电
    public static String delMyOrder="api/czUserInfo/delMyOrder";//删除订单
    public static String cancelMyOrder="api/czUserInfo/cancelMyOrder";//取消订单
    public static String UserReserve="api/chargeStation/userReserve";//预约充电
    public static String recoverApply="api/account/recoverApply";//找回账号
    public static String beginReserveChargeOrder="api/chargeStation/beginReserveChargeOrder";//扫描二维码开启充电

    /**
     * Plain concatenation url + download + path, so a path of "42" yields url followed by
     * "download?id=42"; the id is not encoded and a null path becomes the text "null".
     */
    public static String getpicUrl(String path){
        return url+download+path;
    }
    /**
     * Reads url on every call, so a reassigned base applies to all later calls.
     */
    public static String getApiPostUrl(String path){
        return url+path;
    }
    /**
     * Same concatenation as getApiPostUrl but against url1.
     */
    public static String getApiPostUrl1(String path){
        return ApiConfig.url1+path;
    }

}
