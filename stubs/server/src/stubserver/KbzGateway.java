package stubserver;

import com.google.gson.JsonObject;

import java.util.UUID;

/**
 * Stand-in for the KBZPay payment gateway (billing). It checks the request's shape, answers
 * precreate with a new prepay_id and queryorder with WAIT_PAY: nothing is ever paid here. It never
 * calls the request's notify_url.
 */
public class KbzGateway {

    public Object handle(String call, StubServer.Request request) {
        JsonObject inner = request.json == null ? null : object(request.json, "Request");
        JsonObject biz = inner == null ? null : object(inner, "biz_content");
        switch (call) {
            case "precreate":
                if (!shaped(inner, biz, "kbz.payment.precreate") || text(biz, "total_amount").isEmpty()) {
                    return response("FAIL", "INVALID_REQUEST", "The request is not a precreate request.", null);
                }
                JsonObject created = response("SUCCESS", "0", "success", null);
                JsonObject body = created.getAsJsonObject("Response");
                body.addProperty("prepay_id", UUID.randomUUID().toString().replace("-", ""));
                body.addProperty("merch_order_id", text(biz, "merch_order_id"));
                body.addProperty("nonce_str", UUID.randomUUID().toString().replace("-", "").toUpperCase());
                body.addProperty("sign_type", "SHA256");
                body.addProperty("sign", text(inner, "sign"));
                return created;
            case "queryorder":
                if (!shaped(inner, biz, "kbz.payment.queryorder")) {
                    return response("FAIL", "INVALID_REQUEST", "The request is not a queryorder request.", null);
                }
                return response("SUCCESS", "0", "success", tradeStatus(text(biz, "merch_order_id")));
            default:
                return null;
        }
    }

    /** The state of the payment for this order: unpaid. */
    protected String tradeStatus(String merchOrderId) {
        return "WAIT_PAY";
    }

    private static boolean shaped(JsonObject inner, JsonObject biz, String method) {
        // This stub only checks that the sign is present, and precreate copies it into the reply;
        // the real gateway checks the request's SHA256 signature with the merchant key and signs
        // its reply itself.
        return inner != null && biz != null && method.equals(text(inner, "method"))
                && !text(inner, "sign").isEmpty() && !text(inner, "nonce_str").isEmpty()
                && !text(biz, "merch_order_id").isEmpty() && !text(biz, "appid").isEmpty();
    }

    private static JsonObject response(String result, String code, String msg, String tradeStatus) {
        JsonObject body = new JsonObject();
        body.addProperty("result", result);
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        if (tradeStatus != null) body.addProperty("trade_status", tradeStatus);
        JsonObject reply = new JsonObject();
        reply.add("Response", body);
        return reply;
    }

    private static JsonObject object(JsonObject parent, String key) {
        return parent.has(key) && parent.get(key).isJsonObject() ? parent.getAsJsonObject(key) : null;
    }

    private static String text(JsonObject parent, String key) {
        return parent.has(key) && !parent.get(key).isJsonNull() ? parent.get(key).getAsString() : "";
    }
}
