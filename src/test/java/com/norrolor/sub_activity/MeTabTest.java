/*
 * Robolectric tests of the screens under the ME tab: paged news, help and FAQ, about with the
 * welcome replay, personal info, password change, mail binding, settings that persist, the
 * gallery, and app updates. Each test logs in through the AccountBase set-up, opens the screen
 * from the tab, and checks both what is shown and the fake server's or app's stored state.
 * `personal` opens the personal page only after `UserManage.user` has loaded. `dialogMessage`
 * waits for a showing AlertDialog and returns its text.
 */
package com.norrolor.sub_activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.AccountBase;
import com.norrolor.activity.GalleryActivity;
import com.norrolor.activity.IndexActivity;
import com.norrolor.control.UserManage;
import com.norrolor.service.UpdateService;
import com.norrolor.widget.MySampleDate;
import com.prirodex.commbase.ComBase;
import com.ralsanix.News;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import media.MediaProvider;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class MeTabTest extends AccountBase {

    /** PersonalActivity from the ME tab, once the user info has loaded. */
    private PersonalActivity personal(HnActivity main) {
        View me = meTab(main);
        waitFor(() -> UserManage.user != null);
        me.findViewById(R.id.set_personal).performClick();
        return open(main, PersonalActivity.class);
    }

    private static String dialogMessage() {
        // Only a showing AlertDialog ends the wait. Any other kind of dialog on top keeps it
        // waiting.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void newsArePagedAndOpenInDetail() throws Exception {
        // Twelve news items are added. The list is expected newest first, so item 0 is "News 12"
        // and item 11 is "News 1".
        for (int i = 1; i <= 12; i++) {
            server.addNews("News " + i, "Text " + i, "");
        }
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_new).performClick();
        NewsActivity news = open(main, NewsActivity.class);
        ListView list = news.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getCount() >= 10);
        assertEquals("News 12", ((News) list.getAdapter().getItem(0)).getTitle());
        // Selecting row 9, the last of the first ten, is what brings in the next page.
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() >= 12);
        assertEquals("News 1", ((News) list.getAdapter().getItem(11)).getTitle());
        // Row 1 is "News 11", which the detail page must show.
        shadowOf(list).performItemClick(1);
        NewsDetailedActivity detail = open(news, NewsDetailedActivity.class);
        assertEquals("News 11", text(detail, R.id.new_title));
        assertEquals("Text 11", text(detail, R.id.new_content));
    }

    @Test
    public void companyHelpShowsNothingWhileTheCompanyKeyIsRefused() throws Exception {
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_help).performClick();
        HelpActivity help = open(main, HelpActivity.class);
        // With the company identification answered 1004, neither online help nor the help center
        // may open a dialog, so the count of shown dialogs stays the same.
        answered("oem/identification -> 1004");
        int shown = ShadowDialog.getShownDialogs().size();
        help.findViewById(R.id.help_online).performClick();
        help.findViewById(R.id.help_center).performClick();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void faqOpensOneAnswerAtATime() throws Exception {
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_help).performClick();
        HelpActivity help = open(main, HelpActivity.class);
        help.findViewById(R.id.help_common).performClick();
        HelpCommonProblemActivity faq = open(help, HelpCommonProblemActivity.class);
        ListView list = faq.findViewById(R.id.message_list);
        String[] answers = faq.getResources().getStringArray(R.array.help_common_problem_content);
        list.getChildAt(1).findViewById(R.id.title).performClick();
        // The main looper is run empty so the expand and collapse are applied before visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.message_layout).getVisibility());
        assertEquals(answers[1], ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
        list.getChildAt(0).findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.message_layout).getVisibility());
        // Opening answer 0 closes answer 1, so at most one answer is open at a time.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.message_layout).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndReplaysTheWelcome() throws Exception {
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_about).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        // The version text is the set_version string followed directly by `SOFT_VERSION`.
        assertEquals(about.getString(R.string.set_version) + ComBase.SOFT_VERSION, text(about, R.id.about_version));
        about.findViewById(R.id.about_welcome).performClick();
        Intent welcome = nextStarted(about, IndexActivity.class);
        assertTrue(welcome.getBooleanExtra("show", false));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, welcome).setup().get();
        waitFor(index::isFinishing);
        // The replayed welcome, started with show=true, finishes without starting any screen.
        assertEquals(null, shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void personalInfoIsSavedAndShownInTheMeHeader() throws Exception {
        HnActivity main = loggedIn();
        PersonalActivity personal = personal(main);
        ((View) personal.findViewById(R.id.personal_nickname).getParent()).performClick();
        type(personal, R.id.input, "Nick");
        personal.findViewById(R.id.btn_ok).performClick();
        // The nickname's success toast is awaited before the full name is edited, so the two saves
        // do not overlap.
        toast(personal.getString(R.string.commit_success));
        ((View) personal.findViewById(R.id.personal_fullname).getParent()).performClick();
        type(personal, R.id.input, "Full Name");
        personal.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> text(personal, R.id.personal_fullname).equals("Full Name"));
        assertEquals("Nick", text(personal, R.id.personal_nickname));
        // Pausing and resuming the main screen makes it read the header again, showing the new
        // nickname.
        mainScreen.pause().resume();
        waitFor(() -> ((TextView) main.findViewById(R.id.set_nickname)).getText().toString().equals("Nick"));
        assertEquals(MySampleDate.get().getStringValue("LoginAccount"), ((TextView) main.findViewById(R.id.set_user_name)).getText().toString());
    }

    @Test
    public void passwordIsChangedAndTheOldOneIsThenRefused() throws Exception {
        PersonalActivity personal = personal(loggedIn());
        // The first change from secret1 succeeds. The second still gives secret1 as the old
        // password and must be refused.
        changePassword(personal, "secret1", "changed1");
        toast(personal.getString(R.string.t1_operation_success));
        changePassword(personal, "secret1", "changed2");
        assertEquals(personal.getString(R.string.personal_alter_password_old_fail), dialogMessage());
    }

    private static void changePassword(PersonalActivity personal, String old, String changed) {
        ViewGroup page = personal.findViewById(R.id.main);
        // The change-password entry is the page's last child.
        page.getChildAt(page.getChildCount() - 1).performClick();
        type(personal, R.id.old_pass, old);
        type(personal, R.id.new_pass, changed);
        type(personal, R.id.new_pass_again, changed);
        personal.findViewById(R.id.btn_ok_change_pw).performClick();
    }

    @Test
    public void mailIsBoundWithItsCodeThenTheAppRestarts() throws Exception {
        HnActivity main = loggedIn();
        PersonalActivity personal = personal(main);
        ((View) personal.findViewById(R.id.personal_mail).getParent()).performClick();
        Intent bindIntent = nextStarted(personal, Bind_Activity.class);
        Bind_Activity bind = Robolectric.buildActivity(Bind_Activity.class, bindIntent).setup().get();
        // The mail address is built from the login account, so each account binds an address of
        // its own.
        String mail = MySampleDate.get().getStringValue("LoginAccount") + "@mail.test";
        type(bind, R.id.BindActivity_editAccount, mail);
        bind.findViewById(R.id.BindActivity_getVerificationBt).performClick();
        toast(bind.getString(R.string.sendVerificationSuccess));
        // The verification code is read from the fake server for that address.
        type(bind, R.id.BindActivity_editAccountVeri, server.lastCode(mail));
        bind.findViewById(R.id.BindActivity_submitBt).performClick();
        waitFor(bind::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(main.getString(R.string.personal_tel_bind_remind), dialogMessage());
        confirm(null);
        // Confirming the reminder starts HelpActivity with exit=true from the application, so it
        // is read from the application's started list.
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("exit", false));
        mainScreen.pause().resume();
        // After resuming, the loaded user must carry the bound mail.
        waitFor(() -> mail.equals(UserManage.user.getMail()));
    }

    @Test
    public void settingsAreKeptAndReadBackOnTheNextStart() throws Exception {
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_set).performClick();
        SetActivity set = open(main, SetActivity.class);
        set.findViewById(R.id.set_push).performClick();
        // Turning push off hides the push message options at once.
        assertEquals(View.GONE, set.findViewById(R.id.set_set_message_push_layout).getVisibility());
        set.findViewById(R.id.set_boot).performClick();
        assertEquals(set.getString(R.string.set_boot_remind), dialogMessage());
        set.findViewById(R.id.set_set_data_limit_layout).performClick();
        // The limit picker is used only once a dialog holding a NumberPicker is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && !collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class).isEmpty());
        // Picker index 2 is shown as "30MB" and kept as a limit of 30.
        pick(2);
        assertEquals("30MB", text(set, R.id.set_flow));
        pointAtServer();
        assertFalse(com.ralsanix.ComBase.pushRemind);
        assertTrue(com.ralsanix.ComBase.bootAutoAccept);
        assertEquals(30, com.ralsanix.ComBase.flowRemindLimit);
        // A new SetActivity reads the stored limit back, showing that the choice survives a fresh
        // screen.
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("30MB", text(again, R.id.set_flow));
    }

    @Test
    public void galleryShowsTheAppFolderByDateOpensAndDeletesTheSelected() throws Exception {
        // The MediaStore authority is served by MediaProvider so the gallery's queries and content
        // URIs resolve.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        HnActivity main = loggedIn();
        String folder = com.ralsanix.ComBase.getFilePath(main);
        long now = System.currentTimeMillis();
        // The photo is a minute old, the clip is new, and the old photo is three days old
        // (86400000 ms a day). The clip's name has a space and a percent sign.
        File photo = media(folder, "a.jpg", now - 60000), clip = media(folder, "b 50%.mp4", now), old = media(folder, "c.jpg", now - 3 * 86400000L);
        meTab(main).findViewById(R.id.set_gallery).performClick();
        GalleryActivity gallery = open(main, GalleryActivity.class);
        ListView list = gallery.findViewById(R.id.gallery_image);
        // There are two rows, one for today and one for the old day. Today shows the clip first
        // with its video mark, the photo second, and the third slot invisible.
        waitFor(() -> list.getChildCount() == 2);
        View today = list.getChildAt(0);
        assertEquals(View.VISIBLE, today.findViewById(R.id.image_0_video).getVisibility());
        assertEquals(View.GONE, today.findViewById(R.id.image_1_video).getVisibility());
        assertEquals(View.INVISIBLE, today.findViewById(R.id.image_2_layout).getVisibility());
        today.findViewById(R.id.image_0_layout).performClick();
        Intent view = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("video/mp4", view.getType());
        assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The viewer's content URI must resolve back to the clip's exact file name, including the
        // space and the %.
        Cursor named = gallery.getContentResolver().query(view.getData(), null, null, null, null);
        assertTrue(named.moveToFirst());
        assertEquals(clip.getName(), named.getString(named.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
        // In edit mode, slot 1 (the photo) is selected, then deleted and confirmed. Today's row
        // then keeps only the clip, and the old day's row stays.
        gallery.findViewById(R.id.edit).performClick();
        today.findViewById(R.id.image_1_layout).performClick();
        gallery.findViewById(R.id.delete).performClick();
        confirm(null);
        waitFor(() -> !photo.exists() && list.getAdapter().getCount() == 2 && ((List<?>) list.getAdapter().getItem(0)).size() == 1);
        assertTrue(clip.exists() && old.exists());
        // After deleting, the delete button shows the card's free space.
        assertEquals(gallery.getString(R.string.gallery_free, ComBase.getSDcardFreeSpace()), text(gallery, R.id.delete));
    }

    private static File media(String folder, String name, long time) throws Exception {
        File f = new File(folder, name);
        Files.write(f.toPath(), new byte[]{1, 2, 3});
        // The modification time set here decides which date row the file is shown in.
        f.setLastModified(time);
        return f;
    }

    @Test
    public void aNewerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
        HnActivity main = loggedIn();
        MySampleDate.get().saveStringValue("AppVersion", "9");
        byte[] apk = new byte[100000];
        // A fixed seed of 9 gives the same 100000 random bytes each run. The downloaded file is
        // compared to them byte for byte.
        new java.util.Random(9).nextBytes(apk);
        server.setAppVersion("9", "1.1", server.putFile("norrolor-1.1.apk", apk));
        meTab(main).findViewById(R.id.set_about).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        about.findViewById(R.id.about_check_new).performClick();
        assertEquals(about.getString(R.string.whetherOrNotToUpgrade), dialogMessage());
        confirm(null);
        // Confirming the upgrade starts UpdateService. The service is then run by hand with that
        // captured intent.
        Intent update = shadowOf(about).getNextStartedService();
        File saved = new File(Environment.getExternalStorageDirectory(), "hnn/dataCache/app.apk");
        // The signatures are set before the service runs, so the downloaded file is read as this
        // app signed with the installed key.
        signedLikeTheApp(saved);
        Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
        Application app = RuntimeEnvironment.getApplication();
        // The download runs until the service starts the installer, which is read from the
        // application.
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(saved.getPath(), install.getData().getPath());
        assertArrayEquals(apk, Files.readAllBytes(saved.toPath()));
    }

    /** The package manager reads the file as an APK of this app signed with the installed app's key. */
    private static void signedLikeTheApp(File apk) {
        Application app = RuntimeEnvironment.getApplication();
        Signature[] key = {new Signature("0a0b0c")};
        // The same Signature array is given to the installed package and to the archive's info, so
        // the two compare as equal.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures = key;
        PackageInfo archive = new PackageInfo();
        archive.packageName = app.getPackageName();
        archive.signatures = key;
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getPath(), archive);
    }

    @Test
    public void checkNewSaysWhenThereIsNoNewerVersion() throws Exception {
        HnActivity main = loggedIn();
        // The server offers version 8 with the current `SOFT_VERSION`. A stored AppVersion of 8
        // gives the already-highest toast, and one of 404 gives the no-new-version toast.
        server.setAppVersion("8", com.prirodex.commbase.ComBase.SOFT_VERSION, server.url() + "files/none.apk");
        MySampleDate.get().saveStringValue("AppVersion", "8");
        meTab(main).findViewById(R.id.set_about).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        about.findViewById(R.id.about_check_new).performClick();
        toast(about.getString(R.string.AlreadyHighestVersion));
        MySampleDate.get().saveStringValue("AppVersion", "404");
        about.findViewById(R.id.about_check_new).performClick();
        toast(about.getString(R.string.NoNewVersionsOfService));
    }
}
