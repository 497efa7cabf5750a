// Stand-in for the Jiguang one-tap operator login SDK (cn.jiguang.verifysdk); the operator service is not rebuilt.
package cn.jiguang.verifysdk.api;

public interface VerifyListener {
    void onResult(int code, String content, String operator);
}
