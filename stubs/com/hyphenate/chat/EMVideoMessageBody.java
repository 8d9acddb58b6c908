// Stand-in for com.hyphenate.chat.EMVideoMessageBody (Easemob/Hyphenate chat SDK): a video body with
// its thumbnail and length.
package com.hyphenate.chat;

public class EMVideoMessageBody extends EMFileMessageBody {

    private final String localThumb;
    private final int duration;
    private final long videoFileLength;

    public EMVideoMessageBody(String localUrl, String localThumb, int duration, long videoFileLength) {
        super(localUrl);
        this.localThumb = localThumb;
        this.duration = duration;
        this.videoFileLength = videoFileLength;
    }

    public String getLocalThumb() {
        return localThumb;
    }

    /**
     * The length in seconds.
     */
    public int getDuration() {
        return duration;
    }

    public long getVideoFileLength() {
        return videoFileLength;
    }

    @Override
    public String toString() {
        return "video:" + getFileName() + ",duration:" + duration;
    }
}
