/*
 * Shows a payment page for attaching a bank card inside an alert dialog and reports the outcome to
 * the host activity. newInstance stores the page address in the arguments, onCreateDialog builds a
 * JavaScript-enabled web view that loads it, and the nested client keeps every navigation inside
 * that view. The host must implement ActionsListener, which onAttach checks; the Done and Cancel
 * buttons and a dialog cancel each call it. The progress bar field is set while the dialog is
 * built and read later when a page finishes loading.
 */
package online.lanvavex.app.presentation.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import online.lanvavex.app.Activities.LanvaVexDialogFragment;
import online.lanvavex.app.R;

public class AttachCardDialogFragment extends LanvaVexDialogFragment {

    public interface ActionsListener {
        void onDone();
        void onCancel();
    }

    /**
     * Bundle key under which newInstance saves the payment address and onCreateDialog reads it
     * back.
     */
    private static final String ARG_PAYMENT_URI = "AttachCardDialogFragment_payment_uri";

    /**
     * Set in onAttach from the host activity; every button and cancel callback calls through it.
     */
    private ActionsListener mListener;
    /**
     * Assigned in onCreateDialog and hidden by the web client when a page finishes, so
     * onCreateDialog must run before any page loads.
     */
    private ProgressBar mPageLoadingProgress;

    public AttachCardDialogFragment() {

    }

    public static AttachCardDialogFragment newInstance(String paymentUri) {

        AttachCardDialogFragment fragment = new AttachCardDialogFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PAYMENT_URI, paymentUri);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Keeps this fragment instance across configuration changes instead of creating a new one.
        setRetainInstance(true);

        // Inflated with a null root because the dialog that will hold the layout does not exist
        // yet.
        View webViewLayout = requireActivity().getLayoutInflater().inflate(R.layout.fragment_attach_bank_card_dialog, null);
        FrameLayout webViewContainer = webViewLayout.findViewById(R.id.container_payment_webView);
        mPageLoadingProgress = webViewLayout.findViewById(R.id.pageLoadingProgress);

        // The custom subclass is used so the page's form fields can bring up the soft keyboard
        // inside the dialog.
        WebView paymentWebView = new PaymentsWebView(getActivity());
        WebSettings webSettings = paymentWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        paymentWebView.setWebViewClient(new MyWebViewClient());

        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setView(webViewLayout)
                .setTitle(R.string.attach_card_title)
                .setNegativeButton(R.string.attach_card_chancel_button_label, (dialogInterface, which) -> mListener.onCancel())
                .setPositiveButton(R.string.attach_card_done_button_label, (dialogInterface, which) -> mListener.onDone())
                .create();

        // requireArguments throws if the fragment was made without arguments, so instances should
        // come from newInstance.
        paymentWebView.loadUrl(requireArguments().getString(ARG_PAYMENT_URI));
        webViewContainer.addView(paymentWebView);

        return dialog;

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive the callbacks, rather than later on a
        // button press.
        if (!(context instanceof AttachCardDialogFragment.ActionsListener))
            throw new RuntimeException("Parent activity must implement " +
                    AttachCardDialogFragment.ActionsListener.class.getSimpleName());
        mListener = (AttachCardDialogFragment.ActionsListener) getActivity();
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        // A dialog cancelled by Back or a touch outside reports onCancel; the buttons report
        // their own action once.
        mListener.onCancel();
        super.onCancel(dialog);
    }

    public static class PaymentsWebView extends WebView {

        public PaymentsWebView(Context context) {
            super(context);
        }

        /**
         * Check if this delegate is a text editor.
         */
        @Override
        public boolean onCheckIsTextEditor() {
            // Claiming to be a text editor lets the input method connect to this view, so typing
            // into page fields works inside the dialog.
            return true;
        }
    }

    private class MyWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Reloading the address in this same view and returning true keeps navigation inside
            // the dialog instead of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The request's URL accessor is only used from Lollipop on; otherwise the default
            // handling decides.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view.loadUrl(request.getUrl().toString());
                return true;
            }
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Hides the spinner when a page finishes; nothing in this class makes it visible again
            // for later pages.
            mPageLoadingProgress.setVisibility(View.GONE);
        }
    }

}
