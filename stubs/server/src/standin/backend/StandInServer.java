/*
 * Stand-in for the car-sharing backend. The real backend commands cars, so it is not rebuilt: this is a
 * small HTTP server on localhost that keeps its state in memory, seeded from seed.json, and answers every
 * endpoint the app calls from that state. The SMS codes it "sends" are printed and readable through
 * lastSmsCode. Run alone: StandInServer <port> (see README). Tests: StandInServer.start(0).baseUrl().
 * Errors come as HTTP 4xx with {"response": {"isSuccess": false, "userMessage": "..."}}.
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StandInServer {
    private interface Handler {
        Object handle(Call c) throws Call.Fail;
    }

    private static final class Route {
        final String method;
        final Pattern path;
        final Handler handler;

        Route(String method, String path, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path);
            this.handler = handler;
        }
    }

    private final Backend backend;
    private final HttpServer http;
    private final List<Route> routes = new ArrayList<>();

    private StandInServer(int port) throws IOException {
        backend = new Backend();
        Rides r = backend.rides;
        Payments p = backend.payments;
        Backend b = backend;
        // sign-in, sign-up, profile
        route("GET", "/api/captcha", b::captcha);
        route("POST", "/api/sms/token", b::requestSmsToken);
        route("POST", "/api/sms/signin", b::smsSignIn);
        route("POST", "/api/sms/import", b::importDB);
        route("POST", "/profile/signin", b::signIn);
        route("POST", "/profile/signup", b::signUp);
        route("POST", "/api/potentialClient", b::potentialClient);
        route("GET", "/profile/userinfo", b::userInfo);
        route("POST", "/profile/logout", b::logout);
        route("GET", "/profile/personaldata", b::personalData);
        route("POST", "/profile/pushtoken", b::registerPushToken);
        route("DELETE", "/profile/pushtoken", b::unregisterPushToken);
        route("GET", "/api/signup/conversation", b::signupConversation);
        route("POST", "/api/signup/answer", b::signupAnswer);
        route("GET", "/api/signup/image/([^/]+)", b::signupImage);
        route("GET", "/api/branding", b::branding);
        route("GET", "/api/translations", b::translationTable);
        route("GET", "/api/custommenu", b::customMenu);
        route("POST", "/api/analytics", b::analytics);
        route("GET", "(?i)(/Content/.+|/profile/act|/sign-up)", b::document);
        // map, rates, rides
        route("GET", "/api/cars", r::cars);
        route("GET", "/api/zones", r::zones);
        route("GET", "/api/zones/marker/([^/]+)", r::zoneMarker);
        route("GET", "/api/carmarkers", r::carMarkers);
        route("GET", "/api/carmarkers/([^/]+)", r::carMarkerImage);
        route("GET", "/CarModel/Image/([^/]+)", r::modelImage);
        route("GET", "/api/rates", r::rates);
        route("GET", "/?api/rates/perminute/current", r::currentRate);
        route("GET", "/api/rates/html", r::ratesHtml);
        route("POST", "/api/book/([^/]+)", r::book);
        route("POST", "/api/order/(inspect|drive|park|finish|cancel|reject|beep)", r::orderAction);
        route("POST", "/api/rentByQRCode", r::rentByQr);
        route("POST", "/api/buyticket", r::buyTicket);
        route("POST", "/profile/setCurrentOrganization", r::switchTariff);
        route("POST", "/api/insurance/switch", r::switchInsurance);
        route("POST", "/api/car/photos", r::carPhotos);
        route("GET", "/api/car/photos", r::carPhotoList);
        route("GET", "/api/photo/([^/]+)", r::photo);
        route("GET", "/profile/orders", r::orderHistory);
        route("GET", "/profile/orders/([^/]+)", r::orderDetails);
        route("POST", "/api/admin/([A-Za-z]+)", r::admin);
        route("PUT", "/profile/radar", r::putRadar);
        route("DELETE", "/profile/radar/([^/]+)", r::deleteRadar);
        // cards and payments
        route("GET", "/profile/cards", p::cards);
        route("GET", "/profile/card/page", p::cardPageUri);
        route("PUT", "/profile/card", p::addCard);
        route("POST", "/profile/card3ds", p::post3ds);
        route("POST", "/profile/card/default", p::setDefault);
        route("POST", "/profile/card/([^/]+)/default", p::setDefault);
        route("DELETE", "/profile/card/([^/]+)", p::removeCard);
        route("POST", "/profile/payDebt", p::payDebt);
        route("POST", "/api/voucher/activate", p::activateVoucher);
        route("GET", "/3ds/acs", p::acs);
        route("POST", "/3ds/acs", p::acs);
        route("GET", "/cloudpayments/card", p::webCard);
        route("POST", "/cloudpayments/card", p::webCard);
        route("POST", "/cloudpayments/card3ds", p::webCard3ds);

        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread t = new Thread(task, "stand-in-backend");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    private void route(String method, String path, Handler handler) {
        routes.add(new Route(method, path, handler));
    }

    /** Starts the stand-in on localhost; port 0 takes a free one. */
    public static StandInServer start(int port) throws IOException {
        return new StandInServer(port);
    }

    /** e.g. http://127.0.0.1:41235 (no trailing slash), the form R.string.server_url_value takes. */
    public String baseUrl() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    // ---- state for tests ----

    /** The last SMS code sent to a phone (digits only, e.g. "79990000001"), or null. */
    public String lastSmsCode(String phone) {
        synchronized (backend) {
            Backend.Sms s = backend.sms.get(Backend.digits(phone));
            return s == null ? null : s.code;
        }
    }

    /** The answers of the captchas handed out and not used yet. */
    public List<String> captchaAnswers() {
        synchronized (backend) {
            return new ArrayList<>(backend.captchas);
        }
    }

    /** The state (Book, Inspect, Drive, Park) of the order of the user with this phone, or null without one. */
    public String orderState(String phone) {
        synchronized (backend) {
            Backend.User u = backend.byPhone(Backend.digits(phone));
            return u == null || u.order == null ? null : u.order.state;
        }
    }

    /** The id of the last ride of the user with this phone, as the ride history gives it (the web app's "my rides"). */
    public String lastRideId(String phone) {
        synchronized (backend) {
            return backend.byPhone(Backend.digits(phone)).history.get(0).id;
        }
    }

    /** The push token the user with this phone has registered, or null. */
    public String pushToken(String phone) {
        synchronized (backend) {
            Backend.User u = backend.byPhone(Backend.digits(phone));
            return u == null ? null : u.fcmId;
        }
    }

    /** The bonus balance of the user with this phone, e.g. 500.0. */
    public double bonus(String phone) {
        synchronized (backend) {
            return backend.byPhone(Backend.digits(phone)).bonus / 100.0;
        }
    }

    /** The analytics events received, each as "Event aaid=… val=… arg=…". */
    public List<String> analyticsEvents() {
        synchronized (backend) {
            return new ArrayList<>(backend.analytics);
        }
    }

    /** The document photos the user with this phone gave (passport, selfie... or file_0...), by name, with their sizes in bytes. */
    public Map<String, Integer> documents(String phone) {
        synchronized (backend) {
            Map<String, Integer> sizes = new LinkedHashMap<>();
            Backend.User u = backend.byPhone(Backend.digits(phone));
            if (u != null) u.documents.forEach((name, photoId) -> sizes.put(name, backend.photos.get(photoId).bytes.length));
            return sizes;
        }
    }

    /** The unfinished sign-ups the app reported, each "e-mail phone-digits". */
    public List<String> potentialClients() {
        synchronized (backend) {
            return new ArrayList<>(backend.potentialClients);
        }
    }

    /** The comments users sent about cars, each as "regNumber: comment". */
    public List<String> carReports() {
        synchronized (backend) {
            return new ArrayList<>(backend.reports);
        }
    }

    /** Moves the server's clock on, so booking, ride and radar times pass without waiting. */
    public void advanceClock(long seconds) {
        synchronized (backend) {
            backend.advanceClock(seconds);
        }
    }

    // ---- HTTP ----

    private void serve(HttpExchange ex) throws IOException {
        int status = 200;
        byte[] body;
        String type = "application/json; charset=utf-8";
        Call call = null;
        try {
            call = new Call(ex);
            Object reply;
            synchronized (backend) {
                reply = dispatch(call);
            }
            if (reply instanceof Images.Raw) {
                body = ((Images.Raw) reply).bytes;
                type = ((Images.Raw) reply).type;
            } else {
                body = Backend.GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Call.Fail f) {
            status = f.status;
            body = Backend.GSON.toJson(Backend.obj("response", Backend.obj("isSuccess", false, "userMessage", f.getMessage())))
                    .getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            e.printStackTrace();
            body = Backend.GSON.toJson(Backend.obj("response", Backend.obj("isSuccess", false, "userMessage", "Server error: " + e)))
                    .getBytes(StandardCharsets.UTF_8);
        }
        if (status >= 400) backend.log(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status + " " + new String(body, StandardCharsets.UTF_8));
        ex.getResponseHeaders().set("Content-Type", type);
        if (call != null && call.newSessid != null) ex.getResponseHeaders().add("Set-Cookie", "sessid=" + call.newSessid + "; Path=/");
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Object dispatch(Call c) throws Call.Fail {
        String path = c.path.length() > 1 && c.path.endsWith("/") ? c.path.substring(0, c.path.length() - 1) : c.path;
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(c.method)) continue;
            c.groups = new String[m.groupCount()];
            for (int i = 0; i < c.groups.length; i++) c.groups[i] = m.group(i + 1);
            return route.handler.handle(c);
        }
        throw new Call.Fail(pathKnown ? 405 : 404, (pathKnown ? "Method not allowed: " : "No such endpoint: ") + c.method + " " + path);
    }

    /** Runs the stand-in alone: StandInServer [port] (default 4000). */
    public static void main(String[] args) throws IOException {
        StandInServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 4000);
        System.out.println("[stand-in backend] listening on " + server.baseUrl());
    }
}
