/*
 * Checks the test and progress screens: a pre-test answered from a competency row, a course exam
 * taken from the module screen, the dashboard built from data posted straight to the backend, and
 * the certificate's grade and PDF download. Screens are followed with next, and a test is finished
 * through submit, which taps the last button and confirms the dialog. Results are checked on
 * screen and at the backend, through preTestMarks or the HTTP helper call.
 */
package com.obrevik.digitalsakshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 17 to 20: the pre-test, the course exam, the dashboard and the certificate. */
public class ProgressTest extends JobTest {

    private static int colour(Activity screen, int id) {
        // The view's background must be a plain ColorDrawable, or the cast throws.
        return ((ColorDrawable) screen.findViewById(id).getBackground()).getColor();
    }

    private static void answer(TestActivity test, int option) {
        // Calls the activity's answer handler directly with the option's layout, in place of a
        // click on it.
        test.answerClicked(test.findViewById(option));
    }

    /**
     * On the last question the next button asks for confirmation. The dialog's positive button
     * sends the answers, and idling delivers the reply before the result screen is opened.
     */
    private static TestResultActivity submit(TestActivity test) {
        click(test, R.id.btn_next);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        return next(test, TestResultActivity.class);
    }

    @Test
    public void aPreTestIsAnsweredBackAndForthMarkedAndStored() throws Exception {
        String userId = signIn("Asha", "9000000010", "English");
        CompetencyActivity competencies = open(CompetencyActivity.class, new Intent(app(), CompetencyActivity.class).putExtra("moduleId", "101"));
        // Tapping the MCQ count of the first competency of course 101 opens its pre-test.
        row(competencies.findViewById(R.id.recycleview_comp), 0).findViewById(R.id.text_mcqs).performClick();
        TestActivity test = next(competencies, TestActivity.class);
        assertEquals("What is 12 + 5?", text(test.getWindow().getDecorView(), R.id.tv_quest));
        // Option C is chosen on the first question before moving on. The second question is the
        // last, so the button reads SUBMIT.
        answer(test, R.id.ll_optionC);
        click(test, R.id.btn_next);
        assertEquals("What is 30 - 12?", text(test.getWindow().getDecorView(), R.id.tv_quest));
        assertEquals("SUBMIT", ((TextView) test.findViewById(R.id.btn_next)).getText().toString());
        // Going back shows C still marked in the answer colour. Moving forward shows C unmarked on
        // the second question, so each question keeps its own choice.
        click(test, R.id.btn_previous);
        assertEquals("What is 12 + 5?", text(test.getWindow().getDecorView(), R.id.tv_quest));
        assertEquals(app().getColor(R.color.colorAnswer), colour(test, R.id.tv_optionC_color));
        click(test, R.id.btn_next);
        assertEquals(app().getColor(R.color.colorTrans), colour(test, R.id.tv_optionC_color));
        answer(test, R.id.ll_optionB);

        // One answer of two is right, giving 1/2. In the second result row, the chosen B is maroon
        // and the correct A is in the answer colour. The backend stores the same 1/2 under this
        // user and id 1001.
        TestResultActivity result = submit(test);
        assertEquals("1/2", text(result.getWindow().getDecorView(), R.id.result_tot));
        View second = row(result.findViewById(R.id.recycleview_test_result), 1);
        assertEquals(app().getColor(R.color.colorMarron), ((ColorDrawable) second.findViewById(R.id.tv_optionB_color).getBackground()).getColor());
        assertEquals(app().getColor(R.color.colorAnswer), ((ColorDrawable) second.findViewById(R.id.tv_optionA_color).getBackground()).getColor());
        assertEquals("1/2", backend.preTestMarks(userId, "1001"));

        // Submitting again with the server stopped shows the generic error toast.
        backend.stop();
        submit(test);
        assertEquals("a failed submit is told", app().getString(R.string.error_generic), toast());

        network(ConnectivityManager.TYPE_MOBILE, false);
        // Offline, the exam for competency 1 loads no questions, so next leaves the button
        // labelled NEXT.
        TestActivity offline = open(TestActivity.class, new Intent(app(), TestActivity.class).putExtra("compId", "1").putExtra("type", "exam"));
        click(offline, R.id.btn_next);
        assertEquals("an exam with no questions stays at the start", "NEXT", ((TextView) offline.findViewById(R.id.btn_next)).getText().toString());
    }

    @Test
    public void aCourseExamFromTheModuleScreenBecomesAnAchievement() throws Exception {
        // As a guest, the certificate button leads to the welcome screen instead of the exam.
        prefs().edit().putBoolean("isLogin", false).commit();
        Intent course = new Intent(app(), ModuleActivity.class).putExtra("moduleId", "1").putExtra("moduleTitle", "Basic Mathematics");
        ModuleActivity modules = open(ModuleActivity.class, course);
        click(modules, R.id.certificate_btn);
        next(modules, WelcomeActivity.class);

        String userId = signIn("Asha", "9000000011", "English");
        modules = open(ModuleActivity.class, course);
        click(modules, R.id.certificate_btn);
        TestActivity exam = next(modules, TestActivity.class);
        assertEquals("Basic Mathematics Test", text(exam.getWindow().getDecorView(), R.id.title_tv));
        answer(exam, R.id.ll_optionB);
        // The counter reads 1/3 on the first of three questions.
        assertEquals("1/3", text(exam.getWindow().getDecorView(), R.id.out_of_tot_tv));
        click(exam, R.id.btn_next);
        answer(exam, R.id.ll_optionA);
        click(exam, R.id.btn_next);
        answer(exam, R.id.ll_optionA);
        // Two of three answers are right, giving 2/3. The backend keeps this as an achievement
        // whose description is 66, the whole-number part of 66.67 percent.
        TestResultActivity result = submit(exam);
        assertEquals("2/3", text(result.getWindow().getDecorView(), R.id.result_tot));

        JSONObject achievement = new JSONArray(call("GET", "/moreachievements/" + userId, null)).getJSONObject(0);
        assertEquals("Basic Mathematics", achievement.getString("CourseName"));
        assertEquals("66", achievement.getString("description"));
        assertEquals("2/3", achievement.getString("marksObtained"));
    }

    @Test
    public void theDashboardShowsProgressAndOpensItsLists() throws Exception {
        String userId = signIn("Asha", "9000000012", "English");
        // Seeds progress directly: one resource viewed, a course 4 test with two answers, and an
        // app time of 01:30:00, which the dashboard shows as 1.50 hrs.
        call("POST", "/ResourceDuration?userid=" + userId + "&topicid=5001", "");
        call("POST", "/CourseWiseSubmitTest", "{\"CourseId\":\"4\",\"userId\":\"" + userId
                + "\",\"AnsweredQuestions\":[{\"QuestionId\":\"4-1\",\"Answer\":\"2\"},{\"QuestionId\":\"4-2\",\"Answer\":\"3\"}]}");
        call("GET", "/appduration?userid=" + userId + "&duration=01:30:00", null);

        DashboardActivity dashboard = open(DashboardActivity.class);
        View screen = dashboard.getWindow().getDecorView();
        assertEquals("Asha Test", text(screen, R.id.name_tv));
        assertEquals("1 \n Courses View", text(screen, R.id.numOfCourses_tv));
        assertEquals("1 \n Achievements", text(screen, R.id.numOfAchievements_tv));
        assertEquals("1.50 hrs \n App Time", text(screen, R.id.appTime_tv));
        // The profile figure is polled with await until it reads 44/100, giving the work that
        // fills it time to finish.
        await("the profile bar", () -> "44/100".equals(text(screen, R.id.profile_percent_tv)));

        ListView courses = dashboard.findViewById(R.id.course_lv);
        // The ListView is not laid out, so row 0 is built straight from its adapter.
        assertEquals("25% Completed", text(courses.getAdapter().getView(0, null, courses), R.id.course_percent_tv));
        // The course row opens its competencies with moduleId 101 and the isDashboard flag set.
        courses.performItemClick(null, 0, 0);
        CompetencyActivity competencies = next(dashboard, CompetencyActivity.class);
        assertEquals("101", competencies.getIntent().getStringExtra("moduleId"));
        assertTrue(competencies.getIntent().getBooleanExtra("isDashboard", false));

        click(dashboard, R.id.course_btn);
        MoreDashboardActivity moreCourses = next(dashboard, MoreDashboardActivity.class);
        View course = row(moreCourses.findViewById(R.id.recycleview_more), 0);
        assertEquals("Basic Mathematics", text(course, R.id.text_title));
        course.findViewById(R.id.more_item_ll).performClick();
        next(moreCourses, CompetencyActivity.class);

        click(dashboard, R.id.achieve_btn);
        MoreAchieveDashboardActivity moreAchievements = next(dashboard, MoreAchieveDashboardActivity.class);
        View achievement = row(moreAchievements.findViewById(R.id.recycleview_more), 0);
        // The course 4 achievement, with one of two answers right, shows as 50% and 1/2. Its
        // certificate carries Computer Basics with grade B.
        assertEquals("Obtained : 50% ", text(achievement, R.id.desc_tv));
        assertEquals("Score : 1/2", text(achievement, R.id.marksObtained_tv));
        achievement.findViewById(R.id.more_item_ll).performClick();
        CertificateActivity certificate = next(moreAchievements, CertificateActivity.class);
        assertEquals("Computer Basics", text(certificate.getWindow().getDecorView(), R.id.subject));
        assertEquals("B", text(certificate.getWindow().getDecorView(), R.id.grade));
    }

    private static CertificateActivity certificate(String percent) {
        // The date extra is an ISO date-time and the percent is a string. The name shown comes
        // from the username preference set in the test.
        return open(CertificateActivity.class, new Intent(app(), CertificateActivity.class)
                .putExtra("date", "2026-12-18T10:15:00").putExtra("per", percent).putExtra("sub", "Computer Basics"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCertificateShowsTheGradeAndDownloadsAsPdf() throws Exception {
        prefs().edit().putString("username", "Asha Test").commit();
        // Grades: 49 gives C, 74 gives B and 75 gives A. Together with the dashboard's 50% giving
        // B, this puts B from 50 to 74 and A from 75.
        assertEquals("C", text(certificate("49").getWindow().getDecorView(), R.id.grade));
        assertEquals("B", text(certificate("74").getWindow().getDecorView(), R.id.grade));
        CertificateActivity certificate = certificate("75");
        View screen = certificate.getWindow().getDecorView();
        assertEquals("A", text(screen, R.id.grade));
        assertEquals("Asha Test", text(screen, R.id.name));
        // The ISO date is shown as day, short month name and year joined by hyphens.
        assertEquals("18-Dec-2026", text(screen, R.id.date));

        // The download tap waits on storage permission, so no file exists yet.
        click(certificate, R.id.download);
        File pdf = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Asha Test_Computer Basics_18-Dec-2026.pdf");
        assertFalse("nothing is written before storage is answered", pdf.exists());
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The grant is made on the shadow app, and the result is then delivered with request code
        // 101. The activity answers by writing the PDF, named from user, subject and shown date,
        // into Downloads.
        certificate.onRequestPermissionsResult(101, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals("Certificate Download Successfully. Saved to Downloads.", toast());
        // A PDF file starts with the four bytes %PDF.
        assertEquals("%PDF", new String(Files.readAllBytes(pdf.toPath()), 0, 4, StandardCharsets.US_ASCII));
    }
}
