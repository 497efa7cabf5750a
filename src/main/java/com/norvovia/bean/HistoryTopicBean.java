/*
 * Parcelable holder for a topic's URLs, room id and name, room-difference flag, title and cover.
 * The parcel constructor and writeToParcel handle the seven fields in the same order. CREATOR
 * rebuilds instances from a parcel using that constructor.
 */
package com.norvovia.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A topic (live page) recognised from a link, and the link attributes of a parsed share link:
 * the room it belongs to and whether that differs from the current room ("1").
 */
public class HistoryTopicBean implements Parcelable {
    private String url;
    private String liveUrl;
    private String zbId;
    private String zbName;
    /**
     * This field is public and has no setter, so callers write the flag directly and read it back
     * through isDifferentZb().
     */
    public String isDifferentZb;
    private String title;
    private String cover;

    public HistoryTopicBean() {
    }

    /**
     * Reads fields in the exact order writeToParcel writes them. A field added to one must be
     * added to the other at the same position, or every later field shifts.
     */
    protected HistoryTopicBean(Parcel in) {
        url = in.readString();
        liveUrl = in.readString();
        zbId = in.readString();
        zbName = in.readString();
        isDifferentZb = in.readString();
        title = in.readString();
        cover = in.readString();
    }

    public String getUrl() { return url; }
    public void setUrl(String url) { this.url = url; }
    public String getLiveUrl() { return liveUrl; }
    public void setLiveUrl(String liveUrl) { this.liveUrl = liveUrl; }
    public String getZbId() { return zbId; }
    public void setZbId(String zbId) { this.zbId = zbId; }
    public String getZbName() { return zbName; }
    public void setZbName(String zbName) { this.zbName = zbName; }

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCover() { return cover; }
    public void setCover(String cover) { this.cover = cover; }

    /**
     * Returns the String flag itself, not a Boolean.
     */
    public String isDifferentZb() {
        return isDifferentZb;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(liveUrl);
        dest.writeString(zbId);
        dest.writeString(zbName);
        dest.writeString(isDifferentZb);
        dest.writeString(title);
        dest.writeString(cover);
    }

    @Override
    public int describeContents() {
        // Returns 0 because no file descriptors are written.
        return 0;
    }

    public static final Creator<HistoryTopicBean> CREATOR = new Creator<HistoryTopicBean>() {
        @Override
        public HistoryTopicBean createFromParcel(Parcel in) {
            return new HistoryTopicBean(in);
        }

        @Override
        public HistoryTopicBean[] newArray(int size) {
            return new HistoryTopicBean[size];
        }
    };
}
