package com.dalvenia.android.internet;

import android.content.Context;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.R;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.coupon.Coupon;
import com.dalvenia.android.follow.Follow;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.objects.Address;
import com.dalvenia.android.objects.CollectedContent;
import com.dalvenia.android.objects.Country;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.objects.User;
import com.dalvenia.android.payment.PaymentAccount;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.product.Product;
import com.dalvenia.android.review.Review;
import com.dalvenia.android.shippingoptions.ShippingOption;
import com.dalvenia.android.signup.SignUpObject;
import com.dalvenia.android.signup.VerificationObject;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Static helpers that build model objects from JSON.
 */
public class ParseUtilities {

	/**
	 * Builds a Product from one JSON object. Each field is read in its own try block, so a missing
	 * or mistyped key leaves only that field at its default and the rest still parse. The method
	 * always returns a new object and never throws.
	 */
	public static Product parseProduct(Context context, JSONObject jsonObject){
		Product object = new Product();

		try{
			// The id must be read before the like/save sets and the statistics cache use
			// object.getId(). If "id" is absent they run with the default id.
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try {
			object.setType(jsonObject.getInt("type"));
		} catch (Exception e) {
		}
		
		try {
			object.setStatus(jsonObject.getInt("status"));
		} catch (Exception e) {
		}
		
		try {
			// Dates arrive as numbers and are stored as their decimal text, so 1700 becomes
			// "1700". A non-numeric string throws and leaves the date unset.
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
			object.setLike(jsonObject.getInt("liked"));
		} catch (Exception e) {
		}
		
		try {
			object.setSave(jsonObject.getInt("saved"));
		} catch (Exception e) {
		}
		
		try {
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
			// Ids are only ever added to the shared sets here. A product that comes back with
			// saved 0 keeps any id added earlier. The contains check keeps an id from being listed
			// twice.
			if(object.getSave() == 1 && !Dalvenia.productsSave.contains(object.getId())){
				Dalvenia.productsSave.add(object.getId());
			}
		}catch (Exception e) {
		}

		try{
			if(object.getLike() == 1 && !Dalvenia.productsLikes.contains(object.getId())){
				Dalvenia.productsLikes.add(object.getId());
			}
		}catch (Exception e) {
		}
		
		try {
			JSONObject objectJSON = jsonObject.getJSONObject("location");
			if(objectJSON != null){
				// Longitude has its own try but latitude does not. A bad latitude is caught by the
				// outer block after longitude was already set, so longitude can be present without
				// latitude.
				try {
					object.setLongitude(objectJSON.getDouble(("longitude")));
				} catch (Exception e) {
				}
				
				object.setLatitude(objectJSON.getDouble(("latitude")));
			}
		} catch (Exception e) {
		}
		
		try {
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
			JSONObject objectJSON = jsonObject.getJSONObject("statistics");
			if(objectJSON != null){
				// Type 0 selects the product statistics cache in parseStatistics. The cached entry
				// is replaced only if this id is already tracked there.
				Statistics statistics = parseStatistics(context, objectJSON, 0, object.getId());
				if(statistics != null){
					object.setStatistics(statistics);
				}
			}
		} catch (Exception e) {
		}
		
		try {
			JSONArray jsonArray = jsonObject.getJSONArray("media");
			// An empty array leaves the list unset rather than setting an empty list.
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<Media> mediaArrayList = new ArrayList<Media>();
				for(int k = 0 ; k < size ; k++){
					// A non-object entry throws out of the whole loop to the outer catch. Then no
					// media list is set at all, not even the entries parsed before it.
					JSONObject objectJSON = jsonArray.getJSONObject(k);
					Media media = parseMedia(context, objectJSON);
					// Entries without a URL are dropped. For example, three items where one has no
					// "url" give a list of two.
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
					// Unlike media, each colour has its own try, so a non-integer entry is skipped
					// and the other colours are kept.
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
			JSONArray jsonArray = jsonObject.getJSONArray("shippingOptions");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<ShippingOption> shippingOptions = new ArrayList<ShippingOption>();
				for(int k = 0 ; k < size ; k++){
					JSONObject objectJSON = jsonArray.getJSONObject(k);
					ShippingOption shippingOption = parseShippingOption(context, objectJSON);
					// Options whose type is -1 are left out of the list.
					if(shippingOption != null && shippingOption.getType() != -1){
						shippingOptions.add(shippingOption);
					}
				}
				object.setShippingOptions(shippingOptions);
			}
		} catch (Exception e) {
		}

		try {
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
	 * Builds a User. Fields are read one by one the same way as in parseProduct. The context must
	 * not be null, because the about-text layout below reads resources from it.
	 */
	public static User parseUser(Context context, JSONObject jsonObject){
		User object = new User();

		try{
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
			// This must run after "about" is read. It measures the text against the screen width
			// minus a default margin on each side, e.g. 1080 - 2 * 32 = 1016 px, and is capped at
			// 15 lines. When the text is empty the line count is not set.
			if(Utilities.isNotEmpty(object.getAbout())){
				int maxLines = 15;
				int itemWidthPx = Utilities.getWidthPx(context) - (2 * context.getResources().getDimensionPixelOffset(R.dimen.default_margin));
				int itemLines = Utilities.getNumOfLines(context, object.getAbout(), maxLines, itemWidthPx);

				object.setAboutNumOfLines(itemLines);
			}
		} catch (Exception e) {
		}

		try {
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
			JSONArray jsonArray = jsonObject.getJSONArray("addresses");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<Address> addresses = new ArrayList<Address>();
				for(int k = 0 ; k < size ; k++){
					// As with media, one entry that is not an object aborts the whole list through
					// the outer catch.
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
			JSONArray jsonArray = jsonObject.getJSONArray("paymentAccounts");
			if(jsonArray != null && jsonArray.length() > 0){
				int size = jsonArray.length();
				ArrayList<PaymentAccount> paymentAccounts = new ArrayList<PaymentAccount>();
				for(int k = 0 ; k < size ; k++){

					// One entry that is not an object leaves paymentAccounts unset for the whole
					// user.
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
	 * Builds a Coupon. A missing key leaves that field at its default.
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
			// Stored as the decimal text of the number, like the other dates.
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
	 * Reads the three counters. The context is not used.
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
	 * Builds an Address. Each field is optional, and a missing country leaves it unset.
	 */
	public static Address parseAddress(Context context, JSONObject jsonObject){
		Address object = new Address();

		try{
			object.setId(jsonObject.getLong("id"));
		}catch (Exception e){
		}
		
		try{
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
	 * Builds the sign-up data. Unlike parseMiniUser, a media object is kept here even when its URL
	 * is empty.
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

	public static VerificationObject parseVerificationObject(Context context, JSONObject jsonObject){

		VerificationObject object = new VerificationObject();

		try{
			object.setType(jsonObject.getInt("type"));
		}catch (Exception e){
		}

		try{
			// This id is read as a string, whereas the other parsers read "id" as a long. A
			// numeric JSON value is still accepted as text.
			object.setId(jsonObject.getString("id"));
		}catch (Exception e){
		}

		return object;
	}

	/**
	 * Builds a Country. All four fields are optional.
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
	 * Builds a ShippingOption. If "type" is missing, the type keeps its default, which is what the
	 * -1 filter in parseProduct sees.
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
	 * Builds a Price. The same "amount" key is read twice so that both an integer and an exact
	 * form are kept.
	 */
	public static Price parsePrice(Context context, JSONObject jsonObject) {
		Price object = new Price();
		
		try{
			// A fractional amount is truncated here, e.g. 12.5 gives 12, while setAmountDouble
			// below keeps 12.5.
			object.setAmount(jsonObject.getInt("amount"));
		}catch (Exception e){
		}

		try{
			object.setAmountDouble(jsonObject.getDouble("amount"));
		}catch (Exception e){
		}
		
		try {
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
	 * Builds Statistics and, as a side effect, refreshes the shared cache for the given type and
	 * id. Type 0 selects products, 3 selects stories, and any other type skips the cache. The
	 * counters are read as longs.
	 */
	public static Statistics parseStatistics(Context context, JSONObject jsonObject, int type, long id){
		Statistics object = new Statistics();

		try{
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
		case 0:
			if(Dalvenia.productsStatistics.containsKey(id)){
				Dalvenia.productsStatistics.put(id, object);
			}
			break;
		case 3:
			if(Dalvenia.storiesStatistics.containsKey(id)){
				Dalvenia.storiesStatistics.put(id, object);
			}
			break;
		default:
			break;
		}

		return object;
	}

	/**
	 * Builds a MiniUser. The nested media, follow and collected-content objects are each optional.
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
			object.setRating(jsonObject.getDouble("rating"));
		}catch (Exception e){
		}

		try{
			JSONObject objectJSON = jsonObject.getJSONObject("media");
			if(objectJSON != null){
				Media media = parseMedia(context, objectJSON);
				// A media object without a URL is not attached, so getMedia stays at its default
				// instead of holding an empty image.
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
	 * Builds a Follow. All counters are read as ints.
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
	 * Builds a Media. lastUpdated is always non-empty after this method returns.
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
			object.setLastUpdated(String.valueOf(System.currentTimeMillis()));
			Utilities.logCat("Fix media lastUpdated");
		}

		try {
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
	 * Builds the nested configuration. Its height and width are read separately from the Media's
	 * own height and width.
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
	 * Builds a PaymentAccount. The identifier is kept as a string.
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
	
}
