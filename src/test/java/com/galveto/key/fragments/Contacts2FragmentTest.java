/*
 * Tests the contacts tab on a phone whose address book holds two registered users and one number
 * that is not, written in three number formats. Each test starts from the signed-up state built in
 * the @Before method and reads the list's rows as header letter and name through rows(). Tests
 * drive refresh, search and the pager to check when the list is synced with the backend and how it
 * is sorted and grouped.
 */
package com.galveto.key.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galveto.backend.BackendServer;
import com.galveto.inviand.realm.ContactModel;
import com.galveto.inviand.utility.AppControl;
import com.galveto.inviand.views.fastscroll.FastScroller;
import com.galveto.key.R;
import com.galveto.key.activities.AddContactActivity;
import com.galveto.key.activities.ChatActivity;
import com.galveto.key.host.Backend;
import com.galveto.key.host.Peer;
import com.galveto.key.host.Phone;
import com.galveto.key.utility.AppParameters;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** Alice's contacts tab: Bob and Carl are users and in her address book, Nobody is not a user. */
@RunWith(RobolectricTestRunner.class)
public class Contacts2FragmentTest {

    @Rule
    public Backend backend = new Backend();

    private Phone phone;

    @Before
    public void aliceSignsUpWithHerContacts() throws Exception {
        // Each Peer registers its number with the backend, which makes that contact a user.
        new Peer("+12025550102");
        new Peer("+12025550103");
        phone = new Phone();
        // Local, international and bare formats; the map checked below holds the formatted number
        // under +12025550103.
        phone.contacts.addContact("Carl Young", "(202) 555-0103");
        phone.contacts.addContact("Bob Stone", "+12025550102");
        phone.contacts.addContact("Nobody", "2025550199");
        phone.signUp("2025550101", "Alice Smith");
    }

    @After
    public void noLocalChange() {
        // sSelfChange is static, so it is reset to keep a value set in one test out of the next.
        AppParameters.sSelfChange = false;
    }

    @Test
    public void deviceContactsThatAreUsersAreListedSortedWithHeadersAndOpenTheirChat() throws Exception {
        // All three address-book entries are read, users or not, but only the two users become
        // active contacts.
        assertEquals(3, AppParameters.sContactJsonArray.length());
        assertEquals("Carl Young", AppControl.sMapContact.get("+12025550103"));
        assertEquals(2, Realm.getDefaultInstance().where(ContactModel.class).equalTo("isActive", true).findAll().size());

        // Rows are sorted by name, each under its first letter.
        assertEquals("[B Bob Stone, C Carl Young]", rows().toString());
        RecyclerView list = (RecyclerView) phone.find("fastContact");
        // Position 1 is the second row, so the fast scroller labels it C.
        assertEquals("C", ((FastScroller.SectionIndexer) list.getAdapter()).getSectionText(1));

        // ID#N counts from 1, so txt#2 is the second row, Carl's.
        phone.tap("txt#2");
        assertEquals(ChatActivity.class, phone.current().getClass());
        String carl = Realm.getDefaultInstance().where(ContactModel.class).equalTo("msisdn", "+12025550103").findFirst().getSessionId();
        assertEquals(carl, phone.current().getIntent().getStringExtra("message_session_id"));
    }

    @Test
    public void searchNarrowsByNicknameAndEmptyTextShowsAllAgainSorted() throws Exception {
        // The uppercase query still finds the row, so matching ignores case.
        phone.tap("search_button#1").type("search_src_text#1", "CAR");
        assertEquals("[C Carl Young]", rows().toString());
        phone.type("search_src_text#1", "");
        assertEquals("[B Bob Stone, C Carl Young]", rows().toString());
    }

    @Test
    public void refreshSpinsUntilTheAnswerIsStoredAndAddOpensTheNewContactScreen() throws Exception {
        // A new user joins the address book after sign-up; only the refresh brings it into the
        // list.
        new Peer("+12025550104");
        phone.contacts.addContact("Beth Ray", "2025550104");
        phone.find("action_refresh").performClick();
        // While the sync runs, the refresh item's action view is an animated view; once the answer
        // is stored it is removed and null comes back.
        View spinner = refreshItemView();
        assertNotNull(spinner);
        assertNotNull(spinner.getAnimation());
        phone.waitMs(1500);
        assertNull(refreshItemView());
        // Beth and Bob share B, so only the first of them shows the letter and Bob's hidden header
        // reads as -.
        assertEquals("[B Beth Ray, - Bob Stone, C Carl Young]", rows().toString());
        // Every sync upserts by msisdn: one row each, however often the same contact comes back.
        assertEquals(3, Realm.getDefaultInstance().where(ContactModel.class).findAll().size());

        phone.tap("action_settings");
        assertEquals(AddContactActivity.class, phone.current().getClass());
    }

    @Test
    public void listSyncsAgainOnlyAfterALocalChangeWhileContactsAreStored() throws Exception {
        new Peer("+12025550104");
        phone.contacts.addContact("Beth Ray", "2025550104");
        // Remaking the tab reads the address book again (4 entries), but without a local change
        // the list is not synced and Beth stays out.
        awayAndBack();
        assertEquals(4, AppParameters.sContactJsonArray.length());
        assertEquals("[B Bob Stone, C Carl Young]", rows().toString());

        // With the flag set, remaking the tab syncs, adds Beth and clears the flag.
        AppParameters.sSelfChange = true;
        awayAndBack();
        phone.waitMs(1500);
        assertEquals("[B Beth Ray, - Bob Stone, C Carl Young]", rows().toString());
        assertFalse(AppParameters.sSelfChange);
    }

    // ---- helpers ----

    /** Each row of the list as its header letter ("-" when hidden) and name. */
    private List<String> rows() {
        RecyclerView list = (RecyclerView) phone.find("fastContact");
        List<String> rows = new ArrayList<>();
        // Only the child views the list has laid out are read.
        for (int i = 0; i < list.getChildCount(); i++) {
            ViewGroup row = (ViewGroup) list.getChildAt(i);
            TextView header = row.findViewById(R.id.txtHeader);
            // A hidden header becomes -; a visible B over Bob Stone gives "B Bob Stone".
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "-") + " "
                    + ((TextView) row.findViewById(R.id.txt)).getText());
        }
        return rows;
    }

    private View refreshItemView() {
        // Null when the refresh item has no action view, as after the spinner is taken down.
        return ((Toolbar) phone.find("toolbar")).getMenu().findItem(R.id.action_refresh).getActionView();
    }

    /** Swipes to the settings tab and back, so the pager makes the contacts tab anew. */
    private void awayAndBack() throws Exception {
        phone.swipe("viewpager", 2).swipe("viewpager", -2);
    }

    @Test
    public void refreshWithTheServerUnreachableStopsItsSpinner() throws Exception {
        // With the backend stopped the sync fails, yet the spinner still goes away.
        BackendServer.stop();
        phone.find("action_refresh").performClick();
        assertNotNull(refreshItemView());
        phone.waitMs(1500);
        assertNull(refreshItemView());
    }

    /** A contact the address book holds without a name is listed first, with no letter over it. */
    @Test
    public void aContactWithoutANameIsListed() throws Exception {
        new Peer("+12025550104");
        // Empty name: the header is visible but holds no letter, and the name is empty, so the row
        // reads as a single space, sorted before B.
        phone.contacts.addContact("", "2025550104");
        phone.find("action_refresh").performClick();
        phone.waitMs(1500);
        assertEquals("[ , B Bob Stone, C Carl Young]", rows().toString());
    }
}
