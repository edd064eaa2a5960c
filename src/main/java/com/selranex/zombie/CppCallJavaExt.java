/*
 * Forwards native calls to the extension publisher held in GameContext. Actions that open customer
 * service, FAQ, login or binding screens, or that log out or unbind, are posted to the UI thread
 * and return before they run. hasLoggedIn, the payment hooks, role and level events and stats
 * tracking run on the caller's thread. GameContext must hold the extension publisher, and for
 * posted calls the activity too, or these calls throw NullPointerException.
 */
package com.selranex.zombie;

public class CppCallJavaExt {

    public static void showCustomerServiceView() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showCustomerServiceView();
            }
        });
    }

    public static void showFAQView() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showFAQView();
            }
        });
    }

    /**
     * Goes to the base publisher from getGamePublisher, not to the extension, and runs
     * synchronously.
     */
    public static void resetAuthentication() {
        GameContext.getGamePublisher().resetAuthentication();
    }

    public static void logout() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().logout();
            }
        });
    }

    /**
     * Runs synchronously so the login state can be returned to native code.
     */
    public static boolean hasLoggedIn() {
        return GameContext.getGamePublisherExt().hasLoggedIn();
    }

    public static void showGooglePlayLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showGooglePlayLogin();
            }
        });
    }

    public static void showGooglePlayBinding() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showGooglePlayBinding();
            }
        });
    }

    public static void showFacebookLogin() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showFacebookLogin();
            }
        });
    }

    public static void showFacebookBinding() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().showFacebookBinding();
            }
        });
    }

    public static void unbindFacebook() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().unbindFacebook();
            }
        });
    }

    public static void unbindGooglePlay() {
        GameContext.getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GameContext.getGamePublisherExt().unbindGooglePlay();
            }
        });
    }

    /**
     * Unlike the screen actions above, the payment and role hooks below are not posted, so the
     * publisher runs them on the calling thread.
     */
    public static void onPaymentRequest() {
        GameContext.getGamePublisherExt().onPaymentRequest();
    }

    /**
     * price stays a string here, whereas CppCallJava.pay parses it to a float before calling the
     * base publisher.
     */
    public static void onPaymentSucceeded(String uid, String productId, String productName, String gameOrderId, String price) {
        GameContext.getGamePublisherExt().onPaymentSucceeded(uid, productId, productName, gameOrderId, price);
    }

    public static void setPaymentCallbackUrl(String url) {
        GameContext.getGamePublisherExt().setPaymentCallbackUrl(url);
    }

    public static void onRoleLoggedInSucceeded(String roleId, String roleName, String serverId) {
        GameContext.getGamePublisherExt().onRoleLoggedInSucceeded(roleId, roleName, serverId);
    }

    public static void onRoleRegistered() {
        GameContext.getGamePublisherExt().onRoleRegistered();
    }

    public static void onMainCityLevelChanged(int mainCityLevel) {
        GameContext.getGamePublisherExt().onMainCityLevelChanged(mainCityLevel);
    }

    /**
     * The three strings go to the publisher unchanged.
     */
    public static void trackStatsEvent37(String eventId, String eventName, String eventValue) {
        GameContext.getGamePublisherExt().trackStatsEvent37(eventId, eventName, eventValue);
    }
}
