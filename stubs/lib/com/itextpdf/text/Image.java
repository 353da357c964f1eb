/*
 * Stand-in for iText 5's Image: the members this app calls, handing the work on to OpenPDF.
 */
package com.itextpdf.text;

import com.lowagie.text.BadElementException;
import com.lowagie.text.Element;

import java.io.IOException;

/**
 * Wraps an OpenPDF image, whereas iText's Image extends Rectangle itself.
 */
public class Image {
    public static final int ALIGN_CENTER = Element.ALIGN_CENTER;
    public static final int ALIGN_TOP = Element.ALIGN_TOP;

    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    public static Image getInstance(String filename) throws BadElementException, IOException {
        return new Image(com.lowagie.text.Image.getInstance(filename));
    }

    public float getWidth() {
        return image.getWidth();
    }

    public void scalePercent(float percent) {
        image.scalePercent(percent);
    }

    public void setAlignment(int alignment) {
        image.setAlignment(alignment);
    }
}
