/*
 * Follows a user through launch, the welcome screen, registration, sign-in and code entry. Each
 * refusal is checked by its toast, and success by what ends up in the preferences and at the
 * backend. Verification codes are read from the otp extra the previous screen passed, so a test
 * can type the right code or a different one. Two tests stop the server part way through to check
 * the generic error toast.
 */
package com.obrevik.digitalsakshar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;

/** Jobs 1 to 5: launch, the welcome screen, registration, sign-in and the code by SMS. */
public class SignInTest extends JobTest {

    private static Activity launch() {
        Activity splash = open(SplashScreenActivity.class);
        // idleFor advances the paused looper's clock by 2500 ms and runs what falls due, including
        // the splash screen's start of its next activity.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        return splash;
    }

    @Test
    public void launchOpensWelcomeOnANewInstallAndMainForASignedInUser() throws Exception {
        // With no isLogin set the splash opens the welcome screen, and after signIn it opens
        // MainActivity.
        next(launch(), WelcomeActivity.class);
        signIn("Asha", "9000000001", "English");
        next(launch(), MainActivity.class);
    }

    @Test
    public void welcomeLeadsToRegistrationLoginOrGuestBrowsing() {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        // A five-digit number is refused with a toast and nothing starts. Ten digits open
        // registration with the number in mobile_num.
        type(welcome, R.id.mobile_tv, "98765");
        click(welcome, R.id.new_user_tv);
        assertEquals("Please enter Mobile Number.", toast());
        assertNull(shadowOf(welcome).getNextStartedActivity());
        type(welcome, R.id.mobile_tv, "9876543210");
        click(welcome, R.id.new_user_tv);
        assertEquals("9876543210", next(welcome, LoginActivity.class).getIntent().getStringExtra("mobile_num"));

        welcome = open(WelcomeActivity.class);
        click(welcome, R.id.already_user_tv);
        next(welcome, LoginAlreadyActivity.class);

        welcome = open(WelcomeActivity.class);
        click(welcome, R.id.skip_tv);
        // Reading with a default of true shows that skipping wrote false rather than leaving the
        // key unset.
        assertFalse(prefs().getBoolean("isLogin", true));
        next(welcome, MainActivity.class);
    }

    private static void enterCode(Activity verify, String code) {
        // Types one character of the code into each of the four boxes and then submits, so the
        // code needs at least four characters.
        int[] boxes = {R.id.otp1_et, R.id.otp2_et, R.id.otp3_et, R.id.otp4_et};
        for (int i = 0; i < 4; i++) {
            type(verify, boxes[i], code.substring(i, i + 1));
        }
        click(verify, R.id.submit_tv);
    }

    @Test
    public void registrationSavesTheNamesAndSignsTheUserIn() throws Exception {
        WelcomeActivity welcome = open(WelcomeActivity.class);
        type(welcome, R.id.mobile_tv, "9876543210");
        click(welcome, R.id.new_user_tv);
        LoginActivity register = next(welcome, LoginActivity.class);
        // This first name is refused with the first-name toast.
        type(register, R.id.firstname_tv, "Al");
        click(register, R.id.go_tv);
        assertEquals("Please enter Firstname.", toast());

        type(register, R.id.firstname_tv, "Asha");
        type(register, R.id.lastname_tv, "Rao");
        click(register, R.id.go_tv);
        LoginVerifyActivity verify = next(register, LoginVerifyActivity.class);
        // The verify screen shows the name editor after registration. The names typed there, not
        // the ones entered on the registration screen, are what the backend stores.
        assertEquals(View.VISIBLE, verify.findViewById(R.id.edit_el).getVisibility());
        type(verify, R.id.firstname_tv, "Asha");
        type(verify, R.id.lastname_tv, "Verma");
        enterCode(verify, verify.getIntent().getStringExtra("otp"));
        next(verify, MainActivity.class);

        String userId = prefs().getString("userId", "");
        assertTrue(prefs().getBoolean("isLogin", false));
        JSONObject details = new JSONObject(call("GET", "/UserDetails/" + userId, null));
        assertEquals("Asha", details.getString("FirstName"));
        assertEquals("Verma", details.getString("LastName"));
        assertEquals("9876543210", details.getString("MobileNo"));

        // The same mobile number registered again is refused.
        register = open(LoginActivity.class, new Intent(app(), LoginActivity.class).putExtra("mobile_num", "9876543210"));
        type(register, R.id.firstname_tv, "Ravi");
        click(register, R.id.go_tv);
        assertEquals("User already exists", toast());

        // With the preferences cleared and the server stopped, both the registration and the
        // verify step give the generic error. The user stays signed out.
        prefs().edit().clear().commit();
        backend.stop();
        click(register, R.id.go_tv);
        assertEquals("a failed registration is told", app().getString(R.string.error_generic), toast());
        verify = open(LoginVerifyActivity.class, new Intent(app(), LoginVerifyActivity.class).putExtra("otp", "4821")
                .putExtra("mobile", "9876543211").putExtra("type", "New User"));
        type(verify, R.id.firstname_tv, "Ravi");
        enterCode(verify, "4821");
        assertEquals(app().getString(R.string.error_generic), toast());
        assertFalse("names that were not saved do not sign in", prefs().getBoolean("isLogin", false));
    }

    @Test
    public void signInTakesTheCodeAndBringsBackTheStoredLanguage() throws Exception {
        signIn("Meera", "9123456780", "Hindi");
        prefs().edit().clear().commit();

        LoginAlreadyActivity login = open(LoginAlreadyActivity.class);
        // The login screen's new-user link also demands a number and starts nothing without one.
        click(login, R.id.new_user_tv);
        assertEquals("Please enter Mobile Number.", toast());
        assertNull("no registration without a number", shadowOf(login).getNextStartedActivity());
        type(login, R.id.mobile_tv, "9000000000");
        click(login, R.id.go_tv);
        assertEquals(app().getString(R.string.user_not_exists_msg), toast());

        type(login, R.id.mobile_tv, "9123456780");
        click(login, R.id.go_tv);
        LoginVerifyActivity verify = next(login, LoginVerifyActivity.class);
        // For sign-in the name editor is GONE. The language registered through signIn is back in
        // the preferences before any code is entered.
        assertEquals(View.GONE, verify.findViewById(R.id.edit_el).getVisibility());
        assertEquals("Hindi", prefs().getString("language", ""));

        String code = verify.getIntent().getStringExtra("otp");
        // Chooses a code that surely differs from the real one. A wrong code clears the boxes and
        // leaves the user signed out, and submitting the empty boxes does not sign in either.
        enterCode(verify, code.equals("1111") ? "2222" : "1111");
        assertEquals("Please enter the correct OTP", toast());
        assertEquals("", ((EditText) verify.findViewById(R.id.otp1_et)).getText().toString());
        assertFalse(prefs().getBoolean("isLogin", false));
        click(verify, R.id.submit_tv);
        assertFalse("an empty code must not sign in", prefs().getBoolean("isLogin", false));

        // The stray 0 in the last box is overwritten by enterCode, so only the last digit typed in
        // each box counts.
        type(verify, R.id.otp4_et, "0");
        enterCode(verify, code);
        assertTrue("a box typed again counts once", prefs().getBoolean("isLogin", false));
        next(verify, MainActivity.class);

        // The login screen opened earlier is reused to try again with the server stopped.
        backend.stop();
        click(login, R.id.go_tv);
        assertEquals("a failed sign-in is told", app().getString(R.string.error_generic), toast());
    }

    @Test
    public void theCodeArrivingBySmsFillsTheFourBoxes() {
        Intent opened = new Intent(app(), LoginVerifyActivity.class).putExtra("otp", "4821").putExtra("mobile", "9123456780")
                .putExtra("type", "Login").putExtra("language", "English");
        LoginVerifyActivity verify = open(LoginVerifyActivity.class, opened);
        // A retrieved-SMS broadcast with success status: the code in the message fills the four
        // boxes, checked here as 4 in the first and 1 in the last, and submitting signs in.
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your Digital Sakshar code is 4821 FA+9qCX9VSu");
        app().sendBroadcast(sms);
        idle();
        assertEquals("4", ((EditText) verify.findViewById(R.id.otp1_et)).getText().toString());
        assertEquals("1", ((EditText) verify.findViewById(R.id.otp4_et)).getText().toString());
        click(verify, R.id.submit_tv);
        assertTrue(prefs().getBoolean("isLogin", false));

        // A timeout status instead asks, in a toast, for the code to be typed by hand.
        app().sendBroadcast(new Intent(SmsRetriever.SMS_RETRIEVED_ACTION).putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.TIMEOUT)));
        idle();
        assertEquals("Timed out waiting for the SMS, please enter the code", toast());
    }
}
