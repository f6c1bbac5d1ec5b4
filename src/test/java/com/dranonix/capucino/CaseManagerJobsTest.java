package com.dranonix.capucino;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dranonix.capucino.activity.cases.AddCasesActivity2;
import com.dranonix.capucino.activity.cases.CasesDetailActivity;
import com.dranonix.capucino.activity.mine.BackActivity;
import com.dranonix.capucino.activity.mine.BackShowActivity;
import com.dranonix.capucino.activity.mine.CaseManagerActivity;
import com.dranonix.capucino.adapter.FragmentAdapter;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import standin.api.ApiStandIn;

import static com.dranonix.capucino.CaseJobsTest.click;
import static com.dranonix.capucino.CaseJobsTest.column;
import static com.dranonix.capucino.CaseJobsTest.data;
import static com.dranonix.capucino.CaseJobsTest.dialog;
import static com.dranonix.capucino.CaseJobsTest.list;
import static com.dranonix.capucino.CaseJobsTest.open;
import static com.dranonix.capucino.CaseJobsTest.row;
import static com.dranonix.capucino.CaseJobsTest.rowWith;
import static com.dranonix.capucino.CaseJobsTest.started;
import static com.dranonix.capucino.CaseJobsTest.toast;
import static com.dranonix.capucino.CaseJobsTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** C6–C10: my cases in the case manager (Mine → 案例管理), by review state. */
@RunWith(RobolectricTestRunner.class)
public class CaseManagerJobsTest {

    /**
     * Kept so tests can both read and directly alter the case records that the app's requests go
     * to.
     */
    private ApiStandIn standIn;
    private CaseManagerActivity manager;

    /** Logged in as 林晓, who owns cases 12 and 16 (已发布), 18 and 19 (审核中), 20 (已撤回) and 21 (未通过). */
    @Before
    public void setUp() {
        standIn = Host.standIn();
        // Logging in before opening the activity means the activity loads its lists under this
        // account.
        Host.logIn("13800000001", "123456");
        manager = open(CaseManagerActivity.class, new Intent(RuntimeEnvironment.getApplication(), CaseManagerActivity.class));
    }

    /** The list of one tab (全部, 已发布, 审核中, 未发布), once loaded. */
    static RecyclerView tab(CaseManagerActivity manager, int tab) {
        // The fragment is taken by position from the adapter instead of swiping the pager, so a
        // tab need not be visible to be read.
        ViewPager pager = manager.findViewById(R.id.vp);
        Fragment page = ((FragmentAdapter) pager.getAdapter()).getItem(tab);
        // Waits until the page's view exists and its list holds at least one row, so this helper
        // cannot open a tab that is expected to be empty; the withdrawal test takes the review tab
        // while it still has rows and then waits for it to empty on its own.
        Host.idleUntil("tab " + tab, () -> page.getView() != null && !data(list(page.getView())).isEmpty());
        return list(page.getView());
    }

    /** Opens the row's ⋯ sheet and returns its entries. */
    private static List<String> sheet(RecyclerView list, String caseName) {
        // The row is found by its case name, then its more icon is clicked, which shows the sheet
        // as the latest dialog.
        rowWith(list, caseName).findViewById(R.id.iv_more).performClick();
        // Returns the dialog's visible texts in display order, so callers check both which entries
        // are offered and their order.
        return Host.visibleTexts(dialog());
    }

    private JsonObject stored(String id) {
        // Matches on the record's "id" field and yields null once a case is gone, which the delete
        // test asserts.
        return CaseJobsTest.storedCase(standIn, "id", id);
    }

    /**
     * The all tab keeps the listing order instead of grouping by state. Published cases go to tab
     * 1, both under-review cases (including the locked one) to tab 2, and withdrawn and refused
     * cases to tab 3. The sheet shrinks or grows with state; for example, the locked case offers
     * only 查看 and 取消.
     */
    @Test
    public void tabsSortMyCasesByReviewStateAndTheSheetFollowsTheState() {
        RecyclerView all = tab(manager, 0);
        assertEquals(Arrays.asList("南山公寓改造（审核中）", "福田大平层（审核锁定）", "书房小改造（已撤回）", "现代简约两居", "客餐厅一体（未通过）", "北欧风三居室"),
                column(all, R.id.tv_cases_name));
        assertEquals(Arrays.asList("审核中", "审核中", "已撤回", "已发布", "未通过", "已发布"), column(all, R.id.tv_status));
        assertEquals(Arrays.asList("现代简约两居", "北欧风三居室"), column(tab(manager, 1), R.id.tv_cases_name));
        assertEquals(Arrays.asList("南山公寓改造（审核中）", "福田大平层（审核锁定）"), column(tab(manager, 2), R.id.tv_cases_name));
        assertEquals(Arrays.asList("书房小改造（已撤回）", "客餐厅一体（未通过）"), column(tab(manager, 3), R.id.tv_cases_name));

        assertEquals(Arrays.asList("查看", "撤回", "取消"), sheet(all, "现代简约两居"));
        assertEquals(Arrays.asList("查看", "编辑", "撤回", "取消"), sheet(all, "南山公寓改造（审核中）"));
        assertEquals(Arrays.asList("查看", "取消"), sheet(all, "福田大平层（审核锁定）"));
        assertEquals(Arrays.asList("查看", "编辑", "删除", "取消"), sheet(all, "书房小改造（已撤回）"));
        assertEquals(Arrays.asList("查看", "编辑", "删除", "查看拒绝理由", "取消"), sheet(all, "客餐厅一体（未通过）"));
        // The click goes to the latest dialog, which is the refused case's sheet opened on the
        // line before, so the detail starts with id 21.
        click(dialog(), "查看");
        assertEquals("21", started(manager, CasesDetailActivity.class).getStringExtra(CasesDetailActivity.CASES_ID));
    }

    @Test
    public void editMyCaseKeepsItsTypeAndSaves() {
        sheet(tab(manager, 3), "书房小改造（已撤回）");
        click(dialog(), "编辑");
        Intent intent = started(manager, AddCasesActivity2.class);
        // The form gets the case to edit through the CASE_ID extra rather than a loaded object.
        assertEquals("20", intent.getStringExtra(AddCasesActivity2.CASE_ID));
        AddCasesActivity2 form = open(AddCasesActivity2.class, intent);
        RecyclerView rows = form.findViewById(R.id.rendering_recyclerView);
        // The form fetches the case itself, and two image rows show that it has loaded.
        Host.idleUntil("the case in the form", () -> data(rows).size() == 2);
        assertEquals("编辑案例", ((TextView) form.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("效果图", ((TextView) form.findViewById(R.id.tv_cases_type)).getText().toString());
        assertEquals("南山区", ((TextView) form.findViewById(R.id.tv_city)).getText().toString());
        assertEquals("DC-1001", ((TextView) row(rows, 0).findViewById(R.id.edt_number)).getText().toString());
        // The attribute value view is found by its tag, not by an id.
        assertEquals("书房", ((TextView) row(rows, 0).findViewWithTag("TAG_ATTR_VALUE_202")).getText().toString());

        // Only the name changes, so the assertions below check that every other field survives the
        // save unchanged.
        type(form.findViewById(R.id.tv_cases_name), "书房小改造（补充实景）");
        form.findViewById(R.id.submit).performClick();
        Host.idleUntil("the save", form::isFinishing);
        assertEquals("请求成功", toast());
        JsonObject c = stored("20");
        assertEquals("书房小改造（补充实景）", c.get("case_name").getAsString());
        // Case 20 was withdrawn, yet after this save its ischeck reads "2", the value the form
        // sends back on save.
        assertEquals("2", c.get("ischeck").getAsString());
        assertEquals("440305", c.get("city_code").getAsString());
        assertEquals("书房小改造（已撤回），整体空间通透明亮。", c.get("content").getAsString());
        JsonObject image = c.getAsJsonArray("case_img").get(0).getAsJsonObject();
        assertEquals("case/c20_1.png", image.get("img_path").getAsString());
        // Compared as JSON text, so the order of the four attribute ids matters as well as their
        // values.
        assertEquals("[\"2024\",\"2032\",\"2041\",\"2011\"]", image.get("attr_list").toString());
    }

    @Test
    public void withdrawAPublishedCaseWithAReasonAndOneUnderReviewAtOnce() {
        RecyclerView all = tab(manager, 0);
        sheet(all, "现代简约两居");
        click(dialog(), "撤回");
        BackActivity back = open(BackActivity.class, started(manager, BackActivity.class));
        back.findViewById(R.id.tv_submit).performClick();
        // An empty reason is refused with a toast before any request, and the screen stays open
        // for a second try.
        assertEquals("请填写撤回理由", toast());
        type(back.findViewById(R.id.edt_reason), "换一组实景图");
        back.findViewById(R.id.tv_submit).performClick();
        Host.idleUntil("the withdrawal", back::isFinishing);
        assertEquals("请求成功", toast());
        // Withdrawing a published case stores ischeck "4" and keeps the typed reason.
        assertEquals("4", stored("16").get("ischeck").getAsString());
        assertEquals("换一组实景图", stored("16").get("reason").getAsString());

        // the last case under review, withdrawn at once from its tab, which then empties
        RecyclerView review = tab(manager, 2);
        // Case 19 is changed directly in the store so that the reloaded review tab no longer lists
        // it, and withdrawing case 18 then leaves the tab empty.
        stored("19").addProperty("ischeck", "1");
        sheet(review, "南山公寓改造（审核中）");
        click(dialog(), "撤回");
        // From the review tab the withdrawal runs at once, with no reason screen, and the tab
        // reloads in place.
        Host.idleUntil("the tab emptied", () -> data(review).isEmpty());
        assertEquals("4", stored("18").get("ischeck").getAsString());
        // With no reason screen the stored reason is an empty string, while ischeck gets the same
        // "4" as the published withdrawal.
        assertEquals("", stored("18").get("reason").getAsString());
    }

    @Test
    public void deleteAWithdrawnCase() {
        RecyclerView unpublished = tab(manager, 3);
        sheet(unpublished, "书房小改造（已撤回）");
        click(dialog(), "删除");
        // The row leaves the unpublished tab without the activity reopening, and the one remaining
        // row is the refused case.
        Host.idleUntil("the row removed", () -> data(unpublished).size() == 1);
        assertEquals("请求成功", toast());
        assertEquals(Arrays.asList("客餐厅一体（未通过）"), column(unpublished, R.id.tv_cases_name));
        assertNull(stored("20"));
    }

    @Test
    public void readWhyACaseWasRefused() {
        sheet(tab(manager, 3), "客餐厅一体（未通过）");
        click(dialog(), "查看拒绝理由");
        BackShowActivity reason = open(BackShowActivity.class, started(manager, BackShowActivity.class));
        EditText text = reason.findViewById(R.id.edt_reason);
        assertEquals("图片不清晰，请重新上传", text.getText().toString());
        // The refusal screen reuses the reason layout read-only: the text is disabled and the
        // submit button is hidden.
        assertFalse(text.isEnabled());
        assertEquals(View.GONE, reason.findViewById(R.id.tv_submit).getVisibility());
    }
}
