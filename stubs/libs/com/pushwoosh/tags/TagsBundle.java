// Stand-in for the Pushwoosh SDK's com.pushwoosh.tags.TagsBundle (Pushwoosh is not on Maven Central).
package com.pushwoosh.tags;

import org.json.JSONObject;

import java.util.Iterator;

/**
 * Tag values sent with a Pushwoosh event.
 */
public class TagsBundle {
    private final JSONObject tags;

    private TagsBundle(JSONObject tags) {
        this.tags = tags;
    }

    public static class Builder {
        private final JSONObject tags = new JSONObject();

        public Builder putAll(JSONObject json) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    tags.put(key, json.opt(key));
                } catch (Exception ignored) {
                }
            }
            return this;
        }

        public TagsBundle build() {
            return new TagsBundle(tags);
        }
    }
}
