/*
 * Holds the operator's branding; every field but _id starts non-null, so getters give empty
 * strings, zeroes or default objects. The _id and owner setters return this so calls chain. owner
 * swaps the whole Links for one built from the owner's contract and privacy addresses. Nested
 * classes group the sign-in mode, bonus figures, company contacts and minimum age.
 */
package online.lanvavex.app.DataModels.brandinginfo;

import java.util.ArrayList;
import java.util.List;

import online.lanvavex.app.DataModels.Settings;

/**
 * The operator's branding: currency, how users sign in, links to its documents, bonuses and
 * settings. Absent parts keep the defaults below.
 */
public class BrandingInfo {
    private String _id;
    /**
     * A default Settings has no captcha on sign-up, zero photos allowed at inspection and a
     * default car radar.
     */
    private Settings settings = new Settings();
    private I18n i18n = new I18n();
    /**
     * Empty rather than null, so appending a currency to a price and trimming adds nothing.
     */
    private String currency = "";
    private String currencyKm = "";
    private String currencyMin = "";
    private Authentication authentication = new Authentication();
    private Links links = new Links();
    private Bonuses bonuses = new Bonuses();
    /**
     * Starts as an empty list rather than null.
     */
    private List<SignUpDocuments> signUpDocuments = new ArrayList<>();
    private Company company = new Company();
    private Restrictions restrictions = new Restrictions();

    /**
     * Sets the id and returns this, so it chains with owner().
     */
    public BrandingInfo _id(String id) {
        _id = id;
        return this;
    }

    /**
     * Takes the operator's document links.
     */
    public BrandingInfo owner(Owner owner) {
        // owner itself must not be null; only its links may be.
        Owner.OwnerLinks ownerLinks = owner.getLinks();
        // Without owner links, links keeps whatever it held.
        if (ownerLinks != null) {
            // Only the contract and privacy addresses carry over; the rates, rules, refuelling,
            // licence and consent addresses become null, replacing any set before.
            links = new Links(ownerLinks.getContracturl(), ownerLinks.getPrivacypolicyurl(), null, null, null, null, null);
        }
        return this;
    }

    public Settings getSettings() {
        return settings;
    }

    public I18n getI18n() {
        return i18n;
    }

    public String getCurrency() {
        return currency;
    }

    public String getCurrencyKm() {
        return currencyKm;
    }

    public String getCurrencyMin() {
        return currencyMin;
    }

    public Authentication getAuthentication() {
        return authentication;
    }

    public Links getLinks() {
        return links;
    }

    public Bonuses getBonuses() {
        return bonuses;
    }

    public List<SignUpDocuments> getSignUpDocuments() {
        return signUpDocuments;
    }

    public Company getCompany() {
        return company;
    }

    public Restrictions getRestrictions() {
        return restrictions;
    }

    public static class I18n {
        /**
         * Null unless the source data sets it; a default I18n gives no format.
         */
        private String licencePlateFormat;

        public String getLicencePlateFormat() {
            return licencePlateFormat;
        }
    }

    public static class Authentication {
        /**
         * Sms unless the branding says otherwise.
         */
        private AuthMode authenticationMode = AuthMode.Sms;

        public AuthMode getAuthenticationMode() {
            return authenticationMode;
        }
    }

    /**
     * Every figure starts at zero and the percentage switch starts off.
     */
    public static class Bonuses {
        private int signupBonus;
        private int friendsBonus;
        private int maxFriendsBonus;
        private int percentForFriendsBonus;
        private boolean usePercentsForFriendsBonus;

        public int getSignupBonus() {
            return signupBonus;
        }

        public int getFriendsBonus() {
            return friendsBonus;
        }

        public int getMaxFriendsBonus() {
            return maxFriendsBonus;
        }

        public int getPercentForFriendsBonus() {
            return percentForFriendsBonus;
        }

        public boolean getUsePercentsForFriendsBonus() {
            return usePercentsForFriendsBonus;
        }
    }

    public static class Company {
        private String name = "";
        private String phoneNumber = "";

        public String getName() {
            return name;
        }

        public String getPhoneNumber() {
            return phoneNumber;
        }
    }

    public static class Restrictions {
        /**
         * Zero unless the branding sets one.
         */
        private int minAge;

        public int getMinAge() {
            return minAge;
        }
    }
}
