package com.vellevik.lib_base.bean;

/** One room's live-alert subscription in the message settings; Java so both zbId and getZbId() compile. */
public class LiveSubscribeBean {
    private String subscribeFlag;
    private String zbId;

    public LiveSubscribeBean(String subscribeFlag, String zbId) {
        this.subscribeFlag = subscribeFlag;
        this.zbId = zbId;
    }

    public String getSubscribeFlag() {
        return subscribeFlag;
    }

    public void setSubscribeFlag(String subscribeFlag) {
        this.subscribeFlag = subscribeFlag;
    }

    public String getZbId() {
        return zbId;
    }

    public void setZbId(String zbId) {
        this.zbId = zbId;
    }
}
