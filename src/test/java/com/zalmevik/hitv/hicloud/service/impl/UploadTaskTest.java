/*
 * Exercises UploadTask with a FileUploader against a LocalCloudServer. Files are written into a
 * TemporaryFolder, and an UploadTask is built from a path, the shared HiSDKInfo and a list of blog
 * ids. Its result is read from call() or upload(). Success is checked by comparing the bytes the
 * server stored under the returned file id. Failures show up as a FileFormatException from the
 * constructor, an UploadInfo carrying error info, or null. ShadowLog is scanned to check that the
 * token does not appear in HttpHandler log messages.
 */
package com.zalmevik.hitv.hicloud.service.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import com.zalmevik.hitv.hicloud.bean.global.HiSDKInfo;
import com.zalmevik.hitv.hicloud.bean.sns.FileFormatException;
import com.zalmevik.hitv.hicloud.bean.sns.UploadInfo;

import localserver.cloud.LocalCloudServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private LocalCloudServer server;
    private HiSDKInfo info;

    @Before
    public void setUp() throws Exception {
        server = new LocalCloudServer();
        server.start();
        info = new HiSDKInfo();
        info.setToken("token-1");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Creates name inside the temporary folder and writes data to it; the TemporaryFolder rule
     * deletes the folder after each test.
     */
    private File file(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        Files.write(f.toPath(), data);
        return f;
    }

    @Test
    public void uploadToBoundBlogStoresFile() throws Exception {
        byte[] data = {1, 2, 3, 4, 5};
        File photo = file("photo.JPG", data);
        FileUploader uploader = new FileUploader(info);
        // call() returns Object, hence the cast; the id list holds the single blog id "1".
        UploadInfo upload = (UploadInfo) new UploadTask(uploader, photo.getPath(), info, Arrays.asList("1")).call();
        assertNull(upload.getErrorInfo());
        assertEquals(5, upload.getFileSize());
        assertArrayEquals(data, server.storedFile(upload.getFileId()));
        // Once a task has been built for blog "1", the uploader's blogFileTypes holds two entries.
        assertEquals(2, uploader.blogFileTypes.size());
    }

    @Test(expected = FileFormatException.class)
    public void fileTypeTheBlogDoesNotTakeIsRefused() throws Exception {
        File video = file("clip.mp4", new byte[]{1});
        // The ".mp4" file is refused by the constructor itself, so the exception is expected
        // without calling call() or upload().
        new UploadTask(new FileUploader(info), video.getPath(), info, Arrays.asList("1"));
    }

    @Test
    public void failuresComeBackAsErrorInfoOrNull() throws Exception {
        FileUploader uploader = new FileUploader(info);
        UploadTask empty = new UploadTask(uploader, file("empty.png", new byte[0]).getPath(), info, null);
        // A zero-byte file gives an UploadInfo whose error code is "empty", not null.
        assertEquals("empty", empty.upload().getErrorInfo().getErrorCode());

        server.failWith(500);
        UploadTask task = new UploadTask(uploader, file("a.png", new byte[]{7}).getPath(), info, Collections.<String>emptyList());
        // While the server is failing, upload() on this task returns null instead of an
        // UploadInfo.
        assertNull(task.upload());
        // A failed bind-status call is logged without the access token.
        new UploadTask(new FileUploader(info), file("b.png", new byte[]{7}).getPath(), info, Arrays.asList("1"));
        assertFalse(ShadowLog.getLogsForTag("HttpHandler").isEmpty());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HttpHandler")) {
            assertFalse(item.msg, item.msg.contains("token-1"));
        }

        // The token is cleared on the same HiSDKInfo after the task was built, so "no access
        // token" shows the token is read when upload() runs, not when the task is created.
        info.setToken(null);
        assertEquals("no access token", task.upload().getErrorInfo().getErrorName());
    }
}
