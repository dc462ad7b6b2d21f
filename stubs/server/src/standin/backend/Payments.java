/*
 * Stand-in for the car-sharing backend (the real one commands cars and is not rebuilt); no money moves.
 * Bank cards: added through the app's form (PUT /profile/card with a cryptogram) or the web card page,
 * each confirmed on a 3-D Secure page of this server; default card, removal, debt payment and vouchers.
 */
package standin.backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static standin.backend.Backend.money;
import static standin.backend.Backend.obj;

final class Payments {
    private final Backend b;
    /** 3-D Secure checks under way, by MD. */
    private final Map<String, Pending> pending = new LinkedHashMap<>();

    static final class Card {
        String id, number;
        boolean isDefault;
    }

    private static final class Pending {
        String md, paRes, number;
        Backend.User user;
    }

    Payments(Backend b) {
        this.b = b;
    }

    Card defaultCard(Backend.User u) {
        for (Card card : u.cards) if (card.isDefault) return card;
        return null;
    }

    private Object cardList(Backend.User u, String message) {
        List<Object> cards = new ArrayList<>();
        for (Card card : u.cards) {
            cards.add(obj("id", card.id, "mBankCardNumber", card.number, "mIsDefaultCard", card.isDefault));
        }
        Map<String, Object> json = b.ok(message, u);
        json.put("cards", cards);
        return json;
    }

    Object cards(Call c) throws Call.Fail {
        return cardList(b.user(c), null);
    }

    /** The web page that adds a card, for the WebView (or, as its address names cloudpayments, the native form). */
    Object cardPageUri(Call c) throws Call.Fail {
        b.user(c);
        return obj("paymentPageUri", c.base + "/cloudpayments/card?publicId=stand-in&sessid=" + c.sessid);
    }

    /** The masked number, from the card token "publicId;first six;last four;MMYY" (else four digits of its hash). */
    static String mask(String name, String cryptogram) {
        String[] fields = cryptogram.split(";");
        String last = fields.length == 4 && fields[2].matches("\\d{4}") ? fields[2] : String.format("%04d", Math.abs(cryptogram.hashCode() % 10000));
        return ("Google Pay".equals(name) ? "Google Pay " : "") + "**** **** **** " + last;
    }

    /** A 3-D Secure check: the bank's page is acsUrl; the PaRes that passes is the PaReq handed back. */
    private Map<String, Object> start3ds(Backend.User u, String number, String base) {
        Pending p = new Pending();
        p.md = b.token();
        p.paRes = Base64.getEncoder().encodeToString((number + ";" + b.token()).getBytes(StandardCharsets.UTF_8));
        p.number = number;
        p.user = u;
        pending.put(p.md, p);
        return obj("acsUrl", base + "/3ds/acs?MD=" + p.md, "MD", p.md, "md", p.md, "paReq", p.paRes);
    }

    private boolean attached(Backend.User u, String number) {
        for (Card card : u.cards) if (card.number.equals(number)) return true;
        return false;
    }

    /** CardResponse: a redirect to the 3-D Secure page, none when the card is already there. */
    Object addCard(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        String name = c.param("name");
        String number = mask(name, c.need("cryptogram"));
        if (attached(u, number)) return obj("redirect3DS", null);
        return obj("redirect3DS", start3ds(u, number, c.base));
    }

    private Card finish3ds(String md, String paRes) throws Call.Fail {
        Pending p = md == null ? null : pending.remove(md);
        if (p == null) throw new Call.Fail(400, "Unknown 3-D Secure check");
        // PaRes is checked with a plain string comparison against the value start3ds stored, so no
        // bank takes part. Under 3-D Secure, the issuer's access control server returns a signed
        // PaRes that the payment processor verifies.
        if (!p.paRes.equals(paRes)) throw new Call.Fail(402, "The bank declined the card");
        Card card = new Card();
        card.id = b.nextId("card");
        card.number = p.number;
        card.isDefault = defaultCard(p.user) == null;
        p.user.cards.add(card);
        b.log("+" + p.user.phone + " added card " + card.number);
        return card;
    }

    Object post3ds(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Card card = finish3ds(c.param("md"), c.param("paRes"));
        return cardList(u, "Card " + card.number + " is added");
    }

    /** The bank's page. Given a TermUrl it posts MD and PaRes there (Confirm, or Decline); else the app confirms. */
    Object acs(Call c) {
        Pending p = c.param("MD") == null ? null : pending.get(c.param("MD"));
        if (p == null) return Images.html("Bank check", "<p>This check is over.</p>");
        String term = c.param("TermUrl");
        String ask = "<p>Confirm adding card " + p.number + "?</p>";
        if (term == null) return Images.html("Bank check", ask);
        return Images.html("Bank check", ask + form(term, p.md, p.paRes, "Confirm") + form(term, p.md, "N", "Decline"));
    }

    private static String form(String action, String md, String paRes, String button) {
        return "<form method='post' action='" + action + "'><input type='hidden' name='MD' value='" + md + "'>"
                + "<input type='hidden' name='PaRes' value='" + paRes + "'><button type='submit'>" + button + "</button></form>";
    }

    /** The web card page: number, expiry (MMYY) and CVV; a valid card goes on to the bank's page. */
    Object webCard(Call c) throws Call.Fail {
        String sessid = c.need("sessid");
        Backend.User u = b.sessions.get(sessid);
        if (u == null) throw new Call.Fail(401, "Please sign in");
        String error = "";
        if (c.method.equals("POST")) {
            String number = Backend.digits(c.param("number"));
            String expiry = Backend.digits(c.param("expiry"));
            String cvv = Backend.digits(c.param("cvv"));
            if (!luhn(number)) error = "Check the card number";
            else if (!expiry.matches("(0[1-9]|1[0-2])\\d\\d") || expired(expiry)) error = "Check the expiry date";
            else if (cvv.length() < 3 || cvv.length() > 4) error = "Check the CVV";
            else {
                String masked = "**** **** **** " + number.substring(number.length() - 4);
                if (attached(u, masked)) return Images.html("Card", "<p>Card " + masked + " is already added. Tap Done.</p>");
                Map<String, Object> redirect = start3ds(u, masked, c.base);
                c.params.put("MD", (String) redirect.get("MD"));
                c.params.put("TermUrl", c.base + "/cloudpayments/card3ds");
                return acs(c);
            }
        }
        return Images.html("Add a card", "<p style='color:#c62828'>" + error + "</p><form method='post'>"
                + "<input type='hidden' name='sessid' value='" + sessid + "'>"
                + "<p><input name='number' inputmode='numeric' placeholder='Card number'></p>"
                + "<p><input name='expiry' inputmode='numeric' placeholder='MMYY'> <input name='cvv' inputmode='numeric' placeholder='CVV'></p>"
                + "<button type='submit'>Add</button></form>");
    }

    Object webCard3ds(Call c) {
        try {
            Card card = finish3ds(c.param("MD"), c.param("PaRes"));
            return Images.html("Card", "<p>Card " + card.number + " is added. Tap Done.</p>");
        } catch (Call.Fail f) {
            return Images.html("Card", "<p>" + f.getMessage() + ". Tap Cancel.</p>");
        }
    }

    static boolean luhn(String number) {
        if (number.length() < 12 || number.length() > 19) return false;
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            sum += d;
        }
        return sum % 10 == 0;
    }

    private boolean expired(String mmyy) {
        java.util.Calendar now = java.util.Calendar.getInstance();
        now.setTimeInMillis(b.now());
        int year = 2000 + Integer.parseInt(mmyy.substring(2));
        int month = Integer.parseInt(mmyy.substring(0, 2));
        return year < now.get(java.util.Calendar.YEAR) || year == now.get(java.util.Calendar.YEAR) && month < now.get(java.util.Calendar.MONTH) + 1;
    }

    private Card card(Backend.User u, String id) throws Call.Fail {
        for (Card card : u.cards) if (card.id.equals(id) || card.number.equals(id)) return card;
        throw new Call.Fail(404, "No such card");
    }

    Object setDefault(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Card chosen = card(u, c.groups.length > 0 ? c.groups[0] : c.need("id"));
        for (Card card : u.cards) card.isDefault = card == chosen;
        return cardList(u, "Card " + chosen.number + " is the default");
    }

    Object removeCard(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        Card card = card(u, c.groups[0]);
        if (u.cards.size() == 1 && (u.order != null || u.balance < 0)) throw new Call.Fail(409, "Keep a card while you ride or owe");
        u.cards.remove(card);
        if (card.isDefault && !u.cards.isEmpty()) u.cards.get(0).isDefault = true;
        return cardList(u, "Card " + card.number + " is removed");
    }

    Object payDebt(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        if (u.balance >= 0) throw new Call.Fail(409, "You have no debt");
        Card card = defaultCard(u);
        if (card == null) throw new Call.Fail(409, "Add a bank card first");
        long debt = -u.balance;
        u.balance = 0;
        b.log("+" + u.phone + " paid debt " + money(debt) + " by " + card.number);
        return b.ok("The debt of " + money(debt) + " is paid", u);
    }

    /** VoucherActivationResult: the bonus credited (mEnrollBonuses, in roubles); each code once a user. */
    Object activateVoucher(Call c) throws Call.Fail {
        Backend.User u = b.user(c);
        String code = Backend.digits(c.need("code"));
        for (JsonElement e : b.seed.getAsJsonArray("vouchers")) {
            JsonObject v = e.getAsJsonObject();
            if (!code.equals(Backend.str(v, "code"))) continue;
            if (!u.vouchers.add(code)) throw new Call.Fail(409, "This voucher is already used");
            long bonus = v.get("bonus").getAsLong();
            u.bonus += bonus;
            Map<String, Object> json = b.ok(money(bonus) + " bonus credited", u);
            json.put("mEnrollBonuses", bonus / 100);
            return json;
        }
        throw new Call.Fail(400, "Wrong voucher code");
    }
}
