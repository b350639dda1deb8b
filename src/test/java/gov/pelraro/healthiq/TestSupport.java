package gov.pelraro.healthiq;

import android.content.Intent;

import com.google.android.gms.auth.api.signin.GoogleSignIn;

import gov.pelraro.healthiq.database.DBHelper;

import java.lang.reflect.Field;

/**
 * What the tests share: the app's static state, which outlives one test's application, and the
 * host's answer to the sign-in screen.
 */
final class TestSupport {

    private TestSupport() {
    }

    /** Drops the database helper bound to an earlier test's application, and the language flags. */
    static void resetAppState() throws Exception {
        Field dbHelper = DBHelper.class.getDeclaredField("dbHelper");
        dbHelper.setAccessible(true);
        dbHelper.set(null, null);
        BaseActivity.handleLanguageChangeData = false;
        BaseActivity.handleLanguageChangeImages = false;
    }

    /** The sign-in screen's OK answer for the given account. */
    static Intent signInAnswer(String email, String displayName) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_EMAIL, email).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, displayName);
    }
}
