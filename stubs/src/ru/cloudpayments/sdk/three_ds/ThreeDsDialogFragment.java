// Stand-in for CloudPayments' 3-D Secure dialog (ru.cloudpayments.android:sdk), which no registry serves.
// A billing service, so no real 3-D Secure: the dialog shows the bank's page (acsUrl) in a WebView with the id
// the app looks up (R.id.web_view_three_ds), and reports to the host activity, which is the
// ThreeDSDialogListener: OK completes the authorisation, handing the PaReq back as the PaRes (there is no bank
// to sign one); Cancel reports it failed.
package ru.cloudpayments.sdk.three_ds;

import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import online.lanvavex.app.R;

@SuppressWarnings("deprecation")
public class ThreeDsDialogFragment extends DialogFragment {
    private static final String ACS_URL = "acsUrl";
    private static final String MD = "md";
    private static final String PA_REQ = "paReq";

    public static ThreeDsDialogFragment newInstance(String acsUrl, String md, String paReq) {
        Bundle arguments = new Bundle();
        arguments.putString(ACS_URL, acsUrl);
        arguments.putString(MD, md);
        arguments.putString(PA_REQ, paReq);
        ThreeDsDialogFragment fragment = new ThreeDsDialogFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle arguments = getArguments();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);

        WebView webView = new WebView(context);
        webView.setId(R.id.web_view_three_ds);
        webView.loadUrl(arguments.getString(ACS_URL));
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        root.addView(button(context, R.id.three_ds_confirm, android.R.string.ok, () ->
                listener().onAuthorizationCompleted(arguments.getString(MD), arguments.getString(PA_REQ))));
        root.addView(button(context, R.id.three_ds_cancel, android.R.string.cancel, () ->
                listener().onAuthorizationFailed("3-D Secure cancelled")));
        return root;
    }

    private Button button(Context context, int id, int text, Runnable report) {
        Button button = new Button(context);
        button.setId(id);
        button.setText(text);
        button.setOnClickListener(view -> {
            dismiss();
            report.run();
        });
        return button;
    }

    private ThreeDSDialogListener listener() {
        return (ThreeDSDialogListener) getActivity();
    }
}
