// Stands in for the app's backend (https://webapi.example/api/production/<action>): one area of its actions.
package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * A group of actions of the stand-in backend. StubServer finds every class of this package whose name ends in
 * "Area" and that implements this interface (it needs a public no-argument constructor) and lets it register its
 * actions by name, e.g. {@code actions.put("onStartUp", this::onStartUp)}.
 */
public interface Area {

    /** Answers one call of an action. The HTTP status is always 200; the outcome is the answer's "status". */
    interface Action {
        JsonObject handle(Request request) throws Exception;
    }

    /** Answers one request for a stand-in web page (e.g. PayPal's) with its HTML. */
    interface Page {
        String html(Request request) throws Exception;
    }

    void register(Map<String, Action> actions);

    /** Registers stand-in web pages by path (e.g. "/paypal/checkout"), served as HTML; most areas have none. */
    default void registerPages(Map<String, Page> pages) {
    }
}
