package app.crag;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sollevik.sollevik.R;

import androidx.fragment.app.DialogFragment;

/**
 * Dialog fragment that shows either plain-text licenses or HTML legal text, chosen by which
 * argument is present.
 */
public class LegalFragment extends DialogFragment {


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The title feature must be dropped before the dialog's content is set, so it is done
        // right after creation and before the view is attached.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    // Get the height of the status bar
    public int getStatusBarHeight() {
        int result = 0;
        // Looks the dimension up by name in the framework resources; a zero id means none was
        // found and the padding stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen",
                "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the view
        View view = inflater.inflate(R.layout.fragment_legal, container, false);

        // Get links to UI elements
        TextView title = view.findViewById(R.id.legal_textView_title);
        ScrollView scrollview = view.findViewById(R.id.legal_scrollview);
        TextView content = view.findViewById(R.id.legal_textView_content);
        WebView legalView = view.findViewById(R.id.legal_webView);

        // Retrieve passed parameters
        Bundle bundle = getArguments();

        // With no arguments the layout is shown as inflated, with no title, content or padding
        // changes.
        if(bundle != null) {

            // Display with padding to avoid the status bar
            if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                // A missing "noPadding" key reads as false, so padding is applied unless the
                // caller opts out.
                boolean nopadding = bundle.getBoolean("noPadding");
                view.setPadding(0, nopadding ? 0 : getStatusBarHeight(), 0, 0);
            }

            // Set title if is passed as a parameter
            if (bundle.getString("title") != null) {
                title.setText(bundle.getString("title"));
            }

            // Set content for 3rd party open source licenses
            if (bundle.getString("licenses") != null) {
                // Licenses take precedence: when both "licenses" and "legal" are passed, only the
                // licenses are shown.
                scrollview.setVisibility(View.VISIBLE);
                content.setText(bundle.getString("licenses"));
                content.setTypeface(Typeface.MONOSPACE, Typeface.NORMAL);
            }

            // If legal text was passed then use webview
            else if (bundle.getString("legal") != null) {
                // Display legal text
                legalView.setVisibility(View.VISIBLE);
                // The text is loaded as inline HTML with an empty base URL and no history URL.
                legalView.loadDataWithBaseURL("", bundle.getString("legal"), "text/html", "UTF-8", "");
            }
        }

        return view;
    }
}
