/*
 * Exercises the 巡课 tab's two class pages, 直播巡课 and 点播巡课, against the server's fixed lessons as a
 * teacher. The helpers find a page's list by walking up from a shown text, wait until the adapter
 * count matches and layout has settled, and tap a row's enter button to open the class screen.
 * Another helper drives the 筛选 panel. The tests cover paging with load-more and refresh, and the
 * type and scheduleid extras passed to XunKeVideoClassActivity. They also cover grade and class
 * filters on both pages, retry after a failed load-more, filtering after recreation, and the
 * search panel adapter's mode that ignores taps.
 */
package com.torronex.gthkt.activity.xunke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class XunKeFragmentTest extends ServerTestBase {
    /** The class list of the page that shows this text. */
    private RecyclerView listShowing(String text) {
        screen.waitForText(text);
        View view = screen.find(text);
        // Climbs parents up to the enclosing RecyclerView. If the text sat outside any list, the
        // climb would reach the window's non-View parent, and the cast would throw
        // ClassCastException.
        while (!(view instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return (RecyclerView) view;
    }

    /**
     * Besides the item count, waits for pending adapter updates and layout to finish, so the rows
     * are bound and findable by text on return. A count of 0 is allowed, and is used for an empty
     * page.
     */
    private void waitForRows(RecyclerView list, int count) {
        screen.waitFor(count + " rows", () -> list.getAdapter().getItemCount() == count
                && !list.hasPendingAdapterUpdates() && !list.isLayoutRequested());
    }

    /** Taps 进入课堂 in the row that shows this subject and returns what it started. */
    private Intent enter(String subject) {
        screen.waitForText(subject);
        View row = screen.find(subject);
        // Stops at the list's direct child, which is the row view that holds both the subject text
        // and its button.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        screen.tap(row.findViewById(R.id.button_xunke));
        // Returns the intent that started the class screen, so the caller can check its type and
        // scheduleid extras.
        return screen.waitForActivity(XunKeVideoClassActivity.class).getIntent();
    }

    /**
     * Opens the filter panel, taps each pick by its shown text in order, and confirms with 确定. A
     * control such as 重置 can therefore be passed as a pick.
     */
    private void search(String... picks) {
        screen.tap("筛选");
        screen.waitForText("确定");
        for (String pick : picks) {
            screen.tap(pick);
        }
        screen.tap("确定");
    }

    @Test
    public void listsPageRefreshAndOpenTheClass() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("巡课");
        // Live now: 数学 (八年级1班, 1002) and 语文 (七年级1班, 1001), earliest start first.
        waitForRows(listShowing("八年级1班"), 2);
        Intent live = enter("语文");
        // A live row opens with type 1 and its lesson's schedule id. The recorded row below opens
        // with type 0.
        assertEquals(1, live.getIntExtra("type", -1));
        assertEquals(1001, live.getIntExtra("scheduleid", -1));
        screen.back();

        // Eight recorded lessons in pages of 6, latest first: 化学 (1005) leads, 生物 (1007) is last.
        screen.tap("点播巡课");
        RecyclerView vod = listShowing("化学");
        // The list's direct parent is the refresh layout that drives its paging.
        RefreshLayout refresh = (RefreshLayout) vod.getParent();
        waitForRows(vod, 6);
        // Loads the second page, so 6 rows plus 2 make all eight.
        refresh.autoLoadMore();
        waitForRows(vod, 8);
        vod.scrollToPosition(7);
        screen.waitForText("生物");
        // The refresh below is started only once load-more is back at rest.
        screen.waitFor("load more to settle", () -> refresh.getState() == RefreshState.None);
        // A refresh reloads only the first page, so the count drops from 8 back to 6.
        refresh.autoRefresh();
        waitForRows(vod, 6);
        vod.scrollToPosition(0);
        Intent recorded = enter("化学");
        assertEquals(0, recorded.getIntExtra("type", -1));
        assertEquals(1005, recorded.getIntExtra("scheduleid", -1));
    }

    @Test
    public void searchFiltersByGradeAndClassOnBothPages() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("巡课");
        RecyclerView live = listShowing("八年级1班");

        // Only one live row remains for 七年级, and the panel title shows the chosen grade.
        search("七年级");
        waitForRows(live, 1);
        screen.waitForText("晨光实验中学七年级");
        assertFalse(screen.describe().contains("八年级1班"));

        // The recorded page is made after the search and must load with it: 七年级 has 1003, 1006, 1009.
        screen.tap("点播巡课");
        RecyclerView vod = listShowing("七年级2班");
        waitForRows(vod, 3);
        assertFalse(screen.describe().contains("九年级"));

        // 七年级2班: 1003 and 1009 recorded, nothing live.
        search("七年级", "2班");
        screen.waitForText("晨光实验中学七年级2班");
        waitForRows(vod, 2);
        assertFalse(screen.describe().contains("七年级1班"));
        screen.tap("直播巡课");
        // Nothing is live in 七年级2班, so the live page is empty and shows 暂无课程.
        waitForRows(live, 0);
        screen.waitForText("暂无课程");

        // A pick that is reset searches the whole school again.
        search("八年级", "重置");
        waitForRows(live, 2);
        screen.tap("点播巡课");
        waitForRows(vod, 6);
        assertTrue(screen.describe().contains("九年级1班"));
    }

    @Test
    public void aFailedLoadMoreIsAskedForAgain() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("巡课");
        screen.tap("点播巡课");
        RecyclerView vod = listShowing("化学");
        RefreshLayout refresh = (RefreshLayout) vod.getParent();
        waitForRows(vod, 6);
        serverDown();
        // autoLoadMore must return true here, meaning the load is really attempted while the
        // server is down.
        assertTrue(refresh.autoLoadMore());
        screen.waitFor("the failed load to settle", () -> refresh.getState() == RefreshState.None);
        serverBack(TEACHER);
        // The call must be accepted again after the failure, and the two missing rows then arrive.
        assertTrue(refresh.autoLoadMore());
        waitForRows(vod, 8);
    }

    @Test
    public void searchFiltersThePageAfterTheScreenIsMadeAgain() throws Exception {
        startSignedIn(TEACHER);
        screen.tap("巡课");
        listShowing("八年级1班");
        // Made again as on a turn of the device: the pages come back from saved state.
        screen.top().recreate();
        screen.pump(300);
        RecyclerView live = listShowing("八年级1班");
        search("七年级");
        waitForRows(live, 1);
        assertFalse(screen.describe().contains("八年级1班"));
    }

    @Test
    public void aSearchListTurnedToTheAlwaysSelectedModeTakesNoTaps() {
        // A bare FragmentActivity hosts a RecyclerView holding only the adapter under test, with
        // no app screen around it.
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        SearchPanelRecyclerViewAdapter adapter = new SearchPanelRecyclerViewAdapter();
        List<Integer> picked = new ArrayList<>();
        adapter.setItemSelectCallback(picked::add);
        list.setAdapter(adapter);
        activity.setContentView(list);
        // The same items are bound first with false, then with true. Each update is followed by
        // idling the main looper, so the view holders are rebound before the click.
        adapter.updateData(Arrays.asList("七年级", "八年级"), false);
        shadowOf(Looper.getMainLooper()).idle();
        adapter.updateData(Arrays.asList("七年级", "八年级"), true);
        shadowOf(Looper.getMainLooper()).idle();
        // In the mode set by true, a click on the second item's button must not reach the
        // callback, so picked stays empty.
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.textview_button).performClick();
        assertTrue(picked.isEmpty());
    }
}
