package com.dalvenia.android;

import android.app.Application;

import com.dalvenia.android.objects.Category;
import com.dalvenia.android.objects.Currency;
import com.dalvenia.android.objects.MiniUser;
import com.dalvenia.android.objects.MiniUserComparator;
import com.dalvenia.android.objects.MyColor;
import com.dalvenia.android.objects.Size;
import com.dalvenia.android.objects.Statistics;
import com.google.firebase.FirebaseApp;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Application. Builds the shared Picasso instance and holds the in-memory state every screen
 * reads: like/save/statistics caches by id, local follow overrides, seen stories, and the lists
 * fetched once per session (categories, colors, currencies) plus the local size lists.
 */
public class Dalvenia extends Application {

    public static Picasso picasso;
    /**
     * Picasso's memory cache, kept so logout can empty it.
     */
    public static LruCache picassoLruCache;

    /**
     * Ids of products and stories the user liked or saved in this session.
     */
    public static Set<Long> productsLikes = new HashSet<>();
    public static Set<Long> productsSave = new HashSet<>();
    public static Set<Long> storiesLikes = new HashSet<>();

    /**
     * Latest statistics by product or story id. ParseUtilities only refreshes ids already here.
     */
    public static Map<Long, Statistics> productsStatistics = new HashMap<>();
    public static Map<Long, Statistics> storiesStatistics = new HashMap<>();

    /**
     * Product statuses changed locally, by product id; emptied with the other caches at logout.
     */
    public static Map<Long, Integer> productsStatuses = new HashMap<>();

    /**
     * Local follow overrides: true followed here, false unfollowed here, absent = the server flag.
     * Keyed through MiniUserComparator (id and type), because every screen parses its own MiniUser
     * copies and MiniUser has no equals/hashCode.
     */
    public static Map<MiniUser, Boolean> following = new TreeMap<>(new MiniUserComparator());

    /**
     * Seen stories by id: true once reported to the server. Read by a background task while the
     * UI adds to it, hence the concurrent map.
     */
    public static Map<Long, Boolean> storiesSeen = new ConcurrentHashMap<>();

    public static ArrayList<Category> globalCategories = null;
    public static ArrayList<MyColor> globalColors = null;
    public static ArrayList<Currency> globalCurrencies = null;

    /**
     * Clothing sizes use the negative codes that Utilities.getSizeView names; shoe sizes use the
     * number itself as code.
     */
    public static ArrayList<Size> sizeData = new ArrayList<>();
    public static ArrayList<Size> sizeShoesData = new ArrayList<>();
    public static Map<Integer, Size> sizeShoesDataMap = new HashMap<>();

    static {
        int[] codes = {-2, -3, -4, -5, -6, -7, -8, -9};
        String[] names = {"XS", "S", "M", "L", "XL", "XXL", "XXXL", "OS"};
        for (int i = 0; i < codes.length; i++) {
            sizeData.add(new Size(codes[i], names[i]));
        }
        for (int shoeSize = 35; shoeSize <= 46; shoeSize++) {
            Size size = new Size(shoeSize, String.valueOf(shoeSize));
            sizeShoesData.add(size);
            sizeShoesDataMap.put(shoeSize, size);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        picasso = new Picasso.Builder(this)
                .memoryCache(picassoLruCache = new LruCache(this))
                .build();

        // FirebaseMessaging (Main's FCM token) needs the default app; the options come from the
        // google_* string resources.
        try {
            FirebaseApp.initializeApp(this);
        } catch (Exception e) {
            Utilities.logCat("Dalvenia - FirebaseApp", e);
        }
    }

    public static boolean isStorySeenLocal(long storyId) {
        return storiesSeen != null && storiesSeen.containsKey(storyId);
    }

    public static void setCategories(ArrayList<Category> categories) {
        globalCategories = categories;
    }

    public static void setColors(ArrayList<MyColor> colors) {
        globalColors = colors;
    }

    public static void setCurrencies(ArrayList<Currency> currencies) {
        globalCurrencies = currencies;
    }

    public static void clearProductsLikes() {
        productsLikes.clear();
    }

    public static void clearProductsSave() {
        productsSave.clear();
    }

    public static void clearProductsStatistics() {
        productsStatistics.clear();
    }

    public static void clearProductsStatuses() {
        productsStatuses.clear();
    }

    public static void clearFollowing() {
        following.clear();
    }

    public static void clearStoriesLikes() {
        storiesLikes.clear();
    }

    public static void clearStoriesStatistics() {
        storiesStatistics.clear();
    }

    public static void clearStoriesSeen() {
        storiesSeen.clear();
    }
}
