/*
 * Builds the app's model objects from server JSON using org.json, in two layers. Per-type methods
 * take one JSONObject, create a fresh model with its own defaults and copy each key inside its own
 * try, calling one another for nested objects: a product pulls in prices, a publisher, media,
 * statistics and shipping options. Per-endpoint methods take the raw response text, parse it, read
 * top-level keys such as status, serverTime and pageSize, and pass the "model" object or its
 * arrays to the per-type methods. Endpoint results come back as a Map keyed by field name or as an
 * Object array in a fixed order, with set defaults for missing parts. Some per-type methods also
 * write to static collections on Dalvenia: saved and liked product ids, liked story ids, and
 * cached product and story statistics.
 */
package com.dalvenia.android.internet;

import android.content.Context;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.agreements.Agreement;
import com.dalvenia.android.appdialog.AppDialog;
import com.dalvenia.android.bundleshipping.BundleShipping;
import com.dalvenia.android.chat.Message;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.comments.Comment;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.deeplink.DeepLink;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.notifications.MiniNotification;
import com.dalvenia.android.notifications.Notification;
import com.dalvenia.android.notifications.NotificationAction;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.Badge;
import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.CollectedContent;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Header;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniCrouton;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.orders.Order;
import com.dalvenia.android.orders.OrderItem;
import com.dalvenia.android.payment.PaymentAccount;
import com.dalvenia.android.payment.PaymentMethodConfig;
import com.dalvenia.android.paypal.PayPalWebConfig;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.review.Review;
import com.dalvenia.android.shippingoptions.ShippingOption;
import com.dalvenia.android.signup.SignUpObject;
import com.dalvenia.android.signup.VerificationObject;
import com.dalvenia.android.stories.StoriesData;
import com.dalvenia.android.stories.StoriesPreview;
import com.dalvenia.android.stories.Story;
import com.dalvenia.android.stories.StoryPreview;
import com.dalvenia.android.supervisoroption.SupervisorOption;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build model objects from JSON.
 *
 * Static parsers that turn org.json objects into model objects. Each field is read in its own try
 * block. A missing key or a value that cannot be converted throws inside the library, so that
 * field keeps the model's default and the rest still parse. None of the methods shown return null,
 * so callers' null checks on their results never fail.
 *
 * Parsers that turn JSON objects into stories, comments, chat rooms, messages,
 * configuration, preferences, filters and places.
 *
 * Turns server JSON into app objects. Every field is read in its own try, so a missing or mistyped
 * field keeps the object's own default and never stops the other fields from being read.
 *
 * Silences the IDE's constant-condition inspection for the defensive null checks on org.json
 * results used throughout this class.
 *
 * Turns raw server response strings into values for callers. Every method catches parse failures
 * and falls back to defaults, so a malformed, empty or partial response gives a result with
 * missing or default fields instead of an org.json exception reaching the caller.
 *
 * Turns server JSON responses into model objects. Each method reads only the keys it needs, and
 * any key that is missing or of the wrong type is skipped without failing the call. Every method
 * returns a value even when the input is null, empty or not valid JSON.
 *
 * Parse json responses into usable data objects.
 */
@SuppressWarnings("ConstantConditions")
public class ParseUtilities {

	/**
	 * Builds a Product from one product JSON object. Each key is copied in its own try, so a
	 * missing key or one of the wrong type leaves the Product's default and the later keys still
	 * load. The call has effects beyond the returned object: it can add the id to
	 * Dalvenia.productsSave and Dalvenia.productsLikes, and through parseStatistics it can replace
	 * the cached statistics for this id. Prices, publisher, media, colours, shipping options and
	 * the brand hashtag come from the matching parse methods in this class.
	 */
	public static Product parseProduct(Context context, JSONObject jsonObject){
		Product object = new Product();

		// The id is read before everything else because the saved and liked bookkeeping and the
		// statistics cache further down all key on object.getId(). If this block moved below them,
		// they would work with the Product's default id instead of the real one.
		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try {
			// type and status are integer codes copied as sent. Android's org.json getInt also
			// accepts a numeric string such as "2", but rejects a JSON boolean, which then leaves
			// the default.
			object.setType(jsonObject.getInt("type"));
		} catch (Exception e) {
		}
		
		try {
			object.setStatus(jsonObject.getInt("status"));
		} catch (Exception e) {
		}
		
		try {
			// Dates arrive as numbers and are kept as their decimal text, so a createdDate of 1500
			// is stored as "1500". If the key is absent or not numeric, the default date stays and
			// modifiedDate is still read below.
			object.setCreatedDate(String.valueOf(jsonObject.getLong("createdDate")));
		} catch (Exception e) {
		}
		
		try {
			object.setModifiedDate(String.valueOf(jsonObject.getLong("modifiedDate")));
		} catch (Exception e) {
		}
		
		try {
			object.setTitle(jsonObject.getString("title"));
		} catch (Exception e) {
		}
		
		try {
			object.setDescription(jsonObject.getString("description"));
		} catch (Exception e) {
		}
		
		try {
			object.setCategory(jsonObject.getInt("category"));
		} catch (Exception e) {
		}
		
		try {
			object.setSize(jsonObject.getInt("size"));
		} catch (Exception e) {
		}
		
		try {
			object.setCondition(jsonObject.getInt("condition"));
		} catch (Exception e) {
		}
		
		try {
			// liked and saved arrive as integer flags. Only the value 1 has an effect beyond the
			// Product itself: it makes the blocks below record the id in the shared Dalvenia
			// collections.
			object.setLike(jsonObject.getInt("liked"));
		} catch (Exception e) {
		}
		
		try {
			object.setSave(jsonObject.getInt("saved"));
		} catch (Exception e) {
		}
		
		try {
			// chatRoomId is read with getInt, so a decimal value would be truncated toward zero by
			// org.json, for example 12.9 becomes 12.
			object.setChatRoomId(jsonObject.getInt("chatRoomId"));
		} catch (Exception e) {
		}
		
		try {
			object.setPermission(jsonObject.getInt("permission"));
		} catch (Exception e) {
		}

		try{
			object.setDeepLink(jsonObject.getString("deepLink"));
		}catch (Exception e){
		}

		try{
			object.setCanPurchase(jsonObject.getInt("canPurchase"));
		}catch (Exception e){
		}

		//liked/saved
		try{
			// Runs after the id and saved blocks because it reads both getters. The contains check
			// keeps an id from being added twice when the same product is parsed more than once.
			// This only ever adds: a product that now arrives with saved 0 does not take its id
			// out of Dalvenia.productsSave.
			if(object.getSave() == 1 && !Dalvenia.productsSave.contains(object.getId())){
				Dalvenia.productsSave.add(object.getId());
			}
		}catch (Exception e) {
		}

		try{
			// The same rule for likes: only a liked value of exactly 1 adds the id to
			// Dalvenia.productsLikes, a repeat id is skipped, and nothing here removes an id that
			// is already stored.
			if(object.getLike() == 1 && !Dalvenia.productsLikes.contains(object.getId())){
				Dalvenia.productsLikes.add(object.getId());
			}
		}catch (Exception e) {
		}
		
		try {
			// Longitude has its own inner try but latitude does not. A location with a longitude
			// but no latitude therefore stores the longitude, then throws to the outer catch and
			// leaves latitude at its default. A missing "location" key throws at getJSONObject, so
			// neither coordinate changes.
			JSONObject objectJSON = jsonObject.getJSONObject("location");
			if(objectJSON != null){
				try {
					object.setLongitude(objectJSON.getDouble(("longitude")));
				} catch (Exception e) {
				}
				
				object.setLatitude(objectJSON.getDouble(("latitude")));
			}
		} catch (Exception e) {
		}
		
		try {
			// The three prices are separate blocks, so a malformed sellPrice does not stop
			// rentPrice or originalPrice from loading. Each goes through parsePrice, which fills
			// both an integer and a double amount and an optional currency.
			JSONObject objectJSON = jsonObject.getJSONObject("sellPrice");
			if(objectJSON != null){
				Price price = parsePrice(context, objectJSON);
				if(price != null){
					object.setSellPrice(price);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			JSONObject objectJSON = jsonObject.getJSONObject("rentPrice");
			if(objectJSON != null){
				Price price = parsePrice(context, objectJSON);
				if(price != null){
					object.setRentPrice(price);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			JSONObject objectJSON = jsonObject.getJSONObject("originalPrice");
			if(objectJSON != null){
				Price price = parsePrice(context, objectJSON);
				if(price != null){
					object.setOriginalPrice(price);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// The publisher is a MiniUser, so its media, follow state and collected content come
			// along through parseMiniUser, and its media is dropped when it has no url.
			JSONObject objectJSON = jsonObject.getJSONObject("publisher");
			if(objectJSON != null){
				MiniUser publisher = parseMiniUser(context, objectJSON);
				if(publisher != null){
					object.setPublisher(publisher);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// Type 0 tells parseStatistics this belongs to a product. If
			// Dalvenia.productsStatistics already holds an entry for this id, that entry is
			// replaced with the fresh counts. This depends on the id having been read at the top
			// of the method.
			JSONObject objectJSON = jsonObject.getJSONObject("statistics");
			if(objectJSON != null){
				Statistics statistics = parseStatistics(context, objectJSON, 0, object.getId());
				if(statistics != null){
					object.setStatistics(statistics);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			// An empty media array is skipped, so the product keeps its default list instead of
			// getting an empty one. Entries whose parsed url is empty are dropped, so three
			// entries with one url-less gives a list of two. An element that is not a JSON object
			// throws out of the loop before setMediaList runs, so the whole list then stays at its
			// default.
			JSONArray jsonArray = jsonObject.getJSONArray("media");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<Media> mediaArrayList = new ArrayList<Media>();
				for(int k = 0 ; k < size ; k++){
					JSONObject objectJSON = jsonArray.getJSONObject(k);
					Media media = parseMedia(context, objectJSON);
					if(media != null && Utilities.isNotEmpty(media.getUrl())){
						mediaArrayList.add(media);
					}
				}
				object.setMediaList(mediaArrayList);
			}
		} catch (Exception e) {
		}
		
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("colors");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<Integer> colorsArrayList = new ArrayList<Integer>();
				for(int k = 0 ; k < size ; k++){
					// Each colour has its own try, so a bad entry is skipped and the loop goes on:
					// [3, "x", 5] gives [3, 5]. Because the array itself was non-empty, an empty
					// list is still stored when every entry fails.
					try {
						colorsArrayList.add(jsonArray.getInt(k));
					} catch (Exception e) {
						continue;
					}
				}
				object.setColors(colorsArrayList);
			}
		} catch (Exception e) {
		}

		try {
			// Options whose type reads as -1 are left out of the list. As with media, an element
			// that is not an object throws out of the loop before setShippingOptions, so none of
			// the options are stored in that case.
			JSONArray jsonArray = jsonObject.getJSONArray("shippingOptions");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<ShippingOption> shippingOptions = new ArrayList<ShippingOption>();
				for(int k = 0 ; k < size ; k++){
					JSONObject objectJSON = jsonArray.getJSONObject(k);
					ShippingOption shippingOption = parseShippingOption(context, objectJSON);
					if(shippingOption != null && shippingOption.getType() != -1){
						shippingOptions.add(shippingOption);
					}
				}
				object.setShippingOptions(shippingOptions);
			}
		} catch (Exception e) {
		}

		try {
			// The brand hashtag comes from parseHashtag: id and use count as longs, integer flags,
			// a name, and media kept only when it has a url.
			JSONObject objectJSON = jsonObject.getJSONObject("brandHashtag");
			if(objectJSON != null){
				Hashtag brandHashtag = parseHashtag(context, objectJSON);
				if(brandHashtag != null){
					object.setBrandHashtag(brandHashtag);
				}
			}
		} catch (Exception e) {
		}
		
		return object;
	}

	/**
	 * Builds a User. The nested "miniUser" object supplies identity and display data; the
	 * top-level keys add gender, contact details, language, about text, review count, last review,
	 * currency, place, addresses, payment accounts, origin country and coupon. It also works out
	 * how many lines the about text fills on this screen, which needs a Context with resources.
	 */
	public static User parseUser(Context context, JSONObject jsonObject){
		User object = new User();

		try{
			// The mini user is parsed first, but nothing later in the method reads it; every later
			// block is independent and can fail alone without affecting the others.
			JSONObject objectJSON = jsonObject.getJSONObject("miniUser");
			if(objectJSON != null){
				MiniUser minimizedUser = parseMiniUser(context, objectJSON);
				if(minimizedUser != null){
					object.setMiniUser(minimizedUser);
				}
			}
		}catch (Exception e){
		}

		try {
			object.setGender(jsonObject.getInt("gender"));
		} catch (Exception e) {
		}

		try {
			object.setEmail(jsonObject.getString("email"));
		} catch (Exception e) {
		}

		try {
			object.setIsBlocked(jsonObject.getInt("isBlocked"));
		} catch (Exception e) {
		}

		try {
			// createdDate and birthDate are numeric on the wire and stored as decimal text, the
			// same way parseProduct stores its dates.
			object.setCreatedDate(String.valueOf(jsonObject.getLong("createdDate")));
		} catch (Exception e) {
		}

		try {
			object.setPhoneNumber(jsonObject.getString("phoneNumber"));
		} catch (Exception e) {
		}

		try {
			object.setLanguage(jsonObject.getInt("language"));
		} catch (Exception e) {
		}

		try {
			object.setAbout(jsonObject.getString("about"));
		} catch (Exception e) {
		}

		try {
			object.setTotalReviews(jsonObject.getInt("totalReviews"));
		} catch (Exception e) {
		}

		try {
			// Must follow the about block because it measures the text just read; an empty about
			// leaves the line count at its default. The width is the screen width less the default
			// margin on both sides, for example a 1080 px screen with a 48 px margin gives 984 px,
			// and getNumOfLines is given 15 as its line limit. A null context ends in an exception
			// that this catch absorbs.
			if(Utilities.isNotEmpty(object.getAbout())){
				int maxLines = 15;
				int itemWidthPx = Utilities.getWidthPx(context) - (2 * context.getResources().getDimensionPixelOffset(R.dimen.default_margin));
				int itemLines = Utilities.getNumOfLines(context, object.getAbout(), maxLines, itemWidthPx);

				object.setAboutNumOfLines(itemLines);
			}
		} catch (Exception e) {
		}

		try {
			// The last review goes through parseReview, which in turn parses the review's
			// publisher with parseMiniUser.
			JSONObject objectJSON = jsonObject.getJSONObject("lastReview");
			if(objectJSON != null){
				Review review = parseReview(context, objectJSON);
				if(review != null){
					object.setLastReview(review);
				}
			}
		} catch (Exception e) {
		}

		try {
			object.setBirthDate(String.valueOf(jsonObject.getLong("birthDate")));
		} catch (Exception e) {
		}

		try {
			JSONObject objectJSON = jsonObject.getJSONObject("currency");
			if(objectJSON != null){
				Currency currency = parseCurrency(context, objectJSON);
				if(currency != null){
					object.setCurrency(currency);
				}
			}
		} catch (Exception e) {
		}

		try {
			JSONObject objectJSON = jsonObject.getJSONObject("place");
			if(objectJSON != null){
				Place place = parsePlace(context, objectJSON);
				if(place != null){
					object.setPlace(place);
				}
			}
		} catch (Exception e) {
		}

		try {
			// As with product media, an empty addresses array leaves the default list, and an
			// element that is not an object throws out of the loop so setAddresses is never
			// reached.
			JSONArray jsonArray = jsonObject.getJSONArray("addresses");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<Address> addresses = new ArrayList<Address>();
				for(int k = 0 ; k < size ; k++){
					JSONObject objectJSON = jsonArray.getJSONObject(k);
					Address address = parseAddress(context, objectJSON);
					if(address != null){
						addresses.add(address);
					}
				}
				object.setAddresses(addresses);
			}
		} catch (Exception e) {
		}

		try {
			// The same pattern for payment accounts: the list is only replaced when the array has
			// entries and every element is a JSON object.
			JSONArray jsonArray = jsonObject.getJSONArray("paymentAccounts");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<PaymentAccount> paymentAccounts = new ArrayList<PaymentAccount>();
				for(int k = 0 ; k < size ; k++){

					JSONObject objectJSON = jsonArray.getJSONObject(k);
					PaymentAccount paymentAccount = parsePaymentAccount(context, objectJSON);
					if(paymentAccount != null){
						paymentAccounts.add(paymentAccount);
					}
				}
				object.setPaymentAccounts(paymentAccounts);
			}
		} catch (Exception e) {
		}

		try{
			// The origin country and the address countries both use parseCountry, which keeps
			// whichever of id, iso, name and phoneCode are present.
			JSONObject objectJSON = jsonObject.getJSONObject("originCountry");
			if(objectJSON != null){
				Country originCountry = parseCountry(context, objectJSON);
				if(originCountry != null){
					object.setOriginCountry(originCountry);
				}
			}
		}catch(Exception e){
		}

		try {
			// A coupon attached to the user is parsed by parseCoupon, including its discount price
			// and expiration date.
			JSONObject objectJSON = jsonObject.getJSONObject("coupon");
			if(objectJSON != null){
				Coupon coupon = parseCoupon(context, objectJSON);
				if(coupon != null){
					object.setCoupon(coupon);
				}
			}
		} catch (Exception e) {
		}

		return object;
	}

	/**
	 * Builds a Coupon: percent as an integer, code, title and description as text, three dates
	 * kept as decimal strings, and an optional discount Price. Missing keys keep the Coupon's
	 * defaults, and each key is read on its own.
	 */
	public static Coupon parseCoupon(Context context, JSONObject jsonObject){
		Coupon object = new Coupon();

		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}

		try{
			object.setPercent(jsonObject.getInt("percent"));
		}catch (Exception e){
		}

		try{
			object.setCode(jsonObject.getString("code"));
		}catch (Exception e){
		}

		try{
			object.setCreatedDate(String.valueOf(jsonObject.getLong("createdDate")));
		}catch (Exception e){
		}

		try{
			object.setModifiedDate(String.valueOf(jsonObject.getLong("modifiedDate")));
		}catch(Exception e){
		}

		try{
			// expirationDate, like the other dates, is read as a long and stored as text, so a
			// value of 0 becomes "0" rather than staying at the default.
			object.setExpirationDate(String.valueOf(jsonObject.getLong("expirationDate")));
		}catch (Exception e){
		}

		try{
			object.setTitle(jsonObject.getString("title"));
		}catch (Exception e){
		}

		try{
			object.setDescription(jsonObject.getString("description"));
		}catch (Exception e){
		}

		try{
			// The discount is a full Price, so it carries both the truncated integer amount and
			// the exact double amount, plus a currency when one is sent.
			JSONObject objectJSON = jsonObject.getJSONObject("discount");
			if(objectJSON != null){
				Price discount = parsePrice(context, objectJSON);
				if(discount != null){
					object.setDiscount(discount);
				}
			}
		}catch (Exception e){
		}

		return  object;
	}

	/**
	 * Copies three integers, numOfSellOrders, isBuyer and isSeller, each in its own try, so a
	 * missing one keeps the default while the others load.
	 */
	public static CollectedContent parseCollectedContent(Context context,
			JSONObject jsonObject) {
		CollectedContent object = new CollectedContent();
		
		try {
			object.setNumOfSellOrders(jsonObject.getInt("numOfSellOrders"));
		} catch (Exception e) {
		}
		
		try {
			object.setIsBuyer(jsonObject.getInt("isBuyer"));
		} catch (Exception e) {
		}
		
		try {
			object.setIsSeller(jsonObject.getInt("isSeller"));
		} catch (Exception e) {
		}
		
		return object;
	}

	/**
	 * Builds an Address from text fields, an integer primary flag and type, and a nested Country.
	 * A missing country key leaves the address's default country; the text fields are stored as
	 * sent.
	 */
	public static Address parseAddress(Context context, JSONObject jsonObject){
		Address object = new Address();

		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try{
			// primary is read as an integer, so a JSON true here fails getInt and leaves the
			// default value.
			object.setPrimary(jsonObject.getInt("primary"));
		}catch (Exception e){
		}
		
		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}
		
		try{
			object.setFirstName(jsonObject.getString("firstName"));
		}catch (Exception e){
		}
		
		try{
			object.setLastName(jsonObject.getString("lastName"));
		}catch (Exception e){
		}
		
		try{
			object.setPhone(jsonObject.getString("phone"));
		}catch (Exception e){
		}
		
		try{
			object.setAddress(jsonObject.getString("address"));
		}catch (Exception e){
		}
		
		try{
			object.setCity(jsonObject.getString("city"));
		}catch (Exception e){
		}
		
		try{
			object.setState(jsonObject.getString("state"));
		}catch (Exception e){
		}
		
		try{
			// postalCode is read as text; Android's org.json getString also turns a numeric code
			// into its text, so 12345 is stored as "12345".
			object.setPostalCode(jsonObject.getString("postalCode"));
		}catch (Exception e){
		}
		
		try {
			JSONObject objectJSON = jsonObject.getJSONObject("country");
			if(objectJSON != null){
				Country country = parseCountry(context, objectJSON);
				if(country != null){
					object.setCountry(country);
				}
			}
		} catch (Exception e){
		}

		return object;
	}

	/**
	 * Builds the SignUpObject carried in a verification response: names, email, an integer gender,
	 * a nested VerificationObject, an optional media and a country. Each part is read on its own,
	 * so a bad media object does not stop the country from loading.
	 */
	public static SignUpObject parseSignUpObject(Context context, JSONObject jsonObject){

		SignUpObject object = new SignUpObject();

		try{
			object.setFirstName(jsonObject.getString("firstName"));
		}catch (Exception e){
		}

		try{
			object.setLastName(jsonObject.getString("lastName"));
		}catch (Exception e){
		}

		try{
			object.setEmail(jsonObject.getString("email"));
		}catch (Exception e){
		}

		try{
			object.setGender(jsonObject.getInt("gender"));
		}catch (Exception e){
		}

		try{
			JSONObject objectJSON = jsonObject.getJSONObject("verification");
			if(objectJSON != null){
				VerificationObject verificationObject = parseVerificationObject(context, objectJSON);
				if(verificationObject != null){
					object.setVerification(verificationObject);
				}
			}
		}catch (Exception e){
		}

		try{
			// Unlike parseMiniUser and most other callers of parseMedia, this block stores the
			// media even when its url is empty.
			JSONObject objectJSON = jsonObject.getJSONObject("media");
			if(objectJSON != null){
				Media media = parseMedia(context, objectJSON);
				if(media != null){
					object.setMedia(media);
				}
			}
		}catch (Exception e){
		}

		try{
			JSONObject objectJSON = jsonObject.getJSONObject("country");
			if(objectJSON != null){
				Country country = parseCountry(context, objectJSON);
				if(country != null){
					object.setCountry(country);
				}
			}
		}catch (Exception e){
		}

		return object;
	}

	/**
	 * Reads the verification type as an integer and its id as text. Android's org.json getString
	 * turns a numeric id into its text, so 42 becomes "42".
	 */
	public static VerificationObject parseVerificationObject(Context context, JSONObject jsonObject){

		VerificationObject object = new VerificationObject();

		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}

		try{
			object.setId(jsonObject.getString("id"));
		}catch (Exception e){
		}

		return object;
	}

	/**
	 * Builds a Country from a long id, iso, name and phoneCode. phoneCode is read as text, so a
	 * numeric code such as 44 is stored as "44".
	 */
	public static Country parseCountry(Context context, JSONObject jsonObject){
		Country object = new Country();

		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try{
			object.setIso(jsonObject.getString("iso"));
		}catch (Exception e){
		}
		
		try{
			object.setName(jsonObject.getString("name"));
		}catch (Exception e){
		}
		
		try{
			object.setPhoneCode(jsonObject.getString("phoneCode"));
		}catch (Exception e){
		}

		return object;
	}

	/**
	 * Builds a ShippingOption from an integer type and an optional nested Price. parseProduct
	 * later leaves out any option whose type is -1.
	 */
	public static ShippingOption parseShippingOption(Context context, JSONObject jsonObject){
		ShippingOption object = new ShippingOption();

		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}

		try{
			JSONObject objectJSON = jsonObject.getJSONObject("price");
			if(objectJSON != null){
				Price price = parsePrice(context, objectJSON);
				if(price != null){
					object.setPrice(price);
				}
			}
		}catch (Exception e){
		}

		return object;
	}

	/**
	 * Builds a Price. The amount is read twice so that both the integer and the double form are
	 * filled, and the currency is optional.
	 */
	public static Price parsePrice(Context context, JSONObject jsonObject) {
		Price object = new Price();
		
		try{
			// getInt truncates a fractional amount while getDouble keeps it, so an amount of 12.5
			// gives amount 12 and amountDouble 12.5, and an amount of 7 gives 7 and 7.0. If the
			// key is missing, both keep their defaults.
			object.setAmount(jsonObject.getInt("amount"));
		}catch (Exception e){
		}

		try{
			object.setAmountDouble(jsonObject.getDouble("amount"));
		}catch (Exception e){
		}
		
		try {
			// The currency goes through parseCurrency, whose own media is kept only when it has a
			// non-empty url.
			JSONObject objectJSON = jsonObject.getJSONObject("currencyObject");
			if(objectJSON != null){
				Currency currency = parseCurrency(context, objectJSON);
				if(currency != null){
					object.setCurrencyObject(currency);
				}
			}
		} catch (Exception e) {
		}
		
		return object;
	}

	/**
	 * Builds Statistics from four counts read as longs, then, depending on type, may store the new
	 * object in one of Dalvenia's statistics caches under id. In this class, parseProduct passes 0
	 * with the product id and parseStory passes 3 with the story id.
	 */
	public static Statistics parseStatistics(Context context, JSONObject jsonObject, int type, long id){
		Statistics object = new Statistics();

		try{
			// Each count is read on its own, so a missing numOfViews still lets numOfComments
			// load.
			object.setNumOfLikes(jsonObject.getLong("numOfLikes"));
		}catch (Exception e){
		}
		
		try{
			object.setNumOfSaves(jsonObject.getLong("numOfSaves"));
		}catch (Exception e){
		}
		
		try{
			object.setNumOfViews(jsonObject.getLong("numOfViews"));
		}catch (Exception e){
		}
		
		try{
			object.setNumOfComments(jsonObject.getLong("numOfComments"));
		}catch (Exception e){
		}
		
		// refresh the cached statistics only for ids that are already tracked
		switch (type) {
		// put replaces the cached instance with this new one; code that kept a reference to the
		// old Statistics object does not see the new counts.
		case 0:
			if(Dalvenia.productsStatistics.containsKey(id)){
				Dalvenia.productsStatistics.put(id, object);
			}
			break;
		// Type 3 is the story cache, fed by parseStory with the story's id.
		case 3:
			if(Dalvenia.storiesStatistics.containsKey(id)){
				Dalvenia.storiesStatistics.put(id, object);
			}
			break;
		// Any other type returns the parsed object without touching either cache.
		default:
			break;
		}

		return object;
	}

	/**
	 * Builds a MiniUser: id and type, names, a haveApp flag, a deep link and a rating, plus
	 * optional media, follow state and collected content, each read on its own.
	 */
	public static MiniUser parseMiniUser(Context context, JSONObject jsonObject){
		MiniUser object = new MiniUser();

		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}

		try{
			object.setFirstName(jsonObject.getString("firstName"));
		}catch (Exception e){
		}
		
		try{
			object.setLastName(jsonObject.getString("lastName"));
		}catch (Exception e){
		}
		
		try{
			object.setHaveApp(jsonObject.getInt("haveApp"));
		}catch (Exception e){
		}
		
		try{
			object.setDeepLink(jsonObject.getString("deepLink"));
		}catch (Exception e){
		}

		try{
			// rating is read as a double, so 4.5 is kept exactly and an integer 4 becomes 4.0.
			object.setRating(jsonObject.getDouble("rating"));
		}catch (Exception e){
		}

		try{
			// Media without a url is discarded, so the MiniUser keeps its default media; feed and
			// chat views that show the user's picture see only media that has a url.
			JSONObject objectJSON = jsonObject.getJSONObject("media");
			if(objectJSON != null){
				Media media = parseMedia(context, objectJSON);
				if(media != null && Utilities.isNotEmpty(media.getUrl())){
					object.setMedia(media);
				}
			}
		}catch (Exception e){
		}

		try{
			JSONObject objectJSON = jsonObject.getJSONObject("follow");
			if(objectJSON != null){
				Follow followObject = parseFollow(context, objectJSON);
				if(followObject != null){
					object.setFollow(followObject);
				}
			}
		}catch (Exception e){
		}
		
		try {
			JSONObject objectJSON = jsonObject.getJSONObject("collectedContent");
			if(objectJSON != null){
				CollectedContent collectedContent = parseCollectedContent(context, objectJSON);
				if(collectedContent != null){
					object.setCollectedContent(collectedContent);
				}
			}
		} catch (Exception e) {
		}

		return object;
	}

	/**
	 * Copies five follow values as integers. Each is independent, so a missing isFollowMe still
	 * lets numOfFollowers and numOfFollowing load.
	 */
	public static Follow parseFollow(Context context, JSONObject jsonObject){
		Follow object = new Follow();

		try{
			object.setCanFollow(jsonObject.getInt("canFollow"));
		}catch (Exception e){
		}
		
		try{
			object.setIsFollowTarget(jsonObject.getInt("isFollowTarget"));
		}catch (Exception e){
		}
		
		try{
			object.setIsFollowMe(jsonObject.getInt("isFollowMe"));
		}catch (Exception e){
		}
		
		try{
			object.setNumOfFollowers(jsonObject.getInt("numOfFollowers"));
		}catch (Exception e){
		}
		
		try{
			object.setNumOfFollowing(jsonObject.getInt("numOfFollowing"));
		}catch (Exception e){
		}
		
		return object;
	}

	/**
	 * Builds a Media from url, type, lastUpdated, shape, size, thumbnail and an optional
	 * configuration. It always ends with a lastUpdated value, because a missing or empty one is
	 * filled in from the clock.
	 */
	public static Media parseMedia(Context context, JSONObject jsonObject){
		Media object = new Media();

		try{
			object.setUrl(jsonObject.getString("url"));
		}catch (Exception e){
		}
		
		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}
		
		try{
			// lastUpdated arrives as a number and is stored as text. When the key is missing it
			// stays at the default, and the fallback below fills it.
			object.setLastUpdated(String.valueOf(jsonObject.getLong("lastUpdated")));
		}catch (Exception e){
		}
		
		try{
			object.setShape(jsonObject.getInt("shape"));
		}catch (Exception e){
		}
		
		try{
			object.setHeight(jsonObject.getInt("height"));
		}catch (Exception e){
		}
		
		try{
			object.setWidth(jsonObject.getInt("width"));
		}catch (Exception e){
		}
		
		try{
			object.setThumbnailUrl(jsonObject.getString("thumbnailUrl"));
		}catch (Exception e){
		}

		//set lastUpdated when it is missing
		if(!Utilities.isNotEmpty(object.getLastUpdated())){
			// Runs after the lastUpdated read, so it only fills a missing or empty value. It uses
			// the current time in milliseconds, so the same url parsed at two different times
			// without lastUpdated gets two different values.
			object.setLastUpdated(String.valueOf(System.currentTimeMillis()));
			Utilities.logCat("Fix media lastUpdated");
		}

		try {
			// mediaConfiguration is optional and parsed on its own. Its corner radius, height and
			// width are kept apart from the media's own height and width.
			JSONObject objectJSON = jsonObject.getJSONObject("mediaConfiguration");
			if(objectJSON != null){
				Media.MediaConfiguration mediaConfiguration = parseMediaConfiguration(context, objectJSON);
				if(mediaConfiguration != null){
					object.setMediaConfiguration(mediaConfiguration);
				}
			}
		} catch (Exception e) {
		}

		return object;
	}

	/**
	 * Copies cornerRadius, height and width as integers; each missing key keeps the
	 * configuration's default.
	 */
	public static Media.MediaConfiguration parseMediaConfiguration(Context context, JSONObject jsonObject){
		Media.MediaConfiguration object = new Media.MediaConfiguration();
		
		try{
			object.setCornerRadius(jsonObject.getInt("cornerRadius"));
		}catch (Exception e){
		}
		
		try{
			object.setHeight(jsonObject.getInt("height"));
		}catch (Exception e){
		}
		
		try{
			object.setWidth(jsonObject.getInt("width"));
		}catch (Exception e){
		}

		return object;
	}

	/**
	 * Builds a PaymentAccount from a long id, an integer type, an identifier as text and an
	 * optional Currency.
	 */
	public static PaymentAccount parsePaymentAccount(Context context, JSONObject jsonObject) {
		PaymentAccount object = new PaymentAccount();

		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}
		
		try{
			object.setIdentifier(jsonObject.getString("identifier"));
		}catch (Exception e){
		}
		
		try {
			JSONObject objectJSON = jsonObject.getJSONObject("currency");
			if(objectJSON != null){
				Currency currency = parseCurrency(context, objectJSON);
				if(currency != null){
					object.setCurrency(currency);
				}
			}
		} catch (Exception e) {
		}

		return object;
	}


   /**
    * Builds a MiniCrouton. Background and text colours are stored as the server's strings without
    * checking their format, while duration, typeface and text size are integers.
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
     * Builds a Notification. The flags, text, date, user and media come first; the "object" key is
     * read only afterwards because its expected shape depends on the type.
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
            // The date is numeric on the wire and kept as decimal text.
            notification.setDate(String.valueOf(object.getLong("date")));
        } catch (Exception e) {
        }
        try {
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
            // Media without a url is not attached, so the notification keeps its default media.
            JSONObject mediaObject = object.getJSONObject("media");
            if (mediaObject != null) {
                Media media = ParseUtilities.parseMedia(context, mediaObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl())) {
                    notification.setMedia(media);
                }
            }
        } catch (Exception e) {
        }
        try {
            // Needs the type read above. If type was missing, the Notification's default type
            // decides which case, if any, runs.
            switch (notification.getType()) {
                // Type 0 carries an action object, which is parsed into a NotificationAction with
                // its url and flags.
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

                // Types 2, 4, 5 and 8 carry a bare number in "object", stored boxed as a Long, so
                // 77 becomes 77L. Any other type leaves the object unset, and an "object" of the
                // wrong shape for its type throws and is ignored.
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
     * Builds a MiniNotification: title, body, an integer type and subType, style, badge, sound and
     * vibration flags, optional media, and a typed payload chosen by type and subType.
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
        try {
            // Runs after type and subType are read. Type 0 with subType 1 carries a DeepLink; type
            // 0 with any other subType carries nothing; type 1 carries a ChatRoom. Other types
            // leave the payload unset.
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
            // A failure here is logged, and the MiniNotification is still returned with every
            // field that was read before it.
            Utilities.logCat("parseMiniNotification - object", e);
        }
        return miniNotification;
    }

    /**
     * Copies actionType and useGoogleDocs as integers and url and catchUrl as text, each in its
     * own try.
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
     * Builds a MyColor; the colour value comes from the "colorHex" key as text and is stored
     * unchanged, next to an integer id, a name and optional media.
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
            // Media is attached only when it has a url, so a colour without an image keeps the
            // default media.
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
     * Builds a Category from an integer id, a name, optional media with a url, and an optional
     * MyColor.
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
            // The colour goes through parseMyColor, so its own media follows the same url rule.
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
     * Builds a Review: ids, target type, a publisher MiniUser, a double rating, text, two dates
     * kept as decimal strings and a permission flag.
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
     * Builds a Header from title, subtitle and an optional Filter, which brings its own
     * preferences and place.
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
     * Builds an Order from id, buyer and seller MiniUsers, shipping address and option, items,
     * coupon and total price. createdDate is kept as a long here, unlike the text dates in most
     * other parsers.
     */
    public static Order parseOrder(Context context, JSONObject object) {
        Order order = new Order();
        try {
            order.setId(object.getLong("id"));
        } catch (Exception e) {
        }
        try {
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
        try {
            // Items have no per-element try: one element that is not an object throws out of the
            // loop before setItems, so the order then keeps its default items.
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
     * Builds an OrderItem. The type must be read before the object block because it decides how
     * "object" is parsed.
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
        try {
            JSONObject itemObject = object.getJSONObject("object");
            if (itemObject != null) {
                switch (orderItem.getType()) {
                    // Only type 1 has a parser, which treats the object as a Product; parseProduct
                    // then also updates Dalvenia's saved, liked and statistics state. Any other
                    // type leaves the object unset.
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
     * Builds a Hashtag: id and numOfUses as longs, the official, type and action flags as
     * integers, the name, and media kept only when it has a url.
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
     * Builds a MultiObject, the typed wrapper the feed parsers return. type picks a single object
     * (0) or a list (1 or 2), and dataType picks the parser used on "object". Combinations with no
     * case leave the object unset but still return the wrapper with type, dataType and dataStyle
     * filled.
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
        try {
            // If type or dataType were missing, the MultiObject's defaults decide which branch
            // runs.
            switch (multiObject.getType()) {
                case 0:
                    // For a single object, dataType 0 is a MiniUser, 1 a Product, 2 a Header, 3 a
                    // Place, 4 a Filter, 5 a User, 7 a Comment and 8 a Hashtag.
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

                // Types 1 and 2 share the same list handling. An empty "object" array leaves the
                // object unset rather than storing an empty list.
                case 1:
                case 2:
                    switch (multiObject.getDataType()) {
                        case 1:
                            JSONArray productArray = object.getJSONArray("object");
                            if (productArray != null && productArray.length() > 0) {
                                ArrayList<Product> products = new ArrayList<>();
                                for (int i = 0; i < productArray.length(); i++) {
                                    // Each product has its own try, so one bad element does not
                                    // lose the others.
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
                                        // A failed product element is replaced with an empty
                                        // Product and logged, so the list keeps the length and
                                        // order of the array: three elements with a bad middle one
                                        // give the first product, an empty Product and the third
                                        // product. The mini user and hashtag lists below skip bad
                                        // elements instead.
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
                                    // A bad mini user element is skipped without logging, so this
                                    // list can be shorter than the array.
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

                        // Each array element is a group of stories with a startPosition. Two lists
                        // are built: storiesPreviews gets every group that kept at least one
                        // story, and storyPreviews gets one StoryPreview for each such group.
                        case 6:
                            JSONArray storyArray = object.getJSONArray("object");
                            if (storyArray != null && storyArray.length() > 0) {
                                ArrayList<StoriesPreview> storiesPreviews = new ArrayList<>();
                                ArrayList<StoryPreview> storyPreviews = new ArrayList<>();
                                // parent numbers only the groups whose kept stories all have
                                // action 1, counting from 0 in array order; every other group gets
                                // -1 as its parent position.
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
                                                    // Becomes true only when the stories array has
                                                    // entries, so a group with a missing or empty array
                                                    // never counts. A group whose stories were all
                                                    // dropped is skipped below anyway.
                                                    hasSpamStory = true;
                                                    for (int j = 0; j < storiesArray.length(); j++) {
                                                        JSONObject storyObject1 = storiesArray.getJSONObject(j);
                                                        if (storyObject1 != null) {
                                                            Story story = ParseUtilities.parseStory(context, storyObject1);
                                                            // A story is kept only when its id is not -1;
                                                            // dropped stories do not take part in the action
                                                            // check.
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
                                                // A missing or non-integer startPosition counts as
                                                // 0.
                                                startPosition = storyObject.getInt("startPosition");
                                            } catch (Exception e) {
                                                startPosition = 0;
                                            }
                                            if (stories.size() > 0) {
                                                storiesPreview.setStories(stories);
                                                // An out-of-range start falls back to 0: with three
                                                // kept stories, a startPosition of 5 or -1 becomes
                                                // 0, while 2 stays 2. The range is checked against
                                                // the kept stories, so dropped ids shift which story
                                                // a given position points at.
                                                if (startPosition < 0 || startPosition >= stories.size()) {
                                                    storiesPreview.setStartPosition(0);
                                                } else {
                                                    storiesPreview.setStartPosition(startPosition);
                                                }
                                                storiesPreviews.add(storiesPreview);
                                                // The preview shows the story at the chosen start.
                                                // With groups A (all action 1), B (mixed actions)
                                                // and C (all action 1), the parent positions come
                                                // out as 0, -1 and 1.
                                                storyPreviews.add(new StoryPreview()
                                                        .setStory(stories.get(storiesPreview.getStartPosition()))
                                                        .setParentPosition(hasSpamStory ? parent++ : -1));
                                            }
                                        }
                                    } catch (Exception e) {
                                        // A group that fails is logged and skipped; groups parsed
                                        // before it stay in both lists.
                                        Utilities.logCat("parseMultiObject", e);
                                    }
                                }
                                // Each kept group appended to storiesPreviews and then to
                                // storyPreviews in the same step, so the object and local object
                                // lists stay in step index by index.
                                multiObject.setObject(storiesPreviews);
                                multiObject.setLocalObject(storyPreviews);
                            }
                            break;

                        // Hashtag lists skip bad elements without logging, like the mini user
                        // lists.
                        case 8:
                            JSONArray hashtagArray = object.getJSONArray("object");
                            if (hashtagArray != null && hashtagArray.length() > 0) {
                                ArrayList<Hashtag> hashtags = new ArrayList<>();
                                for (int i = 0; i < hashtagArray.length(); i++) {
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

	/**
	 * Builds a Story and records liked story ids in Dalvenia.storiesLikes. createdDate and
	 * duration are kept as longs, unlike the text dates in most other parsers.
	 */
	public static Story parseStory(Context c, JSONObject o){
		Story story = new Story();
		
		//story id
		try {
			story.setId(o.getLong("id"));
		} catch (Exception e) {}
		
		//story createdDate
		try {
			story.setCreatedDate(o.getLong("createdDate"));
		} catch (Exception e) {}
		
		//story duration
		try {
			story.setDuration(o.getLong("duration"));
		} catch (Exception e) {}
				
		//story statistics
		try {
			// Statistics are read after the id because parseStatistics uses type 3 with this
			// story's id to refresh Dalvenia.storiesStatistics.
			JSONObject arObj = o.getJSONObject("statistics");
			if(arObj != null){
				Statistics statistics = parseStatistics(c, arObj, 3, story.getId());
				if(statistics != null){
					story.setStatistics(statistics);
				}
			}
		}catch(Exception e){}
		
		//story description
		try {
			story.setDescription(o.getString("description"));
		} catch (Exception e) {}
		
		//story deepLink
		try {
			story.setDeepLink(o.getString("deepLink"));
		} catch (Exception e) {}
				
		//story publisher
		try {
			JSONObject arObj = o.getJSONObject("publisher");
			if(arObj != null){
				MiniUser mu = parseMiniUser(c, arObj);
				if(mu != null){
					story.setPublisher(mu);
				}
			}
		}catch(Exception e){}
		
		//story like
		try {
			story.setLike(o.getInt("liked"));
		} catch (Exception e) {}
		
		//story status	
		try {
			story.setStatus(o.getInt("status"));
		} catch (Exception e) {}
		
		//story isSeen	
		try {
			story.setIsSeen(o.getInt("isSeen"));
		} catch (Exception e) {}
		
		//story action
		try {
			// action is the value parseMultiObject checks when numbering story groups; only groups
			// where every kept story has action 1 get a parent position.
			story.setAction(o.getInt("action"));
		} catch (Exception e) {}
		
		//story permission
		try {
			story.setPermission(o.getInt("permission"));
		} catch (Exception e) {}
		
		//story media
		try {
			// Media without a url is not attached, so such a story keeps its default media.
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media me = parseMedia(c, arObj);
				if(me != null && Utilities.isNotEmpty(me.getUrl())){
					story.setMedia(me);
				}
			}
		}catch(Exception e){}
		
		//if user has liked this story remember it in Dalvenia.storiesLikes
		try {
			// Must stay after both the id and the liked blocks, because it reads both. The
			// contains check stops the same id being added twice. This method only ever adds to
			// Dalvenia.storiesLikes. A story that arrives with liked 0 does not remove an id already
			// stored there.
			if(story.getLike() == 1 && !Dalvenia.storiesLikes.contains(story.getId())){
				Dalvenia.storiesLikes.add(story.getId());
			}
		} catch (Exception e) {}
				
		return story;
	}
	
	/**
	 * Builds a StoriesPreview from a stories array and a startPosition. Unlike the story groups in
	 * parseMultiObject, stories are not filtered by id here and the start position is not clamped.
	 */
	public static StoriesPreview parseStoriesPreview(Context c, JSONObject o){
		StoriesPreview storiesPreview = new StoriesPreview();
		
		if(o != null){
			//list of stories
			try {
				JSONArray jsonStories = o.getJSONArray("stories");
				// An empty array, or one where every element fails, leaves the preview's default
				// stories untouched.
				if(jsonStories != null && jsonStories.length() > 0) {
					ArrayList<Story> stories = new ArrayList<Story>();
					for(int i = 0; i < jsonStories.length(); i++) {
						try{
							JSONObject obj = jsonStories.getJSONObject(i);
							if(obj != null) {
								Story story = parseStory(c, obj);
								if(story != null) {
									stories.add(story);
								}
							}
						}catch(Exception e){}
					}
					if(stories.size() > 0) {
						storiesPreview.setStories(stories);
					}
				}
			}catch(Exception e){}
		}
		
		// Sits outside the null guard, so a null argument throws here and is caught, giving a
		// preview with only defaults. The value is stored as given: a startPosition of 7 with two
		// stories is not corrected.
		try {
			storiesPreview.setStartPosition(o.getInt("startPosition"));
		} catch (Exception e) {}
		
		return storiesPreview;
	}
	
	/**
	 * Builds a Comment: ids and dates as longs, target type, permission and liked as integers, a
	 * publisher via parseMiniUser, media kept only with a url, and the text.
	 */
	public static Comment parseComment(Context c, JSONObject o){
		Comment ca = new Comment();
		
		//comment id
		try {
			ca.setId(o.getLong("id"));
		} catch (Exception e) {}
		
		//comment targetId
		try {
			ca.setTargetId(o.getLong("targetId"));
		} catch (Exception e) {}
		
		//comment createdDate
		try {
			ca.setCreatedDate(o.getLong("createdDate"));
		} catch (Exception e) {}
		
		//comment modifiedDate
		try {
			ca.setModifiedDate(o.getLong("modifiedDate"));
		} catch (Exception e) {}
		
		//comment targetType
		try {
			ca.setTargetType(o.getInt("targetType"));
		} catch (Exception e) {}
		
		//comment permission
		try {
			ca.setPermission(o.getInt("permission"));
		} catch (Exception e) {}
		
		//comment like
		try {
			ca.setLike(o.getInt("liked"));
		} catch (Exception e) {}
		
		//comment publisher
		try {
			JSONObject arObj = o.getJSONObject("publisher");
			if(arObj != null){
				MiniUser mu = parseMiniUser(c, arObj);
				if(mu != null){
					ca.setPublisher(mu);
				}
			}
		}catch(Exception e){}
				
		//comment media
		try {
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media me = parseMedia(c, arObj);
				if(me != null && Utilities.isNotEmpty(me.getUrl())){
					ca.setMedia(me);
				}
			}
		}catch(Exception e){}
		
		//comment text
		try {
			ca.setText(o.getString("text"));
		} catch (Exception e) {}
		
		return ca;
	}
	
	/**
	 * Returns Object[server time (String), chat rooms (ArrayList of ChatRoom),
	 * 		   badge (int), page size (int)]
	 */
	public static Object[] parseChatRooms(Context c, String response){		
		// Every slot has a default: time null, rooms null, badge 0 and pageSize 10. An empty
		// response, or one that is not valid JSON, returns exactly those defaults.
		String time = null;
		ArrayList<ChatRoom> chatRooms = null;
		int badge = 0;
		int pageSize = 10;
		// Start time for the elapsed milliseconds logged at the end of the method.
		long startTime = System.currentTimeMillis();
		if(Utilities.isNotEmpty(response)){			
			try{				
				JSONObject object = new JSONObject(response);
				//add the server time
				try {
					time = String.valueOf(object.getLong("serverTime"));
				}catch(Exception e) {}
				//add the pageSize
				try {
					// pageSize stays 10 when the key is missing or not an integer.
					pageSize = (object.getInt("pageSize"));
				}catch(Exception e) {}
				
				JSONObject model = null;
				try {
					// A missing model is logged and leaves the rooms and badge at their defaults,
					// while the time and pageSize already read are kept.
					model = object.getJSONObject("model");
				}catch (Exception e) {
					Utilities.logCat("parseChatRooms", e);
				}
				if(model != null){
					try{
						JSONArray arObj = model.getJSONArray("chatRooms");
						// The list is created only for a non-empty array, so an empty page is
						// reported as null rather than as an empty list.
						if(arObj != null && arObj.length() > 0) {
							chatRooms = new ArrayList<ChatRoom>();
							for(int i = 0; i < arObj.length(); i++) {
								// Each room has its own try; a bad element is skipped, so the list
								// can be shorter than the array.
								try{
									JSONObject obj = arObj.getJSONObject(i);
									if(obj != null) {
										ChatRoom chatRoom = parseChatRoom(c, obj);
										if(chatRoom != null) {
											chatRooms.add(chatRoom);
										}
									}
								}catch(Exception e){}
							}
						}
					}catch(Exception e){}
					
					try {
						// badge is read from the model, not the top level, so it also stays 0 when
						// the model is missing.
						badge = model.getInt("badge");
					}catch(Exception e) {}
				}
			}catch(Exception e){
				Utilities.logCat("parseChatRooms", e);
			}
		}
		
		long endTime = System.currentTimeMillis();
		// Logs the elapsed time of the whole parse, including the nested room parsing.
		Utilities.logCat("parseChatRooms time in millis: " + (endTime - startTime));
		return new Object[]{time, chatRooms, badge, pageSize};
	}
	
	/**
	 * Returns Object[server time (String), notifications (ArrayList of Notification),
	 * 		   badge (int), page size (int)]
	 */
	public static Object[] parseGetNotifications(Context c, String response){		
		// Same layout and defaults as parseChatRooms, with notifications in place of rooms: null
		// time, null list, badge 0 and pageSize 10.
		String time = null;
		ArrayList<Notification> notifications = null;
		int badge = 0;
		int pageSize = 10;
		long startTime = System.currentTimeMillis();
		if(Utilities.isNotEmpty(response)){			
			try{				
				JSONObject object = new JSONObject(response);
				//add the server time
				try {
					time = String.valueOf(object.getLong("serverTime"));
				}catch(Exception e) {}
				//add the pageSize
				try {
					pageSize = (object.getInt("pageSize"));
				}catch(Exception e) {}
				
				JSONObject model = null;
				try {
					model = object.getJSONObject("model");
				}catch (Exception e) {
					Utilities.logCat("parseGetNotifications", e);
				}
				if(model != null){
					try{
						// An empty or missing notifications array leaves the list null. Each
						// notification goes through parseNotification, whose payload depends on
						// its type.
						JSONArray arObj = model.getJSONArray("notifications");
						if(arObj != null && arObj.length() > 0) {
							notifications = new ArrayList<Notification>();
							for(int i = 0; i < arObj.length(); i++) {
								try{
									JSONObject obj = arObj.getJSONObject(i);
									if(obj != null) {
										Notification notif = parseNotification(c, obj);
										if(notif != null) {
											notifications.add(notif);
										}
									}
								}catch(Exception e){}
							}
						}
					}catch(Exception e){}
					
					try {
						badge = model.getInt("badge");
					}catch(Exception e) {}
				}
			}catch(Exception e){
				Utilities.logCat("parseGetNotifications", e);
			}
		}
		
		long endTime = System.currentTimeMillis();
		Utilities.logCat("parseGetNotifications time in millis: " + (endTime - startTime));
		return new Object[]{time, notifications, badge, pageSize};
	}
	
	/**
	 * Builds a ChatRoom from id, media with a url, title, details, miniUserId, last message,
	 * unread count, multi-room and hide-details flags, and parent id and type.
	 */
	public static ChatRoom parseChatRoom(Context c, JSONObject o){
		ChatRoom chatRoom = new ChatRoom();
		
		//chatRoom id
		try {
			chatRoom.setId(o.getLong("id"));
		} catch (Exception e) {}
		
		//chatRoom media
		try {
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media media = parseMedia(c, arObj);
				if(media != null && Utilities.isNotEmpty(media.getUrl())){
					chatRoom.setMedia(media);
				}
			}
		}catch(Exception e){}
		
		//chatRoom title
		try {
			chatRoom.setTitle(o.getString("title"));
		} catch (Exception e) {}
		
		//chatRoom details
		try {
			chatRoom.setDetails(o.getString("details"));
		} catch (Exception e) {}
		
		//chatRoom miniUserId
		try {
			chatRoom.setMiniUserId(o.getLong("miniUserId"));
		} catch (Exception e) {}
		
		//chatRoom lastMessage
		try{
			// The last message goes through parseMessage, which keeps its media even without a
			// url.
			JSONObject arObj = o.getJSONObject("lastMessage");
			if(arObj != null){
				Message message = parseMessage(c, arObj);
				if(message != null){
					chatRoom.setLastMessage(message);
				}
			}
		}catch(Exception e){}
		
		//chatRoom unreadMessages
		try {
			chatRoom.setUnreadMessages(o.getInt("unreadMessages"));
		} catch (Exception e) {}
		
		//chatRoom isMultiChatRoom
		try {
			chatRoom.setIsMultiChatRoom(o.getInt("isMultiChatRoom"));
		} catch (Exception e) {}
				
		//chatRoom hideDetails
		try {
			chatRoom.setHideDetails(o.getInt("hideDetails"));
		} catch (Exception e) {}
		
		//chatRoom parentId
		try {
			chatRoom.setParentId(o.getLong("parentId"));
		} catch (Exception e) {}
		
		//chatRoom parentType
		try {
			chatRoom.setParentType(o.getInt("parentType"));
		} catch (Exception e) {}
		
		return chatRoom;
	}
	
	/**
	 * Builds a Message: id, status, type, text, a date kept as text, a MiniUser and media.
	 * chatRoomId is read as an int here, and the media is attached even without a url, unlike most
	 * other parsers.
	 */
	public static Message parseMessage(Context c, JSONObject o){
		Message message = new Message();
		
		//message id
		try {
			message.setId(o.getLong("id"));
		} catch (Exception e) {}
		
		//message status
		try {
			message.setStatus(o.getInt("status"));
		} catch (Exception e) {}
		
		//message chatRoomId
		try {
			message.setChatRoomId(o.getInt("chatRoomId"));
		} catch (Exception e) {}
		
		//message type
		try {
			message.setType(o.getInt("type"));
		} catch (Exception e) {}
		
		//message text
		try {
			message.setText(o.getString("text"));
		} catch (Exception e) {}
		
		//message date
		try {
			// The date is numeric on the wire and kept as decimal text.
			message.setDate(String.valueOf(o.getLong("date")));
		} catch (Exception e) {}
		
		//message miniUser
		try {
			JSONObject arObj = o.getJSONObject("miniUser");
			if(arObj != null){
				MiniUser mu = parseMiniUser(c, arObj);
				if(mu != null){
					message.setMiniUser(mu);
				}
			}
		}catch(Exception e){}
		
		//message media
		try {
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media media = parseMedia(c, arObj);
				if(media != null){
					message.setMedia(media);
				}
			}
		}catch(Exception e){}
		
		return message;
	}
	
	/**
	 * Builds a Configuration of server-sent limits, regex patterns, urls and flags. Each key is
	 * independent, so a missing regex leaves the Configuration default and does not affect the
	 * limits.
	 */
	public static Configuration parseConfiguration(Context c, JSONObject o){
		Configuration cnf = new Configuration();
		
		//titleLength
		try {
			// Length limits arrive as integers. Each maximum and minimum is read on its own, and
			// their relationship is not checked here.
			cnf.setTitleLength(o.getInt("titleLength"));
		} catch (Exception e) {}
		
		//descriptionLength
		try {
			cnf.setDescriptionLength(o.getInt("descriptionLength"));
		} catch (Exception e) {}
		
		//aboutMeLength
		try {
			cnf.setAboutMeLength(o.getInt("aboutMeLength"));
		} catch (Exception e) {}
		
		//reviewLength
		try {
			cnf.setReviewLength(o.getInt("reviewLength"));
		} catch (Exception e) {}
		
		//minTitleLength
		try {
			cnf.setMinTitleLength(o.getInt("minTitleLength"));
		} catch (Exception e) {}
		
		//minDescriptionLength
		try {
			cnf.setMinDescriptionLength(o.getInt("minDescriptionLength"));
		} catch (Exception e) {}
		
		//minAboutMeLength
		try {
			cnf.setMinAboutMeLength(o.getInt("minAboutMeLength"));
		} catch (Exception e) {}
		
		//minReviewLength
		try {
			cnf.setMinReviewLength(o.getInt("minReviewLength"));
		} catch (Exception e) {}
		
		//useFacebookImageUrl
		try {
			cnf.setUseFacebookImageUrl(o.getInt("useFacebookImageUrl"));
		} catch (Exception e) {}
		
		//facebookImageUrlLeft
		try {
			cnf.setFacebookImageUrlLeft(o.getString("facebookImageUrlLeft"));
		} catch (Exception e) {}
		
		//facebookImageUrlRight
		try {
			cnf.setFacebookImageUrlRight(o.getString("facebookImageUrlRight"));
		} catch (Exception e) {}
		
		//imageSizeKBCeiling
		try {
			// imageSizeKBCeiling, scales, multiplying and the pixel limits below are integers
			// copied as sent.
			cnf.setImageSizeKBCeiling(o.getInt("imageSizeKBCeiling"));
		} catch (Exception e) {}
		
		//scales
		try {
			cnf.setScales(o.getInt("scales"));
		} catch (Exception e) {}
		
		//multiplying
		try {
			cnf.setMultiplying(o.getInt("multiplying"));
		} catch (Exception e) {}
		
		//preferencesMinPrice
		try {
			cnf.setPreferencesMinPrice(o.getInt("preferencesMinPrice"));
		} catch (Exception e) {}
		
		//preferencesMaxPrice
		try {
			cnf.setPreferencesMaxPrice(o.getInt("preferencesMaxPrice"));
		} catch (Exception e) {}
		
		//maxHeightPx
		try {
			cnf.setMaxHeightPx(o.getInt("maxHeightPx"));
		} catch (Exception e) {}
		
		//maxWidthPx
		try {
			cnf.setMaxWidthPx(o.getInt("maxWidthPx"));
		} catch (Exception e) {}
		
		//maxSquarePx
		try {
			cnf.setMaxSquarePx(o.getInt("maxSquarePx"));
		} catch (Exception e) {}
		
		//shootingTipsUrl
		try {
			cnf.setShootingTipsUrl(o.getString("shootingTipsUrl"));
		} catch (Exception e) {}
		
		//minRadiusFix
		try {
			cnf.setMinRadiusFix(o.getInt("minRadiusFix"));
		} catch (Exception e) {}
		
		//maxRadiusFix
		try {
			cnf.setMaxRadiusFix(o.getInt("maxRadiusFix"));
		} catch (Exception e) {}
		
		//maxCustomTabLength
		try {
			cnf.setMaxCustomTabLength(o.getInt("maxCustomTabLength"));
		} catch (Exception e) {}
		
		//maxHashtagsInTextBox
		try {
			cnf.setMaxHashtagsInTextBox(o.getInt("maxHashtagsInTextBox"));
		} catch (Exception e) {}
		
		//canMessageSeller
		try {
			cnf.setCanMessageSeller(o.getInt("canMessageSeller"));
		} catch (Exception e) {}
				
		//canMessageAsideBuySeller
		try {
			cnf.setCanMessageAsideBuySeller(o.getInt("canMessageAsideBuySeller"));
		} catch (Exception e) {}
		
		//canMessageWakeUpSeller
		try {
			cnf.setCanMessageWakeUpSeller(o.getInt("canMessageWakeUpSeller"));
		} catch (Exception e) {}
		
		//phoneNumberRegex
		try {
			// Regex patterns are stored as text without being compiled, so a malformed pattern is
			// not detected while parsing.
			cnf.setPhoneNumberRegex(o.getString("phoneNumberRegex"));
		} catch (Exception e) {}
		
		//smsCodeRegex
		try {
			cnf.setSmsCodeRegex(o.getString("smsCodeRegex"));
		} catch (Exception e) {}
		
		//firstNameRegex
		try {
			cnf.setFirstNameRegex(o.getString("firstNameRegex"));
		} catch (Exception e) {}
		
		//lastNameRegex
		try {
			cnf.setLastNameRegex(o.getString("lastNameRegex"));
		} catch (Exception e) {}
		
		//emailRegex
		try {
			cnf.setEmailRegex(o.getString("emailRegex"));
		} catch (Exception e) {}
		
		//requiredUserImage
		try {
			cnf.setRequiredUserImage(o.getInt("requiredUserImage"));
		} catch (Exception e) {}
		
		//numOfCouponShows
		try {
			cnf.setNumOfCouponShows(o.getInt("numOfCouponShows"));
		} catch (Exception e) {}
		
		//payPalMinPurchase
		try {
			// The PayPal bounds are full Price objects, each with integer and double amounts and
			// an optional currency; either can be missing without affecting the other.
			JSONObject obj = o.getJSONObject("payPalMinPurchasePrice");
			if(obj != null){
				Price price = parsePrice(c, obj);
				if(price != null){
					cnf.setPayPalMinPurchasePrice(price);
				}
			}
		} catch (Exception e) {}
		
				
		//payPalMaxPurchase
		try {
			JSONObject obj = o.getJSONObject("payPalMaxPurchasePrice");
			if(obj != null){
				Price price = parsePrice(c, obj);
				if(price != null){
					cnf.setPayPalMaxPurchasePrice(price);
				}
			}
		}catch(Exception e){}
		
		return cnf;
	}
	
	/**
	 * Builds Preferences: minimum and maximum price and sell and rent flags as integers, plus four
	 * integer sets for sizes, categories, colours and conditions.
	 */
	public static Preferences parsePreferences(Context c, JSONObject o){
		Preferences p = new Preferences();
		
		//minPrice
		try {
			// minPrice and maxPrice are copied independently; a minimum above the maximum is not
			// corrected here.
			p.setMinPrice(o.getInt("minPrice"));
		} catch (Exception e) {}
		
		//maxPrice
		try {
			p.setMaxPrice(o.getInt("maxPrice"));
		} catch (Exception e) {}
		
		//isSell
		try {
			p.setIsSell(o.getInt("isSell"));
		} catch (Exception e) {}
		
		//isRent
		try {
			p.setIsRent(o.getInt("isRent"));
		} catch (Exception e) {}
				
		//sizes
		try {
			JSONArray jArray = o.getJSONArray("sizes");			
			if(jArray != null && jArray.length() > 0) {
				// A TreeSet keeps the sizes sorted and without duplicates, so [3, 1, 3] becomes
				// {1, 3}. A non-integer entry is skipped; if all entries fail, an empty set is
				// still stored.
				TreeSet<Integer> sizes = new TreeSet<Integer>();
				for(int i = 0; i < jArray.length(); i++) {
					try{
						sizes.add(jArray.getInt(i));
					}catch(Exception e){}
				}
				p.setSizes(sizes);
			}
		}catch(Exception e){}
		
		//categories
		try {
			JSONArray jArray = o.getJSONArray("categories");			
			if(jArray != null && jArray.length() > 0) {
				// Categories follow the same rule: sorted, duplicates merged, bad entries skipped.
				TreeSet<Integer> categories = new TreeSet<Integer>();
				for(int i = 0; i < jArray.length(); i++) {
					try{
						categories.add(jArray.getInt(i));
					}catch(Exception e){}
				}
				p.setCategories(categories);
			}
		}catch(Exception e){}
		
		//colors
		try {
			JSONArray jArray = o.getJSONArray("colors");			
			if(jArray != null && jArray.length() > 0) {
				// Colours follow the same sorted, de-duplicated rule.
				TreeSet<Integer> colors = new TreeSet<Integer>();
				for(int i = 0; i < jArray.length(); i++) {
					try{
						colors.add(jArray.getInt(i));
					}catch(Exception e){}
				}
				p.setColors(colors);
			}
		}catch(Exception e){}
		
		//conditions
		try {
			JSONArray jArray = o.getJSONArray("conditions");			
			if(jArray != null && jArray.length() > 0) {
				// Conditions follow the same sorted, de-duplicated rule.
				TreeSet<Integer> conditions = new TreeSet<Integer>();
				for(int i = 0; i < jArray.length(); i++) {
					try{
						conditions.add(jArray.getInt(i));
					}catch(Exception e){}
				}
				p.setConditions(conditions);
			}
		}catch(Exception e){}
		
		return p;
	}
	
	/**
	 * Builds a Filter: query as an integer, title, and optional product preferences and place.
	 */
	public static Filter parseFilter(Context c, JSONObject o){
		Filter f = new Filter();
		
		//query
		try {
			f.setQuery(o.getInt("query"));
		} catch (Exception e) {}
		
		//title
		try {
			f.setTitle(o.getString("title"));
		} catch (Exception e) {}
		
		//productPreferences
		try {
			JSONObject obj = o.getJSONObject("productPreferences");
			if(obj != null){
				Preferences pr = parsePreferences(c, obj);
				if(pr != null){
					f.setPreferences(pr);
				}
			}
		}catch(Exception e){}
		
		//productPlace
		try {
			JSONObject obj = o.getJSONObject("productPlace");
			if(obj != null){
				Place pl = parsePlace(c, obj);
				if(pl != null){
					f.setPlace(pl);
				}
			}
		}catch(Exception e){}
		
		return f;
	}
	
	/**
	 * Builds a Place. The coordinates are doubles, each read in its own try, so one can load
	 * without the other.
	 */
	public static Place parsePlace(Context c, JSONObject o){
		Place place = new Place();
		
		//place id
		try {
			place.setId(o.getLong("id"));
		} catch (Exception e) {}
		
		//place type
		try {
			place.setType(o.getInt("type"));
		} catch (Exception e) {}
		
		//place shortDescription
		try {
			place.setShortDescription(o.getString("shortDescription"));
		}catch(Exception e) {}
		
		//place longDescription
		try {
			place.setLongDescription(o.getString("longDescription"));
		}catch(Exception e) {}
		
		//place longitude
		try {
			place.setLongitude(o.getDouble("longitude"));
		}catch(Exception e) {}
		
		//place latitude
		try {
			place.setLatitude(o.getDouble("latitude"));
		}catch(Exception e) {}
		
		//place serverCallback
		try {
			// serverCallback is stored as text exactly as sent.
			place.setServerCallback(o.getString("serverCallback"));
		}catch(Exception e) {}
		
		//media
		try {
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media me = parseMedia(c, arObj);
				if(me != null && Utilities.isNotEmpty(me.getUrl())){
					place.setMedia(me);
				}
			}
		}catch(Exception e){}
		
		return place;
	}

    /**
     * Builds an AppDialog from visibility and behaviour flags, texts, a server callback and
     * optional media. Every key is read in its own one-line try, so each failure is ignored on its
     * own.
     */
    public static AppDialog parseAppDialog(Context context, JSONObject object)
    {
        AppDialog dialog = new AppDialog();

        try { dialog.setIsButtonVisible(object.getInt("isButtonVisible")); } catch (Exception e){}
        try { dialog.setIsCheckboxVisible(object.getInt("isCheckboxVisible")); } catch (Exception e){}
        try { dialog.setCanCloseDialog(object.getInt("canCloseDialog")); } catch (Exception e){}
        try { dialog.setButtonStyle(object.getInt("buttonStyle")); } catch (Exception e){}
        try { dialog.setCallServer(object.getInt("callServer")); } catch (Exception e){}
        try { dialog.setGravity(object.getInt("gravity")); } catch (Exception e){}
        try { dialog.setTitle(object.getString("title")); } catch (Exception e){}
        try { dialog.setDescription(object.getString("description")); } catch (Exception e){}
        try { dialog.setButtonText(object.getString("buttonText")); } catch (Exception e){}
        try { dialog.setCheckboxText(object.getString("checkboxText")); } catch (Exception e){}
        try { dialog.setServerCallback(object.getString("serverCallback")); } catch (Exception e){}
        try
        {
            JSONObject jsonObject = object.getJSONObject("media");
            if (jsonObject != null)
            {
                Media media = parseMedia(context, jsonObject);
                // Media is only kept when it has a url
                if (media != null && Utilities.isNotEmpty(media.getUrl()))
                {
                    dialog.setMedia(media);
                }
            }
        }
        catch (Exception e){}

        return dialog;
    }

    /**
     * Builds a Currency: integer id, double rate, description, sign and media with a url. A
     * missing rate leaves the Currency's default rate.
     */
    public static Currency parseCurrency(Context context, JSONObject object)
    {
        Currency currency = new Currency();

        try { currency.setId(object.getInt("id")); } catch (Exception e){}
        try { currency.setRate(object.getDouble("rate")); } catch (Exception e){}
        try { currency.setDescription(object.getString("description")); } catch (Exception e){}
        try { currency.setSign(object.getString("sign")); } catch (Exception e){}
        try
        {
            JSONObject jsonObject = object.getJSONObject("media");
            if (jsonObject != null)
            {
                Media media = parseMedia(context, jsonObject);
                if (media != null && Utilities.isNotEmpty(media.getUrl()))
                {
                    currency.setMedia(media);
                }
            }
        }
        catch (Exception e){}

        return currency;
    }

    /**
     * Builds a DeepLink; actionType, targetType and targetId are read with getInt, so a decimal
     * target id would be truncated toward zero.
     */
    public static DeepLink parseDeepLink(Context context, JSONObject object)
    {
        DeepLink link = new DeepLink();

        try { link.setActionType(object.getInt("actionType")); } catch (Exception e){}
        try { link.setTargetType(object.getInt("targetType")); } catch (Exception e){}
        try { link.setTargetId(object.getInt("targetId")); } catch (Exception e){}
        try { link.setLink(object.getString("link")); } catch (Exception e){}

        return link;
    }

    /**
     * Builds an Agreement. lastUpdated is an integer here, not the decimal text that Media uses.
     */
    public static Agreement parseAgreement(Context context, JSONObject object)
    {
        Agreement agreement = new Agreement();

        try { agreement.setType(object.getInt("type")); } catch (Exception e){}
        try { agreement.setUrl(object.getString("url")); } catch (Exception e){}
        try { agreement.setName(object.getString("name")); } catch (Exception e){}
        try { agreement.setDescription(object.getString("description")); } catch (Exception e){}
        try { agreement.setLastUpdated(object.getInt("lastUpdated")); } catch (Exception e){}

        return agreement;
    }

    /**
     * Builds a Badge from an integer type and count.
     */
    public static Badge parseBadge(Context context, JSONObject object)
    {
        Badge badge = new Badge();

        try { badge.setType(object.getInt("type")); } catch (Exception e){}
        try { badge.setCount(object.getInt("count")); } catch (Exception e){}

        return badge;
    }

    /**
     * Builds a PaymentMethodConfig. The type is read first because it decides whether "object" is
     * parsed.
     */
    public static PaymentMethodConfig parsePaymentMethodConfig(Context context, JSONObject object)
    {
        PaymentMethodConfig config = new PaymentMethodConfig();

        try { config.setType(object.getInt("type")); } catch (Exception e){}
        try
        {
            // Type 2 carries a PayPal web configuration
            if (config.getType() == 2)
            {
                // Any other type leaves the config's object unset even when the response includes
                // one.
                JSONObject jsonObject = object.getJSONObject("object");
                if (jsonObject != null)
                {
                    PayPalWebConfig payPalWebConfig = parsePayPalWebConfig(context, jsonObject);
                    if (payPalWebConfig != null)
                    {
                        config.setObject(payPalWebConfig);
                    }
                }
            }
        }
        catch (Exception e){}

        return config;
    }

    /**
     * Builds a PayPalWebConfig: the start url, the success and error urls, and a temporary order
     * id, all as text.
     */
    public static PayPalWebConfig parsePayPalWebConfig(Context context, JSONObject object)
    {
        PayPalWebConfig config = new PayPalWebConfig();

        try { config.setUrl(object.getString("url")); } catch (Exception e){}
        try { config.setSuccessUrl(object.getString("successUrl")); } catch (Exception e){}
        try { config.setErrorUrl(object.getString("errorUrl")); } catch (Exception e){}
        try { config.setTempOrderId(object.getString("tempOrderId")); } catch (Exception e){}

        return config;
    }

    /**
     * Builds a BundleShipping from an integer type and selected flag, plus title and description.
     */
    public static BundleShipping parseBundleShipping(Context context, JSONObject object)
    {
        BundleShipping shipping = new BundleShipping();

        try { shipping.setType(object.getInt("type")); } catch (Exception e){}
        try { shipping.setSelected(object.getInt("selected")); } catch (Exception e){}
        try { shipping.setTitle(object.getString("title")); } catch (Exception e){}
        try { shipping.setDescription(object.getString("description")); } catch (Exception e){}

        return shipping;
    }

    /**
     * Builds a SupervisorOption from its text and a server callback string.
     */
    public static SupervisorOption parseSupervisorOption(Context context, JSONObject object)
    {
        SupervisorOption option = new SupervisorOption();

        try { option.setText(object.getString("text")); } catch (Exception e){}
        try { option.setServerCallback(object.getString("serverCallback")); } catch (Exception e){}

        return option;
    }

    /**
     * Parses the start-up response into a Map. Keys are present only when their value was read:
     * status and appDialogCallback from the top level, then from the model the url and email
     * strings, unsignedAgreements as a List of Agreement, configuration, user and country.
     */
    public static Map<String, Object> parseOnStartUp(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();
        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                // If the text is not valid JSON, object stays null; every read below then throws
                // and is caught, so the map comes back empty.
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseOnStartUp", e); }

            // status is stored as a boxed Integer and appDialogCallback as text.
            try { map.put("status", object.getInt("status")); } catch (Exception e) {}
            try { map.put("appDialogCallback", object.getString("appDialogCallback")); } catch (Exception e) {}

            try
            {
                JSONObject jsonObj = object.getJSONObject("model");
                if (jsonObj != null)
                {
                    try { map.put("termsUrl", jsonObj.getString("termsUrl")); } catch (Exception e) {}
                    try { map.put("storeUrl", jsonObj.getString("storeUrl")); } catch (Exception e) {}
                    try { map.put("infoEmail", jsonObj.getString("infoEmail")); } catch (Exception e) {}
                    try { map.put("gettingPaidAndFeesUrl", jsonObj.getString("gettingPaidAndFeesUrl")); } catch (Exception e) {}
                    try { map.put("privacyPolicyUrl", jsonObj.getString("privacyPolicyUrl")); } catch (Exception e) {}
                    try { map.put("faqUrl", jsonObj.getString("faqUrl")); } catch (Exception e) {}
                    try { map.put("becomeSellerUrl", jsonObj.getString("becomeSellerUrl")); } catch (Exception e) {}
                    try
                    {
                        JSONArray jsonArray = jsonObj.getJSONArray("unsignedAgreements");
                        // The agreements entry is put only when the array has elements, so an
                        // empty array gives no key rather than an empty list. Each element has its
                        // own try.
                        if (jsonArray != null && jsonArray.length() > 0)
                        {
                            List<Agreement> list = new ArrayList<Agreement>();
                            for (int i = 0; i < jsonArray.length(); i++)
                            {
                                try
                                {
                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    if (obj != null)
                                    {
                                        Agreement agreement = parseAgreement(context, obj);
                                        if (agreement != null)
                                        {
                                            list.add(agreement);
                                        }
                                    }
                                }
                                catch (Exception e){}
                            }
                            map.put("unsignedAgreements", list);
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        JSONObject jObj = jsonObj.getJSONObject("configuration");
                        if (jObj != null)
                        {
                            // configuration, user and country each come from their own parser and
                            // are put directly; a missing key leaves that entry out of the map.
                            map.put("configuration", parseConfiguration(context, jObj));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        JSONObject jObj = jsonObj.getJSONObject("user");
                        if (jObj != null)
                        {
                            map.put("user", parseUser(context, jObj));
                        }
                    }
                    catch (Exception e) {}
                    try
                    {
                        JSONObject jObj = jsonObj.getJSONObject("country");
                        if (jObj != null)
                        {
                            map.put("country", parseCountry(context, jObj));
                        }
                    }
                    catch (Exception e) {}

                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        // Logs the elapsed time of the whole start-up parse.
        Utilities.logCat("parseOnStartUp time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Parses a set-user response into a Map with status and, when model.user exists, the parsed
     * User.
     */
    public static Map<String, Object> parseSetUser(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetUser", e); }

            try { map.put("status", object.getInt("status")); } catch (Exception e) {}

            try
            {
                JSONObject jsonObj = object.getJSONObject("model");
                if (jsonObj != null)
                {
                    // The user is read inside the same try as the model, so a missing user leaves
                    // no "user" key while status is already stored.
                    JSONObject jObj = jsonObj.getJSONObject("user");
                    if (jObj != null)
                    {
                        map.put("user", parseUser(context, jObj));
                    }
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetUser time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Parses a product page into an array of serverTime, products, pageSize and isFilterActive.
     * Defaults are a null time, a null list, a pageSize of 10 and isFilterActive 0.
     */
    public static Object[] parseGetProducts(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        String serverTime = null;
        List<Product> products = null;
        int pageSize = 10;
        int isFilterActive = 0;

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseGetProducts", e); }

            // These reads run even when object is null; the resulting exception is caught and the
            // defaults stay.
            try { serverTime = String.valueOf(object.getLong("serverTime")); } catch (Exception e) {}
            try { pageSize = object.getInt("pageSize"); } catch (Exception e) {}

            if (object != null)
            {
                try
                {
                    JSONObject jsonObject = object.getJSONObject("model");
                    if (jsonObject != null)
                    {
                        // isFilterActive comes from the model, so a missing model leaves it 0.
                        try { isFilterActive = jsonObject.getInt("isFilterActive"); } catch (Exception e) {}
                        try
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("products");
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                // The list is created only for a non-empty array. Each product is
                                // parsed in its own try, and parseProduct also updates Dalvenia's
                                // saved, liked and statistics state.
                                products = new ArrayList<Product>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj != null)
                                        {
                                            Product product = parseProduct(context, obj);
                                            if (product != null)
                                            {
                                                products.add(product);
                                            }
                                        }
                                    }
                                    catch (Exception e){}
                                }
                            }
                        }
                        catch (Exception e) { Utilities.logCat("parseGetProducts", e); }
                    }
                }
                catch (Exception e) { Utilities.logCat("parseGetProducts", e); }
            }
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetProducts time in millis: " + (finishTime - startTime));
        return new Object[]{serverTime, products, pageSize, isFilterActive};
    }

    /**
     * Parses a set-product response into a Map with status as an Integer and productId as a Long,
     * each only when present.
     */
    public static Map<String, Object> parseSetProduct(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetProduct", e); }

            try
            {
                map.put("status", object.getInt("status"));
            }
            catch (Exception e) {}

            try
            {
                JSONObject jsonObject = object.getJSONObject("model");
                if (jsonObject != null)
                {
                    // productId sits under model; a missing model or productId leaves the key out,
                    // while status stays.
                    map.put("productId", jsonObject.getLong("productId"));
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetProduct time in millis: " + (finishTime - startTime));
        return map;
    }



    /**
     * Parses the categories response into a one-element array holding a List of Category, or null
     * when the response, the model or the array is missing or empty.
     */
    public static Object[] parseGetCategories(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        List<Category> categories = null;

        if (Utilities.isNotEmpty(result))
        {
            try
            {
                JSONObject object = new JSONObject(result);

                try
                {
                    JSONObject jsonObject = object.getJSONObject("model");
                    if (jsonObject != null)
                    {
                        try
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("categories");
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                categories = new ArrayList<Category>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj != null)
                                        {
                                            // Each category goes through parseCategory, which
                                            // brings its media and colour; a bad element is
                                            // skipped.
                                            Category category = parseCategory(context, obj);
                                            if (category != null)
                                            {
                                                categories.add(category);
                                            }
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                        catch (Exception e) { Utilities.logCat("parseGetCategories", e); }
                    }
                }
                catch (Exception e) { Utilities.logCat("parseGetCategories", e); }
            }
            catch (Exception e) { Utilities.logCat("parseGetCategories", e); }
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetCategories time in millis: " + (finishTime - startTime));
        return new Object[]{categories};
    }

    /**
     * The same shape as parseGetCategories, for colours built by parseMyColor.
     */
    public static Object[] parseGetColors(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        List<MyColor> colors = null;

        if (Utilities.isNotEmpty(result))
        {
            try
            {
                JSONObject object = new JSONObject(result);

                try
                {
                    JSONObject jsonObject = object.getJSONObject("model");
                    if (jsonObject != null)
                    {
                        try
                        {
                            JSONArray jsonArray = jsonObject.getJSONArray("colors");
                            if (jsonArray != null && jsonArray.length() > 0)
                            {
                                colors = new ArrayList<MyColor>();
                                for (int i = 0; i < jsonArray.length(); i++)
                                {
                                    try
                                    {
                                        JSONObject obj = jsonArray.getJSONObject(i);
                                        if (obj != null)
                                        {
                                            MyColor color = parseMyColor(context, obj);
                                            if (color != null)
                                            {
                                                colors.add(color);
                                            }
                                        }
                                    }
                                    catch (Exception e) {}
                                }
                            }
                        }
                        catch (Exception e) { Utilities.logCat("parseGetColors", e); }
                    }
                }
                catch (Exception e) { Utilities.logCat("parseGetColors", e); }
            }
            catch (Exception e) { Utilities.logCat("parseGetColors", e); }
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetColors time in millis: " + (finishTime - startTime));
        return new Object[]{colors};
    }

    /**
     * Parses a single-product response into an array of serverTime and product; the product is
     * null when model.product is missing.
     */
    public static Object[] parseGetProduct(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        String serverTime = null;
        Product product = null;

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseGetProduct", e); }

            try
            {
                serverTime = String.valueOf(object.getLong("serverTime"));
            }
            catch (Exception e) {}

            try
            {
                JSONObject jsonObj = object.getJSONObject("model");
                if (jsonObj != null)
                {
                    JSONObject jsonObject = jsonObj.getJSONObject("product");
                    if (jsonObject != null)
                    {
                        // parseProduct updates shared Dalvenia state as well as returning the
                        // product.
                        product = parseProduct(context, jsonObject);
                    }
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetProduct time in millis: " + (finishTime - startTime));
        return new Object[]{serverTime, product};
    }

    /**
     * Reads only the status of a set-action response; the map is empty when status is missing or
     * the text is not JSON.
     */
    public static Map<String, Object> parseSetAction(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetAction", e); }

            try
            {
                map.put("status", object.getInt("status"));
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetAction time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * The same status-only parse, for a product status change.
     */
    public static Map<String, Object> parseSetProductStatus(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        Map<String, Object> map = new HashMap<String, Object>();

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseSetProductStatus", e); }

            try
            {
                map.put("status", object.getInt("status"));
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseSetProductStatus time in millis: " + (finishTime - startTime));
        return map;
    }

    /**
     * Parses a user response into an array of serverTime and user; user is typed Object and holds
     * a User or null.
     */
    public static Object[] parseGetUser(Context context, String result)
    {
        final long startTime = System.currentTimeMillis();

        String serverTime = null;
        Object user = null;

        if (Utilities.isNotEmpty(result))
        {
            JSONObject object = null;

            try
            {
                object = new JSONObject(result);
            }
            catch (Exception e) { Utilities.logCat("parseGetUser", e); }

            try
            {
                serverTime = String.valueOf(object.getLong("serverTime"));
            }
            catch (Exception e) {}

            try
            {
                JSONObject jsonObject = object.getJSONObject("model");
                if (jsonObject != null)
                {
                    JSONObject jObj = jsonObject.getJSONObject("user");
                    if (jObj != null)
                    {
                        user = parseUser(context, jObj);
                    }
                }
            }
            catch (Exception e) {}
        }

        final long finishTime = System.currentTimeMillis();
        Utilities.logCat("parseGetUser time in millis: " + (finishTime - startTime));
        return new Object[]{serverTime, user};
    }


    /**
     * Parses the reviews list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;Review&gt; reviews</li>
     *     <li>int pageSize</li>
     *     <li>int canReview</li>
     *     <li>int totalReviews</li>
     *     <li>double rating</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetReviews(Context context, String response) {

        // Defaults: a null time, a null list, pageSize 10, canReview 0, totalReviews 0 and rating
        // 0.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<Review> reviews = null;
        int pageSize = 10;
        int canReview = 0;
        int totalReviews = 0;
        double rating = 0;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // These three are read before the reviews array, so they survive when it
                        // is missing: that getJSONArray has no try of its own and throws to the
                        // logged catch.
                        try { canReview = model.getInt("canReview"); } catch (Exception ignored) {}

                        try { totalReviews = model.getInt("totalReviews"); } catch (Exception ignored) {}

                        try { rating = model.getDouble("rating"); } catch (Exception ignored) {}

                        JSONArray jsonArray = model.getJSONArray("reviews");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            // The list is created only for a non-empty array, so an empty page is
                            // reported as null.
                            reviews = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        Review review = parseReview(context, jo);
                                        if (review != null) {

                                            reviews.add(review);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetReviews", e); }

            } catch (Exception e) { Utilities.logCat("parseGetReviews", e); }
        }

        Utilities.logCat("parseGetReviews time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, reviews, pageSize, canReview, totalReviews, rating};
    }

    /**
     * Parses the single review response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>Review review</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetReview(Context context, String response) {

        // Defaults: a null time and a null review; the review is parsed only when model.review
        // exists.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        Review review = null;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try {

                            JSONObject reviewJSON = model.getJSONObject("review");
                            if (reviewJSON != null) {

                                review = parseReview(context, reviewJSON);
                            }

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseGetReview", e); }
        }

        Utilities.logCat("parseGetReview time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, review};
    }

    /**
     * Parses the set review response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetReview(Context context, String response) {

        // The map is empty unless a status was read; status is stored as a boxed Integer.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetReview", e); }
        }

        Utilities.logCat("parseSetReview time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the set report response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetReport(Context context, String response) {

        // The same status-only parse, for a report.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetReport", e); }
        }

        Utilities.logCat("parseSetReport time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the chat room response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>Integer status</li>
     *     <li>ChatRoom chatRoom</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetChatRoom(Context context, String response) {

        // Defaults: status 0 and a null chat room. status is returned as the first slot rather
        // than a map key.
        long pre = System.currentTimeMillis();
        int status = 0;
        ChatRoom chatRoom = null;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { status = jsonObject.getInt("status"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try {

                            JSONObject chatRoomJSON = model.getJSONObject("chatRoom");
                            if (chatRoomJSON != null) {

                                chatRoom = parseChatRoom(context, chatRoomJSON);
                            }

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseGetChatRoom", e); }
        }

        Utilities.logCat("parseGetChatRoom time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{status, chatRoom};
    }

    /**
     * Parses the messages list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;Message&gt; messages</li>
     *     <li>int pageSize</li>
     *     <li>long lastSeenMessageId</li>
     * </ol>
     *
     * @param context Context
     * @param response Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetMessages(Context context, String response) {

        // Defaults: a null time, a null list, pageSize 10 and lastSeenMessageId -1.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<Message> messages = null;
        int pageSize = 10;
        long lastSeenMessageId = -1;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // Read before the messages array, so a missing array, which throws to the
                        // logged catch, does not lose it.
                        try { lastSeenMessageId = model.getLong("lastSeenMessageId"); } catch (Exception ignored) {}

                        JSONArray jsonArray = model.getJSONArray("messages");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            messages = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        Message message = parseMessage(context, jo);
                                        if (message != null) {

                                            messages.add(message);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetMessages", e); }

            } catch (Exception e) { Utilities.logCat("parseGetMessages", e); }
        }

        Utilities.logCat("parseGetMessages time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, messages, pageSize, lastSeenMessageId};
    }

    /**
     * Parses the send message response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSendMessage(Context context, String response) {

        // The map is empty unless a status was read.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSendMessage", e); }
        }

        Utilities.logCat("parseSendMessage time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the set session response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     *     <li>Long sessionId</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status       Integer<br>
     * sessionId    Long
     */
    public static Map<String, Object> parseSetSession(Context context, String response) {

        // The map can hold status as an Integer and sessionId as a Long, each only when present.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // sessionId sits under the model, so a missing model leaves only status in
                        // the map.
                        try { result.put("sessionId", model.getLong("sessionId")); } catch (Exception ignored) {}
                    }

                } catch (Exception e) { Utilities.logCat("parseSetSession", e); }

            } catch (Exception e) { Utilities.logCat("parseSetSession", e); }
        }

        Utilities.logCat("parseSetSession time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the mutual friends list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;MiniUser&gt; users</li>
     *     <li>int pageSize</li>
     * </ol>
     *
     * @param context Context
     * @param response Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetMutualFriends(Context context, String response) {

        // Defaults: a null time, a null list and pageSize 10. The users array has no try of its
        // own, so a missing array is logged and leaves the list null.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<MiniUser> users = null;
        int pageSize = 10;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        JSONArray jsonArray = model.getJSONArray("users");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            users = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        MiniUser user = parseMiniUser(context, jo);
                                        if (user != null) {

                                            users.add(user);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetMutualFriends", e); }

            } catch (Exception e) { Utilities.logCat("parseGetMutualFriends", e); }
        }

        Utilities.logCat("parseGetMutualFriends time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, users, pageSize};
    }

    /**
     * Parses the set chat room status response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetChatRoomStatus(Context context, String response) {

        // The map is empty unless a status was read.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetChatRoomStatus", e); }
        }

        Utilities.logCat("parseSetChatRoomStatus time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the can upload response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>Integer status</li>
     *     <li>MiniCrouton miniCrouton</li>
     *     <li>boolean canUpload</li>
     *     <li>int isPaymentAccountExists</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Array of Objects
     */
    public static Object[] parseCanUpload(Context context, String response) {

        // Defaults: status 0, a null miniCrouton, canUpload false and isPaymentAccountExists 0.
        long pre = System.currentTimeMillis();
        int status = 0;
        MiniCrouton miniCrouton = null;
        boolean canUpload = false;
        int isPaymentAccountExists = 0;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { status = jsonObject.getInt("status"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // getBoolean accepts a JSON boolean or the text "true" or "false"; a
                        // numeric 1 fails and leaves canUpload false.
                        try { canUpload = model.getBoolean("canUpload"); } catch (Exception ignored) {}

                        try {

                            JSONObject miniCroutonJSON = model.getJSONObject("miniCrouton");
                            if (miniCroutonJSON != null) {

                                miniCrouton = parseMiniCrouton(context, miniCroutonJSON);
                            }

                            // only read once "miniCrouton" was read without error
                            isPaymentAccountExists = model.getInt("isPaymentAccountExists");

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseCanUpload", e); }
        }

        Utilities.logCat("parseCanUpload time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{status, miniCrouton, canUpload, isPaymentAccountExists};
    }

    /**
     * Parses the preferences response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>Preferences preferences</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetPreferences(Context context, String response) {

        // Defaults: a null time and null preferences; preferences is typed Object and holds a
        // Preferences when model.preferences exists.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        Object preferences = null;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        try {

                            JSONObject preferencesJSON = model.getJSONObject("preferences");
                            if (preferencesJSON != null) {

                                preferences = parsePreferences(context, preferencesJSON);
                            }

                        } catch (Exception ignored) {}
                    }

                } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseGetPreferences", e); }
        }

        Utilities.logCat("parseGetPreferences time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, preferences};
    }

    /**
     * Parses the set preferences response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status    Integer
     */
    public static Map<String, Object> parseSetPreferences(Context context, String response) {

        // The map is empty unless a status was read.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetPreferences", e); }
        }

        Utilities.logCat("parseSetPreferences time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the logout response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status   Integer
     */
    public static Map<String, Object> parseLogout(Context context, String response) {

        // The same status-only parse, for a logout.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseLogout", e); }
        }

        Utilities.logCat("parseLogout time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the set follow response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Map&lt;Key, Object&gt;<br>
     * status   Integer
     */
    public static Map<String, Object> parseSetFollow(Context context, String response) {

        // The same status-only parse, for a follow change.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetFollow", e); }
        }

        Utilities.logCat("parseSetFollow time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }

    /**
     * Parses the followers list response.
     * <br>EXPECTED PARAMS:
     * <ol>
     *     <li>String serverTime</li>
     *     <li>List&lt;MiniUser&gt; users</li>
     *     <li>int pageSize</li>
     *     <li>int followersCount [total count of followers]</li>
     * </ol>
     *
     * @param context   Context
     * @param response  Response from Server
     * @return Array of Objects
     */
    public static Object[] parseGetFollowers(Context context, String response) {

        // Defaults: a null time, a null list, pageSize 10 and followersCount 0.
        long pre = System.currentTimeMillis();
        String serverTime = null;
        List<MiniUser> users = null;
        int pageSize = 10;
        int followersCount = 0;

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { serverTime = String.valueOf(jsonObject.getLong("serverTime")); } catch (Exception ignored) {}

                try { pageSize = jsonObject.getInt("pageSize"); } catch (Exception ignored) {}

                try {

                    JSONObject model = jsonObject.getJSONObject("model");
                    if (model != null) {

                        // The count comes from the model key "count" and is read before the users
                        // array, so a missing array does not lose it.
                        try { followersCount = model.getInt("count"); } catch (Exception ignored) {}

                        JSONArray jsonArray = model.getJSONArray("users");
                        if (jsonArray != null && jsonArray.length() > 0) {

                            users = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                try {

                                    JSONObject jo = jsonArray.getJSONObject(i);
                                    if (jo != null) {

                                        MiniUser user = parseMiniUser(context, jo);
                                        if (user != null) {

                                            users.add(user);
                                        }
                                    }

                                } catch (Exception ignored) {}
                            }
                        }
                    }

                } catch (Exception e) { Utilities.logCat("parseGetFollowers", e); }

            } catch (Exception e) { Utilities.logCat("parseGetFollowers", e); }
        }

        Utilities.logCat("parseGetFollowers time in millis: " + (System.currentTimeMillis() - pre));

        return new Object[]{serverTime, users, pageSize, followersCount};
    }

    /**
     * Parses the set language response.
     * <br>EXPECTED PARAMS:
     * <ul>
     *     <li>Integer status</li>
     * </ul>
     *
     * @param context   Context
     * @param response  Response from Server<br>
     * @return Map&lt;Key, Object&gt;<br>
     * status   Integer
     */
    public static Map<String, Object> parseSetLanguage(Context context, String response) {

        // The map is empty unless a status was read.
        Map<String, Object> result = new HashMap<>();

        long pre = System.currentTimeMillis();

        if (Utilities.isNotEmpty(response)) {

            try {

                JSONObject jsonObject = new JSONObject(response);

                try { result.put("status", jsonObject.getInt("status")); } catch (Exception ignored) {}

            } catch (Exception e) { Utilities.logCat("parseSetLanguage", e); }
        }

        Utilities.logCat("parseSetLanguage time in millis: " + (System.currentTimeMillis() - pre));

        return result;
    }


    /**
     * Parses a set-badge response; the map is empty when the text is empty, not JSON, or has no
     * status.
     */
    public static Map<String,Object> parseSetBadge(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseSetBadge",e);
            }
        }
        Utilities.logCat("parseSetBadge time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Parses the explore feed into an array of serverTime, multiObjects and callNextPage, with
     * defaults null, null and 0.
     */
    public static Object[] parseGetExploreFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // The array has no try of its own, so a missing multiObjects key
                            // throws to the logged catch and skips the callNextPage read below,
                            // leaving it 0.
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                // Each element goes through parseMultiObject in its
                                                // own try; an element that fails is skipped, so the
                                                // list can be shorter than the array.
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetExploreFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetExploreFeed",e);
            }
        }
        Utilities.logCat("parseGetExploreFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage };
    }

    /**
     * Parses currencies into a one-element array holding the list, or null when none were found.
     */
    public static Object[] parseGetCurrencies(Context parContext, String parServerResponse) {
        ArrayList<Currency> currencies = null;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray currenciesJSONArray = model.getJSONArray("currencies");
                            if(currenciesJSONArray != null) {
                                if(currenciesJSONArray.length() > 0) {
                                    currencies = new ArrayList<Currency>();
                                    for(int i = 0; i < currenciesJSONArray.length(); i++) {
                                        try {
                                            JSONObject currencyRemoteJSONObject = currenciesJSONArray.getJSONObject(i);
                                            if(currencyRemoteJSONObject != null) {
                                                Currency currencyRemote = parseCurrency(parContext,currencyRemoteJSONObject);
                                                if(currencyRemote != null) currencies.add(currencyRemote);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetCurrencies",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetCurrencies",e);
            }
        }
        Utilities.logCat("parseGetCurrencies time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { currencies };
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String,Object> parseSetCurrency(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseSetCurrency",e);
            }
        }
        Utilities.logCat("parseSetCurrency time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * The same status-only parse, for setting a place.
     */
    public static Map<String,Object> parseSetPlace(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseSetPlace",e);
            }
        }
        Utilities.logCat("parseSetPlace time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Parses places into a one-element array holding a MultiObject list, or null; each wrapper
     * carries its Place when its type and dataType select one.
     */
    public static Object[] parseGetPlaces(Context parContext, String parServerResponse) {
        ArrayList<MultiObject> multiObjects = null;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetPlaces",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetPlaces",e);
            }
        }
        Utilities.logCat("parseGetPlaces time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { multiObjects };
    }

    /**
     * Parses a PayPal client token response into a Map with status and clientToken, each only when
     * present.
     */
    public static Map<String,Object> parseGetPayPalClientToken(Context parContext, String parServerResponse) {
        Map<String,Object> toReturn = new HashMap<String,Object>();
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        int status = response.getInt("status");
                        toReturn.put("status",status);
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // The token is read as text; a missing model or token leaves only
                            // status in the map.
                            String clientToken = model.getString("clientToken");
                            toReturn.put("clientToken",clientToken);
                        }
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetPayPalClientToken",e);
            }
        }
        Utilities.logCat("parseGetPayPalClientToken time in millis: " + (System.currentTimeMillis() - startTime));
        return toReturn;
    }

    /**
     * Parses a deep link response into an array of status, default 0, and a DeepLink or null.
     */
    public static Object[] parseGetDeepLink(Context parContext, String parServerResponse) {
        int status = 0;
        DeepLink deepLink = null;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        status = response.getInt("status");
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            try {
                                JSONObject deepLinkJSONObject = model.getJSONObject("deepLink");
                                if(deepLinkJSONObject != null) {
                                    deepLink = parseDeepLink(parContext,deepLinkJSONObject);
                                }
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetDeepLink",e);
            }
        }
        Utilities.logCat("parseGetDeepLink time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { status, deepLink };
    }

    /**
     * Parses the following feed into an array of serverTime, multiObjects, pageSize and
     * callNextPage, with defaults null, null, 10 and 0.
     */
    public static Object[] parseGetFollowingFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int pageSize = 10;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        pageSize = response.getInt("pageSize");
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // A missing multiObjects array throws to the logged catch and also
                            // skips the callNextPage read.
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetFollowingFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetFollowingFeed",e);
            }
        }
        Utilities.logCat("parseGetFollowingFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, pageSize, callNextPage };
    }

    /**
     * Parses the lobby feed into an array of serverTime, multiObjects and callNextPage; unlike the
     * explore feed, element failures are logged.
     */
    public static Object[] parseGetLobbyFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // A missing array again skips the callNextPage read.
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                            Utilities.logCat("parseGetLobbyFeed",e);
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetLobbyFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetLobbyFeed",e);
            }
        }
        Utilities.logCat("parseGetLobbyFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage };
    }

    /**
     * Parses the products feed into an array of serverTime, multiObjects, callNextPage and
     * isFilterActive, with defaults null, null, 0 and 0.
     */
    public static Object[] parseGetProductsFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        int isFilterActive = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            // A missing array skips both the callNextPage and the isFilterActive
                            // reads, leaving both 0.
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                            Utilities.logCat("parseGetProductsFeed",e);
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                            try {
                                isFilterActive = model.getInt("isFilterActive");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetProductsFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetProductsFeed",e);
            }
        }
        Utilities.logCat("parseGetProductsFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage, isFilterActive };
    }

    /**
     * Parses a user's feed into an array of serverTime, multiObjects and callNextPage; element
     * failures are skipped without logging.
     */
    public static Object[] parseGetUserFeed(Context parContext, String parServerResponse) {
        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0;
        long startTime = System.currentTimeMillis();
        // process the serverResponse
        if(Utilities.isNotEmpty(parServerResponse)) {
            try {
                JSONObject response = new JSONObject(parServerResponse);
                if(response != null) {
                    try {
                        serverTime = String.valueOf(response.getLong("serverTime"));
                    } catch(Exception e) {
                    }
                    try {
                        JSONObject model = response.getJSONObject("model");
                        if(model != null) {
                            JSONArray multiObjectsJSONArray = model.getJSONArray("multiObjects");
                            if(multiObjectsJSONArray != null) {
                                if(multiObjectsJSONArray.length() > 0) {
                                    multiObjects = new ArrayList<MultiObject>();
                                    for(int i = 0; i < multiObjectsJSONArray.length(); i++) {
                                        try {
                                            JSONObject multiObjectJSONObject = multiObjectsJSONArray.getJSONObject(i);
                                            if(multiObjectJSONObject != null) {
                                                MultiObject multiObject = parseMultiObject(parContext,multiObjectJSONObject);
                                                if(multiObject != null) multiObjects.add(multiObject);
                                            }
                                        } catch(Exception e) {
                                        }
                                    }
                                }
                            }
                            try {
                                callNextPage = model.getInt("callNextPage");
                            } catch(Exception e) {
                            }
                        }
                    } catch(Exception e) {
                        Utilities.logCat("parseGetUserFeed",e);
                    }
                }
            } catch(Exception e) {
                Utilities.logCat("parseGetUserFeed",e);
            }
        }
        Utilities.logCat("parseGetUserFeed time in millis: " + (System.currentTimeMillis() - startTime));
        return new Object[] { serverTime, multiObjects, callNextPage };
    }


    /**
     * Parses orders into an array of serverTime, orders and callNextPage, with defaults null, null
     * and 0.
     */
    public static Object[] parseGetOrders (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        ArrayList<Order> ret = null;
        int callNextPage = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            // callNextPage is read before the orders array, so it survives a
                            // missing or broken array.
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray ordersArr = modelObj.getJSONArray("orders");
                            if (ordersArr != null && ordersArr.length () > 0) {
                                ret = new ArrayList<Order>();
                                for (int i = 0; i < ordersArr.length (); i++) {
                                    try {
                                        JSONObject orderObj = ordersArr.getJSONObject(i);
                                        if (orderObj != null) {
                                            Order order = parseOrder (context, orderObj);
                                            if (order != null) {
                                                ret.add(order);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        } catch (Exception e) {
                            Utilities.logCat ("parseGetOrders", e);
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetOrders", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetOrders", e);
            }
        }
        Utilities.logCat ("parseGetOrders time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, ret, callNextPage};
    }

    /**
     * Parses the pre-order response into an array of serverTime, items, address, shipping options,
     * shipmentStatus and coupon. Defaults are null for all but shipmentStatus, which is -1.
     */
    public static Object[] parseGetPreOrder (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        ArrayList<OrderItem> orderItems = null;
        Address address = null;
        ArrayList<ShippingOption> shippingOptions = null;
        int shipmentStatus = -1;
        Object coupon = null;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject adrObj = modelObj.getJSONObject("shippingAddress");
                            if (adrObj != null) {
                                address = parseAddress (context, adrObj);
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray optsArr = modelObj.getJSONArray("shippingOptions");
                            if (optsArr != null && optsArr.length () > 0) {
                                shippingOptions = new ArrayList<ShippingOption>();
                                for (int i = 0; i < optsArr.length (); i++) {
                                    // There is no per-element try: a bad element stops the loop,
                                    // and the list keeps the entries added before it because it
                                    // was assigned first. Three options with a bad second one give
                                    // a list holding only the first.
                                    ShippingOption opt = parseShippingOption (context, optsArr.getJSONObject(i));
                                    if (opt != null) {
                                        shippingOptions.add(opt);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONArray itemsArr = modelObj.getJSONArray("items");
                            if (itemsArr != null && itemsArr.length () > 0) {
                                orderItems = new ArrayList<OrderItem>();
                                for (int j = 0; j < itemsArr.length (); j++) {
                                    // Items follow the same rule; parseOrderItem turns type-1
                                    // objects into products, which also updates Dalvenia state.
                                    OrderItem item = parseOrderItem(context, itemsArr.getJSONObject(j));
                                    if (item != null) {
                                        orderItems.add(item);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            // shipmentStatus stays -1 when the key is missing.
                            shipmentStatus = modelObj.getInt("shipmentStatus");
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject couponObj = modelObj.getJSONObject("coupon");
                            if (couponObj != null) {
                                // coupon is typed Object and holds a Coupon or null.
                                coupon = parseCoupon(context, couponObj);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetPreOrder", e);
            }
        }
        Utilities.logCat ("parseGetPreOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, orderItems, address, shippingOptions, shipmentStatus, coupon};
    }

    /**
     * Parses a single order into an array of serverTime and order, the order null when model.order
     * is missing.
     */
    public static Object[] parseGetOrder (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        Order order = null;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject orderObj = modelObj.getJSONObject("order");
                            if (orderObj != null) {
                                order = parseOrder (context, orderObj);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetOrder", e);
            }
        }
        Utilities.logCat ("parseGetOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, order};
    }

    /**
     * Parses shipping addresses into an array of addresses and callNextPage, with defaults null
     * and 0.
     */
    public static Object[] parseGetShippingAddresses (Context context, String is) {
        long pTime = System.currentTimeMillis();
        ArrayList<Address> ret = null;
        int callNextPage = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        // This array has no try of its own, so a missing key skips the
                        // callNextPage read below.
                        JSONArray addressesArr = modelObj.getJSONArray("addresses");
                        if (addressesArr != null && addressesArr.length () > 0) {
                            ret = new ArrayList<Address>();
                            for (int i = 0; i < addressesArr.length (); i++) {
                                try {
                                    JSONObject adrObj = addressesArr.getJSONObject(i);
                                    if (adrObj != null) {
                                        Address address = parseAddress (context, adrObj);
                                        if (address != null) {
                                            ret.add(address);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetShippingAddresses", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetShippingAddresses", e);
            }
        }
        Utilities.logCat ("parseGetShippingAddresses time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {ret, callNextPage};
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetShippingAddress (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetShippingAddress", e);
            }
        }
        Utilities.logCat ("parseSetShippingAddress time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Parses countries into an array of countries and callNextPage, with defaults null and 0.
     */
    public static Object[] parseGetCountries (Context context, String is) {
        long pTime = System.currentTimeMillis();
        ArrayList<Country> ret = null;
        int callNextPage = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        // A missing countries array skips the callNextPage read below.
                        JSONArray countriesArr = modelObj.getJSONArray("countries");
                        if (countriesArr != null && countriesArr.length () > 0) {
                            ret = new ArrayList<Country>();
                            for (int i = 0; i < countriesArr.length (); i++) {
                                try {
                                    JSONObject countryObj = countriesArr.getJSONObject(i);
                                    if (countryObj != null) {
                                        Country country = parseCountry (context, countryObj);
                                        if (country != null) {
                                            ret.add(country);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            }
                        }
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetCountries", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetCountries", e);
            }
        }
        Utilities.logCat ("parseGetCountries time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {ret, callNextPage};
    }

    /**
     * Parses order validation into a Map with status, totalPriceUsd as a Price and
     * paymentMethodConfig, each only when present.
     */
    public static Map<String, Object> parseValidateOrder (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject totalObj = modelObj.getJSONObject("totalPriceUsd");
                            if (totalObj != null) {
                                Price price = parsePrice(context, totalObj);
                                if (price != null) {
                                    ret.put("totalPriceUsd", price);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            JSONObject paymentObj = modelObj.getJSONObject("paymentMethodConfig");
                            if (paymentObj != null) {
                                // parsePaymentMethodConfig reads its "object" only for type 2, so
                                // other types give a config without a payload.
                                PaymentMethodConfig config = parsePaymentMethodConfig (context, paymentObj);
                                if (config != null) {
                                    ret.put("paymentMethodConfig", config);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseValidateOrder", e);
            }
        }
        Utilities.logCat ("parseValidateOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Parses a PayPal payment account response into a Map with status and the parsed
     * PaymentAccount.
     */
    public static Map<String, Object> parseSetPayPalPaymentAccount (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject paymentObj = modelObj.getJSONObject("paymentAccount");
                            if (paymentObj != null) {
                                Object account = parsePaymentAccount (context, paymentObj);
                                ret.put("paymentAccount", account);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetPayPalPaymentAccount", e);
            }
        }
        Utilities.logCat ("parseSetPayPalPaymentAccount time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Parses a PayPal order creation into a Map with status and the parsed Order.
     */
    public static Map<String, Object> parseCreatePayPalOrder (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        try {
                            JSONObject orderObj = modelObj.getJSONObject("order");
                            if (orderObj != null) {
                                Order order = parseOrder (context, orderObj);
                                ret.put("order", order);
                            }
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseCreatePayPalOrder", e);
            }
        }
        Utilities.logCat ("parseCreatePayPalOrder time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetStory (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetStory", e);
            }
        }
        Utilities.logCat ("parseSetStory time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * Parses story comments into an array of serverTime, multiObjects, callNextPage and
     * numOfComments, with defaults null, null, 0 and 0.
     */
    public static Object[] parseGetStoryComments (Context context, String is) {
        long pTime = System.currentTimeMillis();
        String serverTime = null;
        ArrayList<MultiObject> ret = null;
        int callNextPage = 0, numOfComments = 0;

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    serverTime = String.valueOf(responseObj.getLong("serverTime"));
                } catch (Exception e) {
                }
                try {
                    JSONObject modelObj = responseObj.getJSONObject("model");
                    if (modelObj != null) {
                        // This array has no try of its own, so a missing key skips both the
                        // callNextPage and the numOfComments reads.
                        JSONArray commentsArr = modelObj.getJSONArray("multiObjects");
                        if (commentsArr != null && commentsArr.length () > 0) {
                            ret = new ArrayList<MultiObject>();
                            for (int i = 0; i < commentsArr.length (); i++) {
                                try {
                                    JSONObject commentObj = commentsArr.getJSONObject(i);
                                    if (commentObj != null) {
                                        MultiObject comment = parseMultiObject(context, commentObj);
                                        if (comment != null) {
                                            ret.add(comment);
                                        }
                                    }
                                } catch (Exception e) {
                                    // A failing comment element is logged and skipped.
                                    Utilities.logCat ("parseGetStoryComments", e);
                                }
                            }
                        }
                        try {
                            callNextPage = modelObj.getInt("callNextPage");
                        } catch (Exception e) {
                        }
                        try {
                            numOfComments = modelObj.getInt("numOfComments");
                        } catch (Exception e) {
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat ("parseGetStoryComments", e);
                }
            } catch (Exception e) {
                Utilities.logCat ("parseGetStoryComments", e);
            }
        }
        Utilities.logCat ("parseGetStoryComments time in millis: "+ (System.currentTimeMillis() - pTime));
        return new Object [] {serverTime, ret, callNextPage, numOfComments};
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetStoryComment (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetStoryComment", e);
            }
        }
        Utilities.logCat ("parseSetStoryComment time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }

    /**
     * The same status-only parse, for a story status change.
     */
    public static Map<String, Object> parseSetStoryStatus (Context context, String is) {
        Map<String, Object> ret = new HashMap<String, Object>();
        long pTime = System.currentTimeMillis();

        if (Utilities.isNotEmpty(is)) {
            try {
                JSONObject responseObj = new JSONObject (is);
                try {
                    ret.put("status", responseObj.getInt("status"));
                } catch (Exception e) {
                }
            } catch (Exception e) {
                Utilities.logCat ("parseSetStoryStatus", e);
            }
        }
        Utilities.logCat ("parseSetStoryStatus time in millis: "+ (System.currentTimeMillis() - pTime));
        return ret;
    }


    /**
     * Parses a story upload check into an array of status, miniCrouton and canUpload, with
     * defaults 0, null and false.
     */
    public static Object[] parseCanUploadStory(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        int status = 0;
        MiniCrouton miniCrouton = null;
        boolean canUpload = false;

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    status = jObj.getInt("status");
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // can upload
                        try {
                            // getBoolean accepts only a JSON boolean or the text "true" or
                            // "false", so a numeric 1 leaves canUpload false.
                            canUpload = innerJObj.getBoolean("canUpload");
                        } catch (Exception e) {
                            // can upload null
                        }

                        try {
                            // mini croutons
                            JSONObject miniCroutonJObj = innerJObj.getJSONObject("miniCrouton");
                            if (miniCroutonJObj != null) {
                                // The mini crouton has its own try, so a missing one does not
                                // affect canUpload.
                                MiniCrouton mc = parseMiniCrouton(context, miniCroutonJObj);
                                if (mc != null) {
                                    miniCrouton = mc;
                                }
                            }
                        } catch (Exception e) {
                            // mini crouton null
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseCanUploadStory", e);
            }
        }

        Utilities.logCat("parseCanUploadStory time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                status,
                miniCrouton,
                canUpload
        };
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseUpdateStoriesSeen(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

            } catch (Exception e) {
                Utilities.logCat("parseUpdateStoriesSeen", e);
            }
        }

        Utilities.logCat("parseUpdateStoriesSeen time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Parses stories into an array of a StoriesData list and callNextPage, with defaults null and
     * 0.
     */
    public static Object[] parseGetStories(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<StoriesData> result = null;
        int callNextPage = 0; // default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // parse stories previews
                        JSONArray storiesPreviewsJArray = innerJObj.getJSONArray("storiesPreviews");
                        // The getJSONArray above has no try of its own, so a missing
                        // storiesPreviews key throws to the logged catch and also skips the
                        // callNextPage read.
                        if (storiesPreviewsJArray != null && storiesPreviewsJArray.length() > 0) {
                            result = new ArrayList<>();
                            for (int i = 0; i < storiesPreviewsJArray.length(); i++) {
                                try {
                                    JSONObject pjObj = storiesPreviewsJArray.getJSONObject(i);
                                    if (pjObj != null) {
                                        StoriesPreview sp = parseStoriesPreview(context, pjObj);
                                        if (sp != null) {
                                            // The publisher starts as a new MiniUser and is
                                            // replaced by the first story's publisher when there
                                            // is a first story with one.
                                            MiniUser publisher = new MiniUser();
                                            ArrayList<Story> stories = sp.getStories();
                                            if (stories != null && stories.size() > 0) {
                                                Story story = stories.get(0);
                                                if (story != null) {
                                                    MiniUser p = story.getPublisher();
                                                    if (p != null) {
                                                        publisher = p;
                                                    }
                                                }
                                            }
                                            StoriesData sd = new StoriesData();
                                            // The start position is copied unchanged from
                                            // parseStoriesPreview, which does not clamp it to the
                                            // story count.
                                            sd.setStartPosition(sp.getStartPosition());
                                            sd.setStories(stories);
                                            sd.setPublisher(publisher);
                                            result.add(sd);
                                        }
                                    }
                                } catch (Exception e) {
                                    // json array parse fails
                                }
                            }
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetStories", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetStories", e);
            }
        }

        Utilities.logCat("parseGetStories time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                result,
                callNextPage
        };
    }

    /**
     * Parses PayPal login info into a Map with status, link, base64Link and callbackLink, each
     * only when present.
     */
    public static Map<String, Object> parseGetPayPalLoginInfo(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // link
                        try {
                            String link = innerJObj.getString("link");
                            objectData.put("link", link);
                        } catch (Exception e) {
                            // link null
                        }

                        // base64Link
                        try {
                            String base64Link = innerJObj.getString("base64Link");
                            objectData.put("base64Link", base64Link);
                        } catch (Exception e) {
                            // base64Link null
                        }

                        // callbackLink
                        String callbackLink = innerJObj.getString("callbackLink");
                        // The callbackLink read just above has no try of its own, so a missing
                        // callbackLink throws to the model catch after link and base64Link were
                        // already stored.
                        objectData.put("callbackLink", callbackLink);
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetPayPalLoginInfo", e);
            }
        }

        Utilities.logCat("parseGetPayPalLoginInfo time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Parses a PayPal payment account response into a Map with status, paymentAccount and
     * description.
     */
    public static Map<String, Object> parseGetPayPalPaymentAccount(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // paymentAccount
                        try {
                            JSONObject paymentAccountJObj = innerJObj.getJSONObject("paymentAccount");
                            if (paymentAccountJObj != null) {
                                objectData.put("paymentAccount", parsePaymentAccount(context, paymentAccountJObj));
                            }
                        } catch (Exception e) {
                            // paymentAccount null
                        }

                        // description
                        String description = innerJObj.getString("description");
                        // description is read without its own try, after paymentAccount, so a
                        // missing description leaves that key out while paymentAccount stays.
                        objectData.put("description", description);

                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetPayPalPaymentAccount", e);
            }
        }

        Utilities.logCat("parseGetPayPalPaymentAccount time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Parses hashtag autocomplete into an array of multiObjects and callNextPage, with defaults
     * null and 0.
     */
    public static Object[] parseHashtagAutocomplete(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0; // 0 is default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        try {
                            // The array has its own try here, so callNextPage is still read when
                            // multiObjects is missing.
                            JSONArray multiObjectJArray = innerJObj.getJSONArray("multiObjects");
                            if (multiObjectJArray != null && multiObjectJArray.length() > 0) {
                                multiObjects = new ArrayList<>();
                                for (int i = 0; i < multiObjectJArray.length(); i++) {
                                    try {
                                        JSONObject wjObj = multiObjectJArray.getJSONObject(i);
                                        if (wjObj != null) {
                                            MultiObject mo = parseMultiObject(context, wjObj);
                                            if (mo != null) {
                                                multiObjects.add(mo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // multi objects json array parse fails
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // multi objects null
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseHashtagAutocomplete", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseHashtagAutocomplete", e);
            }
        }

        Utilities.logCat("parseHashtagAutocomplete time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                multiObjects,
                callNextPage
        };
    }

    /**
     * Parses the hashtag feed into an array of serverTime, multiObjects and callNextPage, with
     * defaults null, null and 0.
     */
    public static Object[] parseGetHashtagFeed(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        String serverTime = null;
        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0; // 0 is default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // server time
                try {
                    long st = jObj.getLong("serverTime");
                    serverTime = String.valueOf(st);
                } catch (Exception e) {
                    // server time null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // Unlike autocomplete, this array has no try of its own, so a missing key
                        // skips the callNextPage read.
                        JSONArray multiObjectJArray = innerJObj.getJSONArray("multiObjects");
                        if (multiObjectJArray != null && multiObjectJArray.length() > 0) {
                            multiObjects = new ArrayList<>();
                            for (int i = 0; i < multiObjectJArray.length(); i++) {
                                try {
                                    JSONObject wjObj = multiObjectJArray.getJSONObject(i);
                                    if (wjObj != null) {
                                        MultiObject mo = parseMultiObject(context, wjObj);
                                        if (mo != null) {
                                            multiObjects.add(mo);
                                        }
                                    }
                                } catch (Exception e) {
                                    // multi objects json array parse fails
                                }
                            }
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetHashtagFeed", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetHashtagFeed", e);
            }
        }

        Utilities.logCat("parseGetHashtagFeed time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                serverTime,
                multiObjects,
                callNextPage
        };
    }

    /**
     * Parses user autocomplete with the same layout as parseHashtagAutocomplete, including its own
     * try around the array.
     */
    public static Object[] parseUserAutocomplete(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<MultiObject> multiObjects = null;
        int callNextPage = 0; // 0 is default, no next page

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        try {
                            JSONArray multiObjectJArray = innerJObj.getJSONArray("multiObjects");
                            if (multiObjectJArray != null && multiObjectJArray.length() > 0) {
                                multiObjects = new ArrayList<>();
                                for (int i = 0; i < multiObjectJArray.length(); i++) {
                                    try {
                                        JSONObject wjObj = multiObjectJArray.getJSONObject(i);
                                        if (wjObj != null) {
                                            MultiObject mo = parseMultiObject(context, wjObj);
                                            if (mo != null) {
                                                multiObjects.add(mo);
                                            }
                                        }
                                    } catch (Exception e) {
                                        // multi objects json array parse fails
                                    }
                                }
                            }
                        } catch (Exception e) {
                            // multi objects null
                        }

                        // call next page
                        try {
                            callNextPage = innerJObj.getInt("callNextPage");
                        } catch (Exception e) {
                            // callNextPage null (assume false)
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseUserAutocomplete", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseUserAutocomplete", e);
            }
        }

        Utilities.logCat("parseUserAutocomplete time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                multiObjects,
                callNextPage
        };
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetHashtagReport(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

            } catch (Exception e) {
                Utilities.logCat("parseSetHashtagReport", e);
            }
        }

        Utilities.logCat("parseSetHashtagReport time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * The same status-only parse, for signing agreements.
     */
    public static Map<String, Object> parseSignAgreements(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

            } catch (Exception e) {
                Utilities.logCat("parseSignAgreements", e);
            }

        }

        Utilities.logCat("parseSignAgreements time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Parses payment account currencies into a one-element array holding the list, or null when
     * none were found.
     */
    public static Object[] parseGetPaymentAccountCurrencies(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        ArrayList<Currency> currencies = null;

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                try {

                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // A missing currencies array throws to the logged catch and leaves the
                        // list null.
                        JSONArray currencyJArray = innerJObj.getJSONArray("currencies");
                        if (currencyJArray != null && currencyJArray.length() > 0) {
                            currencies = new ArrayList<>();
                            for (int i = 0; i < currencyJArray.length(); i++) {
                                try {
                                    JSONObject cjObj = currencyJArray.getJSONObject(i);
                                    if (cjObj != null) {
                                        Currency c = parseCurrency(context, cjObj);
                                        if (c != null) {
                                            currencies.add(c);
                                        }
                                    }
                                } catch (Exception e) {
                                    // currency json array parse fails
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetPaymentAccountCurrencies", e);
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetPaymentAccountCurrencies", e);
            }
        }

        Utilities.logCat("parseGetPaymentAccountCurrencies time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                currencies
        };
    }

    /**
     * Parses badges into an array of status and the badge list, with defaults 0 and null.
     */
    public static Object[] parseGetBadges(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        int status = 0;
        ArrayList<Badge> badges = null;

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    status = jObj.getInt("status");
                } catch (Exception e) {
                    // status null
                }

                try {

                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        JSONArray badgeJArray = innerJObj.getJSONArray("badges");
                        if (badgeJArray != null && badgeJArray.length() > 0) {
                            badges = new ArrayList<>();
                            for (int i = 0; i < badgeJArray.length(); i++) {
                                try {
                                    JSONObject bjObj = badgeJArray.getJSONObject(i);
                                    if (bjObj != null) {
                                        Badge b = parseBadge(context, bjObj);
                                        if (b != null) {
                                            badges.add(b);
                                        }
                                    }
                                } catch (Exception e) {
                                    // badge json array parse fails
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseGetBadges", e);
            }
        }

        Utilities.logCat("parseGetBadges time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return new Object[] {
                status,
                badges
        };
    }

    /**
     * Parses a verification response into a Map with status, userStatus, user and signUpObject,
     * each only when present.
     */
    public static Map<String, Object> parseVerification(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // user status
                        try {
                            int userStatus = innerJObj.getInt("userStatus");
                            objectData.put("userStatus", userStatus);
                        } catch (Exception e) {
                            // user status null
                        }

                        // user
                        try {
                            // The user is parsed straight from model.user; a missing user throws
                            // inside this try and leaves no "user" key.
                            objectData.put("user", parseUser(context, innerJObj.getJSONObject("user")));
                        } catch (Exception e) {
                            // user null
                        }

                        // sign up object
                        JSONObject suJObj = innerJObj.getJSONObject("signUpObject");
                        // signUpObject is read last without its own try, so when it is missing the
                        // earlier keys are already in the map.
                        if (suJObj != null) {
                            SignUpObject suo = parseSignUpObject(context, suJObj);
                            if (suo != null) {
                                objectData.put("signUpObject", suo);
                            }
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseVerification", e);
            }
        }

        Utilities.logCat("parseVerification time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Parses a sign-up response into a Map with status and, when model.user exists, the parsed
     * User.
     */
    public static Map<String, Object> parseSignUp(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // user
                        try {
                            objectData.put("user", parseUser(context, innerJObj.getJSONObject("user")));
                        } catch (Exception e) {
                            // user null
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseSignUp", e);
            }
        }

        Utilities.logCat("parseSignUp time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }

    /**
     * Parses an identification response into a Map with status and identificationStatus, each only
     * when present.
     */
    public static Map<String, Object> parseIdentification(Context context, String jsonResponse) {

        long nowMillis = System.currentTimeMillis();

        Map<String, Object> objectData = new HashMap<>();

        if (Utilities.isNotEmpty(jsonResponse)) {

            try {
                JSONObject jObj = new JSONObject(jsonResponse);

                // status
                try {
                    int status = jObj.getInt("status");
                    objectData.put("status", status);
                } catch (Exception e) {
                    // status null
                }

                try {
                    JSONObject innerJObj = jObj.getJSONObject("model");
                    if (innerJObj != null) {

                        // identification status
                        try {
                            int identificationStatus = innerJObj.getInt("identificationStatus");
                            objectData.put("identificationStatus", identificationStatus);
                        } catch (Exception e) {
                            // identification status null
                        }
                    }
                } catch (Exception e) {
                    // model null
                }

            } catch (Exception e) {
                Utilities.logCat("parseIdentification", e);
            }
        }

        Utilities.logCat("parseIdentification time in millis: " + (System.currentTimeMillis() - nowMillis));

        // return response data & errors
        return objectData;
    }


    /**
     * Parses an app dialog response into a Map with status and, when model.appDialog exists, the
     * parsed AppDialog.
     */
    public static Map<String, Object> parseGetAppDialog(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        // A missing appDialog key throws inside the model try, so no "appDialog"
                        // entry is added while status stays.
                        JSONObject object = model.getJSONObject("appDialog");
                        data.put("appDialog", parseAppDialog(context, object));
                    }
                } catch (Exception e) {
                    // model not included
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetAppDialog", e);
            }
        }
        Utilities.logCat("parseGetAppDialog time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetAppDialog(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
            } catch (Exception e) {
                Utilities.logCat("parseGetAppDialog", e);
            }
        }
        Utilities.logCat("parseSetAppDialog time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

    /**
     * Parses bundle shipping types into a one-element array holding the list, or null when none
     * were found.
     */
    public static Object[] parseGetBundleShippingTypes(Context context, String result) {
        List<BundleShipping> bundleShippingList = null;
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONArray array = model.getJSONArray("bundleShippingTypes");
                        if (array != null && array.length() > 0) {
                            bundleShippingList = new ArrayList<BundleShipping>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        BundleShipping bundleShipping = parseBundleShipping(context, object);
                                        if (bundleShipping != null) {
                                            bundleShippingList.add(bundleShipping);
                                        }
                                    }
                                } catch (Exception e) {
                                    // bundleShipping not included
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetBundleShippingTypes", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetBundleShippingTypes", e);
            }
        }
        Utilities.logCat("parseGetBundleShippingTypes time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{bundleShippingList};
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetBundleShipping(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
            } catch (Exception e) {
                Utilities.logCat("parseSetBundleShipping", e);
            }
        }
        Utilities.logCat("parseSetBundleShipping time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }

    /**
     * Parses purchasable products into an array of serverTime, multiObjects and callNextPage, with
     * defaults null, null and 0.
     */
    public static Object[] parseGetPurchasableProducts(Context context, String result) {
        List<MultiObject> multiObjectList = null;
        String serverTime = null;
        long start = System.currentTimeMillis();
        int callNextPage = 0;
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    serverTime = String.valueOf(resultObject.getLong("serverTime"));
                } catch (Exception e) { }
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        // This array has no try of its own, so a missing key skips the
                        // callNextPage read.
                        JSONArray array = model.getJSONArray("multiObjects");
                        if (array != null && array.length() > 0) {
                            multiObjectList = new ArrayList<MultiObject>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        MultiObject multiObject = parseMultiObject(context, object);
                                        if (multiObject != null) {
                                            multiObjectList.add(multiObject);
                                        }
                                    }
                                } catch (Exception e) {
                                    // multiObject not included
                                }
                            }
                        }
                        try {
                            callNextPage = model.getInt("callNextPage");
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetPurchasableProducts", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetPurchasableProducts", e);
            }
        }
        Utilities.logCat("parseGetPurchasableProducts time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{serverTime, multiObjectList, callNextPage};
    }

    /**
     * Parses a user's products feed with the same layout and the same missing-array rule as
     * parseGetPurchasableProducts.
     */
    public static Object[] parseGetUserProductsFeed(Context context, String result) {
        List<MultiObject> multiObjectList = null;
        String serverTime = null;
        long start = System.currentTimeMillis();
        int callNextPage = 0;
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    serverTime = String.valueOf(resultObject.getLong("serverTime"));
                } catch (Exception e) { }
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONArray array = model.getJSONArray("multiObjects");
                        if (array != null && array.length() > 0) {
                            multiObjectList = new ArrayList<MultiObject>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        MultiObject multiObject = parseMultiObject(context, object);
                                        if (multiObject != null) {
                                            multiObjectList.add(multiObject);
                                        }
                                    }
                                } catch (Exception e) {
                                    // multiObject not included
                                }
                            }
                        }
                        try {
                            callNextPage = model.getInt("callNextPage");
                        } catch (Exception e) { }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetUserProductsFeed", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetUserProductsFeed", e);
            }
        }
        Utilities.logCat("parseGetUserProductsFeed time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{serverTime, multiObjectList, callNextPage};
    }

    /**
     * Parses supervisor options into a one-element array holding the list, or null when none were
     * found.
     */
    public static Object[] parseGetSupervisorOptions(Context context, String result) {
        List<SupervisorOption> supervisorOptionList = null;
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    JSONObject model = resultObject.getJSONObject("model");
                    if (model != null) {
                        JSONArray array = model.getJSONArray("supervisorOptions");
                        if (array != null && array.length() > 0) {
                            supervisorOptionList = new ArrayList<SupervisorOption>();
                            for (int i = 0; i < array.length(); i++) {
                                try {
                                    JSONObject object = array.getJSONObject(i);
                                    if (object != null) {
                                        SupervisorOption supervisorOption = parseSupervisorOption(context, object);
                                        if (supervisorOption != null) {
                                            supervisorOptionList.add(supervisorOption);
                                        }
                                    }
                                } catch (Exception e) {
                                    // supervisorOption not included
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Utilities.logCat("parseGetSupervisorOptions", e);
                }
            } catch (Exception e) {
                Utilities.logCat("parseGetSupervisorOptions", e);
            }
        }
        Utilities.logCat("parseGetSupervisorOptions time in millis: " + (System.currentTimeMillis() - start));
        return new Object[]{supervisorOptionList};
    }

    /**
     * The map is empty unless a status was read.
     */
    public static Map<String, Object> parseSetSupervisorOption(Context context, String result) {
        Map<String, Object> data = new HashMap<String, Object>();
        long start = System.currentTimeMillis();
        if (Utilities.isNotEmpty(result)) {
            try {
                JSONObject resultObject = new JSONObject(result);
                try {
                    int status = resultObject.getInt("status");
                    data.put("status", status);
                } catch (Exception e) { }
            } catch (Exception e) {
                Utilities.logCat("parseSetSupervisorOption", e);
            }
        }
        Utilities.logCat("parseSetSupervisorOption time in millis: " + (System.currentTimeMillis() - start));
        return data;
    }
}
