/*
 * The rates on offer, per-minute rates and rate packs, with each list starting empty, not null.
 */
package online.lanvavex.app.DataModels;

import java.util.ArrayList;
import java.util.List;

public class AvailableRates {
    public List<PerMinuteRateData> mPerMinuteRates = new ArrayList<>();
    public List<RatePackData> mRatePacks = new ArrayList<>();
}
