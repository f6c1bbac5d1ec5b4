/*
 * Drives the case screens end to end under Robolectric: the case centre grid, its sort, image-type
 * and attribute filters, paging, the case detail, favourites, search and the two case upload
 * forms. Each test logs in through Host, clicks real views, and then waits with Host.idleUntil for
 * the asynchronous requests to land in adapters. It checks results both on screen and in the JSON
 * that the ApiStandIn holds. The static helpers find views, rows, popups and dialogs and follow
 * started intents, and other test classes reuse them, for example the intent-following helpers and
 * open. Because screens are built one at a time, each test opens the next activity itself from the
 * intent the previous one started.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.activity.cases.AddCasesActivity;
import com.dranonix.capucino.activity.cases.AddCasesActivity2;
import com.dranonix.capucino.activity.cases.CasesActivity;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.cases.CasesFavoriteActivity;
import com.dranonix.capucino.activity.cases.CasesSearchActivity;
import com.dranonix.capucino.activity.cases.SelectProductActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.mine.CaseManagerActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.app.ApiServer;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.willy.ratingbar.ScaleRatingBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** C1–C5, Q2, Q5: the case centre, a case, favourites, search and the two upload forms. */
@RunWith(RobolectricTestRunner.class)
public class CaseJobsTest {

    /**
     * Handle on the ApiStandIn data from Host, used to read and change stored cases and favourites
     * and to fetch uploaded files.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        // Taken fresh before each test, so stored data edited in one test is read through the
        // instance that the current Host returns.
        standIn = Host.standIn();
    }

    @After
    public void tearDown() {
        // gridPagesOnScrollAndStartsOverOnReturn lowers the static page size to 4, and a static
        // outlives the test, so it is reset to 30 here for every later test.
        ApiServer.sPageSize = 30;
    }

    // ------------------------------------------------------------------ helpers

    /** Logged in as 林晓, Home → 案例中心, the grid loaded. */
    private CasesActivity caseCentre() {
        // Logs in first, because the favourite hearts and uploads below act for the logged-in user
        // (user id "1" in the stored data).
        Activity home = open(HomeActivity.class, Host.logIn("13800000001", "123456"));
        home.findViewById(R.id.iv_case).performClick();
        CasesActivity cases = open(CasesActivity.class, started(home, CasesActivity.class));
        // More than one row means the first page has arrived, so callers can read columns without
        // waiting again.
        Host.idleUntil("the case grid", () -> data(cases.findViewById(R.id.recyclerView)).size() > 1);
        return cases;
    }

    /** The next screen of this class the activity starts, skipping others. */
    static Intent started(Activity from, Class<?> screen) {
        // A one-slot array lets the lambda hand the matching intent back out, since a lambda can
        // only capture effectively final locals.
        Intent[] found = new Intent[1];
        Host.idleUntil(screen.getSimpleName() + " started", () -> {
            // Drains the queue of started activities on each poll, so intents for other screens
            // are consumed and dropped while the wanted one is searched for.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                // Matches on the full class name of the component, which skips implicit intents
                // such as the gallery picker; the assignment always yields a non-null intent here,
                // so it both records the match and ends the wait.
                if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return (found[0] = i) != null;
            }
            return false;
        });
        return found[0];
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start, post-create, resume and visible, so the returned activity is
        // laid out and has sent its first requests.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static List<?> data(RecyclerView list) {
        // Every list under test is backed by a BaseQuickAdapter, so this reads the adapter's data
        // list rather than counting bound views; the cast fails for any other adapter.
        return ((BaseQuickAdapter<?, ?>) list.getAdapter()).getData();
    }

    /** Lays the list out tall enough for every row and returns the row's view. */
    static View row(RecyclerView list, int position) {
        // A 30000-pixel-tall layout binds every row at once, so findViewHolderForAdapterPosition
        // finds a holder for any position without scrolling; this extra layout can itself trigger
        // load-more, as in the paging test.
        Host.layOut(list, 30000);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    /** The text of the view with this id in every data row. */
    static List<String> column(RecyclerView list, int id) {
        List<String> out = new ArrayList<>();
        // Iterates over the data size, not the child count, so each entry in the adapter yields
        // exactly one string, in adapter order.
        for (int i = 0; i < data(list).size(); i++) out.add(((TextView) row(list, i).findViewById(id)).getText().toString());
        return out;
    }

    static View find(View view, Predicate<View> what) {
        // Hidden or gone views and everything under them are skipped, so only texts a user could
        // actually see are matched.
        if (view.getVisibility() != View.VISIBLE) return null;
        if (what.test(view)) return view;
        // Depth-first search in child order; the first visible match wins, so with duplicate texts
        // the one earliest in the tree is returned.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), what);
            if (found != null) return found;
        }
        return null;
    }

    static View text(View root, String text) {
        // Compares the whole text exactly, so "北" does not match "北欧".
        return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    static void click(View root, String text) {
        View v = text(root, text);
        // On failure the message lists the visible texts under the root, which shows what the
        // screen offered instead.
        assertNotNull("no \"" + text + "\" in " + Host.visibleTexts(root), v);
        v.performClick();
    }

    static RecyclerView list(View root) {
        // Returns the first visible RecyclerView under the root, or null; popups here hold a
        // single list.
        return (RecyclerView) find(root, v -> v instanceof RecyclerView);
    }

    /** The row of the list that shows this text. */
    static View rowWith(RecyclerView list, String text) {
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // Lays the list out again through row on each step and returns the first row whose
            // subtree shows the text exactly.
            if (text(row(list, i), text) != null) return row(list, i);
        }
        throw new AssertionError("no row \"" + text + "\"");
    }

    static PopupWindow popup() {
        // Robolectric records the most recently shown popup window application-wide, so this reads
        // whichever popup opened last, showing or not.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    static View dialog() {
        // Uses the decor view of the latest dialog so that find and click can search its entire
        // tree.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    /** Taps the entry of the open popup's list that shows this text. */
    private static void pickInPopup(String text) {
        // Fails early when the popup has already closed, because the latest popup would otherwise
        // be a stale one.
        assertTrue(popup().isShowing());
        // Finds the row showing the text, then the TextView itself; when that text view has no
        // click listener, its parent is clicked, since some rows handle clicks on the container.
        View v = text(rowWith(list(popup().getContentView()), text), text);
        (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
    }

    /** Turns the option picker's wheel to the option and confirms. */
    private static void pickOption(String option) {
        // The option dialog is expected to hold one NumberPicker whose displayed values are the
        // option labels.
        NumberPicker wheel = (NumberPicker) find(dialog(), v -> v instanceof NumberPicker);
        // The wheel is set to the index of the label; an option missing from the list gives index
        // -1, which the NumberPicker will not accept as a valid position.
        wheel.setValue(Arrays.asList(wheel.getDisplayedValues()).indexOf(option));
        click(dialog(), "确定");
    }

    /** Types into the field as a user would, the field focused (Robolectric keeps the focus apart). */
    static void type(EditText field, String text) {
        // Focus is requested first because forms react to the text of the focused field, for
        // example appending a picked product number to it.
        field.requestFocus();
        // Robolectric does not make requestFocus update the activity's current focus, so the
        // shadow is told directly.
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
    }

    private static void pressEnter(EditText field) {
        // Only a key-down event is sent, which is enough for the search fields here to run their
        // search on Enter.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
    }

    static String toast() {
        // Returns null when no toast has been shown in this test.
        return ShadowToast.getTextOfLatestToast();
    }

    private static String tip() {
        // Favourite results are shown in a popup with a tip_text view rather than a toast, so this
        // reads the latest popup.
        return ((TextView) popup().getContentView().findViewById(R.id.tip_text)).getText().toString();
    }

    /** The case in the stand-in whose field has this value. */
    static JsonObject storedCase(ApiStandIn standIn, String field, String value) {
        // Scans the "cases" array in order and returns the first case whose field text equals the
        // value, or null when none matches.
        for (JsonElement e : standIn.data("cases").getAsJsonArray()) {
            // A case lacking the field makes get return null and this line throw, so the field
            // must be present on every stored case.
            if (value.equals(e.getAsJsonObject().get(field).getAsString())) return e.getAsJsonObject();
        }
        return null;
    }

    private boolean isFavourite(String userId, String caseId) {
        // Each entry of "case_favs" pairs a user_id with a case id; any matching pair counts as a
        // favourite.
        for (JsonElement e : standIn.data("case_favs").getAsJsonArray()) {
            JsonObject f = e.getAsJsonObject();
            if (userId.equals(f.get("user_id").getAsString()) && caseId.equals(f.get("id").getAsString())) return true;
        }
        return false;
    }

    /** Chooses a real small PNG in the gallery for the row (相册 → the picker's result) and waits for its upload. */
    private static File pickPhoto(Activity form, RecyclerView rows, int position, String name) throws Exception {
        // The file is written under the app cache directory, so its file Uri can be handed back as
        // the gallery result.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // An 8 by 6 image with one coloured pixel is enough for a valid, non-empty PNG whose bytes
        // can be compared after upload.
        BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
        image.setRGB(2, 3, 0xC1A15E);
        ImageIO.write(image, "png", photo);
        // Tapping the row's add control opens a chooser dialog, and the gallery entry in it starts
        // a GET_CONTENT intent.
        row(rows, position).findViewById(R.id.item_add).performClick();
        click(dialog(), "相册");
        // The gallery intent is read straight off the queue, not through started, because it has
        // no component to match.
        Intent gallery = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // Delivers the picked file as if the gallery had returned it; the form then uploads it on
        // its own.
        shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AddCasesActivity.AddCasesItemBean item = (AddCasesActivity.AddCasesItemBean) data(rows).get(position);
        // The row's image path fills in only when the upload answers, so waiting here lets later
        // steps rely on the path being set.
        Host.idleUntil("the photo upload", () -> item.getImg_path() != null && !item.getImg_path().isEmpty());
        return photo;
    }

    private byte[] stored(String key) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Fetches the key from the same base URL the app uploads to, so the test gets back the
        // bytes the app actually sent.
        try (InputStream in = new URL(standIn.baseUrl() + key).openStream()) {
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop; each chunk of up to 4096
            // bytes is appended in order.
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ C1 browse

    @Test
    public void caseCentreListsRealPhotosNewestFirstThenSortsAndSwitchesImageType() {
        // The grid first shows newest first; the expected names below are that order.
        CasesActivity cases = caseCentre();
        RecyclerView grid = cases.findViewById(R.id.recyclerView);
        assertEquals(Arrays.asList("现代简约两居", "北欧小餐厅", "轻奢主卧", "北欧风三居室", "深圳湾现代客厅", "新中式别墅"),
                column(grid, R.id.tv_name));
        // The first card, the newest case, carries a rating of 4.
        assertEquals(4f, ((ScaleRatingBar) row(grid, 0).findViewById(R.id.srb_score)).getRating(), 0.01);

        // The sort label opens a popup list; picking an entry reloads the grid and the label takes
        // the picked text.
        cases.findViewById(R.id.tv_sort).performClick();
        pickInPopup("最热案例");
        // The wait ends once the hottest case leads, and only then is the full order compared, so
        // a half-reloaded list is not compared.
        Host.idleUntil("the hottest first", () -> column(grid, R.id.tv_name).get(0).equals("新中式别墅"));
        assertEquals(Arrays.asList("新中式别墅", "深圳湾现代客厅", "北欧风三居室", "现代简约两居", "轻奢主卧", "北欧小餐厅"),
                column(grid, R.id.tv_name));
        assertEquals("最热案例", ((TextView) cases.findViewById(R.id.tv_sort)).getText().toString());

        // Choosing the rendering image type keeps the hottest-first order, drops the cases without
        // renderings and brings in "徐汇江景效果方案".
        cases.findViewById(R.id.tv_img_type).performClick();
        pickInPopup("效果图");
        Host.idleUntil("renderings", () -> column(grid, R.id.tv_name).contains("徐汇江景效果方案"));
        assertEquals(Arrays.asList("新中式别墅", "深圳湾现代客厅", "现代简约两居", "轻奢主卧", "徐汇江景效果方案"),
                column(grid, R.id.tv_name));

        // Only the label change is checked for the case-type filter, not the rows.
        cases.findViewById(R.id.tv_case_type).performClick();
        pickInPopup("整套案例");
        Host.idleUntil("the case type", () -> "整套案例".equals(((TextView) cases.findViewById(R.id.tv_case_type)).getText().toString()));
    }

    @Test
    public void attributeFilterNarrowsTheGridAndCountsTheChoice() {
        CasesActivity cases = caseCentre();
        RecyclerView grid = cases.findViewById(R.id.recyclerView);
        cases.findViewById(R.id.btn_filter).performClick();
        PopupWindow filter = popup();
        // The attribute list in the filter popup is filled by a request, so entries are awaited
        // before one is picked.
        Host.idleUntil("the attributes", () -> list(filter.getContentView()).getAdapter().getItemCount() > 4);
        pickInPopup("北欧");
        // The counter updates as soon as an attribute is ticked, before the popup is confirmed:
        // one choice gives "1".
        assertEquals("1", ((TextView) cases.findViewById(R.id.tv_filter_num)).getText().toString());
        filter.getContentView().findViewById(R.id.determine).performClick();
        // The grid reloads only after the determine button, and picking "北欧" leaves two cases.
        Host.idleUntil("the filtered grid", () -> data(grid).size() == 2);
        assertEquals(Arrays.asList("北欧小餐厅", "北欧风三居室"), column(grid, R.id.tv_name));
        assertEquals(View.VISIBLE, cases.findViewById(R.id.tv_filter_num).getVisibility());
    }

    @Test
    public void gridPagesOnScrollAndStartsOverOnReturn() {
        // With four rows a page and six stored cases, showing the grid needs two requests, and the
        // second page has only two rows.
        ApiServer.sPageSize = 4;
        Host.logIn("13800000001", "123456");
        ActivityController<CasesActivity> controller = Robolectric.buildActivity(CasesActivity.class).setup();
        RecyclerView grid = controller.get().findViewById(R.id.recyclerView);
        // four a page: showing the last row asks for page 2
        Host.idleUntil("two pages", () -> data(grid).size() == 6);
        assertEquals("新中式别墅", column(grid, R.id.tv_name).get(5));

        // Renames stored case 16, the newest, so a fresh first page is recognisable by its new
        // name.
        storedCase(standIn, "id", "16").addProperty("case_name", "现代简约两居（新）");
        // Pausing and resuming the activity makes the grid load again from page one.
        controller.pause().resume();
        Host.idleUntil("the reload", () -> column(grid, R.id.tv_name).get(0).equals("现代简约两居（新）"));
        List<String> names = column(grid, R.id.tv_name);
        // A set of the names equals the list size only when no row repeats, which shows the reload
        // replaced the rows instead of appending a second copy of the pages.
        assertEquals(names.toString(), names.size(), new HashSet<>(names).size());
    }

    // ------------------------------------------------------------------ C2 view, C3 favourite

    @Test
    public void caseDetailShowsItsDataAndTheProductsOfThePhotoShown() {
        CasesActivity cases = caseCentre();
        // Row 0 is the newest case, id 16, so the started intent must carry that id.
        row(cases.findViewById(R.id.recyclerView), 0).performClick();
        Intent intent = started(cases, CasesDetailActivity.class);
        assertEquals("16", intent.getStringExtra(CasesDetailActivity.CASES_ID));
        CasesDetailActivity detail = open(CasesDetailActivity.class, intent);
        TextView name = detail.findViewById(R.id.tv_name);
        Host.idleUntil("the case", () -> name.getText().length() > 0);
        assertEquals("现代简约两居", name.getText().toString());
        assertEquals(4f, ((ScaleRatingBar) detail.findViewById(R.id.sr_score)).getRating(), 0.01);
        assertFalse(detail.findViewById(R.id.iv_favorite).isSelected());
        RecyclerView rows = detail.findViewById(R.id.dtl_recyclerView);
        assertEquals(Arrays.asList("类型", "空间", "风格", "户型", "面积", "造价"), column(rows, R.id.tv_name));
        assertEquals(Arrays.asList("效果图、实景图", "客厅、书房", "现代", "两居室", "89㎡", "约25万"), column(rows, R.id.tv_value));
        // Opening the detail is expected to raise the stored click count of case 16 to 261.
        assertEquals(261, storedCase(standIn, "id", "16").get("click_num").getAsInt());
        View banner = detail.findViewById(R.id.banner);
        // The banner indicator "1/2" means case 16 has two photos and the first is shown.
        assertNotNull(text(banner, "1/2"));

        // Related products follow the photo on screen: the first photo links only SF-2002, which
        // opens product id "4".
        detail.findViewById(R.id.tv_related_product).performClick();
        RecyclerView products = list(popup().getContentView());
        assertEquals(Arrays.asList("SF-2002"), column(products, R.id.tv_name));
        row(products, 0).performClick();
        assertEquals("4", started(detail, ProductDetailActivity.class).getStringExtra("PRODUCT_ID"));
        popup().dismiss();
        // the second photo shows no product
        ((ViewPager) ((ViewGroup) banner).getChildAt(0)).setCurrentItem(1);
        // After switching the banner to the second photo, the same button finds no product and
        // only shows a toast.
        detail.findViewById(R.id.tv_related_product).performClick();
        assertEquals("无相关产品", toast());
    }

    @Test
    public void aCaseOpenedWithoutNetworkStillTakesTheFavourite() {
        Host.logIn("13800000001", "123456");
        // Network is turned off before the activity is built, so its first request already fails.
        Host.network(false);
        try {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), CasesDetailActivity.class);
            CasesDetailActivity detail = open(CasesDetailActivity.class, intent.putExtra(CasesDetailActivity.CASES_ID, "16"));
            // The condition is true at once, so this wait only lets whatever Host.idleUntil runs
            // before its first check go by.
            Host.idleUntil("the offline answer", () -> true);
            detail.findViewById(R.id.tv_related_product).performClick();
            assertEquals("无相关产品", toast());
            detail.findViewById(R.id.iv_favorite).performClick();
            Host.idleUntil("the queued favourite", () -> "没有网络，已添加到离线收藏".equals(toast()));
        } finally {
            // Network is restored in finally so a failing assertion does not leave later tests
            // offline.
            Host.network(true);
        }
    }

    @Test
    public void heartFavouritesFromTheGridAndUnfavouritesFromTheDetail() {
        CasesActivity cases = caseCentre();
        // Row 0 is case 16, and the logged-in user is id "1", as isFavourite checks below.
        View heart = row(cases.findViewById(R.id.recyclerView), 0).findViewById(R.id.iv_favorite);   // 现代简约两居, 16
        assertFalse(heart.isSelected());
        heart.performClick();
        Host.idleUntil("the favourite", heart::isSelected);
        // The heart's result is reported through the popup tip, not a toast.
        assertEquals("已收藏", tip());
        // The favourite must also be stored, not only shown as selected.
        assertTrue(isFavourite("1", "16"));

        // A new detail for the same case must load the selected heart from the server, since the
        // grid's state is not passed in the intent.
        CasesDetailActivity detail = open(CasesDetailActivity.class,
                new Intent(cases, CasesDetailActivity.class).putExtra(CasesDetailActivity.CASES_ID, "16"));
        View detailHeart = detail.findViewById(R.id.iv_favorite);
        // Waiting for the selected heart also waits for the case to load; tapping earlier would
        // act on an unloaded state.
        Host.idleUntil("the case", detailHeart::isSelected);
        detailHeart.performClick();
        Host.idleUntil("the unfavourite", () -> !detailHeart.isSelected());
        assertEquals("已取消收藏", tip());
        assertFalse(isFavourite("1", "16"));
    }

    // ------------------------------------------------------------------ C4, Q5 favourites; Q2 search

    @Test
    public void favouritesListAndSearchWithinThem() {
        CasesActivity cases = caseCentre();
        // Starts with two stored favourites of this user, in the order the test compares.
        cases.findViewById(R.id.iv_favorite).performClick();
        CasesFavoriteActivity favs = open(CasesFavoriteActivity.class, started(cases, CasesFavoriteActivity.class));
        RecyclerView grid = favs.findViewById(R.id.recyclerView);
        Host.idleUntil("the favourites", () -> data(grid).size() == 2);
        assertEquals(Arrays.asList("深圳湾现代客厅", "新中式别墅"), column(grid, R.id.tv_name));

        favs.findViewById(R.id.iv_search).performClick();
        EditText search = favs.findViewById(R.id.edt_search);
        // Typing and Enter both go to the same field; a search is sent only on Enter.
        type(search, "中式");
        pressEnter(search);
        Host.idleUntil("the search", () -> data(grid).size() == 1);
        assertEquals(Arrays.asList("新中式别墅"), column(grid, R.id.tv_name));
        type(search, "无此案例");
        pressEnter(search);
        Host.idleUntil("no match", () -> data(grid).isEmpty());

        // Back from search mode restores the title bar and reloads all favourites rather than
        // leaving the activity.
        favs.onBackPressed();
        Host.idleUntil("all favourites again", () -> data(grid).size() == 2);
        assertEquals(View.VISIBLE, favs.findViewById(R.id.layout_title).getVisibility());
        row(grid, 1).performClick();
        // Row 1 of the restored list is "新中式别墅", case id "13".
        assertEquals("13", started(favs, CasesDetailActivity.class).getStringExtra(CasesDetailActivity.CASES_ID));
    }

    @Test
    public void searchCasesKeepsTheTermInHistoryAndOpensACase() {
        CasesActivity cases = caseCentre();
        cases.findViewById(R.id.iv_search).performClick();
        Intent intent = started(cases, CasesSearchActivity.class);
        CasesSearchActivity search = open(CasesSearchActivity.class, intent);
        type(search.findViewById(R.id.edt_search), "北欧");
        pressEnter(search.findViewById(R.id.edt_search));
        RecyclerView results = search.findViewById(R.id.recyclerView);
        Host.idleUntil("the results", () -> data(results).size() == 2);
        assertEquals(Arrays.asList("北欧小餐厅", "北欧风三居室"), column(results, R.id.tv_name));
        row(results, 1).performClick();
        assertEquals("12", started(search, CasesDetailActivity.class).getStringExtra(CasesDetailActivity.CASES_ID));

        // Reopens search with the same intent, so the history saved by the first search must
        // survive the first activity.
        CasesSearchActivity again = open(CasesSearchActivity.class, intent);
        // Typing a prefix shows the matching history entries; "北" matches the saved "北欧".
        type(again.findViewById(R.id.edt_search), "北");
        RecyclerView history = again.findViewById(R.id.searchRv);
        assertEquals(Arrays.asList("北欧"), column(history, R.id.tv_value));
        row(history, 0).performClick();
        Host.idleUntil("the results", () -> data(again.findViewById(R.id.recyclerView)).size() == 2);
        // Choosing a history entry runs the search again and hides the history list.
        assertEquals(View.GONE, history.getVisibility());
    }

    // ------------------------------------------------------------------ C5 upload

    @Test
    public void uploadANewCaseWithPhotoProductAndAttributes() throws Exception {
        CasesActivity cases = caseCentre();
        cases.findViewById(R.id.iv_add_cases).performClick();
        AddCasesActivity2 form = open(AddCasesActivity2.class, started(cases, AddCasesActivity2.class));
        RecyclerView rows = form.findViewById(R.id.rendering_recyclerView);
        // The new form starts with one empty photo row.
        Host.idleUntil("the form", () -> data(rows).size() == 1);
        // Submit checks fields in order and stops at the first one missing: city, then photo, then
        // space attributes, shown as toasts.
        form.findViewById(R.id.submit).performClick();
        assertEquals("请选择所在城市", toast());

        // Province, city and district are picked one after another, each tap replacing the popup's
        // list, and the label shows only the district.
        form.findViewById(R.id.tv_city).performClick();
        Host.idleUntil("the provinces", () -> list(popup().getContentView()).getAdapter().getItemCount() > 0);
        pickInPopup("广东省");
        pickInPopup("深圳市");
        pickInPopup("南山区");
        assertEquals("南山区", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());
        // type is used for the name field so the focused-field logic sees it; the introduction
        // below needs only setText.
        type(form.findViewById(R.id.tv_cases_name), "蛇口海景客厅");
        form.findViewById(R.id.tv_cases_type).performClick();
        pickOption("实景图");
        ((EditText) form.findViewById(R.id.edt_case_introduction)).setText("海景客厅，北欧风。");
        form.findViewById(R.id.submit).performClick();
        assertEquals("请添加图片", toast());

        // After a photo is chosen, the form adds a new empty row, giving two rows.
        File photo = pickPhoto(form, rows, 0, "shekou.png");
        assertEquals(2, data(rows).size());

        row(rows, 0).findViewById(R.id.iv_add_number).performClick();
        Intent selectIntent = started(form, SelectProductActivity.class);
        SelectProductActivity select = open(SelectProductActivity.class, selectIntent);
        RecyclerView products = select.findViewById(R.id.recyclerView);
        // The product catalogue holds 12 entries before the search narrows it.
        Host.idleUntil("the catalogue", () -> data(products).size() == 12);
        select.findViewById(R.id.iv_search).performClick();
        type(select.findViewById(R.id.edt_search), "DC");
        // Advances the main looper clock by 800 ms so that search work posted with a delay can run
        // before the wait for results.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Host.idleUntil("the search", () -> data(products).size() == 2);
        rowWith(products, "DC-1001").performClick();
        // The two activities are built separately, so the picker's result is handed to the form by
        // hand, with the request intent it started.
        shadowOf(form).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // The picked product number goes into the photo row's number field.
        assertEquals("DC-1001", ((TextView) row(rows, 0).findViewById(R.id.edt_number)).getText().toString());

        form.findViewById(R.id.submit).performClick();
        assertEquals("请填写空间属性", toast());
        // Each attribute has its own tagged field in the row; tapping it opens the option dialog
        // for that attribute.
        for (String[] attr : new String[][]{{"202", "客厅"}, {"203", "北欧"}, {"204", "两居室"}}) {
            row(rows, 0).findViewWithTag("TAG_ATTR_VALUE_" + attr[0]).performClick();
            pickOption(attr[1]);
        }
        form.findViewById(R.id.submit).performClick();
        // The form finishes itself after a successful submit, so finishing marks that the request
        // was answered.
        Host.idleUntil("the case sent", form::isFinishing);
        assertEquals("请求成功", toast());

        JsonObject c = storedCase(standIn, "case_name", "蛇口海景客厅");
        assertEquals("1", c.get("user_id").getAsString());
        // The district picked above is stored as this city code.
        assertEquals("440305", c.get("city_code").getAsString());
        assertEquals("海景客厅，北欧风。", c.get("content").getAsString());
        JsonObject image = c.getAsJsonArray("case_img").get(0).getAsJsonObject();
        assertEquals("case/shekou.png", image.get("img_path").getAsString());
        // The stored attribute list holds the ids of the options picked for the image type and the
        // three space attributes, in the order shown.
        assertEquals("[\"2021\",\"2032\",\"2041\",\"2012\"]", image.get("attr_list").toString());
        assertEquals("[\"11\"]", image.get("product_ids").toString());
        // The stored file must have the same bytes as the picked PNG, which shows the real image,
        // not just a path, was uploaded.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), stored("case/shekou.png"));

        // it now shows in the case manager, under review
        RecyclerView mine = CaseManagerJobsTest.tab(open(CaseManagerActivity.class, new Intent(cases, CaseManagerActivity.class)), 0);
        // A freshly uploaded case appears in the first tab of the case manager with status "审核中".
        assertEquals("审核中", ((TextView) rowWith(mine, "蛇口海景客厅").findViewById(R.id.tv_status)).getText().toString());
    }

    @Test
    public void oldUploadFormSendsTheUploadedPhotoAndTheChosenOptions() throws Exception {
        CasesActivity cases = caseCentre();
        cases.findViewById(R.id.iv_upload).performClick();
        AddCasesActivity form = open(AddCasesActivity.class, started(cases, AddCasesActivity.class));
        RecyclerView rows = form.findViewById(R.id.rendering_recyclerView);
        // The old form starts with two photo rows.
        Host.idleUntil("the form", () -> data(rows).size() == 2);
        pickPhoto(form, rows, 0, "dropped.png");
        pickPhoto(form, rows, 1, "render.png");
        // deleting a photo takes its row out of the case
        row(rows, 0).findViewById(R.id.item_delete).performClick();
        // Each chosen photo adds a row, so deleting row 0 leaves three rows, and the "render.png"
        // photo moves up to row 0.
        assertEquals(3, data(rows).size());
        // The attribute is set on row 0, which now holds the second photo.
        row(rows, 0).findViewWithTag("TAG_ATTR_VALUE_202").performClick();
        pickOption("卧室");
        // a number picked while the typed one still has the focus is added to it
        type(row(rows, 0).findViewById(R.id.edt_number), "SF-1002");
        // The product picker is opened while the typed number field still has the focus.
        row(rows, 0).findViewById(R.id.iv_add_number).performClick();
        Intent selectIntent = started(form, SelectProductActivity.class);
        SelectProductActivity select = open(SelectProductActivity.class, selectIntent);
        RecyclerView products = select.findViewById(R.id.recyclerView);
        Host.idleUntil("the catalogue", () -> data(products).size() == 12);
        rowWith(products, "DC-1001").performClick();
        // The picked number is joined to the typed one with a comma, not put in its place, because
        // the field kept the focus.
        shadowOf(form).receiveResult(selectIntent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        assertEquals("SF-1002,DC-1001", ((TextView) row(rows, 0).findViewById(R.id.edt_number)).getText().toString());
        form.findViewById(R.id.submit).performClick();
        // With photo, attribute and products set, the missing case name is what blocks submit now.
        assertEquals("请输入案例名称", toast());

        type(form.findViewById(R.id.tv_cases_name), "北欧卧室效果");
        form.findViewById(R.id.submit).performClick();
        Host.idleUntil("the case sent", form::isFinishing);
        assertEquals("请求成功", toast());
        // Only rows with a photo are sent, so the deleted photo and the empty rows leave one
        // image.
        JsonArray images = storedCase(standIn, "case_name", "北欧卧室效果").getAsJsonArray("case_img");
        assertEquals(1, images.size());
        JsonObject image = images.get(0).getAsJsonObject();
        assertEquals("case/render.png", image.get("img_path").getAsString());
        assertEquals("[\"2011\",\"2022\"]", image.get("attr_list").toString());
        // The two numbers become product ids "2" and "11", in the order they were entered.
        assertEquals("[\"2\",\"11\"]", image.get("product_ids").toString());
    }
}
