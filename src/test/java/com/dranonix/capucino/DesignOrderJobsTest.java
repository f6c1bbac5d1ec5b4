package com.dranonix.capucino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.activity.design.AddAppointmentActivity;
import com.dranonix.capucino.activity.design.ChangeOrderStatusActivity;
import com.dranonix.capucino.activity.design.DesignerInfoActivity;
import com.dranonix.capucino.activity.design.LogInfoActivity;
import com.dranonix.capucino.activity.design.LogListActivity;
import com.dranonix.capucino.activity.design.OrderInfoActivity;
import com.dranonix.capucino.activity.design.OrderListActivity;
import com.dranonix.capucino.activity.design.WorkListActivity;
import com.dranonix.capucino.activity.img.ImageChooserActivity;
import com.dranonix.capucino.model.DesignerOrder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Design+ bookings and orders: D6 book, D7 publish, D8 track, D9 follow, D10-D13 change an order's stage. */
@RunWith(RobolectricTestRunner.class)
public class DesignOrderJobsTest {

    private ApiStandIn standIn;

    @Before
    public void setUp() throws IOException {
        standIn = Host.standIn();
        Host.logIn("13800000001", "123456");
    }

    // ------------------------------------------------------------------ helpers

    /** Starts the screen with the Intent its caller sent (checked to name it), or with a plain one. */
    private static <T extends Activity> T follow(Class<T> type, Intent intent) {
        if (intent.getComponent() != null) assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    private static List<Object> data(View root, int recyclerId) {
        return new ArrayList<>(((BaseQuickAdapter<?, ?>) ((RecyclerView) root.findViewById(recyclerId)).getAdapter()).getData());
    }

    private static View row(View root, int recyclerId, int position) {
        RecyclerView rv = root.findViewById(recyclerId);
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 1920);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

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

    private static View dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog.getWindow().getDecorView();
    }

    /** The shown tab's list on the orders screen, as "id stage" rows. */
    private static View shownTab(OrderListActivity list) {
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) return f.getView();
        }
        throw new AssertionError("no tab shown");
    }

    private static List<String> orders(View tab) {
        List<String> out = new ArrayList<>();
        for (Object o : data(tab, R.id.recyclerView)) out.add(((DesignerOrder) o).getId() + " " + ((DesignerOrder) o).getOrder_stageStr());
        return out;
    }

    private static void waitOrders(OrderListActivity list, String... want) {
        Host.idleUntil(Arrays.toString(want), () -> Arrays.asList(want).equals(orders(shownTab(list))));
    }

    private static OrderListActivity orderList() {
        WorkListActivity works = follow(WorkListActivity.class, new Intent());
        works.findViewById(R.id.tv_order).performClick();
        return follow(OrderListActivity.class, shadowOf(works).getNextStartedActivity());
    }

    private static OrderInfoActivity orderInfo(String id, String type, String stage) {
        OrderInfoActivity info = follow(OrderInfoActivity.class, new Intent().putExtra("order_id", id).putExtra("order_type", type));
        Host.idleUntil("order " + id, () -> text(root(info), R.id.tv_order_stage).equals(stage));
        return info;
    }

    private JsonObject order(String id) {
        for (JsonElement e : standIn.data("orders").getAsJsonArray()) {
            if (id.equals(e.getAsJsonObject().get("id").getAsString())) return e.getAsJsonObject();
        }
        throw new AssertionError("no order " + id);
    }

    /** A real small PNG file, as a gallery holds. */
    private static String image(String name) throws IOException {
        File file = File.createTempFile(name, ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getAbsolutePath();
    }

    /** Taps the image tile and hands back what the chooser returns. */
    private static void chooseImages(Activity form, String paths) {
        row(root(form), R.id.rv_img, data(root(form), R.id.rv_img).size() - 1).findViewById(R.id.iv_img).performClick();
        IntentForResult chooser = shadowOf(form).getNextStartedActivityForResult();
        assertEquals(ImageChooserActivity.class.getName(), chooser.intent.getComponent().getClassName());
        shadowOf(form).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().putExtra(ImageChooserActivity.EXTRA_CHOOSE_IMAGES, paths));
    }

    private static void pick(Activity form, int need, int option) {
        row(root(form), R.id.rv_need, need).findViewById(R.id.tv_option_value).performClick();
        View picker = dialog();
        ((NumberPicker) find(picker, v -> v instanceof NumberPicker)).setValue(option);
        find(picker, v -> v instanceof TextView && "确定".contentEquals(((TextView) v).getText())).performClick();
    }

    private static void type(Activity form, int id, String text) {
        EditText box = form.findViewById(id);
        box.requestFocus();
        box.setText(text);
    }

    /** Fills the need items, the description and the budget as a user does, field after field. */
    private static void fill(Activity form, String remark) {
        Host.idleUntil("the need items", () -> data(root(form), R.id.rv_need).size() == 4);
        pick(form, 0, 1);
        ((EditText) row(root(form), R.id.rv_need, 1).findViewById(R.id.ev_text_value)).setText("120");
        pick(form, 2, 2);
        ((EditText) row(root(form), R.id.rv_need, 3).findViewById(R.id.ev_text_value)).setText("杭州");
        type(form, R.id.et_remark, remark);
        type(form, R.id.ev_budget, "8万");
        form.findViewById(R.id.et_remark).requestFocus();
    }

    private static String get(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = c.getInputStream()) {
            return c.getResponseCode() + " " + (in.read() >= 0);
        }
    }

    /** Opens the status screen the caller started for a result and checks which change it was asked for. */
    private static ChangeOrderStatusActivity changeScreen(Activity from, String action) {
        IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getStringExtra("order_status"));
        return follow(ChangeOrderStatusActivity.class, started.intent);
    }

    /** Submits the status screen and hands its result back to the caller. */
    private static void submit(Activity from, ChangeOrderStatusActivity change, String remark) {
        ((EditText) change.findViewById(R.id.et_remark)).setText(remark);
        change.findViewById(R.id.tv_submit).performClick();
        Host.idleUntil("the change", change::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(change).getResultCode());
        shadowOf(from).receiveResult(change.getIntent(), Activity.RESULT_OK, null);
    }

    // ------------------------------------------------------------------ D6, D7

    @Test
    public void bookADesignerWithImages() throws IOException {
        DesignerInfoActivity designer = follow(DesignerInfoActivity.class, new Intent().putExtra("user_id", "501"));
        Host.idleUntil("the profile", () -> text(root(designer), R.id.tv_name).equals("李雅"));
        designer.findViewById(R.id.tv_booking).performClick();
        AddAppointmentActivity form = follow(AddAppointmentActivity.class, shadowOf(designer).getNextStartedActivity());
        assertEquals("预约服务", text(root(form), R.id.tv_title));
        assertEquals("李雅", text(root(form), R.id.tv_name));
        assertFalse(form.findViewById(R.id.tv_booking).isEnabled());
        fill(form, "四居室新中式改造");
        assertTrue(form.findViewById(R.id.tv_booking).isEnabled());
        chooseImages(form, image("plan") + "," + image("room"));
        assertEquals(3, data(root(form), R.id.rv_img).size());

        form.findViewById(R.id.tv_booking).performClick();
        assertEquals("预约前请确保内容填写准确，一经发布，不可修改", text(dialog(), R.id.tv_content));
        dialog().findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the booking", () -> dialog().findViewById(R.id.tv_order) != null);
        assertEquals("预约成功", text(dialog(), R.id.tv_title));
        dialog().findViewById(R.id.tv_order).performClick();
        Intent info = shadowOf(form).getNextStartedActivity();
        assertEquals(OrderInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("2", info.getStringExtra("order_type"));

        JsonObject booked = order(info.getStringExtra("order_id"));
        assertEquals(Arrays.asList("2", "501", "8万", "四居室新中式改造"), Arrays.asList(booked.get("order_type").getAsString(),
                booked.get("designer_user_id").getAsString(), booked.get("budget").getAsString(), booked.get("remark").getAsString()));
        assertEquals("[{\"needinfo_id\":\"701\",\"needinfo_value\":\"别墅\"},{\"needinfo_id\":\"702\",\"needinfo_value\":\"120\"},"
                + "{\"needinfo_id\":\"703\",\"needinfo_value\":\"新中式\"},{\"needinfo_id\":\"704\",\"needinfo_value\":\"杭州\"}]",
                booked.get("needinfo").toString());
        assertEquals(2, booked.getAsJsonArray("imgs").size());
        for (JsonElement img : booked.getAsJsonArray("imgs")) {
            assertTrue(img.getAsString().startsWith("order_log/"));
            assertEquals("200 true", get(standIn.baseUrl() + img.getAsString()));
        }

        OrderListActivity list = orderList();
        list.findViewById(R.id.tv_title_booking).performClick();
        Host.idleUntil("the booking in my orders", () -> orders(shownTab(list)).get(0).equals(booked.get("id").getAsString() + " 待接单"));
        assertTrue(Host.visibleTexts(row(shownTab(list), R.id.recyclerView, 0)).contains("预约设计师：李雅"));
    }

    @Test
    public void publishARequirementChecksTheDescription() {
        WorkListActivity works = follow(WorkListActivity.class, new Intent());
        works.findViewById(R.id.tv_request).performClick();
        AddAppointmentActivity form = follow(AddAppointmentActivity.class, shadowOf(works).getNextStartedActivity());
        assertEquals("发布需求", text(root(form), R.id.tv_title));
        assertEquals(View.GONE, form.findViewById(R.id.ll_booking).getVisibility());
        fill(form, "两居室北欧风");
        int before = standIn.data("orders").getAsJsonArray().size();

        // the description emptied while still in it: the button stays on, the code's check answers
        type(form, R.id.et_remark, "");
        form.findViewById(R.id.tv_submit).performClick();
        assertEquals("提交前请确保内容填写准确，一经发布，不可修改", text(dialog(), R.id.tv_content));
        dialog().findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the check", () -> "请填写需求信息".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, standIn.data("orders").getAsJsonArray().size());

        type(form, R.id.et_remark, "两居室北欧风");
        form.findViewById(R.id.ev_budget).requestFocus();
        form.findViewById(R.id.tv_submit).performClick();
        dialog().findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the requirement", () -> dialog().findViewById(R.id.tv_order) != null);
        assertEquals(Arrays.asList("已提交", "等待后台审核"), Arrays.asList(text(dialog(), R.id.tv_title), text(dialog(), R.id.tv_text)));
        dialog().findViewById(R.id.tv_order).performClick();
        Intent info = shadowOf(form).getNextStartedActivity();
        assertEquals("1", info.getStringExtra("order_type"));
        JsonObject need = order(info.getStringExtra("order_id"));
        assertEquals(Arrays.asList("1", "1", ""), Arrays.asList(need.get("order_type").getAsString(), need.get("order_stage").getAsString(),
                need.get("designer_user_id").getAsString()));

        OrderListActivity list = orderList();
        waitOrders(list, need.get("id").getAsString() + " 待审核", "801 待审核", "802 待接单", "805 待确定", "803 审核未通过", "804 发布取消");
        assertTrue(Host.visibleTexts(row(shownTab(list), R.id.recyclerView, 0)).contains("需求池订单"));
    }

    // ------------------------------------------------------------------ D8

    @Test
    public void trackOrdersByTabAndStage() {
        OrderListActivity list = orderList();
        waitOrders(list, "801 待审核", "802 待接单", "805 待确定", "803 审核未通过", "804 发布取消");
        assertEquals(View.GONE, shownTab(list).findViewById(R.id.tv_stage4).getVisibility());
        assertTrue(Host.visibleTexts(row(shownTab(list), R.id.recyclerView, 3)).contains("查看原因"));
        assertTrue(Host.visibleTexts(row(shownTab(list), R.id.recyclerView, 4)).contains("重新发布"));
        shownTab(list).findViewById(R.id.tv_stage1).performClick();
        waitOrders(list, "801 待审核");

        list.findViewById(R.id.tv_title_booking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View booking = shownTab(list);
        Host.idleUntil("a page of bookings", () -> orders(booking).size() == 10);
        ((SmartRefreshLayout) booking.findViewById(R.id.smart_refresh)).autoLoadMore();
        Host.idleUntil("all bookings", () -> orders(booking).size() == 12);
        booking.findViewById(R.id.tv_stage4).performClick();
        waitOrders(list, "808 进行中", "809 进行中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        assertTrue(Host.visibleTexts(row(booking, R.id.recyclerView, 0)).contains("确定完成"));
        assertTrue(Host.visibleTexts(row(booking, R.id.recyclerView, 2)).containsAll(Arrays.asList("拒绝取消", "同意取消")));

        // 更多: the later stages, with their dialogs
        booking.findViewById(R.id.tv_more).performClick();
        View pop = shadowOf(list.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(View.GONE, pop.findViewById(R.id.tv_stage4).getVisibility());
        pop.findViewById(R.id.tv_stage6).performClick();
        waitOrders(list, "813 已完成");
        assertEquals("已完成", text(booking, R.id.tv_more));
        row(booking, R.id.recyclerView, 0).findViewById(R.id.tv_look_discuss).performClick();
        assertEquals(Arrays.asList("宋宁", "非常满意", "沟通顺畅，方案落地效果好"),
                Arrays.asList(text(dialog(), R.id.tv_realname), text(dialog(), R.id.tv_describe), text(dialog(), R.id.tv_remark)));
        booking.findViewById(R.id.tv_more).performClick();
        pop.findViewById(R.id.tv_stage7).performClick();
        waitOrders(list, "814 拒绝接单", "815 已终止", "816 预约取消");
        row(booking, R.id.recyclerView, 0).findViewById(R.id.tv_look_cause).performClick();
        assertEquals(Arrays.asList("设计师拒绝接单", "档期已满"), Arrays.asList(text(dialog(), R.id.tv_title), text(dialog(), R.id.tv_note)));
        assertTrue(Host.visibleTexts(row(booking, R.id.recyclerView, 2)).contains("重新预约"));
        booking.findViewById(R.id.tv_all).performClick();
        Host.idleUntil("all bookings again", () -> orders(booking).size() == 10);
        assertEquals("更多", text(booking, R.id.tv_more));
    }

    // ------------------------------------------------------------------ D9

    @Test
    public void followOneOrderItsLogsAndItsDesigner() {
        JsonObject log = new JsonObject();
        for (String[] kv : new String[][]{{"id", "999"}, {"order_id", "808"}, {"order_log_content", "设计师上传平面方案"}, {"remark", "两版平面方案供选择"},
                {"order_status", "2367d1df-9e1b-4f18-b22b-446e9775e219"}, {"create_time", "2024-06-03 09:00:00"}}) {
            log.addProperty(kv[0], kv[1]);
        }
        log.add("imgs", new com.google.gson.JsonArray());
        log.getAsJsonArray("imgs").add("order_log/o808_1.png");
        standIn.data("order_logs").getAsJsonArray().add(log);

        OrderInfoActivity info = orderInfo("808", "2", "进行中");
        View screen = root(info);
        assertEquals(Arrays.asList("李雅", "资深设计师", "室内设计师", "5万", "设计师上传平面方案", "等待需求方确定完成"),
                Arrays.asList(text(screen, R.id.tv_realname), text(screen, R.id.tv_level_name), text(screen, R.id.tv_jobtitle),
                        text(screen, R.id.tv_budget), text(screen, R.id.tv_log), text(screen, R.id.tv_end_time)));
        assertEquals(Arrays.asList("房屋类型", "公寓"), Host.visibleTexts(row(screen, R.id.rv_info, 0)));
        assertEquals(2, data(screen, R.id.rv_img).size());
        assertTrue(Host.visibleTexts(screen.findViewById(R.id.ll_bottom_bar)).containsAll(Arrays.asList("取消订单", "完成")));
        row(screen, R.id.rv_img, 1).performClick();
        Intent preview = shadowOf(info).getNextStartedActivity();
        assertEquals(standIn.baseUrl() + "order_log/o808_2.png", preview.getStringArrayListExtra("urls").get(preview.getIntExtra("position", -1)));

        info.findViewById(R.id.ll_log).performClick();
        LogListActivity logs = follow(LogListActivity.class, shadowOf(info).getNextStartedActivity());
        Host.idleUntil("the log timeline", () -> data(root(logs), R.id.recyclerView).size() == 4);
        View first = row(root(logs), R.id.recyclerView, 0);
        assertEquals(Arrays.asList("设计师上传平面方案", "2024-06-03 09:00:00", "查看详情"), Host.visibleTexts(first));
        assertEquals(View.GONE, row(root(logs), R.id.recyclerView, 1).findViewById(R.id.tv_look).getVisibility());
        first.findViewById(R.id.tv_look).performClick();
        LogInfoActivity detail = follow(LogInfoActivity.class, shadowOf(logs).getNextStartedActivity());
        assertEquals(Arrays.asList("设计师上传平面方案", "两版平面方案供选择"), Arrays.asList(text(root(detail), R.id.tv_title), text(root(detail), R.id.tv_remark)));
        assertEquals(Arrays.asList(standIn.baseUrl() + "order_log/o808_1.png/t"), data(root(detail), R.id.recyclerView));

        info.findViewById(R.id.tv_call).performClick();
        assertEquals("13900000501", text(dialog(), R.id.tv_call));
        dialog().findViewById(R.id.tv_ok).performClick();
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:13900000501", dial.getDataString());
    }

    // ------------------------------------------------------------------ D10 - D13

    private static View bookingStage(OrderListActivity list, int stageTab) {
        list.findViewById(R.id.tv_title_booking).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View booking = shownTab(list);
        Host.idleUntil("the bookings", () -> orders(booking).size() == 10);
        booking.findViewById(stageTab).performClick();
        return booking;
    }

    private static void moreStage(OrderListActivity list, View tab, int stage) {
        tab.findViewById(R.id.tv_more).performClick();
        shadowOf(list.getApplication()).getLatestPopupWindow().getContentView().findViewById(stage).performClick();
    }

    private JsonObject lastLog(String orderId) {
        JsonObject last = null;
        for (JsonElement e : standIn.data("order_logs").getAsJsonArray()) {
            if (orderId.equals(e.getAsJsonObject().get("order_id").getAsString())) last = e.getAsJsonObject();
        }
        return last;
    }

    @Test
    public void confirmAnOrderCompleteWithAnImage() throws IOException {
        OrderListActivity list = orderList();
        View booking = bookingStage(list, R.id.tv_stage4);
        waitOrders(list, "808 进行中", "809 进行中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        row(booking, R.id.recyclerView, 0).findViewById(R.id.tv_confirm).performClick();
        ChangeOrderStatusActivity change = changeScreen(list, "1");
        assertEquals("确定完成", text(root(change), R.id.tv_title));
        chooseImages(change, image("done"));
        assertEquals(2, data(root(change), R.id.rv_img).size());
        submit(list, change, "方案已交付");

        waitOrders(list, "809 进行中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        assertEquals("5", order("808").get("order_stage").getAsString());
        JsonObject log = lastLog("808");
        assertEquals("方案已交付", log.get("remark").getAsString());
        assertEquals("200 true", get(standIn.baseUrl() + log.getAsJsonArray("imgs").get(0).getAsString()));
        moreStage(list, booking, R.id.tv_stage5);
        waitOrders(list, "808 待评价", "812 待评价");
        row(booking, R.id.recyclerView, 0).performClick();
        OrderInfoActivity info = follow(OrderInfoActivity.class, shadowOf(list).getNextStartedActivity());
        Host.idleUntil("the completed order", () -> text(root(info), R.id.tv_order_stage).equals("待评价"));
        assertEquals(Arrays.asList("去评价"), Host.visibleTexts(info.findViewById(R.id.ll_bottom_bar)));
    }

    @Test
    public void cancelAnOrderWithTheCodeOfItsStage() {
        OrderInfoActivity approved = orderInfo("802", "1", "待接单");
        approved.findViewById(R.id.tv_cancel).performClick();
        dialog().findViewById(R.id.tv_submit).performClick();
        assertEquals("8", shadowOf(approved).getNextStartedActivityForResult().intent.getStringExtra("order_status"));
        OrderInfoActivity accepted = orderInfo("805", "1", "待确定");
        accepted.findViewById(R.id.tv_cancel).performClick();
        dialog().findViewById(R.id.tv_submit).performClick();
        assertEquals("5", shadowOf(accepted).getNextStartedActivityForResult().intent.getStringExtra("order_status"));

        OrderInfoActivity info = orderInfo("801", "1", "待审核");
        info.findViewById(R.id.tv_cancel).performClick();
        assertEquals("确定要取消该订单吗？", Host.visibleTexts(dialog()).get(1));
        dialog().findViewById(R.id.tv_submit).performClick();
        ChangeOrderStatusActivity change = changeScreen(info, "7");
        assertEquals("取消订单", text(root(change), R.id.tv_title));
        submit(info, change, "计划有变");
        Host.idleUntil("the cancelled order", () -> text(root(info), R.id.tv_order_stage).equals("已终止"));
        assertEquals("需求发布已取消", text(root(info), R.id.tv_end_time));
        assertEquals(Arrays.asList("重新发布"), Host.visibleTexts(info.findViewById(R.id.ll_bottom_bar)));
        assertEquals("7", order("801").get("order_stage").getAsString());
        waitOrders(orderList(), "801 发布取消", "802 待接单", "805 待确定", "803 审核未通过", "804 发布取消");
    }

    @Test
    public void refuseOrAgreeToADesignersCancellation() {
        order("809").addProperty("order_status", "9630fed6-803d-4d38-8509-09975cbf4240");
        OrderInfoActivity info = orderInfo("809", "2", "进行中");
        assertEquals(Arrays.asList("拒绝", "同意"), Host.visibleTexts(info.findViewById(R.id.ll_bottom_bar)));
        info.findViewById(R.id.tv_repulse).performClick();
        ChangeOrderStatusActivity refuse = changeScreen(info, "3");
        assertEquals("拒绝取消订单", text(root(refuse), R.id.tv_title));
        submit(info, refuse, "设计已过半");
        Host.idleUntil("the disputed order", () -> text(root(info), R.id.tv_end_time).equals("异议订单处理中"));
        assertEquals(View.GONE, info.findViewById(R.id.ll_bottom_bar).getVisibility());
        assertEquals("0f0a3d70-bb6f-429f-8ece-a31b8d39c10d", order("809").get("order_status").getAsString());

        OrderListActivity list = orderList();
        View booking = bookingStage(list, R.id.tv_stage4);
        waitOrders(list, "808 进行中", "809 异议订单处理中", "810 订单取消中", "811 异议订单处理中", "817 订单取消中");
        row(booking, R.id.recyclerView, 2).findViewById(R.id.tv_agree).performClick();
        ChangeOrderStatusActivity agree = changeScreen(list, "2");
        assertEquals("同意取消订单", text(root(agree), R.id.tv_title));
        submit(list, agree, "同意");
        waitOrders(list, "808 进行中", "809 异议订单处理中", "811 异议订单处理中", "817 订单取消中");
        assertEquals("7", order("810").get("order_stage").getAsString());
        moreStage(list, booking, R.id.tv_stage7);
        waitOrders(list, "810 已终止", "814 拒绝接单", "815 已终止", "816 预约取消");
        orderInfo("810", "2", "已终止");
    }

    @Test
    public void reviewTheDesignerWithStars() {
        OrderInfoActivity info = orderInfo("812", "2", "待评价");
        info.findViewById(R.id.tv_discuss).performClick();
        ChangeOrderStatusActivity review = changeScreen(info, "4");
        View screen = root(review);
        assertEquals(Arrays.asList("评论", "李雅", "资深设计师 室内设计师"),
                Arrays.asList(text(screen, R.id.tv_title), text(screen, R.id.tv_realname), text(screen, R.id.tv_level_name)));
        assertEquals(View.GONE, screen.findViewById(R.id.rv_img).getVisibility());
        ((ScaleRatingBar) screen.findViewById(R.id.srb_score)).setRating(4);
        assertEquals("较满意", text(screen, R.id.tv_describe));
        submit(info, review, "方案细致，沟通及时");

        Host.idleUntil("the reviewed order", () -> text(root(info), R.id.tv_order_stage).equals("已完成"));
        JsonObject reviewed = order("812");
        assertEquals(Arrays.asList("6", "4"), Arrays.asList(reviewed.get("order_stage").getAsString(), reviewed.get("star").getAsString()));
        info.findViewById(R.id.tv_look_discuss).performClick();
        assertEquals(Arrays.asList("较满意", "方案细致，沟通及时"), Arrays.asList(text(dialog(), R.id.tv_describe), text(dialog(), R.id.tv_remark)));

        OrderListActivity list = orderList();
        View booking = bookingStage(list, R.id.tv_all);
        moreStage(list, booking, R.id.tv_stage6);
        waitOrders(list, "812 已完成", "813 已完成");
        assertTrue(Host.visibleTexts(row(booking, R.id.recyclerView, 0)).contains("查看点评"));
    }
}
