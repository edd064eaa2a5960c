package com.selranex.zombie;

/**
 * The constants are channel identifier strings. AbstractPublishChannel returns null from
 * getPublishChannel unless a subclass overrides it.
 */
public interface IPublishChannel {
    public final static String PUBLISH_DEMO = "demo"; // demo专用标示
    public final static String PUBLISH_IK = "in_ik";
    public final static String PUBLISH_LSJ = "in_lsj";
    public final static String PUBLISH_NUTAKU = "in_nutaku";
    public final static String PUBLISH_JGG = "in_jgg";
    public final static String PUBLISH_HMN = "in_hmn";

    /**
     * 获取游戏币支付货币单位
     */
    String getPaymentCurrency();

    /**
     * 获取发布渠道
     */
    String getPublishChannel();

    /**
     * 重置发布渠道认证令牌
     */
    void resetAuthentication();

    /**
     * 当前发布平台是否支持登录
     *
     * @return 返回true，客户端可以跳转到用户中心进行登录操作，否则，无动作
     */
    boolean needPlatformLogin();

    /**
     * CppCallJava calls this on the UI thread, as it does doPlatformLoading, doPlatformLogin,
     * doPlatformQuit and pay. For pay, money is parsed from a price string.
     */
    void doPlatformChangeAccount();

    void doPlatformLoading();

    /**
     * 跳转到用户中心实现登录
     */
    void doPlatformLogin();

    /**
     * 当前发布平台是否支持退出
     *
     * @return 返回true，游戏退出时会跳转到用户中心进行退出，否则无论任何情况游戏切换到后台时都视为退出
     */
    boolean needPlatformQuit();

    /**
     * 跳转到用户中心实现退出
     */
    void doPlatformQuit();

    /**
     * 游戏充值接口
     *
     * @param uid         游戏角色id
     * @param sku         游戏内商品id
     * @param productName 游戏商品名称
     * @param gameOrderId 游戏订单id
     * @param money       游戏商品货币价格
     */
    void pay(String uid, String sku, String productName, String gameOrderId, float money);
}
