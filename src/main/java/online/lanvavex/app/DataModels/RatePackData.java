package online.lanvavex.app.DataModels;

/**
 * A prepaid pack: a price for some minutes and kilometres, with a cost per kilometre beyond them.
 */
public class RatePackData extends RateData {
    public String CostFormmated;
    public int minutesIncluded;
    public int runIncluded;
    public String OverrunCostPerKmFormmatted;
}
