/*
 * Exercises the friend screens reached from the Me tab: the friends list with its pending
 * requests, the add-friend page, and the sharing page it leads to. Accounts are created on the
 * cloud server and linked through its REST calls before the screens open. After the UI actions,
 * the tests read those accounts' friend lists back from the server to check both sides. Lists are
 * driven through their adapters and listeners rather than through layout, and confirm() answers
 * each dialog the actions raise.
 */
package com.norrolor.sub_activity.friend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.data.FriendData;
import com.norrolor.sub_activity.myshare.SharingActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import contacts.ContactsProvider;
import server.CloudServer;

public class FriendTest extends ScreensTest {

    /**
     * Returns the adapter position whose FriendData has the given target username, or -1 when no
     * row matches; positions shift as requests are answered, so the position is looked up each
     * time instead of kept.
     */
    private static int row(ListView list, String username) {
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (username.equals(((FriendData) list.getAdapter().getItem(i)).getToUsername()))
                return i;
        return -1;
    }

    private static void longPress(ListView list, int position) {
        // Calls the long-click listener directly, passing no view and the position as the row id,
        // so no row has to be laid out.
        list.getOnItemLongClickListener().onItemLongClick(list, null, position, position);
    }

    @Test
    public void requestsAreAcceptedOrRefusedAndFriendsDeletedOrSharedWith() throws Exception {
        HnActivity hn = loggedIn();
        String me = MySampleDate.get().getStringValue("LoginAccount");
        String old = newAccount(), asks = newAccount(), other = newAccount();
        // old is already a friend, while asks and other each send me a request, so the screen
        // starts with one friend and two requests.
        befriend(old, me);
        call(asks, "POST", "friends/request", "{\"toUserId\":" + userId(me) + ",\"content\":\"it is me\"}");
        call(other, "POST", "friends/request", "{\"toUserId\":" + userId(me) + ",\"content\":\"hello\"}");

        FriendActivity friends = fromMeTab(hn, R.id.set_friends, FriendActivity.class);
        ListView list = friends.findViewById(R.id.myFriend_friendList), requests = friends.findViewById(R.id.myFriend_newFriendList);
        waitFor(() -> list.getAdapter().getCount() == 1 && requests.getAdapter().getCount() == 2);
        friends.findViewById(R.id.myFriend_newFriendLayout).performClick();
        waitFor(() -> row(requests, asks) >= 0);
        // populateItems lays out the rows so that getChildAt can reach the accept button in the
        // asker's row.
        shadowOf(requests).populateItems();
        requests.getChildAt(row(requests, asks)).findViewById(R.id.newFriendItem_passValidateBt).performClick();
        // Accepting after the confirm leaves one request; long-pressing the other one and
        // confirming refuses it and empties the list.
        confirm(null);
        waitFor(() -> requests.getAdapter().getCount() == 1);
        longPress(requests, row(requests, other));
        confirm(null);
        waitFor(() -> requests.getAdapter().getCount() == 0);

        friends.findViewById(R.id.myFriend_friendListLayout).performClick();
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Deleting old leaves asks, now accepted, as the only friend, at row 0.
        longPress(list, row(list, old));
        confirm(null);
        waitFor(() -> list.getAdapter().getCount() == 1 && row(list, asks) == 0);
        // On the server asks has one friend in state 2, while other and old have none, so both the
        // refusal and the deletion reached both sides.
        assertEquals(1, call(asks, "GET", "friends?state=2", null).getAsJsonArray().size());
        assertEquals(0, call(other, "GET", "friends", null).getAsJsonArray().size());
        assertEquals(0, call(old, "GET", "friends", null).getAsJsonArray().size());

        // Tapping the friend opens its detail page, whose button leads to sharing, where the
        // friend grid holds two items.
        list.performItemClick(null, 0, 0);
        AddFriendActivity detail = next(friends, AddFriendActivity.class);
        detail.findViewById(R.id.addFriend_button).performClick();
        SharingActivity sharing = next(detail, SharingActivity.class);
        assertEquals(2, ((GridView) sharing.findViewById(R.id.mySharing_gvFriend)).getAdapter().getCount());
    }

    @Test
    public void aFriendPickedFromTheContactsGetsTheRequestWithItsMessage() throws Exception {
        HnActivity hn = loggedIn();
        String me = MySampleDate.get().getStringValue("LoginAccount"), wanted = newAccount();
        // Registers a contacts provider so the picked contact can be read; the stored number has a
        // space after the account's first three digits.
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentValues ann = new ContentValues();
        ann.put(Phone.DISPLAY_NAME, "Ann");
        ann.put(Phone.NUMBER, wanted.substring(0, 3) + " " + wanted.substring(3));
        Uri contact = hn.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ann);
        FriendActivity friends = fromMeTab(hn, R.id.set_friends, FriendActivity.class);
        friends.findViewById(R.id.myFriend_AddBt).performClick();
        AddFriendActivity add = next(friends, AddFriendActivity.class);
        add.findViewById(R.id.addFriend_contactBt).performClick();
        Intent pick = shadowOf(add).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The pick is answered with the inserted contact's uri, as the system picker would answer
        // it.
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(contact));
        // The field then holds the number as stored, two spaces, and the name.
        assertEquals(ann.getAsString(Phone.NUMBER) + "  Ann", ((EditText) add.findViewById(R.id.addFriend_etContent)).getText().toString());
        // Three taps run the page's steps: the first searches and shows the account, the second
        // shows the default message naming me, and the third sends the edited message.
        tapAgain(add.findViewById(R.id.addFriend_button));
        TextView account = add.findViewById(R.id.addFriend_accountText);
        waitFor(() -> account.getText().toString().contains(wanted));
        tapAgain(add.findViewById(R.id.addFriend_button));
        EditText message = add.findViewById(R.id.addFriend_requestContentText);
        assertEquals(add.getString(R.string.Iis_addFriend, me), message.getText().toString());
        message.setText("from the club");
        tapAgain(add.findViewById(R.id.addFriend_button));
        started(add, FriendActivity.class);
        assertEquals(add.getString(R.string.RequestAddFriendSuccess), ShadowToast.getTextOfLatestToast());
        // The recipient's pending requests (state=1) list me as toUsername, with the edited text
        // as content.
        JsonArray got = call(wanted, "GET", "friends?state=1", null).getAsJsonArray();
        JsonObject request = got.get(0).getAsJsonObject();
        assertEquals(me, request.get("toUsername").getAsString());
        assertEquals("from the club", request.get("content").getAsString());
    }

    @Test
    public void refusedRequestsSayWhyAndTheSearchStartsAgain() throws Exception {
        HnActivity hn = loggedIn();
        String me = MySampleDate.get().getStringValue("LoginAccount"), waiting = newAccount();
        // An account named by an email address, made straight on the server and then befriended,
        // gives the already-friend case.
        String mail = "friend" + System.nanoTime() + "@example.org";
        server.addUser(mail, "secret1", CloudServer.COMPANY_CODE);
        befriend(mail, me);
        // A request that me has already sent to waiting gives the pending case.
        call(me, "POST", "friends/request", "{\"toUserId\":" + userId(waiting) + ",\"content\":\"hi\"}");
        FriendActivity friends = fromMeTab(hn, R.id.set_friends, FriendActivity.class);
        friends.findViewById(R.id.myFriend_AddBt).performClick();
        AddFriendActivity add = next(friends, AddFriendActivity.class);
        TextView button = add.findViewById(R.id.addFriend_button), account = add.findViewById(R.id.addFriend_accountText);
        String[][] cases = {{mail, add.getString(R.string.AlreadyFriend)}, {me, add.getString(R.string.NoAddSelf)},
                {waiting, add.getString(R.string.FriendAcceptIng)}};
        // Each case types the account, searches, then taps twice more to send; the refusal toast
        // gives the reason, and the button is back to Search for the next case. c is a fresh
        // variable on each pass, so the lambdas can capture it.
        for (String[] c : cases) {
            ((EditText) add.findViewById(R.id.addFriend_etContent)).setText(c[0]);
            tapAgain(button);
            waitFor(() -> account.getText().toString().contains(c[0]));
            tapAgain(button);
            tapAgain(button);
            waitFor(() -> c[1].equals(ShadowToast.getTextOfLatestToast()) && add.getString(R.string.Search).equals(button.getText().toString()));
        }
    }
}
