/*
 * Robolectric tests drive the app's registration, forgotten-password, policy-page and update-check
 * screens against the ApiStandIn that Host starts, by clicking views as a user would. Replies
 * arrive on OkHttp threads, so every wait goes through Host.idleUntil, which pumps the main looper
 * until no call is pending and a condition holds. Each test then checks toasts, started Intents,
 * dialogs, and the records the ApiStandIn keeps. setUp gives every test fresh seed data, and the
 * helpers reset or drain shared Robolectric state (the latest toast, the queue of started Intents)
 * before they read it.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dranonix.capucino.activity.UpdateVerActivity;
import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.activity.home.AuditActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.home.LevelListActivity;
import com.dranonix.capucino.activity.home.LoginActivity2;
import com.dranonix.capucino.activity.home.PwdActivity;
import com.dranonix.capucino.activity.home.RegisterActivity;
import com.dranonix.capucino.activity.home.UpdatePwdActivity;
import com.dranonix.capucino.activity.mine.SettingActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** H3 register, H4 reset a forgotten password, H5 policy pages, H6 update check. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * The ApiStandIn for the current test, read and changed by user(), setVersion() and the
     * SMS-code lookups.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        // Host.standIn() stops any earlier instance and starts one with fresh seed data, so a
        // password changed in one test cannot reach the next.
        standIn = Host.standIn();
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks that the Intent the app built targets the expected activity before building it;
        // an Intent with no component throws here with a NullPointerException.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() runs the lifecycle through resume and makes the window visible, so the views
        // exist and any start-up calls are issued.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks and waits for a toast other than the one shown before. */
    private static String clickForToast(Activity a, int id) {
        // Clearing the latest toast means the wait below ends only on a toast raised by this
        // click; otherwise a toast from an earlier step would be returned at once.
        ShadowToast.reset();
        a.findViewById(id).performClick();
        // A toast that depends on a server reply appears only after idleUntil has run the posted
        // callback on the main looper.
        Host.idleUntil("a toast", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the update dialog (an AlertDialog) or the job picker (a NumberPicker), past the progress HUD. */
    private static AlertDialog waitAlert() {
        // The one-element array lets the lambda hand back the dialog it found, since a lambda can
        // only capture effectively final locals.
        Dialog[] d = new Dialog[1];
        // A latest dialog that is not an AlertDialog, such as the progress HUD, keeps the wait
        // going until the AlertDialog replaces it.
        Host.idleUntil("the update dialog", () -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && d[0].isShowing());
        return (AlertDialog) d[0];
    }

    private static NumberPicker waitPicker() {
        NumberPicker[] p = new NumberPicker[1];
        // The picker is searched for depth-first inside the latest showing dialog's decor view,
        // and the wait continues until that dialog holds one.
        Host.idleUntil("the picker", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && (p[0] = findFirst(ShadowDialog.getLatestDialog().getWindow().getDecorView(), NumberPicker.class)) != null);
        return p[0];
    }

    /** The next screen the app starts, past the runtime-permission request Home makes at its start. */
    private static Intent nextScreen(Activity a) {
        Intent[] next = new Intent[1];
        Host.idleUntil("a screen started from " + a.getClass().getSimpleName(), () -> {
            // Drains the queue of started Intents: the first one that is not a permission request
            // ends the wait and stays in next[0]; an empty queue leaves next[0] null and polling
            // goes on.
            while ((next[0] = shadowOf(a).getNextStartedActivity()) != null) {
                if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(next[0].getAction())) return true;
            }
            return false;
        });
        return next[0];
    }

    /** The store rows on the tree screen, after a layout pass. */
    private static RecyclerView rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // Until a layout pass, findViewHolderForAdapterPosition returns null; a 1080 by 1920 pass
        // binds every row that fits in that height.
        Host.layOut(list, 1920);
        return list;
    }

    /** Home for a logged-in salesperson, once its start-up calls (the version check among them) have been answered. */
    private static Activity home() {
        // logIn drives the real login screen, and start() checks that the Intent it returns
        // targets HomeActivity.
        Activity home = start(HomeActivity.class, Host.logIn("13800000002", "123456"));
        // The condition is always true, so this returns as soon as no OkHttp call is running or
        // queued, which means the version check and the other start-up replies have come back.
        Host.idleUntil("Home's start-up calls", () -> true); // idleUntil waits for the calls to settle
        // A further idle runs whatever the last reply's callbacks posted.
        shadowOf(Looper.getMainLooper()).idle();
        return home;
    }

    private static JsonObject user(ApiStandIn standIn, String tel) {
        // Linear search on tel; with no match it returns null, and a caller's get() then throws a
        // NullPointerException.
        for (JsonElement e : standIn.data("users").getAsJsonArray()) {
            if (tel.equals(e.getAsJsonObject().get("tel").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /**
     * Edits the live version record, so the next version check reads it; the tests show "1" gives
     * a dialog that cannot be cancelled with its negative button hidden, and "0" gives a
     * cancelable dialog with a negative button.
     */
    private void setVersion(String build, String force) {
        JsonObject v = standIn.data("version").getAsJsonObject();
        v.addProperty("build_version_num", build);
        v.addProperty("version_num", "2.0.6");
        v.addProperty("is_force", force);
    }

    private static String loginRefusal(String phone, String pwd) {
        // A new login screen each time, so nothing left over from an earlier attempt affects the
        // result.
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        type(login, R.id.edt_account, phone);
        type(login, R.id.edt_pwd, pwd);
        login.findViewById(R.id.cb_record).performClick();
        String toast = clickForToast(login, R.id.btn_login);
        // A refusal must leave the user on the login screen, so no Intent may be queued.
        assertNull(shadowOf(login).getNextStartedActivity());
        return toast;
    }

    private static void clickRow(Activity a, String label) {
        RecyclerView list = rows(a);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Relies on rows() having laid the list out; a position beyond the laid-out height
            // would give a null holder here.
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            if (label.equals(((TextView) row.findViewById(R.id.tv_level)).getText().toString())) {
                row.performClick();
                return;
            }
        }
        // The failure message lists the rows that were visible, to show what the tree offered
        // instead.
        throw new AssertionError("no row " + label + " in " + Host.visibleTexts(list));
    }

    // ------------------------------------------------------------------ H3 register

    @Test
    public void registerSendsTheFormAndTheAccountWaitsForApproval() {
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        login.findViewById(R.id.tv_register).performClick();
        // The register link must open RegisterActivity, and start() checks that before building
        // it.
        Activity reg = start(RegisterActivity.class, shadowOf(login).getNextStartedActivity());

        type(reg, R.id.edt_phone_num, "13900000010");
        reg.findViewById(R.id.tv_get_code).performClick();
        // Waits until the server has issued a code for this phone, then for the countdown to
        // disable the button.
        Host.idleUntil("the SMS code", () -> standIn.lastCode("13900000010") != null);
        Host.idleUntil("the countdown", () -> !reg.findViewById(R.id.tv_get_code).isEnabled());
        // While counting down, the button's label ends with the seconds unit.
        assertTrue(text(reg, R.id.tv_get_code).endsWith("秒"));
        type(reg, R.id.edt_code, standIn.lastCode("13900000010"));
        type(reg, R.id.edt_pwd, "abc123");
        type(reg, R.id.edt_user_name, "吴桐");

        // store: down the tree, back up once, down again to a shop
        reg.findViewById(R.id.edt_shop).performClick();
        LevelListActivity levels = start(LevelListActivity.class, shadowOf(reg).getNextStartedActivity());
        // The top of the store tree has two rows once its reply has been bound.
        Host.idleUntil("the store tree", () -> ((RecyclerView) levels.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 2);
        clickRow(levels, "华东大区");
        // Opening a region shows only that region's one shop.
        assertEquals("[上海徐汇店]", Host.visibleTexts(rows(levels)).toString());
        levels.onBackPressed();
        // Back from the second level returns to the top level instead of closing the screen.
        assertFalse(levels.isFinishing());
        clickRow(levels, "华南大区");
        clickRow(levels, "深圳旗舰店");
        // Choosing a leaf shop closes the list screen; the following idle delivers its result to
        // the register form.
        assertTrue(levels.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("深圳旗舰店", text(reg, R.id.edt_shop));

        // job title from the picker
        reg.findViewById(R.id.edt_job).performClick();
        NumberPicker wheel = waitPicker();
        // Value 1 is the entry whose label is asserted in edt_job below, once the confirm button
        // is clicked.
        wheel.setValue(1);
        clickText(wheel.getRootView(), "确定");
        assertEquals("导购", text(reg, R.id.edt_job));

        reg.findViewById(R.id.cb_record).performClick();
        reg.findViewById(R.id.btn_register).performClick();
        // nextStarted waits for the register reply before reading the audit screen's Intent.
        Activity audit = start(AuditActivity.class, Host.nextStarted(reg));
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        assertTrue(Host.visibleTexts(audit.getWindow().getDecorView()).contains("注册信息已提交\n请等待管理员审核通过后再登录"));

        JsonObject u = user(standIn, "13900000010");
        // The server keeps the new account pending, with level_id 2 from the shop picked above and
        // the password as typed.
        assertEquals("pending", u.get("status").getAsString());
        assertEquals("吴桐", u.get("realname").getAsString());
        assertEquals("导购", u.get("jobtitle").getAsString());
        assertEquals(2, u.get("level_id").getAsInt());
        assertEquals("abc123", u.get("password").getAsString());
        // A pending account is refused at login with the audit message and never reaches Home.
        assertEquals("账号正在审核中，请耐心等待", loginRefusal("13900000010", "abc123"));

        audit.findViewById(R.id.btn_back_login).performClick();
        Intent back = shadowOf(audit).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP makes the return to login drop the screens above it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void registerChecksItsInputAndTheServerAnswer() {
        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Validation order: empty phone, then an already-registered phone; the button stays
        // enabled after a refusal because no countdown starts.
        assertEquals("请输入手机号", clickForToast(reg, R.id.tv_get_code));
        type(reg, R.id.edt_phone_num, "13800000002");
        assertEquals("该手机号已注册", clickForToast(reg, R.id.tv_get_code));
        assertTrue(reg.findViewById(R.id.tv_get_code).isEnabled());
        type(reg, R.id.edt_phone_num, "13900000011");
        // The code is checked before the store, and the store is checked last, after every text
        // field is filled.
        assertEquals("请输入验证码", clickForToast(reg, R.id.btn_register));
        type(reg, R.id.edt_code, "000000");
        type(reg, R.id.edt_pwd, "abc123");
        type(reg, R.id.edt_user_name, "吴桐");
        assertEquals("请选择所属门店", clickForToast(reg, R.id.btn_register));
    }

    // ------------------------------------------------------------------ H4 reset the password

    @Test
    public void resetPasswordThenOnlyTheNewOneLogsIn() {
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        Activity pwd = start(PwdActivity.class, shadowOf(login).getNextStartedActivity());
        type(pwd, R.id.edt_phone_num, "13800000003");
        assertEquals("请求成功", clickForToast(pwd, R.id.tv_get_code));
        // On this screen the edt_pwd field carries the SMS code, and the next screen gets it
        // through PwdActivity.ARG_CODE.
        type(pwd, R.id.edt_pwd, standIn.lastCode("13800000003"));
        pwd.findViewById(R.id.btn_next).performClick();
        Activity update = start(UpdatePwdActivity.class, shadowOf(pwd).getNextStartedActivity());
        type(update, R.id.edt_pwd, "newpass9");
        type(update, R.id.edt_pwd2, "newpass9");
        update.findViewById(R.id.btn_ok).performClick();
        Intent back = Host.nextStarted(update);
        assertEquals(LoginActivity2.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        // The stored password changes, the old one is refused, and only the new one reaches Home.
        assertEquals("newpass9", user(standIn, "13800000003").get("password").getAsString());
        assertEquals("密码错误", loginRefusal("13800000003", "123456"));
        assertEquals(HomeActivity.class.getName(), Host.logIn("13800000003", "newpass9").getComponent().getClassName());
    }

    @Test
    public void resetPasswordChecksItsInputAndTheCode() {
        Activity pwd = Robolectric.buildActivity(PwdActivity.class).setup().get();
        assertEquals("请输入手机号", clickForToast(pwd, R.id.tv_get_code));
        type(pwd, R.id.edt_phone_num, "13900000099");
        // An unknown phone is refused before any code is sent, and the next button then asks for a
        // code without starting a screen.
        assertEquals("该手机号未注册", clickForToast(pwd, R.id.tv_get_code));
        assertEquals("请输入验证码", clickForToast(pwd, R.id.btn_next));
        assertNull(shadowOf(pwd).getNextStartedActivity());

        // Built by hand with a wrong code, so the server refuses only at the final step.
        Intent intent = new Intent(pwd, UpdatePwdActivity.class)
                .putExtra(PwdActivity.ARG_CODE, "000000").putExtra(PwdActivity.ARG_PHONENUM, "13800000003");
        Activity update = start(UpdatePwdActivity.class, intent);
        // Local checks (empty fields, mismatch) come first; the server's code check comes last and
        // leaves the stored password unchanged.
        assertEquals("请输入密码/新密码", clickForToast(update, R.id.btn_ok));
        type(update, R.id.edt_pwd, "newpass9");
        type(update, R.id.edt_pwd2, "newpass8");
        assertEquals("两次输入密码不一致，请重新输入", clickForToast(update, R.id.btn_ok));
        type(update, R.id.edt_pwd2, "newpass9");
        assertEquals("验证码错误", clickForToast(update, R.id.btn_ok));
        assertNull(shadowOf(update).getNextStartedActivity());
        assertEquals("123456", user(standIn, "13800000003").get("password").getAsString());
    }

    // ------------------------------------------------------------------ H5 policy pages

    @Test
    public void policyAndAgreementOpenFromLoginAndRegister() {
        Activity login = Robolectric.buildActivity(LoginActivity2.class).setup().get();
        login.findViewById(R.id.tv_privacy).performClick();
        assertPage(shadowOf(login).getNextStartedActivity(), "隐私政策", "smi/app/capucino/policy.html");

        Activity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        reg.findViewById(R.id.tv_protocol).performClick();
        assertPage(shadowOf(reg).getNextStartedActivity(), "用户服务协议", "smi/app/capucino/protocol.html");
    }

    private void assertPage(Intent intent, String title, String path) {
        Activity web = start(WebViewActivity.class, intent);
        assertEquals(title, text(web, R.id.tv_title));
        WebView view = web.findViewById(R.id.webview);
        // The page URL is the ApiStandIn base plus a fixed path, because Host rewrote POLICY and
        // PROTOCOL to that base.
        assertEquals(standIn.baseUrl() + path, shadowOf(view).getLastLoadedUrl());
    }

    // ------------------------------------------------------------------ H6 update check

    @Test
    public void homeStartOffersANewerBuildThatMayBeForced() {
        Intent homeIntent = Host.logIn("13800000002", "123456");
        // Changed after logging in and before Home starts, so that Home's start-up check sees
        // build 206.
        setVersion("206", "1");
        Activity home = start(HomeActivity.class, homeIntent);
        // For a newer build, Home itself starts UpdateVerActivity, past its permission request.
        Activity ver = start(UpdateVerActivity.class, nextScreen(home));
        AlertDialog dialog = waitAlert();
        List<String> texts = Host.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("版本升级"));
        // Forced: the dialog cannot be cancelled and its negative button is hidden.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button opens the download page with a VIEW Intent and finishes
        // UpdateVerActivity.
        Intent view = nextScreen(ver);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.brand-site.example/app", view.getDataString());
        assertTrue(ver.isFinishing());
    }

    @Test
    public void homeStartIsQuietWithoutANewerBuild() {
        Activity home = home();
        Intent next;
        // With the seed version, Home starts nothing but permission requests.
        while ((next = shadowOf(home).getNextStartedActivity()) != null) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", next.getAction());
        }
        assertEquals("已是最新版本", clickForToast(home, R.id.tv_version));
    }

    @Test
    public void forcedUpdateFromTheDrawerCannotBeDismissed() {
        Activity home = home();
        // Changed after Home's start-up check, so only the drawer's check sees build 206 and shows
        // the dialog on Home itself.
        setVersion("206", "1");
        home.findViewById(R.id.tv_version).performClick();
        AlertDialog dialog = waitAlert();
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent view = nextScreen(home);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://www.brand-site.example/app", view.getDataString());
    }

    @Test
    public void settingsChecksForUpdates() {
        // Logs in for the session; Settings is then built directly, without an Intent from another
        // screen.
        Host.logIn("13800000002", "123456");
        Activity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("已是最新版本", clickForToast(settings, R.id.layout_update));
        setVersion("206", "0");
        settings.findViewById(R.id.layout_update).performClick();
        AlertDialog dialog = waitAlert();
        // An optional build gives a cancelable dialog whose negative button dismisses it.
        assertTrue(shadowOf(dialog).isCancelable());
        assertEquals("稍后更新", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    // ------------------------------------------------------------------ view helpers

    private static <V extends View> V findFirst(View root, Class<V> type) {
        // Pre-order depth-first search that may return the root itself; it gives null when nothing
        // under the root matches.
        if (type.isInstance(root)) return type.cast(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                V v = findFirst(((ViewGroup) root).getChildAt(i), type);
                if (v != null) return v;
            }
        }
        return null;
    }

    private static void clickText(View root, String text) {
        ArrayList<View> found = new ArrayList<>();
        // Finds every view whose text contains the string, ignoring case; the first one found is
        // clicked.
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        assertFalse("no " + text, found.isEmpty());
        found.get(0).performClick();
    }
}
