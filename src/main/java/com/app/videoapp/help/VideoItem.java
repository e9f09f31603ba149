/*
 * A plain holder for one video's group id, video id, data text and thumbnail text, each filled
 * only through its setter.
 */
package com.app.videoapp.help;

public class VideoItem {

    private int groupId, videoId;
    private String videoData, videoThumb;

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public void setVideoId(int videoId) {
        this.videoId = videoId;
    }

    public void setVideoData(String videoData) {
        this.videoData = videoData;
    }

    public void setVideoThumb(String videoThumb) {
        this.videoThumb = videoThumb;
    }
}
