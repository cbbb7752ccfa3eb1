package com.dorrovan.scanner;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.IOException;

/**
 * Robolectric, the host here, has no working PDF renderer: its PdfRenderer fails with an Error
 * deep in the platform. This stand-in fails the way a phone without one would, with an
 * IOException, so the app falls back to its document mark for the thumbnail.
 */
@Implements(android.graphics.pdf.PdfRenderer.class)
public class NoPdfRenderer {
    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        throw new IOException("No PDF renderer on this host");
    }
}
