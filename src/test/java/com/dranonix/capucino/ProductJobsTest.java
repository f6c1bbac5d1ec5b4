/*
 * Runs the product, catalogue, film, favourite, guide and search screens in Robolectric, each test
 * starting from a Home screen opened with the intent returned by Host.logIn. Screens are reached
 * by clicking a view, taking the intent it started from Host.nextStarted, checking its target
 * class and building it through controller, which also drains the main looper. Lists are measured
 * at 1080 pixels wide before their rows are read, so only laid-out rows count. Several tests edit
 * ApiStandIn's JSON data before a screen loads it and inspect it afterwards; film screens are kept
 * in films so the @After method can pause them.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.NestedScrollView;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonix.capucino.activity.ImageViewActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.about.CustomMediaPlayerAssertFolder;
import com.dranonix.capucino.activity.about.VideoPlayActivity;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.core.CoreProductActivity;
import com.dranonix.capucino.activity.img.HackyViewPager;
import com.dranonix.capucino.activity.product.GuideResultActivity;
import com.dranonix.capucino.activity.product.ProductActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.activity.product.ProductFavoriteActivity;
import com.dranonix.capucino.activity.product.ProductGuideActivity;
import com.dranonix.capucino.activity.product.ProductSearchActivity;
import com.dranonix.capucino.activity.product.RelatedCasesActivity;
import com.dranonix.capucino.manager.OfflineFavManager;
import com.dranonix.capucino.views.MyJzvdStd;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.jzvd.JZMediaManager;
import cn.jzvd.Jzvd;
import org.ql.bundle.utils.SpUtils;
import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P1-P6, Q1 and Q5: the product jobs, logged in as 林晓 (favourites: products 1, 5 and 9). */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {

    /**
     * Shared API whose data() JSON the tests edit before screens load and inspect after actions.
     */
    private ApiStandIn standIn;
    /**
     * A fresh Home screen per test, opened already logged in; catalogue() and film() start from
     * it.
     */
    private Activity home;
    /**
     * Controllers of every film screen opened by film(); they are paused after each test.
     */
    private final List<ActivityController<?>> films = new ArrayList<>();

    @Before
    public void setUp() {
        standIn = Host.standIn();
        home = start(Host.logIn("13800000001", "123456"));
    }

    // ------------------------------------------------------------------ helpers

    @After
    public void leaveThePlayer() {
        // the film screen's onPause releases the player and stops its progress timer
        for (ActivityController<?> film : films) film.pause();
    }

    /**
     * Builds the activity named by the intent's component and runs setup (create, start, resume),
     * then drains the main looper so work posted during startup has run before the test reads the
     * screen; an unknown class fails the test.
     */
    @SuppressWarnings("unchecked")
    private static ActivityController<? extends Activity> controller(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Activity start(Intent intent) {
        return controller(intent).get();
    }

    /** Clicks the view and returns the screen it starts. */
    private static Activity open(Activity from, View view, Class<?> expected) {
        // Clicks, takes the started intent, checks its target class and then builds it; a click
        // that starts another screen fails the assertion before anything is opened.
        view.performClick();
        Intent next = Host.nextStarted(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return start(next);
    }

    private static Activity open(Activity from, int id, Class<?> expected) {
        return open(from, from.findViewById(id), expected);
    }

    private static void layOutScreen(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // The whole window is laid out before scrolling or reading pager pages, since both depend
        // on measured sizes.
        Host.layOut(root, 1920);
    }

    private static void layOut(View view) {
        // Exactly 1080 wide and up to 20000 tall, so a long list lays out many rows at once; the
        // catalogue's 30 and 42 rows are counted this way.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static View item(RecyclerView recycler, int position) {
        layOut(recycler);
        // Returns the row for an adapter position; a position not laid out gives a null holder and
        // a NullPointerException.
        return recycler.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The texts of the given view in each laid-out row. */
    private static List<String> column(RecyclerView recycler, int id) {
        layOut(recycler);
        List<String> out = new ArrayList<>();
        // Walks laid-out children, not adapter items; rows without that view or not VISIBLE are
        // skipped.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView text = recycler.getChildAt(i).findViewById(id);
            if (text != null && recycler.getChildAt(i).getVisibility() == View.VISIBLE) out.add(text.getText().toString());
        }
        return out;
    }

    private static List<String> names(RecyclerView recycler) {
        return column(recycler, R.id.tv_name);
    }

    /** The row of the recycler whose view (id) shows the text. */
    private static View row(RecyclerView recycler, int id, String text) {
        // Returns the first laid-out row whose view shows exactly that text; otherwise fails,
        // listing the texts the column does show.
        layOut(recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            TextView view = recycler.getChildAt(i).findViewById(id);
            if (view != null && text.equals(view.getText().toString())) return recycler.getChildAt(i);
        }
        throw new AssertionError("no row " + text + " in " + column(recycler, id));
    }

    private static PopupWindow popup() {
        // The most recent popup window shown anywhere in the application, whichever screen opened
        // it.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String tip() {
        PopupWindow tip = popup();
        // null when no popup has been shown; a latest popup without tip_text would throw here.
        return tip == null ? null : ((TextView) tip.getContentView().findViewById(R.id.tip_text)).getText().toString();
    }

    /** Types into the field, which has the focus, and presses Enter. */
    private static void enter(EditText field, String text) {
        // Focus is set on the view and on the shadow activity, so the activity's getCurrentFocus
        // returns this field when Enter arrives.
        field.requestFocus();
        shadowOf((Activity) field.getContext()).setCurrentFocus(field);
        field.setText(text);
        // Both a down and an up key event for Enter are sent, as a key press produces.
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
    }

    private boolean faved(String productId) {
        // Scans product_favs in the API data; only entries of user "1" count, so another user's
        // favourites never match.
        for (JsonElement f : standIn.data("product_favs").getAsJsonArray()) {
            JsonObject o = f.getAsJsonObject();
            if ("1".equals(o.get("user_id").getAsString()) && productId.equals(o.get("id").getAsString())) return true;
        }
        return false;
    }

    private Activity catalogue() {
        // Home's iv_bg2 opens the catalogue; it is handed back once its grid shows at least one
        // name.
        Activity products = open(home, R.id.iv_bg2, ProductActivity.class);
        RecyclerView grid = products.findViewById(R.id.recyclerView);
        Host.idleUntil("the catalogue", () -> !names(grid).isEmpty());
        return products;
    }

    /**
     * Opens a product directly by id, without the catalogue, and waits for its name to load.
     */
    private static Activity detail(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        Activity detail = start(intent.putExtra(ProductDetailActivity.PRODUCT_ID, productId));
        Host.idleUntil("the product", () -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        return detail;
    }

    // ------------------------------------------------------------------ P1

    private VideoPlayActivity film(int tile) {
        // Home's iv_bg opens the core product screen, which has three film tiles.
        Activity core = open(home, R.id.iv_bg, CoreProductActivity.class);
        RecyclerView tiles = core.findViewById(R.id.rv_nb);
        assertEquals(3, tiles.getAdapter().getItemCount());
        item(tiles, tile).performClick();
        Intent next = Host.nextStarted(core);
        // Each tile passes its own position as ARG_POS, so tile 1 opens with ARG_POS 1.
        assertEquals(tile, next.getIntExtra(CoreProductActivity.ARG_POS, -1));
        ActivityController<? extends Activity> film = controller(next);
        // Kept so leaveThePlayer pauses this screen after the test.
        films.add(film);
        return (VideoPlayActivity) film.get();
    }

    @Test
    public void flagshipFilmPlaysTheBundledAsset() throws Exception {
        VideoPlayActivity video = film(1);
        MyJzvdStd player = video.findViewById(R.id.jz_video);
        video.findViewById(R.id.btn_play).performClick();
        // The player's current source is an AssetFileDescriptor; matching its start offset with
        // the bundled "video_zhaojiu.mp4" shows the same asset was chosen.
        AssetFileDescriptor asset = (AssetFileDescriptor) JZMediaManager.getCurrentUrl();
        assertEquals(video.getAssets().openFd("video_zhaojiu.mp4").getStartOffset(), asset.getStartOffset());
        // the device: the asset decodes, and the player's surface becomes available
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(asset.getFileDescriptor(), asset.getStartOffset(), asset.getLength()),
                new ShadowMediaPlayer.MediaInfo(5000, 0));
        // The surface callback is fired by hand with a 1920×1080 surface; the wait that follows
        // expects playback to start after it.
        JZMediaManager.textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(false), 1920, 1080);
        Host.idleUntil("the film to play", () -> player.currentState == Jzvd.CURRENT_STATE_PLAYING);
        assertTrue(((CustomMediaPlayerAssertFolder) JZMediaManager.instance().jzMediaInterface).isPlaying());
        // While playing, the play button is disabled, so a second tap cannot start the film again.
        assertFalse(video.findViewById(R.id.btn_play).isEnabled());
    }

    @Test
    public void eachFilmStartsOnItsOwnGesture() {
        VideoPlayActivity first = film(0);
        MyJzvdStd player = first.findViewById(R.id.jz_video);
        View button = first.findViewById(R.id.btn_play);
        // A plain click leaves film 0 idle; only the long click moves it to preparing.
        button.performClick();
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, player.currentState);
        button.performLongClick();
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, player.currentState);

        VideoPlayActivity third = film(2);
        MyJzvdStd player3 = third.findViewById(R.id.jz_video);
        View button3 = third.findViewById(R.id.btn_play);
        // For the third film a move from x 100 to 60 leaves it idle, while a move from 100 to 140
        // starts preparing.
        swipe(button3, 100, 60);
        assertEquals(Jzvd.CURRENT_STATE_NORMAL, player3.currentState);
        swipe(button3, 100, 140);
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, player3.currentState);
    }

    private static void swipe(View view, float fromX, float toX) {
        // Down, a move after 50 ms and up after 100 ms, all at y 10; the move and the up share the
        // target x.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    // ------------------------------------------------------------------ P2

    @Test
    public void browseTheCatalogueByCategorySortAndFilter() {
        Activity products = catalogue();
        RecyclerView grid = products.findViewById(R.id.recyclerView);
        // The grid shows 12 products at first.
        assertEquals(12, names(grid).size());
        assertEquals("DC-1002", names(grid).get(0)); // newest first

        TextView type = products.findViewById(R.id.tv_product_type);
        type.performClick();
        View pop = popup().getContentView();
        RecyclerView types = pop.findViewById(R.id.recyclerView);
        // The category popup loads its list; the wait requires at least three categories before
        // one is picked.
        Host.idleUntil("the categories", () -> types.getAdapter().getItemCount() >= 3);
        row(types, R.id.tv_product_name, "沙发系列").performClick();
        row(pop.findViewById(R.id.recyclerView_product), R.id.tv_product_name, "布艺沙发").performClick();
        // Picking a series and then a subtype shows both joined by "/".
        assertEquals("沙发系列/布艺沙发", type.getText().toString());
        Host.idleUntil("the fabric sofas", () -> names(grid).equals(Arrays.asList("SF-1002", "SF-1001")));

        products.findViewById(R.id.tv_sort).performClick();
        row(popup().getContentView().findViewById(R.id.recyclerView), R.id.value, "最热产品").performClick();
        // The most-viewed order swaps the two fabric sofas, so the category filter stays in force
        // after the sort changes.
        Host.idleUntil("the most viewed first", () -> names(grid).equals(Arrays.asList("SF-1001", "SF-1002")));
        assertEquals("最热产品", ((TextView) products.findViewById(R.id.tv_sort)).getText().toString());

        products.findViewById(R.id.btn_filter).performClick();
        View filter = popup().getContentView();
        RecyclerView attrs = filter.findViewById(R.id.recyclerView);
        TextView count = products.findViewById(R.id.tv_filter_num);
        Host.idleUntil("the attributes", () -> column(attrs, R.id.name).contains("北欧"));
        // Tapping the attribute's name view selects it; the counter reads "1" before the choice is
        // confirmed.
        row(attrs, R.id.name, "北欧").findViewById(R.id.name).performClick();
        assertEquals("1", count.getText().toString());
        filter.findViewById(R.id.determine).performClick();
        Host.idleUntil("the filtered sofas", () -> names(grid).equals(Collections.singletonList("SF-1002")));
        assertEquals(View.VISIBLE, count.getVisibility());
    }

    @Test
    public void singleChoiceAttributeMovesItsCheck() {
        Activity products = catalogue();
        RecyclerView grid = products.findViewById(R.id.recyclerView);
        products.findViewById(R.id.btn_filter).performClick();
        View filter = popup().getContentView();
        RecyclerView attrs = filter.findViewById(R.id.recyclerView);
        Host.idleUntil("the attributes", () -> column(attrs, R.id.name).contains("米白"));
        row(attrs, R.id.name, "灰色").findViewById(R.id.name).performClick(); // 颜色 is single choice
        row(attrs, R.id.name, "米白").findViewById(R.id.name).performClick();
        // In a single-choice group the newer pick is selected and the earlier one cleared, so the
        // counter stays at "1".
        assertTrue(row(attrs, R.id.name, "米白").findViewById(R.id.name).isSelected());
        assertFalse(row(attrs, R.id.name, "灰色").findViewById(R.id.name).isSelected());
        assertEquals("1", ((TextView) products.findViewById(R.id.tv_filter_num)).getText().toString());
        filter.findViewById(R.id.determine).performClick();
        Host.idleUntil("the off-white products", () -> names(grid).size() == 4);
        assertEquals(Arrays.asList("BD-2002", "DC-1001", "BD-1001", "SF-1002"), names(grid));
    }

    @Test
    public void scrollLoadsTheNextPageAndNewChoicesStartAgain() {
        JsonArray all = standIn.data("products").getAsJsonArray();
        // Adds 30 copies of the 12 products, cycling with i % 12, with ids "90" to "929", an older
        // create time and one click, for 42 products in all.
        for (int i = 0; i < 30; i++) {
            JsonObject p = all.get(i % 12).getAsJsonObject().deepCopy();
            p.addProperty("id", "9" + i);
            p.addProperty("model_number", "OLD-" + i);
            p.addProperty("create_time", "2023-01-01 10:00:00");
            p.addProperty("click_num", 1);
            all.add(p);
        }
        Activity products = catalogue();
        RecyclerView grid = products.findViewById(R.id.recyclerView);
        // Only 30 of the 42 rows appear on the first page.
        assertEquals(30, names(grid).size());
        NestedScrollView scroll = products.findViewById(R.id.scrollView);
        layOutScreen(products);
        // Scrolling far past the end needs the layout above; it loads the remaining 12 rows,
        // making 42.
        scroll.scrollTo(0, 100000);
        Host.idleUntil("the second page", () -> names(grid).size() == 42);

        products.findViewById(R.id.tv_sort).performClick();
        row(popup().getContentView().findViewById(R.id.recyclerView), R.id.value, "最热产品").performClick();
        // A new sort starts again from the first page: 30 rows, led by SF-2001.
        Host.idleUntil("the first page, most viewed first", () -> names(grid).size() == 30 && "SF-2001".equals(names(grid).get(0)));

        // A product with 9999 clicks must lead the most-viewed order once the list is refreshed.
        JsonObject added = all.get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", "99");
        added.addProperty("model_number", "NEW-1");
        added.addProperty("click_num", 9999);
        all.add(added);
        ((SwipeRefreshLayout.OnRefreshListener) products).onRefresh(); // pulled down
        // The refresh keeps the chosen sort and reloads only the first page, so NEW-1 leads and
        // there are still 30 rows.
        Host.idleUntil("the refreshed page", () -> "NEW-1".equals(names(grid).get(0)));
        assertEquals(30, names(grid).size());
    }

    // ------------------------------------------------------------------ P3

    @Test
    public void viewAProductAndItsRelatedCases() {
        Activity products = catalogue();
        RecyclerView grid = products.findViewById(R.id.recyclerView);
        Activity detail = open(products, row(grid, R.id.tv_name, "DT-1001"), ProductDetailActivity.class);
        Host.idleUntil("the product", () -> ((TextView) detail.findViewById(R.id.tv_name)).length() > 0);
        assertEquals("DT-1001", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.tv_type)).getText().toString().startsWith("岩板餐桌 "));
        assertTrue(Host.visibleTexts(detail.findViewById(R.id.banner)).contains("1/2")); // two photos
        RecyclerView params = detail.findViewById(R.id.dtl_recyclerView);
        assertEquals(3, column(params, R.id.tv_value).size());
        // The heart is already selected because DT-1001 is among the user's favourites.
        assertTrue(detail.findViewById(R.id.iv_favorite).isSelected());

        Activity related = open(detail, R.id.tv_related_cases, RelatedCasesActivity.class);
        RecyclerView cases = related.findViewById(R.id.RecyclerView);
        assertEquals(Arrays.asList("深圳湾现代客厅", "北欧小餐厅"), names(cases));
        row(cases, R.id.tv_name, "北欧小餐厅").performClick();
        Intent next = Host.nextStarted(related);
        assertEquals(CasesDetailActivity.class.getName(), next.getComponent().getClassName());
        // The case detail is started with its id under the literal key "CasesID".
        assertEquals("15", next.getStringExtra("CasesID"));
    }

    @Test
    public void productWithoutCasesSaysSo() {
        // Product "5" has no related cases; the related-cases screen still opens, and the toast
        // says so.
        Activity detail = detail("5");
        open(detail, R.id.tv_related_cases, RelatedCasesActivity.class);
        assertEquals("无相关案例", ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ P4

    @Test
    public void favouriteFromTheGridAndUnfavouriteFromTheDetail() {
        Activity products = catalogue();
        RecyclerView grid = products.findViewById(R.id.recyclerView);
        // SF-1002 starts unfavourited; tapping its heart adds product "2" to the API's favourites
        // and shows the "已收藏" tip.
        View heart = row(grid, R.id.tv_name, "SF-1002").findViewById(R.id.iv_favorite);
        assertFalse(heart.isSelected());
        heart.performClick();
        Host.idleUntil("the favourite", () -> "已收藏".equals(tip()));
        assertTrue(heart.isSelected());
        assertTrue(faved("2"));

        // Product "1" is already a favourite, so tapping its heart removes it.
        Activity detail = detail("1");
        detail.findViewById(R.id.iv_favorite).performClick();
        Host.idleUntil("the unfavourite", () -> "已取消收藏".equals(tip()));
        assertFalse(detail.findViewById(R.id.iv_favorite).isSelected());
        assertFalse(faved("1"));
    }

    @Test
    public void favouriteWithoutNetworkIsQueuedAndSentAtTheNextHomeStart() throws Exception {
        Activity detail = detail("2");
        // With the network off the tap is queued locally instead of sent, so the API has no "2"
        // yet.
        Host.network(false);
        detail.findViewById(R.id.iv_favorite).performClick();
        Host.idleUntil("the offline answer", () -> "没有网络，已添加到离线收藏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(faved("2"));
        assertEquals("[\"2\"]", storedQueue());
        Host.network(true);
        // A fresh HomeActivity with the network back on sends the queued favourite.
        Robolectric.buildActivity(HomeActivity.class).setup();
        Host.idleUntil("the queued favourite", () -> faved("2"));
        // a cold start reads the stored queue: the favourite sent is not sent (toggled) again
        assertEquals("[]", storedQueue());
    }

    @Test
    public void aFavouriteQueuedOfflineStaysWithItsUser() throws Exception {
        Activity detail = detail("2");
        Host.network(false);
        detail.findViewById(R.id.iv_favorite).performClick();
        Host.idleUntil("the offline answer", () -> "没有网络，已添加到离线收藏".equals(ShadowToast.getTextOfLatestToast()));
        Host.network(true);
        // Logs in as a second user, whose offline favourite of product "3" is queued separately.
        Host.logIn("13800000002", "123456");
        Activity other = detail("3");
        Host.network(false);
        // Clears toasts so the wait below cannot be met by the first user's identical toast.
        ShadowToast.reset();
        other.findViewById(R.id.iv_favorite).performClick();
        Host.idleUntil("the offline answer", () -> "没有网络，已添加到离线收藏".equals(ShadowToast.getTextOfLatestToast()));
        Host.network(true);
        // Only "3" is read back here, not the "2" queued under the first login.
        assertEquals("[\"3\"]", storedQueue());
    }

    @Test
    public void aProductThatDidNotLoadLeavesItsButtonsIdle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
        // Product "999" does not load; any toast marks the refusal, and tapping favourite, share
        // and related cases afterwards must leave the screen open.
        Activity detail = start(intent.putExtra(ProductDetailActivity.PRODUCT_ID, "999"));
        Host.idleUntil("the refusal", () -> ShadowToast.getTextOfLatestToast() != null);
        for (int id : new int[]{R.id.iv_favorite, R.id.iv_share, R.id.tv_related_cases}) {
            detail.findViewById(id).performClick();
        }
        Host.idleUntil("no call in flight", () -> true);
        assertFalse(detail.isFinishing());
    }

    /** The product queue as OfflineFavManager stored it for the next cold start. */
    private static String storedQueue() throws ReflectiveOperationException {
        OfflineFavManager manager = OfflineFavManager.getInstance();
        // The queue is read through OfflineFavManager's private spUtils field and getKey method by
        // reflection; "" is returned when nothing is stored under that key.
        Field prefs = OfflineFavManager.class.getDeclaredField("spUtils");
        Method key = OfflineFavManager.class.getDeclaredMethod("getKey", String.class);
        prefs.setAccessible(true);
        key.setAccessible(true);
        return ((SpUtils) prefs.get(manager)).getString((String) key.invoke(manager, OfflineFavManager.PRODUCT_KEY), "");
    }

    // ------------------------------------------------------------------ P5, Q5

    @Test
    public void myFavouritesOpenTheirProduct() {
        // The catalogue's heart button opens the user's favourites, three products in this order.
        Activity favourites = open(catalogue(), R.id.iv_favorite, ProductFavoriteActivity.class);
        RecyclerView grid = favourites.findViewById(R.id.recyclerView);
        Host.idleUntil("the favourites", () -> names(grid).size() == 3);
        assertEquals(Arrays.asList("SF-1001", "BD-1001", "DT-1001"), names(grid));
        row(grid, R.id.tv_name, "BD-1001").performClick();
        Intent next = Host.nextStarted(favourites);
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        // BD-1001 opens product "5".
        assertEquals("5", next.getStringExtra(ProductDetailActivity.PRODUCT_ID));
    }

    @Test
    public void searchWithinMyFavourites() {
        Activity favourites = open(catalogue(), R.id.iv_favorite, ProductFavoriteActivity.class);
        RecyclerView grid = favourites.findViewById(R.id.recyclerView);
        Host.idleUntil("the favourites", () -> names(grid).size() == 3);
        // The search icon shows the search bar inside the favourites screen instead of opening
        // another screen.
        favourites.findViewById(R.id.iv_search).performClick();
        assertEquals(View.VISIBLE, favourites.findViewById(R.id.layout_search).getVisibility());
        EditText field = favourites.findViewById(R.id.edt_search);
        enter(field, "床");
        Host.idleUntil("the beds", () -> names(grid).equals(Collections.singletonList("BD-1001")));
        enter(field, "衣柜");
        // A term matching no favourite empties the grid.
        Host.idleUntil("no match", () -> names(grid).isEmpty());
        // Back first closes the search bar, restoring all three favourites, and does not leave the
        // screen.
        favourites.onBackPressed();
        assertEquals(View.GONE, favourites.findViewById(R.id.layout_search).getVisibility());
        Host.idleUntil("all favourites again", () -> names(grid).size() == 3);
    }

    // ------------------------------------------------------------------ P6

    @Test
    public void shoppingGuideRecommendsProducts() {
        Activity guide = open(catalogue(), R.id.iv_guide, ProductGuideActivity.class);
        HackyViewPager pager = guide.findViewById(R.id.vPager);
        // The guide shows three questions, one per pager page.
        Host.idleUntil("the questions", () -> pager.getAdapter().getCount() == 3);
        layOutScreen(guide);
        answer(pager, 0, 1); // 北欧
        pager.setCurrentItem(1); // the second question is left unanswered
        pager.setCurrentItem(2);
        answer(pager, 2, 1); // 米白
        View ok = guide.findViewById(R.id.btn_ok);
        assertEquals(View.VISIBLE, ok.getVisibility());
        Activity result = open(guide, ok, GuideResultActivity.class);
        // The chosen answers are sent as ids each followed by a comma; the skipped second question
        // adds nothing.
        assertEquals("102,122,", result.getIntent().getStringExtra(ProductGuideActivity.ARG_ATTR));
        RecyclerView grid = result.findViewById(R.id.recyclerView);
        Host.idleUntil("the recommendations", () -> !names(grid).isEmpty());
        // Only the first three recommendations are compared; DC-1001 opens product "11".
        assertEquals(Arrays.asList("SF-1002", "DC-1001", "BD-2002"), names(grid).subList(0, 3));
        row(grid, R.id.tv_name, "DC-1001").performClick();
        assertEquals("11", Host.nextStarted(result).getStringExtra(ProductDetailActivity.PRODUCT_ID));
    }

    @Test
    public void aGuideOfOneQuestionCanBeFinished() {
        JsonArray questions = standIn.data("guide").getAsJsonArray();
        while (questions.size() > 1) questions.remove(1);
        Activity guide = open(catalogue(), R.id.iv_guide, ProductGuideActivity.class);
        HackyViewPager pager = guide.findViewById(R.id.vPager);
        Host.idleUntil("the question", () -> pager.getAdapter().getCount() == 1);
        assertEquals(View.VISIBLE, guide.findViewById(R.id.btn_ok).getVisibility());
    }

    /**
     * The pager holds several pages as children; the page is found by its tv_count1 text, the
     * number padded with one zero, so page 2 matches "03".
     */
    private static void answer(HackyViewPager pager, int page, int choice) {
        pager.setCurrentItem(page);
        layOutScreen((Activity) pager.getContext());
        RecyclerView answers = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View child = pager.getChildAt(i);
            RecyclerView rv = child.findViewById(R.id.rv_guide);
            TextView count = child.findViewById(R.id.tv_count1);
            if (rv != null && ("0" + (page + 1)).equals(count.getText().toString())) answers = rv;
        }
        // If no page matched, answers stays null and item throws.
        item(answers, choice).performClick();
    }

    // ------------------------------------------------------------------ Q1

    @Test
    public void searchProductsWithHistory() {
        Activity products = catalogue();
        Activity search = open(products, R.id.iv_search, ProductSearchActivity.class);
        EditText field = search.findViewById(R.id.edt_search);
        enter(field, "沙发");
        RecyclerView grid = search.findViewById(R.id.recyclerView);
        // Searching "沙发" finds four products; SF-2001 opens an image screen whose "查看整套产品" link
        // leads to product "3".
        Host.idleUntil("the sofas", () -> names(grid).size() == 4);
        Activity image = open(search, row(grid, R.id.tv_name, "SF-2001"), ImageViewActivity.class);
        TextView all = image.findViewById(R.id.tv_look_all);
        assertEquals("查看整套产品", all.getText().toString());
        all.performClick();
        Intent next = Host.nextStarted(image);
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("3", next.getStringExtra(ProductDetailActivity.PRODUCT_ID));

        // A second search screen opened from the catalogue shows the earlier term as history.
        Activity again = open(products, R.id.iv_search, ProductSearchActivity.class);
        EditText field2 = again.findViewById(R.id.edt_search);
        field2.requestFocus();
        shadowOf(again).setCurrentFocus(field2);
        // Typing "沙" without Enter shows history entries; "沙发" is the only one.
        field2.setText("沙");
        RecyclerView history = again.findViewById(R.id.searchRv);
        assertEquals(Collections.singletonList("沙发"), column(history, R.id.tv_value));
        item(history, 0).performClick();
        RecyclerView grid2 = again.findViewById(R.id.recyclerView);
        Host.idleUntil("the sofas again", () -> names(grid2).size() == 4);
        // Tapping a history entry runs that search again and hides the history list.
        assertEquals(View.GONE, history.getVisibility());
    }
}
