/*
 * Drives the share screens through Robolectric against a test cloud server, checking both what the
 * screens show and what the server then holds. Each test sets up accounts, friendships and devices
 * on the server, opens the shares screen from the Me tab, acts on it, and reads back the server's
 * share checks through checks. The shares screen has two tabs: my shares and shares to me. A share
 * made by one account appears as a check for the receiving account. One test builds the
 * time-window screen directly under a fixed UTC zone to pin how days shift when a window crosses
 * into the next GMT+8 day.
 */
package com.norrolor.sub_activity.myshare;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.ScreensTest;
import com.norrolor.activity.T1Activity;
import com.norrolor.data.ShareInfo;
import com.norrolor.data.SingleDevice;
import com.norrolor.frames.SelfFragment;
import com.norrolor.helper.DateHelper;
import com.norrolor.helper.PreDeviceHelper;
import com.norrolor.sub_activity.Bind_Activity;
import com.norrolor.sub_activity.GetSelectActivity;
import com.norrolor.widget.MySampleDate;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.CloudServer;

import java.util.TimeZone;

public class ShareTest extends ScreensTest {

    /**
     * Account name kept by the app after login, used as the server-side identity of the logged-in
     * user.
     */
    private static String me() {
        return MySampleDate.get().getStringValue("LoginAccount");
    }

    /**
     * Linear scan of the device list held by PreDeviceHelper; the refreshGrid calls poll this
     * until a server-side device reaches the app.
     */
    private static boolean inGrid(int deviceId) {
        for (SingleDevice d : PreDeviceHelper.getI().getDeviceList())
            if (d.getDeviceId() == deviceId)
                return true;
        return false;
    }

    /** The shares screen from the Me tab, once its first list (my shares) has come. */
    private ShareActivity sharesScreen(HnActivity hn) {
        ShareActivity shares = fromMeTab(hn, R.id.set_shareLayout, ShareActivity.class);
        ListView mine = shares.findViewById(R.id.myShare_myShareList);
        // An empty shares list shows the background image instead of rows, so either state ends
        // the wait.
        waitFor(() -> mine.getAdapter().getCount() > 0 || shares.findViewById(R.id.myShare_ivBackground).getVisibility() == View.VISIBLE);
        return shares;
    }

    /** Its "shared to me" tab, once that many shares have come. */
    private static ListView sharedToMe(ShareActivity shares, int count) {
        ListView toMe = shares.findViewById(R.id.myShare_shareMe_list);
        shares.findViewById(R.id.myShare_ShareMeText).performClick();
        // Waits for the exact count rather than for any row, so a partly loaded list is not
        // mistaken for the full one; populateItems then creates the row views that getChildAt
        // reads.
        waitFor(() -> toMe.getAdapter().getCount() == count);
        shadowOf(toMe).populateItems();
        return toMe;
    }

    /**
     * Share checks the server holds for that account, used to verify the outcome on the server and
     * not only on screen.
     */
    private static JsonArray checks(String who) throws Exception {
        return call(who, "GET", "devices/share/checks", null).getAsJsonArray();
    }

    @Test
    public void mySharesAndSharesToMeAreListedOpenedAndDeleted() throws Exception {
        HnActivity hn = loggedIn();
        String me = me(), owner = newAccount(), friend = newAccount();
        befriend(owner, me);
        befriend(friend, me);
        // The last argument is a JSON fragment beginning with a comma, here naming the share; an
        // empty string adds nothing.
        share(me, server.addDevice(me, 1, "T1M" + System.nanoTime()), friend, ",\"name\":\"Lent hub\"");
        share(owner, server.addDevice(owner, 1, "T1O" + System.nanoTime()), me, ",\"name\":\"Borrowed hub\"");
        acceptShares(me);
        // The device id the accepted share gave this account; the grid must hold it before the
        // shared item is opened below.
        int shared = checks(me).get(0).getAsJsonObject().get("toDeviceId").getAsInt();
        refreshGrid(hn, () -> inGrid(shared));

        ShareActivity shares = sharesScreen(hn);
        ListView mine = shares.findViewById(R.id.myShare_myShareList);
        assertEquals("Lent hub", ((ShareInfo) mine.getAdapter().getItem(0)).getName());
        ListView toMe = sharedToMe(shares, 1);
        toMe.performItemClick(null, 0, 0);
        // Tapping a share to me opens the device screen, and the id extra must match the shared
        // device.
        assertEquals(shared, started(shares, T1Activity.class).getIntExtra("id", 0));

        // A long press asks to delete the share, and confirm answers that question.
        toMe.getOnItemLongClickListener().onItemLongClick(toMe, null, 0, 0);
        confirm(null);
        waitFor(() -> toMe.getAdapter().getCount() == 0);
        // Switches back to my shares and waits for the layout before long-pressing, since the list
        // is not shown while the other tab is active.
        shares.findViewById(R.id.myShare_MyShareText).performClick();
        waitFor(() -> shares.findViewById(R.id.myShare_myShareLayout).getVisibility() == View.VISIBLE);
        mine.getOnItemLongClickListener().onItemLongClick(mine, null, 0, 0);
        confirm(null);
        waitFor(() -> mine.getAdapter().getCount() == 0);
        // Both sides must lose their checks: deleting my share clears the friend's, and deleting
        // the one shared to me clears mine.
        assertEquals(0, checks(friend).size());
        assertEquals(0, checks(me).size());
    }

    @Test
    public void sharesToMeAreRefusedInThePopupAndAcceptedInTheList() throws Exception {
        HnActivity hn = loggedIn();
        String me = me(), owner = newAccount();
        befriend(owner, me);
        share(owner, server.addDevice(owner, 1, "T1R" + System.nanoTime()), me, ",\"name\":\"First\"");
        share(owner, server.addDevice(owner, 1, "T1A" + System.nanoTime()), me, ",\"name\":\"Second\"");

        // This broadcast makes the app ask about pending shares in a popup, one share at a time,
        // starting here with "First".
        hn.sendBroadcast(new Intent(SelfFragment.RefreshBroadcastReceiver.SHARE));
        waitFor(() -> lastDialog() != null && shadowOf(lastDialog()).getMessage().toString().contains("First"));
        answer(AlertDialog.BUTTON_NEGATIVE);
        long tapped = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle();
        // Idling the main looper after the refusal must return within a second, so the refusal may
        // not block the UI thread.
        assertTrue("the answer holds up the screen", System.currentTimeMillis() - tapped < 1000);
        waitFor(() -> lastDialog().isShowing() && shadowOf(lastDialog()).getMessage().toString().contains("Second"));
        // "Second" is dismissed without an answer, so it stays pending and can be accepted from
        // the list.
        lastDialog().dismiss();

        ShareActivity shares = sharesScreen(hn);
        ListView toMe = sharedToMe(shares, 2);
        // Row 1 is the still-pending "Second"; tapping its state text asks whether to accept.
        toMe.getChildAt(1).findViewById(R.id.shareMe_Item_stateText).performClick();
        confirm(null);
        // The rows are rebuilt on each poll because the adapter refreshes after the server
        // answers, and old child views would keep stale text.
        waitFor(() -> {
            shadowOf(toMe).populateItems();
            return shares.getString(R.string.Al_Accept).equals(((TextView) toMe.getChildAt(1).findViewById(R.id.shareMe_Item_stateText)).getText().toString());
        });
        assertEquals(shares.getString(R.string.Al_Refuse), ((TextView) toMe.getChildAt(0).findViewById(R.id.shareMe_Item_stateText)).getText().toString());
        // The server's state values for the two checks, in list order, as one string.
        assertEquals("[3,2]", "[" + checks(me).get(0).getAsJsonObject().get("state") + "," + checks(me).get(1).getAsJsonObject().get("state") + "]");
    }

    private static AlertDialog lastDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void aCameraShareNeedsABoundPhoneThenTheCameraService() throws Exception {
        // An account identified by a mail address, unlike the default login account.
        String owner = newAccount(), byMail = "share" + System.nanoTime() + "@example.org";
        server.addUser(byMail, "secret1", CloudServer.COMPANY_CODE);
        befriend(owner, byMail);
        // Device type 1001 is shared here, unlike the type 1 used elsewhere.
        int camera = server.addDevice(owner, 1001, "CAM" + System.nanoTime());
        share(owner, camera, byMail, "");
        HnActivity hn = loggedIn(byMail);
        ShareActivity shares = answerFirstShare(hn);
        confirm(null);
        // For the mail account, confirming the follow-up question opens Bind_Activity.
        started(shares, Bind_Activity.class);

        hn = loggedIn();
        befriend(owner, me());
        share(owner, camera, me(), "");
        shares = answerFirstShare(hn);
        confirm(null);
        // For the default login account, the same confirmation finishes the shares screen instead.
        waitFor(shares::isFinishing);
    }

    /** Accepts the first share to me in the shares screen; the refusal's follow-up question is then open. */
    private ShareActivity answerFirstShare(HnActivity hn) {
        ShareActivity shares = sharesScreen(hn);
        sharedToMe(shares, 1).getChildAt(0).findViewById(R.id.shareMe_Item_stateText).performClick();
        confirm(null);
        String go = shares.getString(R.string.share_confirm_goto);
        // getText returns a CharSequence, hence contentEquals; the wait ends only when the newest
        // dialog is the follow-up with the go-to button.
        waitFor(() -> lastDialog().isShowing() && go.contentEquals(lastDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        return shares;
    }

    @Test
    public void aShareIsMadeWithDeviceNameRightsWindowAndFriend() throws Exception {
        HnActivity hn = loggedIn();
        String me = me(), friend = newAccount();
        befriend(friend, me);
        int host = server.addDevice(me, 1, "T1S" + System.nanoTime());
        // The new device must be in the grid before the device picker opens, or it would have
        // nothing to list.
        refreshGrid(hn, () -> inGrid(host));
        ShareActivity shares = sharesScreen(hn);
        shares.findViewById(R.id.myShare_sharingBt).performClick();
        SharingActivity sharing = next(shares, SharingActivity.class);

        sharing.findViewById(R.id.mySharing_tvAddDevice).performClick();
        Activity device = next(sharing, AddShareDeviceActivity.class);
        ((ListView) device.findViewById(R.id.myShareAddDevice_listView)).performItemClick(null, 0, 0);
        device.findViewById(R.id.myShareAddDevice_confirmBt).performClick();
        finished(device, sharing);

        sharing.findViewById(R.id.mySharing_shareNameLayout).performClick();
        Activity name = next(sharing, SharingNameSetActivity.class);
        ((EditText) name.findViewById(R.id.mySharingRename_etName)).setText("Hall");
        name.findViewById(R.id.mySharingRename_confirmBt).performClick();
        finished(name, sharing);

        sharing.findViewById(R.id.mySharing_permissionSetLayout).performClick();
        Activity rights = next(sharing, SharingPermissionSeActivity.class);
        rights.findViewById(R.id.mySharePermissionSet_deployLayout).performClick();
        rights.findViewById(R.id.mySharePermissionSet_confirmBt).performClick();
        finished(rights, sharing);

        sharing.findViewById(R.id.mySharing_timeRangeLayout).performClick();
        Activity window = next(sharing, SharingTimeSetActivity.class);
        window.findViewById(R.id.myShareTimeRangeSet_effectiveBt).performClick();
        // Pairs of layout id and hour: the window runs from 08:00 to 20:00 local time.
        int[][] times = {{R.id.myShareTimeRangeSet_startTimeRangeSetLayout, 8}, {R.id.myShareTimeRangeSet_endTimeRangeSetLayout, 20}};
        for (int[] t : times) {
            window.findViewById(t[0]).performClick();
            // Each layout opens a new time dialog, so the latest dialog is looked up again on each
            // pass.
            TimePicker picker = ShadowDialog.getLatestDialog().findViewById(R.id.timeSetDialog_picker);
            picker.setHour(t[1]);
            picker.setMinute(0);
            ShadowDialog.getLatestDialog().findViewById(R.id.timeSetDialog_confirmBt).performClick();
        }
        // Days 1 and 3 are selected; with day n stored as bit n-1, the repeat mask becomes 1 + 4 =
        // 5, as asserted below.
        window.findViewById(R.id.myShareTimeRangeSet_1Layout).performClick();
        window.findViewById(R.id.myShareTimeRangeSet_3Layout).performClick();
        window.findViewById(R.id.myShareTimeRangeSet_confirmBt).performClick();
        finished(window, sharing);

        GridView friends = sharing.findViewById(R.id.mySharing_gvFriend);
        // The last cell of the friend grid opens the friend picker; after one friend is picked,
        // the grid is expected to hold two cells.
        friends.performItemClick(null, friends.getAdapter().getCount() - 1, 0);
        Activity pick = next(sharing, GetSelectActivity.class);
        ListView list = pick.findViewById(R.id.select_list);
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(R.id.all).performClick();
        pick.findViewById(R.id.confirm).performClick();
        finished(pick, sharing);
        assertEquals(2, friends.getAdapter().getCount());

        sharing.findViewById(R.id.mySharing_endBt).performClick();
        started(sharing, ShareActivity.class);
        assertEquals(sharing.getString(R.string.shareSuccess), ShadowToast.getTextOfLatestToast());
        JsonObject offered = checks(friend).get(0).getAsJsonObject();
        assertEquals("Hall", offered.get("name").getAsString());
        assertEquals(me, offered.get("owner").getAsString());
        assertTrue(offered.get("authDefendControl").getAsBoolean());
        assertEquals(5, offered.get("shareStartRepeat").getAsInt());
        // Start and end are stored as millis of a GMT+8 time of day, so the expected value
        // converts the local hour first.
        assertEquals(DateHelper.getMillFromHm(DateHelper.transferLocalTimeToGMT8(8, 0)), offered.get("shareStart").getAsInt());
        assertEquals(DateHelper.getMillFromHm(DateHelper.transferLocalTimeToGMT8(20, 0)), offered.get("shareEnd").getAsInt());
    }

    @Test
    public void aWindowEndingOnTheNextGmt8DayMovesSundayToMonday() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed UTC default makes the GMT+8 conversion predictable; the finally block restores
        // the zone for other tests.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            Bundle window = new Bundle();
            window.putInt("StartSeconds", 16 * 3600); // 08:00 UTC
            window.putInt("EndSeconds", 4 * 3600); // 20:00 UTC, already the next day in GMT+8
            Activity set = Robolectric.buildActivity(SharingTimeSetActivity.class,
                    new Intent().putExtra("SharingTimeSetBundle", window)).setup().get();
            set.findViewById(R.id.myShareTimeRangeSet_7Layout).performClick();
            set.findViewById(R.id.myShareTimeRangeSet_confirmBt).performClick();
            Bundle sent = shadowOf(set).getResultIntent().getBundleExtra("SharingTimeSetBundle");
            // Sunday (day 7, bit 6) stays as the start day, while the end, which falls on the next
            // GMT+8 day, moves to Monday (bit 0).
            assertEquals(0b1000000, sent.getInt("ShareStartRepeat"));
            assertEquals(0b1, sent.getInt("ShareEndRepeat"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void aShareIsRenamedThenDeleted() throws Exception {
        HnActivity hn = loggedIn();
        String me = me(), friend = newAccount();
        befriend(friend, me);
        int host = server.addDevice(me, 1, "T1E" + System.nanoTime());
        share(me, host, friend, ",\"name\":\"Old\"");
        refreshGrid(hn, () -> inGrid(host));
        ShareActivity shares = sharesScreen(hn);
        ListView mine = shares.findViewById(R.id.myShare_myShareList);
        mine.performItemClick(null, 0, 0);
        SharingActivity sharing = next(shares, SharingActivity.class);
        assertEquals("Old", ((TextView) sharing.findViewById(R.id.mySharing_tvDeviceName)).getText().toString());
        sharing.findViewById(R.id.mySharing_shareNameLayout).performClick();
        Activity name = next(sharing, SharingNameSetActivity.class);
        ((EditText) name.findViewById(R.id.mySharingRename_etName)).setText("New");
        name.findViewById(R.id.mySharingRename_confirmBt).performClick();
        finished(name, sharing);
        sharing.findViewById(R.id.mySharing_endBt).performClick();
        started(sharing, ShareActivity.class);
        // Editing an existing share shows the modify toast rather than the share-success toast
        // used for a new share.
        assertEquals(sharing.getString(R.string.ModifyShareSuccess), ShadowToast.getTextOfLatestToast());
        assertEquals("New", checks(friend).get(0).getAsJsonObject().get("name").getAsString());

        // Switching tabs away and back reloads my shares before the row is opened again.
        back(sharing, shares);
        shares.findViewById(R.id.myShare_ShareMeText).performClick();
        waitFor(() -> shares.findViewById(R.id.myShare_shareMeLayout).getVisibility() == View.VISIBLE);
        shares.findViewById(R.id.myShare_MyShareText).performClick();
        waitFor(() -> shares.findViewById(R.id.myShare_myShareLayout).getVisibility() == View.VISIBLE);
        mine.performItemClick(null, 0, 0);
        sharing = next(shares, SharingActivity.class);
        // Deleting from the edit screen needs a confirmation and returns to the shares screen.
        sharing.findViewById(R.id.mySharing_delBt).performClick();
        confirm(null);
        started(sharing, ShareActivity.class);
        assertEquals(0, checks(friend).size());
    }
}
