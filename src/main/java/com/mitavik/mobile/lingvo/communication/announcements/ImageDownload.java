/*
 * A background task that fetches an image with an HTTP GET and copies the response stream into a
 * file, creating the file first if needed. onSuccessInternal is called only after the copy
 * completes. An IOException at any step skips it and leaves the file as it is, and subclasses
 * supply the success handling.
 */
package com.mitavik.mobile.lingvo.communication.announcements;

import android.net.Uri;

import com.mitavik.mobile.lingvo.tools.data.StreamCopy;
import com.mitavik.mobile.lingvo.tools.files.FileUtils;
import com.mitavik.mobile.lingvo.tools.network.HttpRequest;
import com.mitavik.mobile.lingvo.tools.tasks.LongTask;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class ImageDownload extends LongTask
{
    public final String imageLink;
    public final File imageFile;

    public ImageDownload(String imageLink, File imageFile)
    {
        this.imageLink = imageLink;
        this.imageFile = imageFile;
    }

    @Override
    public void run()
    {
        try {
            FileUtils.createFileIfAbsent(imageFile);
            HttpRequest request = new HttpRequest(HttpRequest.Type.Get, Uri.parse(imageLink));
            request.perform();
            // Both streams are closed by try-with-resources before success is reported.
            try (
                BufferedInputStream responseStream = request.getResultAsStream();
                FileOutputStream fileStream = new FileOutputStream(imageFile)
            ) {
                StreamCopy.perform(responseStream, fileStream);
            }
            onSuccessInternal();
        } catch (IOException e) {
            // the download failed, the image stays unavailable
        }
    }
}
