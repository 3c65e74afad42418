// Stands in for a device's launcher: the start command's host. It runs the app under Robolectric against the stub
// backend and prints the first screen. Run: mvn -B -q test -Dtest=AppHost -Dsurefire.failIfNoSpecifiedTests=false
// [-Dapp.user=signedup]  ("new", the default, starts with an empty app; "signedup" as the seeded seller).
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dalvenia.android.AppTest;

import org.junit.Test;

import java.time.Duration;

import stubserver.Store;

public class AppHost extends AppTest {
    private static final long SETTLED_MILLIS = 4000, GIVE_UP_MILLIS = 60000;

    @Test
    public void run() throws InterruptedException {
        if ("signedup".equals(System.getProperty("app.user", "new"))) {
            signUp(Store.user(Store.SELLER_ID));
        }
        Context context = context();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertNotNull("the manifest has no launcher activity", launcher);
        Activity activity = launch(launcher);
        // Follow the activities the app starts until none has been started for a while.
        long begin = System.currentTimeMillis(), lastStart = begin;
        while (System.currentTimeMillis() - lastStart < SETTLED_MILLIS && System.currentTimeMillis() - begin < GIVE_UP_MILLIS) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = nextStarted(activity);
            if (next != null) {
                activity = launch(next);
                lastStart = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        System.out.println("On screen: " + activity.getClass().getName());
        texts(activity).forEach(System.out::println);
    }
}
