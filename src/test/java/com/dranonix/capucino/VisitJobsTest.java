/*
 * Runs a store visit end to end through Robolectric: started from the bottom bar's popup, products
 * and case images logged against it, the customer form filled with its template items, then ended,
 * cancelled or queued while offline. RecordManager holds the running visit for the whole process,
 * so setUp and tearDown clear it. Its record id links each screen's actions to the records entry
 * in the standIn that the tests check. The static helpers find views by text, walk shown dialogs
 * newest first, lay screens out so that recycler rows exist, and turn NumberPicker wheels, firing
 * their listeners by hand.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.mine.CitySelectActivity;
import com.dranonix.capucino.activity.mine.EditCustomerRecordActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.manager.RecordManager;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.bundle.utils.SpUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** R1..R5: a store visit run from the bottom bars; the helpers are shared with VisitRecordJobsTest. */
@RunWith(RobolectricTestRunner.class)
public class VisitJobsTest {

    /**
     * Fetched in setUp; the tests read records, customers and footers from it.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
        // Clearing here too keeps a visit left by another test class from leaking in.
        RecordManager.getInstance().clear();
    }

    /** The visit state is process-wide: leave none behind for other tests. */
    @After
    public void tearDown() {
        RecordManager.getInstance().clear();
    }

    private Activity home() {
        return Robolectric.buildActivity(HomeActivity.class, Host.logIn("13800000001", "123456")).setup().get();
    }

    // ------------------------------------------------------------------ helpers

    /** The first visible TextView under root that shows the text. */
    static View withText(View root, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (root.getVisibility() != View.VISIBLE) return null;
        // The whole text must match, not a prefix.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return root;
        // Depth first in child order; the first match found is returned.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = withText(((ViewGroup) root).getChildAt(i), text);
            if (v != null) return v;
        }
        return null;
    }

    /** The newest showing dialog that holds the view. */
    static Dialog dialogWith(int id) {
        // getShownDialogs lists dialogs in the order shown, so walking from the end finds the
        // newest; dismissed ones fail isShowing and are skipped.
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null) return shown.get(i);
        }
        return null;
    }

    /** The view showing the text in the newest showing dialog that has one. */
    static View dialogText(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).isShowing() ? withText(shown.get(i).getWindow().getDecorView(), text) : null;
            if (v != null) return v;
        }
        return null;
    }

    static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** Lays the screen out on a phone-sized window so that recycler rows exist. */
    static void layOut(Activity screen) {
        // Idles the main looper first so that posted adapter updates land before layout.
        shadowOf(Looper.getMainLooper()).idle();
        View decor = screen.getWindow().getDecorView();
        // A phone-screen height, tall enough for the form's rows.
        Host.layOut(decor, 1920);
    }

    static View row(RecyclerView list, int position) {
        // Needs the list laid out: an unbound position has no view holder and the call throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Turns the wheels of the showing picker to the indexes and taps 确定. */
    static void pick(int... indexes) {
        List<NumberPicker> wheels = new ArrayList<>();
        View picker = null;
        // Every shown dialog is scanned and the last one with wheels is kept, so a picker opened
        // on top of another wins.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            List<NumberPicker> w = new ArrayList<>();
            if (d.isShowing()) wheels(d.getWindow().getDecorView(), w);
            if (!w.isEmpty()) {
                wheels = w;
                picker = d.getWindow().getDecorView();
            }
        }
        for (int i = 0; i < indexes.length; i++) {
            // The i-th index goes to the i-th wheel in layout order, so pick(1) sets the first
            // wheel only.
            NumberPicker wheel = wheels.get(i);
            int old = wheel.getValue();
            wheel.setValue(indexes[i]);
            // setValue does not notify the value-change listener, so it is called by hand with the
            // old and new values, as a user's turn would.
            NumberPicker.OnValueChangeListener l = shadowOf(wheel).getOnValueChangeListener();
            if (l != null) l.onValueChange(wheel, old, indexes[i]);
        }
        // Confirms by the 确定 text inside the picker's window, not by id.
        withText(picker, "确定").performClick();
    }

    private static void wheels(View v, List<NumberPicker> out) {
        if (v instanceof NumberPicker) out.add((NumberPicker) v);
        else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) wheels(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** The stand-in's entry of the collection whose field has the value. */
    static JsonObject entry(ApiStandIn standIn, String collection, String field, String value) {
        for (JsonElement e : standIn.data(collection).getAsJsonArray()) {
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) return e.getAsJsonObject();
        }
        // Null when nothing matches, which cancelTheVisit uses to show the record was deleted.
        return null;
    }

    /** A visit's logged items as type|content_id|img_id|remark. */
    static List<String> footers(ApiStandIn standIn, String recordId) {
        List<String> out = new ArrayList<>();
        for (JsonElement e : entry(standIn, "records", "id", recordId).getAsJsonArray("footers")) {
            JsonObject f = e.getAsJsonObject();
            // An empty img_id or remark keeps its separator, e.g. "1|2||note" for a product with
            // no image.
            out.add(f.get("type").getAsString() + "|" + f.get("content_id").getAsString() + "|"
                    + f.get("img_id").getAsString() + "|" + f.get("remark").getAsString());
        }
        return out;
    }

    static String fields(JsonObject o, String... names) {
        StringBuilder sb = new StringBuilder();
        // The separator goes in only after the first value, e.g. num and state of a three-person
        // visit give "3|open".
        for (String n : names) sb.append(sb.length() > 0 ? "|" : "").append(o.get(n).getAsString());
        return sb.toString();
    }

    /** Bar 开始进店记录 → people → 开始记录; returns the visit's id once the running bar shows. */
    private static String startVisit(Activity screen, int people) {
        screen.findViewById(R.id.tv_start_record).performClick();
        View pop = popup().getContentView();
        // The popup starts at one person, so people-1 taps of the plus sign reach the count; with
        // people at 1 it taps nothing.
        for (int i = 1; i < people; i++) pop.findViewById(R.id.tv_add).performClick();
        pop.findViewById(R.id.btn_start).performClick();
        Host.idleUntil("the running bar", () -> withText(screen.getWindow().getDecorView(), "进店记录中") != null);
        // Read only after the bar shows, once the new visit is stored in RecordManager.
        return RecordManager.getInstance().getRecord_id();
    }

    /** Taps the running bar: the pop with 客户资料 / 浏览记录 / 结束并提交 / 取消记录. */
    private static View openRunningBar(Activity screen) {
        ((View) withText(screen.getWindow().getDecorView(), "进店记录中").getParent()).performClick();
        // The bar's tap opens a popup whose content holds the four actions.
        return popup().getContentView();
    }

    /** The customer form the screen has started for the running visit. */
    private static Activity form(Activity screen) {
        Intent form = Host.nextStarted(screen);
        assertEquals(EditCustomerRecordActivity.class.getName(), form.getComponent().getClassName());
        // The form must be started for this visit's record id.
        assertEquals(RecordManager.getInstance().getRecord_id(), form.getStringExtra("recordId"));
        return Robolectric.buildActivity(EditCustomerRecordActivity.class, form).setup().get();
    }

    /** Types the phone and leaves the field, which looks the number up. */
    private static void enterPhone(Activity form, String tel) {
        TextView phone = form.findViewById(R.id.edt_customer_tel);
        // Focus goes to the phone field before the text is set, so that moving focus to the name
        // field counts as leaving it.
        phone.requestFocus();
        phone.setText(tel);
        form.findViewById(R.id.edt_customer_name).requestFocus();
    }

    /** 王芳, a seeded customer: her phone fills in the form, which is saved. */
    private static void saveReturningCustomer(Activity form) {
        enterPhone(form, "13912340003");
        // The lookup marks the customer 老客户 and fills in name and sex; saving then finishes the
        // form.
        Host.idleUntil("the phone check", () -> "老客户".equals(text(form, R.id.tv_customer_type)));
        form.findViewById(R.id.tv_cancle).performClick();
        Host.idleUntil("the saved form", form::isFinishing);
    }

    // ------------------------------------------------------------------ jobs

    @Test
    public void startVisitFromTheBottomBar() {
        Activity home = home();
        home.findViewById(R.id.tv_start_record).performClick();
        View pop = popup().getContentView();
        pop.findViewById(R.id.tv_sub).performClick();
        // Minus at one person is refused with a toast and the count stays at 1.
        assertEquals("至少需要一个客户", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) pop.findViewById(R.id.tv_num)).getText().toString());
        // Dismissing lets startVisit open a new popup; popup() returns the latest one.
        popup().dismiss();

        String id = startVisit(home, 3);
        // The bar holding the start button is hidden while a visit runs.
        assertEquals(View.GONE, ((View) home.findViewById(R.id.tv_start_record).getParent()).getVisibility());
        TextView clock = ((View) withText(home.getWindow().getDecorView(), "进店记录中").getParent()).findViewById(R.id.tv_time);
        // The timer text ends in 秒 once it ticks.
        Host.idleUntil("the timer", () -> clock.getText().toString().endsWith("秒"));
        // The record holds the person count and the state open.
        assertEquals("3|open", fields(entry(standIn, "records", "id", id), "num", "state"));
    }

    @Test
    public void logAProductAndACaseShownDuringTheVisit() {
        // Logs in without opening Home; the product screen is built directly.
        Host.logIn("13800000002", "123456");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("PRODUCT_ID", "2");
        Activity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        Host.idleUntil("the product", () -> "SF-1002".equals(text(product, R.id.tv_name)));
        product.findViewById(R.id.iv_search).performClick();
        // Before a visit the search icon only toasts.
        assertEquals("请先开启进店记录", ShadowToast.getTextOfLatestToast());

        String id = startVisit(product, 1);
        product.findViewById(R.id.iv_search).performClick();
        Dialog note = dialogWith(R.id.et_text);
        ((TextView) note.findViewById(R.id.et_text)).setText("  看好米白色 ");
        // Leading and trailing spaces of the note are trimmed before saving.
        note.findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the tip", () -> Host.visibleTexts(popup().getContentView()).contains("已记录"));
        // One footer: type 1 for a product, content id 2, no image, the trimmed note.
        assertEquals("[1|2||看好米白色]", footers(standIn, id).toString());

        intent = new Intent(RuntimeEnvironment.getApplication(), CasesDetailActivity.class).putExtra("CasesID", "11");
        Activity cases = Robolectric.buildActivity(CasesDetailActivity.class, intent).setup().get();
        Host.idleUntil("the case", () -> "深圳湾现代客厅".equals(text(cases, R.id.tv_name)));
        // The running bar shows on this other screen too, since the visit lives in RecordManager.
        assertNotNull(withText(cases.getWindow().getDecorView(), "进店记录中"));
        ((ViewPager) ((ViewGroup) cases.findViewById(R.id.banner)).getChildAt(0)).setCurrentItem(1, false);
        // The banner's ViewPager was moved to its second image, so that is the image logged.
        cases.findViewById(R.id.iv_search).performClick();
        // A case offers 单张图片 or 整套案例; here the note dialog is confirmed empty.
        dialogText("单张图片").performClick();
        dialogWith(R.id.et_text).findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the logged image", () -> footers(standIn, id).size() == 2);
        // Type 2 for a case, case 11, image 1102 and no remark.
        assertEquals("2|11|1102|", footers(standIn, id).get(1));

        cases.findViewById(R.id.iv_search).performClick();
        dialogText("整套案例").performClick();
        note = dialogWith(R.id.et_text);
        ((TextView) note.findViewById(R.id.et_text)).setText("整套都喜欢");
        note.findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the logged case", () -> footers(standIn, id).size() == 3);
        // The whole case is logged with no image id.
        assertEquals("2|11||整套都喜欢", footers(standIn, id).get(2));
    }

    @Test
    public void recordANewCustomerWithTemplateItems() {
        Activity home = home();
        String id = startVisit(home, 2);
        openRunningBar(home).findViewById(R.id.btn_finish_customer).performClick();
        Activity form = form(home);
        RecyclerView groups = form.findViewById(R.id.recyclerView);
        // The form's template has two groups.
        Host.idleUntil("the template", () -> groups.getAdapter().getItemCount() == 2);
        // The form shows the visit's person count and the logged-in user's name.
        assertEquals("2|林晓", text(form, R.id.edt_num) + "|" + text(form, R.id.tv_realname));

        ConnectivityManager network = (ConnectivityManager) form.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network the save is refused before any field is checked; the old network
        // info is put back afterwards.
        shadowOf(network).setActiveNetworkInfo(null);
        form.findViewById(R.id.tv_cancle).performClick();
        assertEquals("当前没有网络连接，请检查网络并重试", ShadowToast.getTextOfLatestToast());
        shadowOf(network).setActiveNetworkInfo(connected);
        form.findViewById(R.id.tv_cancle).performClick();
        // An empty phone fails next.
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        enterPhone(form, "13712345678");
        Host.idleUntil("the phone check", () -> "新客户".equals(text(form, R.id.tv_customer_type)));
        form.findViewById(R.id.tv_cancle).performClick();
        // After the phone, a name is required, up to 16 characters.
        assertEquals("请填写客户姓名,并且不能超过16位", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.edt_customer_name)).setText("钱多多");
        form.findViewById(R.id.tv_sex).performClick();
        // Index 1 of the sex wheel shows 女 and is saved as customer_sex 2; index 1 of the status
        // wheel likewise gives 已成交 and trade_status 2.
        pick(1);
        form.findViewById(R.id.tv_status).performClick();
        pick(1);
        assertEquals("女|已成交", text(form, R.id.tv_sex) + "|" + text(form, R.id.tv_status));

        // template items: a text, a city (CitySelectActivity) and a choice
        layOut(form);
        // The first group's inner list holds the text item, then the city item.
        RecyclerView basics = row(groups, 0).findViewById(R.id.recyclerView);
        ((TextView) row(basics, 0).findViewById(R.id.ev_text_value)).setText("滨海花园");
        row(basics, 1).findViewById(R.id.tv_option_value).performClick();
        Intent cityPick = Host.nextStarted(form);
        Activity cities = Robolectric.buildActivity(CitySelectActivity.class, cityPick).setup().get();
        RecyclerView cityList = cities.findViewById(R.id.recyclerView);
        Host.idleUntil("the cities", () -> cityList.getAdapter().getItemCount() > 0);
        layOut(cities);
        String city = ((TextView) row(cityList, 0).findViewById(R.id.tv_name)).getText().toString();
        row(cityList, 0).performClick();
        // The city screen's result Intent is passed back to the form by hand, since the screens
        // were built separately.
        shadowOf(form).receiveResult(cityPick, Activity.RESULT_OK, shadowOf(cities).getResultIntent());
        // Laying out again rebinds the rows after the result changed the form.
        layOut(form);
        row((RecyclerView) row(groups, 1).findViewById(R.id.recyclerView), 0).findViewById(R.id.tv_option_value).performClick();
        // Index 2 on the choice wheel is saved as 新中式.
        pick(2);

        form.findViewById(R.id.tv_cancle).performClick();
        Host.idleUntil("the saved form", form::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        JsonObject customer = entry(standIn, "customers", "customer_tel", "13712345678");
        assertEquals("钱多多|2|2", fields(customer, "customer_name", "customer_sex", "trade_status"));
        JsonObject rec = entry(standIn, "records", "id", id);
        // The record links to the new customer's id and has is_new_customer 1.
        assertEquals(customer.get("id").getAsString() + "|1", fields(rec, "customer_id", "is_new_customer"));
        // Items are keyed by template item id: 1 the text, 2 the city, 4 the choice; the city is
        // whatever the first row showed.
        assertEquals("{\"1\":\"滨海花园\",\"2\":\"" + city + "\",\"4\":\"新中式\"}", rec.get("items").toString());
    }

    @Test
    public void endAndSubmitTheVisitWithAReturningCustomer() {
        Activity home = home();
        String id = startVisit(home, 1);
        // With no customer saved for the visit, btn_submit opens the form first and the record
        // stays open.
        openRunningBar(home).findViewById(R.id.btn_submit).performClick();
        Activity form = form(home);
        saveReturningCustomer(form);
        assertEquals("王芳|女", text(form, R.id.edt_customer_name) + "|" + text(form, R.id.tv_sex));
        assertEquals("open", entry(standIn, "records", "id", id).get("state").getAsString());

        // With the customer saved, the same button submits and closes the record.
        openRunningBar(home).findViewById(R.id.btn_submit).performClick();
        Host.idleUntil("the submit", () -> "提交成功".equals(ShadowToast.getTextOfLatestToast()));
        // Closed, customer 3, and is_new_customer 2 for a returning customer.
        assertEquals("closed|3|2", fields(entry(standIn, "records", "id", id), "state", "customer_id", "is_new_customer"));
        assertEquals(View.VISIBLE, ((View) home.findViewById(R.id.tv_start_record).getParent()).getVisibility());
        assertNull(withText(home.getWindow().getDecorView(), "进店记录中"));
        assertNull(RecordManager.getInstance().getRecord_id());
    }

    @Test
    public void aVisitSubmittedWithoutNetworkIsKeptAndSentAtTheNextHomeStart() throws ReflectiveOperationException {
        Intent homeIntent = Host.logIn("13800000001", "123456");
        Activity home = Robolectric.buildActivity(HomeActivity.class, homeIntent).setup().get();
        startVisit(home, 2);
        openRunningBar(home).findViewById(R.id.btn_finish_customer).performClick();
        saveReturningCustomer(form(home));

        Host.network(false);
        // With the network off, submitting keeps the visit locally and clears the running one.
        openRunningBar(home).findViewById(R.id.btn_submit).performClick();
        Host.idleUntil("the visit kept for later", () -> withText(home.getWindow().getDecorView(), "进店记录中") == null);
        assertNull(RecordManager.getInstance().getRecord_id());

        Host.network(true);
        JsonArray records = standIn.data("records").getAsJsonArray();
        // Counts records before Home starts again so that the upload shows as one more entry.
        int before = records.size();
        // The queue lives in RecordManager's private spUtils under OffineReord; reflection reads
        // it so the test can replay it.
        Field stored = RecordManager.class.getDeclaredField("spUtils");
        stored.setAccessible(true);
        SpUtils prefs = (SpUtils) stored.get(RecordManager.getInstance());
        String queued = prefs.getString("OffineReord", "");
        // A new Home start sends the queued visit.
        Robolectric.buildActivity(HomeActivity.class, homeIntent).setup();
        Host.idleUntil("the queued visit", () -> records.size() == before + 1);
        // The uploaded visit keeps its state, customer, count, user and returning flag.
        assertEquals("closed|3|2|1|2", fields(records.get(before).getAsJsonObject(), "state", "customer_id", "num", "user_id", "is_new_customer"));

        // a visit kept while an upload is under way stays for the next one
        prefs.put("OffineReord", queued);
        // Starts an upload of the single queued visit, then stores a longer queue before that
        // upload is done.
        RecordManager.getInstance().addOfflineRecordList();
        // Queued minus its closing bracket, a comma, then queued minus its opening bracket: a JSON
        // array [a] becomes [a,a].
        prefs.put("OffineReord", queued.substring(0, queued.length() - 1) + "," + queued.substring(1));
        Host.idleUntil("the second upload", () -> records.size() == before + 2);
        // After the second upload only the entry added during it remains, equal to the one-visit
        // string.
        assertEquals(queued, prefs.getString("OffineReord", ""));
    }

    @Test
    public void cancelTheVisit() {
        Activity home = home();
        String id = startVisit(home, 1);
        openRunningBar(home).findViewById(R.id.btn_cancel).performClick();
        // Cancel first asks in a dialog, found by its ok button.
        Dialog confirm = dialogWith(R.id.tv_ok);
        assertEquals("确定退出进店记录？所有保存的内容将会被清空。", ((TextView) confirm.findViewById(R.id.tv_text)).getText().toString());
        confirm.findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the quit", () -> "已取消".equals(ShadowToast.getTextOfLatestToast()));
        // Cancelling deletes the record from the data, so entry returns null.
        assertNull(entry(standIn, "records", "id", id));
        // The start button shows again.
        assertNotNull(withText(home.getWindow().getDecorView(), "开始进店记录"));
    }
}
