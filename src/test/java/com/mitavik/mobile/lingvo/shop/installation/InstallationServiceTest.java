/*
 * Leaves two downloads cut in half and queues two packages, then resumes installation and installs
 * a sound. Every effect is read back from the engine. The en-de-basic half keeps the server's own
 * ETag, so that download should go on from its half. The de-en-basic half stores a different tag
 * and holds zero bytes, so only a download started over yields a working archive. The
 * deenuniversal package, queued without a licence, must not install, and the queue must end empty.
 */
package com.mitavik.mobile.lingvo.shop.installation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitavik.mobile.lingvo.application.StartTest;
import com.mitavik.mobile.lingvo.engine.Engine;
import com.mitavik.mobile.lingvo.shop.model.ServerUriUtils;
import com.mitavik.mobile.lingvo.tools.files.LingvoFileUtils;
import com.mitavik.stubs.host.AppStart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;

/**
 * Installations cut short are resumed at a later start (downloads go on from where they stopped while
 * the archive is unchanged); a package without licence is never installed; sound archives install.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallationServiceTest {
    /** Leaves the first half of the dictionary's archive as the download cut short, with the given ETag stored. */
    private static void interruptedDownload(String dictionaryId, String eTagOrNull) throws IOException {
        // Downloads the full archive from the same URI the service uses, so the half written below
        // matches the archive the service will fetch.
        final String url = ServerUriUtils.getDictionaryUri(dictionaryId).toString();
        final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(bytes);
        }
        final byte[] zip = bytes.toByteArray();
        try (FileOutputStream out = new FileOutputStream(LingvoFileUtils.getTemporaryResourceFilePath(dictionaryId))) {
            // With no tag given, or with one equal to the server's, the file gets the real first
            // half. Otherwise it gets the same number of zero bytes. For example, a 1000-byte
            // archive leaves 500 bytes either way, but only the real half can be continued into a
            // valid archive.
            out.write(eTagOrNull == null || eTagOrNull.equals(connection.getHeaderField("ETag"))
                    ? Arrays.copyOf(zip, zip.length / 2) : new byte[zip.length / 2]);
        }
        // Stores the server's own tag when none is given, and the given tag otherwise. This stored
        // value is what decides between continuing and starting over.
        new EntityTagStorage().putEntityTag(url, eTagOrNull == null ? connection.getHeaderField("ETag") : eTagOrNull);
    }

    @Test
    public void resumesInterruptedDownloadsRefusesUnlicensedPackagesInstallsSounds() throws IOException {
        // The main screen is started before the partial files are written. Settle uses it later to
        // run the queued work.
        final Activity main = StartTest.mainScreen();
        interruptedDownload("en-de-basic", null);
        // This quoted tag is meant to differ from the server's, so this download must restart from
        // zero.
        interruptedDownload("de-en-basic", "\"changed\"");
        // Only two product ids are queued. DeEnBasic is expected to come from its partial download
        // alone.
        InstallableEntities.getInstance().add("com.mitavik.lingvomobile.pack.endebasic");
        InstallableEntities.getInstance().add("com.mitavik.lingvomobile.pack.deenuniversal");

        InstallationService.resumeInstallation();
        InstallationService.installSound("RuEnBasicSound");
        // Nothing is checked until settle has run on the main screen.
        AppStart.settle(main, null);

        assertTrue(Engine.getInstance().hasSound("RuEnBasicSound"));
        assertTrue(Engine.getInstance().hasDictionary("EnDeBasic"));
        assertTrue(Engine.getInstance().hasDictionary("DeEnBasic"));
        assertFalse(Engine.getInstance().hasDictionary("DeEnUniversal"));
        // The queue ends empty: the unlicensed package is dropped rather than kept for a later
        // start.
        assertEquals(Collections.emptyList(), InstallableEntities.getInstance().getIds());
    }
}
