/*
 * Routes the map screen's navigation-drawer selections to login and logout, other screens, dialogs
 * and external browser links, and builds the rules dialog. clickMenuItem switches on the selected
 * item id, runs that item's action, then closes the drawer and reports the selection as handled.
 * showRulesMenuDialog inflates a layout and decides each row's visibility from the activity's
 * branding links or from string resources. It then hands the chosen URLs to one click listener
 * through an init call, attaches that listener to every row, and shows the view in an AlertDialog.
 * Both methods read public fields of the activity: its presenter, analytics aggregator, drawer
 * layout and branding info.
 */
package online.lanvavex.app;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.Activities.TechActivity;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.DataModels.brandinginfo.Links;
import online.lanvavex.app.carRejection.DialogAbout;
import online.lanvavex.app.presentation.activity.BankCardsActivity;
import online.lanvavex.app.presentation.activity.ProfileActivity;
import online.lanvavex.app.presentation.activity.PromoActivity;
import online.lanvavex.app.presentation.activity.VoucherActivity;

/**
 * Has only static helpers, so the MapActivity passed in carries all the state they touch.
 */
public class CustomMenuModule {
    /**
     * The Integer is unboxed by the switch, so a null id throws NullPointerException before any
     * case runs; a normal run ends by closing the drawer and returning true.
     */
    public static boolean clickMenuItem(final MapActivity activity, Integer item_id) {
        switch (item_id) {
            case R.id.nav_logout:
                // Only SecurityException is caught here; any other exception from the presenter
                // leaves the method before the drawer closes.
                try {
                    activity.mapPresenter.onLogoutClick();
                } catch (SecurityException e) {
                    Log.e("lanvavex", "", e);
                    activity.mAnalyticAggregator.logException(e, "Error while trying show TechActivity.class");
                }
                break;
            case R.id.nav_login:
                activity.mapPresenter.onLoginClick();
                break;
            case R.id.nav_profile:
                activity.startActivity(new Intent(activity, ProfileActivity.class));
                break;
            case R.id.nav_contacts: {
                activity.openContacts();
                break;
            }
            case R.id.nav_help: {
                activity.showHelpMenuDialog();
                break;
            }
            case R.id.nav_service_rules: {
                activity.showRulesMenuDialog();
                break;
            }
            case R.id.nav_about: {
                // The activity is set on the dialog's field before show, so the dialog can reach
                // it once it is displayed.
                DialogAbout dialog = new DialogAbout();
                dialog.activity = activity;
                dialog.show(activity.getSupportFragmentManager(), "");
                break;
            }
            case R.id.nav_bank_cards: {
                // Failures while starting the activity are logged and sent to analytics rather
                // than crashing, and the drawer still closes afterwards.
                try {
                    activity.startActivity(new Intent(activity, BankCardsActivity.class));
                } catch (Exception e) {
                    Log.e("lanvavex", "", e);
                    activity.mAnalyticAggregator.logException(e, "Error while trying show bank cards");
                }
                break;
            }
            case R.id.nav_rates: {
                // Nothing is caught here, so if no app can handle the view intent, the exception
                // leaves the method and the drawer stays open.
                String mUrl = activity.getString(R.string.support_rates_uri);
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mUrl)));
                break;
            }
            case R.id.nav_voucher:
                try {
                    activity.startActivity(new Intent(activity, VoucherActivity.class));
                } catch (Exception e) {
                    Log.e("lanvavex", "", e);
                    activity.mAnalyticAggregator.logException(e, "Error while trying show voucher screen");
                }
                break;
            case R.id.nav_promo:
                try {
                    activity.startActivity(new Intent(activity, PromoActivity.class));
                } catch (Exception e) {
                    Log.e("lanvavex", "", e);
                    activity.mAnalyticAggregator.logException(e, "Error while trying show promo screen");
                }
                break;
            case R.id.nav_tech_menu:
                try {
                    activity.startActivity(new Intent(activity, TechActivity.class));
                } catch (SecurityException e) {
                    Log.e("lanvavex", "", e);
                    activity.mAnalyticAggregator.logException(e, "Error while trying show TechActivity.class");
                }
                break;
            case R.id.nav_purchase_bonuses: {
                NextApp.goToPurchaseBonuses(activity);
                break;
            }
            case R.id.promo_brand:
                // Acts only when the custom menu is enabled. The link must be non-empty, because
                // its first character is read.
                if (SettingsController.getInstance().isShowCustomMenu()) {
                    // Links starting with '/' are relative to the server
                    if (SettingsController.getInstance().getLink().charAt(0) != '/') {
                        // An absolute link such as a full web address is opened as stored; a link
                        // like /promo is instead appended to Constants.getServerUrl().
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SettingsController.getInstance().getLink())));

                    } else
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Constants.getServerUrl() + SettingsController.getInstance().getLink())));
                }
                break;
            case R.id.nav_my_trips: {
                NextApp.goToMyRides(activity);
                break;
            }
            default:
                try {
                    // The exception is thrown and caught at once so the aggregator receives it
                    // with a stack trace; the case then ends and the drawer still closes.
                    throw new IllegalStateException("Unexpected menu item -" + item_id + "; Title - ; Occurred in " + activity.getClass().getSimpleName() + " onNavigationItemSelected()");
                } catch (IllegalStateException e) {
                    activity.mAnalyticAggregator.logException(e, null);
                }
        }


        // Runs after every case that completes, including the unknown-id case, so the drawer
        // closes from its start edge.
        activity._DrawerLayout.closeDrawer(Gravity.START);
        return true;
    }


    /**
     * The view is inflated with no parent because the AlertDialog built at the end hosts it.
     */
    public static void showRulesMenuDialog(MapActivity activity) {
        View customView = activity.getLayoutInflater().inflate(R.layout.rules_menu_dialog_view, null);

        View rulesBtnView = customView.findViewById(R.id.service_rules);
        // Without branding links the rules row keeps whatever visibility the layout gives it.
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
            if (TextUtils.isEmpty(activity.mBrandingInfo.getLinks().getRulesUrl())) {
                rulesBtnView.setVisibility(View.GONE);
            } else {
                rulesBtnView.setVisibility(View.VISIBLE);
            }
        }

        // Licence, privacy and contract rows share one pattern: hidden first, then shown only when
        // the branding link is non-empty. In that case the URL is kept for the click handler;
        // otherwise it stays empty and the row stays hidden.
        String licenceAgreementUrl = "";
        View licenceAgreementView = customView.findViewById(R.id.licence_agreement);
        licenceAgreementView.setVisibility(View.GONE);
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null && !TextUtils.isEmpty(activity.mBrandingInfo.getLinks().getLicenceAgreementUrl())) {
            licenceAgreementUrl = activity.mBrandingInfo.getLinks().getLicenceAgreementUrl();
            licenceAgreementView.setVisibility(View.VISIBLE);
        }

        String privacyPolicyUrl = "";
        View privacyPolicyView = customView.findViewById(R.id.privace_policy);
        privacyPolicyView.setVisibility(View.GONE);
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null && !TextUtils.isEmpty(activity.mBrandingInfo.getLinks().getPrivacyPolicyUrl())) {
            privacyPolicyUrl = activity.mBrandingInfo.getLinks().getPrivacyPolicyUrl();
            privacyPolicyView.setVisibility(View.VISIBLE);
        }


        String contractUrl = "";
        View contractView = customView.findViewById(R.id.contract);
        contractView.setVisibility(View.GONE);
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null && !TextUtils.isEmpty(activity.mBrandingInfo.getLinks().getContractUrl())) {
            contractUrl = activity.mBrandingInfo.getLinks().getContractUrl();
            contractView.setVisibility(View.VISIBLE);
        }

        String ratesUrl = "";
        View ratesView = customView.findViewById(R.id.rates);
        // The branding rates URL wins whenever branding links exist, even if it is empty. The
        // string resource is used only when there are no branding links at all.
        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
            ratesUrl = activity.mBrandingInfo.getLinks().getRatesUrl();

        } else {
            if (!activity.getString(R.string.support_rates_uri).isEmpty()) {
                ratesUrl = activity.getString(R.string.support_rates_uri);

            }

        }

        // The rates row is shown only when the chosen URL is non-empty. With branding links and an
        // empty rates URL it stays hidden, whatever the resource holds.
        if (TextUtils.isEmpty(ratesUrl)) {
            ratesView.setVisibility(View.GONE);
        } else {
            ratesView.setVisibility(View.VISIBLE);
        }

        View finesView = customView.findViewById(R.id.fines);
        // The fines row depends only on the string resource; the click handler reads the same
        // resource again when the row is tapped.
        String finesUri = activity.getString(R.string.support_fines_uri);
        if (finesUri.isEmpty()) {
            finesView.setVisibility(View.GONE);
        } else {
            finesView.setVisibility(View.VISIBLE);
        }

        // Unlike the rules row, refueling visibility is set in every case, so it is hidden when
        // branding info, its links or the refueling URL is missing.
        Links links = activity.mBrandingInfo != null ? activity.mBrandingInfo.getLinks() : null;
        View refuelingRulesView = customView.findViewById(R.id.refueling_rules);
        if (links != null) {
            if (!TextUtils.isEmpty(links.getRefuelingRulesUrl())) {
                refuelingRulesView.setVisibility(View.VISIBLE);
            } else {
                refuelingRulesView.setVisibility(View.GONE);
            }
        } else {

            refuelingRulesView.setVisibility(View.GONE);
        }

        View parkingRulesView = customView.findViewById(R.id.parking_rules);
        // Parking visibility comes from the resource alone, and this value is passed to the
        // listener as its parking URL.
        String parkingUriFinal = activity.getString(R.string.support_parking_uri);
        if (parkingUriFinal.isEmpty()) {
            parkingRulesView.setVisibility(View.GONE);
        } else {
            parkingRulesView.setVisibility(View.VISIBLE);
        }


        // Several of these locals are reassigned after their first value, so Java cannot capture
        // them in the anonymous class. init copies them into fields instead, and inside onClick
        // those fields shadow the enclosing locals.
        View.OnClickListener listener = new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri;
                final Intent intent;
                switch (view.getId()) {
                    case R.id.service_rules:
                        // Rules and refueling clicks read activity.mBrandingInfo at click time
                        // rather than a captured value, so they follow any branding change made
                        // while the dialog is open.
                        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
                            ShowUrlService.showUrl(activity, activity.mBrandingInfo.getLinks().getRulesUrl());
                        }
                        break;
                    case R.id.fines:
                        uri = Uri.parse(activity.getString(R.string.support_fines_uri));
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        break;
                    case R.id.rates:
                        // ratesUrl here is the listener field, which holds the branding URL or the
                        // resource URL chosen earlier.
                        uri = Uri.parse(ratesUrl);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        break;
                    case R.id.refueling_rules:
                        if (activity.mBrandingInfo != null && activity.mBrandingInfo.getLinks() != null) {
                            ShowUrlService.showUrl(activity, activity.mBrandingInfo.getLinks().getRefuelingRulesUrl());
                        }
                        break;
                    case R.id.parking_rules:
                        uri = Uri.parse(parkingUriFinal);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        activity.startActivity(intent);
                        break;
                    case R.id.licence_agreement:
                        ShowUrlService.showUrl(activity, finalLicenceAgreementUrl);
                        break;
                    case R.id.privace_policy:
                        ShowUrlService.showUrl(activity, finalPrivacyPolicyUrl);
                        break;
                    case R.id.contract:
                        ShowUrlService.showUrl(activity, finalContractUrl);
                        break;
                    case R.id.promo_brand:
                        if (SettingsController.getInstance().isShowCustomMenu()) {
                            if (SettingsController.getInstance().getLink().charAt(0) != '/') {
                                uri = Uri.parse(SettingsController.getInstance().getLink());
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);

                            } else {
                                uri = Uri.parse(Constants.getServerUrl() + SettingsController.getInstance().getLink());
                                intent = new Intent(Intent.ACTION_VIEW, uri);
                                activity.startActivity(intent);

                            }
                        }

                        break;
                    default: {
                        try {
                            // getClass() here names the anonymous listener class, not the
                            // activity.
                            throw new IllegalStateException("Unexpected rules menu item - " + view.getId() + "; Occurred in " + getClass().getSimpleName() + " onClick");
                        } catch (IllegalStateException e) {
                            activity.mAnalyticAggregator.logException(e, null);
                        }
                    }
                }
            }

            private String finalLicenceAgreementUrl;
            private String finalContractUrl;
            private String finalPrivacyPolicyUrl;
            private String parkingUriFinal;
            private String ratesUrl;

            // Called once, right after construction; it returns the same instance so the
            // assignment to listener gets the initialised object.
            private View.OnClickListener init(String licenceAgreementUrl, String contractUrl, String privacyPolicyUrl, String parkingUriFinal, String ratesUrl) {
                finalLicenceAgreementUrl = licenceAgreementUrl;
                finalContractUrl = contractUrl;
                finalPrivacyPolicyUrl = privacyPolicyUrl;
                this.parkingUriFinal = parkingUriFinal;
                this.ratesUrl = ratesUrl;
                return this;
            }
        }.init(licenceAgreementUrl, contractUrl, privacyPolicyUrl, parkingUriFinal, ratesUrl);

        // One listener serves all eight rows and tells them apart by view id; a row hidden earlier
        // cannot be tapped, so its possibly empty URL is not opened.
        rulesBtnView.setOnClickListener(listener);
        ratesView.setOnClickListener(listener);
        finesView.setOnClickListener(listener);
        refuelingRulesView.setOnClickListener(listener);
        parkingRulesView.setOnClickListener(listener);
        privacyPolicyView.setOnClickListener(listener);
        licenceAgreementView.setOnClickListener(listener);
        contractView.setOnClickListener(listener);

        // The close button has no listener, so tapping it only dismisses the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.rules_dialog_title)
                .setView(customView)
                .setPositiveButton(R.string.close, null)
                .show();
    }


    /**
     * Has an empty body, so calls leave the activity and its drawer unchanged.
     */
    public static void hideUnavailableItems(MapActivity activity, BrandingInfo brandingInfo) {

    }
}
