package gov.pelraro.healthiq;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Shows one of the about pages from the settings screen: the assets page named by FILE_TO_OPEN,
 * or, when IS_HTML is set, the markup passed in HTML_STRING. ABOUT_TITLE goes in the action bar.
 */
public class AboutMainActivity extends Activity {

    TextView title;
    WebView aboutWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();

        View customActionBarView = getLayoutInflater().inflate(R.layout.action_bar_about_pages, null);
        title = (TextView) customActionBarView.findViewById(R.id.aboutTitle);
        title.setText(intent.getStringExtra("ABOUT_TITLE"));
        ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        ActionBar.LayoutParams layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(customActionBarView, layoutParams);
        setContentView(R.layout.activity_about_main);

        aboutWebView = (WebView) findViewById(R.id.aboutWebView);
        if (intent.getBooleanExtra("IS_HTML", false)) {
            // The base URL lets the markup use the other assets, as the file pages do.
            aboutWebView.loadDataWithBaseURL("file:///android_asset/", intent.getStringExtra("HTML_STRING"), "text/html", "UTF-8", null);
        } else {
            aboutWebView.loadUrl(intent.getStringExtra("FILE_TO_OPEN"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back to the settings screen, like the back key.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
