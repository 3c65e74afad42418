// Stands in for the app's backend (https://webapi.example/api/production/<action>): stories, their likes, views and comments.
package stubserver;

import static stubserver.Json.arr;
import static stubserver.Json.obj;
import static stubserver.Json.ok;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * Stories over {@link Store#stories}: the viewers' lists (getStories, getFollowStories, getUserStories, one preview per
 * publisher, paged by skip), views (updateStoriesSeen, {@link Store#storyViews}), likes (setAction targetType 3, in
 * {@link Store#actions}), comments (getStoryComments, setStoryComment, {@link Store#storyComments}), posting
 * (canUploadStory, setStory) and deleting (setStoryStatus). A story is shown for a day. Answers carry copies made for
 * the caller: liked, isSeen, permission (2 = own: create and delete), statistics and the publisher's follow flags.
 */
public class StoryArea implements Area {
    /** Comments per page of getStoryComments. */
    static final int COMMENTS_PER_PAGE = 20;
    /** Stories a user may post a day. */
    static final int STORIES_PER_DAY = 10;
    private static final long DAY = 24 * 3600 * 1000L;

    @Override
    public void register(Map<String, Action> actions) {
        actions.put("getStories", request -> stories(request, others(request.userId(), false)));
        actions.put("getFollowStories", request -> stories(request, others(request.userId(), true)));
        actions.put("getUserStories", request -> stories(request, previews(request.userId(), List.of(request.lng("targetId", -1)))));
        actions.put("updateStoriesSeen", this::updateStoriesSeen);
        actions.put("getStoryComments", this::getStoryComments);
        actions.put("setStoryComment", this::setStoryComment);
        actions.put("canUploadStory", this::canUploadStory);
        actions.put("setStory", this::setStory);
        actions.put("setStoryStatus", this::setStoryStatus);
        // setAction is ProductArea's too (targetType 0): whichever area registers it last hands the other's on.
        Action other = actions.get("setAction");
        actions.put("setAction", request -> request.integer("targetType", -1) == 3 ? setStoryAction(request)
                : other != null ? other.handle(request) : Json.status(0));
    }

    /**
     * The feeds' stories row for a viewer (MultiObject type 1, dataType 6, dataStyle 0): the viewer's own stories, or
     * else the "new story" placeholder (a story with action 2), then the first page of the others' (only of the users
     * the viewer follows when followingOnly).
     */
    public static JsonObject storiesRow(long viewerId, boolean followingOnly) {
        JsonArray row = new JsonArray();
        List<JsonObject> own = previews(viewerId, List.of(viewerId));
        row.add(own.isEmpty() ? obj("stories", arr(obj("id", 0, "action", 2, "publisher", ProfileArea.miniUserFor(viewerId, viewerId))),
                "startPosition", 0) : own.get(0));
        List<JsonObject> others = others(viewerId, followingOnly);
        others.subList(0, Math.min(Store.storiesPerPage, others.size())).forEach(row::add);
        return obj("type", 1, "dataType", 6, "dataStyle", 0, "object", row);
    }

    /** The stories shown now: online and less than a day old. */
    private static List<JsonObject> online() {
        long since = System.currentTimeMillis() - DAY;
        return Store.stories.stream().filter(story -> story.get("status").getAsInt() == 1 && story.get("createdDate").getAsLong() > since)
                .collect(Collectors.toList());
    }

    private static long publisherId(JsonObject story) {
        return story.getAsJsonObject("publisher").get("id").getAsLong();
    }

    /** The previews of other publishers (of followed ones only if asked), the newest story's publisher first. */
    private static List<JsonObject> others(long viewerId, boolean followingOnly) {
        Set<Long> followed = Store.following.getOrDefault(viewerId, Set.of());
        List<JsonObject> newestFirst = new ArrayList<>(online());
        newestFirst.sort(Comparator.comparingLong((JsonObject story) -> story.get("createdDate").getAsLong()).reversed());
        List<Long> publishers = newestFirst.stream().map(StoryArea::publisherId)
                .filter(id -> id != viewerId && (!followingOnly || followed.contains(id))).distinct().collect(Collectors.toList());
        return previews(viewerId, publishers);
    }

    /** One StoriesPreview per publisher that has stories, in the order given: the stories oldest first, starting at
     *  the first one the viewer has not seen. */
    private static List<JsonObject> previews(long viewerId, List<Long> publishers) {
        Map<Long, JsonArray> byPublisher = new LinkedHashMap<>();
        publishers.forEach(id -> byPublisher.put(id, new JsonArray()));
        for (JsonObject story : online()) {
            JsonArray stories = byPublisher.get(publisherId(story));
            if (stories != null) {
                stories.add(view(story, viewerId));
            }
        }
        List<JsonObject> previews = new ArrayList<>();
        byPublisher.values().stream().filter(stories -> stories.size() > 0).forEach(stories -> {
            int start = 0;
            while (start < stories.size() - 1 && stories.get(start).getAsJsonObject().get("isSeen").getAsInt() == 1) {
                start++;
            }
            previews.add(obj("stories", stories, "startPosition", start));
        });
        return previews;
    }

    /** A copy of the story as the viewer sees it. */
    private static JsonObject view(JsonObject story, long viewerId) {
        long id = story.get("id").getAsLong();
        Set<Long> viewers = Store.storyViews.getOrDefault(id, Set.of());
        JsonObject copy = story.deepCopy();
        copy.add("publisher", ProfileArea.miniUserFor(viewerId, publisherId(story)));
        copy.addProperty("liked", likes(id).anyMatch(action -> action.get("userId").getAsLong() == viewerId) ? 1 : 0);
        copy.addProperty("isSeen", viewers.contains(viewerId) ? 1 : 0);
        copy.addProperty("permission", publisherId(story) == viewerId ? 2 : 0);
        copy.add("statistics", obj("numOfLikes", likes(id).count(), "numOfSaves", 0, "numOfViews", viewers.size(),
                "numOfComments", Store.storyComments.stream().filter(comment -> comment.get("targetId").getAsLong() == id).count()));
        return copy;
    }

    private static Stream<JsonObject> likes(long storyId) {
        return Store.actions.stream().filter(action -> action.get("targetType").getAsInt() == 3
                && action.get("targetId").getAsLong() == storyId && action.get("actionType").getAsInt() == 0);
    }

    private static JsonObject find(long storyId) {
        return Store.find(Store.stories, "id", storyId);
    }

    /** getStories / getFollowStories / getUserStories: the previews after the first skip, one page of them. */
    private JsonObject stories(Request request, List<JsonObject> previews) {
        int from = Math.min(previews.size(), Math.max(0, request.integer("skip", 0)));
        int to = Math.min(previews.size(), from + Store.storiesPerPage);
        return ok("storiesPreviews", arr(previews.subList(from, to)), "callNextPage", to < previews.size() ? 1 : 0);
    }

    /** updateStoriesSeen: {userId, storyIds:[…]}; each story counts the user as a viewer once. */
    private JsonObject updateStoriesSeen(Request request) {
        JsonArray storyIds = request.array("storyIds");
        if (Store.user(request.userId()) == null || storyIds == null) {
            return Json.status(0);
        }
        for (JsonElement storyId : storyIds) {
            Store.storyViews.computeIfAbsent(storyId.getAsLong(), id -> new TreeSet<>()).add(request.userId());
        }
        return Json.status(1);
    }

    /** setAction for a story (targetType 3): like (actionType 0) set (actionOperation 1) or unset (0), idempotently. */
    private static JsonObject setStoryAction(Request request) {
        long userId = request.userId(), storyId = request.lng("targetId", -1);
        JsonObject story = find(storyId);
        if (Store.user(userId) == null || story == null || request.integer("actionType", -1) != 0) {
            return Json.status(0);
        }
        boolean liked = Store.actions.removeIf(action -> action.get("userId").getAsLong() == userId
                && action.get("targetType").getAsInt() == 3 && action.get("targetId").getAsLong() == storyId && action.get("actionType").getAsInt() == 0);
        if (request.bool("actionOperation", false)) {
            Store.actions.add(obj("userId", userId, "targetType", 3, "targetId", storyId, "actionType", 0, "time", System.currentTimeMillis()));
            if (!liked && publisherId(story) != userId) {
                Store.event("like", userId, publisherId(story), story);
            }
        }
        return Json.status(1);
    }

    /** getStoryComments: page 1 is the newest COMMENTS_PER_PAGE, later pages older ones; each page oldest first. */
    private JsonObject getStoryComments(Request request) {
        long storyId = request.lng("storyId", -1);
        if (find(storyId) == null) {
            return Json.status(0);
        }
        List<JsonObject> comments = Store.storyComments.stream().filter(comment -> comment.get("targetId").getAsLong() == storyId)
                .collect(Collectors.toList());
        int page = Math.max(1, request.integer("pageNumber", 1));
        int to = Math.max(0, comments.size() - (page - 1) * COMMENTS_PER_PAGE), from = Math.max(0, to - COMMENTS_PER_PAGE);
        JsonArray rows = new JsonArray();
        for (JsonObject comment : comments.subList(from, to)) {
            JsonObject copy = comment.deepCopy();
            copy.addProperty("permission", comment.getAsJsonObject("publisher").get("id").getAsLong() == request.userId() ? 1 : 0);
            rows.add(obj("type", 0, "dataType", 7, "object", copy));
        }
        return ok("multiObjects", rows, "callNextPage", from > 0 ? 1 : 0, "numOfComments", comments.size());
    }

    /** setStoryComment: {userId, storyId, text}; an empty text is refused. */
    private JsonObject setStoryComment(Request request) {
        long userId = request.userId();
        JsonObject story = find(request.lng("storyId", -1));
        String text = request.str("text", "").trim();
        if (Store.user(userId) == null || story == null || text.isEmpty()) {
            return Json.status(0);
        }
        long now = System.currentTimeMillis();
        Store.storyComments.add(obj("id", Store.nextId(), "targetId", story.get("id"), "targetType", 3, "createdDate", now,
                "modifiedDate", now, "liked", 0, "publisher", Store.miniUser(userId), "text", text));
        if (publisherId(story) != userId) {
            Store.event("comment", userId, publisherId(story), story);
        }
        return Json.status(1);
    }

    private static long postedToday(long userId) {
        long since = System.currentTimeMillis() - DAY;
        return Store.stories.stream().filter(story -> publisherId(story) == userId && story.get("createdDate").getAsLong() > since).count();
    }

    /** canUploadStory: up to STORIES_PER_DAY a day; past that canUpload is false with a crouton that says so. */
    private JsonObject canUploadStory(Request request) {
        if (Store.user(request.userId()) == null) {
            return Json.status(0);
        }
        boolean canUpload = postedToday(request.userId()) < STORIES_PER_DAY;
        return ok("canUpload", canUpload, "miniCrouton", canUpload ? null : obj("duration", 3000,
                "text", "You can post up to " + STORIES_PER_DAY + " stories a day.", "backgroundColor", "#E53935",
                "textColor", "#FFFFFF", "typeFace", 0, "textSize", 14));
    }

    /** setStory (multipart, viewModel {userId}): one story per photo. */
    private JsonObject setStory(Request request) {
        long userId = request.userId();
        if (Store.user(userId) == null || request.files().isEmpty() || postedToday(userId) >= STORIES_PER_DAY) {
            return Json.status(0);
        }
        for (Request.Part photo : request.files()) {
            Store.story(Store.nextId(), userId, Store.media(photo, 1), "", System.currentTimeMillis());
        }
        return Json.status(1);
    }

    /** setStoryStatus: the publisher sets storyId's status (2 = deleted). */
    private JsonObject setStoryStatus(Request request) {
        JsonObject story = find(request.lng("storyId", -1));
        if (story == null || publisherId(story) != request.userId()) {
            return Json.status(0);
        }
        story.addProperty("status", request.integer("status", 1));
        return Json.status(1);
    }
}
