package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.activity.cases.CaseImageActivity;
import com.dranonix.capucino.activity.mine.BrowseRecordActivity;
import com.dranonix.capucino.activity.mine.CustomerInformationActivity;
import com.dranonix.capucino.activity.mine.EditCustomerRecordActivity;
import com.dranonix.capucino.activity.mine.EditFooterRemarkActivity;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.mine.PrintActivity;
import com.dranonix.capucino.activity.mine.SearchPrintActivity;
import com.dranonix.capucino.activity.mine.ShopLevelActivity;
import com.dranonix.capucino.activity.mine.VisitingRecordActivity1;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.manager.RecordManager;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.api.ApiStandIn;

import static com.dranonix.capucino.VisitJobsTest.dialogWith;
import static com.dranonix.capucino.VisitJobsTest.entry;
import static com.dranonix.capucino.VisitJobsTest.fields;
import static com.dranonix.capucino.VisitJobsTest.footers;
import static com.dranonix.capucino.VisitJobsTest.layOut;
import static com.dranonix.capucino.VisitJobsTest.pick;
import static com.dranonix.capucino.VisitJobsTest.popup;
import static com.dranonix.capucino.VisitJobsTest.row;
import static com.dranonix.capucino.VisitJobsTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** R6..R9 and PR1: past visits, reached from Mine → 进店记录. */
@RunWith(RobolectricTestRunner.class)
public class VisitRecordJobsTest {

    /**
     * Row names in the order shown when no month, search or store filter narrows the list. The
     * repeated name is two separate visits, which is why the name search later expects it twice.
     */
    private static final String ALL = "冯雪  女生,郑浩  先生,吴敏  女生,孙丽  女生,张伟  先生,李娜  女生,张伟  先生";
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        // Fetched before each test so the assertions read the data behind the screens that test
        // builds.
        standIn = Host.standIn();
    }

    /** The visit state is process-wide: leave none behind for other tests. */
    @After
    public void tearDown() {
        RecordManager.getInstance().clear();
    }

    /** Logged in, Mine → 进店记录, with the list loaded. */
    private static Activity visits(String phone) {
        // Logging in comes first so the screens built afterwards run as that account. The phone
        // number selects the staff member whose visits are listed.
        Host.logIn(phone, "123456");
        Activity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        // Lays the screen out so the RecyclerView has attached children; row(...) reads them. Its
        // first row is the entry that starts the visits screen, as the assertion below checks.
        layOut(mine);
        row(mine.findViewById(R.id.recyclerView), 0).performClick();
        Intent intent = Host.nextStarted(mine);
        assertEquals(VisitingRecordActivity1.class.getName(), intent.getComponent().getClassName());
        Activity visits = Robolectric.buildActivity(VisitingRecordActivity1.class, intent).setup().get();
        // The list loads asynchronously, so callers only get the activity once at least one name
        // is shown. An account with no visits would make this wait fail.
        Host.idleUntil("the visits", () -> !names(visits).isEmpty());
        return visits;
    }

    /** The customer names of the rows shown, in order. */
    private static List<String> names(Activity visits) {
        RecyclerView list = visits.findViewById(R.id.recyclerView_month);
        // Lays out again before reading so rows bound since the last load are attached children.
        layOut(visits);
        List<String> out = new ArrayList<>();
        // Only attached children are walked, so only rows laid out inside the list's bounds count.
        // Children without a tv_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null) out.add(name.getText().toString());
        }
        return out;
    }

    private static void awaitNames(Activity visits, String expected) {
        // Compares the comma-joined names with the expected string, so both order and duplicates
        // must match.
        Host.idleUntil("rows " + expected, () -> expected.equals(String.join(",", names(visits))));
    }

    /** A button on the row of the customer's visit → the screen it starts, built. */
    private static <T extends Activity> T fromVisitRow(String phone, String customer, String recordId, int button, Class<T> screen) {
        Activity visits = visits(phone);
        RecyclerView list = visits.findViewById(R.id.recyclerView_month);
        // The match is by prefix because a shown name carries a suffix after two spaces, as in
        // ALL.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && name.getText().toString().startsWith(customer)) list.getChildAt(i).findViewById(button).performClick();
        }
        Intent intent = Host.nextStarted(visits);
        // Joining the class name and the recordId extra lets one assertion check both the screen
        // started and the visit it is for.
        assertEquals(screen.getName() + "|" + recordId, intent.getComponent().getClassName() + "|" + intent.getStringExtra("recordId"));
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Draws the list (which places its headers) and taps its top. */
    private static void tapTheTop(RecyclerView list) {
        // Drawing into an offscreen bitmap runs the list's draw pass, which places the headers.
        // The tap below relies on that placement.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        // DOWN and UP at (20, 20), 50 ms apart, make one tap near the top-left of the list. Both
        // events carry t as the gesture's down time.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 20, 0));
    }

    @Test
    public void reviewPastVisitsByMonthNameAndStore() {
        // a visit of 王磊's at 广州天河店
        standIn.data("records").getAsJsonArray().add(new JsonParser().parse("{\"id\":\"50\",\"user_id\":\"3\",\"customer_id\":\"9\","
                + "\"num\":\"1\",\"is_new_customer\":\"2\",\"start_time\":\"2024-06-20 10:00:00\",\"end_time\":\"2024-06-20 10:10:00\","
                + "\"time\":10,\"state\":\"closed\",\"record_remark\":\"\",\"items\":{},\"footers\":[]}"));
        // The record seeded above becomes row 0. It is also the only row left after the store
        // filter later picks the third store.
        Activity visits = visits("13800000001");
        awaitNames(visits, ALL);
        RecyclerView list = visits.findViewById(R.id.recyclerView_month);
        // Row 0 echoes the seeded record: "num" 1 gives 到店人数 1, "time" 10 gives 逗留时长 10分钟, and
        // is_new_customer "2" shows as 老客户.
        assertEquals("[2024-06-20 10:00进店, 冯雪  女生, 老客户, 联系方式 13912340009, 到店人数 1, 逗留时长 10分钟, 客户资料, 浏览记录, 打印]",
                Host.visibleTexts(row(list, 0)).toString());

        // tap the month header → the month picker → 2024年05月; after the reload the header still answers
        for (int i = 0; i < 2; i++) {
            // The tap and pick run twice to prove the header still responds after the list reloads
            // for the picked month.
            tapTheTop(list);
            pick(2024 - 1900, 4);
            // The chosen month holds two visits, both listed in the order shown here.
            awaitNames(visits, "李娜  女生,张伟  先生");
        }

        // ll_select opens the search bar. Laying out afterwards attaches edt_search before it
        // takes focus.
        visits.findViewById(R.id.ll_select).performClick();
        layOut(visits);
        TextView search = visits.findViewById(R.id.edt_search);
        search.requestFocus();
        // Sets the focused view on the activity as well, for code that reads focus from the
        // activity rather than from the view.
        shadowOf(visits).setCurrentFocus(search);
        search.setText("无此人");
        // Enter starts the search. A name with no match must empty the list, not leave the
        // previous rows.
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Host.idleUntil("no match", () -> names(visits).isEmpty());
        search.setText("张伟");
        search.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        awaitNames(visits, "张伟  先生,张伟  先生");
        // Cancelling the search brings back the full unfiltered list.
        visits.findViewById(R.id.tv_cancel).performClick();
        awaitNames(visits, ALL);

        // Opens the store picker. Its choice comes back as an activity result.
        visits.findViewById(R.id.tv_select_city).performClick();
        Intent pickStore = Host.nextStarted(visits);
        Activity stores = Robolectric.buildActivity(ShopLevelActivity.class, pickStore).setup().get();
        RecyclerView storeList = stores.findViewById(R.id.recyclerView);
        // The stores load asynchronously, so rows are read only after all three are in the
        // adapter.
        Host.idleUntil("the stores", () -> storeList.getAdapter().getItemCount() == 3);
        layOut(stores);
        assertEquals("广州天河店", ((TextView) row(storeList, 2).findViewById(R.id.tv_level)).getText().toString());
        row(storeList, 2).performClick();
        // Robolectric does not pass results between separately built activities, so the picker's
        // result intent is handed back by hand.
        shadowOf(visits).receiveResult(pickStore, Activity.RESULT_OK, shadowOf(stores).getResultIntent());
        awaitNames(visits, "冯雪  女生");
        // After the store filter the title shows the chosen store instead of the default title.
        assertEquals("广州天河店", text(visits, R.id.tv_title));
    }

    @Test
    public void seeWhatWasShownAndDeleteTickedItems() {
        // Opens the browse screen for visit record 4 through that row's tv_record button.
        BrowseRecordActivity browse = fromVisitRow("13800000001", "孙丽", "4", R.id.tv_record, BrowseRecordActivity.class);
        RecyclerView products = browse.productRCFragment.getRv();
        RecyclerView cases = browse.caseRCFragment.getRv();
        // Both fragments load on their own, so the test waits until products hold 2 items and
        // cases hold 1.
        Host.idleUntil("the shown items", () -> products.getAdapter().getItemCount() == 2 && cases.getAdapter().getItemCount() == 1);
        layOut(browse);
        assertEquals("DT-1001", ((TextView) row(products, 0).findViewById(R.id.tv_name)).getText().toString());
        row(products, 0).performClick();
        Intent detail = Host.nextStarted(browse);
        // A product row starts the detail screen with the product id and the visit's record id.
        // That lets the detail screen show the note logged for that visit.
        assertEquals(ProductDetailActivity.class.getName() + "|9|4", detail.getComponent().getClassName()
                + "|" + detail.getStringExtra("PRODUCT_ID") + "|" + detail.getStringExtra("RECORD_ID"));
        row(cases, 0).performClick();
        Intent image = Host.nextStarted(browse);
        // A case row passes the same pair under different extra keys: id and record_id.
        assertEquals(CaseImageActivity.class.getName() + "|15|4", image.getComponent().getClassName()
                + "|" + image.getStringExtra("id") + "|" + image.getStringExtra("record_id"));

        // tv_edit switches both fragments into edit mode, which shows the checkboxes and delete
        // bars used below.
        browse.findViewById(R.id.tv_edit).performClick();
        layOut(browse);
        View bar = browse.productRCFragment.getView();
        bar.findViewById(R.id.llDelete).performClick();
        // With nothing ticked, delete opens no confirmation dialog.
        assertNull(dialogWith(R.id.tv_ok));
        row(products, 1).findViewById(R.id.checkBox).performClick();
        // The counter shows how many rows are ticked, here the single second product.
        assertEquals("(1)", ((TextView) bar.findViewById(R.id.tv_num)).getText().toString());
        bar.findViewById(R.id.llDelete).performClick();
        dialogWith(R.id.tv_ok).findViewById(R.id.tv_ok).performClick();
        Host.idleUntil("the deletion", () -> products.getAdapter().getItemCount() == 1);
        // Each footer string reads as kind, item id, image id and note, with 1 for products and 2
        // for cases. Deleting the ticked product leaves case 15 and product 9, which still has its
        // note.
        assertEquals("[2|15||, 1|9||餐桌尺寸待定]", footers(standIn, "4").toString());

        View caseBar = browse.caseRCFragment.getView();
        // Select-all ticks the only case, so the counter reads (1).
        caseBar.findViewById(R.id.checkBoxAll).performClick();
        assertEquals("(1)", ((TextView) caseBar.findViewById(R.id.tv_num)).getText().toString());
        caseBar.findViewById(R.id.llDelete).performClick();
        dialogWith(R.id.tv_ok).findViewById(R.id.tv_ok).performClick();
        // The case deletion is complete once only the product 9 footer remains for record 4.
        Host.idleUntil("the case deletion", () -> footers(standIn, "4").size() == 1);
    }

    @Test
    public void readAndEditTheNoteOnALoggedItem() {
        Host.logIn("13800000001", "123456");
        // The detail screen is opened directly, with the extras the browse list passes.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("PRODUCT_ID", "9").putExtra("RECORD_ID", "4");
        Activity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        product.findViewById(R.id.iv_remark).performClick();
        View note = popup().getContentView();
        // The note fills in asynchronously after the popup opens, so the test waits for its text.
        Host.idleUntil("the note", () -> "餐桌尺寸待定".equals(((TextView) note.findViewById(R.id.tv_content)).getText().toString()));
        note.findViewById(R.id.tv_edit).performClick();
        Activity edit = Robolectric.buildActivity(EditFooterRemarkActivity.class, Host.nextStarted(product)).setup().get();
        assertEquals("餐桌尺寸待定", text(edit, R.id.et_remark));
        ((TextView) edit.findViewById(R.id.et_remark)).setText("餐桌要1.8米");
        edit.findViewById(R.id.tv_save).performClick();
        // The edit screen finishes only after the save succeeds, so isFinishing marks the end of
        // the request.
        Host.idleUntil("the saved note", edit::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // Index 1 of record 4's footers is product 9's entry, with its note now replaced.
        assertEquals("1|9||餐桌要1.8米", footers(standIn, "4").get(1));

        // one case image's note (record 1, case 11, image 1101), as the browse list opens it
        intent = new Intent(RuntimeEnvironment.getApplication(), CaseImageActivity.class)
                .putExtra("path", "case/c11_1.png").putExtra("id", "11").putExtra("record_id", "1").putExtra("img_id", "1101");
        // A case image note also needs the image id; path names the image file to show.
        Activity image = Robolectric.buildActivity(CaseImageActivity.class, intent).setup().get();
        image.findViewById(R.id.iv_remark).performClick();
        popup().getContentView().findViewById(R.id.tv_edit).performClick();
        Activity imageEdit = Robolectric.buildActivity(EditFooterRemarkActivity.class, Host.nextStarted(image)).setup().get();
        ((TextView) imageEdit.findViewById(R.id.et_remark)).setText("这张最喜欢");
        imageEdit.findViewById(R.id.tv_save).performClick();
        Host.idleUntil("the saved image note", imageEdit::isFinishing);
        // Record 1's third footer is image 1101 of case 11, in the same kind|id|image|note format.
        assertEquals("2|11|1101|这张最喜欢", footers(standIn, "1").get(2));
    }

    @Test
    public void correctAPastVisitsCustomerData() {
        // 陈静, a salesperson: she may not change the phone
        CustomerInformationActivity info = fromVisitRow("13800000002", "吴敏", "5", R.id.tv_customer, CustomerInformationActivity.class);
        // Waits until the visit's party size of 1 shows, which means the customer data has loaded.
        Host.idleUntil("the visit's customer", () -> "1".equals(text(info, R.id.tv_num)));
        assertEquals("吴敏|13912340007|女|新客户|新客户", text(info, R.id.tv_customer_name) + "|" + text(info, R.id.tv_customer_tel)
                + "|" + text(info, R.id.tv_sex) + "|" + text(info, R.id.tv_status) + "|" + text(info, R.id.tv_customer_type));

        // On this screen tv_cancle starts the edit form.
        info.findViewById(R.id.tv_cancle).performClick();
        Intent editIntent = Host.nextStarted(info);
        Activity form = Robolectric.buildActivity(EditCustomerRecordActivity.class, editIntent).setup().get();
        // The form checks the phone and changes the type to 老客户. That matches is_new_customer
        // being stored as 2 below.
        Host.idleUntil("the phone check", () -> "老客户".equals(text(form, R.id.tv_customer_type)));
        assertEquals("吴敏|1", text(form, R.id.edt_customer_name) + "|" + text(form, R.id.edt_num));
        // The salesperson's account gets the phone field disabled.
        assertFalse(form.findViewById(R.id.edt_customer_tel).isEnabled());
        ((TextView) form.findViewById(R.id.edt_num)).setText("");
        // An empty party size blocks the save and shows a toast instead.
        form.findViewById(R.id.tv_cancle).performClick();
        assertEquals("请填写人数", ShadowToast.getTextOfLatestToast());
        ((TextView) form.findViewById(R.id.edt_num)).setText("3");
        ((TextView) form.findViewById(R.id.edt_customer_name)).setText("吴敏华");
        // On the form the same tv_cancle id saves. Its save request finishes the activity when it
        // completes.
        form.findViewById(R.id.tv_cancle).performClick();
        Host.idleUntil("the saved form", form::isFinishing);

        // Returning RESULT_OK to the info screen makes it reload the visit.
        shadowOf(info).receiveResult(editIntent, Activity.RESULT_OK, null);
        Host.idleUntil("the reload", () -> "吴敏华".equals(text(info, R.id.tv_customer_name)) && "3".equals(text(info, R.id.tv_num)));
        assertEquals("吴敏华", entry(standIn, "customers", "id", "7").get("customer_name").getAsString());
        // The save wrote the new party size and kept the type from the phone check on visit record
        // 5.
        assertEquals("3|2", fields(entry(standIn, "records", "id", "5"), "num", "is_new_customer"));
    }

    @Test
    @Config(shadows = VisitRecordJobsTest.PrintManagerRecorder.class)
    public void printAVisitsQrSheet() {
        // The @Config shadow above routes PrintManager.print to the recorder.
        PrintActivity print = fromVisitRow("13800000001", "孙丽", "4", R.id.tv_print, PrintActivity.class);
        assertEquals("孙丽", text(print, R.id.tv_customer_name));
        // The QR code loads asynchronously, so printing waits until the ImageView has a drawable.
        Host.idleUntil("the QR code", () -> ((ImageView) print.findViewById(R.id.iv_qrcode)).getDrawable() != null);
        layOut(print);
        print.findViewById(R.id.btn_print).performClick();
        // One job was started, under the name "Print Bitmap".
        assertEquals("[Print Bitmap]", PrintManagerRecorder.jobs.toString());

        // Tapping the printer field opens the printer search screen instead of editing text in
        // place.
        print.findViewById(R.id.edt_print).performClick();
        Intent search = Host.nextStarted(print);
        assertEquals(SearchPrintActivity.class.getName(), search.getComponent().getClassName());
        Activity printer = Robolectric.buildActivity(SearchPrintActivity.class, search).setup().get();
        ((TextView) printer.findViewById(R.id.et_search)).setText("前台打印机");
        printer.findViewById(R.id.tv_confirm).performClick();
        // The search screen's result code and intent are passed back by hand, as with the store
        // picker.
        shadowOf(print).receiveResult(search, shadowOf(printer).getResultCode(), shadowOf(printer).getResultIntent());
        assertEquals("前台打印机", text(print, R.id.edt_print));
    }

    /** Robolectric's PrintManager has no print service behind it: this records the jobs started. */
    @Implements(PrintManager.class)
    public static class PrintManagerRecorder {
        /**
         * Static so the test can read the names through the class. It is shared by every test in
         * the process.
         */
        static final List<String> jobs = new ArrayList<>();

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            // Only the job's name is kept. The adapter is never called, so no document is laid
            // out.
            jobs.add(name);
            return null;
        }
    }
}
