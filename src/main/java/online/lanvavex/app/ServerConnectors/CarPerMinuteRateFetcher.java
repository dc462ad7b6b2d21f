/*
 * Shows a car's drive rate and park rate in two TextViews. setRatesText first writes placeholder
 * text on the calling thread. It then fetches the car's current per-minute rates on a new
 * background thread and posts the parsed result back through the activity's runOnUiThread. The
 * boolean resource is_show_per_km switches the park view between a per-minute waiting rate and a
 * per-kilometre overrun cost. The only shared state is the WebClient and the MapActivity captured
 * in the constructor, which supplies resources, strings and the UI thread.
 */
package online.lanvavex.app.ServerConnectors;

import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import java.util.Locale;

import okhttp3.Response;

import online.lanvavex.app.Activities.MapActivity;
import online.lanvavex.app.DataModels.PerMinuteRateData;
import online.lanvavex.app.DataModels.UserData;
import online.lanvavex.app.DataModels.brandinginfo.BrandingInfo;
import online.lanvavex.app.R;
import online.lanvavex.app.WebClient;

public class CarPerMinuteRateFetcher {
    private WebClient _WebClient;

    private MapActivity _Activity;

    /**
     * The activity serves both as the context for WebClient.getDefault and as the target of later
     * UI updates.
     */
    public CarPerMinuteRateFetcher(MapActivity activity){
        _WebClient = WebClient.getDefault(activity);
        _Activity = activity;
    }

    /**
     * Call this where the views may be touched, since the placeholders are set directly before any
     * thread is started.
     */
    public void setRatesText(final String carId, final TextView driveRateTextView, final TextView parkRateTextView, final UserData userData, final BrandingInfo brandingInfo) {
        driveRateTextView.setText("...");
                if (_Activity.getResources().getBoolean(R.bool.is_show_per_km)) {
                    String currencyFormat = _Activity.getString(R.string.currency_format);
                    // Without an order the overrun cost falls back to 0, so the park view shows
                    // zero formatted with currency_format, followed by the per-km currency.
                    float overrunCost = userData.getOrder() != null ? Float.parseFloat(userData.getOrder().getOverrunCost()) : 0f;
                    String overrunCostFormat = String.format(Locale.getDefault(), currencyFormat, overrunCost);
                    parkRateTextView.setText(overrunCostFormat + " " + brandingInfo.getCurrencyKm());
                } else {
                    parkRateTextView.setText("... " + brandingInfo.getCurrencyMin() + " " + _Activity.getString(R.string.waiting));
                }
             // These are read here, outside the lambdas, so the worker and UI callbacks use these
             // local copies.
             String currencyMin = brandingInfo.getCurrencyMin();
             String currencyKm = brandingInfo.getCurrencyKm();

        new Thread(() -> {
            try {
                Response responseObject = _WebClient.executeHttpRequestToServer("api/rates/perminute/current?carId=" + carId, false, null, null);
                // A null or unsuccessful response ends the thread with nothing more shown. Any
                // exception from the request or the body read is caught and dropped, so the
                // placeholders stay.
                if (responseObject!=null && responseObject.isSuccessful()) {
                    // The body is read on the worker thread because it is network I/O; only the
                    // finished string is handed to the UI callback.
                    final String json = responseObject.body().string();

                    if(!TextUtils.isEmpty(json)) {
                        _Activity.runOnUiThread(() -> {
                            try {
                                final PerMinuteRateData perMinuteRateData = PerMinuteRateData.Map(json);
                                // A null parse result changes nothing and leaves the placeholders
                                // in place.
                                if(perMinuteRateData != null) {
                                    // Raw values are used only when both preformatted strings are
                                    // null or both are empty.
                                    if ((perMinuteRateData.ParkRateFormmatted == null && perMinuteRateData.DriveRateFormmatted == null) || (perMinuteRateData.ParkRateFormmatted.isEmpty() && perMinuteRateData.DriveRateFormmatted.isEmpty())) {
                                        String currencyFormat = _Activity.getString(R.string.currency_format);
                                        String feeRateFormat = "%d";
                                        // Raw values are in hundredths: 1500 becomes 15.0 and is
                                        // shown as "15", while 1250 becomes 12.5 and goes through
                                        // currency_format.
                                        float driveRate = ((float) perMinuteRateData.DriveRate) / 100.0F;
                                        float parkRate = ((float) perMinuteRateData.ParkRate) / 100.0F;

                                        if (driveRate % 1.0F == 0.0F) {
                                            driveRateTextView.setText(String.format(Locale.getDefault(), "%d", Math.round(driveRate)));
                                        } else {
                                            driveRateTextView.setText(String.format(currencyFormat, driveRate));
                                        }

                                        // In per-km mode the park view keeps the overrun cost
                                        // written before the request.
                                        if (!_Activity.getResources().getBoolean(R.bool.is_show_per_km)) {
                                            if (parkRate % 1.0F == 0.0F) {
                                                parkRateTextView.setText(String.format(Locale.getDefault(), feeRateFormat, Math.round(parkRate)) + " " + currencyMin + " " + _Activity.getString(R.string.waiting));
                                            } else {
                                                parkRateTextView.setText(String.format(Locale.getDefault(), currencyFormat, parkRate) + " " + currencyMin + " " + _Activity.getString(R.string.waiting));
                                            }
                                        }
                                    } else {
                                        driveRateTextView.setText(perMinuteRateData.DriveRateFormmatted);
                                        if (!_Activity.getResources().getBoolean(R.bool.is_show_per_km)) {
                                            parkRateTextView.setText(perMinuteRateData.ParkRateFormmatted + " " + currencyMin + " " + _Activity.getString(R.string.waiting));
                                        } else if (perMinuteRateData.ParkRateFormmatted.equals(perMinuteRateData.DriveRateFormmatted)) {
                                            parkRateTextView.setText(perMinuteRateData.OverrunCostPerKmFormmatted + " " + currencyKm);
                                        } else {
                                            parkRateTextView.setText(perMinuteRateData.ParkRateFormmatted + " " + currencyMin + " " + _Activity.getString(R.string.waiting));
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // A parse or formatting failure is only logged, and the views keep
                                // whatever was already set.
                                Log.e("lanvavex", ex.getMessage());
                                return;
                            }
                            return;
                        });
                        return;
                    } else {
                        Log.e("lanvavex", "Empty json for per minute ract, carId == " + carId);
                        return;
                    }
                }
            }catch (Exception ex){
            }
        }).start();
    }
}
