package com.dranonix.capucino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.activity.design.DesignerInfoActivity;
import com.dranonix.capucino.activity.design.DesignerListActivity;
import com.dranonix.capucino.activity.design.DesignerSearchActivity;
import com.dranonix.capucino.activity.design.HistorySearchActivity;
import com.dranonix.capucino.activity.design.WorkInfoActivity;
import com.dranonix.capucino.activity.design.WorkListActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.img.PhotoActivity;
import com.dranonix.capucino.model.DesignerBean;
import com.dranonix.capucino.model.DesignerWork;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Design+: D1 open, D2 works, D3 a work, Q3 works search. */
@RunWith(RobolectricTestRunner.class)
public class DesignJobsTest {

    private static final String MINI_PROGRAM = "409a718a-ec0f-4306-aac9-3195cb7fbbe2";

    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /** Home after logging in, with the screens it started on its own (the permission request) cleared. */
    private static Activity home(String phone) {
        Activity home = open(HomeActivity.class, Host.logIn(phone, "123456"));
        while (shadowOf(home).getNextStartedActivity() != null) ;
        return home;
    }

    @SuppressWarnings("unchecked")
    private static <T, R> List<R> rows(Activity activity, int recyclerId, Function<T, R> what) {
        RecyclerView rv = activity.findViewById(recyclerId);
        List<R> out = new ArrayList<>();
        for (Object o : ((BaseQuickAdapter<?, ?>) rv.getAdapter()).getData()) out.add(what.apply((T) o));
        return out;
    }

    /** Waits until the list holds the wanted rows. */
    private static <T, R> void waitRows(Activity activity, int recyclerId, Function<T, R> what, List<R> want) {
        Host.idleUntil("rows " + want, () -> want.equals(rows(activity, recyclerId, what)));
    }

    private static View row(Activity activity, int recyclerId, int position) {
        return row((RecyclerView) activity.findViewById(recyclerId), position);
    }

    private static View row(RecyclerView rv, int position) {
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Types into the focused box and presses the keyboard's search key. */
    private static void search(Activity screen, String term) {
        EditText box = screen.findViewById(R.id.et_search);
        box.requestFocus();
        shadowOf(screen).setCurrentFocus(box);
        box.setText(term);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private static Function<DesignerWork, String> workName = DesignerWork::getCase_name;

    // ------------------------------------------------------------------ D1

    @Test
    public void designPlusOpensByPermission() {
        Activity home = home("13800000001");
        home.findViewById(R.id.iv_design).performClick();
        follow(WorkListActivity.class, shadowOf(home).getNextStartedActivity());
        // the drawer's 设计+平台 entry
        row(home, R.id.rv_home, 4).performClick();
        assertEquals(WorkListActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // neither permission: the code's dialog, and nothing opens
        Activity clerk = home("13800000002");
        clerk.findViewById(R.id.iv_design).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("当前设计+平台仅限店长、经销商", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        assertTrue(!dialog.isShowing());
        assertNull(shadowOf(clerk).getNextStartedActivity());

        // the mini-program permission hands over to WeChat, which is not installed here
        for (com.google.gson.JsonElement u : standIn.data("users").getAsJsonArray()) {
            JsonObject user = u.getAsJsonObject();
            if ("13800000003".equals(user.get("tel").getAsString())) user.getAsJsonArray("permission_list").add(MINI_PROGRAM);
        }
        Activity mini = home("13800000003");
        row(mini, R.id.rv_home, 4).performClick();
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(mini).getNextStartedActivity());
    }

    // ------------------------------------------------------------------ D2

    @Test
    public void worksListSortsFiltersRefreshesAndLoadsMore() {
        Host.logIn("13800000001", "123456");
        WorkListActivity list = open(WorkListActivity.class, new Intent());
        waitRows(list, R.id.recyclerView, workName, Arrays.asList("复式书房", "北欧原木厨房", "山景别墅", "法式轻奢客厅", "莫兰迪卧室"));
        ((SmartRefreshLayout) list.findViewById(R.id.smart_refresh)).autoLoadMore();
        waitRows(list, R.id.recyclerView, workName, Arrays.asList("复式书房", "北欧原木厨房", "山景别墅", "法式轻奢客厅", "莫兰迪卧室",
                "60㎡收纳魔法", "留白·现代三居", "东方雅居"));

        list.findViewById(R.id.tv_max).performClick();
        waitRows(list, R.id.recyclerView, workName, Arrays.asList("东方雅居", "60㎡收纳魔法", "留白·现代三居", "山景别墅", "莫兰迪卧室"));
        ((SmartRefreshLayout) list.findViewById(R.id.smart_refresh)).autoLoadMore();
        Host.idleUntil("the second page", () -> rows(list, R.id.recyclerView, workName).size() == 8);

        // filter by 面积, a one-choice group: 140㎡以上, then 90㎡以下 in its place; the filtered list starts from its first page
        list.findViewById(R.id.ll_filter).performClick();
        android.widget.PopupWindow pop = shadowOf(list.getApplication()).getLatestPopupWindow();
        RecyclerView attrs = pop.getContentView().findViewById(R.id.recyclerView);
        Host.idleUntil("the attribute groups", () -> attrs.getAdapter().getItemCount() == 14);
        row(attrs, 13).findViewById(R.id.name).performClick();
        TextView small = row(attrs, 11).findViewById(R.id.name);
        assertEquals("90㎡以下", small.getText().toString());
        small.performClick();
        assertEquals("1", text(list, R.id.tv_filter_num));
        pop.getContentView().findViewById(R.id.determine).performClick();
        waitRows(list, R.id.recyclerView, workName, Arrays.asList("60㎡收纳魔法", "北欧原木厨房"));
        assertEquals(View.VISIBLE, list.findViewById(R.id.tv_filter_num).getVisibility());

        // a pull to refresh shows what was added since, under the same sort and filter
        JsonObject added = standIn.data("works").getAsJsonArray().get(2).getAsJsonObject().deepCopy();
        added.addProperty("id", "609");
        added.addProperty("case_name", "奶油风小屋");
        added.addProperty("click_num", 999);
        standIn.data("works").getAsJsonArray().add(added);
        ((SmartRefreshLayout) list.findViewById(R.id.smart_refresh)).autoRefresh();
        waitRows(list, R.id.recyclerView, workName, Arrays.asList("奶油风小屋", "60㎡收纳魔法", "北欧原木厨房"));
    }

    // ------------------------------------------------------------------ Q3, D3

    @Test
    public void searchWorksWithHistoryAndViewOne() {
        Host.logIn("13800000001", "123456");
        WorkListActivity list = open(WorkListActivity.class, new Intent());
        Host.idleUntil("the works", () -> rows(list, R.id.recyclerView, workName).size() == 5);

        HistorySearchActivity first = searchScreen(list);
        search(first, "Loft");
        search(searchScreen(list), "LOFT");
        HistorySearchActivity third = searchScreen(list);
        assertEquals(Arrays.asList("Loft"), rows(third, R.id.recyclerView, (String s) -> s));
        search(third, "书房");

        HistorySearchActivity fourth = searchScreen(list);
        ((EditText) fourth.findViewById(R.id.et_search)).setText("LO");
        assertEquals(Arrays.asList("Loft"), rows(fourth, R.id.recyclerView, (String s) -> s));
        ((EditText) fourth.findViewById(R.id.et_search)).setText("书");
        assertEquals(Arrays.asList("书房"), rows(fourth, R.id.recyclerView, (String s) -> s));
        row(fourth, R.id.recyclerView, 0).performClick();
        assertTrue(fourth.isFinishing());
        shadowOf(list).receiveResult(new Intent(list, HistorySearchActivity.class), Activity.RESULT_OK, shadowOf(fourth).getResultIntent());
        waitRows(list, R.id.recyclerView, workName, Arrays.asList("复式书房"));
        assertEquals("书房", text(list, R.id.tv_bar_search));
        assertEquals(View.GONE, list.findViewById(R.id.toolbar).getVisibility());

        // D3: the work, its images and its designer
        row(list, R.id.recyclerView, 0).performClick();
        WorkInfoActivity work = follow(WorkInfoActivity.class, shadowOf(list).getNextStartedActivity());
        Host.idleUntil("the work", () -> text(work, R.id.tv_case_name).equals("复式书房"));
        assertEquals(Arrays.asList("上海", "光线里的阅读角", "何川"), Arrays.asList(text(work, R.id.tv_city), text(work, R.id.tv_attrs), text(work, R.id.tv_realname)));
        assertTrue(text(work, R.id.tv_content).contains("光线里的阅读角"));
        assertEquals(Arrays.asList("design/w608_1.png", "design/w608_2.png", "design/w608_3.png"),
                rows(work, R.id.recyclerView, com.dranonix.capucino.model.ImageAttrBean::getPath));
        assertEquals(61, standIn.data("works").getAsJsonArray().get(7).getAsJsonObject().get("click_num").getAsInt());
        row(work, R.id.recyclerView, 1).performClick();
        PhotoActivity photos = follow(PhotoActivity.class, shadowOf(work).getNextStartedActivity());
        assertEquals("复式书房", text(photos, R.id.tv_title));
        assertEquals("2/3", text(photos, R.id.tv_indicator));
        work.findViewById(R.id.ll_head).performClick();
        Intent designer = shadowOf(work).getNextStartedActivity();
        assertEquals(DesignerInfoActivity.class.getName(), designer.getComponent().getClassName());
        assertEquals("503", designer.getStringExtra("user_id"));

        // back leaves the search
        list.onBackPressed();
        Host.idleUntil("the unsearched list", () -> rows(list, R.id.recyclerView, workName).size() == 5);
        assertEquals(View.VISIBLE, list.findViewById(R.id.toolbar).getVisibility());
    }

    /** Opens the history search from the works list and, once a term is searched, hands its result back. */
    private static HistorySearchActivity searchScreen(WorkListActivity list) {
        list.findViewById(R.id.ll_search).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(WorkListActivity.CODE_SEARCH, started.requestCode);
        return follow(HistorySearchActivity.class, started.intent);
    }

    // ------------------------------------------------------------------ D4, Q4, D5

    @Test
    public void browseSearchAndViewDesigners() {
        Host.logIn("13800000001", "123456");
        WorkListActivity works = open(WorkListActivity.class, new Intent());
        works.findViewById(R.id.tv_booking).performClick();
        DesignerListActivity list = follow(DesignerListActivity.class, shadowOf(works).getNextStartedActivity());
        Function<DesignerBean, String> name = DesignerBean::getRealname;
        waitRows(list, R.id.recyclerView, name, Arrays.asList("李雅", "宋宁", "张墨", "顾北", "何川"));
        ((SmartRefreshLayout) list.findViewById(R.id.smart_refresh)).autoLoadMore();
        Host.idleUntil("the second page", () -> rows(list, R.id.recyclerView, name).size() == 6);
        list.findViewById(R.id.tv_max).performClick();
        waitRows(list, R.id.recyclerView, name, Arrays.asList("张墨", "李雅", "宋宁", "何川", "顾北"));

        list.findViewById(R.id.ll_search).performClick();
        DesignerSearchActivity search = follow(DesignerSearchActivity.class, shadowOf(list).getNextStartedActivity());
        search(search, "张");
        waitRows(search, R.id.recyclerView, name, Arrays.asList("张墨"));
        search(search, "");
        assertEquals(0, rows(search, R.id.recyclerView, name).size());
        ((EditText) search.findViewById(R.id.et_search)).setText("何");
        search.findViewById(R.id.iv_search).performClick();
        waitRows(search, R.id.recyclerView, name, Arrays.asList("何川"));
        row(search, R.id.recyclerView, 0).performClick();

        DesignerInfoActivity info = follow(DesignerInfoActivity.class, shadowOf(search).getNextStartedActivity());
        Host.idleUntil("the profile", () -> text(info, R.id.tv_name).equals("何川"));
        assertEquals(Arrays.asList("设计师 室内设计师", "620", "33", "4.5", "(2)"), Arrays.asList(text(info, R.id.tv_level),
                text(info, R.id.tv_hot), text(info, R.id.tv_times), text(info, R.id.tv_score), text(info, R.id.tv_num)));
        assertEquals(Arrays.asList("60㎡收纳魔法", "复式书房"), rows(info, R.id.recyclerView, workName));
        info.findViewById(R.id.tv_intro).performClick();
        View intro = shadowOf(info.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("擅长小户型收纳与空间改造。", ((TextView) intro.findViewById(R.id.tv_content)).getText().toString());
        row(info, R.id.recyclerView, 1).performClick();
        assertEquals("608", shadowOf(info).getNextStartedActivity().getStringExtra("case_id"));
    }
}
