/*
 * Checks MainActivity's bottom navigation: four tabs whose custom views carry a name and an icon,
 * and whose selection follows both a tap on a tab and a ChooseTabEvent posted on the default
 * EventBus. Each switch is confirmed through the ViewPager2's current item and through
 * assertSelected, which compares every tab's icon resource with SELECTED or UNSELECTED at that
 * tab's index.
 */
package com.torronex.gthkt.activity.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

public class MainActivityTest extends ServerTestBase {
    /**
     * Indexed like the tabs: entry i is the icon tab i shows when selected, and UNSELECTED holds
     * its plain icon at the same index.
     */
    private static final int[] SELECTED = {R.drawable.main_bottom_nav_tingke_select, R.drawable.main_bottom_nav_pingke_select,
            R.drawable.main_bottom_nav_xunke_select, R.drawable.main_bottom_nav_wode_select};
    private static final int[] UNSELECTED = {R.drawable.main_bottom_nav_tingke, R.drawable.main_bottom_nav_pingke,
            R.drawable.main_bottom_nav_xunke, R.drawable.main_bottom_nav_wode};

    @Test
    public void tabsSwitchByTapAndByChooseTabEvent() throws Exception {
        MainActivity main = startSignedIn(TEACHER);
        TabLayout tabs = main.findViewById(R.id.tablayout_navigator);
        ViewPager2 pager = main.findViewById(R.id.viewpager_main);
        String[] names = {"听课", "评课", "巡课", "我的"};
        assertEquals(4, tabs.getTabCount());
        for (int i = 0; i < 4; i++) {
            assertEquals(names[i], ((TextView) tabs.getTabAt(i).getCustomView().findViewById(R.id.textview_tab_name)).getText().toString());
        }
        assertSelected(tabs, 0);

        screen.tap(tabs.getTabAt(3).view);
        // Waiting for text on the last page ensures the page is shown before the pager index is
        // read.
        screen.waitForText("退出登录");
        assertEquals(3, pager.getCurrentItem());
        assertSelected(tabs, 3);

        ChooseTabEvent event = new ChooseTabEvent();
        event.tabIndex = 1;
        EventBus.getDefault().post(event);
        // waitFor polls until the pager reaches index 1, so the check does not depend on when the
        // event's subscriber runs.
        screen.waitFor("the 评课 page", () -> pager.getCurrentItem() == 1);
        assertSelected(tabs, 1);
    }

    /** Only the selected tab shows its selected icon. */
    static void assertSelected(TabLayout tabs, int selected) {
        for (int i = 0; i < 4; i++) {
            ImageView icon = tabs.getTabAt(i).getCustomView().findViewById(R.id.imageview_tab_image);
            // getCreatedFromResId returns the resource the drawable was loaded from, so icons are
            // compared by resource id; the tab index is the failure message.
            assertEquals("tab " + i, i == selected ? SELECTED[i] : UNSELECTED[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
    }
}
