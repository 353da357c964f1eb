/*
 * Drives the app's video screens under Robolectric and checks each effect three ways: against the
 * backend's replies fetched with call, against the app's offline table read through DBHandler, and
 * against files on disk. The private helpers at the top are shared by the tests. They open the
 * video list of a competency, find its RecyclerView, read what the player view shows, fetch one
 * video's listing for a user, and pick an item from a row's overflow menu. Each test signs in with
 * a mobile number of its own. The download and my-courses tests write under fixed external storage
 * paths and remove those files and folders in finally blocks, so the next test starts without
 * them.
 */
package com.obrevik.digitalsakshar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.obrevik.digitalsakshar.databaseHandlers.DBHandler;
import com.obrevik.digitalsakshar.model.VideosData;

import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

/** Jobs 10 to 16: videos, rating, the video menu, the watchlist, downloads, my courses and PDFs. */
public class VideoTest extends JobTest {
    /**
     * The encrypted sample clip that the course files serve. The download test expects the saved
     * offline file to equal it byte for byte, and the my-courses test copies it into place as an
     * earlier download.
     */
    private static final String CLIP = "stubs/data/AppContent/VIDEOS/sample_clip.axds";
    /**
     * The fixed paths of downloaded videos 5001 and 5002, one folder per topic id; the tests that
     * create them delete both the file and its folder afterwards.
     */
    private static final File OFFLINE_5001 = new File("/storage/emulated/0/DigitalSakshar/Videos/5001/5001.mp4.axds");
    private static final File OFFLINE_5002 = new File("/storage/emulated/0/DigitalSakshar/Videos/5002/5002.mp4.axds");

    /**
     * Opens the video list of a competency as the app does, with the competency id in the compId
     * extra.
     */
    private static VideosActivity videos(String compId) {
        return open(VideosActivity.class, new Intent(app(), VideosActivity.class).putExtra("compId", compId));
    }

    private static RecyclerView list(VideosActivity videos) {
        return videos.findViewById(R.id.recycleview_videos);
    }

    private static String playing(VideosActivity videos) {
        return ((TextView) ((ViewGroup) videos.findViewById(R.id.youtube_player_view)).getChildAt(0)).getText().toString();
    }

    /**
     * Fetches the competency's listing as seen by userId and returns the entry at index, in the
     * competency's order; in these tests index 0 is topic 5001 and index 1 is topic 5002.
     */
    private static JSONObject video(String compId, String userId, int index) throws Exception {
        return new JSONObject(call("GET", "/Videos/" + compId + "?userid=" + userId, null)).getJSONArray("VideoDetails").getJSONObject(index);
    }

    /**
     * Taps the row's overflow icon, runs idle() so the popup is shown, then picks the item by its
     * title; callers read the resulting toast or started activity afterwards.
     */
    private static void menu(RecyclerView list, int row, String item) {
        row(list, row).findViewById(R.id.image_overflow).performClick();
        idle();
        clickPopupItem(item);
    }

    @Test
    public void aTappedVideoPlaysAndItsViewIsRecorded() throws Exception {
        String userId = signIn("Asha", "9000000003", "English");
        VideosActivity videos = videos("1001");
        // Competency 1001 has two videos, and the first one loads as soon as the list opens; that
        // first load already counts one view.
        assertEquals(2, list(videos).getAdapter().getItemCount());
        assertEquals("YouTube video ytMathAdd01", playing(videos));
        assertEquals("1", video("1001", userId, 0).getString("ViewCount"));

        // Tapping row 1 switches the player to the second video and records a view for it as well.
        row(list(videos), 1).performClick();
        idle();
        assertEquals("YouTube video ytMathSub02", playing(videos));
        assertEquals("1", video("1001", userId, 1).getString("ViewCount"));
        // The backend works this out as viewed videos times 100 divided by the course's video
        // count, so the two views give 50 here.
        assertEquals(50, new JSONObject(call("GET", "/dashboard/" + userId, null)).getJSONArray("Courses").getJSONObject(0).getInt("courseVideoPercent"));
    }

    @Test
    public void aRatingIsStoredAndTheAverageComesBack() throws Exception {
        String userId = signIn("Asha", "9000000004", "English");
        String other = signIn("Ravi", "9000000005", "English");
        // Ravi rates video 5001 with 2 first, so the average shown later mixes two users' ratings.
        call("POST", "/SubmitRating", "Rate=2&TopicId=5001&UserId=" + other);
        // Makes Asha, not Ravi, the user the screen opened next rates as.
        prefs().edit().putString("userId", userId).commit();

        VideosActivity videos = videos("1001");
        RatingBar bar = row(list(videos), 0).findViewById(R.id.ratingBar);
        // A tap at three quarters of the bar's width lands on the fourth star, so the rating
        // stored below is 4.
        float x = bar.getWidth() * 0.75f;
        // A down and an up event at the same point make one tap, so the bar goes through its touch
        // handling rather than a direct setRating.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 1, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
        assertEquals("Thank you for Rating", toast());
        assertEquals(4, video("1001", userId, 0).getInt("userRating"));

        // Reopens the list so the row shows freshly fetched values: the average of 2 and 4 is 3.0,
        // and the bar shows Asha's own 4.
        videos = videos("1001");
        assertEquals("3.0", text(row(list(videos), 0), R.id.tv_rating_count));
        assertEquals(4f, ((RatingBar) row(list(videos), 0).findViewById(R.id.ratingBar)).getRating(), 0);
    }

    @Test
    public void theVideoMenuChangesTheWatchlistSharesAndSendsGuestsToWelcome() throws Exception {
        String userId = signIn("Asha", "9000000006", "English");
        VideosActivity videos = videos("1001");
        menu(list(videos), 0, "Add to watchlist");
        assertEquals("Video added to Watchilist successfully", toast());
        // Asha's watchlist on the backend now starts with video 5001.
        assertEquals("5001", new JSONArray(call("GET", "/GetWatchList/" + userId, null)).getJSONObject(0).getString("Topicid"));

        menu(list(videos), 0, "Remove from watchlist");
        assertEquals("Video removed from Watchilist successfully", toast());
        assertEquals(0, new JSONArray(call("GET", "/GetWatchList/" + userId, null)).length());

        // Sharing video 5002 sends an ACTION_SEND intent whose text is the youtu.be link built
        // from the video's YouTube id.
        menu(list(videos), 1, "Share");
        Intent share = shadowOf(videos).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://youtu.be/ytMathSub02", share.getStringExtra(Intent.EXTRA_TEXT));

        // Signs out through the isLogin preference only. The user id stays, so the empty watchlist
        // checked afterwards shows that the guest's tap sent nothing to the backend.
        prefs().edit().putBoolean("isLogin", false).commit();
        videos = videos("1001");
        menu(list(videos), 0, "Add to watchlist");
        next(videos, WelcomeActivity.class);
        assertEquals(0, new JSONArray(call("GET", "/GetWatchList/" + userId, null)).length());
    }

    @Test
    public void theWatchlistScreenListsOpensAndRemovesVideos() throws Exception {
        String userId = signIn("Asha", "9000000007", "English");
        // Puts videos 5002 and 5005 on the watchlist through the backend before the screen opens,
        // so the screen fills its list from the server; 5002 is added first and comes first.
        call("POST", "/addtowatchlist?userid=" + userId + "&videoid=5002&mode=add", "");
        call("POST", "/addtowatchlist?userid=" + userId + "&videoid=5005&mode=add", "");
        WatchListActivity watchlist = open(WatchListActivity.class);
        RecyclerView list = watchlist.findViewById(R.id.recycleview_watchlist);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Subtracting with borrowing", text(row(list, 0), R.id.text_title));

        // Opening a watchlist entry starts VideosActivity on that video's competency, with the
        // video playing.
        row(list, 0).findViewById(R.id.more_item_ll).performClick();
        VideosActivity videos = next(watchlist, VideosActivity.class);
        assertEquals("YouTube video ytMathSub02", playing(videos));
        int selected = app().getColor(R.color.colorSelected);
        // In the opened list, row 1 is video 5002, and its background is set to colorSelected.
        assertEquals(selected, ((ColorDrawable) row(list(videos), 1).getBackground()).getColor());
        assertEquals("the view is recorded for the opened video", "1", video("1001", userId, 1).getString("ViewCount"));

        // This is back on the watchlist screen, where row 1 is 5005. Removing it leaves 5002
        // alone, both in the adapter and on the backend.
        menu(list, 1, "Remove from watchlist");
        assertEquals("Video removed from Watchilist successfully", toast());
        assertEquals(1, list.getAdapter().getItemCount());
        JSONArray left = new JSONArray(call("GET", "/GetWatchList/" + userId, null));
        assertEquals(1, left.length());
        assertEquals("5002", left.getJSONObject(0).getString("Topicid"));
    }

    @Test
    public void aDownloadOnWifiSavesTheEncryptedFileTheRowAndTheRecord() throws Exception {
        String userId = signIn("Asha", "9000000008", "English");
        try {
            VideosActivity videos = videos("1001");
            // Without Wi-Fi the download is refused with a toast, and no file is written.
            menu(list(videos), 0, "Download");
            assertEquals("Please turn on the Wifi", toast());
            assertFalse(OFFLINE_5001.exists());

            network(ConnectivityManager.TYPE_WIFI, true);
            // Holds the app's background queue, so that the second download is tapped before the
            // first one finishes.
            Semaphore queue = new Semaphore(0);
            // The blocker takes the queue first, so both download taps are made while it waits.
            AsyncTask.execute(queue::acquireUninterruptibly);
            menu(list(videos), 0, "Download");
            menu(list(videos), 1, "Download");
            // Once released, the queued downloads run one after another, since AsyncTask.execute
            // uses the serial executor.
            queue.release();
            // Both rows in the offline table for competency 1001 are the sign that both downloads
            // finished.
            await("both downloads", () -> new DBHandler(app()).GetVideoData("1001").size() == 2);
            // The saved file equals the served clip, so the download stores the bytes as served,
            // still encrypted.
            assertArrayEquals(Files.readAllBytes(Paths.get(CLIP)), Files.readAllBytes(OFFLINE_5001.toPath()));
            assertTrue(video("1001", userId, 0).getBoolean("isDownloaded") && video("1001", userId, 1).getBoolean("isDownloaded"));
            List<VideosData> rows = new DBHandler(app()).GetVideoData("1001");
            assertEquals("5001 Adding two numbers", rows.get(0).getTopicid() + " " + rows.get(0).getTopicName());
            assertEquals("5002 Subtracting with borrowing", rows.get(1).getTopicid() + " " + rows.get(1).getTopicName());
        } finally {
            // Deletes each file, then its folder, which is empty by then; this runs even when an
            // assertion failed.
            for (File file : new File[]{OFFLINE_5001, OFFLINE_5002}) {
                file.delete();
                file.getParentFile().delete();
            }
        }
    }

    @Test
    public void myCoursesListsTheDownloadsAndPlaysOneDecrypted() throws Exception {
        signIn("Asha", "9000000009", "English");
        // Fakes an earlier download: a row in the offline table here, plus the clip copied to the
        // path where the app looks for video 5001.
        VideosData downloaded = new VideosData();
        downloaded.setCompId("1001");
        downloaded.setCompName("Addition and Subtraction");
        downloaded.setCompDesc("Adding and taking away numbers.");
        downloaded.setCompCat("academic");
        downloaded.setTopicid("5001");
        downloaded.setTopicName("Adding two numbers");
        downloaded.setViewCount("3");
        new DBHandler(app()).InsertVideoTable(downloaded);
        OFFLINE_5001.getParentFile().mkdirs();
        // Files.copy fails if the target already exists, so this relies on the cleanup of the
        // download test and of this test's own finally block.
        Files.copy(Paths.get(CLIP), OFFLINE_5001.toPath());
        try {
            MainActivity main = open(MainActivity.class);
            shadowOf(main).clickMenuItem(R.id.action_courses);
            MyCoursesActivity courses = next(main, MyCoursesActivity.class);
            RecyclerView list = courses.findViewById(R.id.recycleview_mycourses);
            assertEquals("Addition and Subtraction", text(row(list, 0), R.id.text_title));
            // The course row counts one video, which is the single offline row inserted above.
            assertEquals("1 Videos", text(row(list, 0), R.id.tv_views_count));

            row(list, 0).findViewById(R.id.more_item_ll).performClick();
            VideosDownloadedActivity videos = next(courses, VideosDownloadedActivity.class);
            View first = row(videos.findViewById(R.id.recycleview_videos), 0);
            assertEquals("Adding two numbers", text(first, R.id.video_name_tv));
            first.performClick();
            PlayDownloadedVideoActivity player = next(videos, PlayDownloadedVideoActivity.class);
            // The player gets a path to a decrypted copy: bytes 4 to 8 of an MP4 read "ftyp", and
            // the copy lies in the app's cache directory.
            String path = shadowOf((VideoView) player.findViewById(R.id.videoView1)).getVideoPath();
            byte[] clear = Files.readAllBytes(Paths.get(path));
            assertEquals("ftyp", new String(Arrays.copyOfRange(clear, 4, 8), StandardCharsets.US_ASCII));
            assertTrue(path.startsWith(app().getCacheDir().getPath()));
        } finally {
            OFFLINE_5001.delete();
            OFFLINE_5001.getParentFile().delete();
        }
    }

    @Test
    public void theOfflineTableUpgradesTheDatabaseItIsGivenAndUpdatesOneVideo() {
        DBHandler handler = new DBHandler(app());
        // A bare in-memory database holding the older seven-column table; onUpgrade is run on it,
        // not on the handler's own database.
        SQLiteDatabase old = SQLiteDatabase.create(null);
        old.execSQL("CREATE TABLE videotable (Comp_Id TEXT, Topic_Id TEXT, Topic_Name TEXT, View_Count TEXT, description TEXT, Thumbnail TEXT, URL TEXT)");
        handler.onUpgrade(old, 1, 2);
        // Fails with "no such column" unless the old table gained the new columns.
        old.rawQuery("SELECT Comp_Name, OfflineURL FROM videotable", null).close();

        // Two videos of the same competency, then an update that names only 5002. The assertions
        // below show that the update is matched by topic, so 5001 keeps its name.
        for (String topic : new String[]{"5001", "5002"}) {
            VideosData video = new VideosData();
            video.setCompId("1001");
            video.setTopicid(topic);
            video.setTopicName("Topic " + topic);
            handler.InsertVideoTable(video);
        }
        VideosData renamed = new VideosData();
        renamed.setCompId("1001");
        renamed.setTopicid("5002");
        renamed.setTopicName("Renamed");
        handler.UpdateVideoTable(renamed);
        List<VideosData> rows = handler.GetVideoData("1001");
        assertEquals("the other video of the competency is kept", "Topic 5001", rows.get(0).getTopicName());
        assertEquals("Renamed", rows.get(1).getTopicName());
    }

    @Test
    public void aCompetencyPdfOpensFromTheStandIn() throws Exception {
        // In module 106, the competency at row 0 has a PDF and the one at row 1 has none.
        CompetencyActivity competencies = open(CompetencyActivity.class, new Intent(app(), CompetencyActivity.class).putExtra("moduleId", "106"));
        RecyclerView list = competencies.findViewById(R.id.recycleview_comp);
        row(list, 1).findViewById(R.id.text_pdf).performClick();
        assertNull("a competency without a PDF opens nothing", shadowOf(competencies).getNextStartedActivity());
        row(list, 0).findViewById(R.id.text_pdf).performClick();
        // PDFReadActivity hands the PDF on to a viewer with an ACTION_VIEW intent of type
        // application/pdf, then finishes itself.
        PDFReadActivity reader = next(competencies, PDFReadActivity.class);
        Intent view = shadowOf(reader).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertTrue(reader.isFinishing());
        // The intent's data is an address the test can open, and the first bytes read "%PDF", the
        // PDF file signature.
        byte[] pdf = new URL(view.getDataString()).openStream().readAllBytes();
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.US_ASCII));
    }
}
