// Stand-in for pdfium's PdfDocument (its renderer is native Android code): an opened document.
package com.shockwave.pdfium;

import android.os.ParcelFileDescriptor;

public class PdfDocument {
    final ParcelFileDescriptor descriptor;

    PdfDocument(ParcelFileDescriptor descriptor) {
        this.descriptor = descriptor;
    }
}
