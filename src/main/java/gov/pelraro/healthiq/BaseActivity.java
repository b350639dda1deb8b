package gov.pelraro.healthiq;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.adobe.marketing.mobile.MobileCore;

import gov.pelraro.healthiq.util.StaticContentUtil;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Parent of the game's screens. It opens the user preferences, works out the app language and
 * notices when the device language has changed since the last start, so that the questions and
 * images of the new language get loaded. It also sends the screens' actions to analytics.
 */
public class BaseActivity extends Activity {

    private static final String LAST_APP_LANGUAGE_KEY = "LAST_APP_LANGUAGE";

    SharedPreferences userPreferences;
    /**
     * "en" or "es", see getAppLanguage.
     */
    String currentLang;

    /**
     * Set when the language changed since the last start; HomeActivity's PopulateDatabase and
     * CopyImages tasks clear them once they have dropped the old language's questions and images.
     * They are static so a change first seen by another screen still reaches HomeActivity.
     */
    static boolean handleLanguageChangeData = false;
    static boolean handleLanguageChangeImages = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userPreferences = getSharedPreferences(HomeActivity.USER_PREFERENCES_FILE, Context.MODE_PRIVATE);
        currentLang = getAppLanguage();

        // On a language change the DATABASE_POPULATED and IMAGES_EXTRACTED flags are cleared, so
        // HomeActivity loads the bundled questions and images again, in the new language. Nothing
        // is remembered before the first start, so the first start is not a change.
        String lastLang = userPreferences.getString(LAST_APP_LANGUAGE_KEY, null);
        if (lastLang != null && !lastLang.equals(currentLang)) {
            handleLanguageChangeData = true;
            handleLanguageChangeImages = true;
            userPreferences.edit().putBoolean("DATABASE_POPULATED", false).putBoolean("IMAGES_EXTRACTED", false).commit();
        }
        userPreferences.edit().putString(LAST_APP_LANGUAGE_KEY, currentLang).commit();
    }

    /**
     * Spanish when the device language is Spanish, English for any other language.
     */
    public String getAppLanguage() {
        if (StaticContentUtil.LANGUAGE_CONSTANT_SPANISH.equals(Locale.getDefault().getLanguage())) {
            return StaticContentUtil.LANGUAGE_CONSTANT_SPANISH;
        }
        return StaticContentUtil.LANGUAGE_CONSTANT_ENGLISH;
    }

    public void trackAction(String action, String view) {
        trackActionWithId(action, view, null);
    }

    /**
     * Sends the action with the view it happened on, the app language and, when given, the id of
     * the question it concerns.
     */
    public void trackActionWithId(String action, String view, String id) {
        Map<String, String> contextData = new HashMap<String, String>();
        contextData.put("gov.pelraro.healthiq.View", view);
        if (id != null) {
            contextData.put("gov.pelraro.healthiq.Id", id);
        }
        contextData.put("gov.pelraro.healthiq.Language", currentLang);
        MobileCore.trackAction(action, contextData);
    }
}
