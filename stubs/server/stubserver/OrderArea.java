// Stands in for the app's backend (https://webapi.example/api/production/<action>): checkout and orders, and a plain
// stand-in for PayPal's payment pages (PayPal itself is not rebuilt).
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * getPreOrder, validateOrder, getOrder and getPurchasableProducts. validateOrder prices the order
 * (items + shipping − coupon) and keeps it in {@link Store#pendingOrders} under a tempOrderId; the payment page
 * /paypal/checkout leads to the success URL only when a test put that tempOrderId in {@link Store#payPalPaid},
 * and to the error URL otherwise. getOrder with a paid tempOrderId then makes it an order ({@link Store#orders}):
 * the product is sold, the coupon used, and an "order" event recorded.
 */
public class OrderArea implements Area {
    private static final String CHECKOUT = "/paypal/checkout", SUCCESS = CHECKOUT + "/success", ERROR = CHECKOUT + "/error";
    private static final int PAGE_SIZE = 10;

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getPreOrder", this::getPreOrder);
        actions.put("validateOrder", this::validateOrder);
        actions.put("getOrder", this::getOrder);
        actions.put("getPurchasableProducts", this::getPurchasableProducts);
    }

    @Override
    public void registerPages(Map<String, Page> pages) {
        pages.put(CHECKOUT, this::checkoutPage);
        pages.put(SUCCESS, request -> PayPalArea.page("Payment approved. You can go back to the app.", null));
        pages.put(ERROR, request -> PayPalArea.page("The payment was not made.", null));
    }

    /** The sent items ({id, type 1}) as OrderItems with their product and its sell price; null if one is unknown. */
    private static JsonArray items(JsonArray sent) {
        JsonArray items = new JsonArray();
        for (JsonElement element : sent == null ? new JsonArray() : sent) {
            JsonObject product = Store.product(element.getAsJsonObject().get("id").getAsLong());
            if (product == null || element.getAsJsonObject().get("type").getAsInt() != 1) {
                return null;
            }
            items.add(obj("id", product.get("id"), "type", 1, "price", product.get("sellPrice"), "object", product));
        }
        return items.size() > 0 ? items : null;
    }

    /** The product's options that fit the address: meet in person, and domestic or international shipping. */
    private static JsonArray shippingOptions(JsonObject product, JsonObject address) {
        JsonArray options = new JsonArray();
        for (JsonElement option : product.getAsJsonArray("shippingOptions")) {
            int type = option.getAsJsonObject().get("type").getAsInt();
            if (type == 0 || address == null || type == (domestic(product, address) ? 1 : 2)) {
                options.add(option);
            }
        }
        return options;
    }

    private static boolean domestic(JsonObject product, JsonObject address) {
        JsonObject seller = Store.user(product.getAsJsonObject("publisher").get("id").getAsLong());
        return seller.getAsJsonObject("originCountry").get("id").equals(address.getAsJsonObject("country").get("id"));
    }

    /** 1 shipping fits, 2 no address, 3 the seller ships nowhere, 4 not domestically, 5 not abroad. */
    private static int shipmentStatus(JsonObject product, JsonObject address) {
        boolean ships = false;
        for (JsonElement option : product.getAsJsonArray("shippingOptions")) {
            ships |= option.getAsJsonObject().get("type").getAsInt() != 0;
        }
        if (!ships) {
            return 3;
        }
        if (address == null) {
            return 2;
        }
        return shippingOptions(product, address).size() > (has(product, 0) ? 1 : 0) ? 1 : domestic(product, address) ? 4 : 5;
    }

    private static boolean has(JsonObject product, int type) {
        for (JsonElement option : product.getAsJsonArray("shippingOptions")) {
            if (option.getAsJsonObject().get("type").getAsInt() == type) {
                return true;
            }
        }
        return false;
    }

    /** The user's own coupon if it has this id and has not expired, else null. */
    private static JsonObject coupon(long userId, long couponId) {
        JsonObject coupon = Store.user(userId).getAsJsonObject("coupon");
        boolean expired = coupon != null && coupon.has("expirationDate") && coupon.get("expirationDate").getAsLong() < System.currentTimeMillis();
        return coupon != null && !expired && coupon.get("id").getAsLong() == couponId ? coupon : null;
    }

    /** Request (G): userId, items [{id, type 1}], couponId (optional). */
    private JsonObject getPreOrder(Request request) {
        long userId = request.userId();
        JsonArray items = items(request.array("items"));
        if (items == null) {
            return Json.ok();
        }
        JsonObject product = items.get(0).getAsJsonObject().getAsJsonObject("object");
        JsonObject address = ShippingArea.primaryAddress(userId);
        return Json.ok("items", items, "shippingAddress", address, "shippingOptions", shippingOptions(product, address),
                "shipmentStatus", shipmentStatus(product, address), "coupon", coupon(userId, request.lng("couponId", -1)));
    }

    /**
     * Request (G): userId, items [{id, type 1, price}], shippingOption {type, price}, shippingAddressId (-1 for meet
     * in person), paymentMethod 2, couponId (optional). Prices come from the Store, not from the request. Status 0
     * for an item that cannot be bought (sold, or the buyer's own), an option the product lacks, or an unknown address.
     */
    private JsonObject validateOrder(Request request) {
        long buyerId = request.userId();
        JsonArray items = items(request.array("items"));
        JsonObject sentOption = request.obj("shippingOption");
        if (items == null || items.size() != 1 || sentOption == null || request.integer("paymentMethod", 0) != 2) {
            return Json.status(0);
        }
        JsonObject product = items.get(0).getAsJsonObject().getAsJsonObject("object");
        JsonObject address = null, option = null;
        int type = sentOption.get("type").getAsInt();
        if (type != 0) {
            address = ShippingArea.find(ShippingArea.addresses(buyerId), "id", request.lng("shippingAddressId", -1));
        }
        for (JsonElement element : shippingOptions(product, address)) {
            if (element.getAsJsonObject().get("type").getAsInt() == type) {
                option = element.getAsJsonObject();
            }
        }
        if (product.get("canPurchase").getAsInt() != 1 || product.getAsJsonObject("publisher").get("id").getAsLong() == buyerId
                || option == null || (type != 0 && address == null)) {
            return Json.status(0);
        }
        JsonObject currency = product.getAsJsonObject("sellPrice").getAsJsonObject("currencyObject");
        double sum = product.getAsJsonObject("sellPrice").get("amount").getAsDouble()
                + option.getAsJsonObject("price").get("amount").getAsDouble();
        JsonObject coupon = coupon(buyerId, request.lng("couponId", -1));
        if (coupon != null) {
            double discount = sum * coupon.get("percent").getAsInt() / 100;
            sum -= discount;
            coupon = coupon.deepCopy();
            coupon.add("discount", Store.price(discount, currency));
        }
        String tempOrderId = "T" + Store.nextId();
        Store.pendingOrders.put(tempOrderId, obj("id", Store.nextId(), "createdDate", System.currentTimeMillis(),
                "buyer", Store.miniUser(buyerId), "seller", product.get("publisher"), "shippingAddress", address,
                "shippingOption", option, "items", items, "coupon", coupon, "totalPrice", Store.price(sum, currency)));
        JsonObject usd = Store.find(Store.currencies, "description", "USD");
        double sumUsd = Math.round(sum * currency.get("rate").getAsDouble() / usd.get("rate").getAsDouble() * 100) / 100.0;
        return Json.ok("totalPriceUsd", Store.price(sumUsd, usd), "paymentMethodConfig", obj("type", 2, "object",
                obj("url", PayPalArea.SITE + CHECKOUT + "?tempOrderId=" + tempOrderId, "successUrl", PayPalArea.SITE + SUCCESS,
                        "errorUrl", PayPalArea.SITE + ERROR, "tempOrderId", tempOrderId)));
    }

    /** /paypal/checkout?tempOrderId: on to the success URL if a test approved the payment, else to the error URL. */
    private String checkoutPage(Request request) {
        String tempOrderId = request.str("tempOrderId", "");
        boolean paid = Store.pendingOrders.containsKey(tempOrderId) && Store.payPalPaid.contains(tempOrderId);
        return PayPalArea.page(paid ? "Payment approved." : "The payment was not made.",
                PayPalArea.SITE + (paid ? SUCCESS : ERROR) + "?tempOrderId=" + tempOrderId);
    }

    /** Request: userId, orderId (-1 with tempOrderId after a payment). Only the buyer or the seller sees an order. */
    private JsonObject getOrder(Request request) {
        long userId = request.userId();
        String tempOrderId = request.str("tempOrderId", null);
        JsonObject order = tempOrderId != null ? Store.pendingOrders.get(tempOrderId) : Store.orders.get(request.lng("orderId", -1));
        if (order != null && tempOrderId != null && Store.payPalPaid.contains(tempOrderId) && !Store.orders.containsKey(order.get("id").getAsLong())) {
            pay(order);
        }
        boolean mine = order != null && (order.getAsJsonObject("buyer").get("id").getAsLong() == userId
                || order.getAsJsonObject("seller").get("id").getAsLong() == userId);
        return Json.ok("order", mine && Store.orders.containsKey(order.get("id").getAsLong()) ? order : null);
    }

    /** The order is paid: it is kept, its products are sold, the coupon is used, and the seller is told. */
    private static void pay(JsonObject order) {
        long buyerId = order.getAsJsonObject("buyer").get("id").getAsLong(), sellerId = order.getAsJsonObject("seller").get("id").getAsLong();
        Store.orders.put(order.get("id").getAsLong(), order);
        for (JsonElement item : order.getAsJsonArray("items")) {
            JsonObject product = item.getAsJsonObject().getAsJsonObject("object");
            product.addProperty("status", 5);
            product.addProperty("canPurchase", 0);
        }
        JsonObject sold = order.getAsJsonObject("seller").getAsJsonObject("collectedContent");
        sold.addProperty("numOfSellOrders", sold.get("numOfSellOrders").getAsInt() + 1);
        if (order.has("coupon")) {
            Store.user(buyerId).remove("coupon");
        }
        Store.event("order", buyerId, sellerId, order);
    }

    /** Request: userId, targetId (seller), productId (left out), pageNumber. The seller's other purchasable items. */
    private JsonObject getPurchasableProducts(Request request) {
        long targetId = request.lng("targetId", -1), productId = request.lng("productId", -1);
        List<JsonObject> products = new ArrayList<>();
        for (JsonObject product : Store.products.values()) {
            if (product.getAsJsonObject("publisher").get("id").getAsLong() == targetId && product.get("id").getAsLong() != productId
                    && product.get("canPurchase").getAsInt() == 1) {
                products.add(product);
            }
        }
        int from = Math.max(request.integer("pageNumber", 1) - 1, 0) * PAGE_SIZE;
        List<JsonObject> page = products.subList(Math.min(from, products.size()), Math.min(from + PAGE_SIZE, products.size()));
        return Json.ok("multiObjects", page.isEmpty() ? arr() : arr(obj("type", 2, "dataType", 1, "dataStyle", 4, "object", arr(page))),
                "callNextPage", from + PAGE_SIZE < products.size() ? 1 : 0);
    }
}
