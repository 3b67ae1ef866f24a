package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

/**
 * Stand-in for the shop's server. The catalogue comes from the data file; users, one-time codes,
 * device tokens, stock, orders, pay slips and cancellations live in memory. One-time codes go to
 * the SMS gateway stand-in, which prints them to this server's log.
 */
public class ShopService {
    public static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
    private static final String CASH_ON_DELIVERY = "Cash on Delivery";
    private static final String PAYMENT_WAITING = "Payment Waiting";

    private final JsonObject data;
    private final String base;
    private final SecureRandom random = new SecureRandom();

    private final Map<Integer, JsonObject> products = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> categories = new LinkedHashMap<>();
    private final Map<Integer, JsonObject> subcategories = new LinkedHashMap<>();
    private final Map<Integer, Integer> stock = new HashMap<>();
    private final Map<Integer, JsonObject> skus = new HashMap<>();

    private final List<User> users = new ArrayList<>();
    private final Map<String, String[]> codes = new HashMap<>();
    private final Set<String> tokens = new HashSet<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, byte[]> slips = new HashMap<>();
    private final Set<String> couponUses = new HashSet<>();
    /** Every message the SMS gateway stand-in was asked to send, oldest first; it holds no digits but the code's. */
    public final List<String> smsLog = new ArrayList<>();

    static final class User {
        int id;
        String name = "", email = "", phone = "", address = "", registerBy = "", password = "";
    }

    static final class Order {
        int id, userId, orderType;
        String orderNo, date, status, payment, stateId, address, addressType, phone, notes;
        int cityId, subtotal, deliveryFee, mpuCharge, total, couponDiscount, memberDiscount, focDiscount;
        String slipUrl;
        final List<Item> items = new ArrayList<>();
    }

    static final class Item {
        int detailId, productId, barcodeId, quantity, price;
        boolean foc, cancelled;
    }

    public ShopService(Path file, String base) throws IOException {
        this.data = new JsonParser().parse(Files.readString(file, StandardCharsets.UTF_8)).getAsJsonObject();
        this.base = base;
        for (JsonElement c : data.getAsJsonArray("categories")) {
            JsonObject category = c.getAsJsonObject();
            categories.put(category.get("id").getAsInt(), category);
            for (JsonElement s : category.getAsJsonArray("subcategories")) {
                subcategories.put(s.getAsJsonObject().get("id").getAsInt(), s.getAsJsonObject());
            }
        }
        for (JsonElement p : data.getAsJsonArray("products")) {
            JsonObject product = p.getAsJsonObject();
            products.put(product.get("id").getAsInt(), product);
            for (JsonElement s : product.getAsJsonArray("sizes")) {
                JsonObject sku = s.getAsJsonObject();
                skus.put(sku.get("id").getAsInt(), product);
                stock.put(sku.get("id").getAsInt(), sku.get("quantity").getAsInt());
            }
        }
    }

    public synchronized Object handle(String call, StubServer.Request request) {
        boolean mm = "my".equals(request.get("locale"));
        switch (call) {
            case "get-app-version": return appVersion();
            case "send-notification": return sendNotification(request);
            case "get-otp-code": return otpCode(request);
            case "user-register": return register(request);
            case "user-login": return login(request);
            case "update-profile": return updateProfile(request);
            case "change-password": return changePassword(request);
            case "get-home": return home(mm);
            case "get-category-list": return categoryList(mm);
            case "get-promotion-list": return promotionList(mm);
            case "get-product-list": return productList(request, mm);
            case "get-product-detail": return productDetail(request, mm);
            case "get-search-product-list": return searchList();
            case "check-instock-items": return checkInStock(request.json);
            case "get-delivery-info": return deliveryInfo(request);
            case "apply-coupon": return applyCoupon(request.json);
            case "checkout-orders": return checkout(request.json);
            case "get-orders-history": return orderHistory(request);
            case "get-orders-detail": return orderDetail(request, mm);
            case "cancel-order": return cancelOrder(request.json);
            case "upload-payslip": return uploadPaySlip(request);
            case "get-order-delivery-time": return deliveryTimes();
            default: return null;
        }
    }

    /** The server's settings (version, is_open, closed_message, page_size); staff may change them. */
    public JsonObject settings() {
        return data.getAsJsonObject("settings");
    }

    public synchronized byte[] slip(String name) {
        return slips.get(name);
    }

    // ---- start and account ----

    private JsonObject appVersion() {
        JsonObject settings = data.getAsJsonObject("settings");
        JsonObject reply = status(1, "");
        reply.addProperty("version", settings.get("version").getAsString());
        reply.addProperty("is_open", settings.get("is_open").getAsBoolean());
        reply.addProperty("closed_message", settings.get("closed_message").getAsString());
        return reply;
    }

    private JsonObject sendNotification(StubServer.Request request) {
        String token = request.get("device_token", "");
        if (!token.isEmpty()) tokens.add(token);
        JsonObject reply = status(1, "Device registered.");
        JsonObject result = new JsonObject();
        result.addProperty("status", true);
        reply.add("data", result);
        return reply;
    }

    private JsonObject otpCode(StubServer.Request request) {
        String contact = request.get("phone", "").trim();
        String mode = request.get("status", "register");
        if (contact.isEmpty()) return status(0, "Phone or email is required.");
        User known = findUser(contact);
        if ("register".equals(mode) && known != null) return status(0, contact + " is already registered.");
        if ("forget-password".equals(mode) && known == null) return status(0, contact + " is not registered.");
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(contact, new String[]{request.get("name", contact), code});
        String sms = "Your one-time code is [" + code + "]";
        smsLog.add(sms);
        System.out.println("SMS to " + contact + ": " + sms);
        return status(1, "The code was sent to " + contact + ".");
    }

    private JsonObject register(StubServer.Request request) {
        String contact = request.get("phone", "").trim();
        String password = request.get("password", "");
        String[] pending = codes.get(contact);
        if (pending == null) return status(0, "Please ask for a code first.");
        if (!pending[1].equals(request.get("otp", ""))) return status(0, "Invalid OTP Code!");
        if (password.length() < 6) return status(0, "The password needs six characters or more.");
        User user = findUser(contact);
        if ("forget-password".equals(request.get("status"))) {
            if (user == null) return status(0, contact + " is not registered.");
        } else {
            if (user != null) return status(0, contact + " is already registered.");
            user = new User();
            user.id = users.size() + 1;
            user.name = pending[0];
            user.registerBy = request.get("register_by", "phone");
            if ("email".equals(user.registerBy)) user.email = contact; else user.phone = contact;
            users.add(user);
        }
        user.password = password;
        codes.remove(contact);
        return withUser(status(1, "forget-password".equals(request.get("status")) ? "Password changed." : "Registration complete."), user);
    }

    private JsonObject login(StubServer.Request request) {
        User user = findUser(request.get("phone", "").trim());
        if (user == null || !user.password.equals(request.get("password"))) {
            return status(0, "Wrong phone, email or password.");
        }
        return withUser(status(1, "Welcome, " + user.name + "!"), user);
    }

    private JsonObject updateProfile(StubServer.Request request) {
        User user = findUser(request.getInt("user_id", -1));
        if (user == null) return status(0, "Unknown user.");
        user.name = request.get("name", user.name);
        user.email = request.get("email", user.email);
        user.phone = request.get("phone", user.phone);
        user.address = request.get("address", user.address);
        return withUser(status(1, "Profile updated."), user);
    }

    private JsonObject changePassword(StubServer.Request request) {
        User user = findUser(request.get("phone", "").trim());
        String password = request.get("password", "");
        if (user == null) return status(0, "Unknown user.");
        if (password.length() < 6) return status(0, "The password needs six characters or more.");
        user.password = password;
        return withUser(status(1, "Password changed."), user);
    }

    private User findUser(String contact) {
        if (contact.isEmpty()) return null;
        for (User user : users) {
            if (contact.equalsIgnoreCase(user.phone) || contact.equalsIgnoreCase(user.email)) return user;
        }
        return null;
    }

    private User findUser(int id) {
        for (User user : users) if (user.id == id) return user;
        return null;
    }

    private static JsonObject withUser(JsonObject reply, User user) {
        JsonObject json = new JsonObject();
        json.addProperty("id", user.id);
        json.addProperty("name", user.name);
        json.addProperty("user_img", "");
        json.addProperty("email", user.email);
        json.addProperty("phone", user.phone);
        json.addProperty("address", user.address);
        json.addProperty("register_by", user.registerBy);
        reply.add("user", json);
        return reply;
    }

    // ---- catalogue ----

    private JsonObject home(boolean mm) {
        JsonArray sections = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("home")) {
            JsonObject config = e.getAsJsonObject();
            String type = config.get("type").getAsString();
            JsonArray items = new JsonArray();
            JsonObject section = new JsonObject();
            switch (type) {
                case "home-slider":
                    for (JsonElement slide : config.getAsJsonArray("slides")) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", slide.getAsInt());
                        item.addProperty("slide_icon", base + "/images/slide" + slide.getAsInt() + ".png");
                        items.add(item);
                    }
                    break;
                case "featured-category":
                    for (JsonObject category : categories.values()) items.add(categoryItem(category, "category", mm));
                    break;
                case "combine-products":
                    JsonObject list = combinedList(config.get("list").getAsInt());
                    section.addProperty("id", list.get("id").getAsInt());
                    for (JsonElement id : list.getAsJsonArray("products")) items.add(productJson(products.get(id.getAsInt()), mm));
                    break;
                case "recommendation-products":
                    for (JsonElement id : config.getAsJsonArray("subcategories")) {
                        items.add(categoryItem(subcategories.get(id.getAsInt()), "subcategory", mm));
                    }
                    break;
                default:
                    for (JsonElement id : config.getAsJsonArray("products")) items.add(productJson(products.get(id.getAsInt()), mm));
            }
            section.addProperty("type", type);
            section.addProperty("title", config.get("title").getAsString());
            section.add("datas", items);
            sections.add(section);
        }
        JsonObject reply = status(1, "");
        reply.add("data_list", sections);
        reply.add("states", states());
        reply.add("cities", cities(false));
        return reply;
    }

    private JsonObject categoryList(boolean mm) {
        JsonArray list = new JsonArray();
        for (JsonObject category : categories.values()) list.add(categoryItem(category, "category", mm));
        JsonObject reply = status(1, "");
        reply.add("categories", list);
        return reply;
    }

    private JsonObject promotionList(boolean mm) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("promotions")) {
            JsonObject promotion = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("id", promotion.get("id").getAsInt());
            item.addProperty("name", name(promotion, mm));
            item.addProperty("promo_link", base + "/images/promotion" + promotion.get("id").getAsInt() + ".png");
            item.addProperty("type", "promotion");
            list.add(item);
        }
        JsonObject reply = status(1, "");
        reply.add("data", list);
        return reply;
    }

    private JsonObject productList(StubServer.Request request, boolean mm) {
        int id = request.getInt("id", 0);
        int page = Math.max(1, request.getInt("page", 1));
        String type = request.get("type", "");
        Predicate<JsonObject> filter;
        JsonArray sections = new JsonArray();
        switch (type) {
            case "category":
                filter = p -> p.get("category").getAsInt() == id;
                JsonObject category = categories.get(id);
                if (category != null && page == 1) {
                    JsonArray subs = new JsonArray();
                    for (JsonElement s : category.getAsJsonArray("subcategories")) {
                        subs.add(categoryItem(s.getAsJsonObject(), "subcategory", mm));
                    }
                    sections.add(section("subcategories", name(category, mm), subs));
                }
                break;
            case "subcategory":
                filter = p -> p.get("subcategory").getAsInt() == id;
                break;
            case "promotion":
                filter = p -> inList(data.getAsJsonArray("promotions"), id, p);
                break;
            case "combine-products":
                filter = p -> inList(data.getAsJsonArray("combined_lists"), id, p);
                break;
            case "search":
                String keywords = request.get("keywords", "").trim().toLowerCase(Locale.ROOT);
                filter = p -> !keywords.isEmpty() && (p.get("name").getAsString().toLowerCase(Locale.ROOT).contains(keywords)
                        || p.get("name_mm").getAsString().contains(keywords));
                break;
            case "main":
                filter = p -> flag(p, "erke_foc");
                break;
            default:
                filter = p -> false;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject product : products.values()) if (filter.test(product)) found.add(product);
        int pageSize = settings().get("page_size").getAsInt();
        int from = (page - 1) * pageSize;
        JsonArray pageItems = new JsonArray();
        for (int i = from; i < Math.min(found.size(), from + pageSize); i++) pageItems.add(productJson(found.get(i), mm));
        if (pageItems.size() > 0) sections.add(section("products", "", pageItems));
        JsonObject reply = status(1, found.isEmpty() ? "No products found." : pageItems.size() == 0 ? "No more products." : "");
        reply.add("data_list", pageItems.size() == 0 ? new JsonArray() : sections);
        return reply;
    }

    private JsonObject productDetail(StubServer.Request request, boolean mm) {
        JsonObject product = products.get(request.getInt("id", 0));
        if (product == null) return status(0, "Product not found.");
        JsonObject reply = status(1, "");
        reply.add("product", productJson(product, mm));
        return reply;
    }

    private JsonObject searchList() {
        JsonArray list = new JsonArray();
        for (JsonObject product : products.values()) {
            JsonObject category = categories.get(product.get("category").getAsInt());
            JsonObject item = new JsonObject();
            item.addProperty("id", product.get("id").getAsInt());
            item.addProperty("sku_image", image(product));
            item.addProperty("product_name_en", product.get("name").getAsString());
            item.addProperty("product_name_mm", product.get("name_mm").getAsString());
            item.addProperty("category_name_en", category.get("name").getAsString());
            item.addProperty("category_name_mm", category.get("name_mm").getAsString());
            list.add(item);
        }
        JsonObject reply = status(1, "");
        reply.add("search_product_list", list);
        return reply;
    }

    private JsonObject productJson(JsonObject p, boolean mm) {
        int id = p.get("id").getAsInt();
        JsonArray sizes = p.getAsJsonArray("sizes");
        JsonObject first = sizes.get(0).getAsJsonObject();
        JsonObject json = new JsonObject();
        json.addProperty("id", id);
        json.addProperty("sku_image", image(p));
        json.addProperty("product_name", name(p, mm));
        json.addProperty("type", "product");
        json.addProperty("brand_name", p.get("brand").getAsString());
        json.addProperty("category_name", name(categories.get(p.get("category").getAsInt()), mm));
        json.addProperty("barcode_id", first.get("id").getAsInt());
        json.addProperty("quantity", stock.get(first.get("id").getAsInt()));
        json.addProperty("original_amount", money(p.get("original_price").getAsInt()));
        json.addProperty("original_price", p.get("original_price").getAsInt());
        json.addProperty("sale_amount", money(p.get("price").getAsInt()));
        json.addProperty("sale_price", p.get("price").getAsInt());
        JsonArray images = new JsonArray();
        images.add(image(p));
        images.add(base + "/images/p" + id + "b.png");
        json.add("sku_images", images);
        JsonArray details = new JsonArray();
        details.add(base + "/images/p" + id + "d.png");
        json.add("detail_images", details);
        JsonArray colors = new JsonArray();
        if (p.has("colors")) {
            for (JsonElement c : p.getAsJsonArray("colors")) {
                JsonObject color = new JsonObject();
                color.addProperty("id", c.getAsJsonObject().get("id").getAsInt());
                color.addProperty("sku_name", c.getAsJsonObject().get("name").getAsString());
                color.addProperty("sku_image", base + "/images/color" + c.getAsJsonObject().get("id").getAsInt() + ".png");
                colors.add(color);
            }
        }
        json.add("colorlist", colors);
        JsonArray sizeList = new JsonArray();
        boolean sized = false;
        for (JsonElement s : sizes) {
            JsonObject sku = s.getAsJsonObject();
            JsonObject size = new JsonObject();
            size.addProperty("id", sku.get("id").getAsInt());
            size.addProperty("sku_id", sku.get("color").getAsInt());
            size.addProperty("pd_size", sku.get("size").getAsString());
            size.addProperty("barcode", sku.get("barcode").getAsString());
            size.addProperty("quantity", stock.get(sku.get("id").getAsInt()));
            sized |= !sku.get("size").getAsString().isEmpty();
            sizeList.add(size);
        }
        json.add("sizelist", sizeList);
        json.addProperty("is_size", sized ? 1 : 0);
        json.addProperty("is_color", colors.size() > 0 ? 1 : 0);
        json.addProperty("direct_addtocart", p.get("direct_add").getAsInt());
        json.addProperty("is_delivery_free", flag(p, "delivery_free"));
        json.addProperty("is_buy_all_cities", !p.has("cities"));
        json.addProperty("is_refilling", flag(p, "refilling"));
        json.addProperty("is_fresh", flag(p, "fresh"));
        json.addProperty("is_erke_counting", flag(p, "erke_counting"));
        json.addProperty("is_erke_foc", flag(p, "erke_foc"));
        JsonArray cities = new JsonArray();
        if (p.has("cities")) {
            for (JsonElement c : p.getAsJsonArray("cities")) {
                JsonObject city = new JsonObject();
                city.addProperty("id", c.getAsInt());
                cities.add(city);
            }
        }
        json.add("canbuy_cities", cities);
        return json;
    }

    private JsonObject categoryItem(JsonObject category, String type, boolean mm) {
        JsonObject item = new JsonObject();
        item.addProperty("id", category.get("id").getAsInt());
        item.addProperty("category_name", name(category, mm));
        item.addProperty("icon", base + "/images/category" + category.get("id").getAsInt() + ".png");
        item.addProperty("type", type);
        return item;
    }

    private static JsonObject section(String type, String title, JsonArray items) {
        JsonObject section = new JsonObject();
        section.addProperty("type", type);
        section.addProperty("title", title);
        section.add("datas", items);
        return section;
    }

    private JsonObject combinedList(int id) {
        for (JsonElement e : data.getAsJsonArray("combined_lists")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        }
        throw new IllegalArgumentException("No combined list " + id);
    }

    private static boolean inList(JsonArray lists, int id, JsonObject product) {
        for (JsonElement e : lists) {
            JsonObject list = e.getAsJsonObject();
            if (list.get("id").getAsInt() == id && list.getAsJsonArray("products").contains(product.get("id"))) return true;
        }
        return false;
    }

    private JsonArray states() {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("states")) {
            JsonObject state = new JsonObject();
            state.addProperty("id", e.getAsJsonObject().get("id").getAsString());
            state.addProperty("state_name", e.getAsJsonObject().get("name").getAsString());
            list.add(state);
        }
        return list;
    }

    /** Townships with their fees; a free delivery order pays no fee. */
    private JsonArray cities(boolean freeDelivery) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject city = new JsonObject();
            city.addProperty("id", c.get("id").getAsInt());
            city.addProperty("state_id", c.get("state").getAsString());
            city.addProperty("city_name", c.get("name").getAsString());
            city.addProperty("delivery_fee", freeDelivery ? 0 : c.get("fee").getAsInt());
            city.addProperty("is_cod", c.get("cod").getAsBoolean());
            city.addProperty("delivery_fee_schedule_id", c.get("schedule").getAsInt());
            list.add(city);
        }
        return list;
    }

    // ---- cart, checkout and payment ----

    private JsonObject checkInStock(JsonObject body) {
        JsonArray in = new JsonArray(), out = new JsonArray();
        boolean fresh = false, notFresh = false;
        int counting = 0, focItems = 0;
        for (JsonElement e : body.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            int barcode = line.get("barcode_id").getAsInt();
            JsonObject product = skus.get(barcode);
            boolean foc = line.has("is_erke_foc") && line.get("is_erke_foc").getAsBoolean();
            int left = product == null ? 0 : stock.get(barcode);
            JsonObject answer = new JsonObject();
            answer.addProperty("product_id", product == null ? 0 : product.get("id").getAsInt());
            answer.addProperty("barcode_id", barcode);
            answer.addProperty("order_qty", Math.min(left, line.get("order_qty").getAsInt()));
            answer.addProperty("sale_price", product == null ? 0 : product.get("price").getAsInt());
            answer.addProperty("is_erke_foc", foc);
            if (left == 0) {
                out.add(answer);
                continue;
            }
            in.add(answer);
            if (flag(product, "fresh")) fresh = true; else notFresh = true;
            if (foc) focItems++;
            else if (flag(product, "erke_counting")) counting += answer.get("order_qty").getAsInt();
        }
        if (fresh && notFresh) return status(0, "Fresh food is ordered on its own. Please order it separately.");
        JsonObject rule = data.getAsJsonObject("foc");
        boolean earned = counting >= rule.get("min_counting_qty").getAsInt();
        boolean needFoc = earned && focItems > 0;
        boolean ready = body.has("is_ready_foc_checking") && body.get("is_ready_foc_checking").getAsBoolean();
        String offer = earned && focItems == 0 && !ready
                ? "You have earned a free item! Buy to check out now, or Not Buy to choose your free item first." : "";
        JsonObject reply = status(1, offer);
        reply.addProperty("erke_foc_getting_rate", needFoc ? rule.get("rate").getAsInt() : 0);
        reply.addProperty("erke_foc_discount", needFoc ? rule.get("max_discount").getAsInt() : 0);
        reply.addProperty("order_type", fresh ? 1 : 0);
        reply.add("instockitems", in);
        reply.add("outofstockitems", out);
        reply.addProperty("is_need_foc", needFoc);
        return reply;
    }

    private JsonObject deliveryInfo(StubServer.Request request) {
        int userId = request.getInt("user_id", -1);
        JsonObject reply = status(1, "");
        reply.addProperty("is_member_code_apply", request.getInt("subtotal", 0) > 0 ? 1 : 0);
        reply.addProperty("date", new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date()));
        reply.addProperty("order_info_msg", "");
        reply.add("states", states());
        reply.add("cities", cities(request.getInt("is_erke", 0) == 1));
        JsonObject last = new JsonObject();
        for (Order order : orders) {
            if (order.userId != userId) continue;
            last.addProperty("state_id", order.stateId);
            last.addProperty("city_id", order.cityId);
            last.addProperty("address_type", order.addressType);
            last.addProperty("detail_address", order.address);
            last.addProperty("otherphone", order.phone);
        }
        reply.add("userinfo", last);
        return reply;
    }

    private JsonObject applyCoupon(JsonObject body) {
        String code = text(body, "coupon_code").trim();
        for (JsonElement e : data.getAsJsonArray("coupons")) {
            JsonObject coupon = e.getAsJsonObject();
            if (!coupon.get("code").getAsString().equalsIgnoreCase(code)) continue;
            int min = coupon.get("min_subtotal").getAsInt();
            if (body.get("subtotal").getAsInt() < min) {
                return status(0, "This coupon needs a subtotal of at least " + money(min) + " Ks.");
            }
            if (couponUses.contains(text(body, "user_id") + "/" + coupon.get("id").getAsInt())) {
                return status(0, "You have already used this coupon.");
            }
            JsonObject reply = status(1, "Coupon applied.");
            reply.addProperty("coupon_id", coupon.get("id").getAsInt());
            reply.addProperty("coupon_discount", coupon.get("discount").getAsInt());
            return reply;
        }
        return status(0, "The coupon code " + code + " is not valid.");
    }

    private JsonObject checkout(JsonObject body) {
        User user = findUser(body.get("user_id").getAsInt());
        if (user == null) return status(0, "Please log in again.");
        List<String> missing = new ArrayList<>();
        Map<Integer, Integer> wanted = new HashMap<>();
        for (JsonElement e : body.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            wanted.merge(line.get("barcode_id").getAsInt(), line.get("order_qty").getAsInt(), Integer::sum);
        }
        for (Map.Entry<Integer, Integer> entry : wanted.entrySet()) {
            JsonObject product = skus.get(entry.getKey());
            if (product == null || stock.get(entry.getKey()) < entry.getValue()) {
                missing.add(product == null ? "#" + entry.getKey() : product.get("name").getAsString());
            }
        }
        if (!missing.isEmpty()) {
            JsonObject reply = status(0, "Out of stock: " + String.join(", ", missing) + ". Please check your cart again.");
            reply.addProperty("title", "Out of stock");
            reply.addProperty("out_of_stock", true);
            return reply;
        }
        Order order = new Order();
        order.id = 1001 + orders.size();
        order.userId = user.id;
        order.date = new SimpleDateFormat(DATE_FORMAT, Locale.ENGLISH).format(new Date());
        order.orderNo = "MO" + new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date()) + order.id;
        order.payment = text(body, "payment_type");
        order.status = CASH_ON_DELIVERY.equals(order.payment) ? "Pending" : PAYMENT_WAITING;
        order.orderType = body.has("order_type") ? body.get("order_type").getAsInt() : 0;
        order.stateId = text(body, "state_id");
        order.cityId = body.has("city_id") ? body.get("city_id").getAsInt() : 0;
        order.address = text(body, "detail_address");
        order.addressType = text(body, "address_type");
        order.phone = text(body, "otherphone");
        order.notes = text(body, "notes");
        order.subtotal = number(body, "subtotal");
        order.deliveryFee = number(body, "deliveryfee");
        order.mpuCharge = number(body, "mpu_charge");
        order.total = number(body, "total_amount");
        order.couponDiscount = number(body, "coupon_discount");
        order.memberDiscount = number(body, "erke_member_discount_amount");
        order.focDiscount = number(body, "erke_foc_discount");
        for (JsonElement e : body.getAsJsonArray("products")) {
            JsonObject line = e.getAsJsonObject();
            Item item = new Item();
            item.detailId = order.id * 100 + order.items.size() + 1;
            item.barcodeId = line.get("barcode_id").getAsInt();
            item.productId = skus.get(item.barcodeId).get("id").getAsInt();
            item.quantity = line.get("order_qty").getAsInt();
            item.price = skus.get(item.barcodeId).get("price").getAsInt();
            item.foc = line.has("is_erke_foc") && line.get("is_erke_foc").getAsBoolean();
            stock.merge(item.barcodeId, -item.quantity, Integer::sum);
            order.items.add(item);
        }
        if (body.has("coupon_id") && !body.get("coupon_id").isJsonNull() && body.get("coupon_id").getAsInt() > 0) {
            couponUses.add(user.id + "/" + body.get("coupon_id").getAsInt());
        }
        orders.add(order);
        JsonObject reply = status(1, CASH_ON_DELIVERY.equals(order.payment)
                ? "Your order " + order.orderNo + " is placed. Please pay " + money(order.total) + " Ks on delivery."
                : "Your order " + order.orderNo + " is placed. Please pay " + money(order.total) + " Ks to confirm it.");
        reply.addProperty("title", "Thank you!");
        reply.addProperty("order_id", order.id);
        reply.addProperty("order_no", order.orderNo);
        reply.addProperty("out_of_stock", false);
        return reply;
    }

    private JsonObject uploadPaySlip(StubServer.Request request) {
        Order order = findOrder(request.getInt("order_id", -1));
        if (order == null) return status(0, "Unknown order.");
        if (!PAYMENT_WAITING.equals(order.status)) return status(0, "This order is not waiting for payment.");
        String image = request.get("payslip_image");
        if (image != null && !image.isEmpty()) {
            slips.put(order.id + ".jpg", Base64.getDecoder().decode(image));
            order.slipUrl = base + "/slips/" + order.id + ".jpg";
        }
        order.payment = request.get("payment_type", order.payment);
        order.status = "Confirming";
        JsonObject reply = status(1, "We received the payment for " + order.orderNo + " and will confirm it soon.");
        reply.addProperty("title", "Payment received");
        return reply;
    }

    private JsonObject deliveryTimes() {
        JsonArray periods = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("delivery_times")) {
            JsonArray times = new JsonArray();
            for (JsonElement t : e.getAsJsonObject().getAsJsonArray("times")) {
                JsonObject time = new JsonObject();
                time.addProperty("delivery_time_id", t.getAsJsonObject().get("id").getAsString());
                time.addProperty("name", t.getAsJsonObject().get("name").getAsString());
                time.addProperty("description", t.getAsJsonObject().get("description").getAsString());
                times.add(time);
            }
            periods.add(section("period", e.getAsJsonObject().get("title").getAsString(), times));
        }
        JsonObject reply = status(1, "");
        reply.addProperty("ordering_time", data.get("ordering_time").getAsString());
        reply.add("delivery_time_list", periods);
        return reply;
    }

    // ---- orders ----

    private JsonObject orderHistory(StubServer.Request request) {
        int userId = request.getInt("user_id", -1);
        boolean cancelled = "cancel".equals(request.get("status"));
        JsonArray list = new JsonArray();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order order = orders.get(i);
            if (order.userId != userId) continue;
            if (cancelled && order.items.stream().noneMatch(item -> item.cancelled)) continue;
            JsonObject json = new JsonObject();
            json.addProperty("id", order.id);
            json.addProperty("slip", order.orderNo);
            json.addProperty("order_date", order.date);
            json.addProperty("total_amount_txt", money(order.total));
            json.addProperty("payment_type", order.payment);
            json.addProperty("order_status", order.status);
            json.addProperty("order_type", order.orderType);
            json.addProperty("is_cancel", cancellable(order));
            list.add(json);
        }
        JsonObject reply = status(1, list.size() == 0 ? (cancelled ? "No cancelled orders." : "No orders yet.") : "");
        reply.add("orders", list);
        return reply;
    }

    private JsonObject orderDetail(StubServer.Request request, boolean mm) {
        Order order = findOrder(request.getInt("order_id", -1));
        if (order == null) return status(0, "Unknown order.");
        JsonArray items = new JsonArray();
        for (Item item : order.items) {
            JsonObject product = products.get(item.productId);
            JsonObject sku = sku(product, item.barcodeId);
            JsonObject json = new JsonObject();
            json.addProperty("detail_id", item.detailId);
            json.addProperty("sku_image", image(product));
            json.addProperty("product_name", name(product, mm));
            json.addProperty("size", sku.get("size").getAsString());
            json.addProperty("barcode", sku.get("barcode").getAsString());
            json.addProperty("original_price", money(product.get("original_price").getAsInt()));
            json.addProperty("sales_price", money(item.price));
            json.addProperty("quantity", String.valueOf(item.quantity));
            json.addProperty("subtotal", money(item.price * item.quantity));
            json.addProperty("is_soldout_item", false);
            json.addProperty("is_return_item", item.cancelled);
            json.addProperty("is_cancel", cancellable(order) && !item.cancelled);
            json.addProperty("color", sku.get("color").getAsInt() == 0 ? "" : base + "/images/color" + sku.get("color").getAsInt() + ".png");
            json.addProperty("erke_foc", item.foc ? "Foc Item" : "");
            items.add(json);
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("order_id", order.id);
        detail.addProperty("slip", order.orderNo);
        detail.addProperty("subtotal", money(order.subtotal));
        detail.addProperty("deliveryfee", money(order.deliveryFee));
        detail.addProperty("mpu_charge", money(order.mpuCharge));
        detail.addProperty("special_amount", "0");
        detail.addProperty("cash_back", "0");
        detail.addProperty("coupon_discount", money(order.couponDiscount));
        detail.addProperty("totalamount", money(order.total));
        detail.addProperty("payment_type", order.payment);
        if (order.slipUrl != null) detail.addProperty("payslip_image", order.slipUrl);
        detail.addProperty("notes", order.notes);
        detail.addProperty("location", cityName(order.cityId));
        detail.addProperty("detail_address", order.address);
        detail.addProperty("erke_member_discount_amount", money(order.memberDiscount));
        detail.addProperty("erke_foc_discount", money(order.focDiscount));
        detail.addProperty("delivery_time", order.date);
        JsonObject reply = status(1, "");
        reply.add("order_items", items);
        reply.add("order", detail);
        reply.add("reason_list", data.getAsJsonArray("reasons"));
        return reply;
    }

    private JsonObject cancelOrder(JsonObject body) {
        Order order = findOrder(body.get("order_id").getAsInt());
        if (order == null || order.userId != body.get("user_id").getAsInt()) return status(0, "Unknown order.");
        if (!cancellable(order)) return status(0, "Order " + order.orderNo + " can no longer be cancelled.");
        Set<Integer> chosen = new HashSet<>();
        if (body.has("items")) {
            for (JsonElement e : body.getAsJsonArray("items")) chosen.add(e.getAsJsonObject().get("detail_id").getAsInt());
        }
        int count = 0;
        for (Item item : order.items) {
            if (item.cancelled || !(chosen.isEmpty() || chosen.contains(item.detailId))) continue;
            item.cancelled = true;
            stock.merge(item.barcodeId, item.quantity, Integer::sum);
            count++;
        }
        if (order.items.stream().allMatch(item -> item.cancelled)) order.status = "Cancel";
        return status(1, count + " item(s) of order " + order.orderNo + " cancelled.");
    }

    private static boolean cancellable(Order order) {
        return (PAYMENT_WAITING.equals(order.status) || "Pending".equals(order.status))
                && order.items.stream().anyMatch(item -> !item.cancelled);
    }

    private Order findOrder(int id) {
        for (Order order : orders) if (order.id == id) return order;
        return null;
    }

    private String cityName(int id) {
        for (JsonElement e : data.getAsJsonArray("cities")) {
            JsonObject city = e.getAsJsonObject();
            if (city.get("id").getAsInt() != id) continue;
            for (JsonElement s : data.getAsJsonArray("states")) {
                if (s.getAsJsonObject().get("id").getAsString().equals(city.get("state").getAsString())) {
                    return city.get("name").getAsString() + ", " + s.getAsJsonObject().get("name").getAsString();
                }
            }
        }
        return "";
    }

    // ---- helpers ----

    private static JsonObject sku(JsonObject product, int barcode) {
        for (JsonElement s : product.getAsJsonArray("sizes")) {
            if (s.getAsJsonObject().get("id").getAsInt() == barcode) return s.getAsJsonObject();
        }
        throw new IllegalArgumentException("No barcode " + barcode);
    }

    private String image(JsonObject product) {
        return base + "/images/p" + product.get("id").getAsInt() + ".png";
    }

    private static String name(JsonObject item, boolean mm) {
        return mm && item.has("name_mm") ? item.get("name_mm").getAsString() : item.get("name").getAsString();
    }

    private static boolean flag(JsonObject item, String key) {
        return item.has(key) && item.get(key).getAsBoolean();
    }

    private static String text(JsonObject body, String key) {
        return body.has(key) && !body.get(key).isJsonNull() ? body.get(key).getAsString() : "";
    }

    private static int number(JsonObject body, String key) {
        try {
            return (int) Double.parseDouble(text(body, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static String money(int amount) {
        return NumberFormat.getNumberInstance(Locale.ENGLISH).format(amount);
    }

    private static JsonObject status(int status, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("status", status);
        reply.addProperty("message", message);
        return reply;
    }
}
