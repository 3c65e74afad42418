package com.dalvenia.android.images;

/**
 * What ImageUtilities.getMediaUrl returns: the URL to load and whether it may be served from
 * Picasso's memory and disk caches. When fromCache is false the caller loads it with NO_CACHE
 * policies.
 */
public class ImageCache {

    private String url = null;

    private boolean fromCache = true;

    public ImageCache(String url, boolean fromCache) {
        this.url = url;
        this.fromCache = fromCache;
    }

    public String getUrl() {
        return url;
    }

    public boolean getFromCache() {
        return fromCache;
    }
}
