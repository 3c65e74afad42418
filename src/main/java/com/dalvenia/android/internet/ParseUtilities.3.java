package com.dalvenia.android.internet;

import android.content.Context;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.chat.Message;
import com.dalvenia.android.chatroom.ChatRoom;
import com.dalvenia.android.comments.Comment;
import com.dalvenia.android.notifications.Notification;
import com.dalvenia.android.objects.Configuration;
import com.dalvenia.android.objects.Filter;
import com.dalvenia.android.objects.Media;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.Price;
import com.dalvenia.android.objects.Statistics;
import com.dalvenia.android.places.Place;
import com.dalvenia.android.preferences.Preferences;
import com.dalvenia.android.stories.StoriesPreview;
import com.dalvenia.android.stories.Story;

import java.util.ArrayList;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
* Parsers that turn JSON objects into stories, comments, chat rooms, messages,
* configuration, preferences, filters and places.
*/
public class ParseUtilities {
	/**
	 * Builds a Story field by field. Each key sits in its own try block, so a missing or wrongly
	 * typed key leaves only that field at its default and the rest still parse. Never returns
	 * null.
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
			JSONObject arObj = o.getJSONObject("statistics");
			if(arObj != null){
				// Runs after the id block so that parseStatistics gets the parsed story id. Moving
				// it above would pass the default id instead.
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
			story.setAction(o.getInt("action"));
		} catch (Exception e) {}
		
		//story permission
		try {
			story.setPermission(o.getInt("permission"));
		} catch (Exception e) {}
		
		//story media
		try {
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media me = parseMedia(c, arObj);
				// Media is attached only when it has a non-empty url. Otherwise the story keeps
				// whatever media the Story constructor gives it.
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
	 * Builds a StoriesPreview. Stories that fail to parse are skipped one by one, so a bad entry
	 * does not drop the rest.
	 */
	public static StoriesPreview parseStoriesPreview(Context c, JSONObject o){
		StoriesPreview storiesPreview = new StoriesPreview();
		
		if(o != null){
			//list of stories
			try {
				JSONArray jsonStories = o.getJSONArray("stories");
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
					// An empty or fully unparsable array leaves the stories unset rather than
					// setting an empty list.
					if(stories.size() > 0) {
						storiesPreview.setStories(stories);
					}
				}
			}catch(Exception e){}
		}
		
		// This sits outside the null check. For a null object the getInt call throws, the
		// exception is caught, and the start position keeps its default.
		try {
			storiesPreview.setStartPosition(o.getInt("startPosition"));
		} catch (Exception e) {}
		
		return storiesPreview;
	}
	
	/**
	 * Builds a Comment with the same per-key tolerance as parseStory. Never returns null.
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
				// As with stories, media without a url is not attached.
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
		// These are the defaults returned when a value is absent: time null, list null, badge 0,
		// page size 10.
		String time = null;
		ArrayList<ChatRoom> chatRooms = null;
		int s = 0;
		int pageSize = 10;
		long startTime = System.currentTimeMillis();
		if(Utilities.isNotEmpty(response)){			
			try{				
				JSONObject object = new JSONObject(response);
				//add the server time
				try {
					// The server time is handed back as the decimal text of the long, for example
					// 1234 becomes "1234". It stays null if the key is missing or not numeric.
					time = String.valueOf(object.getLong("serverTime"));
				}catch(Exception e) {}
				//add the pageSize
				try {
					pageSize = (object.getInt("pageSize"));
				}catch(Exception e) {}
				
				JSONObject model = null;
				try {
					// A missing model is logged. The result then carries only the server time and
					// page size, with a null list and badge 0.
					model = object.getJSONObject("model");
				}catch (Exception e) {
					Utilities.logCat("parseChatRooms", e);
				}
				if(model != null){
					try{
						JSONArray arObj = model.getJSONArray("chatRooms");
						// An empty array leaves chatRooms null, not an empty list. Callers must
						// null-check the list at index 1.
						if(arObj != null && arObj.length() > 0) {
							chatRooms = new ArrayList<ChatRoom>();
							for(int i = 0; i < arObj.length(); i++) {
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
						s = model.getInt("badge");
					}catch(Exception e) {}
				}
			}catch(Exception e){
				// If the response is not valid JSON, this logs it and still returns the four-slot
				// array with whatever was set before the failure.
				Utilities.logCat("parseChatRooms", e);
			}
		}
		
		long endTime = System.currentTimeMillis();
		Utilities.logCat("parseChatRooms time in millis: " + (endTime - startTime));
		// Callers read this array by position and cast each slot. Changing the order or the types
		// breaks every caller.
		return new Object[]{time, chatRooms, s, pageSize};
	}
	
	/**
	 * Returns Object[server time (String), notifications (ArrayList of Notification),
	 * 		   badge (int), page size (int)]
	 */
	public static Object[] parseGetNotifications(Context c, String response){		
		String time = null;
		ArrayList<Notification> notifications = null;
		int s = 0;
		int pageSize = 10;
		long startTime = System.currentTimeMillis();
		if(Utilities.isNotEmpty(response)){			
			try{				
				JSONObject object = new JSONObject(response);
				//add the server time
				try {
					// Same handling as in parseChatRooms: the long is turned into its text form,
					// and the value stays null when absent.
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
						JSONArray arObj = model.getJSONArray("notifications");
						// An empty array leaves notifications null, not an empty list.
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
						s = model.getInt("badge");
					}catch(Exception e) {}
				}
			}catch(Exception e){
				Utilities.logCat("parseGetNotifications", e);
			}
		}
		
		long endTime = System.currentTimeMillis();
		Utilities.logCat("parseGetNotifications time in millis: " + (endTime - startTime));
		// Same positional layout as parseChatRooms: time, list, badge, page size.
		return new Object[]{time, notifications, s, pageSize};
	}
	
	/**
	 * Builds a ChatRoom field by field. A missing key leaves that field at its default. Never
	 * returns null.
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
				// Media is attached only when it has a non-empty url.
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
			JSONObject arObj = o.getJSONObject("lastMessage");
			if(arObj != null){
				// The last message is parsed with parseMessage, so it follows that method's rules.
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
	 * Builds a Message field by field. Never returns null.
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
			// The date is stored as the text of the long, for example 1234 becomes "1234". A
			// missing or non-numeric date leaves it unset.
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
				// Unlike the other parsers, message media is attached even when its url is empty.
				if(media != null){
					message.setMedia(media);
				}
			}
		}catch(Exception e){}
		
		return message;
	}
	
	/**
	 * Builds a Configuration. Each key only overrides the Configuration default when it is present
	 * and of a type the library can coerce. A partial object therefore yields partly default
	 * settings.
	 */
	public static Configuration parseConfiguration(Context c, JSONObject o){
		Configuration cnf = new Configuration();
		
		//titleLength
		try {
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
			JSONObject obj = o.getJSONObject("payPalMinPurchasePrice");
			if(obj != null){
				// The minimum and maximum prices are parsed on their own. The other one can be set
				// even when one is absent.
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
	 * Builds Preferences. Every list key is read into a TreeSet.
	 */
	public static Preferences parsePreferences(Context c, JSONObject o){
		Preferences p = new Preferences();
		
		//minPrice
		try {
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
				// The TreeSet sorts the values and drops duplicates, for example [3, 1, 3] becomes
				// {1, 3}. Entries that cannot be read as int are skipped one by one. An empty
				// array leaves sizes unset.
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
				// Same handling as sizes: sorted, no duplicates, unreadable entries skipped, and
				// the field left unset when the array is empty.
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
				// Same handling as sizes.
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
				// Same handling as sizes.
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
	 * Builds a Filter. The nested preferences and place are parsed with the same per-key tolerance
	 * as the top-level fields.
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
				// Preferences from this nested object replace the Filter default only when the key
				// is present as an object.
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
	 * Builds a Place field by field. Coordinates that are absent or not numeric keep their
	 * defaults, so callers cannot tell a missing coordinate from the default value.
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
			place.setServerCallback(o.getString("serverCallback"));
		}catch(Exception e) {}
		
		//media
		try {
			JSONObject arObj = o.getJSONObject("media");
			if(arObj != null){
				Media me = parseMedia(c, arObj);
				// Media is attached only when it has a non-empty url.
				if(me != null && Utilities.isNotEmpty(me.getUrl())){
					place.setMedia(me);
				}
			}
		}catch(Exception e){}
		
		return place;
	}
	

}
