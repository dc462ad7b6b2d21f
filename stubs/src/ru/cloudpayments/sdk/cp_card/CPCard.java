// Stand-in for CloudPayments' card helper (ru.cloudpayments.android:sdk), which no registry serves.
// The checks are real: a number is 12 to 19 digits passing the Luhn check, an expiry date is MMYY with a
// month 1..12 and not yet past. There is no payment processor here, so the "cryptogram" is a plain token
// built from the inputs: "<publicId>;<first 6 digits>;<last 4 digits>;<MMYY>" (no CVV, no middle digits).
package ru.cloudpayments.sdk.cp_card;

import java.util.Calendar;

public class CPCard {
    private final String number;
    private final String expDate;

    public CPCard(String number, String expDate, String cvv) {
        this.number = number;
        this.expDate = expDate;
    }

    public static boolean isValidNumber(String number) {
        if (!number.matches("\\d{12,19}")) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public static boolean isValidExpDate(String expDate) {
        if (!expDate.matches("\\d{4}")) return false;
        int month = Integer.parseInt(expDate.substring(0, 2));
        int year = 2000 + Integer.parseInt(expDate.substring(2));
        Calendar now = Calendar.getInstance();
        int thisYear = now.get(Calendar.YEAR);
        return month >= 1 && month <= 12
                && (year > thisYear || year == thisYear && month >= now.get(Calendar.MONTH) + 1);
    }

    public String cardCryptogram(String publicId) {
        if (!isValidNumber(number) || !isValidExpDate(expDate)) {
            throw new IllegalArgumentException("invalid card number or expiry date");
        }
        return publicId + ";" + number.substring(0, 6) + ";" + number.substring(number.length() - 4) + ";" + expDate;
    }
}
