package standin.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The stand-in backend run alone: its state follows the requests. */
public class StandInServerTest {
    private StandInServer server;
    private String cookie;
    private int status;

    @Before
    public void start() throws IOException {
        server = StandInServer.start(0);
    }

    @After
    public void stop() {
        server.stop();
    }

    private JsonObject call(String method, String path, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod(method);
        if (cookie != null) c.setRequestProperty("Cookie", cookie);
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        status = c.getResponseCode();
        String setCookie = c.getHeaderField("Set-Cookie");
        if (setCookie != null) cookie = setCookie.split(";")[0];
        try (InputStream in = status < 400 ? c.getInputStream() : c.getErrorStream();
             Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return JsonParser.parseString(s.hasNext() ? s.next() : "{}").getAsJsonObject();
        }
    }

    private void signIn(String phone) throws IOException {
        call("POST", "/api/sms/token", "phone=" + phone);
        call("POST", "/api/sms/signin", "phone=" + phone + "&code=" + server.lastSmsCode(phone));
    }

    private boolean listed(String carId) throws IOException {
        JsonArray cars = call("GET", "/api/cars", null).getAsJsonArray("cars");
        for (JsonElement car : cars) if (car.getAsJsonObject().get("id").getAsString().equals(carId)) return true;
        return false;
    }

    @Test
    public void smsSignInWithTheLoggedCodeOpensACookieSession() throws IOException {
        JsonObject token = call("POST", "/api/sms/token", "phone=%2B7+999+000-00-01");
        assertEquals(300f, token.get("validForSeconds").getAsFloat(), 0f);
        String code = server.lastSmsCode("79990000001");
        assertNotNull(code);

        String wrong = code.equals("0000") ? "1111" : "0000";
        assertEquals("Rejected", call("POST", "/api/sms/signin", "phone=79990000001&code=" + wrong).get("loginResult").getAsString());
        assertEquals(null, cookie);

        JsonObject session = call("POST", "/api/sms/signin", "phone=79990000001&code=" + code);
        assertEquals("LoggedIn", session.get("loginResult").getAsString());
        assertNotNull(cookie);
        JsonObject userInfo = call("GET", "/profile/userinfo", null);
        assertTrue(userInfo.get("isLoggedIn").getAsBoolean());
        assertEquals("Anna", userInfo.getAsJsonObject("user").get("firstName").getAsString());

        cookie = null;
        assertFalse(call("GET", "/profile/userinfo", null).get("isLoggedIn").getAsBoolean());
    }

    @Test
    public void bookingACarTakesItOffTheCarList() throws IOException {
        assertTrue(listed("car-3"));
        signIn("79990000001");
        JsonObject booked = call("POST", "/api/book/car-3?selectedRatePackId=null", "");
        assertEquals("Book", booked.getAsJsonObject("user").getAsJsonObject("order").get("state").getAsString());
        assertFalse(listed("car-3"));

        signIn("79990000002");
        call("POST", "/api/book/car-3?selectedRatePackId=null", "");
        assertEquals(409, status);
    }

    @Test
    public void finishingAnOrderChargesItsTimeAtTheRate() throws IOException {
        signIn("79990000001");
        call("POST", "/api/book/car-1?selectedRatePackId=null", "");
        server.advanceClock(20 * 60);               // 15 free minutes, then 5 at 3.00
        call("POST", "/api/order/drive", "");
        server.advanceClock(10 * 60 + 30);          // 11 started minutes at 9.00
        call("POST", "/api/order/park", "");
        assertEquals("Park", server.orderState("79990000001"));
        server.advanceClock(3 * 60);                // 3 minutes at 3.00

        JsonObject report = call("POST", "/api/order/finish", "");
        assertEquals(11, report.get("driveMinutes").getAsInt());
        assertEquals(9900, report.get("driveTotalInKops").getAsInt());
        assertEquals(900, report.get("parkTotalInKops").getAsInt());
        assertEquals(1500 + 9900 + 900, report.get("totalInKops").getAsInt());
        assertEquals(null, server.orderState("79990000001"));
        // no card: the cost becomes a debt, and a debt stops the next booking
        assertEquals(-123.0, report.getAsJsonObject("user").get("customersBalance").getAsDouble(), 0.001);
        call("POST", "/api/book/car-2?selectedRatePackId=null", "");
        assertEquals(409, status);
        assertTrue(listed("car-1"));
    }
}
