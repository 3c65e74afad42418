/*
 * Static helpers for the stories feature. They launch the story viewer and story camera
 * activities, turn story lists into play durations and preview lists, and keep two shared caches
 * on Dalvenia. Dalvenia.storiesStatistics maps a story id to a Statistics object that the update
 * and view methods both read and change, so a count changed by one call shows up in the other.
 * Dalvenia.storiesSeen maps a story id to whether its view has reached the server. updateStorySeen
 * records views locally, and UpdateStoriesSeenTask later sends the unsent ids in one request and
 * marks them sent on success.
 */
package com.dalvenia.android.stories;

import android.app.Activity;
import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;

import com.dalvenia.android.Dalvenia;
import com.dalvenia.android.MySharedPreferences;
import com.dalvenia.android.Utilities;
import com.dalvenia.android.internet.ParseUtilities;
import com.dalvenia.android.internet.ServerUtilities;
import com.dalvenia.android.objects.Statistics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

public class StoriesUtilities {

    /**
     * Default play time in milliseconds. It is used for a story whose duration is missing or not
     * positive, and it is also Story's initial duration.
     */
    public static final long STORY_DURATION = 5000;

    /**
     * Starts the Stories activity for result with request code 2200, passing the list and the
     * start index as extras. It does nothing when the list is null or empty.
     */
    public static void openStories(final Activity activity, final int calledFrom, final ArrayList<StoriesPreview> storiesPreviews, final int startPosition) {
        try {
            // Posting with a zero delay runs the launch on a later pass of the calling thread's
            // Looper rather than inside the current call. new Handler() needs that Looper, and a
            // failure to get one is swallowed by the catch.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (storiesPreviews != null && storiesPreviews.size() > 0) {
                        Intent storiesIntent = new Intent(activity, Stories.class);
                        storiesIntent.putExtra("extraCalledFrom", calledFrom);
                        storiesIntent.putExtra("extraStoriesPreviews", storiesPreviews);
                        storiesIntent.putExtra("extraStartPosition", startPosition);
                        // The scene transition animation needs API 21 or later; older devices get
                        // a plain activity start.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                            activity.startActivityForResult(storiesIntent, 2200, options.toBundle());
                        } else {
                            activity.startActivityForResult(storiesIntent, 2200);
                        }
                    }
                }
            }, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Uses the same posted-launch pattern as openStories, opening StoryCamera for result with
     * request code 2300.
     */
    public static void openStoryCamera(final Activity activity) {
        try {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent cameraIntent = new Intent(activity, StoryCamera.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityOptions options = ActivityOptions.makeSceneTransitionAnimation(activity);
                        activity.startActivityForResult(cameraIntent, 2300, options.toBundle());
                    } else {
                        activity.startActivityForResult(cameraIntent, 2300);
                    }
                }
            }, 0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns one duration per story, index for index. The list must not be null, because its size
     * is read outside the try. Example: durations 3000 and 0 plus a null story give 3000, 5000 and
     * 5000. If an exception stops the loop early, the remaining slots stay 0.
     */
    public static long[] getDurations(final ArrayList<Story> stories) {
        long[] durations = new long[stories.size()];
        try {
            for (int i = 0; i < stories.size(); i++) {
                Story story = stories.get(i);
                if (story != null && story.getDuration() > 0)
                    durations[i] = story.getDuration();
                else
                    durations[i] = STORY_DURATION;
            }
        } catch (Exception ignored) {
        }
        return durations;
    }

    // statsType: 0 = likes, 1 = saves, 2 = views, 3 = comments; actionType 1 adds, anything else removes
    public static void updateStoryStatistics(final long storyId, Statistics statistics, final int statsType, final int actionType) {
        // A cached entry in Dalvenia.storiesStatistics wins over the passed-in statistics. The
        // passed object is only used the first time a story is seen.
        if (Dalvenia.storiesStatistics.containsKey(storyId))
            statistics = Dalvenia.storiesStatistics.get(storyId);

        // When there is neither a cache entry nor an argument, a fresh Statistics is used, so the
        // put below always stores a non-null value.
        if (statistics == null)
            statistics = new Statistics();

        // Only likes (0) and comments (3) change here; saves (1), views (2) and unknown types
        // leave the counts untouched but still cache the object. Removing never goes below zero: a
        // like count of 0 stays 0.
        switch (statsType) {
            case 0:
                if (actionType == 1)
                    statistics.setNumOfLikes(statistics.getNumOfLikes() + 1);
                else {
                    if (statistics.getNumOfLikes() > 0)
                        statistics.setNumOfLikes(statistics.getNumOfLikes() - 1);
                }
                break;
            case 1:
                break;
            case 3:
                if (actionType == 1)
                    statistics.setNumOfComments(statistics.getNumOfComments() + 1);
                else {
                    if (statistics.getNumOfComments() > 0)
                        statistics.setNumOfComments(statistics.getNumOfComments() - 1);
                }
                break;
            default:
        }

        // The object is changed in place and then stored, so the next call for this id, including
        // getStoriesStatisticsViewByType, sees the new count.
        Dalvenia.storiesStatistics.put(storyId, statistics);
    }

    // statsType: 0 = likes, 1 = saves, 2 = views, 3 = comments
    public static String getStoriesStatisticsViewByType(final long storyId, Statistics statistics, final int statsType) {
        // Uses the same cache lookup as updateStoryStatistics, so the label shows local like and
        // comment changes.
        if (Dalvenia.storiesStatistics.containsKey(storyId))
            statistics = Dalvenia.storiesStatistics.get(storyId);

        if (statistics == null)
            statistics = new Statistics();

        // A zero or negative count gives an empty string rather than "0".
        String view = "";
        switch (statsType) {
            case 0:
                try {
                    if (statistics.getNumOfLikes() > 0) {
                        view = getCountView(statistics.getNumOfLikes());
                    }
                } catch (Exception ignored) {
                }
                break;
            case 1:
                try {
                    if (statistics.getNumOfSaves() > 0) {
                        view = getCountView(statistics.getNumOfSaves());
                    }
                } catch (Exception ignored) {
                }
                break;
            case 3:
                try {
                    if (statistics.getNumOfComments() > 0) {
                        view = getCountView(statistics.getNumOfComments());
                    }
                } catch (Exception ignored) {
                }
                break;
            case 2:
                try {
                    if (statistics.getNumOfViews() > 0) {
                        view = getCountView(statistics.getNumOfViews());
                    }
                } catch (Exception ignored) {
                }
                break;
            default:
        }

        return view;
    }

    /**
     * Counts below 1000 come back as digits, so 999 becomes "999". Larger counts go to
     * Utilities.humanFormat with 0 as its second argument, and if that throws, the plain digits
     * are returned.
     */
    public static String getCountView(final long count) {
        try {
            if (Long.compare(count, 1000) < 0)
                return String.valueOf(count);
            return Utilities.humanFormat(count, 0);
        } catch (Exception ex) {
            return String.valueOf(count);
        }
    }

    /**
     * Records that a story was viewed, and a true value sticks. After (7, true), a later (7,
     * false) leaves 7 marked sent, while (7, false) followed by (7, true) upgrades it to sent.
     * Nothing is recorded while the map is null.
     */
    public static void updateStorySeen(final long storyId, final boolean sentToServer) {
        Utilities.logCat("updateStorySeen - storyId: " + storyId + " ; sentToServer: " + sentToServer);

        if (Dalvenia.storiesSeen == null)
            return;

        if (Dalvenia.storiesSeen.containsKey(storyId)) {
            boolean sent = Dalvenia.storiesSeen.get(storyId);
            if (!sent)
                Dalvenia.storiesSeen.put(storyId, sentToServer);
        } else {
            Dalvenia.storiesSeen.put(storyId, sentToServer);
        }
    }

    public static void updateStoriesSeen(final Context context) {
        try {
            // Runs on the shared thread pool, so it can overlap other AsyncTasks instead of
            // queueing behind them.
            new UpdateStoriesSeenTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } catch (Exception ignored) {
        }
    }

    /**
     * Background job that reports every locally seen but unsent story id in a single server
     * request.
     */
    public static class UpdateStoriesSeenTask extends AsyncTask<Void, Void, Void> {

        /**
         * Weak, so a pending task does not keep the Context alive. If the Context has been
         * collected by the time the task runs, nothing is sent.
         */
        private WeakReference<Context> contextWeakReference;

        public UpdateStoriesSeenTask(final Context context) {
            contextWeakReference = new WeakReference<>(context);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The TreeSet sorts the ids and drops duplicates before they are sent.
                TreeSet<Long> storyIds = new TreeSet<>();
                if (Dalvenia.storiesSeen != null && Dalvenia.storiesSeen.size() > 0) {
                    for (Map.Entry<Long, Boolean> entry : Dalvenia.storiesSeen.entrySet()) {
                        try {
                            // -1 is Story's unset id, so such stories are never reported. A null
                            // key or value throws during unboxing and that entry is skipped.
                            if (entry.getKey() != -1 && !entry.getValue())
                                storyIds.add(entry.getKey());
                        } catch (Exception ignored) {
                        }
                    }
                }

                final Context context = contextWeakReference.get();
                if (context != null && storyIds.size() > 0) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("userId", String.valueOf(MySharedPreferences.getUserId(context)));
                    params.put("storyIds", storyIds);
                    final Map<String, Object> map = ParseUtilities.parseUpdateStoriesSeen(context,
                            ServerUtilities.callServerObject("updateStoriesSeen", "POST", params, context));
                    // A missing or non-integer status stays 0 and is passed to
                    // checkServerException as it is.
                    if (map != null && map.size() > 0) {
                        int status = 0;
                        try {
                            status = (int) map.get("status");
                        } catch (Exception ignored) {
                        }
                        int checkServerException = Utilities.checkServerException(context, status);
                        // The ids are marked sent only when the check returns 1. Otherwise they
                        // stay false and are picked up again by the next run.
                        if (checkServerException == 1) {
                            for (Long storyId : storyIds)
                                StoriesUtilities.updateStorySeen(storyId, true);
                        }
                    }
                }
            } catch (Exception ignored) {
            }

            return null;
        }
    }

    /**
     * Builds two parallel lists from grouped story data. Each group gives a StoryPreview for the
     * story it opens at and a StoriesPreview carrying the whole group with that start index. Both
     * lists come back in a two-element Object[] in that order, and both are null when the input is
     * null or empty.
     */
    public static Object[] storiesDataArrayPreviews(final ArrayList<StoriesData> storiesData) {
        ArrayList<StoryPreview> storyPreviews = null;
        ArrayList<StoriesPreview> storiesPreviews = null;
        try {
            if (storiesData != null && storiesData.size() > 0) {
                storyPreviews = new ArrayList<>();
                storiesPreviews = new ArrayList<>();
                for (int i = 0; i < storiesData.size(); i++) {
                    final StoriesData sd = storiesData.get(i);
                    // Groups without stories are skipped, so output indexes can differ from input
                    // indexes; parentPosition keeps the input index.
                    if (sd != null && sd.getStories() != null && sd.getStories().size() > 0) {
                        // An out-of-range start index falls back to the first story: start
                        // position 5 with 3 stories gives 0.
                        final int startPosition = (sd.getStartPosition() >= 0
                                && sd.getStartPosition() < sd.getStories().size() ? sd.getStartPosition() : 0);
                        storyPreviews.add(new StoryPreview()
                                .setStory(sd.getStories().get(startPosition))
                                .setParentPosition(i));
                        storiesPreviews.add(new StoriesPreview()
                                .setStartPosition(startPosition)
                                .setStories(sd.getStories()));
                    }
                }
            }
        } catch (Exception ignored) {
        }
        return new Object[]{storyPreviews, storiesPreviews};
    }
}
