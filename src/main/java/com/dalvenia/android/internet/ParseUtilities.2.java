package com.dalvenia.android.internet;

import android.content.Context;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.comments.Comment;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.notifications.Notification;
import com.dalvenia.android.notifications.NotificationAction;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.orders.Order;
import com.dalvenia.android.orders.OrderItem;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.review.Review;
import com.dalvenia.android.shippingoptions.ShippingOption;
import com.dalvenia.android.stories.StoriesPreview;
import com.dalvenia.android.stories.Story;
import com.dalvenia.android.stories.StoryPreview;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static parsers that turn org.json objects into model objects. Each field is read in its own try
 * block. A missing key or a value that cannot be converted throws inside the library, so that
 * field keeps the model's default and the rest still parse. None of the methods shown return null,
 * so callers' null checks on their results never fail.
 */
public class ParseUtilities {

   /**
    * Colors stay as the strings sent. They are not converted to color ints here.
    */
   public static MiniCrouton parseMiniCrouton(Context context, JSONObject object) {
        MiniCrouton miniCrouton = new MiniCrouton();
        try {
            miniCrouton.setDuration(object.getInt("duration"));
        } catch (Exception e) {
        }
        try {
            miniCrouton.setText(object.getString("text"));
        } catch (Exception e) {
        }
        try {
            miniCrouton.setBackgroundColor(object.getString("backgroundColor"));
        } catch (Exception e) {
        }
        try {
            miniCrouton.setTextColor(object.getString("textColor"));
        } catch (Exception e) {
        }
        try {
            miniCrouton.setTypeFace(object.getInt("typeFace"));
        } catch (Exception e) {
        }
        try {
            miniCrouton.setTextSize(object.getInt("textSize"));
        } catch (Exception e) {
        }
        return miniCrouton;
    }

    /**
     * Builds a Notification. Every field is optional, and a nested object or id is attached only
     * for the types handled in the switch below.
     */
    public static Notification parseNotification(Context context, JSONObject object) {
        Notification notification = new Notification();
        try {
            notification.setId(object.getLong("id"));
        } catch (Exception e) {
        }
        try {
            notification.setType(object.getInt("type"));
        } catch (Exception e) {
        }
        try {
            notification.setClickable(object.getInt("clickable"));
        } catch (Exception e) {
        }
        try {
            notification.setIsButtonVisible(object.getInt("isButtonVisible"));
        } catch (Exception e) {
        }
        try {
            notification.setIsPictureVisible(object.getInt("isPictureVisible"));
        } catch (Exception e) {
        }
        try {
            notification.setIsViewed(object.getInt("isViewed"));
        } catch (Exception e) {
        }
        try {
            notification.setMultiple(object.getInt("multiple"));
        } catch (Exception e) {
        }
        try {
            notification.setText(object.getString("text"));
        } catch (Exception e) {
        }
        try {
            // The date arrives as a number and is stored as its decimal string. A non-numeric
            // value leaves the date unset.
            notification.setDate(String.valueOf(object.getLong("date")));
        } catch (Exception e) {
        }
        try {
            // getJSONObject throws when the key is absent or not an object, so a missing mini user
            // just leaves the field unset.
            JSONObject miniUserObject = object.getJSONObject("miniUser");
            if (miniUserObject != null) {
                MiniUser miniUser = ParseUtilities.parseMiniUser(context, miniUserObject);
                if (miniUser != null) {
                    notification.setMiniUser(miniUser);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject mediaObject = object.getJSONObject("media");
            if (mediaObject != null) {
                Media media = ParseUtilities.parseMedia(context, mediaObject);
                // Media is attached only when it has a non-empty url, so an empty media object
                // counts as no media.
                if (media != null && Utilities.isNotEmpty(media.getUrl())) {
                    notification.setMedia(media);
                }
            }
        } catch (Exception e) {
        }
        // The switch reads the type parsed above, so it must stay after that step. For type 0,
        // "object" is a nested action. For types 2, 4, 5 and 8, it is a plain long id. Any other
        // type leaves the object unset.
        try {
            switch (notification.getType()) {
                case 0:
                    JSONObject actionObject = object.getJSONObject("object");
                    if (actionObject != null) {
                        NotificationAction notificationAction = ParseUtilities
                                .parseNotificationAction(context, actionObject);
                        if (notificationAction != null) {
                            notification.setObject(notificationAction);
                        }
                    }
                    break;

                case 2:
                case 8:
                case 4:
                case 5:
                    notification.setObject(object.getLong("object"));
                    break;
            }
        } catch (Exception e) {
        }
        return notification;
    }

    /**
     * Builds a MiniNotification. Fields are optional, and the payload depends on type and subType.
     */
    public static MiniNotification parseMiniNotification(Context context, JSONObject object) {
        MiniNotification miniNotification = new MiniNotification();
        try {
            miniNotification.setTitle(object.getString("title"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setBody(object.getString("body"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setType(object.getInt("type"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setSubType(object.getInt("subType"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setStyle(object.getInt("style"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setBadge(object.getInt("badge"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setWithSound(object.getInt("withSound"));
        } catch (Exception e) {
        }
        try {
            miniNotification.setWithVibrate(object.getInt("withVibrate"));
        } catch (Exception e) {
        }
        try {
            JSONObject mediaObject = object.getJSONObject("media");
            if (mediaObject != null) {
                Media media = ParseUtilities.parseMedia(context, mediaObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl())) {
                    miniNotification.setMedia(media);
                }
            }
        } catch (Exception e) {
        }
        // Type 0 carries a deep link only when subType is 1. Type 1 carries a chat room. The type
        // and subType read above must come first.
        try {
            switch (miniNotification.getType()) {
                case 0:
                    if (miniNotification.getSubType() == 1) {
                        JSONObject deepLinkObject = object.getJSONObject("object");
                        if (deepLinkObject != null) {
                            DeepLink deepLink = ParseUtilities
                                    .parseDeepLink(context, deepLinkObject);
                            if (deepLink != null) {
                                miniNotification.setObject(deepLink);
                            }
                        }
                    }
                    break;

                case 1:
                    JSONObject chatObject = object.getJSONObject("object");
                    if (chatObject != null) {
                        ChatRoom chatRoom = ParseUtilities.parseChatRoom(context, chatObject);
                        if (chatRoom != null) {
                            miniNotification.setObject(chatRoom);
                        }
                    }
                    break;
            }
        } catch (Exception e) {
            // This is the only payload failure in this class that is logged. Every other field
            // failure is dropped silently.
            Utilities.logCat("parseMiniNotification - object", e);
        }
        return miniNotification;
    }

    /**
     * Builds a notification action. Each of the four fields is optional.
     */
    public static NotificationAction parseNotificationAction(Context context, JSONObject object) {
        NotificationAction notificationAction = new NotificationAction();
        try {
            notificationAction.setActionType(object.getInt("actionType"));
        } catch (Exception e) {
        }
        try {
            notificationAction.setUseGoogleDocs(object.getInt("useGoogleDocs"));
        } catch (Exception e) {
        }
        try {
            notificationAction.setUrl(object.getString("url"));
        } catch (Exception e) {
        }
        try {
            notificationAction.setCatchUrl(object.getString("catchUrl"));
        } catch (Exception e) {
        }
        return notificationAction;
    }

    /**
     * The color value is read from the "colorHex" key, not "color".
     */
    public static MyColor parseMyColor(Context context, JSONObject object) {
        MyColor myColor = new MyColor();
        try {
            myColor.setId(object.getInt("id"));
        } catch (Exception e) {
        }
        try {
            myColor.setColor(object.getString("colorHex"));
        } catch (Exception e) {
        }
        try {
            myColor.setName(object.getString("name"));
        } catch (Exception e) {
        }
        try {
            JSONObject mediaObject = object.getJSONObject("media");
            if (mediaObject != null) {
                Media media = ParseUtilities.parseMedia(context, mediaObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl())) {
                    myColor.setMedia(media);
                }
            }
        } catch (Exception e) {
        }
        return myColor;
    }

    /**
     * The nested color uses the same parser as standalone colors. A color object that fails to
     * parse still yields a MyColor with defaults.
     */
    public static Category parseCategory(Context context, JSONObject object) {
        Category category = new Category();
        try {
            category.setId(object.getInt("id"));
        } catch (Exception e) {
        }
        try {
            category.setName(object.getString("name"));
        } catch (Exception e) {
        }
        try {
            JSONObject mediaObject = object.getJSONObject("media");
            if (mediaObject != null) {
                Media media = ParseUtilities.parseMedia(context, mediaObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl())) {
                    category.setMedia(media);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject colorObject = object.getJSONObject("color");
            if (colorObject != null) {
                MyColor myColor = ParseUtilities.parseMyColor(context, colorObject);
                if (myColor != null) {
                    category.setColor(myColor);
                }
            }
        } catch (Exception e) {
        }
        return category;
    }

    /**
     * The publisher is read from the "publisher" key as a MiniUser.
     */
    public static Review parseReview(Context context, JSONObject object) {
        Review review = new Review();
        try {
            review.setId(object.getLong("id"));
        } catch (Exception e) {
        }
        try {
            review.setTargetId(object.getLong("targetId"));
        } catch (Exception e) {
        }
        try {
            review.setTargetType(object.getInt("targetType"));
        } catch (Exception e) {
        }
        try {
            JSONObject miniUserObject = object.getJSONObject("publisher");
            if (miniUserObject != null) {
                MiniUser miniUser = ParseUtilities.parseMiniUser(context, miniUserObject);
                if (miniUser != null) {
                    review.setPublisher(miniUser);
                }
            }
        } catch (Exception e) {
        }
        try {
            review.setRating(object.getDouble("rating"));
        } catch (Exception e) {
        }
        try {
            review.setText(object.getString("text"));
        } catch (Exception e) {
        }
        try {
            // Both review dates arrive as numbers and are stored as decimal strings. The order's
            // createdDate, in contrast, is kept as a long.
            review.setCreatedDate(String.valueOf(object.getLong("createdDate")));
        } catch (Exception e) {
        }
        try {
            review.setModifiedDate(String.valueOf(object.getLong("modifiedDate")));
        } catch (Exception e) {
        }
        try {
            review.setPermission(object.getInt("permission"));
        } catch (Exception e) {
        }
        return review;
    }

    /**
     * A header's filter is optional. Title and subtitle parse on their own even if the filter
     * fails.
     */
    public static Header parseHeader(Context context, JSONObject object) {
        Header header = new Header();
        try {
            header.setTitle(object.getString("title"));
        } catch (Exception e) {
        }
        try {
            header.setSubTitle(object.getString("subTitle"));
        } catch (Exception e) {
        }
        try {
            JSONObject filterObject = object.getJSONObject("filter");
            if (filterObject != null) {
                Filter filter = ParseUtilities.parseFilter(context, filterObject);
                if (filter != null) {
                    header.setFilter(filter);
                }
            }
        } catch (Exception e) {
        }
        return header;
    }

    /**
     * Builds an Order from independent optional parts. A failure in one part leaves only that part
     * unset.
     */
    public static Order parseOrder(Context context, JSONObject object) {
        Order order = new Order();
        try {
            order.setId(object.getLong("id"));
        } catch (Exception e) {
        }
        try {
            // This is stored as a long, unlike the string dates on notifications and reviews.
            order.setCreatedDate(object.getLong("createdDate"));
        } catch (Exception e) {
        }
        try {
            JSONObject buyerObject = object.getJSONObject("buyer");
            if (buyerObject != null) {
                MiniUser miniUser = ParseUtilities.parseMiniUser(context, buyerObject);
                if (miniUser != null) {
                    order.setBuyer(miniUser);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject sellerObject = object.getJSONObject("seller");
            if (sellerObject != null) {
                MiniUser miniUser = ParseUtilities.parseMiniUser(context, sellerObject);
                if (miniUser != null) {
                    order.setSeller(miniUser);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject shippingAddressObject = object.getJSONObject("shippingAddress");
            if (shippingAddressObject != null) {
                Address shippingAddress = ParseUtilities.parseAddress(context, shippingAddressObject);
                if (shippingAddress != null) {
                    order.setShippingAddress(shippingAddress);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject shippingOptionObject = object.getJSONObject("shippingOption");
            if (shippingOptionObject != null) {
                ShippingOption shippingOption = ParseUtilities
                        .parseShippingOption(context, shippingOptionObject);
                if (shippingOption != null) {
                    order.setShippingOption(shippingOption);
                }
            }
        } catch (Exception e) {
        }
        // Items are set only after the whole loop finishes. If one element is not a JSON object,
        // the outer catch skips setItems, so the order gets no items at all instead of a partial
        // list. An empty array also leaves items unset.
        try {
            JSONArray itemsArray = object.getJSONArray("items");
            if (itemsArray != null && itemsArray.length() > 0) {
                ArrayList<OrderItem> items = new ArrayList<>();
                for (int i = 0; i < itemsArray.length(); i++) {
                    OrderItem orderItem = ParseUtilities
                            .parseOrderItem(context, itemsArray.getJSONObject(i));
                    if (orderItem != null) {
                        items.add(orderItem);
                    }
                }
                order.setItems(items);
            }
        } catch (Exception e) {
        }
        try {
            JSONObject couponObject = object.getJSONObject("coupon");
            if (couponObject != null) {
                Coupon coupon = ParseUtilities.parseCoupon(context, couponObject);
                if (coupon != null) {
                    order.setCoupon(coupon);
                }
            }
        } catch (Exception e) {
        }
        try {
            JSONObject priceObject = object.getJSONObject("totalPrice");
            if (priceObject != null) {
                Price price = ParseUtilities.parsePrice(context, priceObject);
                if (price != null) {
                    order.setTotalPrice(price);
                }
            }
        } catch (Exception e) {
        }
        return order;
    }

    /**
     * Price is read before the type-specific object. A failure in the object does not undo it.
     */
    public static OrderItem parseOrderItem(Context context, JSONObject object) {
        OrderItem orderItem = new OrderItem();
        try {
            orderItem.setId(object.getLong("id"));
        } catch (Exception e) {
        }
        try {
            orderItem.setType(object.getInt("type"));
        } catch (Exception e) {
        }
        try {
            JSONObject priceObject = object.getJSONObject("price");
            if (priceObject != null) {
                Price price = ParseUtilities.parsePrice(context, priceObject);
                if (price != null) {
                    orderItem.setPrice(price);
                }
            }
        } catch (Exception e) {
        }
        // Only type 1 has a parser here, for Product. Other types keep the price and id but get no
        // object.
        try {
            JSONObject itemObject = object.getJSONObject("object");
            if (itemObject != null) {
                switch (orderItem.getType()) {
                    case 1:
                        Product product = ParseUtilities.parseProduct(context, itemObject);
                        if (product != null) {
                            orderItem.setObject(product);
                        }
                        break;
                }
            }
        } catch (Exception e) {
        }
        return orderItem;
    }

    /**
     * numOfUses is read as a long, and the flag fields as ints.
     */
    public static Hashtag parseHashtag(Context context, JSONObject object) {
        Hashtag hashtag = new Hashtag();
        try {
            hashtag.setId(object.getLong("id"));
        } catch (Exception e) {
        }
        try {
            hashtag.setNumOfUses(object.getLong("numOfUses"));
        } catch (Exception e) {
        }
        try {
            hashtag.setIsOfficial(object.getInt("isOfficial"));
        } catch (Exception e) {
        }
        try {
            hashtag.setType(object.getInt("type"));
        } catch (Exception e) {
        }
        try {
            hashtag.setAction(object.getInt("action"));
        } catch (Exception e) {
        }
        try {
            hashtag.setName(object.getString("name"));
        } catch (Exception e) {
        }
        try {
            JSONObject mediaObject = object.getJSONObject("media");
            if (mediaObject != null) {
                Media media = ParseUtilities.parseMedia(context, mediaObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl())) {
                    hashtag.setMedia(media);
                }
            }
        } catch (Exception e) {
        }
        return hashtag;
    }

    /**
     * Builds a MultiObject whose payload class depends on type and dataType. A missing or mistyped
     * field keeps the object's default value, and a failure anywhere in the payload switch leaves
     * the payload as far as it got.
     */
    public static MultiObject parseMultiObject(Context context, JSONObject object) {
        MultiObject multiObject = new MultiObject();
        try {
            multiObject.setType(object.getInt("type"));
        } catch (Exception e) {
        }
        try {
            multiObject.setDataType(object.getInt("dataType"));
        } catch (Exception e) {
        }
        try {
            multiObject.setDataStyle(object.getInt("dataStyle"));
        } catch (Exception e) {
        }
        // Types 1 and 2 read "object" as an array and store a list. Type 0 reads it as a single
        // object. For both, dataType picks the parser: 0 MiniUser, 1 Product, 2 Header, 3 Place, 4
        // Filter, 5 User, 7 Comment, 8 Hashtag and, for lists only, 6 stories. Any other type or
        // dataType leaves the object unset. The switch must run after type and dataType are read
        // above.
        try {
            switch (multiObject.getType()) {
                case 0:
                    switch (multiObject.getDataType()) {
                        case 5:
                            JSONObject userObject = object.getJSONObject("object");
                            if (userObject != null) {
                                User user = ParseUtilities.parseUser(context, userObject);
                                if (user != null) {
                                    multiObject.setObject(user);
                                }
                            }
                            break;

                        case 1:
                            JSONObject productObject = object.getJSONObject("object");
                            if (productObject != null) {
                                Product product = ParseUtilities.parseProduct(context, productObject);
                                if (product != null) {
                                    multiObject.setObject(product);
                                }
                            }
                            break;

                        case 0:
                            JSONObject miniUserObject = object.getJSONObject("object");
                            if (miniUserObject != null) {
                                MiniUser miniUser = ParseUtilities
                                        .parseMiniUser(context, miniUserObject);
                                if (miniUser != null) {
                                    multiObject.setObject(miniUser);
                                }
                            }
                            break;

                        case 2:
                            JSONObject headerObject = object.getJSONObject("object");
                            if (headerObject != null) {
                                Header header = ParseUtilities.parseHeader(context, headerObject);
                                if (header != null) {
                                    multiObject.setObject(header);
                                }
                            }
                            break;

                        case 4:
                            JSONObject filterObject = object.getJSONObject("object");
                            if (filterObject != null) {
                                Filter filter = ParseUtilities.parseFilter(context, filterObject);
                                if (filter != null) {
                                    multiObject.setObject(filter);
                                }
                            }
                            break;

                        case 3:
                            JSONObject placeObject = object.getJSONObject("object");
                            if (placeObject != null) {
                                Place place = ParseUtilities.parsePlace(context, placeObject);
                                if (place != null) {
                                    multiObject.setObject(place);
                                }
                            }
                            break;
                        case 7:
                            JSONObject commentObject = object.getJSONObject("object");
                            if (commentObject != null) {
                                Comment comment = ParseUtilities.parseComment(context, commentObject);
                                if (comment != null) {
                                    multiObject.setObject(comment);
                                }
                            }
                            break;
                        case 8:
                            JSONObject hashtagObject = object.getJSONObject("object");
                            if (hashtagObject != null) {
                                Hashtag hashtag = ParseUtilities.parseHashtag(context, hashtagObject);
                                if (hashtag != null) {
                                    multiObject.setObject(hashtag);
                                }
                            }
                            break;
                    }
                    break;

                case 1:
                case 2:
                    switch (multiObject.getDataType()) {
                        case 1:
                            JSONArray productArray = object.getJSONArray("object");
                            // An empty array leaves the object unset rather than setting an empty
                            // list.
                            if (productArray != null && productArray.length() > 0) {
                                ArrayList<Product> products = new ArrayList<>();
                                for (int i = 0; i < productArray.length(); i++) {
                                    // The per-element try lets one bad product skip only that
                                    // slot, not the whole list.
                                    try {
                                        JSONObject productObject = productArray.getJSONObject(i);
                                        if (productObject != null) {
                                            Product product = ParseUtilities
                                                    .parseProduct(context, productObject);
                                            if (product != null) {
                                                products.add(product);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A failed element still takes a slot, filled with an
                                        // empty Product. This keeps the product list the same
                                        // length as the JSON array. The mini user and hashtag
                                        // branches drop failed elements instead.
                                        products.add(new Product());
                                        Utilities.logCat("parseMultiObject", e);
                                    }
                                }
                                multiObject.setObject(products);
                            }
                            break;

                        case 0:
                            JSONArray miniUserArray = object.getJSONArray("object");
                            if (miniUserArray != null && miniUserArray.length() > 0) {
                                ArrayList<MiniUser> miniUsers = new ArrayList<>();
                                for (int i = 0; i < miniUserArray.length(); i++) {
                                    // A failing mini user element is skipped, so the list can be
                                    // shorter than the array.
                                    try {
                                        JSONObject miniUserObject = miniUserArray.getJSONObject(i);
                                        if (miniUserObject != null) {
                                            MiniUser miniUser = ParseUtilities.parseMiniUser(context, miniUserObject);
                                            if (miniUser != null) {
                                                miniUsers.add(miniUser);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                multiObject.setObject(miniUsers);
                            }
                            break;

                        case 6:
                            JSONArray storyArray = object.getJSONArray("object");
                            if (storyArray != null && storyArray.length() > 0) {
                                ArrayList<StoriesPreview> storiesPreviews = new ArrayList<>();
                                ArrayList<StoryPreview> storyPreviews = new ArrayList<>();
                                // This counter moves only for entries that get a parent position,
                                // so those positions stay consecutive.
                                int parent = 0;
                                for (int i = 0; i < storyArray.length(); i++) {
                                    try {
                                        JSONObject storyObject = storyArray.getJSONObject(i);
                                        if (storyObject != null) {
                                            StoriesPreview storiesPreview = new StoriesPreview();
                                            ArrayList<Story> stories = new ArrayList<>();
                                            int startPosition;
                                            // stays set only while every parsed story has action 1
                                            boolean hasSpamStory = false;
                                            try {
                                                JSONArray storiesArray = storyObject.getJSONArray("stories");
                                                if (storiesArray != null && storiesArray.length() > 0) {
                                                    // This starts true only when the array has elements.
                                                    // If every story is then dropped, the entry is
                                                    // skipped at the size check below, so the flag never
                                                    // applies to an empty entry.
                                                    hasSpamStory = true;
                                                    for (int j = 0; j < storiesArray.length(); j++) {
                                                        JSONObject storyObject1 = storiesArray.getJSONObject(j);
                                                        if (storyObject1 != null) {
                                                            Story story = ParseUtilities.parseStory(context, storyObject1);
                                                            // Stories whose id comes back as -1 are left out of
                                                            // the list and do not affect the flag.
                                                            if (story != null && story.getId() != -1) {
                                                                stories.add(story);
                                                                if (story.getAction() != 1) {
                                                                    hasSpamStory = false;
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            } catch (Exception e) {
                                            }
                                            try {
                                                // A missing or non-integer start position defaults
                                                // to the first story.
                                                startPosition = storyObject.getInt("startPosition");
                                            } catch (Exception e) {
                                                startPosition = 0;
                                            }
                                            // An entry with no kept stories adds nothing to either
                                            // list. It also takes no parent number.
                                            if (stories.size() > 0) {
                                                storiesPreview.setStories(stories);
                                                // A missing, negative or too-large start position
                                                // falls back to the first story. For example, a
                                                // start position of 3 with 3 stories becomes 0,
                                                // which keeps the stories.get call below in range.
                                                if (startPosition < 0 || startPosition >= stories.size()) {
                                                    storiesPreview.setStartPosition(0);
                                                } else {
                                                    storiesPreview.setStartPosition(startPosition);
                                                }
                                                storiesPreviews.add(storiesPreview);
                                                // Each kept entry adds one StoriesPreview and one
                                                // StoryPreview, so both lists keep the same length
                                                // and order and index i in one matches index i in
                                                // the other. The preview shows the story at the
                                                // clamped start position. Only entries whose kept
                                                // stories all have action 1 get a parent position,
                                                // numbered 0, 1, 2 in the order they occur; every
                                                // other entry gets -1. For example, if A has all
                                                // action 1, B has one story with action 2, and C has
                                                // all action 1, the positions are 0, -1 and 1.
                                                storyPreviews.add(new StoryPreview()
                                                        .setStory(stories.get(storiesPreview.getStartPosition()))
                                                        .setParentPosition(hasSpamStory ? parent++ : -1));
                                            }
                                        }
                                    } catch (Exception e) {
                                        Utilities.logCat("parseMultiObject", e);
                                    }
                                }
                                // Both lists are set whenever the outer array is non-empty, even
                                // if every entry was skipped and the lists are empty.
                                multiObject.setObject(storiesPreviews);
                                multiObject.setLocalObject(storyPreviews);
                            }
                            break;

                        case 8:
                            JSONArray hashtagArray = object.getJSONArray("object");
                            if (hashtagArray != null && hashtagArray.length() > 0) {
                                ArrayList<Hashtag> hashtags = new ArrayList<>();
                                for (int i = 0; i < hashtagArray.length(); i++) {
                                    // A failing hashtag element is skipped without logging.
                                    try {
                                        JSONObject hashtagObject = hashtagArray.getJSONObject(i);
                                        if (hashtagObject != null) {
                                            Hashtag hashtag = ParseUtilities
                                                    .parseHashtag(context, hashtagObject);
                                            if (hashtag != null) {
                                                hashtags.add(hashtag);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                                multiObject.setObject(hashtags);
                            }
                            break;
                    }
                    break;
            }
        } catch (Exception e) {
        }
        return multiObject;
    }

}
