package com.norvovia.bean;

/**
 * A scanned or pasted share link as the server parsed it. linkType: "1" H5 page, "2"/"4" agent page,
 * "3" agent binding, "6" agent page of the agent's own code. linkAttr carries the room the link
 * belongs to.
 */
public class AppMatchLinkBean {
    public String link;
    public String linkType;
    public String zbId;
    public String paramGroup;
    public String paramValue;
    public HistoryTopicBean linkAttr;
    public String ruleType;
}
