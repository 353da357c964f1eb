/*
 * Drives the browsing screens end to end. Each test opens MainActivity as a guest or a signed-in
 * user, turns the pager to a tab, reads the rows its lists lay out, and follows clicks into
 * MoreActivity, ModuleActivity and CompetencyActivity through the base class's next helper. Every
 * step relies on the backend the base class starts before each test, and on idle() flushing the
 * main looper so fetched data has reached the adapters before anything is read. The expected
 * titles and counts are those of the data the backend serves from stubs/data.
 */
package com.obrevik.digitalsakshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 6 to 9: the home tab, the category tabs, the language, and a course down to its competencies. */
public class BrowseTest extends JobTest {

    /**
     * Selecting a page makes the pager attach that page's fragment. The array maps positions to
     * fragment classes: 0 home, 1 academics, 2 technology, 3 business and 4 designing tools. The
     * attached fragment of the matching class is returned with its view, and the assertion error
     * is raised when none of them matches.
     */
    private static View tab(MainActivity main, int position) {
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(position);
        // Idling lets the pager finish its fragment transaction and lets the fragment's load
        // deliver its rows before the view is searched.
        idle();
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getClass() == new Class<?>[]{FragmentHome.class, FragmentAcademics.class, FragmentTechnology.class,
                    FragmentBusiness.class, FragmentDesigningTools.class}[position]) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no fragment at tab " + position);
    }

    private static String firstTitle(RecyclerView list) {
        // The list is laid out first, and then the title of the row at adapter position 0 is read,
        // so an empty list throws instead of returning a value.
        return text(row(list, 0), R.id.text_title);
    }

    private static MainActivity guestMain() {
        // Setting a language here lets MainActivity open without the first-start language dialog
        // that the language test triggers by leaving it unset. It also makes the titles the
        // assertions compare come out in English.
        prefs().edit().putBoolean("isLogin", false).putString("language", "English").commit();
        return open(MainActivity.class);
    }

    @Test
    public void homeShowsTheRowsAndTheSliderAndOpensMoreAndCourses() {
        MainActivity main = guestMain();
        View home = tab(main, 0);
        RecyclerView newest = home.findViewById(R.id.recycleview_new);
        // The New, Popular and Recommended rows each hold five cards, and the slider's three pages
        // match the three dots drawn under it.
        assertEquals(5, newest.getAdapter().getItemCount());
        assertEquals("Drawing with a Computer", firstTitle(newest));
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.recycleview_popular)).getAdapter().getItemCount());
        assertEquals(5, ((RecyclerView) home.findViewById(R.id.recycleview_recommended)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_recommended).getVisibility());
        assertEquals(3, ((ViewPager) home.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertEquals(3, ((android.view.ViewGroup) home.findViewById(R.id.SliderDots)).getChildCount());

        // The New row's More link opens the complete list of eight courses under the New Courses
        // title, in the same order as the home row.
        home.findViewById(R.id.new_more).performClick();
        MoreActivity more = next(main, MoreActivity.class);
        RecyclerView all = more.findViewById(R.id.recycleview_more);
        assertEquals("New Courses", text(more.getWindow().getDecorView(), R.id.title_tv));
        assertEquals(8, all.getAdapter().getItemCount());
        assertEquals("Drawing with a Computer", firstTitle(all));
        assertEquals("Internet and Email", text(row(all, 1), R.id.text_title));

        // Clicking the first New card passes course id 10 as a string extra, and the module screen
        // loads that course's modules.
        row(newest, 0).findViewById(R.id.new_item_rl).performClick();
        ModuleActivity modules = next(main, ModuleActivity.class);
        assertEquals("10", modules.getIntent().getStringExtra("moduleId"));
        assertEquals("Shapes and Colours", firstTitle(modules.findViewById(R.id.recycleview_module)));
    }

    @Test
    public void eachCategoryTabListsItsCoursesAndRetriesWhenOffline() {
        // The network reads as down while MainActivity starts and its pager builds the pages next
        // to the first. The academics page therefore has already failed and shows its retry panel,
        // even though the network is up again by the time the tab is selected.
        network(ConnectivityManager.TYPE_MOBILE, false);
        MainActivity main = guestMain();
        network(ConnectivityManager.TYPE_MOBILE, true);
        View academics = tab(main, 1);
        assertEquals(View.VISIBLE, academics.findViewById(R.id.try_again_rl_academics).getVisibility());
        assertEquals(View.GONE, academics.findViewById(R.id.activity_main_academics).getVisibility());
        // Retry reloads with the network now up, and idling delivers the two academics courses
        // that replace the panel.
        academics.findViewById(R.id.try_again_btn_academics).performClick();
        idle();
        assertEquals(View.VISIBLE, academics.findViewById(R.id.activity_main_academics).getVisibility());
        assertEquals("Basic Mathematics", firstTitle(academics.findViewById(R.id.academics_recycle)));
        assertEquals(2, ((RecyclerView) academics.findViewById(R.id.academics_recycle)).getAdapter().getItemCount());

        // Each of the other three category tabs lists its own courses, checked here by the first
        // title.
        assertEquals("Computer Basics", firstTitle(tab(main, 2).findViewById(R.id.technology_recycle)));
        assertEquals("Starting a Small Business", firstTitle(tab(main, 3).findViewById(R.id.business_recycle)));
        RecyclerView design = tab(main, 4).findViewById(R.id.designing_recycle);
        assertEquals("Drawing with a Computer", firstTitle(design));
        // The second designing card opens the module screen with its course title in the
        // moduleTitle extra.
        row(design, 1).findViewById(R.id.design_item_rl).performClick();
        assertEquals("Photo Editing", next(main, ModuleActivity.class).getIntent().getStringExtra("moduleTitle"));
    }

    /**
     * Returns the last dialog in Robolectric's shown list that contains the language list, or null
     * when none was shown, so dialogs without that list are passed over.
     */
    private static Dialog languageDialog() {
        Dialog dialog = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            dialog = shown.findViewById(R.id.lang_list) != null ? shown : dialog;
        }
        return dialog;
    }

    @Test
    public void theLanguageChosenOnFirstStartIsStoredPostedAndFollowed() throws Exception {
        // No language is stored, so MainActivity shows the language dialog. Picking position 1
        // selects Hindi, as the later assertions show, and MainActivity starts again with Hindi
        // titles.
        prefs().edit().putBoolean("isLogin", false).commit();
        MainActivity guest = open(MainActivity.class);
        ((ListView) languageDialog().findViewById(R.id.lang_list)).performItemClick(null, 1, 1);
        idle();
        assertEquals("गणित की मूल बातें", firstTitle(tab(next(guest, MainActivity.class), 1).findViewById(R.id.academics_recycle)));

        // A signed-in user with English on record has the local language removed, so the dialog
        // appears again. This time the choice is also posted to the backend.
        String userId = signIn("Asha", "9000000002", "English");
        prefs().edit().remove("language").commit();
        MainActivity main = open(MainActivity.class);
        Dialog dialog = languageDialog();
        assertTrue(dialog.isShowing());
        // The cancel button is GONE, so the dialog can only be left by choosing a language.
        assertEquals(View.GONE, dialog.findViewById(R.id.cancel_btn).getVisibility());
        ListView languages = dialog.findViewById(R.id.lang_list);
        languages.performItemClick(null, 1, 1);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals("Hindi", prefs().getString("language", ""));
        assertEquals("You selected Hindi language", toast());
        // The user's record is read back over HTTP to check that the choice reached the backend.
        assertEquals("Hindi", new JSONObject(call("GET", "/UserDetails/" + userId, null)).getString("Language"));

        // Choosing a language starts a new MainActivity. In it, both the academics tab and the
        // home Recommended row show Hindi titles.
        MainActivity restarted = next(main, MainActivity.class);
        assertEquals("गणित की मूल बातें", firstTitle(tab(restarted, 1).findViewById(R.id.academics_recycle)));
        assertEquals("गणित की मूल बातें", firstTitle(tab(restarted, 0).findViewById(R.id.recycleview_recommended)));
    }

    @Test
    public void aCourseListsItsModulesAndCompetenciesWithComingSoonWhereThereAreNone() {
        ModuleActivity modules = open(ModuleActivity.class, new Intent(app(), ModuleActivity.class)
                .putExtra("moduleId", "1").putExtra("moduleTitle", "Basic Mathematics"));
        // Course 1 shows the certificate button, while further down course 8 keeps it INVISIBLE.
        assertEquals(View.VISIBLE, modules.findViewById(R.id.certificate_btn).getVisibility());
        RecyclerView list = modules.findViewById(R.id.recycleview_module);
        assertEquals(2, list.getAdapter().getItemCount());
        row(list, 0).findViewById(R.id.new_item_ll).performClick();
        CompetencyActivity competencies = next(modules, CompetencyActivity.class);
        View first = row(competencies.findViewById(R.id.recycleview_comp), 0);
        // Each competency row numbers its name and counts its resources, with singular and plural
        // forms as in 1 PDF and 2 Videos.
        assertEquals("1. Addition and Subtraction", text(first, R.id.comp_name_tv));
        assertEquals("2 Videos", text(first, R.id.text_videos));
        assertEquals("1 PDF", text(first, R.id.text_pdf));
        assertEquals("2 MCQs", text(first, R.id.text_mcqs));

        // The second module opens a competency screen with no rows. Its empty view shows, and a
        // tap on the video area toasts the coming-soon text.
        row(list, 1).findViewById(R.id.new_item_ll).performClick();
        CompetencyActivity geometry = next(modules, CompetencyActivity.class);
        assertEquals(View.VISIBLE, geometry.findViewById(R.id.empty_view).getVisibility());
        click(geometry, R.id.play_video_rl);
        assertEquals(app().getString(R.string.coming_soon), toast());

        ModuleActivity noExam = open(ModuleActivity.class, new Intent(app(), ModuleActivity.class).putExtra("moduleId", "8"));
        assertEquals(View.INVISIBLE, noExam.findViewById(R.id.certificate_btn).getVisibility());

        // With the server stopped, the module load fails and the retry panel appears. With the
        // network also marked down, the competency screen still answers the video tap with the
        // coming-soon toast.
        backend.stop();
        ModuleActivity failed = open(ModuleActivity.class, new Intent(app(), ModuleActivity.class).putExtra("moduleId", "1"));
        assertEquals("a failed load offers a retry", View.VISIBLE, failed.findViewById(R.id.try_again_rl_module).getVisibility());
        network(ConnectivityManager.TYPE_MOBILE, false);
        CompetencyActivity offline = open(CompetencyActivity.class, new Intent(app(), CompetencyActivity.class).putExtra("moduleId", "101"));
        click(offline, R.id.play_video_rl);
        assertEquals(app().getString(R.string.coming_soon), toast());
    }
}
