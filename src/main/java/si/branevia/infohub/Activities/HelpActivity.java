/*
 * Shows the mobile help page in a WebView, choosing the page by the language of the current
 * resource locale; the back image closes the activity.
 */
package si.branevia.infohub.Activities;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import si.branevia.infohub.R;

public class HelpActivity extends MyBaseActivity {

    private WebView webView;

    private ImageView back;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        back = (ImageView) findViewById(R.id.help_back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView)findViewById(R.id.help_web_view);
        // The page path ends with the culture number from GetCulture, so German gives a path
        // ending in /HelpMobile/2.
        webView.loadUrl("https://help.example/Home/HelpMobile/" + GetCulture());
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Maps the locale's language code to a culture number: en 0, sl 1, de 2, it 3, fr 4, sr 5. Any
     * other language falls back to 1, the same as sl.
     */
    private String GetCulture() {
        String cultureID = "";
        switch(getResources().getConfiguration().locale.getLanguage()) {
            case "de":
                cultureID = "2";
                break;
            case "it":
                cultureID = "3";
                break;
            case "fr":
                cultureID = "4";
                break;
            case "sl":
                cultureID = "1";
                break;
            case "sr":
                cultureID = "5";
                break;
            case "en":
                cultureID = "0";
                break;
            default:
                cultureID = "1";
                break;
        }
        return cultureID;
    }
}
