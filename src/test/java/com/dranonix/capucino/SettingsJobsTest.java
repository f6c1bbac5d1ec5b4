/*
 * Robolectric tests for the settings jobs: caching list images while lists load, downloading the
 * catalogue images for offline use behind a progress popup, clearing the cache, sending feedback
 * with a photo and a voice note, and logging out. setUp mounts external storage, gives it free
 * space and empties both image folders, so every test starts with nothing cached. Helpers start
 * activities and drain the main looper, wait for the image cache thread or for HTTP replies, find
 * views by their text and confirm alert dialogs. Uploads are checked by asking the API server for
 * the uploaded key. Tests that turn the network off turn it back on in a finally block.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.dranonix.capucino.activity.cases.CasesActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.home.LoginActivity2;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.mine.SettingActivity;
import com.dranonix.capucino.activity.mine.SuggestionActivity;
import com.dranonix.capucino.activity.product.ProductActivity;
import com.dranonix.capucino.activity.product.ProductSearchActivity;
import com.dranonix.capucino.app.AppApplication;
import com.dranonix.capucino.app.Constants;
import com.dranonix.capucino.manager.ApiManager;
import com.dranonix.capucino.manager.CacheData;
import com.dranonix.capucino.manager.CacheManager;
import com.dranonix.capucino.manager.OOSManager;
import com.dranonix.capucino.model.CasesBean;
import com.dranonix.capucino.model.Products;
import com.dranonix.capucino.utils.RecorderUtil;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ql.bundle.utils.FileUtils;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * T1 auto-cache, T2 offline download, T3 clear the cache, T4 feedback, T5 log out. The device's
 * SD card, microphone and player are Robolectric's; the recorder's clock is the looper's.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.dranonix.capucino.utils")
public class SettingsJobsTest {

    /**
     * The API object from Host; tests edit its data(...) JSON before the app reads it, and read it
     * back to see what the app sent.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
        // Without a mounted state the app would find no SD card to cache to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The arguments are total, free and available blocks: half the card is free here. The
        // full-card test registers zero free blocks instead.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 50_000, 50_000);
        // Clearing both folders lets later asserts count files, or expect none, without leftovers
        // from earlier tests.
        FileUtils.deleteFilesInDir(Constants.SDCARD_PRODUCT_PATH);
        FileUtils.deleteFilesInDir(Constants.SDCARD_CASE_PATH);
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static Intent to(Class<?> type) {
        return new Intent(RuntimeEnvironment.getApplication(), type);
    }

    /** Logged in, Home started (it makes the SD card folders), and the settings screen open. */
    private static SettingActivity settings() {
        // Host.logIn returns the intent that opens Home for the logged-in user.
        start(HomeActivity.class, Host.logIn("13800000002", "123456"));
        SettingActivity settings = start(SettingActivity.class, to(SettingActivity.class));
        settle();
        return settings;
    }

    /** Runs the main looper until every HTTP call has answered and its callback has run. */
    private static void settle() {
        Host.idleUntil("the HTTP replies", () -> true); // idleUntil waits for the calls to settle
        // A second drain runs any work the HTTP callbacks posted to the main thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the image cache thread to finish what it was given. */
    private static void cacheDone() {
        AtomicBoolean done = new AtomicBoolean();
        // A handler runs its messages in order, so this marker runs only after everything queued
        // on the cache thread before it. Work queued after the marker is not waited for.
        CacheManager.getInstance().getBackgroundHandler().post(() -> done.set(true));
        Host.idleUntil("the image cache", done::get);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first TextView whose text equals text exactly; returns null if
     * none matches. Callers click the result at once, so a missing text fails the test there.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * The popup most recently shown anywhere in the application, as the application shadow records
     * it.
     */
    private static PopupWindow latestPopup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /**
     * Checks the latest alert's message before pressing its positive button, then drains the
     * looper so the button's work has run before the caller asserts.
     */
    private static void confirm(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sorted so the result does not depend on directory order; the folder is expected to exist.
     */
    private static String[] files(String dir) {
        String[] names = new File(dir).list();
        Arrays.sort(names);
        return names;
    }

    /** Each image the list shows is on the card under the name ApiManager.getImgPath finds. */
    private static void assertListImagesCached(Activity list, String dir) {
        // The list items are Products or CasesBean; any item that is not a Products is treated as
        // a CasesBean.
        BaseQuickAdapter<?, ?> adapter = (BaseQuickAdapter<?, ?>) ((RecyclerView) list.findViewById(R.id.recyclerView)).getAdapter();
        assertFalse(adapter.getData().isEmpty());
        for (Object item : adapter.getData()) {
            String key = item instanceof Products ? ((Products) item).getPreview() : ((CasesBean) item).getPreview();
            // Each '/' in the preview key becomes '_': a key "a/b.png" is expected at dir +
            // "a_b.png". The next asserts check the file has content and that getImgPath resolves
            // the key to that same path.
            String local = dir + key.replace("/", "_");
            assertTrue(local, new File(local).length() > 0);
            assertEquals(local, new ApiManager().getImgPath(key, dir));
        }
    }

    @Test
    public void autoCacheSavesTheListImagesWhereTheListsLookForThem() {
        SettingActivity settings = settings();
        CompoundButton autoCache = settings.findViewById(R.id.sb_auto_cache);
        // One click turns the switch on; the choice is kept in preferences under
        // sp_arg_auto_cache.
        autoCache.performClick();
        assertTrue(autoCache.isChecked());
        assertTrue(AppApplication.getInstance().getSpUtils().getBoolean("sp_arg_auto_cache", false));

        ProductActivity products = start(ProductActivity.class, to(ProductActivity.class));
        Host.idleUntil("the products", () -> ((RecyclerView) products.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        // The images are saved on the cache thread after the list loads, so the folder is checked
        // only once that thread has drained.
        cacheDone();
        assertListImagesCached(products, Constants.SDCARD_PRODUCT_PATH);

        CasesActivity cases = start(CasesActivity.class, to(CasesActivity.class));
        Host.idleUntil("the cases", () -> ((RecyclerView) cases.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        cacheDone();
        assertListImagesCached(cases, Constants.SDCARD_CASE_PATH);
    }

    @Test
    public void autoCacheStopsWhenTheCardIsFull() {
        // Auto cache is switched on through preferences directly, without the settings screen.
        AppApplication.getInstance().getSpUtils().putBoolean("sp_arg_auto_cache", true);
        // Zero free and available blocks, so the card reports no room.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100_000, 0, 0);
        start(HomeActivity.class, Host.logIn("13800000002", "123456"));
        ProductActivity products = start(ProductActivity.class, to(ProductActivity.class));
        Host.idleUntil("the products", () -> ((RecyclerView) products.findViewById(R.id.recyclerView)).getAdapter().getItemCount() > 0);
        cacheDone();
        // The toast is shown on the main thread, so the looper is drained after the cache thread
        // finishes.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("手机内存不够, 停止缓存", ShadowToast.getTextOfLatestToast());
        assertEquals(0, files(Constants.SDCARD_PRODUCT_PATH).length);
    }

    @Test
    public void downloadForOfflineFetchesTheCatalogueImagesWithProgress() {
        SettingActivity settings = settings();
        // The folders were emptied in setUp, so the case row starts as not cached.
        assertEquals("未缓存", text(settings, R.id.tv_cache_case));

        settings.findViewById(R.id.tv_cache_case).performClick();
        PopupWindow ask = latestPopup();
        assertEquals(Arrays.asList("数据更新", "前往更新", "暂不更新", "不再提示"), Host.visibleTexts(ask.getContentView()));
        // This button only dismisses the prompt; no download starts.
        ask.getContentView().findViewById(R.id.btn_see_record).performClick();
        assertFalse(ask.isShowing());

        settings.findViewById(R.id.tv_cache_case).performClick();
        // The same PopupWindow shows again on the second click, so the earlier reference to it is
        // reused.
        ask.getContentView().findViewById(R.id.btn_finish_customer).performClick();
        PopupWindow progress = latestPopup();
        assertTrue(progress.isShowing());
        // The progress popup closes when the download ends, which is the signal the wait uses.
        Host.idleUntil("the download", () -> !progress.isShowing());

        String[] cached = files(Constants.SDCARD_CASE_PATH);
        assertTrue(Arrays.asList(cached).contains("case_c13_1.png"));
        // The label counts every file in the case folder, so it must equal the number of files on
        // disk.
        assertEquals("已缓存：" + cached.length, text(settings, R.id.tv_cache_case));
        assertEquals(100f, ((DonutProgress) progress.getContentView().findViewById(R.id.donut_progress)).getProgress(), 0f);
        // Downloading cases leaves the product folder empty.
        assertEquals(0, files(Constants.SDCARD_PRODUCT_PATH).length);
    }

    @Test
    public void downloadWithNothingToFetchSaysSo() {
        // The served product list is emptied before the settings screen opens, so the product
        // download finds nothing to fetch.
        JsonArray products = standIn.data("products").getAsJsonArray();
        while (products.size() > 0) products.remove(0);
        SettingActivity settings = settings();
        settings.findViewById(R.id.tv_cache_produce).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_finish_customer).performClick();
        PopupWindow progress = latestPopup();
        // With nothing to fetch the download ends after the list reply: a toast, and the progress
        // popup closes.
        settle();
        assertEquals("没有缓存文件", ShadowToast.getTextOfLatestToast());
        assertFalse(progress.isShowing());
    }

    @Test
    public void downloadWithoutNetworkClosesTheProgress() {
        SettingActivity settings = settings();
        // Turned off after the settings screen has loaded, so only the download request meets the
        // dead network.
        Host.network(false);
        try {
            settings.findViewById(R.id.tv_cache_case).performClick();
            latestPopup().getContentView().findViewById(R.id.btn_finish_customer).performClick();
            PopupWindow progress = latestPopup();
            settle();
            assertFalse(progress.isShowing());
        } finally {
            // Restored even when an assert fails, so later tests are not left offline.
            Host.network(true);
        }
    }

    @Test
    public void theDownloadedCatalogueIsSearchedByNameWithoutNetwork() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.tv_cache_produce).performClick();
        latestPopup().getContentView().findViewById(R.id.btn_finish_customer).performClick();
        PopupWindow progress = latestPopup();
        // Waiting on the popup also ensures OkGo has stored the product list reply before it is
        // copied below.
        Host.idleUntil("the download", () -> !progress.isShowing());
        // OkGo's cache and the app's reader of it are singletons, which one test JVM may open on two files
        String key = CacheManager.getInstance().createProductListKey() + 1;
        // Copies OkGo's stored entry for the product list into the app's reader, so the offline
        // search reads what the download saved.
        CacheData.getInstance().replace(com.lzy.okgo.db.CacheManager.getInstance().get(key));

        Host.network(false);
        try {
            Activity search = start(ProductSearchActivity.class, to(ProductSearchActivity.class));
            EditText field = search.findViewById(R.id.edt_search);
            // Uses the typing helper from CaseJobsTest to fill the search field.
            CaseJobsTest.type(field, "北欧");
            // The Enter key submits the search.
            field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            BaseQuickAdapter<?, ?> found = (BaseQuickAdapter<?, ?>) ((RecyclerView) search.findViewById(R.id.recyclerView)).getAdapter();
            Host.idleUntil("the cached results", () -> !found.getData().isEmpty());
            List<String> numbers = new ArrayList<>();
            for (Object product : found.getData()) numbers.add(((Products) product).getModel_number());
            // Sorted because the result order is not checked; three cached products match "北欧".
            Collections.sort(numbers);
            assertEquals(Arrays.asList("BD-2002", "DC-1001", "SF-1002"), numbers);
        } finally {
            Host.network(true);
        }
    }

    @Test
    public void clearingTheCacheEmptiesTheImageFoldersAndShowsZero() throws IOException {
        File png = new File("stubs/standin/api/img/red.png");
        // One image goes into each folder before the settings screen opens, so it shows a size
        // other than 0KB and one product cached.
        Files.copy(png.toPath(), new File(Constants.SDCARD_PRODUCT_PATH, "product_p1.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.copy(png.toPath(), new File(Constants.SDCARD_CASE_PATH, "case_c11_1.png").toPath(), StandardCopyOption.REPLACE_EXISTING);
        SettingActivity settings = settings();
        assertNotEquals("0KB", text(settings, R.id.tv_cachae));
        assertEquals("已缓存：1", text(settings, R.id.tv_cache_produce));

        settings.findViewById(R.id.layout_cache).performClick();
        // Clearing asks first; only the positive button empties both folders and resets the
        // labels.
        confirm("确定清除缓存？");
        assertEquals("0KB", text(settings, R.id.tv_cachae));
        assertEquals("未缓存", text(settings, R.id.tv_cache_produce));
        assertEquals(0, files(Constants.SDCARD_PRODUCT_PATH).length);
        assertEquals(0, files(Constants.SDCARD_CASE_PATH).length);
    }

    @Test
    public void logOutClosesEveryScreenAndShowsLogin() {
        HomeActivity home = start(HomeActivity.class, Host.logIn("13800000002", "123456"));
        // Tapping the avatar on Home opens Mine, the same way a user reaches settings.
        home.findViewById(R.id.iv_head_img).performClick();
        MineActivity mine = start(MineActivity.class, Host.nextStarted(home));
        RecyclerView menu = mine.findViewById(R.id.recyclerView);
        // Rows must be laid out before withText can find the "设置" row.
        Host.layOut(menu, 8000);
        withText(menu, "设置").performClick();
        SettingActivity settings = start(SettingActivity.class, Host.nextStarted(mine));

        settings.findViewById(R.id.tv_out).performClick();
        confirm("确定退出登录？");
        Intent login = shadowOf(settings).getNextStartedActivity();
        assertEquals(LoginActivity2.class.getName(), login.getComponent().getClassName());
        // The login screen is started with FLAG_ACTIVITY_CLEAR_TOP, and Home, Mine and settings
        // are all finishing.
        assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(home.isFinishing() && mine.isFinishing() && settings.isFinishing());
    }

    /** The feedback screen, opened from the settings row. */
    private SuggestionActivity feedback() {
        // Uses the same logged-in user as the other settings tests, which the stored user_id below
        // depends on.
        SettingActivity settings = settings();
        settings.findViewById(R.id.layout_suggestion).performClick();
        return start(SuggestionActivity.class, shadowOf(settings).getNextStartedActivity());
    }

    /** Picks an image from the gallery as the system would hand it back; returns its file name. */
    private static String pickPhoto(SuggestionActivity screen) throws IOException {
        // Opens the photo source sheet; choosing "相册" starts a GET_CONTENT request for a result.
        screen.findViewById(R.id.iv_add_photo).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        withText(sheet.getWindow().getDecorView(), "相册").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        File image = new File(Environment.getExternalStorageDirectory(), "DCIM/lamp.png");
        image.getParentFile().mkdirs();
        Files.copy(new File("stubs/standin/api/img/red.png").toPath(), image.toPath(), StandardCopyOption.REPLACE_EXISTING);
        // Hands back RESULT_OK with a file Uri, as the gallery would, so the screen's result
        // handler takes the photo. The returned name, lamp.png, forms the upload key.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        return image.getName();
    }

    private boolean stored(String key) {
        try {
            // True only when a GET for the key answers 200; any IOException counts as not stored,
            // so idleUntil keeps polling.
            return ((HttpURLConnection) new URL(standIn.baseUrl() + key).openConnection()).getResponseCode() == 200;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads SuggestionActivity's private field named recorder through reflection, to learn which
     * file the recording goes to.
     */
    private static RecorderUtil recorder(SuggestionActivity screen) throws ReflectiveOperationException {
        Field field = SuggestionActivity.class.getDeclaredField("recorder");
        field.setAccessible(true);
        return (RecorderUtil) field.get(screen);
    }

    @Test
    public void feedbackWithAPhotoAndAVoiceNoteIsStored() throws Exception {
        SuggestionActivity screen = feedback();
        ((TextView) screen.findViewById(R.id.edt_suggestion)).setText("展厅灯光太暗");
        // The photo is expected under the feedback/ prefix with its original name.
        String photo = "feedback/" + pickPhoto(screen);
        // The picked photo appears as one item in the attachment list.
        assertEquals(1, ((RecyclerView) screen.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        Host.idleUntil("the photo upload", () -> stored(photo));

        // the microphone fills the file MediaRecorder was given; five seconds pass on the clock
        screen.findViewById(R.id.iv_start_record).performClick();
        String recording = recorder(screen).getFilePath();
        // A short AMR header is enough for the file to exist with content.
        Files.write(new File(recording).toPath(), "#!AMR\n".getBytes("US-ASCII"));
        // Advancing the looper clock five seconds is what the screen's recording timer measures,
        // hence the 00:05 shown below.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        screen.findViewById(R.id.iv_end_record).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.layout_see_record).getVisibility());
        assertEquals("00:05", text(screen, R.id.tv_play_time));
        String voice = "feedback/" + new File(recording).getName();
        Host.idleUntil("the voice upload", () -> stored(voice));

        // played back to its end
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(recording), new ShadowMediaPlayer.MediaInfo(5000, 0));
        CheckBox play = screen.findViewById(R.id.cb_play);
        play.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isChecked());
        // Six seconds is past the five-second end, so playback completes: the checkbox clears and
        // the bar reaches its maximum.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertFalse(play.isChecked());
        ProgressBar bar = screen.findViewById(R.id.progressbar_voice);
        assertEquals(bar.getMax(), bar.getProgress());

        // The menu item with id textview submits the feedback.
        shadowOf(screen).clickMenuItem(R.id.textview);
        Host.idleUntil("the feedback reply", screen::isFinishing);
        assertEquals("请求成功", ShadowToast.getTextOfLatestToast());
        JsonObject stored = standIn.data("feedback").getAsJsonArray().get(0).getAsJsonObject();
        // The server stores user_id "2" for the user logged in with 13800000002.
        assertEquals("2", stored.get("user_id").getAsString());
        assertEquals("展厅灯光太暗", stored.get("content").getAsString());
        JsonArray attached = new JsonParser().parse(stored.get("file_list").getAsString()).getAsJsonArray();
        // file_list arrives as a JSON string; the photo (type 1) comes before the voice note (type
        // 2).
        assertEquals("[{\"type\":\"1\",\"file_path\":\"" + photo + "\"},{\"type\":\"2\",\"file_path\":\"" + voice + "\"}]", attached.toString());
    }

    @Test
    public void closingFeedbackEndsItsPlayersTimer() {
        SettingActivity settings = settings();
        settings.findViewById(R.id.layout_suggestion).performClick();
        // Counted before the screen is built, so the increase after setup is the screen's own
        // timer.
        long before = timerThreads();
        ActivityController<SuggestionActivity> screen = Robolectric.buildActivity(SuggestionActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        assertTrue(timerThreads() > before);
        // Taking the screen through pause, stop and destroy should end its timer thread; the wait
        // checks the count returns to the earlier value.
        screen.pause().stop().destroy();
        Host.idleUntil("the timer thread to end", () -> timerThreads() == before);
    }

    private static long timerThreads() {
        // Counts live threads named with the "Timer-" prefix that java.util.Timer gives its
        // threads by default.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
    }

    @Test
    public void feedbackChecksTheTextTheRecordingAndTheUploads() throws Exception {
        SuggestionActivity screen = feedback();
        // Submitting with no text is refused with a toast.
        shadowOf(screen).clickMenuItem(R.id.textview);
        assertEquals("请填写反馈意见", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.iv_start_record).performClick();
        // Stopping the recording before any clock time passes gives the too-short toast.
        screen.findViewById(R.id.iv_end_record).performClick();
        assertEquals("录音过短，请重试", ShadowToast.getTextOfLatestToast());

        // a photo whose upload cannot reach the store holds the feedback back
        OOSManager.P_ENDPOINT = "http://127.0.0.1:1";
        ((TextView) screen.findViewById(R.id.edt_suggestion)).setText("展厅灯光太暗");
        // The photo's upload goes to port 1 on the loopback address and cannot connect, so the
        // attachment never gets a stored path.
        pickPhoto(screen);
        shadowOf(screen).clickMenuItem(R.id.textview);
        assertEquals("文件不能为空", ShadowToast.getTextOfLatestToast());
        // The screen stays open and the server holds no feedback.
        assertFalse(screen.isFinishing());
        assertEquals(0, standIn.data("feedback").getAsJsonArray().size());
    }
}
