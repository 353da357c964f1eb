/*
 * Shows the logged-in user's profile, lets the user replace the profile photo, and reports session
 * time on stop. onCreate fetches the user record as JSON on a worker thread (PrefetchData), copies
 * each value into the activity's string fields, fills the text views and animates a
 * profile-completeness bar. Tapping the photo picks a camera or gallery image, which is saved as a
 * JPEG and sent to an FTP server by UploadProfilePic. Only if that upload succeeds does PostMyData
 * post the new file name together with the other stored fields. The edit button hands the same
 * fields to ProfileEditActivity, so they hold real values only once the fetch has finished.
 */
package com.obrevik.digitalsakshar;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;

import com.obrevik.digitalsakshar.custom.AppDurationAysn;
import com.obrevik.digitalsakshar.custom.Utility;
import com.obrevik.digitalsakshar.network.NetworkDetails;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.jibble.simpleftp.SimpleFTP;
import org.json.JSONObject;

public class ProfileActivity extends AppCompatActivity {
    public static final int REQUEST_EXTERNAL_PERMISSION_CODE = 666;
    @RequiresApi(api = 16)
    public static final String[] PERMISSIONS_EXTERNAL_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    private int PICK_IMAGE_REQUEST = 1;
    private TextView name_tv,mobile_no_tv,email_tv,gender_tv,location_tv,language_tv,dob_tv,profile_percent_tv;
    private CircleImageView profile_pic;
    private Button edit;
    private ProgressBar profile_progress;

    /**
     * Profile values shared by the tasks and listeners. PrefetchData fills them from the server,
     * the photo handlers replace profilePic with the new file name, PostMyData sends them all, and
     * the edit button forwards them. A JSON null arrives from optString as the text "null" and is
     * turned into an empty string.
     */
    private String profilePic,firstName, lastName,  email, mobileNo,gender,dob,language,user_id,location;
    private SharedPreferences prefs;
    private DigitalSakshar appState;

    /**
     * Restarts the shared session timer for a logged-in user. appState is set only here, and
     * onStop uses it only after the same login check.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkLogin() == true){
            appState = ((DigitalSakshar)getApplicationContext());
            appState.setStartTime(System.currentTimeMillis());
        }
    }

    /**
     * Posts the session duration only when the user is logged in with a non-empty userId and the
     * whole app is being sent to the background.
     */
    @Override
    protected void onStop() {
        if (checkLogin() == true){
            String userid = prefs.getString("userId", "");
            if (!userid.equals("")) {
                if (Utility.isApplicationSentToBackground(this)) {
                    String duration = appState.GetAppDuration();
                    String url = getResources().getString(R.string.api_main_url)
                            + getResources().getString(R.string.api_value_url) + "/appduration?userid=" + userid + "&duration=" + duration;
                    //Call Post Services
                    PostDuration(url);
                }
            }
        }
        super.onStop();
    }

    private void PostDuration(String url) {
        new AppDurationAysn(this).execute(url);
    }

    /**
     * Returns true only when the isLogin key is present and true; a missing key counts as logged
     * out.
     */
    private Boolean checkLogin() {
        if(prefs.contains("isLogin")){
            if(prefs.getBoolean("isLogin", false)==true){
                return true;
            }
            else {
                return false;
            }
        }
        else return false;
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        profile_pic=(CircleImageView)findViewById(R.id.profile);
        profile_progress =(ProgressBar) findViewById(R.id.profile_progress);
        profile_percent_tv=(TextView)findViewById(R.id.profile_percent_tv);
        name_tv=(TextView)findViewById(R.id.name_tv);
        mobile_no_tv=(TextView)findViewById(R.id.mobile_no_tv);
        email_tv=(TextView)findViewById(R.id.email_tv);
        dob_tv=(TextView)findViewById(R.id.dob_tv);
        gender_tv=(TextView)findViewById(R.id.gender_tv);
        location_tv=(TextView)findViewById(R.id.location_tv);
        language_tv=(TextView)findViewById(R.id.language_tv);
        edit=(Button)findViewById(R.id.edit_profile);

        // prefs must be set here, because onResume, which always follows onCreate, calls
        // checkLogin on it.
        prefs = getSharedPreferences(getResources().getString(R.string.prefs), Context.MODE_PRIVATE);
        //check if user is logged in or not using sharedpreferences
        String user_id=prefs.getString("userId","");
        if(user_id!=""){
            String url=getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/UserDetails/"+user_id;
            if (NetworkDetails.isNetworkAvailable(ProfileActivity.this)) {
                new PrefetchData().execute(url);
            } else {
                Toast.makeText(ProfileActivity.this, getString(R.string.no_working_internet_msg),Toast.LENGTH_LONG).show();
            }
        }

        else{
            Toast.makeText(ProfileActivity.this, "You need to login",Toast.LENGTH_LONG).show();
        }

        // Hands the currently loaded values, including a newly uploaded photo name, to the editor
        // and finishes this screen, so the user does not return to this instance.
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent(ProfileActivity.this, ProfileEditActivity.class);
                myIntent.putExtra("profilepic", profilePic);
                myIntent.putExtra("firstname",firstName);
                myIntent.putExtra("lastname",lastName);
                myIntent.putExtra("dob",dob);
                myIntent.putExtra("mobileno",mobileNo);
                myIntent.putExtra("email",email);
                myIntent.putExtra("gender",gender);
                myIntent.putExtra("language",language);
                myIntent.putExtra("location",location);
                myIntent.putExtra("userid",ProfileActivity.this.user_id);
                startActivity(myIntent);
                finish();
            }
        });

        profile_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
    }

    /**
     * The default handling finishes this screen; MainActivity is then started explicitly so that
     * back always lands there.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent mainIntent = new Intent(this, MainActivity.class);
        startActivity(mainIntent);
        finish();
    }

    /**
     * Carries out the choice saved in userChoosenTask once the first requested permission is
     * granted. A denial or any other request code does nothing, and the user must pick again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case Utility.STORAGE_PERMISSION_REQUEST_CODE:
                if (grantResults.length>0 && grantResults[0]==PackageManager.PERMISSION_GRANTED)
                {
                    if (userChoosenTask.equals("Take Photo"))
                        cameraIntent();
                    else if (userChoosenTask.equals("Choose from Library"))
                        galleryIntent();
                }
                break;
        }
    }

    private void selectImage() {
        final CharSequence[] items = { "Take Photo", "Choose from Library", "Cancel" };
        AlertDialog.Builder builder=new AlertDialog.Builder(ProfileActivity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // The choice is stored before the result is tested, so when the check returns
                // false the same action can still run from onRequestPermissionsResult.
                boolean result= Utility.checkPermission(ProfileActivity.this);
                if (items[item].equals("Take Photo")) {
                    userChoosenTask="Take Photo";
                    if(result)
                        cameraIntent();
                } else if (items[item].equals("Choose from Library")) {
                    userChoosenTask="Choose from Library";
                    if(result)
                        galleryIntent();
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void galleryIntent()
    {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The SELECT_FILE code routes the picked image to onSelectFromGalleryResult.
        startActivityForResult(Intent.createChooser(intent,"Select File"),SELECT_FILE);
    }

    private void cameraIntent()
    {
        Intent intent=new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // With no output file given, the camera app returns a small bitmap in the result's "data"
        // extra, which onCaptureImageResult reads.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera or picker leaves the photo and profilePic
     * unchanged.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == Activity.RESULT_OK){
            if (requestCode == SELECT_FILE){
                onSelectFromGalleryResult(data);
            }
            else if (requestCode == REQUEST_CAMERA){
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * The two request codes tell the camera launch from the gallery launch. userChoosenTask holds
     * the last menu label and is compared by exact text, so it must match the items in
     * selectImage.
     */
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String userChoosenTask;
    private void onCaptureImageResult(Intent data) {
        // Assumes a successful capture result always carries the bitmap under "data".
        Bitmap bitmap = (Bitmap)data.getExtras().get("data");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Both paths re-encode the image as JPEG at quality 90 before saving.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        // The name is "pic_" plus the current time to the second plus ".jpg". Two photos taken in
        // the same second share a name, and the second write replaces the first file.
        profilePic = "pic_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".jpg";
        // The camera copy goes to the app's external cache directory, while the gallery copy goes
        // to the root of external storage.
        File destination = new File(getExternalCacheDir(),profilePic);

        FileOutputStream fo;
        // A failed write is only logged; the upload below still starts with this path.
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The preview changes at once, before the upload and regardless of its outcome.
        profile_pic.setImageBitmap(bitmap);
        UploadProfilePic uploadProfile = new UploadProfilePic();
        if (NetworkDetails.isNetworkAvailable(ProfileActivity.this)) {
            uploadProfile.execute(destination.toString());
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.no_working_internet_msg),Toast.LENGTH_LONG).show();
        }

    }

    private void onSelectFromGalleryResult(Intent data) {
        Bitmap bm=null;
        // Missing data or an image that cannot be decoded leaves bm null, and the method returns
        // without changing anything.
        if (data != null) {
            try {
                bm = MediaStore.Images.Media.getBitmap(getApplicationContext().getContentResolver(), data.getData());
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (bm == null) {
            return;
        }
        profile_pic.setImageBitmap(bm);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        profilePic = "pic_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(Calendar.getInstance().getTime()) + ".jpg";
        File destination = new File(Environment.getExternalStorageDirectory(),profilePic);
        FileOutputStream fo;
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        UploadProfilePic uploadProfile = new UploadProfilePic();
        if (NetworkDetails.isNetworkAvailable(ProfileActivity.this)) {
            uploadProfile.execute(destination.toString());
        } else {
            Toast.makeText(ProfileActivity.this, getString(R.string.no_working_internet_msg),Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Returns null on success. Any exception, including a refused store, returns the generic error
     * text, which onPostExecute shows instead of updating the record.
     */
    class UploadProfilePic extends AsyncTask<String,Integer,String> {

        @Override
        protected String doInBackground(String... path) {
            try {
                SimpleFTP ftp = new SimpleFTP();
                // Connect to an FTP server on port hostname, username, password
                ftp.connect(getResources().getString(R.string.ftp_host_name), Integer.parseInt(getResources().getString(R.string.ftp_port)), getResources().getString(R.string.ftp_username), getResources().getString(R.string.ftp_password));

                // Set binary mode.
                ftp.bin();

                // Change to a new working directory on the FTP server.
                ftp.cwd(getResources().getString(R.string.post_profilepic_path));

                // Upload some files.
                String sdcardLocation = Environment.getExternalStorageDirectory().getAbsolutePath();
                // The file is stored under its own name, which is the profilePic value that
                // PostMyData sends next.
                if (!ftp.stor(new File(path[0]))) {
                    throw new IOException("the upload was refused");
                }

                // Disconnect from the FTP server.
                ftp.disconnect();
            } catch (Exception ex) {
                ex.printStackTrace();
                return getString(R.string.error_generic);
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // A result is the failure message: the upload did not happen, so nothing is updated.
            if (result != null) {
                Toast.makeText(ProfileActivity.this, result, Toast.LENGTH_LONG).show();
                return;
            }
            // The record update runs only after a successful upload, so the server never points to
            // a picture that was not stored.
            String url=getResources().getString(R.string.api_main_url)+getResources().getString(R.string.api_value_url)+"/UpdateuserDetails";
            if (NetworkDetails.isNetworkAvailable(ProfileActivity.this)) {
                new PostMyData().execute(url);
            } else {
                Toast.makeText(ProfileActivity.this, getString(R.string.no_working_internet_msg),Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Sends all ten profile fields as a form. If the request throws, response_data stays null, and
     * onPostExecute treats that as failure.
     */
    private class PostMyData extends AsyncTask<String, Void, String> {
        String response_data;
        @Override
        protected String doInBackground(String... Url) {
            try {
                List<NameValuePair> nameValuePair =  new ArrayList<NameValuePair>();
                nameValuePair.add(new BasicNameValuePair("ProfilePicture",profilePic));
                nameValuePair.add(new BasicNameValuePair("FirstName",firstName));
                nameValuePair.add(new BasicNameValuePair("LastName",lastName));
                nameValuePair.add(new BasicNameValuePair("MobileNo",mobileNo));
                nameValuePair.add(new BasicNameValuePair("Email", email));
                nameValuePair.add(new BasicNameValuePair("DOB",dob));
                nameValuePair.add(new BasicNameValuePair("Location",location));
                nameValuePair.add(new BasicNameValuePair("Language",language));
                nameValuePair.add(new BasicNameValuePair("gender",gender));
                nameValuePair.add(new BasicNameValuePair("Userid", user_id));
                HttpClient client = new DefaultHttpClient();
                HttpPost post=new HttpPost(Url[0]);
                // The form is encoded as UTF-8 so names and other fields keep non-ASCII
                // characters.
                post.setEntity(new UrlEncodedFormEntity(nameValuePair, "UTF-8"));
                HttpResponse response = client.execute(post);
                HttpEntity entity = response.getEntity();
                response_data = EntityUtils.toString(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return response_data;
        }
        @Override
        protected void onPostExecute(String result) {
            // Accepts "Success" either bare or as a quoted JSON string, ignoring case. Anything
            // else, including a null or empty reply, shows the generic error.
            if (result == null || !(result.equalsIgnoreCase("\"Success\"") || result.equalsIgnoreCase("Success"))) {
                Toast.makeText(ProfileActivity.this, getString(R.string.error_generic), Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(ProfileActivity.this, "Profile Photo updated successfully!!!",Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Loads the user record behind a dialog that cannot be cancelled. It counts the empty fields
     * in count, and a worker thread advances progressStatus toward the resulting percentage.
     */
    private class PrefetchData extends AsyncTask<String, String, String> {
        private ProgressDialog pd = new ProgressDialog(ProfileActivity.this);
        private int progressStatus=0;
        private int count = 0;
        /**
         * The task is built in onCreate on the main thread, so this Handler posts its runnables to
         * the main thread, where the views may be touched.
         */
        private Handler handler = new Handler();
        @Override
        protected void onPreExecute() {
            pd.setMessage("Loading..please wait");
            pd.show();
            pd.setCancelable(false);
        }

        @Override
        protected String doInBackground(String... urls) {
            StringBuilder result = new StringBuilder();
            try {
                HttpClient httpclient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet();
                httpGet.setURI(URI.create(urls[0]));
                HttpResponse response = httpclient.execute(httpGet);
                BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
                String line;
                while ((line = rd.readLine()) != null) {
                    result.append(line);
                }
            } catch (Exception e) {
                // On a failure the text starts with "error" and is not JSON, so parsing in
                // onPostExecute throws and the views stay empty.
                result.append("error" + e);
            }
            return result.toString();
        }

        @Override
        protected void onPostExecute(String strFromDoInBg) {
            pd.dismiss();
            try{
                //parse json data
                JSONObject jsonRootObject = new JSONObject(strFromDoInBg);

                // optString returns an empty string for a missing key, so none of these fields is
                // null after parsing.
                profilePic = jsonRootObject.optString("ProfilePicture").toString();
                firstName = jsonRootObject.optString("FirstName").toString();
                lastName = jsonRootObject.optString("LastName").toString();
                email = jsonRootObject.optString("Email").toString();
                mobileNo = jsonRootObject.optString("MobileNo").toString();
                user_id = jsonRootObject.optString("Userid").toString();
                location=jsonRootObject.optString("Location").toString();
                language=jsonRootObject.optString("Language").toString();
                dob=jsonRootObject.optString("DOB").toString();
                gender=jsonRootObject.optString("gender").toString();

                //count the fields that have no value
                if(firstName.toLowerCase().equals("null"))
                {
                    // The match ignores case, so "NULL" also counts as empty. A missing key gives
                    // "", which is shown as empty but not counted, so it still raises the
                    // percentage.
                    firstName="";
                    count++;
                }
                if(lastName.toLowerCase().equals("null"))
                {
                    lastName="";
                    count++;
                }
                if(mobileNo.toLowerCase().equals("null"))
                {
                    mobileNo="";
                    count++;
                }
                if(email.toLowerCase().equals("null"))
                {
                    email="";
                    count++;
                }
                if(dob.toLowerCase().equals("null"))
                {
                    dob="";
                    count++;
                }
                if(gender.toLowerCase().equals("null"))
                {
                    gender="";
                    count++;
                }
                if(location.toLowerCase().equals("null"))
                {
                    location="";
                    count++;
                }
                if(language.toLowerCase().equals("null"))
                {
                    language="";
                    count++;
                }
                if(profilePic.toLowerCase().equals("null"))
                {
                    profilePic="";
                    count++;
                }
                // With both names empty, the label is a single space.
                name_tv.setText(firstName+" "+lastName);
                email_tv.setText(email);
                mobile_no_tv.setText(mobileNo);
                gender_tv.setText(gender);
                location_tv.setText(user_id);
                location_tv.setText(location);
                language_tv.setText(language);
                dob_tv.setText(dob);

                // The picture is requested only for a non-empty name, from api_main_url plus the
                // upload directory plus "/" plus the file name.
                if (!profilePic.toLowerCase().equals(null) &&
                        !profilePic.toLowerCase().equals("") &&
                        !profilePic.toLowerCase().equals("null")) {
                    String url = getResources().getString(R.string.api_main_url) + getResources().getString(R.string.post_profilepic_path) + "/" + profilePic;
                    Picasso
                            .with(ProfileActivity.this)
                            .load(url) //image url
                            .into(profile_pic);
                }

                // Nine fields are checked, so percent = (9 - empty) * 100 / 9 with integer
                // division. For example, 3 empty fields give 600 / 9 = 66, none give 100, and all
                // nine give 0.
                count=9-count;
                count=count*100;
                final int percent=count/9;
                // Start lengthy operation in a background thread
                new Thread(new Runnable() {
                    public void run() {
                        // Steps by one every 50 ms until percent is reached, so 66 takes about 3.3
                        // seconds. Each step posts the view update through the main-thread
                        // handler, because this thread may not touch views.
                        while (progressStatus < percent) {
                            progressStatus += 1;
                            // Update the progress bar and display the
                            //current value in the text view
                            handler.post(new Runnable() {
                                public void run() {
                                    profile_progress.setProgress(progressStatus);
                                    // Shows the current step over the bar's maximum, for example
                                    // "66/" followed by that maximum.
                                    profile_percent_tv.setText(progressStatus+"/"+profile_progress.getMax());
                                }
                            });
                            try {
                                // Sleep for 50 milliseconds.
                                //Just to display the progress slowly
                                Thread.sleep(50);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }).start();
            }
            catch(Exception ex){
                // Any parse failure is only logged, so the views keep their layout defaults and
                // the bar stays at zero.
                ex.printStackTrace();
            }
        }
    }
}
