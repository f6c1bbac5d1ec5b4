/*
 * Robolectric tests that drive the Design+ screens the way a user would. Each test starts an
 * activity from the Intent the previous screen fired, clicks views, and compares the rows and
 * texts shown against the ApiStandIn's JSON data. Tests also edit that data directly, both to set
 * up server state and to check what a submit stored. The helpers turn any screen (activity,
 * dialog, popup, fragment view or row) into a View, so one set of find, click and text helpers
 * serves them all. Status changes run through a ChangeOrderStatusActivity started for result, and
 * the test hands its result back to the caller itself.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.activity.design.*;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.img.ImageChooserActivity;
import com.dranonix.capucino.activity.img.PhotoActivity;
import com.dranonix.capucino.model.*;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import standin.api.ApiStandIn;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Design+: D1 open, D2 works, Q3 works search, D3 a work, D4 designers, Q4 designer search, D5 a designer, D6 book,
 * D7 publish, D8 track orders, D9 follow one, D10-D13 change an order's stage.
 */
@RunWith(RobolectricTestRunner.class)
public class DesignJobsTest {

    /**
     * Taken from Host in setUp before every test; its data arrays ("users", "works", "orders",
     * "order_logs") are live JsonArrays, so edits here are what the screens load on their next
     * request.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
        // Every test starts logged in as the first account; home() logs in again and so switches
        // the account for the rest of that test.
        Host.logIn("13800000001", "123456");
    }

    // helpers

    /** Starts the screen with the Intent its caller sent (checked to name it), or with a plain one. */
    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        // The component is checked only when the caller set one. Intents the test builds itself,
        // such as works()'s new Intent(), carry none and pass unchecked.
        if (intent.getComponent() != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume. Idling the main looper
        // afterwards runs the work it posted, so views are filled before a test reads them.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Home after logging in, with the screens it started on its own (the permission request) cleared. */
    private static Activity home(String phone) {
        // Host.logIn's return value is the Intent that starts home. The empty-bodied while loop
        // then drains every Intent home started while opening, so a later getNextStartedActivity
        // sees only what a click started.
        Activity home = follow(HomeActivity.class, Host.logIn(phone, "123456"));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    private static WorkListActivity works() {
        return follow(WorkListActivity.class, new Intent());
    }

    private static View view(Object screen) {
        // Anything that is not an Activity must already be a View (dialog decor, popup content,
        // fragment view or list row); any other object throws ClassCastException.
        return screen instanceof Activity ? ((Activity) screen).getWindow().getDecorView() : (View) screen;
    }

    private static List<String> texts(Object screen, int... ids) {
        List<String> out = new ArrayList<>();
        // Each id must name a TextView or subclass (EditText, Button). An id missing from the
        // screen gives a NullPointerException. The texts come back in argument order.
        for (int id : ids) out.add(((TextView) view(screen).findViewById(id)).getText().toString());
        return out;
    }

    private static String text(Object screen, int id) {
        return texts(screen, id).get(0);
    }

    private static void click(Object screen, int id) {
        view(screen).findViewById(id).performClick();
    }

    private static List<?> data(Object screen, int recyclerId) {
        // Only works for lists backed by a BaseQuickAdapter. The rows are copied into a new
        // ArrayList, so later adapter updates don't change a list a caller holds.
        return new ArrayList<>(((BaseQuickAdapter<?, ?>) ((RecyclerView) view(screen).findViewById(recyclerId)).getAdapter()).getData());
    }

    /** The list's rows by name; orders as "id stage". */
    private static List<String> names(Object screen, int recyclerId) {
        List<String> out = new ArrayList<>();
        for (Object o : data(screen, recyclerId)) {
            // Each row type maps to one label: works by case name, designers by real name, images
            // by path, and orders as id plus stage text, e.g. "808 进行中". Any other row must be a
            // String (search history, image URLs) or the cast fails.
            out.add(o instanceof DesignerWork ? ((DesignerWork) o).getCase_name() : o instanceof DesignerBean ? ((DesignerBean) o).getRealname()
                    : o instanceof ImageBean ? ((ImageBean) o).getPath()
                    : o instanceof DesignerOrder ? ((DesignerOrder) o).getId() + " " + ((DesignerOrder) o).getOrder_stageStr() : (String) o);
        }
        return out;
    }

    private static void waitNames(Object screen, String... want) {
        // The comparison is exact and order-sensitive; the array's printed form labels the wait in
        // Host's messages.
        Host.idleUntil(Arrays.toString(want), () -> asList(want).equals(names(screen, R.id.recyclerView)));
    }

    private static View row(Object screen, int recyclerId, int position) {
        RecyclerView rv = view(screen).findViewById(recyclerId);
        // Scrolls, idles and lays the list out at 1920 so a holder is bound for the position.
        // findViewHolderForAdapterPosition returns null for an unbound row, and .itemView would
        // then throw.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        Host.layOut(rv, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> shown(Object screen, int id) {
        return Host.visibleTexts(view(screen).findViewById(id));
    }

    private static List<String> shown(Object screen, int recyclerId, int position) {
        return Host.visibleTexts(row(screen, recyclerId, position));
    }

    /**
     * Depth-first, parent before children, and the root itself is tested first; returns the first
     * match or null when nothing matches.
     */
    private static View find(View view, Predicate<View> what) {
        if (what.test(view)) return view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    private static View dialog() {
        // Always the most recently created dialog, whichever screen opened it; a test that
        // dismisses one and opens another reads the new one.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void refresh(Object screen, boolean more) {
        SmartRefreshLayout layout = view(screen).findViewById(R.id.smart_refresh);
        // more=true asks for the next page; false reloads from the first page, keeping the
        // screen's current sort and filter.
        if (more) layout.autoLoadMore();
        else layout.autoRefresh();
    }

    /** Types into the focused box and presses the keyboard's search key. */
    private static void search(Activity screen, String term) {
        // The box gets focus and is also set as the shadow activity's current focus, as it would
        // be while a user types. onEditorAction with IME_ACTION_SEARCH then fires the same
        // listener the keyboard's search key does.
        EditText box = screen.findViewById(R.id.et_search);
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static HistorySearchActivity searchScreen(WorkListActivity list) {
        click(list, R.id.ll_search);
        // The search screen must be started for result with CODE_SEARCH; its chosen term only
        // reaches the list through that result.
        IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WorkListActivity.CODE_SEARCH, started.requestCode);
        return follow(HistorySearchActivity.class, started.intent);
    }

    private static View shownTab(OrderListActivity list) {
        // The tabs are fragments switched by hiding and showing, so the first fragment that is not
        // hidden is the one on screen.
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView();
        }
        // Reached when every fragment is hidden or there are none.
        throw new AssertionError("no tab shown");
    }

    private static void waitOrders(OrderListActivity list, String... want) {
        Host.idleUntil(Arrays.toString(want), () -> asList(want).equals(names(shownTab(list), R.id.recyclerView)));
    }

    private static OrderListActivity orderList() {
        // Each call builds a fresh works screen and follows its order button, so the order list
        // loads current data.
        WorkListActivity works = works();
        click(works, R.id.tv_order);
        return follow(OrderListActivity.class, shadowOf(works).getNextStartedActivity());
    }

    private static View bookings(OrderListActivity list, int stageTab) {
        // Waits for the booking tab's first page of 10 rows before choosing a stage, so the stage
        // filter isn't raced by the tab's first load.
        click(list, R.id.tv_title_booking);
        shadowOf(Looper.getMainLooper()).idle();
        View booking = shownTab(list);
        Host.idleUntil("the bookings", () -> data(booking, R.id.recyclerView).size() == 10);
        click(booking, stageTab);
        return booking;
    }

    private static void moreStage(OrderListActivity list, View tab, int stage) {
        // Later stages sit in a popup behind the more button; the stage id is clicked inside the
        // newest popup's content.
        click(tab, R.id.tv_more);
        click(shadowOf(list.getApplication()).getLatestPopupWindow().getContentView(), stage);
    }

    private static OrderInfoActivity orderInfo(String id, String type, String stage) {
        // Opens an order straight from its id and type extras. Waiting for the stage label also
        // proves the order has loaded.
        OrderInfoActivity info = follow(OrderInfoActivity.class, new Intent().putExtra("order_id", id).putExtra("order_type", type));
        Host.idleUntil("order " + id, () -> text(info, R.id.tv_order_stage).equals(stage));
        return info;
    }

    /** The stand-in's order, or its last log with "log". */
    private JsonObject stored(String what, String orderId) {
        JsonObject found = null;
        // With what "log" the search runs over order_logs by order_id; with anything else it runs
        // over orders by id.
        for (JsonElement e : standIn.data(what.equals("log") ? "order_logs" : "orders").getAsJsonArray()) {
            // No break: the last match wins, so for logs this returns the most recently appended
            // entry. Null comes back when nothing matches.
            if (orderId.equals(e.getAsJsonObject().get(what.equals("log") ? "order_id" : "id").getAsString())) found = e.getAsJsonObject();
        }
        return found;
    }

    private static List<String> values(JsonObject o, String... keys) {
        List<String> out = new ArrayList<>();
        // A missing key gives a NullPointerException; an empty JSON string comes back as "".
        for (String k : keys) out.add(o.get(k).getAsString());
        return out;
    }

    /** A real small PNG, as a gallery holds. */
    private static String image(String name) throws IOException {
        // A 40x30 black RGB image written as a real PNG file, removed when the JVM exits.
        File file = File.createTempFile(name, ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** Taps the image tile and hands back what the chooser returns (null: backed out of it). */
    private static void chooseImages(Activity form, String paths) {
        // The add tile is always the last row of rv_img: one row with no images, three after two
        // are chosen.
        row(form, R.id.rv_img, data(form, R.id.rv_img).size() - 1).findViewById(R.id.iv_img).performClick();
        IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ImageChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        // A null paths value returns RESULT_CANCELED with no data. Otherwise it returns RESULT_OK
        // with a comma-separated path list, e.g. "a.png,b.png".
        shadowOf(form).receiveResult(chooser.intent, paths == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                paths == null ? null : new Intent().putExtra(ImageChooserActivity.EXTRA_CHOOSE_IMAGES, paths));
    }

    private void assertServed(String key) throws IOException {
        try (InputStream in = new URL(standIn.baseUrl() + key).openStream()) {
            assertTrue(key, key.startsWith("order_log/") && in.read() >= 0);
        }
    }

    private static void pick(Activity form, int need, int option) {
        // Tapping the value opens a picker dialog; the NumberPicker is set to the option index,
        // then the dialog's confirm button is found by its text.
        row(form, R.id.rv_need, need).findViewById(R.id.tv_option_value).performClick();
        ((NumberPicker) find(dialog(), v -> v instanceof NumberPicker)).setValue(option);
        find(dialog(), v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
    }

    private static void type(Activity form, int id, String text) {
        EditText box = form.findViewById(id);
        box.requestFocus();
        box.setText(text);
    }

    /** Fills the need items, the description and the budget, field after field. */
    private static void fill(Activity form, String remark) {
        // The need items load from the server; fill waits for all four before setting them. Items
        // 0 and 2 take picker indexes 1 and 2; items 1 and 3 take free text. The booking test
        // shows these becoming 别墅, 120, 新中式 and 杭州.
        Host.idleUntil("the need items", () -> data(form, R.id.rv_need).size() == 4);
        pick(form, 0, 1);
        ((EditText) row(form, R.id.rv_need, 1).findViewById(R.id.ev_text_value)).setText("120");
        pick(form, 2, 2);
        ((EditText) row(form, R.id.rv_need, 3).findViewById(R.id.ev_text_value)).setText("杭州");
        type(form, R.id.et_remark, remark);
        type(form, R.id.ev_budget, "8万");
        // Moves focus back to the description, so the budget box has been left before the form is
        // submitted.
        form.findViewById(R.id.et_remark).requestFocus();
    }

    /** The status screen the caller started, checking the change asked for. */
    private static ChangeOrderStatusActivity changeScreen(Activity from, String action) {
        // Checks the status code the caller put in "order_status", e.g. "1" for confirm-complete
        // or "7" for cancelling a requirement under review.
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getStringExtra("order_status"));
        return follow(ChangeOrderStatusActivity.class, started.intent);
    }

    /** Submits it and hands its result back. */
    private static void submit(Activity from, ChangeOrderStatusActivity change, String remark) {
        ((EditText) change.findViewById(R.id.et_remark)).setText(remark);
        click(change, R.id.tv_submit);
        Host.idleUntil("the change", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        // Both activities were built separately, so the result is delivered to the caller by hand;
        // that is what makes the caller reload.
        shadowOf(from).receiveResult(change.getIntent(), Activity.RESULT_OK, null);
    }

    // D1

    @Test
    public void designPlusOpensByPermission() {
        // The first account may open Design+ both from the home icon and from the drawer's fifth
        // row.
        Activity home = home("13800000001");
        click(home, R.id.iv_design);
        follow(WorkListActivity.class, shadowOf(home).getNextStartedActivity());
        row(home, R.id.rv_home, 4).performClick(); // the drawer's 设计+平台
        assertEquals(WorkListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // neither permission: the code's dialog, and nothing opens
        Activity clerk = home("13800000002");
        // The second account holds neither permission. The dialog's OK closes it, and no screen is
        // started.
        click(clerk, R.id.iv_design);
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals("当前设计+平台仅限店长、经销商", text(dialog, R.id.tv_content));
        dialog.findViewById(R.id.tv_ok).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(clerk).getNextStartedActivity());

        // the mini-program permission hands over to WeChat, which is not installed here
        JsonObject user = standIn.data("users").getAsJsonArray().get(2).getAsJsonObject();
        // A permission id is added to the third user before logging in, so home reads it on login.
        assertEquals("13800000003", user.get("tel").getAsString());
        user.getAsJsonArray("permission_list").add("409a718a-ec0f-4306-aac9-3195cb7fbbe2");
        Activity mini = home("13800000003");
        row(mini, R.id.rv_home, 4).performClick();
        // That permission hands off to WeChat instead of opening the list, and WeChat is absent
        // under Robolectric.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mini).getNextStartedActivity());
    }

    // D2

    @Test
    public void worksListSortsFiltersRefreshesAndLoadsMore() {
        // Pages hold five works: the first load shows five, and loading more adds the remaining
        // three.
        WorkListActivity list = works();
        waitNames(list, "复式书房", "北欧原木厨房", "山景别墅", "法式轻奢客厅", "莫兰迪卧室");
        refresh(list, true);
        waitNames(list, "复式书房", "北欧原木厨房", "山景别墅", "法式轻奢客厅", "莫兰迪卧室", "60㎡收纳魔法", "留白·现代三居", "东方雅居");
        click(list, R.id.tv_max);
        // Changing the sort reloads from page one, back to five rows, and loading more reaches
        // eight again.
        waitNames(list, "东方雅居", "60㎡收纳魔法", "留白·现代三居", "山景别墅", "莫兰迪卧室");
        refresh(list, true);
        Host.idleUntil("the second page", () -> names(list, R.id.recyclerView).size() == 8);

        // filter by 面积, a one-choice group: 140㎡以上, then 90㎡以下 in its place; the filtered list starts from its first page
        click(list, R.id.ll_filter);
        View pop = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView attrs = pop.findViewById(R.id.recyclerView);
        // The filter popup lists 14 rows of groups and options. Row 13 is chosen, then row 11;
        // since they share a one-choice group, the count stays at 1.
        Host.idleUntil("the attribute groups", () -> attrs.getAdapter().getItemCount() == 14);
        row(attrs, R.id.recyclerView, 13).findViewById(R.id.name).performClick();
        assertEquals("90㎡以下", text(row(attrs, R.id.recyclerView, 11), R.id.name));
        row(attrs, R.id.recyclerView, 11).findViewById(R.id.name).performClick();
        assertEquals("1", text(list, R.id.tv_filter_num));
        // Applying the filter reloads from the first page; only two works match.
        pop.findViewById(R.id.determine).performClick();
        waitNames(list, "60㎡收纳魔法", "北欧原木厨房");
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_filter_num).getVisibility());

        // offline, a pull gets the code's message and is let go, so that the next one works
        ConnectivityManager cm = (ConnectivityManager) list.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the load-more request is refused with the app's message. After
        // the network is restored, idling a second lets the pull finish, so the following refresh
        // is not blocked.
        shadowOf(cm).setActiveNetworkInfo(null);
        refresh(list, true);
        assertEquals("当前没有网络连接，请检查网络并重试", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(online);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // a pull to refresh shows what was added since, under the same sort and filter
        JsonObject added = standIn.data("works").getAsJsonArray().get(2).getAsJsonObject().deepCopy();
        added.addProperty("id", "609");
        added.addProperty("case_name", "奶油风小屋");
        added.addProperty("click_num", 999);
        standIn.data("works").getAsJsonArray().add(added);
        refresh(list, false);
        waitNames(list, "奶油风小屋", "60㎡收纳魔法", "北欧原木厨房");
    }

    // Q3, D3

    @Test
    public void searchWorksWithHistoryAndViewOne() {
        WorkListActivity list = works();
        Host.idleUntil("the works", () -> names(list, R.id.recyclerView).size() == 5);
        // Two searches that differ only in case leave one history entry, "Loft", in the form first
        // typed.
        search(searchScreen(list), "Loft");
        search(searchScreen(list), "LOFT");
        HistorySearchActivity third = searchScreen(list);
        assertEquals(asList("Loft"), names(third, R.id.recyclerView));
        search(third, "书房");

        // Typing narrows the history as it changes, ignoring case: "LO" keeps Loft and "书" keeps
        // 书房.
        HistorySearchActivity fourth = searchScreen(list);
        ((EditText) fourth.findViewById(R.id.et_search)).setText("LO");
        assertEquals(asList("Loft"), names(fourth, R.id.recyclerView));
        ((EditText) fourth.findViewById(R.id.et_search)).setText("书");
        assertEquals(asList("书房"), names(fourth, R.id.recyclerView));
        // Tapping a history row finishes the search screen with the term as its result, which is
        // handed back to the list.
        row(fourth, R.id.recyclerView, 0).performClick();
        assertTrue(fourth.isFinishing());
        shadowOf(list).receiveResult(fourth.getIntent(), Activity.RESULT_OK, shadowOf(fourth).getResultIntent());
        waitNames(list, "复式书房");
        // While a search is active the term shows in the search bar and the toolbar is hidden.
        assertEquals("书房", text(list, R.id.tv_bar_search));
        assertEquals(View.GONE, list.findViewById(R.id.toolbar).getVisibility());

        // D3: the work, its images and its designer
        row(list, R.id.recyclerView, 0).performClick();
        // Opening a work from the searched list shows its city, attributes, designer, text and
        // three images.
        WorkInfoActivity work = follow(WorkInfoActivity.class, shadowOf(list).getNextStartedActivity());
        Host.idleUntil("the work", () -> text(work, R.id.tv_case_name).equals("复式书房"));
        assertEquals(asList("上海", "光线里的阅读角", "何川"), texts(work, R.id.tv_city, R.id.tv_attrs, R.id.tv_realname));
        assertTrue(text(work, R.id.tv_content).contains("光线里的阅读角"));
        assertEquals(asList("design/w608_1.png", "design/w608_2.png", "design/w608_3.png"), names(work, R.id.recyclerView));
        // The works array's eighth entry, the viewed work, has click_num 61 after the detail
        // loads.
        assertEquals(61, standIn.data("works").getAsJsonArray().get(7).getAsJsonObject().get("click_num").getAsInt());
        row(work, R.id.recyclerView, 1).performClick();
        PhotoActivity photos = follow(PhotoActivity.class, shadowOf(work).getNextStartedActivity());
        // Tapping the second image opens the photo viewer on it, counting "2/3".
        assertEquals(asList("复式书房", "2/3"), texts(photos, R.id.tv_title, R.id.tv_indicator));
        click(work, R.id.ll_head);
        Intent designer = shadowOf(work).getNextStartedActivity();
        assertEquals(DesignerInfoActivity.class.getName(), designer.getComponent().getClassName());
        // The header opens the work's designer, passed by user_id.
        assertEquals("503", designer.getStringExtra("user_id"));

        // back leaves the search
        list.onBackPressed();
        Host.idleUntil("the unsearched list", () -> names(list, R.id.recyclerView).size() == 5);
        assertEquals(View.VISIBLE, list.findViewById(R.id.toolbar).getVisibility());
    }

    // D4, Q4, D5

    @Test
    public void browseSearchAndViewDesigners() {
        WorkListActivity works = works();
        click(works, R.id.tv_booking);
        // The designer list is reached from the works screen's booking button: five per page, six
        // in all.
        DesignerListActivity list = follow(DesignerListActivity.class, shadowOf(works).getNextStartedActivity());
        waitNames(list, "李雅", "宋宁", "张墨", "顾北", "何川");
        refresh(list, true);
        Host.idleUntil("the second page", () -> names(list, R.id.recyclerView).size() == 6);
        click(list, R.id.tv_max);
        waitNames(list, "张墨", "李雅", "宋宁", "何川", "顾北");

        click(list, R.id.ll_search);
        DesignerSearchActivity search = follow(DesignerSearchActivity.class, shadowOf(list).getNextStartedActivity());
        // A search by the keyboard's search key; an empty term empties the results.
        search(search, "张");
        waitNames(search, "张墨");
        search(search, "");
        assertEquals(0, names(search, R.id.recyclerView).size());
        ((EditText) search.findViewById(R.id.et_search)).setText("何");
        // The search icon does the same as the keyboard key.
        click(search, R.id.iv_search);
        waitNames(search, "何川");
        row(search, R.id.recyclerView, 0).performClick();

        DesignerInfoActivity info = follow(DesignerInfoActivity.class, shadowOf(search).getNextStartedActivity());
        Host.idleUntil("the profile", () -> text(info, R.id.tv_name).equals("何川"));
        // Profile header fields in order: level and job title, hot count, times, score and review
        // count.
        assertEquals(asList("设计师 室内设计师", "620", "33", "4.5", "(2)"), texts(info, R.id.tv_level, R.id.tv_hot, R.id.tv_times, R.id.tv_score, R.id.tv_num));
        assertEquals(asList("60㎡收纳魔法", "复式书房"), names(info, R.id.recyclerView));
        click(info, R.id.tv_intro);
        assertEquals("擅长小户型收纳与空间改造。", text(shadowOf(info.getApplication()).getLatestPopupWindow().getContentView(), R.id.tv_content));
        // A work in the profile opens its detail by case_id.
        row(info, R.id.recyclerView, 1).performClick();
        assertEquals("608", shadowOf(info).getNextStartedActivity().getStringExtra("case_id"));
    }

    // D6, D7

    @Test
    public void bookADesignerWithImages() throws IOException {
        DesignerInfoActivity designer = follow(DesignerInfoActivity.class, new Intent().putExtra("user_id", "501"));
        Host.idleUntil("the profile", () -> text(designer, R.id.tv_name).equals("李雅"));
        click(designer, R.id.tv_booking);
        AddAppointmentActivity form = follow(AddAppointmentActivity.class, shadowOf(designer).getNextStartedActivity());
        assertEquals(asList("预约服务", "李雅"), texts(form, R.id.tv_title, R.id.tv_name));
        // The booking button stays disabled until fill has completed the form.
        assertFalse(form.findViewById(R.id.tv_booking).isEnabled());
        fill(form, "四居室新中式改造");
        assertTrue(form.findViewById(R.id.tv_booking).isEnabled());
        // A backed-out chooser adds nothing, leaving just the add tile; two chosen paths make
        // three rows.
        chooseImages(form, null);
        assertEquals(1, data(form, R.id.rv_img).size());
        chooseImages(form, image("plan") + "," + image("room"));
        assertEquals(3, data(form, R.id.rv_img).size());

        click(form, R.id.tv_booking);
        // Booking asks for confirmation first; the success dialog appears once the request
        // returns, detected by its order button.
        assertEquals("预约前请确保内容填写准确，一经发布，不可修改", text(dialog(), R.id.tv_content));
        click(dialog(), R.id.tv_ok);
        Host.idleUntil("the booking", () -> dialog().findViewById(R.id.tv_order) != null);
        assertEquals("预约成功", text(dialog(), R.id.tv_title));
        click(dialog(), R.id.tv_order);
        Intent info = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
        // The order button opens the new booking's detail as order type "2".
        assertEquals("2", info.getStringExtra("order_type"));

        JsonObject booked = stored("order", info.getStringExtra("order_id"));
        assertEquals(asList("2", "501", "8万", "四居室新中式改造"), values(booked, "order_type", "designer_user_id", "budget", "remark"));
        // The need items are stored as id and value pairs, in form order, using the values fill
        // chose.
        assertEquals(new JsonParser().parse("[{needinfo_id:'701',needinfo_value:'别墅'},{needinfo_id:'702',needinfo_value:'120'},"
                + "{needinfo_id:'703',needinfo_value:'新中式'},{needinfo_id:'704',needinfo_value:'杭州'}]"), booked.get("needinfo"));
        assertEquals(2, booked.getAsJsonArray("imgs").size());
        // Both uploaded images are stored as keys the server serves back.
        for (JsonElement img : booked.getAsJsonArray("imgs")) assertServed(img.getAsString());

        OrderListActivity list = orderList();
        click(list, R.id.tv_title_booking);
        // The new booking heads the booking tab at stage 待接单.
        Host.idleUntil("the booking in my orders", () -> names(shownTab(list), R.id.recyclerView).indexOf(booked.get("id").getAsString() + " 待接单") == 0);
        assertTrue(shown(shownTab(list), R.id.recyclerView, 0).contains("预约设计师：李雅"));
    }

    @Test
    public void publishARequirementChecksTheDescription() {
        WorkListActivity works = follow(WorkListActivity.class, new Intent());
        click(works, R.id.tv_request);
        AddAppointmentActivity form = follow(AddAppointmentActivity.class, shadowOf(works).getNextStartedActivity());
        assertEquals("发布需求", text(form, R.id.tv_title));
        // Publishing a requirement uses the same form without the designer section.
        assertEquals(View.GONE, form.findViewById(R.id.ll_booking).getVisibility());
        fill(form, "两居室北欧风");
        // The order count taken here lets the refused submit prove nothing was stored.
        int before = standIn.data("orders").getAsJsonArray().size();

        // the description emptied while still in it: the button stays on, and the code's check answers
        type(form, R.id.et_remark, "");
        click(form, R.id.tv_submit);
        click(dialog(), R.id.tv_ok);
        Host.idleUntil("the check", () -> "请填写需求信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, standIn.data("orders").getAsJsonArray().size());

        type(form, R.id.et_remark, "两居室北欧风");
        // After retyping, focus moves to the budget box before submitting again.
        form.findViewById(R.id.ev_budget).requestFocus();
        click(form, R.id.tv_submit);
        click(dialog(), R.id.tv_ok);
        Host.idleUntil("the requirement", () -> dialog().findViewById(R.id.tv_order) != null);
        assertEquals(asList("已提交", "等待后台审核"), texts(dialog(), R.id.tv_title, R.id.tv_text));
        click(dialog(), R.id.tv_order);
        Intent info = shadowOf(form).getNextStartedActivity();
        assertEquals("1", info.getStringExtra("order_type"));
        JsonObject need = stored("order", info.getStringExtra("order_id"));
        // A published requirement is type "1" at stage "1" with no designer.
        assertEquals(asList("1", "1", ""), values(need, "order_type", "order_stage", "designer_user_id"));

        OrderListActivity list = orderList();
        // The new requirement heads the requirement tab, ahead of the seeded orders.
        waitOrders(list, need.get("id").getAsString() + " 待审核", "801 待审核", "802 待接单", "805 待确定", "803 审核未通过", "804 发布取消");
        assertTrue(shown(shownTab(list), R.id.recyclerView, 0).contains("需求池订单"));
    }

    // D8, D9

    @Test
    public void trackOrdersByTabAndStage() {
        OrderListActivity list = orderList();
        waitOrders(list, "801 待审核", "802 待接单", "805 待确定", "803 审核未通过", "804 发布取消");
        // The requirement tab has no fourth stage button; stage 1 narrows it to the order under
        // review.
        assertEquals(View.GONE, shownTab(list).findViewById(R.id.tv_stage4).getVisibility());
        click(shownTab(list), R.id.tv_stage1);
        waitOrders(list, "801 待审核");

        View booking = bookings(list, R.id.tv_all);
        refresh(booking, true);
        // The booking tab holds 12 orders over two pages; stage 4 groups the ongoing, cancelling
        // and disputed ones.
        Host.idleUntil("all bookings", () -> names(booking, R.id.recyclerView).size() == 12);
        click(booking, R.id.tv_stage4);
        waitOrders(list, "808 进行中", "809 进行中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");

        // 更多: the later stages, with their dialogs
        moreStage(list, booking, R.id.tv_stage6);
        waitOrders(list, "813 已完成");
        // Choosing a later stage from the popup replaces the more button's label with that stage's
        // name.
        assertEquals("已完成", text(booking, R.id.tv_more));
        click(row(booking, R.id.recyclerView, 0), R.id.tv_look_discuss);
        // A completed order's review dialog shows the reviewer, the star text and the remark.
        assertEquals(asList("宋宁", "非常满意", "沟通顺畅，方案落地效果好"), texts(dialog(), R.id.tv_realname, R.id.tv_describe, R.id.tv_remark));
        moreStage(list, booking, R.id.tv_stage7);
        waitOrders(list, "814 拒绝接单", "815 已终止", "816 预约取消");
        click(row(booking, R.id.recyclerView, 0), R.id.tv_look_cause);
        // A refused booking's cause dialog shows the reason.
        assertEquals(asList("设计师拒绝接单", "档期已满"), texts(dialog(), R.id.tv_title, R.id.tv_note));
    }

    @Test
    public void followOneOrderItsLogsAndItsDesigner() {
        // A newer log for order 808 is appended, so it becomes the order's latest log and the
        // first one shown in the timeline.
        standIn.data("order_logs").getAsJsonArray().add(new JsonParser().parse("{id:'999',order_id:'808',order_log_content:'设计师上传平面方案',"
                + "remark:'两版平面方案供选择',imgs:['order_log/o808_1.png'],order_status:'2367d1df-9e1b-4f18-b22b-446e9775e219',create_time:'2024-06-03 09:00:00'}"));
        OrderInfoActivity info = orderInfo("808", "2", "进行中");
        // The ongoing booking shows its designer, budget, latest log and the wait for the client
        // to confirm completion.
        assertEquals(asList("李雅", "资深设计师", "室内设计师", "5万", "设计师上传平面方案", "等待需求方确定完成"), texts(info,
                R.id.tv_realname, R.id.tv_level_name, R.id.tv_jobtitle, R.id.tv_budget, R.id.tv_log, R.id.tv_end_time));
        assertEquals(asList("房屋类型", "公寓"), shown(info, R.id.rv_info, 0));
        assertEquals(asList("取消订单", "完成"), shown(info, R.id.ll_bottom_bar));
        // The order's image list shows two log images: the appended log's and o808_2.png.
        assertEquals(asList("order_log/o808_1.png", "order_log/o808_2.png"), names(info, R.id.rv_img));

        click(info, R.id.ll_log);
        LogListActivity logs = follow(LogListActivity.class, shadowOf(info).getNextStartedActivity());
        // The timeline holds four logs. Only a log with details offers "查看详情"; the second row
        // hides it.
        Host.idleUntil("the log timeline", () -> data(logs, R.id.recyclerView).size() == 4);
        View first = row(logs, R.id.recyclerView, 0);
        assertEquals(asList("设计师上传平面方案", "2024-06-03 09:00:00", "查看详情"), Host.visibleTexts(first));
        assertEquals(View.GONE, row(logs, R.id.recyclerView, 1).findViewById(R.id.tv_look).getVisibility());
        click(first, R.id.tv_look);
        LogInfoActivity detail = follow(LogInfoActivity.class, shadowOf(logs).getNextStartedActivity());
        assertEquals(asList("设计师上传平面方案", "两版平面方案供选择"), texts(detail, R.id.tv_title, R.id.tv_remark));
        // The detail screen lists the image as the base URL plus its key with "/t" appended.
        assertEquals(asList(standIn.baseUrl() + "order_log/o808_1.png/t"), data(detail, R.id.recyclerView));

        click(info, R.id.tv_call);
        assertEquals("13900000501", text(dialog(), R.id.tv_call));
        // Confirming the call dialog starts ACTION_DIAL with a tel: URI for the number the dialog
        // showed.
        click(dialog(), R.id.tv_ok);
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(asList(Intent.ACTION_DIAL, "tel:13900000501"), asList(dial.getAction(), dial.getDataString()));

        // A requirement that failed review shows as 已终止, and its cause dialog gives the review
        // note.
        OrderInfoActivity refused = orderInfo("803", "1", "已终止");
        click(refused, R.id.tv_look_cause);
        assertEquals(asList("需求发布未通过审核", "预算信息不完整"), texts(dialog(), R.id.tv_title, R.id.tv_note));
    }

    // D10 - D13

    @Test
    public void confirmAnOrderCompleteWithAnImage() throws IOException {
        OrderListActivity list = orderList();
        View booking = bookings(list, R.id.tv_stage4);
        waitOrders(list, "808 进行中", "809 进行中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        click(row(booking, R.id.recyclerView, 0), R.id.tv_confirm);
        // Confirming completion from the list row opens the status screen with code "1".
        ChangeOrderStatusActivity change = changeScreen(list, "1");
        assertEquals("确定完成", text(change, R.id.tv_title));
        chooseImages(change, null);
        chooseImages(change, image("done"));
        // A backed-out chooser adds nothing; one image then gives two rows, the image and the add
        // tile.
        assertEquals(2, data(change, R.id.rv_img).size());
        submit(list, change, "方案已交付");

        // Once the result is handed back, order 808 leaves stage 4. It is stored at stage "5", and
        // its latest log keeps the remark and a served image.
        waitOrders(list, "809 进行中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        assertEquals("5", stored("order", "808").get("order_stage").getAsString());
        JsonObject log = stored("log", "808");
        assertEquals("方案已交付", log.get("remark").getAsString());
        assertServed(log.getAsJsonArray("imgs").get(0).getAsString());
        moreStage(list, booking, R.id.tv_stage5);
        waitOrders(list, "808 待评价", "812 待评价");
        row(booking, R.id.recyclerView, 0).performClick();
        OrderInfoActivity info = follow(OrderInfoActivity.class, shadowOf(list).getNextStartedActivity());
        Host.idleUntil("the completed order", () -> text(info, R.id.tv_order_stage).equals("待评价"));
        // A completed order awaiting a review offers only the review button.
        assertEquals(asList("去评价"), shown(info, R.id.ll_bottom_bar));
    }

    @Test
    public void cancelAnOrderWithTheCodeOfItsStage() {
        // The cancel code sent depends on the stage: 待接单 sends "8" and 待确定 sends "5". Only the
        // started Intent is checked; nothing is submitted.
        for (String[] o : new String[][]{{"802", "待接单", "8"}, {"805", "待确定", "5"}}) {
            OrderInfoActivity info = orderInfo(o[0], "1", o[1]);
            click(info, R.id.tv_cancel);
            click(dialog(), R.id.tv_submit);
            assertEquals(o[2], shadowOf(info).getNextStartedActivityForResult().intent.getStringExtra("order_status"));
        }
        // A requirement under review asks for confirmation and cancels with code "7".
        OrderInfoActivity info = orderInfo("801", "1", "待审核");
        click(info, R.id.tv_cancel);
        assertEquals("确定要取消该订单吗？", Host.visibleTexts(dialog()).get(1));
        click(dialog(), R.id.tv_submit);
        ChangeOrderStatusActivity change = changeScreen(info, "7");
        assertEquals("取消订单", text(change, R.id.tv_title));
        // a change the server refuses can be sent again
        stored("order", "801").addProperty("order_stage", "2");
        ((EditText) change.findViewById(R.id.et_remark)).setText("计划有变");
        click(change, R.id.tv_submit);
        Host.idleUntil("the refusal", () -> "当前订单状态不能进行该操作".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(change.findViewById(R.id.tv_submit).isEnabled());
        // With the stage restored to "1", the same screen submits successfully.
        stored("order", "801").addProperty("order_stage", "1");
        submit(info, change, "计划有变");
        Host.idleUntil("the cancelled order", () -> text(info, R.id.tv_order_stage).equals("已终止"));
        // A cancelled requirement shows its end text and offers only republishing; it lists as
        // 发布取消.
        assertEquals("需求发布已取消", text(info, R.id.tv_end_time));
        assertEquals(View.VISIBLE, info.findViewById(R.id.tv_end_time).getVisibility());
        assertEquals(asList("重新发布"), shown(info, R.id.ll_bottom_bar));
        assertEquals("7", stored("order", "801").get("order_stage").getAsString());
        waitOrders(orderList(), "801 发布取消", "802 待接单", "805 待确定", "803 审核未通过", "804 发布取消");
    }

    @Test
    public void refuseOrAgreeToADesignersCancellation() {
        // Giving order 809 this order_status makes its detail offer refuse and agree.
        stored("order", "809").addProperty("order_status", "9630fed6-803d-4d38-8509-09975cbf4240");
        OrderInfoActivity info = orderInfo("809", "2", "进行中");
        assertEquals(asList("拒绝", "同意"), shown(info, R.id.ll_bottom_bar));
        click(info, R.id.tv_repulse);
        // Refusing sends code "3". The order then shows as disputed, loses its bottom bar, and is
        // stored with another order_status.
        ChangeOrderStatusActivity refuse = changeScreen(info, "3");
        assertEquals("拒绝取消订单", text(refuse, R.id.tv_title));
        submit(info, refuse, "设计已过半");
        Host.idleUntil("the disputed order", () -> text(info, R.id.tv_end_time).equals("异议订单处理中"));
        assertEquals(View.GONE, info.findViewById(R.id.ll_bottom_bar).getVisibility());
        assertEquals("0f0a3d70-bb6f-429f-8ece-a31b8d39c10d", stored("order", "809").get("order_status").getAsString());

        OrderListActivity list = orderList();
        View booking = bookings(list, R.id.tv_stage4);
        waitOrders(list, "808 进行中", "809 异议订单处理中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        // The third stage-4 row is order 810; agreeing to its cancellation sends code "2".
        click(row(booking, R.id.recyclerView, 2), R.id.tv_agree);
        ChangeOrderStatusActivity agree = changeScreen(list, "2");
        assertEquals("同意取消订单", text(agree, R.id.tv_title));
        submit(list, agree, "同意");
        waitOrders(list, "808 进行中", "809 异议订单处理中", "811 异议订单处理中", "817 订单取消中");
        // Order 810 leaves stage 4, is stored at stage "7", and lists under the stage-7 tab as
        // 已终止.
        assertEquals("7", stored("order", "810").get("order_stage").getAsString());
        moreStage(list, booking, R.id.tv_stage7);
        waitOrders(list, "810 已终止", "814 拒绝接单", "815 已终止", "816 预约取消");
        orderInfo("810", "2", "已终止");
    }

    @Test
    public void reviewTheDesignerWithStars() {
        OrderInfoActivity info = orderInfo("812", "2", "待评价");
        click(info, R.id.tv_discuss);
        // Reviewing sends code "4"; the review screen shows the designer and has no image list.
        ChangeOrderStatusActivity review = changeScreen(info, "4");
        assertEquals(asList("评论", "李雅", "资深设计师 室内设计师"), texts(review, R.id.tv_title, R.id.tv_realname, R.id.tv_level_name));
        assertEquals(View.GONE, review.findViewById(R.id.rv_img).getVisibility());
        ((ScaleRatingBar) review.findViewById(R.id.srb_score)).setRating(4);
        // Four stars read as 较满意.
        assertEquals("较满意", text(review, R.id.tv_describe));
        submit(info, review, "方案细致，沟通及时");

        Host.idleUntil("the reviewed order", () -> text(info, R.id.tv_order_stage).equals("已完成"));
        // The review moves order 812 to stage "6" and stores the star count; its review dialog
        // shows what was sent.
        assertEquals(asList("6", "4"), values(stored("order", "812"), "order_stage", "star"));
        click(info, R.id.tv_look_discuss);
        assertEquals(asList("较满意", "方案细致，沟通及时"), texts(dialog(), R.id.tv_describe, R.id.tv_remark));

        OrderListActivity list = orderList();
        View booking = bookings(list, R.id.tv_all);
        moreStage(list, booking, R.id.tv_stage6);
        waitOrders(list, "812 已完成", "813 已完成");
        // In the completed stage the reviewed order's row offers 查看点评.
        assertTrue(shown(booking, R.id.recyclerView, 0).contains("查看点评"));
    }
}
