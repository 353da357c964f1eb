/*
 * Opens the PDF of one competency ("compId" extra) in the device's PDF viewer; the file is served
 * under api_pdf_url as compId + ".pdf".
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

public class PDFReadActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pdfUrl = getResources().getString(R.string.api_pdf_url) + getIntent().getStringExtra("compId") + ".pdf";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(pdfUrl), "application/pdf");
        startActivity(intent);
        finish();
    }
}
