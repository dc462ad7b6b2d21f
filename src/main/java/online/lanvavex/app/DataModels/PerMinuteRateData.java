package online.lanvavex.app.DataModels;

import online.lanvavex.app.data.net.BackendServiceKt;

/**
 * Rates are in hundredths of the currency unit; the formatted strings are the backend's own text.
 */
public class PerMinuteRateData extends RateData {
    public int DriveRate;
    public int ParkRate;
    public int UnlockPrice;
    public int BookRate;
    public String DriveRateFormmatted;
    public String ParkRateFormmatted;
    public String OverrunCostPerKmFormmatted;

    public static PerMinuteRateData Map(String json) {
        return BackendServiceKt.Companion.getGson().fromJson(json, PerMinuteRateData.class);
    }
}
