package online.lanvavex.app.DataModels;

/**
 * What per-minute rates and rate packs share: an id and a name, plus up to five lines of text the
 * backend writes for the card.
 */
public class RateData {
    public String id;
    public String name;
    public Lines lines;

    public static class Lines {
        public String line1;
        public String line2;
        public String line3;
        public String line4;
        public String line5;
    }
}
