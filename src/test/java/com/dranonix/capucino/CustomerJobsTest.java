package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.mine.CitySelectActivity;
import com.dranonix.capucino.activity.mine.CustomerAddActivity;
import com.dranonix.capucino.activity.mine.CustomerCenterActivity;
import com.dranonix.capucino.activity.mine.CustomerDtlActivity;
import com.dranonix.capucino.activity.mine.CustomerEditActivity;
import com.dranonix.capucino.activity.mine.CustomerInformationActivity;
import com.dranonix.capucino.activity.mine.MemberSearchActivity;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.mine.StaffManagerActivity;
import com.dranonix.capucino.model.CustomerBean;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;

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
import java.util.function.Predicate;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M3–M9: a shop manager's customers, from the A–Z list to handing one over. */
@RunWith(RobolectricTestRunner.class)
public class CustomerJobsTest {

    /**
     * The seeded customers of the first manager account in the order the A–Z list shows them.
     * Because the last entry sorts last, subList(0, 5) is the list once that customer is handed
     * over or deleted.
     */
    private static final List<String> SEEDED = Arrays.asList("李娜", "孙丽", "王芳", "周杰", "赵强", "张伟");

    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
    }

    /**
     * setup() runs the activity through its lifecycle to resumed. The main looper is then idled so
     * work the activity posted has run before the test reads its views.
     */
    static <T extends Activity> T open(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        // Laying the list out first matters because findViewHolderForAdapterPosition returns only
        // holders of attached rows; an unlaid-out row would come back null.
        Host.layOut(list, 4000);
        return list.findViewHolderForAdapterPosition(position);
    }

    /** The first text of each row: the customer's name in the list. */
    private static List<String> names(RecyclerView list) {
        List<String> out = new ArrayList<>();
        // Assumes the name is each row's first visible text, and it reads every row, so it
        // reflects the whole adapter, including a filtered one.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(Host.visibleTexts(row(list, i).itemView).get(0));
        return out;
    }

    /**
     * Depth-first, parent before children, returning the first match, which may be the view
     * itself, or null when nothing in the tree matches.
     */
    private static View find(View view, Predicate<View> what) {
        if (what.test(view)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static View findText(View view, String text) {
        // The whole text must match exactly, so "已跟进" does not match a longer label that contains
        // it.
        return find(view, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    private static View latestDialog() {
        // A dialog must have been shown, otherwise getLatestDialog yields null and this throws.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Picks the wheel's entry at index in the options picker shown last, and confirms it. */
    private static void pick(int index) {
        ((NumberPicker) find(latestDialog(), v -> v instanceof NumberPicker)).setValue(index);
        findText(latestDialog(), "确定").performClick();
    }

    private JsonObject customer(String tel) {
        // Linear scan by phone number; null when none matches, which the validation and delete
        // tests rely on.
        for (JsonElement e : standIn.data("customers").getAsJsonArray()) {
            if (tel.equals(e.getAsJsonObject().get("customer_tel").getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    /** The customer centre as Mine's 客户管理 row opens it, loaded. */
    private CustomerCenterActivity center(String phone) {
        Host.logIn(phone, "123456");
        // Opened with an empty intent, as Mine's 客户管理 row opens it.
        CustomerCenterActivity center = open(CustomerCenterActivity.class, new Intent());
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        // Waits for at least one row, so this helper cannot open a customer centre expected to
        // start empty.
        Host.idleUntil("the customers", () -> list.getAdapter().getItemCount() > 0);
        return center;
    }

    /** Taps the row of the named customer and opens the detail it starts. */
    private static CustomerDtlActivity detail(CustomerCenterActivity center, String name) {
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        // If the name is absent, indexOf gives -1 and row() returns null, so the next line fails
        // on a missing customer.
        View swipe = row(list, names(list).indexOf(name)).itemView;
        ((ViewGroup) swipe.findViewById(com.yanzhenjie.recyclerview.R.id.swipe_content)).getChildAt(0).performClick();
        // The detail is started for a result, which lets back() hand its answer to the list.
        CustomerDtlActivity dtl = open(CustomerDtlActivity.class, shadowOf(center).getNextStartedActivityForResult().intent);
        Host.idleUntil("the customer", () -> name.equals(text(dtl, R.id.tv_name)));
        return dtl;
    }

    /** Back from the detail to the list, as the detail answers. */
    private static void back(CustomerCenterActivity center, CustomerDtlActivity dtl) {
        // A detail that finished itself, as after a delete, is not clicked again; otherwise its
        // back icon closes it.
        if (!dtl.isFinishing()) dtl.findViewById(R.id.iv_back).performClick();
        // Robolectric does not deliver the result on its own, so it is passed to the centre by
        // hand with no data, only the code the detail set.
        shadowOf(center).receiveResult(dtl.getIntent(), shadowOf(dtl).getResultCode(), null);
    }

    @Test
    public void findACustomerInTheAToZListByNameOrPhone() {
        Activity home = open(HomeActivity.class, Host.logIn("13800000001", "123456"));
        home.findViewById(R.id.iv_head_img).performClick();
        MineActivity mine = open(MineActivity.class, Host.nextStarted(home));
        // Row 1 of Mine's menu must be 客户管理, which the next line checks before tapping it.
        View row = row(mine.findViewById(R.id.recyclerView), 1).itemView;
        assertEquals("客户管理", Host.visibleTexts(row).get(0));
        row.performClick();
        CustomerCenterActivity center = open(CustomerCenterActivity.class, Host.nextStarted(mine));
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        Host.idleUntil("the customers", () -> list.getAdapter().getItemCount() > 0);
        // by the pinyin initial: L, S, W, then the three Z
        assertEquals(SEEDED, names(list));
        assertEquals(Arrays.asList("李娜", "13912340002", "店长 林晓"), Host.visibleTexts(row(list, 0).itemView));

        type(center, R.id.edt_search, "王");
        assertEquals(Arrays.asList("王芳"), names(list));
        // The search also matches a fragment of a phone number, and here that fragment fits
        // exactly one customer.
        type(center, R.id.edt_search, "0004");
        assertEquals(Arrays.asList("赵强"), names(list));
        // Clearing the search restores the full seeded list in its original order.
        center.findViewById(R.id.iv_clear).performClick();
        assertEquals(SEEDED, names(list));
    }

    @Test
    public void markACustomerAsFollowedUp() {
        CustomerCenterActivity center = center("13800000001");
        SwipeRecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        // 已成交 (李娜) and 无意向 (王芳) have no swipe menu
        assertNull(findText(row(list, 0).itemView, "已跟进"));
        assertNull(findText(row(list, 2).itemView, "已跟进"));

        // The index is taken from the list instead of being fixed, since the A–Z order decides the
        // row's position.
        int zhang = names(list).indexOf("张伟");
        ((View) findText(row(list, zhang).itemView, "已跟进").getParent()).performClick();
        // SwipeRecyclerView wraps the adapter, so getOriginAdapter yields the BaseQuickAdapter
        // holding the beans.
        BaseQuickAdapter<?, ?> rows = (BaseQuickAdapter<?, ?>) list.getOriginAdapter();
        // The index is recomputed on each poll because the list reloads after the mark and rows
        // may be rebuilt.
        Host.idleUntil("the reloaded list", () -> "6".equals(((CustomerBean) rows.getItem(names(list).indexOf("张伟"))).getTrade_status()));
        assertEquals("6", customer("13912340001").get("trade_status").getAsString());
    }

    /** The add form's field c of template group g. */
    private static View field(Activity form, int g, int c) {
        // The outer list holds template groups; each group row holds its own nested list of
        // fields, so g picks the group and c the field inside it.
        RecyclerView groups = form.findViewById(R.id.recyclerView);
        return row(row(groups, g).itemView.findViewById(R.id.recyclerView), c).itemView;
    }

    private static CustomerAddActivity addForm(CustomerCenterActivity center) {
        center.findViewById(R.id.tv_add_customer).performClick();
        CustomerAddActivity add = open(CustomerAddActivity.class, shadowOf(center).getNextStartedActivityForResult().intent);
        RecyclerView groups = add.findViewById(R.id.recyclerView);
        // The template has loaded once both groups are in the outer list.
        Host.idleUntil("the template", () -> groups.getAdapter().getItemCount() == 2);
        return add;
    }

    @Test
    public void addACustomerWithTheTemplatesGroups() {
        CustomerCenterActivity center = center("13800000001");
        CustomerAddActivity add = addForm(center);
        // The staff name is filled in from the logged-in account rather than typed.
        assertEquals("林晓", text(add, R.id.tv_realname));
        type(add, R.id.edt_customer_tel, "13700001111");
        type(add, R.id.edt_customer_name, "钱多多");
        add.findViewById(R.id.tv_sex).performClick();
        // Wheel index 1 for sex is stored as customer_sex "2", as asserted below.
        pick(1);
        ((TextView) field(add, 0, 0).findViewById(R.id.ev_text_value)).setText("海岸城");
        field(add, 0, 1).findViewById(R.id.tv_option_value).performClick();
        // The city field starts CitySelectActivity for a result, and its answer is handed back by
        // hand two lines down.
        Intent cityIntent = shadowOf(add).getNextStartedActivityForResult().intent;
        CitySelectActivity city = open(CitySelectActivity.class, cityIntent);
        RecyclerView cities = city.findViewById(R.id.recyclerView);
        Host.idleUntil("the cities", () -> cities.getAdapter().getItemCount() == 4);
        row(cities, 2).itemView.performClick();
        shadowOf(add).receiveResult(cityIntent, shadowOf(city).getResultCode(), shadowOf(city).getResultIntent());
        assertEquals("深圳市", ((TextView) field(add, 0, 1).findViewById(R.id.tv_option_value)).getText().toString());
        field(add, 1, 0).findViewById(R.id.tv_option_value).performClick();
        pick(2);
        ((TextView) field(add, 1, 2).findViewById(R.id.et_long_text)).setText("想要大沙发");

        // tv_cancle submits the form here; the activity finishes once the save answers.
        add.findViewById(R.id.tv_cancle).performClick();
        Host.idleUntil("the save", add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        JsonObject added = customer("13700001111");
        assertEquals("钱多多", added.get("customer_name").getAsString());
        assertEquals("2", added.get("customer_sex").getAsString());
        assertEquals("1", added.get("user_id").getAsString());
        // The items map holds only the four fields filled in, keyed by template ids. It stores
        // texts such as the city name and the chosen style rather than wheel indices.
        assertEquals("{\"1\":\"海岸城\",\"2\":\"深圳市\",\"4\":\"新中式\",\"6\":\"想要大沙发\"}", added.get("items").toString());

        // Handing the add form's result to the centre is what makes the list reload and show the
        // new row.
        shadowOf(center).receiveResult(add.getIntent(), shadowOf(add).getResultCode(), null);
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        Host.idleUntil("the new row", () -> names(list).contains("钱多多"));
    }

    @Test
    public void addChecksThePhoneLengthAndTheName() {
        CustomerCenterActivity center = center("13800000001");
        CustomerAddActivity add = addForm(center);
        // Ten digits are one short, so the form refuses the phone before it checks the name.
        type(add, R.id.edt_customer_tel, "1370000111");
        type(add, R.id.edt_customer_name, "钱多多");
        add.findViewById(R.id.tv_cancle).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        type(add, R.id.edt_customer_tel, "13700001111");
        type(add, R.id.edt_customer_name, "");
        add.findViewById(R.id.tv_cancle).performClick();
        assertEquals("请填写客户姓名,并且不能超过16位", ShadowToast.getTextOfLatestToast());
        // Idling lets any pending work run, so a wrongly started save would show up as the form
        // finishing.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(add.isFinishing());
        assertNull(customer("13700001111"));
    }

    @Test
    public void viewCallReadAndEditACustomer() {
        CustomerCenterActivity center = center("13800000001");
        CustomerDtlActivity dtl = detail(center, "张伟");
        // The order is fixed: header and contact lines, then the visit records, newest first, each
        // with its own 浏览记录 entry.
        assertEquals(Arrays.asList("客户详情", "张伟", "先生", "新客户", "13912340001", "客户资料", "进店记录",
                "2024-06-08 16:00进店", "到店人数 3", "逗留时长 25分钟", "浏览记录",
                "2024-05-03 10:20进店", "到店人数 2", "逗留时长 45分钟", "浏览记录"), Host.visibleTexts(dtl.getWindow().getDecorView()));

        dtl.findViewById(R.id.iv_phone).performClick();
        // The phone icon first asks for confirmation; only 呼叫 starts the dial.
        findText(latestDialog(), "呼叫").performClick();
        Intent dial = shadowOf(dtl).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in instead of placing the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13912340001", dial.getDataString());

        dtl.findViewById(R.id.tv_customer).performClick();
        CustomerInformationActivity info = open(CustomerInformationActivity.class, shadowOf(dtl).getNextStartedActivityForResult().intent);
        Host.idleUntil("the information", () -> text(info, R.id.tv_customer_name).length() > 0);
        List<String> shown = Host.visibleTexts(info.getWindow().getDecorView());
        // containsAll checks the labels and values without tying them to the layout order.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("13912340001", "张伟", "男", "新客户", "林晓",
                "小区名称", "深圳湾一号", "所在城市", "深圳市", "房屋面积", "140", "装修风格", "现代", "预算", "10-20万")));

        // M7: 编辑 → the form, filled in; a short phone is refused, then the new name and status saved
        info.findViewById(R.id.tv_cancle).performClick();
        CustomerEditActivity edit = open(CustomerEditActivity.class, shadowOf(info).getNextStartedActivityForResult().intent);
        // The edit form looks the phone up after opening, and the type changing to 老客户 marks that
        // the lookup has answered.
        Host.idleUntil("the phone lookup", () -> "老客户".equals(text(edit, R.id.tv_customer_type)));
        assertEquals("张伟", text(edit, R.id.edt_customer_name));
        // A ten-digit phone is refused with its own message, distinct from the add form's.
        type(edit, R.id.tv_customer_tel, "1391234000");
        edit.findViewById(R.id.tv_cancle).performClick();
        assertEquals("请输入正确号码", ShadowToast.getTextOfLatestToast());
        type(edit, R.id.tv_customer_tel, "13912340001");
        type(edit, R.id.edt_customer_name, "张伟伟");
        edit.findViewById(R.id.tv_status).performClick();
        // Status wheel index 1 saves trade_status "2", which the detail later shows as 已成交.
        pick(1);
        edit.findViewById(R.id.tv_cancle).performClick();
        Host.idleUntil("the save", edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        assertEquals("张伟伟", customer("13912340001").get("customer_name").getAsString());
        assertEquals("2", customer("13912340001").get("trade_status").getAsString());

        // Results go back edit, then information, then detail, then list, and each step reloads
        // before the next result is handed on.
        shadowOf(info).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), null);
        Host.idleUntil("the information again", () -> "张伟伟".equals(text(info, R.id.tv_customer_name)));
        info.findViewById(R.id.iv_back).performClick();
        shadowOf(dtl).receiveResult(info.getIntent(), shadowOf(info).getResultCode(), null);
        Host.idleUntil("the detail again", () -> "已成交".equals(text(dtl, R.id.tv_status)));
        back(center, dtl);
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        Host.idleUntil("the list again", () -> names(list).contains("张伟伟"));
    }

    /** ⋯ → 转移客户 on the detail: the staff picker it opens. */
    private static StaffManagerActivity staffPicker(CustomerDtlActivity dtl) {
        // 转移客户 is on the detail's ⋯ menu, and the staff picker is started for a result from there.
        dtl.findViewById(R.id.iv_menu).performClick();
        findText(latestDialog(), "转移客户").performClick();
        StaffManagerActivity staff = open(StaffManagerActivity.class, shadowOf(dtl).getNextStartedActivityForResult().intent);
        return staff;
    }

    private static void tapRow(RecyclerView list, String text) {
        // Every row is laid out and read on each pass, so the loop also sees rows that earlier
        // taps have just expanded into view.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            if (Host.visibleTexts(row(list, i).itemView).contains(text)) {
                row(list, i).itemView.performClick();
                return;
            }
        }
        // Failing loudly here gives a clear message when the tree does not expand as expected.
        throw new AssertionError("no row " + text);
    }

    @Test
    public void handACustomerToAnotherStaffMemberInTheTree() {
        CustomerCenterActivity center = center("13800000001");
        CustomerDtlActivity dtl = detail(center, "张伟");
        StaffManagerActivity staff = staffPicker(dtl);
        RecyclerView tree = staff.findViewById(R.id.recycler_view);
        Host.idleUntil("the staff tree", () -> tree.getAdapter().getItemCount() > 0);
        // Each tap expands one level: the region shows its shops, the shop shows its staff, and
        // tapping a staff member asks for confirmation.
        tapRow(tree, "华南大区");
        tapRow(tree, "深圳旗舰店");
        tapRow(tree, "陈静");
        assertEquals("将客户所有资料转移给 导购 陈静", ((TextView) latestDialog().findViewById(R.id.tv_text)).getText().toString());
        latestDialog().findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the transfer", staff::isFinishing);
        assertEquals("转移成功", ShadowToast.getTextOfLatestToast());
        // The customer's user_id becomes the chosen staff member's.
        assertEquals("2", customer("13912340001").get("user_id").getAsString());

        shadowOf(dtl).receiveResult(staff.getIntent(), shadowOf(staff).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        back(center, dtl);
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        // The handed-over customer leaves the manager's list once the detail's result reaches it.
        Host.idleUntil("the list without him", () -> names(list).equals(SEEDED.subList(0, 5)));
    }

    @Test
    public void handACustomerOverBySearch() {
        CustomerCenterActivity center = center("13800000001");
        CustomerDtlActivity dtl = detail(center, "张伟");
        StaffManagerActivity staff = staffPicker(dtl);
        staff.findViewById(R.id.tv_search).performClick();
        MemberSearchActivity search = open(MemberSearchActivity.class, shadowOf(staff).getNextStartedActivityForResult().intent);
        // The search screen shows a dialog while it loads the staff; its closing marks the list as
        // ready to filter.
        Host.idleUntil("the staff list", () -> !ShadowDialog.getLatestDialog().isShowing());
        RecyclerView found = search.findViewById(R.id.recycler_view);
        type(search, R.id.et_search, "王");
        Host.idleUntil("the results", () -> found.getAdapter().getItemCount() > 0);
        assertEquals(Arrays.asList("王磊", "导购"), Host.visibleTexts(row(found, 0).itemView));
        assertEquals(1, found.getAdapter().getItemCount());
        row(found, 0).itemView.performClick();
        latestDialog().findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the transfer", search::isFinishing);
        assertEquals("3", customer("13912340001").get("user_id").getAsString());

        // the picker passes the result on to the detail
        shadowOf(staff).receiveResult(search.getIntent(), shadowOf(search).getResultCode(), null);
        assertTrue(staff.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(staff).getResultCode());
    }

    /** ⋯ → 删除客户 → 确定 on the detail, as far as the detail closing. */
    private static void delete(CustomerDtlActivity dtl) {
        dtl.findViewById(R.id.iv_menu).performClick();
        findText(latestDialog(), "删除客户").performClick();
        assertEquals("确定删除该客户？删除后该客户的所有资料将无法恢复", ((TextView) latestDialog().findViewById(R.id.tv_text)).getText().toString());
        latestDialog().findViewById(R.id.tv_ok).performClick();
        // The detail closes itself after the delete answers, so back() will not press its back
        // icon.
        Host.idleUntil("the delete", dtl::isFinishing);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deleteACustomer() {
        CustomerCenterActivity center = center("13800000001");
        CustomerDtlActivity dtl = detail(center, "张伟");
        delete(dtl);
        assertNull(customer("13912340001"));
        back(center, dtl);
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        Host.idleUntil("the list without him", () -> names(list).equals(SEEDED.subList(0, 5)));
    }

    @Test
    public void deletingTheLastCustomerEmptiesTheList() {
        // This account has a single customer, so the delete leaves the list with no rows and the
        // list must cope with zero.
        CustomerCenterActivity center = center("13800000004");
        CustomerDtlActivity dtl = detail(center, "冯雪");
        delete(dtl);
        back(center, dtl);
        RecyclerView list = center.findViewById(R.id.swipeRecyclerView);
        Host.idleUntil("the empty list", () -> list.getAdapter().getItemCount() == 0);
    }

    @Test
    public void aCustomerThatDidNotLoadLeavesPhoneAndEditIdle() {
        // 王磊 has no customer cached from an earlier answer to fall back on
        Host.logIn("13800000003", "123456");
        // No customer has id 999, so the detail's load is refused.
        Intent unknown = new Intent().putExtra(CustomerInformationActivity.CUSTOMER_ID, "999");
        CustomerDtlActivity dtl = open(CustomerDtlActivity.class, unknown);
        Host.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        // The phone tap runs against a customer that never loaded.
        dtl.findViewById(R.id.iv_phone).performClick();
        CustomerInformationActivity info = open(CustomerInformationActivity.class, unknown);
        Host.idleUntil("no call in flight", () -> true);
        info.findViewById(R.id.tv_cancle).performClick();
        // Drains every started intent and asserts that none of them is the edit screen.
        for (Intent next; (next = shadowOf(info).getNextStartedActivity()) != null; ) {
            assertNotEquals(CustomerEditActivity.class.getName(), next.getComponent().getClassName());
        }
    }

    @Test
    public void aSalespersonCannotHandOverOrDelete() {
        CustomerCenterActivity center = center("13800000002");
        // A salesperson's list shows only that account's own two customers.
        assertEquals(Arrays.asList("吴敏", "郑浩"), names(center.findViewById(R.id.swipeRecyclerView)));
        CustomerDtlActivity dtl = detail(center, "吴敏");
        // With the ⋯ menu gone, neither hand-over nor delete can be reached from the detail.
        assertEquals(View.GONE, dtl.findViewById(R.id.iv_menu).getVisibility());
    }
}
