/*
 * Drives the app's brand, training and share screens under Robolectric against data served by
 * standIn, with a user logged in before each test. Navigation is checked, not performed: a
 * screen's started Intent is taken from Host.nextStarted, and start() asserts its target and
 * builds that Activity from it. WeChat exists only at the package level. installWeChat registers a
 * package carrying the signature the SDK checks, sentToWeChat reads back the Intent the SDK sends,
 * and weChatAnswer builds the reply WXEntryActivity receives. The helpers feed each other in that
 * order within a share test.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dranonix.capucino.activity.DemoActivity;
import com.dranonix.capucino.activity.ShareActivity;
import com.dranonix.capucino.activity.about.AboutActivity;
import com.dranonix.capucino.activity.about.BrandDynamicActivity;
import com.dranonix.capucino.activity.about.BrandHonorActivity;
import com.dranonix.capucino.activity.about.BrandStoryActivity;
import com.dranonix.capucino.activity.about.BrandVideoActivity;
import com.dranonix.capucino.activity.about.PermissionActivity;
import com.dranonix.capucino.activity.about.VideoActivity;
import com.dranonix.capucino.activity.about.VideoPlayActivity;
import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.activity.train365.Train365Activity;
import com.dranonix.capucino.model.BrandDtlBean;
import com.dranonix.capucino.model.BrandItem;
import com.dranonix.capucino.wxapi.WXEntryActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;

import cn.jzvd.Jzvd;
import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * B1-B7 the brand pages, videos, training and the official account; SH1-SH3 sharing a product or a
 * case from its detail screen: WeChat, the share link, the QR code saved to the album.
 */
@RunWith(RobolectricTestRunner.class)
public class BrandShareJobsTest {

    /**
     * The package the SDK looks for and the one its outgoing Intent targets.
     */
    private static final String WECHAT = "com.tencent.mm";

    private ApiStandIn standIn;
    private Application app;

    @Before
    public void setUp() {
        // Every test starts logged in; the share records later expect user_id "2".
        standIn = Host.standIn();
        app = RuntimeEnvironment.getApplication();
        Host.logIn("13800000002", "123456");
    }

    // ------------------------------------------------------------------ helpers

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // Checks the Intent's target first, so a wrong navigation fails here with both class names
        // instead of building the wrong screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The list once the reply has filled it with n rows, after a layout pass. */
    private static RecyclerView rows(Activity a, int id, int n) {
        RecyclerView list = a.findViewById(id);
        // The adapter fills only when the reply arrives, so this waits for exactly n items and
        // then lays the list out so each row has a view holder.
        Host.idleUntil(n + " rows", () -> list.getAdapter().getItemCount() == n);
        Host.layOut(list, 20000);
        return list;
    }

    private static void click(RecyclerView list, int position) {
        // Relies on rows() having laid the list out; an unbound position has no view holder.
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The screen the hub opens for its row at this position. */
    private Intent channel(int position) {
        // Each call builds a new hub, waits for its four rows and returns the Intent the clicked
        // row starts.
        Activity hub = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        click(rows(hub, R.id.rv_about, 4), position);
        return Host.nextStarted(hub);
    }

    private static void waitToast(String text) {
        // The toast follows a reply or a click handler on the looper, so this waits instead of
        // reading it at once.
        Host.idleUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat on the phone, as the SDK checks it: the package com.tencent.mm signed with WeChat's certificate. */
    private void installWeChat() throws Exception {
        // Reads the certificate the SDK expects from the SDK's own class by reflection, so the
        // installed package passes its check without the test holding the value.
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        // Before this call the SDK finds no WeChat package, and the screens show their
        // not-installed toast.
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    /** The request the SDK hands to WeChat, read back with the SDK's own class. */
    private static SendMessageToWX.Req sentToWeChat() {
        Intent[] sent = new Intent[1];
        Host.idleUntil("the request to WeChat", () -> {
            // Drains the started activities, skipping the app's own, until one targets the WeChat
            // package; the one-element array lets the lambda hand that Intent out.
            while ((sent[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (sent[0].getComponent() != null && WECHAT.equals(sent[0].getComponent().getPackageName())) return true;
            }
            return false;
        });
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Rebuilds the request with the SDK's own fromBundle, so the scene, media and title are
        // checked as WeChat would read them.
        req.fromBundle(sent[0].getExtras());
        return req;
    }

    /** WeChat's answer to a share, as WeChat delivers it to the app's WXEntryActivity. */
    private Intent weChatAnswer(int errCode, String transaction) {
        SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
        resp.errCode = errCode;
        resp.transaction = transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        // The extras mirror those on a message WeChat sends. The checksum is computed by the SDK's
        // own routine from the content, SDK version and package given here, so all four values
        // agree.
        String content = "weixin://sendresp";
        int sdk = com.tencent.mm.opensdk.constants.Build.SDK_INT;
        return new Intent(app, WXEntryActivity.class).putExtras(extras)
                .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
                .putExtra("_mmessage_content", content)
                .putExtra("_mmessage_sdkVersion", sdk)
                .putExtra("_mmessage_appPackage", WECHAT)
                .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, sdk, WECHAT));
    }

    private static String tip() {
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Null when no popup was shown or the latest one has been closed; otherwise the text of
        // its tip_text view.
        return pop == null || !pop.isShowing() ? null : ((TextView) pop.getContentView().findViewById(R.id.tip_text)).getText().toString();
    }

    /** The QR page for product 1, opened from its detail screen's 分享. */
    private ShareActivity productShareScreen(ActivityController<ProductDetailActivity> detail) {
        ProductDetailActivity d = detail.setup().get();
        // Waits for the product's name before clicking share, so the share screen opens for the
        // loaded product.
        Host.idleUntil("the product", () -> "SF-1001".equals(text(d, R.id.tv_name)));
        d.findViewById(R.id.iv_share).performClick();
        ShareActivity share = start(ShareActivity.class, Host.nextStarted(d));
        // Pauses and stops the detail screen as if the share screen covered it; later tests
        // restart it to see the tip shown on return.
        detail.pause().stop();
        return share;
    }

    private ActivityController<ProductDetailActivity> product(String id) {
        return Robolectric.buildActivity(ProductDetailActivity.class,
                new Intent(app, ProductDetailActivity.class).putExtra(ProductDetailActivity.PRODUCT_ID, id));
    }

    // ------------------------------------------------------------------ B1-B7

    @Test
    public void brandHubOpensEachChannelOnItsScreen() {
        Activity hub = start(AboutActivity.class, new Intent(app, AboutActivity.class));
        RecyclerView list = rows(hub, R.id.rv_about, 4);
        // Row i must open screens[i] and carry a BrandItem whose id is i + 1.
        Class<?>[] screens = {BrandStoryActivity.class, BrandHonorActivity.class, BrandVideoActivity.class, BrandDynamicActivity.class};
        for (int i = 0; i < screens.length; i++) {
            click(list, i);
            Intent next = Host.nextStarted(hub);
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(String.valueOf(i + 1), ((BrandItem) next.getSerializableExtra(BrandStoryActivity.ARG_BRAND_INFO)).getId());
        }
    }

    @Test
    public void brandStoryShowsItsTextOrElseItsPage() {
        Activity story = start(BrandStoryActivity.class, channel(0));
        Host.idleUntil("the story", () -> text(story, R.id.html_text).contains("匠心二十年"));
        assertEquals(View.VISIBLE, story.findViewById(R.id.layout_content).getVisibility());
        assertEquals(View.GONE, story.findViewById(R.id.webview).getVisibility());

        // an entry with an address of its own is shown as that page
        standIn.data("cms").getAsJsonArray().get(0).getAsJsonObject().addProperty("out_url", "cms/article/1");
        // A new hub and story are built so the changed data is read; the relative out_url is
        // loaded joined to the base URL.
        Activity page = start(BrandStoryActivity.class, channel(0));
        WebView web = page.findViewById(R.id.webview);
        Host.idleUntil("the story page", () -> web.getVisibility() == View.VISIBLE);
        assertEquals(standIn.baseUrl() + "cms/article/1", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(R.id.layout_content).getVisibility());
    }

    @Test
    public void brandHonoursShowTheNewestHonour() {
        Activity honour = start(BrandHonorActivity.class, channel(1));
        Host.idleUntil("the honour", () -> "品牌荣耀".equals(text(honour, R.id.tv_title)));
        assertEquals("荣获年度家居设计金奖，并连续五年入选行业十大品牌。", text(honour, R.id.tv_content).trim());
        assertEquals(View.VISIBLE, honour.findViewById(R.id.layout_content).getVisibility());
    }

    @Test
    public void brandNewsOpensTheArticle() {
        Activity news = start(BrandDynamicActivity.class, channel(3));
        RecyclerView list = rows(news, R.id.rv_brand_dyn, 3);
        // Each row contributes its title and then its date, in list order.
        assertEquals("[夏季新品上市, 2024-06-01, 深圳旗舰店开业, 2024-04-18, 设计师沙龙回顾, 2024-03-09]", Host.visibleTexts(list).toString());
        click(list, 1);
        Activity web = start(WebViewActivity.class, Host.nextStarted(news));
        String url = shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl();
        assertEquals(standIn.baseUrl() + "cms/article/7", url);
    }

    @Test
    public void brandVideoCardOpensThePlayer() {
        Activity videos = start(BrandVideoActivity.class, channel(2));
        RecyclerView list = rows(videos, R.id.rv_brand_dyn, 2);
        assertEquals("[新品发布会, 2024-05-01, 工厂探访, 2024-04-01]", Host.visibleTexts(list).toString());
        click(list, 1);
        Intent play = Host.nextStarted(videos);
        assertEquals("工厂探访", ((BrandDtlBean) play.getSerializableExtra(BrandVideoActivity.ARG_BRAND_DTL_INFO)).getTitle());
        // the player plays the card's own video from the server, started by a long press on the button
        Activity player = start(VideoPlayActivity.class, play);
        Jzvd jzvd = player.findViewById(R.id.jz_video);
        assertEquals(standIn.baseUrl() + "video/factory.mp4", jzvd.jzDataSource.getCurrentUrl());
        // The long press on btn_play starts the player preparing, which is checked straight away.
        player.findViewById(R.id.btn_play).performLongClick();
        assertEquals(Jzvd.CURRENT_STATE_PREPARING, jzvd.currentState);
    }

    @Test
    public void followTheOfficialAccountSharesTheQrImageToAFriend() throws Exception {
        Activity follow = start(PermissionActivity.class, new Intent(app, PermissionActivity.class));
        follow.findViewById(R.id.btn_care).performClick();
        // Without WeChat, the first click only shows the toast and sends nothing.
        waitToast("您还没有安装微信");

        installWeChat();
        follow.findViewById(R.id.btn_care).performClick();
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        // The image is sent as bytes, together with a thumbnail.
        assertTrue(((WXImageObject) req.message.mediaObject).imageData.length > 0);
        assertNotNull(req.message.thumbData);
    }

    @Test
    public void training365TilesShowTheirMessage() {
        Activity train = start(Train365Activity.class, new Intent(app, Train365Activity.class));
        RecyclerView list = rows(train, R.id.rv_365, 4);
        click(list, 2);
        // Tile 2 opens no screen; it only shows this message.
        waitToast("让学习流行起来，让业绩疯狂起来！\n365培训正在开发路上，敬请关注！");
    }

    @Test
    public void videoAndDemoScreensOpenFromAnIntent() {
        Activity video = start(VideoActivity.class, new Intent(app, VideoActivity.class));
        // Each screen stays open when started with a bare Intent.
        assertFalse(video.isFinishing());
        Activity demo = start(DemoActivity.class, new Intent(app, DemoActivity.class));
        assertFalse(demo.isFinishing());
    }

    // ------------------------------------------------------------------ SH1-SH3

    @Test
    public void shareAProductToAWeChatFriendAndComeBackToSuccess() throws Exception {
        ActivityController<ProductDetailActivity> detail = product("1");
        ShareActivity share = productShareScreen(detail);
        // Opening the share screen has already recorded one share on the server, with the kind,
        // item and user.
        JsonArray shares = standIn.data("shares").getAsJsonArray();
        assertEquals(1, shares.size());
        JsonObject recorded = shares.get(0).getAsJsonObject();
        assertEquals("product", recorded.get("kind").getAsString());
        assertEquals("1", recorded.get("item_id").getAsString());
        assertEquals("2", recorded.get("user_id").getAsString());

        share.findViewById(R.id.layout_friend).performClick();
        waitToast("您还没有安装微信");

        installWeChat();
        share.findViewById(R.id.layout_friend).performClick();
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(standIn.baseUrl() + "share/product/1", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("云朵布艺沙发", req.message.title);

        // The success answer reaches WXEntryActivity, which finishes. The detail screen, restarted
        // after the looper idles, shows the success tip.
        WXEntryActivity entry = start(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_OK, req.transaction));
        assertTrue(entry.isFinishing());
        share.finish();
        detail.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("分享成功", tip());
    }

    @Test
    public void aCaseSharedToMomentsAndCancelledInWeChatIsAFailure() throws Exception {
        installWeChat();
        ActivityController<CasesDetailActivity> detail = Robolectric.buildActivity(CasesDetailActivity.class,
                new Intent(app, CasesDetailActivity.class).putExtra(CasesDetailActivity.CASES_ID, "11")).setup();
        CasesDetailActivity d = detail.get();
        Host.idleUntil("the case", () -> "深圳湾现代客厅".equals(text(d, R.id.tv_name)));
        d.findViewById(R.id.iv_share).performClick();
        ShareActivity share = start(ShareActivity.class, Host.nextStarted(d));
        detail.pause().stop();
        assertEquals("case", standIn.data("shares").getAsJsonArray().get(0).getAsJsonObject().get("kind").getAsString());

        share.findViewById(R.id.layout_timeline).performClick();
        SendMessageToWX.Req req = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(standIn.baseUrl() + "share/case/11", ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("深圳湾现代客厅", req.message.title);

        WXEntryActivity entry = start(WXEntryActivity.class, weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL, req.transaction));
        // A cancel shows the failure toast at once, and no tip appears when the detail screen
        // returns.
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());
        assertTrue(entry.isFinishing());
        share.finish();
        detail.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(tip());
    }

    @Test
    public void copyTheShareLinkPutsItOnTheClipboard() {
        ShareActivity share = productShareScreen(product("1"));
        share.findViewById(R.id.layout_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is the same address that is sent to WeChat.
        assertEquals(standIn.baseUrl() + "share/product/1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("链接复制成功", ShadowToast.getTextOfLatestToast());
        assertTrue(share.isFinishing());
    }

    /**
     * The phone's decoder for an image file, which Robolectric's legacy graphics (the only kind on
     * every machine) lack: it reads the file through BitmapFactory, and a missing file fails.
     */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static Bitmap decodeBitmap(ImageDecoder.Source source) throws IOException {
            // Reads the source's private mFile field; a missing file throws FileNotFoundException,
            // as the decoder does on a phone.
            File file = ReflectionHelpers.getField(source, "mFile");
            if (!file.isFile()) throw new FileNotFoundException(file.getPath());
            return BitmapFactory.decodeFile(file.getPath());
        }
    }

    @Test
    @Config(shadows = FileImageDecoder.class)
    public void saveTheShareQrCodeWritesItToTheAlbumOrSaysItFailed() throws Exception {
        File album = new File(Environment.getExternalStorageDirectory(), "dearxy");
        ShareActivity share = productShareScreen(product("1"));
        // Waits until the QR view has a size, so there is something to render and save.
        Host.idleUntil("the QR code laid out", () -> share.findViewById(R.id.iv_QR_code).getWidth() > 0);
        share.findViewById(R.id.tv_save_pic).performClick();
        assertEquals("已保存到手机相册！", ShadowToast.getTextOfLatestToast());
        File[] saved = album.listFiles();
        // Exactly one non-empty .jpg is written to the album folder.
        assertEquals(1, saved.length);
        assertTrue(saved[0].getName().endsWith(".jpg") && saved[0].length() > 0);
        assertTrue(share.isFinishing());

        // the album folder cannot be made: a file stands in its place
        for (File f : saved) assertTrue(f.delete());
        // The saved files are deleted first because a folder that still holds files cannot be
        // deleted. A plain file with the folder's name then makes creating the folder fail.
        assertTrue(album.delete() && album.createNewFile());
        // New detail and share screens are opened for the second attempt.
        ShareActivity again = productShareScreen(product("1"));
        Host.idleUntil("the QR code laid out", () -> again.findViewById(R.id.iv_QR_code).getWidth() > 0);
        again.findViewById(R.id.tv_save_pic).performClick();
        assertEquals("保存到相册失败！", ShadowToast.getTextOfLatestToast());
    }
}
