package com.norrolor.sub_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.norrolor.HnActivity;
import com.norrolor.R;
import com.norrolor.activity.AccountBase;
import com.norrolor.activity.IndexActivity;
import com.norrolor.control.UserManage;
import com.norrolor.widget.MySampleDate;
import com.prirodex.commbase.ComBase;
import com.ralsanix.News;

import org.junit.Test;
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

    /** The n-th view of the type under the root, depth first. */
    private static <T extends View> T find(View root, Class<T> type, int... n) {
        java.util.List<View> found = new java.util.ArrayList<>();
        collect(root, type, found);
        int i = n.length == 0 ? 0 : n[0];
        return found.size() > i ? type.cast(found.get(i)) : null;
    }

    private static void collect(View v, Class<?> type, java.util.List<View> found) {
        if (type.isInstance(v)) {
            found.add(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), type, found);
            }
        }
    }

    private static String dialogMessage() {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    @Test
    public void newsArePagedAndOpenInDetail() throws Exception {
        for (int i = 1; i <= 12; i++) {
            server.addNews("News " + i, "Text " + i, "");
        }
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_new).performClick();
        NewsActivity news = open(main, NewsActivity.class);
        ListView list = news.findViewById(R.id.message_list);
        waitFor(() -> list.getAdapter().getCount() >= 10);
        assertEquals("News 12", ((News) list.getAdapter().getItem(0)).getTitle());
        list.setSelection(9);
        waitFor(() -> list.getAdapter().getCount() >= 12);
        assertEquals("News 1", ((News) list.getAdapter().getItem(11)).getTitle());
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
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.message_layout).getVisibility());
        assertEquals(answers[1], ((TextView) list.getChildAt(1).findViewById(R.id.message)).getText().toString());
        list.getChildAt(0).findViewById(R.id.title).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.message_layout).getVisibility());
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.message_layout).getVisibility());
    }

    @Test
    public void aboutShowsTheVersionAndReplaysTheWelcome() throws Exception {
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_about).performClick();
        AboutActivity about = open(main, AboutActivity.class);
        assertEquals(about.getString(R.string.set_version) + ComBase.SOFT_VERSION, text(about, R.id.about_version));
        about.findViewById(R.id.about_welcome).performClick();
        Intent welcome = nextStarted(about, IndexActivity.class);
        assertTrue(welcome.getBooleanExtra("show", false));
        IndexActivity index = Robolectric.buildActivity(IndexActivity.class, welcome).setup().get();
        waitFor(index::isFinishing);
        assertEquals(null, shadowOf(index).getNextStartedActivity());
    }

    @Test
    public void personalInfoIsSavedAndShownInTheMeHeader() throws Exception {
        HnActivity main = loggedIn();
        PersonalActivity personal = personal(main);
        ((View) personal.findViewById(R.id.personal_nickname).getParent()).performClick();
        type(personal, R.id.input, "Nick");
        personal.findViewById(R.id.btn_ok).performClick();
        toast(personal.getString(R.string.commit_success));
        ((View) personal.findViewById(R.id.personal_fullname).getParent()).performClick();
        type(personal, R.id.input, "Full Name");
        personal.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> text(personal, R.id.personal_fullname).equals("Full Name"));
        assertEquals("Nick", text(personal, R.id.personal_nickname));
        mainScreen.pause().resume();
        waitFor(() -> ((TextView) main.findViewById(R.id.set_nickname)).getText().toString().equals("Nick"));
        assertEquals(MySampleDate.get().getStringValue("LoginAccount"), ((TextView) main.findViewById(R.id.set_user_name)).getText().toString());
    }

    @Test
    public void passwordIsChangedAndTheOldOneIsThenRefused() throws Exception {
        PersonalActivity personal = personal(loggedIn());
        changePassword(personal, "secret1", "changed1");
        toast(personal.getString(R.string.t1_operation_success));
        changePassword(personal, "secret1", "changed2");
        assertEquals(personal.getString(R.string.personal_alter_password_old_fail), dialogMessage());
    }

    private static void changePassword(PersonalActivity personal, String old, String changed) {
        ViewGroup page = personal.findViewById(R.id.main);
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
        String mail = MySampleDate.get().getStringValue("LoginAccount") + "@mail.test";
        type(bind, R.id.BindActivity_editAccount, mail);
        bind.findViewById(R.id.BindActivity_getVerificationBt).performClick();
        toast(bind.getString(R.string.sendVerificationSuccess));
        type(bind, R.id.BindActivity_editAccountVeri, server.lastCode(mail));
        bind.findViewById(R.id.BindActivity_submitBt).performClick();
        waitFor(bind::isFinishing);
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(bind).getResultCode());
        assertEquals(main.getString(R.string.personal_tel_bind_remind), dialogMessage());
        confirm();
        Intent restart = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), restart.getComponent().getClassName());
        assertTrue(restart.getBooleanExtra("exit", false));
        mainScreen.pause().resume();
        waitFor(() -> mail.equals(UserManage.user.getMail()));
    }

    @Test
    public void settingsAreKeptAndReadBackOnTheNextStart() throws Exception {
        HnActivity main = loggedIn();
        meTab(main).findViewById(R.id.set_set).performClick();
        SetActivity set = open(main, SetActivity.class);
        set.findViewById(R.id.set_push).performClick();
        assertEquals(View.GONE, set.findViewById(R.id.set_set_message_push_layout).getVisibility());
        set.findViewById(R.id.set_boot).performClick();
        assertEquals(set.getString(R.string.set_boot_remind), dialogMessage());
        set.findViewById(R.id.set_set_data_limit_layout).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class) != null);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        find(picker, NumberPicker.class).setValue(2);
        find(picker, Button.class, 1).performClick();
        assertEquals("30MB", text(set, R.id.set_flow));
        freshStart();
        assertFalse(com.ralsanix.ComBase.pushRemind);
        assertTrue(com.ralsanix.ComBase.bootAutoAccept);
        assertEquals(30, com.ralsanix.ComBase.flowRemindLimit);
        SetActivity again = Robolectric.buildActivity(SetActivity.class).setup().get();
        assertEquals("30MB", text(again, R.id.set_flow));
    }
}
