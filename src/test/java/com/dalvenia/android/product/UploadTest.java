/*
 * Drives the app under Robolectric through selling an item. Each test starts Main as a stub-store
 * user, opens Upload and walks its sub-editors, each opened by clicking one of Upload's rows and
 * handed back with returnResult, before checking what the shared static Store recorded. Reads and
 * writes of Store sit in synchronized (Store.class) blocks. Besides the full listing, the tests
 * cover the refusal shown when a blocked account opens Upload, refused missing details and too-low
 * prices, editing, marking sold and deleting from My closet through tapClosetItem, and the screen
 * shown after an upload.
 */
package com.dalvenia.android.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dalvenia.android.Main;
import com.dalvenia.android.R;
import com.dalvenia.android.general.MultiObject;
import com.dalvenia.android.hashtags.Hashtag;
import com.dalvenia.android.maps.SelectLocation;
import com.dalvenia.android.paypal.PayPalConnect;
import com.dalvenia.android.upload.Upload;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.List;

import javax.imageio.ImageIO;

import stubserver.Json;
import stubserver.Store;

/** Selling an item through Upload and its sub-editors, then editing, selling and deleting it. */
public class UploadTest extends ProductScreens {

    /** Clicks the Upload row, runs the sub-editor it opens and hands its result back to Upload. */
    private static Activity editor(Upload upload, int row) {
        pause();
        tap(upload.findViewById(row));
        // The activity the tap opens is returned untyped, so callers cast it when they need editor
        // methods, as the location step does with SelectLocation.
        return next(upload);
    }

    /**
     * Clicks the editor's bar button and passes its result back to Upload with the intent that
     * opened it. The price test shows the bar button alone leaves the editor open when input is
     * refused, so save belongs after input the editor accepts.
     */
    private static void save(Upload upload, Intent opened, Activity editor) {
        editor.findViewById(R.id.barButton).performClick();
        returnResult(upload, opened, editor);
    }

    @Test
    public void sellAnItemFromTheUploadTab() throws Exception {
        // The buyer has no payment account at this point; one is added only after Upload has
        // started PayPalConnect.
        Main main = startMain(Store.BUYER_ID);
        Upload upload = openUploadTab(main);

        // A photo from the gallery's Camera album, cropped square by CropPhoto.
        photo("Camera", 120, 80);
        // The second photo sits in another album, so the picker's grid first counts 2 and drops to
        // 1 only once the Camera album is chosen.
        photo("Screenshots", 60, 100);
        tap(upload.findViewById(R.id.firstPictureLayout));
        choose(upload.getString(R.string.select_existing_photo));
        // The gallery choice asks for storage permissions, which are granted before the picker's
        // intent is fetched and launched.
        grant(upload, 2, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent pickerIntent = started(upload);
        Activity picker = launch(pickerIntent);
        GridView grid = picker.findViewById(R.id.gridView);
        waitUntil(() -> grid.getAdapter().getCount() == 2);
        // Tapping the title opens the album list; choosing Camera there and returning its result
        // refilters the grid.
        tap(picker.findViewById(R.id.title_layout));
        Intent albumsIntent = started(picker);
        Activity albums = launch(albumsIntent);
        clickRow(albums, "Camera");
        returnResult(picker, albumsIntent, albums);
        waitUntil(() -> grid.getAdapter().getCount() == 1);
        pause();
        // The single remaining cell is the 120 by 80 Camera photo; clicking it starts the crop
        // screen, which crop runs with the intent the picker started.
        grid.performItemClick(null, 0, 0);
        crop(picker, started(picker));
        // The picker's result goes to Upload with pickerIntent, the intent Upload itself started.
        returnResult(upload, pickerIntent, picker);

        Activity categories = editor(upload, R.id.categoriesLayout);
        clickRow(categories, "Tops");
        // The category editor is handed back straight after the row click, with no bar-button
        // save.
        returnResult(upload, categories.getIntent(), categories);

        // The brand comes from the hashtag picker (its own tests are the feeds area's); the picker answers here.
        Activity title = editor(upload, R.id.titleLayout);
        ((EditText) title.findViewById(R.id.text)).setText("Blue linen shirt");
        title.findViewById(R.id.brandInnerLayout).performClick();
        // The brand result is delivered directly to the title editor for the intent it started, so
        // no picker screen is launched; the assertion below shows the editor took it.
        shadowOf(title).receiveResult(started(title), Activity.RESULT_OK, new Intent().putExtra("extraHashtag", new Hashtag(3, "Northwind")));
        assertEquals("Northwind", ((TextView) title.findViewById(R.id.brand)).getText().toString());
        save(upload, title.getIntent(), title);
        Activity description = editor(upload, R.id.descriptionLayout);
        // 16 hashtags, within the configuration's 30
        ((EditText) description.findViewById(R.id.text)).setText("Loose linen shirt, worn once, no stains. #summer #linen #shirt #blue #casual"
                + " #cotton #light #holiday #beach #office #weekend #classic #relaxed #breathable #vintage #preloved");
        save(upload, description.getIntent(), description);

        Activity sizes = editor(upload, R.id.sizeAndConditionLayout);
        // The size is picked by its visible label anywhere in the editor's window, then a
        // condition by its layout.
        clickText(sizes.getWindow().getDecorView(), "M");
        sizes.findViewById(R.id.likeNewLayout).performClick();
        save(upload, sizes.getIntent(), sizes);

        Activity colors = editor(upload, R.id.colorsLayout);
        clickRow(colors, "Blue");
        save(upload, colors.getIntent(), colors);

        Activity prices = editor(upload, R.id.pricesLayout);
        ((EditText) prices.findViewById(R.id.sell)).setText("80");
        ((EditText) prices.findViewById(R.id.original)).setText("150");
        save(upload, prices.getIntent(), prices);

        Activity shipping = editor(upload, R.id.shippingOptionsLayout);
        // The internal shipping option is switched on before its price is typed.
        shipping.findViewById(R.id.internalShippingButton).performClick();
        ((TextView) shipping.findViewById(R.id.internalShippingPrice)).setText("15");
        save(upload, shipping.getIntent(), shipping);

        // The device's location fix stands in for dragging the map.
        SelectLocation location = (SelectLocation) editor(upload, R.id.locationLayout);
        Location fix = new Location("fused");
        fix.setLongitude(34.78);
        fix.setLatitude(32.08);
        // Calling onLocationChanged directly sets the point that the save button returns; its
        // longitude, 34.78, is checked on the stored product.
        location.onLocationChanged(fix);
        location.findViewById(R.id.save).performClick();
        returnResult(upload, location.getIntent(), location);

        pause();
        tap(upload.findViewById(R.id.shootingTipsLayout));
        Activity tips = launch(started(upload));
        // The tips screen receives its page address as an extra: the store's site address followed
        // by shooting-tips.
        assertEquals(Store.SITE + "shooting-tips", tips.getIntent().getStringExtra("extraUrl"));
        // Robolectric's WebView measures nothing: the frame it fills takes the screen below the back button.
        View page = tips.findViewById(R.id.webview);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, page.getLayoutParams().height);
        // Integer division keeps the bound whole: with a decor height of 1000 the frame must be
        // taller than 900.
        assertTrue(((View) page.getParent()).getHeight() > tips.getWindow().getDecorView().getHeight() * 9 / 10);
        tap(tips.findViewById(R.id.backLayout));
        // The back tap must finish the tips screen before control returns to Upload.
        waitUntil(tips::isFinishing);
        backOn(upload);

        // Without a PayPal account the upload goes to PayPalConnect first.
        pause();
        tap(upload.findViewById(R.id.uploadBottom));
        Intent payPal = started(upload);
        assertEquals(PayPalConnect.class.getName(), payPal.getComponent().getClassName());
        // The account is written to the store under its lock before the OK result arrives, so it
        // is already there when the upload carries on.
        synchronized (Store.class) {
            Store.user(Store.BUYER_ID).add("paymentAccounts", Json.arr(Json.obj("id", 9, "type", 1, "identifier", "dan@paypal.example",
                    "currency", Store.find(Store.currencies, "id", 1))));
        }
        pause();
        // The OK result carries no extras; Upload finishing afterwards shows the upload went
        // through.
        shadowOf(upload).receiveResult(payPal, Activity.RESULT_OK, new Intent());
        waitUntil(upload::isFinishing);

        JsonObject sold;
        synchronized (Store.class) {
            // The new product's id is set by the store, so it is found by title; get() fails the
            // test if no product matches.
            sold = Store.products.values().stream().filter(product -> product.get("title").getAsString().equals("Blue linen shirt"))
                    .findFirst().get();
            // Each assertion traces to a step above: publisher from the buyer, category from Tops,
            // brand from the hashtag result, size and condition from M and Like new, colors from
            // Blue, prices 80 and 150, shipping 15, longitude 34.78.
            assertEquals(Store.BUYER_ID, sold.getAsJsonObject("publisher").get("id").getAsLong());
            assertEquals(2, sold.get("category").getAsInt());
            assertEquals("Northwind", sold.getAsJsonObject("brandHashtag").get("name").getAsString());
            assertEquals(-4, sold.get("size").getAsInt());
            assertEquals(1, sold.get("condition").getAsInt());
            assertEquals("[4]", sold.get("colors").toString());
            assertEquals(80, sold.getAsJsonObject("sellPrice").get("amount").getAsInt());
            assertEquals(150, sold.getAsJsonObject("originalPrice").get("amount").getAsInt());
            assertEquals(15, sold.getAsJsonArray("shippingOptions").get(0).getAsJsonObject().getAsJsonObject("price").get("amount").getAsInt());
            assertEquals(34.78, sold.getAsJsonObject("location").get("longitude").getAsDouble(), 0.001);
            String media = sold.getAsJsonArray("media").get(0).getAsJsonObject().get("url").getAsString();
            // The media URL minus Store.MEDIA_URL is the key of the uploaded file in Store.files,
            // whose bytes are decoded as an image.
            BufferedImage photo = ImageIO.read(new ByteArrayInputStream(Store.files.get(media.substring(Store.MEDIA_URL.length())).bytes));
            // The 120 by 80 Camera photo comes back 80 by 80, its shorter side, after the square
            // crop.
            assertEquals(80, photo.getWidth());
            assertEquals(80, photo.getHeight());
        }

        // Main hears of the new item: it turns to the Profile tab, where My closet lists it.
        backOn(main);
        drawUntil(main, () -> gridTitles(main).contains("Blue linen shirt"));
    }

    /**
     * Matches the whole text of any TextView in the window, so a message with a suffix, such as
     * the price minimum, must be built in full.
     */
    private static boolean croutonShows(Activity activity, String text) {
        return views(activity.getWindow().getDecorView(), TextView.class).stream().anyMatch(view -> view.getText().toString().equals(text));
    }

    @Test
    public void anUploadCanUploadRefusesShowsTheServersMessage() {
        synchronized (Store.class) {
            // The flag is set before Main starts, so it is already in the store when the Upload
            // tab opens.
            Store.user(Store.BUYER_ID).addProperty("isBlocked", 1);
        }
        Upload upload = openUploadTab(startMain(Store.BUYER_ID));
        // The message is matched as literal text rather than as an app string resource.
        waitUntil(() -> croutonShows(upload, "Your account can't list items right now. Please contact us."));
    }

    @Test
    public void missingDetailsAndAPriceUnderThePayPalMinimumAreRefused() {
        Upload upload = openUploadTab(startMain(Store.BUYER_ID));
        // An empty form is refused at once with the missing-details message.
        tap(upload.findViewById(R.id.uploadBottom));
        waitUntil(() -> croutonShows(upload, upload.getString(R.string.one_or_more_details_are_missing)));

        // The PayPal minimum is 5 USD, 19 in the seller's shekels.
        Activity prices = editor(upload, R.id.pricesLayout);
        ((EditText) prices.findViewById(R.id.sell)).setText("15");
        prices.findViewById(R.id.barButton).performClick();
        waitUntil(() -> croutonShows(prices, prices.getString(R.string.sell_price_is_not_valid) + " 19₪."));
        // A refused price leaves the price editor open.
        assertFalse(prices.isFinishing());
        ((EditText) prices.findViewById(R.id.sell)).setText("19");
        save(upload, prices.getIntent(), prices);
        assertEquals(Activity.RESULT_OK, shadowOf(prices).getResultCode());
    }

    /** Scrolls My closet to the grid row holding the product with this title, and taps the product. */
    private static void tapClosetItem(Main main, String title) {
        pause();
        // One-element arrays let the drawUntil lambda hand back the list and row it found.
        ListView[] closet = new ListView[1];
        int[] row = new int[1];
        drawUntil(main, () -> {
            for (ListView list : views(main.getWindow().getDecorView(), ListView.class)) {
                // onScreen sits in the loop condition, so a list that is not on screen is skipped
                // whole.
                for (int i = 0; onScreen(list) && i < list.getCount(); i++) {
                    Object item = list.getItemAtPosition(i);
                    // Only rows whose MultiObject holds a List are searched, and a row matches
                    // when any product in it has the title.
                    if (item instanceof MultiObject && ((MultiObject) item).getObject() instanceof List
                            && ((List<?>) ((MultiObject) item).getObject()).stream().anyMatch(product -> ((Product) product).getTitle().equals(title))) {
                        closet[0] = list;
                        row[0] = i;
                        return true;
                    }
                }
            }
            return false;
        });
        // Selecting the row scrolls the list to it; the wait below holds until the title is among
        // the drawn grid titles.
        closet[0].setSelection(row[0]);
        drawUntil(main, () -> gridTitles(main).contains(title));
        for (RecyclerView grid : views(closet[0], RecyclerView.class)) {
            for (int i = 0; onScreen(grid) && i < grid.getChildCount(); i++) {
                View item = grid.getChildAt(i);
                // Each drawn child is mapped back to its adapter position, so the match uses the
                // adapter's Product rather than the cell's text.
                if (((ProductHorizontalAdapter) grid.getAdapter()).getItem(grid.getChildAdapterPosition(item)).getTitle().equals(title)) {
                    item.findViewById(R.id.row).performClick();
                    return;
                }
            }
        }
        // Reached only when no drawn grid cell carries the title.
        throw new AssertionError("no closet item " + title);
    }

    @Test
    public void fromMyClosetTheSellerEditsSellsAndDeletesItems() {
        Main main = startMain(Store.SELLER_ID);
        // Giving the seller a payment account first lets the edited upload go straight through,
        // with no PayPalConnect step.
        synchronized (Store.class) {
            Store.user(Store.SELLER_ID).add("paymentAccounts", Json.arr(Json.obj("id", 9, "type", 1, "identifier", "noa@paypal.example",
                    "currency", Store.find(Store.currencies, "id", 1))));
        }
        openProfileChip(main, main.getString(R.string.my_closet));

        tapClosetItem(main, "Red summer dress");
        choose(main.getString(R.string.edit));
        // Edit opens Upload on product 101 already filled, as the next assertion checks.
        Upload upload = (Upload) next(main);
        Activity title = editor(upload, R.id.titleLayout);
        assertEquals("Red summer dress", ((EditText) title.findViewById(R.id.text)).getText().toString());
        ((EditText) title.findViewById(R.id.text)).setText("Red summer maxi dress");
        save(upload, title.getIntent(), title);
        pause();
        tap(upload.findViewById(R.id.uploadBottom));
        waitUntil(upload::isFinishing);
        synchronized (Store.class) {
            assertEquals("Red summer maxi dress", Store.product(101).get("title").getAsString());
            // Both stored photos remain after only the title was changed.
            assertEquals(2, Store.product(101).getAsJsonArray("media").size());
        }
        backOn(main);

        tapClosetItem(main, "Denim jacket");
        // The first choice picks the menu entry and the second confirms it; delete below works the
        // same way.
        choose(main.getString(R.string.mark_as_sold));
        choose(main.getString(R.string.mark_as_sold));
        // Product 102's status must become 5 after the confirmation.
        waitUntil(() -> Store.product(102).get("status").getAsInt() == 5);

        tapClosetItem(main, "White sneakers");
        choose(main.getString(R.string.delete));
        choose(main.getString(R.string.delete));
        // The delete confirmation must bring product 103's status to 6.
        waitUntil(() -> Store.product(103).get("status").getAsInt() == 6);
        // The deleted item must leave the closet grid while the renamed one stays.
        drawUntil(main, () -> !gridTitles(main).contains("White sneakers") && gridTitles(main).contains("Red summer maxi dress"));
    }

    @Test
    public void theUploadDoneScreenOpensFromItsOpenerAndSharesTheItem() {
        Main main = startMain(Store.SELLER_ID);
        // Opens the done screen for product 101 directly, without going through an upload.
        ProductUtilities.openProductUploadSuccessful(main, 101, 0);
        Activity done = next(main);
        assertEquals(ProductUploadSuccessful.class, done.getClass());
        done.findViewById(R.id.operationButton).performClick();
        // The operation button finishes the screen and leaves a share dialog, which must show the
        // R.string.whatsapp text.
        waitUntil(done::isFinishing);
        waitUntil(() -> ShadowDialog.getLatestDialog().isShowing()
                && shows(ShadowDialog.getLatestDialog().getWindow().getDecorView(), done.getString(R.string.whatsapp)));
    }
}
