/*
 * Stand-in for iText 5's Document (iText's licence rules it out here): the members this app calls,
 * handing the work on to OpenPDF (com.lowagie.text), whose API is close.
 */
package com.itextpdf.text;

import com.lowagie.text.DocumentException;

public class Document extends com.lowagie.text.Document {

    public boolean add(Image image) throws DocumentException {
        return add(image.image);
    }
}
