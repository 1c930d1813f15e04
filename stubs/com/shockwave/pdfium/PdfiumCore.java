// Stand-in for pdfium's PdfiumCore (its renderer is native Android code): opens the document and
// renders a blank A4 page.
package com.shockwave.pdfium;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.ParcelFileDescriptor;

import java.io.IOException;

public class PdfiumCore {
    public PdfiumCore(Context context) {
    }

    public PdfDocument newDocument(ParcelFileDescriptor fd) throws IOException {
        if (fd == null) {
            throw new IOException("no document");
        }
        return new PdfDocument(fd);
    }

    public long openPage(PdfDocument document, int pageIndex) {
        return pageIndex;
    }

    /**
     * Fixed A4 size for any page, unlike pdfium, which reads each page's own size.
     */
    public int getPageWidthPoint(PdfDocument document, int pageIndex) {
        return 595;
    }

    public int getPageHeightPoint(PdfDocument document, int pageIndex) {
        return 842;
    }

    public void renderPageBitmap(PdfDocument document, Bitmap bitmap, int pageIndex, int startX, int startY,
                                 int drawSizeX, int drawSizeY) {
        // Paints white only, ignoring page and region, unlike pdfium.
        bitmap.eraseColor(Color.WHITE);
    }

    public void closeDocument(PdfDocument document) {
        try {
            document.descriptor.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
