/*
 * Tests shipping addresses against Store. The first test adds an address from PreOrder through the
 * address list, the editor and the country picker, then expects PreOrder to show it and its total
 * to grow. The second seeds two addresses, then makes one primary, edits one, trips the
 * missing-details check and deletes one. Screens opened for a result are launched from the
 * captured intent, and their result is handed back with returnResult. Private helpers fill
 * EditTexts by id and find list rows by title, skipping the list's header.
 */
package com.dalvenia.android.orders;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.dalvenia.android.R;
import com.dalvenia.android.general.GeneralAdapter;
import com.dalvenia.android.general.RowObject;
import com.dalvenia.android.settings.Countries;
import com.dalvenia.android.shippingaddresses.EditShippingAddress;
import com.dalvenia.android.shippingaddresses.ViewShippingAddresses;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.Json;
import stubserver.Store;

/** Shipping addresses — add one from PreOrder, edit, make primary and delete in the list. */
public class ShippingAddressesTest extends OrderScreens {

    @Test
    public void addressAddedFromPreOrderComesBackAsItsShippingAddress() {
        // PreOrder for item 101 starts at ₪120, before any shipping address is set.
        PreOrder preOrder = preOrder(startMain(Store.BUYER_ID), 101);
        waitUntil(() -> "₪120".equals(textOf(preOrder, R.id.totalPriceAmount)));
        Intent listIntent = clickAndWait(preOrder, preOrder.findViewById(R.id.shippingLayout));
        ViewShippingAddresses list = (ViewShippingAddresses) launch(listIntent);
        Intent editIntent = clickAndWait(list, list.findViewById(R.id.barButton));
        EditShippingAddress edit = (EditShippingAddress) launch(editIntent);
        fill(edit, R.id.firstName, "Dan", R.id.lastName, "Cohen", R.id.phone, "0527654321", R.id.address, "Herzl 1",
                R.id.city, "Tel Aviv", R.id.state, "Center", R.id.postalCode, "6100001");
        Intent countriesIntent = clickAndWait(edit, edit.findViewById(R.id.countryLayout));
        Countries countries = (Countries) launch(countriesIntent);
        clickRow(countries, "Israel");
        countries.onBackPressed();
        returnResult(edit, countriesIntent, countries);
        pause();
        edit.findViewById(R.id.barButton).performClick();
        returnResult(list, editIntent, edit);
        // A position above 0 means the saved address is now a data row of the list.
        waitUntil(() -> rowPosition(list, "Dan Cohen") > 0);
        list.onBackPressed();
        returnResult(preOrder, listIntent, list);

        // The chosen address comes back as "street, city, country".
        waitUntil(() -> "Herzl 1, Tel Aviv, Israel".equals(textOf(preOrder, R.id.shippingSubTitle)));
        // Setting an address raises the total by ₪20, from ₪120 to ₪140.
        waitUntil(() -> "₪140".equals(textOf(preOrder, R.id.totalPriceAmount)));
    }

    @Test
    public void listEditsMakesPrimaryAndDeletesAndTheEditorAsksForEmptyFields() {
        JsonArray addresses = new JsonArray();
        // The first address is primary (1) and the second is not (0), so making the second primary
        // is a real change.
        addresses.add(address(2001, 1, "Dan", "Herzl 1", "Tel Aviv"));
        addresses.add(address(2002, 0, "Maya", "Jaffa Road 5", "Jerusalem"));
        // The addresses are attached to the buyer's Store record before sign-up, so the list loads
        // both.
        Store.user(Store.BUYER_ID).add("addresses", addresses);
        signUp(Store.user(Store.BUYER_ID));
        ViewShippingAddresses list = start(ViewShippingAddresses.class, null);

        clickRow(list, "Maya Cohen");
        choose(context().getString(R.string.make_primary));
        waitUntil(() -> primaryRow(list).equals("Maya Cohen"));

        pause();
        clickRow(list, "Dan Cohen");
        choose(context().getString(R.string.edit));
        Intent editIntent = started(list);
        EditShippingAddress edit = (EditShippingAddress) launch(editIntent);
        // Emptying one field makes the save show the missing-details message and stay open,
        // instead of returning.
        fill(edit, R.id.city, "");
        edit.findViewById(R.id.barButton).performClick();
        waitUntil(() -> text(edit, context().getString(R.string.esa_one_or_more_details_are_missing)) != null);
        pause();
        fill(edit, R.id.city, "Haifa");
        edit.findViewById(R.id.barButton).performClick();
        returnResult(list, editIntent, edit);
        // The edited city shows in the subtitle, and the country with id 1 that the seeded address
        // carries is shown as Israel.
        waitUntil(() -> rowPosition(list, "Dan Cohen") > 0 && row(list, "Dan Cohen").getSubTitle().equals("Herzl 1, Haifa, Israel"));

        clickRow(list, "Maya Cohen");
        // Delete is chosen twice: once from the row's options and once more in the prompt that
        // follows.
        choose(context().getString(R.string.delete));
        choose(context().getString(R.string.delete));
        // Deleting the primary address leaves the remaining one as primary.
        waitUntil(() -> rowPosition(list, "Maya Cohen") < 0 && primaryRow(list).equals("Dan Cohen"));
        // Store holding one address shows the delete reached the stored user record, not only the
        // list.
        assertEquals(1, Store.user(Store.BUYER_ID).getAsJsonArray("addresses").size());
    }

    private static JsonObject address(long id, int primary, String firstName, String street, String city) {
        // Every seeded address shares the last name, phone, state, postal code and type, and takes
        // the country with id 1 from Store's countries. Rows are therefore titled "first name
        // Cohen" and can be found by that title.
        return Json.obj("id", id, "primary", primary, "type", 0, "firstName", firstName, "lastName", "Cohen", "phone", "0527654321",
                "address", street, "city", city, "state", "-", "postalCode", "1000000", "country", Store.find(Store.countries, "id", 1));
    }

    /**
     * The arguments alternate view id and text, so their count must be even; an odd count ends
     * with an index error at i + 1, and each view must be an EditText.
     */
    private static void fill(Activity activity, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) activity.findViewById((Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    /** The list position (the header is 0) of the row with this title, or -1. */
    private static int rowPosition(Activity activity, String title) {
        ListView list = activity.findViewById(R.id.listView);
        // Every position is scanned, the header included; the instanceof check skips items that
        // are not RowObjects, such as the header.
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i) instanceof RowObject && title.equals(((RowObject) list.getItemAtPosition(i)).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * For an absent title rowPosition gives -1, and AdapterView returns null for a negative
     * position, so callers first check rowPosition as the edit check does.
     */
    private static RowObject row(Activity activity, String title) {
        return (RowObject) ((ListView) activity.findViewById(R.id.listView)).getItemAtPosition(rowPosition(activity, title));
    }

    /** The title of the row the list marks as chosen (the primary address). */
    private static String primaryRow(ViewShippingAddresses activity) {
        ListView list = activity.findViewById(R.id.listView);
        // Because of the header, the list's adapter is a HeaderViewListAdapter. The chosen index
        // counts only the wrapped adapter's rows, so chosen 0 is list position 1, hence the +1
        // below.
        int chosen = ((GeneralAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter()).getIndexChosen();
        // A negative index means no row is chosen and gives an empty title.
        return chosen < 0 ? "" : ((RowObject) list.getItemAtPosition(chosen + 1)).getTitle();
    }
}
