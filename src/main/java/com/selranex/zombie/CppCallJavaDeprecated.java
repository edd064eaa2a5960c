/*
 * Static entry points with empty bodies: void methods return at once and ignore their arguments,
 * the boolean queries answer false, and getAppsFlyerUID answers null. None of them reads or
 * changes any state or calls other code, so callers get the same result in any order and on any
 * thread.
 */
package com.selranex.zombie;

import android.content.Context;

/**
 * 这个类基本没用，老包中只保留必要的java方法，请使用{@link CppCallJava}中实现的java方法
 */
public class CppCallJavaDeprecated {

    public static void loadIAPInfoJNI(String loadIAPInfo) {
    }

    /**
     * Reports that no login happened; isLogin below gives the same answer.
     */
    @SuppressWarnings("unused")
    public static boolean Login() {
        return false;
    }

    public static void loadIAPInfo(String str) {
    }

    public static void callPayInit() {
    }

    /**
     * Channel id, name and keys are ignored, and no purchase flow starts.
     */
    public static void callBuyGold(String channelId, String channelName,
            String channelKeys) {
    }

    /**
     * All nine purchase fields, including the server ids and levels, are accepted and discarded,
     * so nothing is recorded for the purchase.
     */
    public static void appPurchaseItem(
            int coins_amount,// 游戏币数量
            int player_born_server_id,// 进入游戏时服务器ID
            int event_player_born_server_id,// 发生消费事件时的服务器ID
            int player_born_server_sub_id,// 进入游戏时服务器分区ID
            String currentTimeStr,// 充值时间
            int player_castle_level,// 充值时主城等级
            int player_vip_level,// 充值时VIP等级
            int player_snm_level,
            String uuid// 设备uuid

    ) {

    }

    /**
     * pToken and pResult are dropped, so a consume result delivered here has no effect.
     */
    @SuppressWarnings("unused")
    public static void onConsumeCallback(String pToken, int pResult) {
    }

    public static void callFacebookLogout() {
    }

    public static void facebookPostMethod(String title, String message, String name,
            String description,
            String caption, String photos) {
    }

    public static void ShareMessage(String title, String message, String link,
            String type) {

    }

    public static void SharePhotos(String shareMessage, String path) {

    }

    /**
     * Neither showToast overload displays anything; a visible toast goes through
     * CppCallJava.showToast, which has the same String signature but is in another class.
     */
    public static void showToast(int iResId) {

    }

    public static void showToast(String str) {
    }

    /**
     * The fbEvent methods send no event; their price and level arguments are discarded.
     */
    public static void fbEventCompletedTutorial() {

    }

    public static void fbEventCompletedRegistration() {

    }

    public static void fbEventPurchase(String price, String iqd) {
    }

    public static void fbEventAchievedLevel(int level) {

    }

    public static void showFansWall() {
    }

    public static void facebookPostAction(String artId, String message,
            String money) {
    }

    public static void inviteFriends() {
    }

    public static void publishFeedDialog(String picture, String link, String name, String caption, String description, int uid, String payload) {
    }

    public static void rePublishFeedDialog() {
    }

    /**
     * Returns false, so callers see the like action as not done.
     */
    public static boolean pressLikeButton() {

        return false;

    }

    public static void hideLike() {
    }

    public static void showLike() {
    }

    /**
     * Receives a Context but creates no view and keeps no reference to it.
     */
    public static void createLikeButton(Context context) {
    }

    /**
     * Returns null, not an empty string, so callers must handle null.
     */
    public static String getAppsFlyerUID() {
        return null;

    }

    /**
     * The Evaluation and alOrder methods accept their date or command strings and record nothing.
     */
    public static void Evaluation_ok(String date) {

    }

    public static void Evaluation_cancle(String date) {

    }

    public static void EvaluationSuggestion_ok(String date) {

    }

    public static void EvaluationSuggestion_cancle(String date) {

    }

    public static void alOrder_open_m(String date) {

    }

    public static void alOrder_open_w(String date) {

    }

    public static void alOrder_cmd(String arg0, String arg1) {
    }

    /**
     * The addEvent_NET and addEvent_LoadingScene hooks take no arguments and report nothing.
     */
    public static void addEvent_NET_connected() {
    }

    public static void addEvent_NET_connectionLost() {
    }

    public static void addEvent_NET_onGetServerListBegin() {
    }

    public static void addEvent_NET_onGetServerStatusFailed() {
    }

    public static void addEvent_NET_onGetServerList_serverInfo_err() {
    }

    public static void addEvent_NET_loginFail() {
    }

    public static void addEvent_NET_startConnect() {
    }

    public static void addEvent_LoadingScene_Enter() {
    }

    public static void addEvent_LoadingScene_Exit() {
    }

    public static void addEvent_LoadingScene_init() {
    }

    public static void checkIsGameFans_FB() {

    }

    /**
     * The appEvent methods receive values such as coin counts, levels and exception text and
     * discard them.
     */
    public static void appEventGiftPackage(String func, String arg0, int arg1, int arg2,
            int arg3) {

    }

    public static void appEventHireWorker(int workerBillState, int calculatedValue) {

    }

    public static void appEventSpeedUp(int type, int needed, int playerLestCoins, int usedCoins) {

    }

    public static void appEventLevelUp(int mainCityLevel) {

    }

    public static void appEventPushLotteryResult(int boolLottery) {

    }

    public static void appEventFBEntrance(String paymentSuc) {

    }

    public static void appEventCityEffect(int mainCityFuncLevel, int selectMainCityPropLevel) {

    }

    public static void appEventException(String stingTag, String exceptionString,
            String exceptionClass,
            String resentException) {
    }

    public static void appEventAllianceScoreUsage(String func, int arg0, int arg1) {
    }

    public static void appEventAllianceHonorExchange(String func, int arg0, int arg1, int arg2,
            int arg3) {
    }

    public static void appEventShareLog(String func, int arg0, int arg1, String arg2) {
    }

    public static void appEventSdCardUnAvable(String lastString) {
    }

    // 每日签到 弹框
    public static void loginDay_7rwd_pop(String id) {

    }

    // 每日签到 按钮
    public static void loginDay_7rwd_click(String id) {

    }

    // 每日签到 领取 回call，传输领取内容
    public static void loginDay_7rwd(String id, String obj) {

    }

    // 新手7天 弹框
    public static void newPlayer_7rwd_pop(String id) {

    }

    // 新手7天 按钮
    public static void newPlayer_7rwd_click(String id) {

    }

    // 新手7天 领取内容
    public static void newplayer_7rwd(String id, String obj) {

    }

    // 功能界面开启弹框
    public static void questStageRd_pop(String id) {

    }

    // 功能界面开启按钮
    public static void questStageRd_click(String id) {

    }

    // 拉人邀请机制
    public static void appInvite(String id) {

    }

    // facebook 加入联盟
    public static void joinAllianceTip_open(String id) {

    }

    // facebook 加入联盟点击加入
    public static void joinAllianceTip_join(String id) {

    }

    /**
     * Like the open and join hooks above, close ignores id.
     */
    public static void joinAllianceTip_close(String id) {

    }

    /**
     * The Advertising methods ignore both the location id and the click type and data.
     */
    public static void Advertising_setting(String id) {

    }

    public static void Advertising_task(String id) {

    }

    public static void Advertising_mail(String id) {

    }

    public static void Advertising_store(String id) {

    }

    public static void Advertising_allience(String id) {

    }

    public static void Advertising_click(String type, String data) {

    }

    private static void makeRequestMe() {

    }

    public static void fbMessagerShare(String inviteUrl) {

    }

    public static void requestForMeInfo() {

    }

    public static void fbShareUrl(String path, String shareText) {

    }

    public static void getFriendsList() {

    }

    /**
     * Answers false for any permission string, including null.
     */
    public static boolean facebookHasGranted(String permission) {

        return false;
    }

    public static void getAppRequestList() {
    }

    /**
     * Path, message, link, description and payload are discarded, and no screenshot is shared.
     */
    public static void fbShareBattleReportScreenShot(String path, String shareMessage, String linkStr, String description, String paylaod) {
    }

    public static boolean isLogin() {
        return false;
    }

    /**
     * cmd is not stored anywhere.
     */
    public static void recordCmd(String cmd) {
    }
}
