/*
 * Shows a completion certificate for the logged-in user and exports it as a PDF. onCreate takes
 * the name from the "DsPref" preferences and the date, subject and percentage from intent extras,
 * reformats the date and turns the percentage into a letter grade. The download button calls
 * imageToPDF, which saves a snapshot of the certificate layout as a JPEG in the public Downloads
 * folder and then builds a one-page PDF from that file. Both files use the same imgname, so the
 * JPEG must be written before the PDF step reads it back.
 */
package com.obrevik.digitalsakshar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.itextpdf.text.Document;
import com.itextpdf.text.Image;
import com.itextpdf.text.pdf.PdfWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CertificateActivity extends AppCompatActivity {

    /**
     * newDate stays empty when the date extra cannot be parsed, which leaves the date view blank
     * and makes imgname end in an underscore.
     */
    String name="",date="",sub="",per="",dirpath="",imgname="",newDate="";
    /** Set once storage has been asked for, so that the answer, whatever it is, goes on to the write. */
    boolean permissionAsked = false;
    Button button;
    @SuppressLint({"WrongThread", "SimpleDateFormat"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
        Intent intent = getIntent();
        SharedPreferences sharedpreferences = getSharedPreferences("DsPref", Context.MODE_PRIVATE);
        name = sharedpreferences.getString("username","");
        date = intent.getStringExtra("date");
        sub = intent.getStringExtra("sub");
        per = intent.getStringExtra("per");
        button = findViewById(R.id.download);
        TextView textView1 = (TextView) findViewById(R.id.name);
        textView1.setText(name);
        TextView textView2 = (TextView) findViewById(R.id.date);
        SimpleDateFormat input = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");

        try {
            Date parsedDate = input.parse(date);

            SimpleDateFormat printFormat = new SimpleDateFormat("dd-MMM-yyyy");

            newDate = printFormat.format(parsedDate);
            } catch (ParseException e) {
        e.printStackTrace();
            }

        textView2.setText(newDate);
        TextView textView3 = (TextView) findViewById(R.id.subject);
        textView3.setText(sub);
        TextView textView4 = (TextView) findViewById(R.id.grade);
        // per must hold a whole number, or parseInt throws. Below 50 gives C, 50 to 74 gives B and
        // 75 or more gives A: 49 is C, 74 is B and 75 is A.
        int pe = Integer.parseInt(per);
        String  grade="";
        if(pe<50){
            grade="C";
        }else if(pe<75 && pe >= 50){
            grade="B";
        }else if(pe>=75){
            grade="A";
        }
        textView4.setText(grade);

        Log.e("data",name+" : "+date+" : "+sub+" : "+per);
        button.setOnClickListener(view -> imageToPDF());
    }

    public void imageToPDF() {
        // The files are written once the user has answered the storage request, in
        // onRequestPermissionsResult.
        if (!permissionAsked && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionAsked = true;
            ActivityCompat.requestPermissions( this,new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    101);
            return;
        }
        try {
            // Render the certificate layout into a bitmap, save it as JPEG, then wrap it in a PDF
            ConstraintLayout layout1 = (ConstraintLayout)findViewById(R.id.cert);
            layout1.setDrawingCacheEnabled(true);
            layout1.buildDrawingCache();
            // The drawing cache holds the layout as it is currently drawn, so the exported image
            // matches what is on screen.
            Bitmap bitmap = layout1.getDrawingCache();
            Intent i = new Intent(Intent.ACTION_SEND);
            i.setType("image/jpeg");
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

            // The .jpg and the .pdf share this base name, which holds the subject, so certificates
            // of different subjects exported on the same date are kept apart.
            // Shared storage refuses a colon in a file name, so the parts are joined with "_".
            imgname = name+"_"+sub+"_"+newDate;
            File f = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator  +imgname+".jpg");
            // A failure here is only logged, and execution continues. Image.getInstance below then
            // fails when no JPEG is on disk, and the outer catch skips the PDF and the toast.
            try {
                f.createNewFile();
                FileOutputStream fo = new FileOutputStream(f);
                fo.write(bytes.toByteArray());
                fo.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            Document document = new Document();
            dirpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();
            PdfWriter.getInstance(document, new FileOutputStream(dirpath + "/" + imgname +".pdf"));
            document.open();
            Image image = Image.getInstance(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + File.separator +imgname+".jpg");
            // This scales the image, as a percentage, to the page width inside the margins: with
            // 523 points of usable width, a 1046-pixel-wide bitmap gives 50.
            float scaler = ((document.getPageSize().getWidth() - document.leftMargin()
                    - document.rightMargin() - 0) / image.getWidth()) * 100;
            image.scalePercent(scaler);
            image.setAlignment(Image.ALIGN_CENTER | Image.ALIGN_TOP);
            document.add(image);
            document.close();
            // This line is reached only when every step above succeeded; any exception skips it
            // and is only printed.
            Toast.makeText(this, "Certificate Download Successfully. Saved to Downloads.", Toast.LENGTH_SHORT).show();
        }
        catch(Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 101) {
            imageToPDF();
        }
    }

}
