// Test stand-in for the driver app's back end (not the real service): answers the actions the
// app posts to /v1/MobileApi/request from seed.json, keeping every change in memory only.
package standin;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;

public class Backend {
    public static class Seed {
        public String _about, currency;
        public double payPerKm;
        public List<Driver> drivers;
        public List<Place> restaurants, customers;
        public List<Order> orders;
        public List<Invoice> invoices;
    }
    public static class Driver { public String id, name, phone, password, image, status; }
    public static class Place { public String id, name, phone = "", address, doorNo = "", LandMark = "", lat, lon; }
    public static class Item { public String name, addons = "", description = ""; public int quantity; public double price; }
    public static class Order {
        public String id, number, restaurant, customer, status, driver = "", paymentType, description = "", time, deliveredTime;
        public List<String> offeredTo = new ArrayList<>();
        public int daysAgo;
        public Integer deliveredDaysAgo;
        public double deliveryCharge, tip, taxPercentage, offerPercentage, voucherPercentage, rewardPercentage, distance;
        public List<Item> menu;
        LocalDateTime created, delivered;
    }
    public static class Invoice {
        public String id, number, driver, status, time;
        public int daysAgo;
        public List<String> orders;
        LocalDateTime date;
    }

    static final List<String> DRIVER_STATES = List.of("Available", "On break", "End of shift", "Offline");
    static final String WAITING = "Waiting", ACCEPTED = "Driver Accepted", COLLECTED = "Collected", DELIVERED = "Delivered";
    static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    final ObjectMapper json = new ObjectMapper();
    final File seedFile;
    final String imageBase;
    final Map<String, String> tokens = new HashMap<>();
    Seed s;

    Backend(File seedFile, String imageBase) { this.seedFile = seedFile; this.imageBase = imageBase; }

    /** Reads the seed again, turning its relative days into dates from today. */
    synchronized void reset() throws IOException {
        Seed seed = json.readValue(seedFile, Seed.class);
        LocalDate today = LocalDate.now();
        for (Order o : seed.orders) {
            o.created = today.minusDays(o.daysAgo).atTime(LocalTime.parse(o.time));
            if (o.deliveredDaysAgo != null) o.delivered = today.minusDays(o.deliveredDaysAgo).atTime(LocalTime.parse(o.deliveredTime));
        }
        for (Invoice i : seed.invoices) i.date = today.minusDays(i.daysAgo).atTime(LocalTime.parse(i.time));
        s = seed;
        tokens.clear();
    }

    synchronized String token(String driverId) { return tokens.get(driverId); }

    /** A refusal: answered with success 0 and its message. */
    static class Refusal extends RuntimeException { Refusal(String m) { super(m, null, false, false); } }

    synchronized ObjectNode handle(Map<String, String> p) {
        try {
            String action = need(p, "action");
            switch (action) {
                case "DriverLogin": return login(p);
                case "FCM": need(p, "gcm"); return ok("Token received");
                case "DriverLogOut": driver(need(p, "driverid")); return ok("Logged out");
                case "DriverStatus": return driverStatus(p);
                case "OrderStatus": return orderStatus(p);
                case "DriverAcceptedOrders": {
                    Driver d = driver(need(p, "driverid"));
                    return list(o -> o.driver.equals(d.id) && (ACCEPTED.equals(o.status) || COLLECTED.equals(o.status)), false, "No ongoing orders");
                }
                case "WaitingOrders": {
                    Driver d = driver(need(p, "driverid"));
                    return list(o -> waitingFor(o, d), true, "No waiting orders");
                }
                case "WaitingOrderCount": {
                    Driver d = driver(need(p, "driverid"));
                    return ok("").put("waitingCount", String.valueOf(s.orders.stream().filter(o -> waitingFor(o, d)).count()));
                }
                case "CompletedOrders": return completed(p);
                case "OrderDetail": return detail(order(need(p, "orderid")));
                case "billing": return billing(driver(need(p, "driver_id")));
                case "billingDetails": return billingDetails(need(p, "id"));
                case "earningDetails": return earnings(driver(need(p, "driver_id")));
                case "DriverSignUp": return signUp(p);
                case "DriverProfileUpdate": return profileUpdate(p);
                default: throw new Refusal("Unknown action: " + action);
            }
        } catch (Refusal r) {
            ObjectNode n = json.createObjectNode();
            return n.put("success", 0).put("message", r.getMessage());
        }
    }

    ObjectNode login(Map<String, String> p) {
        String phone = need(p, "username"), password = need(p, "password");
        present(p, "device_name");
        String device = present(p, "device_id");
        Driver d = s.drivers.stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
        if (d == null || !d.password.equals(password)) throw new Refusal("Invalid phone number or password");
        tokens.put(d.id, device);
        return ok("Login successful").put("driverid", d.id).put("driverName", d.name).put("driverPhone", d.phone)
                .put("currency_symbol", s.currency).put("driverImage", imageBase + d.image + ".png").put("driverStatus", d.status);
    }

    ObjectNode driverStatus(Map<String, String> p) {
        Driver d = driver(need(p, "driverid"));
        String status = need(p, "status");
        if (!DRIVER_STATES.contains(status)) throw new Refusal("Unknown driver status: " + status);
        d.status = status;
        return ok("Status changed to " + status).put("driverStatus", status);
    }

    ObjectNode orderStatus(Map<String, String> p) {
        Driver d = driver(need(p, "driverid"));
        Order o = order(need(p, "orderid"));
        String status = need(p, "status");
        present(p, "latitude");
        present(p, "longitude");
        switch (status) {
            case "Reject":
                if (!waitingFor(o, d)) throw new Refusal("Order " + o.id + " is not waiting for you");
                o.offeredTo.remove(d.id);
                return ok("Order rejected");
            case ACCEPTED:
                if (!waitingFor(o, d)) throw new Refusal("Order " + o.id + " is not waiting for you");
                o.status = ACCEPTED;
                o.driver = d.id;
                o.offeredTo.clear();
                return ok("Order accepted");
            case COLLECTED:
                moveOn(o, d, ACCEPTED, COLLECTED);
                return ok("Order collected");
            case DELIVERED:
                moveOn(o, d, COLLECTED, DELIVERED);
                o.delivered = LocalDateTime.now().withNano(0);
                return ok("Order delivered");
            default:
                throw new Refusal("Unknown order status: " + status);
        }
    }

    void moveOn(Order o, Driver d, String from, String to) {
        if (!o.driver.equals(d.id) || !from.equals(o.status))
            throw new Refusal("Order " + o.id + " can't be marked " + to + " while " + o.status);
        o.status = to;
    }

    ObjectNode completed(Map<String, String> p) {
        Driver d = driver(need(p, "driverid"));
        String date = present(p, "date").trim();
        LocalDate day;
        try {
            day = date.isEmpty() ? LocalDate.now() : LocalDate.parse(date);
        } catch (DateTimeParseException e) {
            throw new Refusal("Invalid date: " + date);
        }
        return list(o -> o.driver.equals(d.id) && DELIVERED.equals(o.status) && o.delivered.toLocalDate().equals(day),
                false, "No completed orders on " + day);
    }

    /** The rows of the order lists; an empty list is refused, as the app then shows its error view. */
    ObjectNode list(Predicate<Order> which, boolean landMark, String none) {
        ArrayNode rows = json.createArrayNode();
        for (Order o : s.orders) {
            if (!which.test(o)) continue;
            Place r = place(s.restaurants, o.restaurant), c = place(s.customers, o.customer);
            ObjectNode row = rows.addObject().put("OrderId", o.id).put("OrderGenerateId", o.number)
                    .put("StoreName", r.name).put("SourceAddress", r.address).put("SourceLatitude", r.lat).put("SourceLongitude", r.lon)
                    .put("CustomerName", c.name).put("DestinationAddress", c.address)
                    .put("DestinationLatitude", c.lat).put("DestinationLongitude", c.lon)
                    .put("OrderDate", o.created.toLocalDate().toString()).put("OrderTime", o.created.format(TIME))
                    .put("OrderPrice", money(totals(o)[7])).put("PaymentType", o.paymentType)
                    .put("OrderStatus", o.status).put("Created", o.created.format(STAMP));
            if (landMark) row.put("LandMark", c.LandMark);
        }
        if (rows.isEmpty()) throw new Refusal(none);
        ObjectNode n = ok("");
        n.set("orders", rows);
        return n;
    }

    /** sub total, tax, delivery, tip, offer, voucher, reward, total: rounded to cents, adding up. */
    static double[] totals(Order o) {
        double sub = 0;
        for (Item i : o.menu) sub += cents(i.quantity * i.price);
        double tax = cents(sub * o.taxPercentage / 100), offer = cents(sub * o.offerPercentage / 100);
        double voucher = cents(sub * o.voucherPercentage / 100), reward = cents(sub * o.rewardPercentage / 100);
        double total = sub + tax + o.deliveryCharge + o.tip - offer - voucher - reward;
        return new double[] {sub, tax, o.deliveryCharge, o.tip, offer, voucher, reward, cents(total)};
    }

    ObjectNode detail(Order o) {
        Place r = place(s.restaurants, o.restaurant), c = place(s.customers, o.customer);
        double[] t = totals(o);
        ObjectNode n = ok("").put("orderGenerateId", o.number).put("status", o.status)
                .put("customerName", c.name).put("customerAddress", c.address).put("doorNo", c.doorNo).put("customerPhone", c.phone)
                .put("SourceAddress", r.address).put("PaymentType", o.paymentType)
                .put("OrderDate", o.created.toLocalDate().toString()).put("OrderTime", o.created.format(TIME))
                .put("subTotal", money(t[0])).put("tax", money(t[1])).put("taxPercentage", number(o.taxPercentage))
                .put("deliveryCharge", money(t[2])).put("tipAmount", money(t[3]))
                .put("offer", money(t[4])).put("offerPercentage", number(o.offerPercentage))
                .put("voucherAmount", money(t[5])).put("voucherPercentage", number(o.voucherPercentage))
                .put("rewardOffer", money(t[6])).put("rewardOfferPercentage", number(o.rewardPercentage))
                .put("total", money(t[7])).put("order_description", o.description);
        ArrayNode menu = n.putArray("orderMenu");
        for (Item i : o.menu)
            menu.addObject().put("menu_name", i.name).put("subaddons_name", i.addons).put("menu_description", i.description)
                    .put("quantity", String.valueOf(i.quantity)).put("total_price", money(i.quantity * i.price))
                    .put("created", o.created.format(STAMP));
        return n;
    }

    ObjectNode billing(Driver d) {
        ArrayNode rows = json.createArrayNode();
        for (Invoice i : s.invoices) {
            if (!i.driver.equals(d.id)) continue;
            double amount = 0, cod = 0;
            for (String id : i.orders) {
                Order o = order(id);
                amount += payout(o);
                if ("cod".equalsIgnoreCase(o.paymentType)) cod += o.deliveryCharge;
            }
            rows.addObject().put("id", i.id).put("invoice_number", i.number).put("driver_id", i.driver)
                    .put("invoice_amount", money(amount)).put("invoice_date", i.date.format(ISO))
                    .put("order_count", String.valueOf(i.orders.size())).put("cod_deliveryfee", money(cod))
                    .put("payto_driver", money(amount - cod)).put("status", i.status)
                    .put("created", i.date.format(STAMP)).put("modified", i.date.format(STAMP));
        }
        if (rows.isEmpty()) throw new Refusal("No invoices yet");
        ObjectNode n = ok("");
        n.set("invoiceDetails", rows);
        return n;
    }

    ObjectNode billingDetails(String id) {
        Invoice i = s.invoices.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> new Refusal("Unknown invoice: " + id));
        ObjectNode n = ok("");
        ArrayNode rows = n.putArray("orderDetails");
        double amount = 0;
        for (String oid : i.orders) {
            Order o = order(oid);
            amount += payout(o);
            rows.addObject().put("order_number", o.number).put("payout_type", "distance")
                    .put("distance", number(o.distance)).put("distance_amount", money(payout(o)));
        }
        n.putObject("invoiceDetails").put("id", i.id).put("invoice_number", i.number).put("invoice_amount", money(amount))
                .put("status", i.status).put("order_count", String.valueOf(i.orders.size()));
        return n;
    }

    /** Payouts of delivered orders, by days since delivery: today, the last 7, 30 and 365 days. */
    ObjectNode earnings(Driver d) {
        double[] sums = new double[4];
        int[] limits = {1, 7, 30, 365};
        LocalDate today = LocalDate.now();
        for (Order o : s.orders) {
            if (!o.driver.equals(d.id) || !DELIVERED.equals(o.status)) continue;
            long days = ChronoUnit.DAYS.between(o.delivered.toLocalDate(), today);
            for (int k = 0; k < 4; k++) if (days >= 0 && days < limits[k]) sums[k] += payout(o);
        }
        return ok("").put("todayEarning", money(sums[0])).put("weekEarning", money(sums[1]))
                .put("monthEarning", money(sums[2])).put("yearEarning", money(sums[3]));
    }

    ObjectNode signUp(Map<String, String> p) {
        String name = need(p, "name"), mobile = need(p, "mobile"), password = need(p, "password");
        if (s.drivers.stream().anyMatch(x -> x.phone.equals(mobile))) throw new Refusal("Mobile number already registered");
        Driver d = new Driver();
        d.id = String.valueOf(s.drivers.stream().mapToInt(x -> Integer.parseInt(x.id)).max().orElse(0) + 1);
        d.name = name;
        d.phone = mobile;
        d.password = password;
        d.image = "driver";
        d.status = "Offline";
        s.drivers.add(d);
        return ok("Account created").put("driverid", d.id).put("driverName", d.name).put("driverPhone", d.phone);
    }

    ObjectNode profileUpdate(Map<String, String> p) {
        Driver d = driver(need(p, "driverid"));
        String name = need(p, "name"), mobile = need(p, "mobile");
        if (s.drivers.stream().anyMatch(x -> x != d && x.phone.equals(mobile)))
            throw new Refusal("Mobile number already registered to another driver");
        d.name = name;
        d.phone = mobile;
        return ok("Profile updated").put("driverid", d.id).put("driverName", d.name).put("driverPhone", d.phone)
                .put("driverImage", imageBase + d.image + ".png");
    }

    boolean waitingFor(Order o, Driver d) { return WAITING.equals(o.status) && o.offeredTo.contains(d.id); }

    double payout(Order o) { return cents(o.distance * s.payPerKm); }

    Driver driver(String id) {
        return s.drivers.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> new Refusal("Unknown driver: " + id));
    }

    Order order(String id) {
        return s.orders.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> new Refusal("Unknown order: " + id));
    }

    static Place place(List<Place> places, String id) {
        return places.stream().filter(x -> x.id.equals(id)).findFirst().orElseThrow(() -> new IllegalStateException("seed: no place " + id));
    }

    /** A field that must be sent and not blank. */
    static String need(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null || v.isBlank()) throw new Refusal("Missing field: " + key);
        return v.trim();
    }

    /** A field that must be sent, possibly empty. */
    static String present(Map<String, String> p, String key) {
        String v = p.get(key);
        if (v == null) throw new Refusal("Missing field: " + key);
        return v;
    }

    ObjectNode ok(String message) { return json.createObjectNode().put("success", 1).put("message", message); }

    static double cents(double v) { return Math.round(v * 100) / 100.0; }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String number(double v) { return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v); }
}
