// Stand-in for the Pushwoosh SDK's com.pushwoosh.Pushwoosh (Pushwoosh is not on Maven Central).
package com.pushwoosh;

import java.util.UUID;

public class Pushwoosh {
    private static final Pushwoosh instance = new Pushwoosh();

    private final String hwid = UUID.randomUUID().toString();

    public static Pushwoosh getInstance() {
        return instance;
    }

    /**
     * The device id Pushwoosh knows this install by; here one random id per process.
     */
    public String getHwid() {
        return hwid;
    }
}
