/*
 * Extended publisher contract for account screens, account binding, customer support, and payment,
 * role and stats reporting; CppCallJavaExt forwards each native call to the instance that
 * GameContext holds.
 */
package com.selranex.zombie;

public interface IPublishChannelExt {
    void showCustomerServiceView();

    void showFAQView();

    void logout();

    /**
     * Answered synchronously, so an implementation must know its login state without waiting.
     */
    boolean hasLoggedIn();

    void showGooglePlayLogin();

    void showGooglePlayBinding();

    void showFacebookLogin();

    void showFacebookBinding();

    void unbindFacebook();

    void unbindGooglePlay();

    void onPaymentRequest();

    void onPaymentSucceeded(String uid, String productId, String productName, String gameOrderId, String price);

    void setPaymentCallbackUrl(String url);

    void onRoleLoggedInSucceeded(String roleId, String roleName, String serverId);

    void onRoleRegistered();

    void onMainCityLevelChanged(int mainCityLevel);

    void trackStatsEvent37(String eventId, String eventName, String eventValue);
}
