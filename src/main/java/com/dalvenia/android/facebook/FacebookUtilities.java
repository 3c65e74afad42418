/*
 * Helpers that connect the app to the Facebook SDK and to Graph data: they build profile-picture
 * URLs from a user id, copy fields of a Graph user JSON object and its nested location into
 * FacebookUser and FacebookLocation, turn a MM/dd/yyyy birthday into an epoch-millisecond string,
 * and send app events. The parsers wrap every field in its own try, so a missing or malformed key
 * leaves that one setter uncalled without stopping the rest. Events sent with a bundle go through
 * logEventSpecial first, which may rename bundle keys and log the event itself; the plain logEvent
 * call goes out only when it returns false.
 */
package com.dalvenia.android.facebook;

import android.content.Context;
import android.os.Bundle;

import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.objects.Configuration;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Currency;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class FacebookUtilities {
	public static final String FACEBOOK_IMAGE_URL_LEFT = "https://graph.facebook.com/";
	public static final String FACEBOOK_IMAGE_URL_RIGHT = "/picture?width=500&height=500";

	public static final String FIELDS = "fields";
	/**
	 * Graph field list; birthday, gender and location are not in it, so parseFacebookUser finds
	 * those keys only when a request names them.
	 */
	public static final String USER_PERMISSIONS = "id, name, first_name, last_name, email, picture.type(large)";

	/**
	 * Read permissions as a fixed-size list from Arrays.asList, so add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static List<String> permissionNeeds = Arrays.asList("public_profile", "email");

	/**
	 * Returns "-1" for a null or empty id. Otherwise it joins the configured prefix, the id and
	 * the configured suffix, each of the two only when non-empty, so a configuration with only a
	 * prefix gives prefix plus id with no size suffix.
	 */
	public static String getFacebookProfileImageUrl(Context context, String fbId) {
		if (Utilities.isNotEmpty(fbId)) {
			String facebookUrl = "";
			try {
				// A null configuration or an exception leaves facebookUrl empty, or built only as
				// far as it got, so the check below sees either "" or the bare id and falls back
				// to the default.
				Configuration configuration = MySharedPreferences.getConfiguration(context);
				if (configuration != null) {
					String urlLeft = configuration.getFacebookImageUrlLeft();
					if (Utilities.isNotEmpty(urlLeft))
						facebookUrl = facebookUrl + urlLeft;
					facebookUrl = facebookUrl + fbId;

					String urlRight = configuration.getFacebookImageUrlRight();
					if (Utilities.isNotEmpty(urlRight))
						facebookUrl = facebookUrl + urlRight;
				}
			} catch (Exception e) {
			}

			// Fall back to the default Graph URL when the configuration gives nothing beyond the id
			if (!Utilities.isNotEmpty(facebookUrl) || facebookUrl.equalsIgnoreCase(fbId)) {
				// Example: id "123" with no stored configuration gives FACEBOOK_IMAGE_URL_LEFT +
				// "123" + FACEBOOK_IMAGE_URL_RIGHT, a 500 by 500 picture request.
				facebookUrl = FACEBOOK_IMAGE_URL_LEFT + fbId + FACEBOOK_IMAGE_URL_RIGHT;
            }
			return facebookUrl;
		} else return "-1";
	}

	/**
	 * Always returns a user, possibly with no fields set. response is logged outside any try, so a
	 * null response throws before parsing starts, while each failure in jo is absorbed per field:
	 * getString throws when a key is absent and that field keeps its default.
	 */
	public static FacebookUser parseFacebookUser(JSONObject jo, GraphResponse response) {
		FacebookUser fbUser = new FacebookUser();
		Utilities.logCat(response.toString());
		try {
			fbUser.setId(jo.getString("id"));
		} catch (Exception e) {
		}
		try {
			fbUser.setName(jo.getString("name"));
		} catch (Exception e) {
		}
		try {
			fbUser.setFirstName(jo.getString("first_name"));
		} catch (Exception e) {
		}
		try {
			fbUser.setLastName(jo.getString("last_name"));
		} catch (Exception e) {
		}
		try {
			fbUser.setEmail(jo.getString("email"));
		} catch (Exception e) {
		}
		try {
			fbUser.setBirthday(jo.getString("birthday"));
		} catch (Exception e) {
		}
		try {
			fbUser.setGender(jo.getString("gender"));
		} catch (Exception e) {
		}
		try {
			// The place sits two levels deep, under location.location; if either level is missing,
			// getJSONObject throws and the user gets no location.
			JSONObject locationObject = jo.getJSONObject("location");
			JSONObject innerObject = locationObject.getJSONObject("location");
			if (innerObject != null) {
				FacebookLocation facebookLocation = parseFacebookLocation(innerObject);
				if (facebookLocation != null) {
					fbUser.setFacebookLocation(facebookLocation);
				}
			}
		} catch (Exception e) {
		}
		return fbUser;
	}


	// GET BIRTHDAY IN MILLISECONDS
	public static String getFacebookBirthdayInMilliseconds(String facebookBirthday) {
		// Parses MM/dd/yyyy in the device's default time zone and returns epoch milliseconds as a
		// string, or null for empty input or a logged parse failure. Example: "01/01/1970" in a
		// UTC zone gives "0". SimpleDateFormat is lenient by default, so "13/01/2000" rolls over
		// to January 2001 instead of failing.
		String result = null;
		if (Utilities.isNotEmpty(facebookBirthday)) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			try {
				Date mDate = sdf.parse(facebookBirthday);
				long timeInMilliseconds = mDate.getTime();
				result = String.valueOf(timeInMilliseconds);
			} catch (Exception e) {
				Utilities.logCat("getFacebookBirthdayInMilliseconds", e);
			}
		}
		return result;
	}

	// GET FACEBOOK LOCATION
	public static FacebookLocation parseFacebookLocation(JSONObject facebookLocationObject) {
		// Fills a FacebookLocation field by field and always returns it, even when no key matched.
		// Numeric fields are read with getString, which on Android's org.json also turns JSON
		// numbers into text, and then parsed; "city_id": 12345 and "city_id": "12345" both give
		// 12345, while a missing key or a value the parse rejects leaves that field unset.
		FacebookLocation location = new FacebookLocation();
		try {
			location.setCity(facebookLocationObject.getString("city"));
		} catch (Exception e) {
		}
		try {
			location.setCityId(Long.parseLong(facebookLocationObject.getString("city_id")));
		} catch (Exception e) {
		}
		try {
			location.setCountry(facebookLocationObject.getString("country"));
		} catch (Exception e) {
		}
		try {
			location.setCountryCode(facebookLocationObject.getString("country_code"));
		} catch (Exception e) {
		}
		try {
			location.setLatitude(Double.parseDouble(facebookLocationObject.getString("latitude")));
		} catch (Exception e) {
		}
		try {
			location.setLocatedIn(Long.parseLong(facebookLocationObject.getString("located_in")));
		} catch (Exception e) {
		}
		try {
			location.setLongitude(Double.parseDouble(facebookLocationObject.getString("longitude")));
		} catch (Exception e) {
		}
		try {
			location.setName(facebookLocationObject.getString("name"));
		} catch (Exception e) {
		}
		try {
			location.setRegion(facebookLocationObject.getString("region"));
		} catch (Exception e) {
		}
		try {
			location.setRegionId(Long.parseLong(facebookLocationObject.getString("region_id")));
		} catch (Exception e) {
		}
		try {
			location.setState(facebookLocationObject.getString("state"));
		} catch (Exception e) {
		}
		try {
			location.setStreet(facebookLocationObject.getString("street"));
		} catch (Exception e) {
		}
		try {
			location.setZip(facebookLocationObject.getString("zip"));
		} catch (Exception e) {
		}
		return location;
	}


	// FACEBOOK LOG EVENT
	public static void logEvent(Context context, String facebookEvent) {
		// A new logger is made per call; any SDK failure is logged and not passed to the caller.
		try {
			AppEventsLogger logger = AppEventsLogger.newLogger(context);
			logger.logEvent(facebookEvent);
		} catch (Exception e) {
			Utilities.logCat("FacebookUtilities - logEvent", e);
		}
	}

	public static void logEvent(Context context, String facebookEvent, Bundle eventInfoBundle) {
		try {
			// logEventSpecial must run first: it may rename content keys and drop price keys in
			// eventInfoBundle before logging the event itself. When it returns false, the plain
			// event is logged with that same, possibly already altered, bundle.
			boolean isSpecial = logEventSpecial(context, facebookEvent, eventInfoBundle);
			if (!isSpecial) {
				AppEventsLogger logger = AppEventsLogger.newLogger(context);
				logger.logEvent(facebookEvent, eventInfoBundle);
			}
		} catch (Exception e) {
			Utilities.logCat("FacebookUtilities - logEvent", e);
		}
	}

	/**
	 * Returns true only when it logged the event itself, under a standard SDK event or as a
	 * purchase. A null or empty bundle, an unrecognised name, or a purchase without a usable
	 * amount and currency gives false. Names match case-insensitively, and keys are changed in the
	 * caller's bundle in place.
	 */
	public static boolean logEventSpecial(Context context, String facebookEvent, Bundle eventInfoBundle) {
		boolean result = false;
		try {
			if (eventInfoBundle != null) {
				if (eventInfoBundle.size() > 0) {
					if (facebookEvent.equalsIgnoreCase("Payment Purchase Success")) {
						int sellPriceAmount = -1;
						// The amount must be stored as a String holding a whole number;
						// Bundle.getString yields null for other types and a value such as "9.99"
						// fails parseInt, so in both cases the amount stays -1. The key is removed
						// only after a successful parse.
						if (eventInfoBundle.containsKey("sellPriceAmount")) {
							try {
								sellPriceAmount = Integer.parseInt(eventInfoBundle.getString("sellPriceAmount"));
								eventInfoBundle.remove("sellPriceAmount");
							} catch (Exception ignored) {
							}
						}
						String sellPriceCurrency = null;
						if (eventInfoBundle.containsKey("sellPriceCurrency")) {
							try {
								sellPriceCurrency = eventInfoBundle.getString("sellPriceCurrency");
								eventInfoBundle.remove("sellPriceCurrency");
							} catch (Exception ignored) {
							}
						}
						// content, contentId and contentType are moved to the SDK's parameter
						// names only when non-empty; an empty value stays under its original key.
						// The other two branches below repeat this mapping.
						if (eventInfoBundle.containsKey("content")) {
							try {
								String content = eventInfoBundle.getString("content");
								if (Utilities.isNotEmpty(content)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
									eventInfoBundle.remove("content");
								}
							} catch (Exception ignored) {
							}
						}
						if (eventInfoBundle.containsKey("contentId")) {
							try {
								String contentId = eventInfoBundle.getString("contentId");
								if (Utilities.isNotEmpty(contentId)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
									eventInfoBundle.remove("contentId");
								}
							} catch (Exception ignored) {
							}
						}
						if (eventInfoBundle.containsKey("contentType")) {
							try {
								String contentType = eventInfoBundle.getString("contentType");
								if (Utilities.isNotEmpty(contentType)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
									eventInfoBundle.remove("contentType");
								}
							} catch (Exception ignored) {
							}
						}
						// Example: sellPriceAmount "25" and sellPriceCurrency "EUR" log a purchase
						// of 25.0 EUR with the remaining bundle and return true. A zero amount is
						// accepted; a missing amount (-1) or missing currency skips logging and
						// returns false. An unknown currency code makes Currency.getInstance
						// throw, which the outer catch logs, also giving false.
						if (sellPriceAmount > -1 && Utilities.isNotEmpty(sellPriceCurrency)) {
							AppEventsLogger logger = AppEventsLogger.newLogger(context);
							BigDecimal d = BigDecimal.valueOf(Double.valueOf(sellPriceAmount));
							Currency c = Currency.getInstance(sellPriceCurrency);
							logger.logPurchase(d, c, eventInfoBundle);
							result = true;
						}
					} else if (facebookEvent.equalsIgnoreCase("Product Click View")) {
						if (eventInfoBundle.containsKey("content")) {
							try {
								String content = eventInfoBundle.getString("content");
								if (Utilities.isNotEmpty(content)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
									eventInfoBundle.remove("content");
								}
							} catch (Exception ignored) {
							}
						}
						if (eventInfoBundle.containsKey("contentId")) {
							try {
								String contentId = eventInfoBundle.getString("contentId");
								if (Utilities.isNotEmpty(contentId)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
									eventInfoBundle.remove("contentId");
								}
							} catch (Exception ignored) {
							}
						}
						if (eventInfoBundle.containsKey("contentType")) {
							try {
								String contentType = eventInfoBundle.getString("contentType");
								if (Utilities.isNotEmpty(contentType)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
									eventInfoBundle.remove("contentType");
								}
							} catch (Exception ignored) {
							}
						}
						// Logged as the SDK's viewed-content event whatever the bundle holds, so
						// this branch returns true once reached.
						AppEventsLogger logger = AppEventsLogger.newLogger(context);
						logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, eventInfoBundle);
						result = true;
					} else if (facebookEvent.equalsIgnoreCase("Liked Item")) {
						if (eventInfoBundle.containsKey("content")) {
							try {
								String content = eventInfoBundle.getString("content");
								if (Utilities.isNotEmpty(content)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT, content);
									eventInfoBundle.remove("content");
								}
							} catch (Exception ignored) {
							}
						}
						if (eventInfoBundle.containsKey("contentId")) {
							try {
								String contentId = eventInfoBundle.getString("contentId");
								if (Utilities.isNotEmpty(contentId)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, contentId);
									eventInfoBundle.remove("contentId");
								}
							} catch (Exception ignored) {
							}
						}
						if (eventInfoBundle.containsKey("contentType")) {
							try {
								String contentType = eventInfoBundle.getString("contentType");
								if (Utilities.isNotEmpty(contentType)) {
									eventInfoBundle.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, contentType);
									eventInfoBundle.remove("contentType");
								}
							} catch (Exception ignored) {
							}
						}
						// Logged as the SDK's added-to-wishlist event with whatever keys remain,
						// so this branch also returns true once reached.
						AppEventsLogger logger = AppEventsLogger.newLogger(context);
						logger.logEvent(AppEventsConstants.EVENT_NAME_ADDED_TO_WISHLIST, eventInfoBundle);
						result = true;
					}
				}
			}
		} catch (Exception e) {
			// A null facebookEvent with a non-empty bundle also ends here, and the method returns
			// false.
			Utilities.logCat("FacebookUtilities - logEventSpecial", e);
		}
		return result;
	}
}
