/*
 * Robolectric tests that log a user in, open the Mine screen and drive the points ranking,
 * popularity ranking and message screens through menu rows and clicks. They check the texts,
 * medals, started intents and unread badge the UI shows. Each screen is built with start, which
 * runs the full activity setup and drains the main looper. Lists are read only after
 * Host.idleUntil sees their adapters fill, and rows are fetched through row, which lays the list
 * out first. The asserted names and numbers are the data the API object from Host serves for each
 * phone number.
 */
package com.dranonix.capucino;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dranonix.capucino.activity.about.WebViewActivity;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.mine.IntegralActivity;
import com.dranonix.capucino.activity.mine.MessageActivity;
import com.dranonix.capucino.activity.mine.MessageDtl;
import com.dranonix.capucino.activity.mine.MineActivity;
import com.dranonix.capucino.activity.mine.ProductHeatActivity;
import com.dranonix.capucino.activity.product.ProductDetailActivity;
import com.dranonix.capucino.fragment.minefragment.CaseHeatFragment;
import com.dranonix.capucino.fragment.minefragment.ProductHeatFragment;
import com.dranonix.capucino.fragment.minefragment.ShopIntegralFragment;
import com.dranonix.capucino.fragment.minefragment.UserIntegralFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.api.ApiStandIn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I1 points rankings, I2 popularity rankings, G1 messages. */
@RunWith(RobolectricTestRunner.class)
public class RankingJobsTest {

    /**
     * Set fresh in setUp for each test; only its baseUrl is read here, to build the expected rules
     * page address.
     */
    private ApiStandIn standIn;

    @Before
    public void setUp() {
        standIn = Host.standIn();
    }

    private static <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible; the idle then runs
        // work already posted to the main thread. HTTP replies that arrive later still need
        // Host.idleUntil.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Mine, as Home's avatar opens it, with the profile and the unread count loaded. */
    private static MineActivity mine(String phone) {
        // The password is the same for every user; the phone number alone picks whose profile and
        // counts appear.
        Host.logIn(phone, "123456");
        MineActivity mine = start(MineActivity.class, new Intent(RuntimeEnvironment.getApplication(), MineActivity.class));
        TextView badge = mine.findViewById(R.id.tv_message_num);
        // The wait ends when the badge is hidden or has text, so the helper also returns for a
        // user with nothing unread, whose badge stays GONE.
        Host.idleUntil("the unread count", () -> badge.getVisibility() != View.VISIBLE || badge.getText().length() > 0);
        return mine;
    }

    /**
     * Returns the intent started by clicking the first menu row whose visible texts include name;
     * the caller still has to start that activity. A name with no matching row fails the test.
     */
    private static Intent openMenu(MineActivity mine, String name) {
        RecyclerView menu = mine.findViewById(R.id.recyclerView);
        for (int i = 0; i < menu.getAdapter().getItemCount(); i++) {
            View row = row(menu, i);
            // A row can be null when no holder is bound for that position even after layout; such
            // rows are skipped rather than failing.
            if (row != null && Host.visibleTexts(row).contains(name)) {
                row.performClick();
                return Host.nextStarted(mine);
            }
        }
        throw new AssertionError("no menu row " + name);
    }

    private static View row(RecyclerView recycler, int position) {
        // Without a layout pass a fresh RecyclerView has no bound holders, and
        // findViewHolderForAdapterPosition returns null for every position.
        Host.layOut(recycler, 8000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searching from the decor view also finds header fields that sit outside the fragments, such
     * as the user's name and rank.
     */
    private static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /**
     * Returns the first fragment of the given class that the activity's support fragment manager
     * holds directly; nested child fragments are not searched. The unchecked cast is covered by
     * the isInstance test.
     */
    @SuppressWarnings("unchecked")
    private static <F extends Fragment> F page(Activity activity, Class<F> type) {
        for (Fragment f : ((AppCompatActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return (F) f;
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /**
     * Waits until the adapter has at least one item, then returns the same list so calls can be
     * chained.
     */
    private static RecyclerView loaded(RecyclerView recycler) {
        Host.idleUntil("the ranking", () -> recycler.getAdapter().getItemCount() > 0);
        return recycler;
    }

    @Test
    public void pointsRankingsShowMyRankBothTabsAndTheRules() {
        // User 13800000002 is the one ranked third with 860 points, as the asserts below show.
        MineActivity mine = mine("13800000002");
        Activity integral = start(IntegralActivity.class, openMenu(mine, "积分排行"));

        RecyclerView people = loaded(page(integral, UserIntegralFragment.class).getView().findViewById(R.id.recyclerView));
        assertEquals("陈静", text(integral, R.id.tv_user_name));
        assertEquals("860", text(integral, R.id.tv_integral));
        assertEquals("3", text(integral, R.id.tv_rank));
        // The rank appears twice: in the activity header and again inside the people page.
        assertEquals("3", text(page(integral, UserIntegralFragment.class).getView(), R.id.tv_ranking));
        // the top three get a medal in place of the number; from the fourth on the number shows
        View first = row(people, 0);
        assertEquals(Arrays.asList("林晓", "深圳旗舰店 店长", "1280"), Host.visibleTexts(first));
        // The medal is drawn as a background on the number view, so a non-null background marks a
        // top-three row. The fourth row (position 3) has none and shows the number position + 1,
        // which is 4.
        assertNotNull(first.findViewById(R.id.tv_integral_num).getBackground());
        View fourth = row(people, 3);
        assertEquals("4", text(fourth, R.id.tv_integral_num));
        assertNull(fourth.findViewById(R.id.tv_integral_num).getBackground());
        assertEquals("王磊", text(fourth, R.id.tv_name));

        // The shops page exposes its list through getRv rather than an id lookup on its view.
        RecyclerView shops = loaded(page(integral, ShopIntegralFragment.class).getRv());
        assertEquals(Arrays.asList("深圳旗舰店", "深圳市南山区科技园路88号", "2440"), Host.visibleTexts(row(shops, 0)));
        assertEquals(3, shops.getAdapter().getItemCount());

        integral.findViewById(R.id.tv_explain).performClick();
        // Read straight from the shadow, because the rules screen is opened by a plain view click
        // on the activity.
        Intent rules = shadowOf(integral).getNextStartedActivity();
        Activity web = start(WebViewActivity.class, rules);
        assertEquals("规则说明", text(web, R.id.tv_title));
        // The WebView shadow records the last URL it was asked to load: the server's base URL
        // followed by the rules path.
        assertEquals(standIn.baseUrl() + "smi/Jifen_front", shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void popularityRankingsOpenTheProductOrCase() {
        MineActivity mine = mine("13800000002");
        Activity heat = start(ProductHeatActivity.class, openMenu(mine, "热度排行"));

        RecyclerView products = loaded(page(heat, ProductHeatFragment.class).getRv());
        View top = row(products, 0);
        assertEquals(Arrays.asList("SF-2001", "头层牛皮沙发", "450"), Host.visibleTexts(top));
        // As with points, rows from the fourth on show their rank number: position 3 shows 4.
        assertEquals("4", text(row(products, 3), R.id.tv_num));
        top.performClick();
        Intent product = Host.nextStarted(heat);
        assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
        // The product id travels as a String extra under PRODUCT_ID; the top product here has id
        // "3".
        assertEquals("3", product.getStringExtra("PRODUCT_ID"));

        RecyclerView cases = loaded(page(heat, CaseHeatFragment.class).getRv());
        View topCase = row(cases, 0);
        assertEquals(Arrays.asList("新中式别墅", "740"), Host.visibleTexts(topCase));
        topCase.performClick();
        Intent detail = Host.nextStarted(heat);
        assertEquals(CasesDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Case ids go under the CasesID extra, also as a String.
        assertEquals("13", detail.getStringExtra("CasesID"));
    }

    @Test
    public void messagesShowTheUnreadCountTheListAndADetail() {
        // User 13800000001 has exactly two unread messages, so the badge reads 2.
        MineActivity mine = mine("13800000001");
        assertEquals("2", text(mine, R.id.tv_message_num));
        mine.findViewById(R.id.layout_message).performClick();
        MessageActivity list = start(MessageActivity.class, Host.nextStarted(mine));
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        // Waits for exactly three rows rather than any, so the test never checks a partly loaded
        // list.
        Host.idleUntil("the messages", () -> rows.getAdapter().getItemCount() == 3);

        // newest first, each under its time header; the read mark only on the one the server has as read
        List<String> titles = Arrays.asList("新员工待审核", "订单状态更新", "案例审核通过");
        for (int i = 0; i < 3; i++) {
            View row = row(rows, i);
            assertEquals(titles.get(i), text(row, R.id.tv_title));
            // Only the third row (i == 2) shows the read mark; the first two are the unread pair
            // the badge counts.
            assertEquals(i == 2, row.findViewById(R.id.iv_is_read).getVisibility() == View.VISIBLE);
            // A positive top decoration on every row shows a time header is drawn above each
            // message.
            assertTrue(rows.getLayoutManager().getTopDecorationHeight(row) > 0);
        }

        row(rows, 0).performClick();
        // Opening the first row shows that message's title, time and full text on the detail
        // screen.
        Activity detail = start(MessageDtl.class, Host.nextStarted(list));
        assertEquals(Arrays.asList("新员工待审核", "2024-06-20 10:13", "刘洋 申请加入深圳旗舰店，请及时审核。"),
                Arrays.asList(text(detail, R.id.tv_msg_title), text(detail, R.id.tv_msg_time), text(detail, R.id.tv_msg_content)));

        // a user with nothing unread gets no badge
        assertEquals(View.GONE, mine("13800000003").findViewById(R.id.tv_message_num).getVisibility());
    }
}
