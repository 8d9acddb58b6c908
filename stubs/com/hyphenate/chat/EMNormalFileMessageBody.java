// Stand-in for com.hyphenate.chat.EMNormalFileMessageBody (Easemob/Hyphenate chat SDK): a file body.
package com.hyphenate.chat;

import java.io.File;

public class EMNormalFileMessageBody extends EMFileMessageBody {

    private final long fileSize;

    public EMNormalFileMessageBody(File file) {
        super(file.getAbsolutePath());
        this.fileSize = file.length();
    }

    public long getFileSize() {
        return fileSize;
    }

    @Override
    public String toString() {
        return "normal file:" + getFileName();
    }
}
