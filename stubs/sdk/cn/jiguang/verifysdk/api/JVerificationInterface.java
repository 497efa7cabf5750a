// Stand-in for the Jiguang one-tap operator login SDK (cn.jiguang.verifysdk); the operator service is not rebuilt.
// The operator is played here: loginAuth answers on the main thread with code 6000 and the token
// "onetap-<phone>" for the SIM's number, named by the system property norvovia.operator.phone
// (default 13800000001); an empty value answers 6002 (the user closed the page).
package cn.jiguang.verifysdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class JVerificationInterface {
    public static final String PHONE_PROPERTY = "norvovia.operator.phone";

    private static boolean authPageShown;

    private JVerificationInterface() {
    }

    public static void loginAuth(Context context, boolean autoFinish, VerifyListener listener) {
        String phone = System.getProperty(PHONE_PROPERTY, "13800000001");
        authPageShown = !autoFinish;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (phone.isEmpty()) listener.onResult(6002, "用户取消获取loginToken", "CM");
            else listener.onResult(6000, "onetap-" + phone, "CM");
        });
    }

    public static boolean isAuthPageShown() {
        return authPageShown;
    }

    public static void dismissLoginAuthActivity() {
        authPageShown = false;
    }
}
