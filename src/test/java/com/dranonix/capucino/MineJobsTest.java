/*
 * Drives the Mine screen in Robolectric: each test logs in with a phone number, opens Home, taps
 * its avatar, opens the MineActivity that tap starts and waits for the profile name to appear.
 * Tests then read the card texts and menu rows, open the favourites screen, or walk an avatar
 * change through the gallery intent, the uCrop screen and ImagePreviewActivity. No activity hands
 * its result back to Mine by itself here, so each result is passed to Mine by hand with
 * receiveResult. The ApiStandIn taken in setUp is read afterwards to check what the app uploaded
 * and stored.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.home.HomeActivity;
import com.dranonix.capucino.activity.mine.CollectActivity;
import com.dranonix.capucino.activity.mine.ImagePreviewActivity;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.manager.UserManager;
import com.bumptech.glide.request.Request;
import com.yalantis.ucrop.UCropActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** M1 profile card, M2 avatar, M10 favourites. */
@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {

    /**
     * The API the app talks to during a test; its baseUrl builds expected addresses and
     * data("users") shows what the app wrote.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        // Fetched again before every test from Host, so each test reads the instance its screens
        // use.
        standIn = Host.standIn();
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return CustomerJobsTest.open(type, intent);
    }

    private static RecyclerView.ViewHolder row(RecyclerView list, int position) {
        return CustomerJobsTest.row(list, position);
    }

    /**
     * One string per adapter item: the row's visible texts joined by a space, so a row showing
     * "进店记录" and "›" gives "进店记录 ›", and a row with no visible text gives "", as the separator
     * entries in the expected menu show.
     */
    private static List<String> rows(RecyclerView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) out.add(String.join(" ", Host.visibleTexts(row(list, i).itemView)));
        return out;
    }

    /**
     * Throws if the id is missing or is not a TextView, so a wrong id fails the test instead of
     * yielding an empty string.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Mine, opened from Home's avatar by a logged-in user, with its profile loaded. */
    private static MineActivity mine(String phone) {
        // Every account here uses the password "123456"; the intent Host.logIn returns is the one
        // that opens Home.
        Activity home = open(HomeActivity.class, Host.logIn(phone, "123456"));
        home.findViewById(R.id.iv_head_img).performClick();
        MineActivity mine = open(MineActivity.class, Host.nextStarted(home));
        // The name stays empty until the profile answer is applied, so every test that reads the
        // card depends on this wait.
        Host.idleUntil("the profile", () -> text(mine, R.id.tv_name).length() > 0);
        return mine;
    }

    @Test
    public void profileCardOfAShopManager() {
        MineActivity mine = mine("13800000001");
        // The unread badge is filled separately from the name, so it gets a wait of its own before
        // the other fields are checked.
        Host.idleUntil("the unread count", () -> text(mine, R.id.tv_message_num).equals("2"));
        assertEquals("林晓", text(mine, R.id.tv_name));
        assertEquals("深圳旗舰店 店长", text(mine, R.id.tv_role));
        assertEquals("1280", text(mine, R.id.tv_integral));
        assertEquals("1", text(mine, R.id.tv_rank));
        // Eleven rows, in order: the "" entries are rows with no visible text; a salesperson's
        // list differs, lacking "员工管理 ›".
        assertEquals(Arrays.asList("进店记录 ›", "客户管理 ›", "案例管理 ›", "", "个人收藏 ›", "积分排行 ›", "热度排行 ›", "",
                "员工管理 ›", "设置 ›", ""), rows(mine.findViewById(R.id.recyclerView)));
        mine.findViewById(R.id.tv_rule).performClick();
        // The rule link starts a screen whose "param_url" extra is the API base address plus
        // "smi/Jifen_front".
        assertEquals(standIn.baseUrl() + "smi/Jifen_front", Host.nextStarted(mine).getStringExtra("param_url"));
    }

    @Test
    public void aSalespersonWithNoUnreadMessagesSeesNoBadgeAndNoStaffRow() {
        MineActivity mine = mine("13800000003");
        assertEquals("王磊", text(mine, R.id.tv_name));
        // With no unread messages the badge is hidden as GONE rather than showing "0"; the wait
        // covers the time before that answer is applied.
        Host.idleUntil("the unread count", () -> mine.findViewById(R.id.tv_message_num).getVisibility() == View.GONE);
        List<String> menu = rows(mine.findViewById(R.id.recyclerView));
        assertTrue(menu.contains("客户管理 ›"));
        assertFalse(menu.contains("员工管理 ›"));
    }

    /**
     * Depth-first search for the first TextView whose text equals the given text exactly; returns
     * null if none matches, and the callers then fail on performClick.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Avatar → 相册; the gallery answers with a red 300×200 PNG written here, the crop screen crops
     * it; returns the preview screen it leads to.
     */
    private static ImagePreviewActivity pickAndCrop(MineActivity mine) throws IOException {
        mine.findViewById(R.id.riv_mine_img).performClick();
        // The avatar tap opens a dialog; its "相册" entry is located by its text.
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "相册").performClick();
        // The gallery is started for a result with ACTION_GET_CONTENT; this intent is needed later
        // to route the answer back.
        Intent gallery = shadowOf(mine).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        // A real 300×200 PNG is written to the cache directory so the file Uri handed back points
        // at an image uCrop can decode.
        File photo = new File(mine.getCacheDir(), "gallery.png");
        Bitmap red = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            red.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the gallery request as if the user picked that file.
        shadowOf(mine).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        // Mine reacts by starting uCrop for a result; that intent is opened as a real
        // UCropActivity and cropped with "完成".
        Intent cropIntent = shadowOf(mine).getNextStartedActivityForResult().intent;
        UCropActivity crop = open(UCropActivity.class, cropIntent);
        findText(crop.getWindow().getDecorView(), "完成").performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        // The crop must report RESULT_OK; its result intent is passed to Mine, which then starts
        // the preview for a result.
        shadowOf(mine).receiveResult(cropIntent, Activity.RESULT_OK, shadowOf(crop).getResultIntent());
        return open(ImagePreviewActivity.class, shadowOf(mine).getNextStartedActivityForResult().intent);
    }

    /** Whether Glide has finished loading this image address into the view. */
    private static boolean shows(ImageView view, String url) {
        // Glide keeps its Request as the view's tag; no tag, another object or an unfinished
        // request all count as not showing.
        Object request = view.getTag();
        if (!(request instanceof Request) || !((Request) request).isComplete()) return false;
        try {
            // The loaded address is read from the request's private "model" field by reflection;
            // if that field is absent the test fails with an AssertionError.
            Field model = request.getClass().getDeclaredField("model");
            model.setAccessible(true);
            return url.equals(model.get(request));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void changeMyAvatarFromTheGallery() throws IOException {
        MineActivity mine = mine("13800000001");
        ImagePreviewActivity preview = pickAndCrop(mine);
        // Tapping save ends the preview; its result code and data are then passed to Mine, which
        // starts the upload.
        shadowOf(preview).clickMenuItem(R.id.add_save);
        shadowOf(mine).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The "请求成功" toast is taken as the sign that the upload and the editHeadImg call have both
        // finished.
        Host.idleUntil("the upload and editHeadImg", () -> "请求成功".equals(ShadowToast.getTextOfLatestToast()));

        // The first user in the API data is the account logged in with 13800000001; its key must
        // look like "headimg/42.jpg".
        String key = standIn.data("users").getAsJsonArray().get(0).getAsJsonObject().get("headimg").getAsString();
        assertTrue(key, key.matches("headimg/\\d+\\.jpg"));
        assertEquals(key, UserManager.getInstance().getUserInfo().getHeadimg());
        // the stand-in holds the cropped square JPEG under that key
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Only the image bounds are decoded, enough to check the size without loading pixels.
        bounds.inJustDecodeBounds = true;
        try (InputStream in = new URL(standIn.baseUrl() + key).openStream()) {
            BitmapFactory.decodeStream(in, null, bounds);
        }
        assertTrue(bounds.outWidth > 0);
        // The 300×200 source comes back with equal width and height, showing the cropped square
        // was uploaded and not the original.
        assertEquals(bounds.outWidth, bounds.outHeight);
        // and Mine's avatar and the drawer's show it
        for (int id : new int[]{R.id.riv_mine_img, R.id.iv_user_phone}) {
            ImageView avatar = mine.findViewById(id);
            Host.idleUntil("the new avatar", () -> shows(avatar, standIn.baseUrl() + key));
        }
    }

    @Test
    public void leavingThePreviewUploadsNothing() throws IOException {
        MineActivity mine = mine("13800000001");
        ImagePreviewActivity preview = pickAndCrop(mine);
        // Leaving the preview by back; its result is passed to Mine as the save path is, but
        // carries no file.
        preview.onBackPressed();
        shadowOf(mine).receiveResult(preview.getIntent(), shadowOf(preview).getResultCode(), shadowOf(preview).getResultIntent());
        // The toast is read before idling: Mine reports "文件不存在" straight away.
        assertEquals("文件不存在", ShadowToast.getTextOfLatestToast());
        // Draining the main looper lets any queued work run, so the unchanged "headimg/u1.png"
        // shows no upload happened.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("headimg/u1.png", standIn.data("users").getAsJsonArray().get(0).getAsJsonObject().get("headimg").getAsString());
    }

    @Test
    public void seeAllMyFavourites() {
        MineActivity mine = mine("13800000001");
        // Position 4 is the fifth menu row, "个人收藏", as in the shop manager's expected menu.
        View row = row(mine.findViewById(R.id.recyclerView), 4).itemView;
        assertEquals(Arrays.asList("个人收藏", "›"), Host.visibleTexts(row));
        row.performClick();
        CollectActivity collect = open(CollectActivity.class, Host.nextStarted(mine));
        // Both fragments' views already exist once CollectActivity is open, so their lists can be
        // fetched before any data arrives.
        RecyclerView products = collect.productRCFragment.getView().findViewById(R.id.recyclerView);
        RecyclerView cases = collect.caseRCFragment.getView().findViewById(R.id.recyclerView);
        // Products and cases load independently; the wait needs both non-empty before either list
        // is compared.
        Host.idleUntil("the favourites", () -> products.getAdapter().getItemCount() > 0 && cases.getAdapter().getItemCount() > 0);
        assertEquals("个人收藏", text(collect, R.id.tv_title));
        assertEquals(Arrays.asList("SF-1001 云朵布艺沙发", "BD-1001 云感软床", "DT-1001 岩板餐桌"), rows(products));
        assertEquals(Arrays.asList("深圳湾现代客厅", "新中式别墅"), rows(cases));

        // The second product row, "BD-1001", opens product "5" and the second case row opens case
        // "13".
        row(products, 1).itemView.performClick();
        Intent product = shadowOf(collect).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        assertEquals("5", product.getStringExtra("PRODUCT_ID"));
        row(cases, 1).itemView.performClick();
        Intent aCase = shadowOf(collect).getNextStartedActivity();
        assertEquals(CasesDetailActivity.class.getName(), aCase.getComponent().getClassName());
        assertEquals("13", aCase.getStringExtra(CasesDetailActivity.CASES_ID));
    }
}
