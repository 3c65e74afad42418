package com.dalvenia.android;

/**
 * Defaults the preferences fall back to until onStartUp stores the server's values, and the
 * language codes.
 */
public class Consts {

    public static final String TERMS_URL = "https://dalvenia.example/terms";
    public static final String STORE_URL = "https://dalvenia.example/store";
    public static final String INFO_EMAIL = "info@dalvenia.example";
    public static final String GETTING_PAID_AND_FEES_URL = "https://dalvenia.example/getting-paid-and-fees";
    public static final String PRIVACY_POLICY_URL = "https://dalvenia.example/privacy-policy";
    public static final String FAQ_URL = "https://dalvenia.example/faq";
    public static final String BECOME_SELLER_URL = "https://dalvenia.example/become-seller";

    /**
     * Language codes as Locale.getLanguage() gives them: index 0 Hebrew ("iw", the code Android
     * reports for Hebrew), index 1 English. Row order of settings.Language follows this array.
     */
    public static final String[] LANGUAGES = {"iw", "en"};
}
