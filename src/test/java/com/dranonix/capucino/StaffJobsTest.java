/*
 * Drives the staff-management screens through Robolectric against the ApiStandIn's seeded data.
 * Each test logs in, reaches a screen by clicking as a user would, waits for replies with
 * Host.idleUntil, then checks the shown rows, toasts, result codes and the standIn's JSON. The row
 * helpers lay a recycler out and read each child's visible texts joined by spaces. They match and
 * click rows by prefix, so expected strings carry trailing parts such as " ›" or a role. Tests
 * that change a member hand the detail's result back to the tree with receiveResult, which makes
 * it reload from the top. Some tests edit the users array directly to set up server-side changes.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.mine.MemberSearchActivity;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.mine.StaffDtlActivity;
import com.dranonix.capucino.activity.mine.StaffEditActivity;
import com.dranonix.capucino.activity.mine.StaffManagerActivity;
import com.dranonix.capucino.activity.mine.VerifyActivity;
import com.dranonix.capucino.activity.mine.VerifyDtlActivity;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.fragment.minefragment.VerifyFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** S1 staff tree, S2 search, S3 detail, S4 rename, S5 resign, S6 approve or reject registrations. */
@RunWith(RobolectricTestRunner.class)
public class StaffJobsTest {

    /**
     * Server data the tests read and edit; setUp fetches it before each test.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
    }

    /** The texts of each row the recycler shows, joined by a space. */
    private static List<String> rows(RecyclerView recycler) {
        // Lays the recycler out at a height of 4000 so its children exist; getChildCount counts
        // only views that were laid out, so rows below that height would not be read.
        Host.layOut(recycler, 4000);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // One entry per child, e.g. a department row reads "华南大区 ›" and a staff row reads name
            // then role.
            out.add(String.join(" ", Host.visibleTexts(recycler.getChildAt(i))));
        }
        return out;
    }

    private static void click(RecyclerView recycler, String row) {
        List<String> shown = rows(recycler);
        // Finds the first row whose text starts with the prefix, so "华南大区" matches "华南大区 ›"; if
        // none matches, the assert message lists the rows shown.
        int i = 0;
        while (i < shown.size() && !shown.get(i).startsWith(row)) i++;
        assertTrue(row + " in " + shown, i < shown.size());
        // Same index as in rows, since both walk the recycler's children in order.
        recycler.getChildAt(i).performClick();
    }

    private static RecyclerView list(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    /** Waits until the recycler shows exactly these rows. */
    private static void awaitRows(RecyclerView recycler, String... expected) {
        // The whole list is compared in order, so an extra or missing row keeps the wait going
        // instead of passing.
        List<String> want = Arrays.asList(expected);
        Host.idleUntil("rows " + want, () -> rows(recycler).equals(want));
    }

    /** Waits until the progress dialogs of the screen's requests are gone. */
    private static void awaitReplies() {
        Host.idleUntil("the replies", () -> {
            // getLatestDialog is the newest dialog created; while it is null no request has shown
            // one, so the wait lasts until one has appeared and been hidden.
            Dialog hud = ShadowDialog.getLatestDialog();
            return hud != null && !hud.isShowing();
        });
    }

    private JsonObject user(String id) {
        // Linear scan; the JsonObject returned is the array's own element, so addProperty on it
        // changes what the server side later answers.
        for (JsonElement u : standIn.data("users").getAsJsonArray()) {
            if (id.equals(u.getAsJsonObject().get("id").getAsString())) return u.getAsJsonObject();
        }
        throw new AssertionError("no user " + id);
    }

    /** Logs in and opens Mine from Home's head image (its permissions granted, so Home asks for none). */
    private static Activity mine(String phone) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Constants.needPermissions);
        // Host.logIn yields the Intent for Home, which is built and set up before its head image
        // is clicked.
        Activity home = Robolectric.buildActivity(HomeActivity.class, Host.logIn(phone, "123456")).setup().get();
        home.findViewById(R.id.iv_head_img).performClick();
        // Mine is built from the Intent that Home started, so it carries whatever extras Home put
        // on it.
        return Robolectric.buildActivity(MineActivity.class, Host.nextStarted(home)).setup().get();
    }

    /** The manager's staff screen, reached from Mine's 员工管理 row. */
    private StaffManagerActivity staffManager() {
        // This account's Mine menu has the 员工管理 row; the account used in
        // mineOffersStaffOnlyWithThePermission lacks it.
        Activity mine = mine("13800000001");
        RecyclerView menu = mine.findViewById(R.id.recyclerView);
        click(menu, "员工管理");
        Intent intent = Host.nextStarted(mine);
        // Checking the target class first makes a wrong screen fail here rather than at a missing
        // view later.
        assertEquals(StaffManagerActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(StaffManagerActivity.class, intent).setup().get();
    }

    @Test
    public void staffTreeDrillsDownAndBackWithTheBadgeAndRefreshes() {
        StaffManagerActivity staff = staffManager();
        TextView title = staff.findViewById(R.id.tv_title);
        TextView badge = staff.findViewById(R.id.verify_num);
        RecyclerView tree = list(staff);
        // The tree's top level holds a single region; the badge shows once the pending-review
        // count arrives, 2 with the seeded applications.
        awaitRows(tree, "华南大区 ›");
        Host.idleUntil("the badge", () -> badge.getVisibility() == View.VISIBLE);
        assertEquals("2", badge.getText().toString());

        // A department click replaces the list with its children and sets the title to its name,
        // without starting another screen.
        click(tree, "华南大区 ›");
        assertEquals("华南大区", title.getText().toString());
        assertEquals(Arrays.asList("深圳旗舰店 ›", "广州天河店 ›"), rows(tree));
        click(tree, "深圳旗舰店 ›");
        assertEquals("深圳旗舰店", title.getText().toString());
        assertEquals(Arrays.asList("林晓 店长", "陈静 导购", "周远 设计师"), rows(tree));

        // Back moves up one level of the tree instead of closing the screen.
        staff.onBackPressed();
        assertEquals("华南大区", title.getText().toString());
        assertEquals(Arrays.asList("深圳旗舰店 ›", "广州天河店 ›"), rows(tree));

        // a pull to refresh shows the server's tree again from the top
        user("3").addProperty("realname", "王磊磊");
        staff.onRefresh(); // the screen is its SwipeRefreshLayout's listener
        // Renaming user 3 in the data beforehand shows the refresh fetches anew; the title goes
        // back to the screen's own and the path restarts at the root.
        awaitRows(tree, "华南大区 ›");
        assertEquals("员工管理", title.getText().toString());
        click(tree, "华南大区 ›");
        click(tree, "广州天河店 ›");
        assertEquals(Collections.singletonList("王磊磊 导购"), rows(tree));
        // After the refresh the path is two levels deep, so two backs reach the top and only the
        // third finishes the screen.
        staff.onBackPressed();
        staff.onBackPressed();
        assertFalse(staff.isFinishing());
        staff.onBackPressed();
        assertTrue(staff.isFinishing());
    }

    @Test
    public void mineOffersStaffOnlyWithThePermission() {
        Activity mine = mine("13800000002");
        // The menu rows keep their › marker, since rows() joins every visible text.
        List<String> menu = rows(mine.findViewById(R.id.recyclerView));
        assertTrue(menu.toString(), menu.contains("设置 ›"));
        assertFalse(menu.toString(), menu.contains("员工管理 ›"));
    }

    /** Opens a department path in the tree and clicks the staff member there; returns the detail's Intent. */
    private static Intent openStaff(StaffManagerActivity staff, String name) {
        RecyclerView tree = list(staff);
        awaitRows(tree, "华南大区 ›");
        // Clicks match by prefix, so department names without " ›" and a bare staff name still
        // find their rows.
        click(tree, "华南大区");
        click(tree, "深圳旗舰店");
        click(tree, name);
        // The Intent the staff row started; callers build the detail from it.
        Intent intent = Host.nextStarted(staff);
        assertEquals(StaffDtlActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Back on the tree after a change: it reloads from the top and shows the shop's staff. */
    private static List<String> shopAfterChange(StaffManagerActivity staff, Intent detail) {
        // Handing RESULT_OK to the tree for the detail's Intent, with no data, is what makes it
        // reload.
        shadowOf(staff).receiveResult(detail, Activity.RESULT_OK, null);
        RecyclerView tree = list(staff);
        // Waiting for the top level again shows the tree started over from the root rather than
        // staying in the shop.
        awaitRows(tree, "华南大区 ›");
        click(tree, "华南大区");
        click(tree, "深圳旗舰店");
        return rows(tree);
    }

    @Test
    public void searchFindsStaffAndOpensTheirDetail() {
        StaffManagerActivity staff = staffManager();
        staff.findViewById(R.id.tv_search).performClick();
        Intent intent = Host.nextStarted(staff);
        assertEquals(MemberSearchActivity.class.getName(), intent.getComponent().getClassName());
        Activity search = Robolectric.buildActivity(MemberSearchActivity.class, intent).setup().get();
        // Lets any progress dialog from opening the screen close before the empty list is read.
        awaitReplies();
        RecyclerView results = list(search);
        assertEquals(Collections.emptyList(), rows(results));

        ((TextView) search.findViewById(R.id.et_search)).setText("王");
        // Typing alone starts the search, no button is pressed; one character matches one member.
        awaitRows(results, "王磊 导购");
        // The delete icon empties the results at once, with no wait.
        search.findViewById(R.id.iv_delete).performClick();
        assertEquals(Collections.emptyList(), rows(results));
        ((TextView) search.findViewById(R.id.et_search)).setText("13800000002");
        // A phone number also finds its member.
        awaitRows(results, "陈静 导购");
        click(results, "陈静");
        Intent detail = Host.nextStarted(search);
        assertEquals(StaffDtlActivity.class.getName(), detail.getComponent().getClassName());
        // The detail gets the member's id, here user 2, as the Member_ID extra.
        assertEquals("2", detail.getStringExtra("Member_ID"));
    }

    @Test
    public void renameShowsOnTheDetailAndInTheTree() {
        StaffManagerActivity staff = staffManager();
        Intent detailIntent = openStaff(staff, "陈静");
        StaffDtlActivity detail = Robolectric.buildActivity(StaffDtlActivity.class, detailIntent).setup().get();
        TextView name = detail.findViewById(R.id.edt_name);
        // The detail loads its member after setup, so the test waits on the name field.
        Host.idleUntil("the staff member", () -> "陈静".equals(name.getText().toString()));
        // visibleTexts lists every shown text in layout order, pinning labels, values and the
        // resign button's caption.
        assertEquals(Arrays.asList("员工详情", "编辑", "姓名", "陈静", "手机号", "13800000002", "所属门店", "深圳旗舰店", "个人职能", "导购", "离职"),
                Host.visibleTexts(detail.getWindow().getDecorView()));
        // On the detail the name is read-only; changes are made in StaffEditActivity.
        assertFalse(name.isEnabled());

        // tv_cancle is the title bar's action here; it starts the edit screen.
        detail.findViewById(R.id.tv_cancle).performClick();
        Intent editIntent = Host.nextStarted(detail);
        StaffEditActivity edit = Robolectric.buildActivity(StaffEditActivity.class, editIntent).setup().get();
        TextView newName = edit.findViewById(R.id.edt_name);
        assertEquals("陈静", newName.getText().toString());
        assertTrue(newName.isEnabled());
        assertEquals(View.GONE, edit.findViewById(R.id.btn_leave).getVisibility());
        newName.setText("");
        // An empty name is refused with a toast and the edit screen stays open.
        edit.findViewById(R.id.tv_cancle).performClick();
        assertEquals("请填写姓名", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        newName.setText("陈静怡");
        edit.findViewById(R.id.tv_cancle).performClick();
        // The save is a server call; the screen finishes only after its reply, with 请求成功 and
        // RESULT_OK.
        Host.idleUntil("the save", edit::isFinishing);
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // User 2 in the data now holds the new realname.
        assertEquals("陈静怡", user("2").get("realname").getAsString());

        // The detail reloads on the edit's RESULT_OK, delivered by hand because the two screens
        // were built separately.
        shadowOf(detail).receiveResult(editIntent, Activity.RESULT_OK, null);
        Host.idleUntil("the new name", () -> "陈静怡".equals(name.getText().toString()));
        detail.onBackPressed();
        // Backing out of a changed detail returns RESULT_OK, which shopAfterChange then hands to
        // the tree.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(Arrays.asList("林晓 店长", "陈静怡 导购", "周远 设计师"), shopAfterChange(staff, detailIntent));
    }

    @Test
    public void editWaitsForTheStaffMemberToLoad() {
        // 王磊 has no staff member cached from an earlier answer to fall back on
        Host.logIn("13800000003", "123456");
        // Id 999 matches no user, so the detail's request finds no member.
        Intent unknown = new Intent().putExtra("Member_ID", "999");
        StaffDtlActivity detail = Robolectric.buildActivity(StaffDtlActivity.class, unknown).setup().get();
        awaitReplies();
        detail.findViewById(R.id.tv_cancle).performClick();
        // The edit action needs a loaded member: without one it only toasts, so nothing is
        // started.
        assertEquals("数据异常", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void resignedStaffLeaveTheTree() {
        StaffManagerActivity staff = staffManager();
        Intent detailIntent = openStaff(staff, "周远");
        StaffDtlActivity detail = Robolectric.buildActivity(StaffDtlActivity.class, detailIntent).setup().get();
        // Lets the member load before the resign button is pressed.
        awaitReplies();
        detail.findViewById(R.id.btn_leave).performClick();
        // The resign button opens a confirmation dialog, which is the newest one.
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(Host.visibleTexts(confirm.getWindow().getDecorView()).contains("确定要对员工进行离职操作？"));
        // Only tv_ok sends the resignation; the detail finishes after the reply with RESULT_OK.
        confirm.findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the resignation", detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // User 5's status becomes left, and the shop's staff list no longer shows that member.
        assertEquals("left", user("5").get("status").getAsString());
        assertEquals(Arrays.asList("林晓 店长", "陈静 导购"), shopAfterChange(staff, detailIntent));
    }

    private static VerifyFragment tab(Activity verify, String type) {
        for (Fragment f : ((FragmentActivity) verify).getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their Type argument: the tests use null for the all list, "2"
            // for pending and "1" for reviewed; Objects.equals lets null match.
            if (f instanceof VerifyFragment && Objects.equals(type, f.getArguments().getString("Type"))) {
                return (VerifyFragment) f;
            }
        }
        throw new AssertionError("no tab " + type);
    }

    /**
     * A pending row joins every visible text: applicant title, time, status and the two buttons'
     * captions.
     */
    private static final String LIU_PENDING = "刘洋的注册申请 2024-06-20 10:12:00 状态：待审核 通过 不通过";
    private static final String SUN_PENDING = "孙悦的注册申请 2024-06-21 15:40:00 状态：待审核 通过 不通过";

    @Test
    public void approvingFromARowLetsTheAccountLogIn() {
        StaffManagerActivity staff = staffManager();
        staff.findViewById(R.id.layout_verify).performClick();
        Intent intent = Host.nextStarted(staff);
        assertEquals(VerifyActivity.class.getName(), intent.getComponent().getClassName());
        Activity verify = Robolectric.buildActivity(VerifyActivity.class, intent).setup().get();
        List<String> texts = Host.visibleTexts(verify.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("审核", "全部", "待审核", "已审核")));

        // The newer application comes first in the pending tab, so row 1 is the older one.
        RecyclerView pending = tab(verify, "2").getRv();
        awaitRows(pending, SUN_PENDING, LIU_PENDING);
        pending.getChildAt(1).findViewById(R.id.tv_pass).performClick();
        // Approving drops the row from the pending tab.
        awaitRows(pending, SUN_PENDING);
        // User 6 becomes active in the data.
        assertEquals("active", user("6").get("status").getAsString());

        VerifyFragment done = tab(verify, "1");
        // The reviewed tab is refreshed by hand before its first row is checked.
        done.onRefresh();
        Host.idleUntil("the reviewed list", () -> rows(done.getRv()).get(0).equals("刘洋的注册申请 2024-06-20 10:12:00 状态：已审核"));

        // Logging in as the approved applicant now yields Home's Intent.
        Intent home = Host.logIn("13800000006", "123456");
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
    }

    @Test
    public void rejectingFromTheDetailUpdatesTheListAndTheBadge() {
        // With user 6 already active, rejecting user 7 leaves none pending, which the badge check
        // at the end relies on.
        user("6").addProperty("status", "active");
        Host.logIn("13800000001", "123456");
        // Built without an Intent; the log-in alone supplies the user.
        Activity verify = Robolectric.buildActivity(VerifyActivity.class).setup().get();
        RecyclerView all = tab(verify, null).getRv();
        Host.idleUntil("the applications", () -> !rows(all).isEmpty());
        assertEquals(SUN_PENDING, rows(all).get(0));
        click(all, "孙悦");
        Intent intent = Host.nextStarted(verify);
        // The row passes the applicant's id as the staffId extra.
        assertEquals("7", intent.getStringExtra("staffId"));

        VerifyDtlActivity detail = Robolectric.buildActivity(VerifyDtlActivity.class, intent).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        Host.idleUntil("the application", () -> "孙悦的注册申请".equals(title.getText().toString()));
        assertEquals("未审核", ((TextView) detail.findViewById(R.id.tv_ispass)).getText().toString());
        // Label and value share one TextView, padded with spaces.
        assertEquals("手机号        13800000007", ((TextView) detail.findViewById(R.id.tv_telephone)).getText().toString());
        assertEquals("所属门店    广州天河店", ((TextView) detail.findViewById(R.id.tv_shop_name)).getText().toString());
        detail.findViewById(R.id.tv_unpass).performClick();
        View buttons = detail.findViewById(R.id.layout_verify);
        // The pass and reject buttons are hidden once the review is saved.
        Host.idleUntil("the review", () -> buttons.getVisibility() == View.GONE);
        assertEquals("状态：已审核", ((TextView) detail.findViewById(R.id.tv_status)).getText().toString());
        assertEquals("rejected", user("7").get("status").getAsString());

        detail.onBackPressed();
        // The detail's own result code goes to the list, which reloads and shows the row as
        // reviewed.
        shadowOf(verify).receiveResult(intent, shadowOf(detail).getResultCode(), null);
        Host.idleUntil("the list", () -> rows(all).get(0).equals("孙悦的注册申请 2024-06-21 15:40:00 状态：已审核"));

        // with nothing left to review, the staff screen shows no badge
        Activity staff = Robolectric.buildActivity(StaffManagerActivity.class).setup().get();
        TextView badge = staff.findViewById(R.id.verify_num);
        // The badge text becomes "0" when the count arrives, and at zero the badge is hidden.
        Host.idleUntil("the pending count", () -> "0".equals(badge.getText().toString()));
        assertEquals(View.GONE, badge.getVisibility());
    }
}
