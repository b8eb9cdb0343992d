/*
 * Checks that RedirectResolver.ResolveResult decides HTML by its mimeType field alone: with
 * text/html it counts as HTML even though its URL ends in .apk, and with application/octet-stream
 * it does not.
 */
package com.galvalio.downloader.download;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ResolveResultTest {

    @Test
    public void htmlIsRecognizedByItsMimeType() {
        RedirectResolver.ResolveResult result = new RedirectResolver.ResolveResult();
        result.url = "http://example.com/app.apk";
        result.mimeType = "text/html";
        assertTrue(result.isHtmlContent());
        result.mimeType = "application/octet-stream";
        assertFalse(result.isHtmlContent());
    }
}
