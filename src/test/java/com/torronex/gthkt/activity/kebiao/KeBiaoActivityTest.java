package com.torronex.gthkt.activity.kebiao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.torronex.gthkt.R;
import com.torronex.gthkt.ServerTestBase;
import com.torronex.gthkt.activity.kebiao.network.TeacherKeBiao;
import com.torronex.gthkt.activity.main.MainActivity;
import com.torronex.gthkt.network.user.CurrentUserInfo;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Robolectric tests of the timetable screen, run against the test server set up by ServerTestBase.
 * Each test signs a user in, opens the screen and reads the grid, the day header and the class
 * detail dialog from the live views. Helpers find the current page's fragment, scroll a grid row
 * into view and read one cell, with day 1 meaning Monday. One test skips the server and feeds a
 * hand-made TeacherKeBiao to the page to check where classes are placed.
 */
public class KeBiaoActivityTest extends ServerTestBase {
    /**
     * Header text views, Monday first; read by highlighted and by the header check.
     */
    private static final int[] DAYS = {R.id.textview_day1, R.id.textview_day2, R.id.textview_day3, R.id.textview_day4,
            R.id.textview_day5, R.id.textview_day6, R.id.textview_day7};
    private static final int[] CELLS = {R.id.viewgroup_day1, R.id.viewgroup_day2, R.id.viewgroup_day3, R.id.viewgroup_day4,
            R.id.viewgroup_day5, R.id.viewgroup_day6, R.id.viewgroup_day7};

    private KeBiaoActivity openKeBiao() {
        screen.tap("课表");
        return screen.waitForActivity(KeBiaoActivity.class);
    }

    /**
     * ViewPager2's FragmentStateAdapter tags each page "f" plus its item id, which by default is
     * its position, so this returns the page now shown.
     */
    private static KeBiaoContentFragment page(KeBiaoActivity kb) {
        int item = ((ViewPager2) kb.findViewById(R.id.viewpager)).getCurrentItem();
        return (KeBiaoContentFragment) kb.getSupportFragmentManager().findFragmentByTag("f" + item);
    }

    /** The row at this position of the grid, scrolled into view. */
    private View row(KeBiaoContentFragment page, int position) {
        RecyclerView grid = page.requireView().findViewById(R.id.recyclerview);
        // Scrolling only asks for a layout. The view holder exists once that layout has run, so
        // the test waits for it.
        grid.scrollToPosition(position);
        screen.waitFor("row " + position, () -> grid.findViewHolderForAdapterPosition(position) != null);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The class name in a cell (day 1 = Monday), "" when empty. */
    private String cell(KeBiaoContentFragment page, int position, int day) {
        ViewGroup cell = row(page, position).findViewById(CELLS[day - 1]);
        // A cell with no children holds no class and is read as "".
        return cell.getChildCount() == 0 ? "" : text(cell, R.id.textview_text);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The day header cells that show today's highlight (white text or a background), by their text. */
    private static String highlighted(KeBiaoContentFragment page) {
        StringBuilder cells = new StringBuilder();
        for (int id : DAYS) {
            TextView day = page.requireView().findViewById(id);
            // Either mark counts as highlighted. The result is "" when no day is marked, as on a
            // week other than the current one.
            if (day.getCurrentTextColor() == Color.WHITE || day.getBackground() != null) {
                cells.append(day.getText()).append(' ');
            }
        }
        return cells.toString();
    }

    private void tapCellAndClose(KeBiaoActivity kb, KeBiaoContentFragment page, int position, int day, String... shown) {
        // Waits for each expected text in the detail dialog, then closes it with its own close
        // button; the dialog is found by its fragment tag.
        screen.tap(row(page, position).findViewById(CELLS[day - 1]));
        for (String text : shown) {
            screen.waitForText(text);
        }
        DialogFragment dialog = (DialogFragment) kb.getSupportFragmentManager().findFragmentByTag("ClassDetailDialog");
        screen.tap(dialog.requireView().findViewById(R.id.imageview_close));
    }

    @Test
    public void classTabsWeekGridWeekPickerAndDetails() throws Exception {
        startSignedIn(TEACHER);
        KeBiaoActivity kb = openKeBiao();
        screen.waitForText("七年级1班第3周课表");
        assertTrue(screen.describe(), screen.describe().contains("七年级1班 八年级1班"));
        KeBiaoContentFragment first = page(kb);
        assertNotEquals("", highlighted(first));
        LocalDate monday = LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.MONDAY));
        assertEquals("" + monday.getMonthValue(), text(first.requireView(), R.id.textview_month));
        assertEquals("" + monday.getDayOfMonth(), text(first.requireView(), R.id.textview_day1));
        // Position 5 is the sixth row and day 5 is Friday, matching "周五/第6节" in the dialog below.
        assertEquals("书法", cell(first, 5, 5));
        String friday = monday.plusDays(4).format(DateTimeFormatter.ofPattern("yyyy/MM/dd"));
        tapCellAndClose(kb, first, 5, 5, "教室：书法室", "老师：周敏", "时间节次：" + friday + "  周五/第6节");
        // Week 3 is the current week, so the dialog has no not-this-week mark.
        assertFalse(screen.describe().contains("[非本周]"));

        screen.tap(kb.findViewById(R.id.imageview_week));
        // The picker lists weeks 1 to 8, with the current week shown as "本周" in place of its
        // number.
        screen.waitForText("1 2 本周 4 5 6 7 8");
        screen.tap("2");
        screen.waitForText("七年级1班第2周课表");
        // Switching weeks reloads the same page fragment, so the test waits on its cell rather
        // than on a new page.
        screen.waitFor("week 2's grid", () -> "美术".equals(cell(first, 5, 5)));
        assertEquals("today's highlight is gone", "", highlighted(first));
        tapCellAndClose(kb, first, 5, 5, "[非本周]", "美术");

        screen.tap("八年级1班");
        // The other class's title shows week 3 again, not the week 2 picked above.
        screen.waitForText("八年级1班第3周课表");
        KeBiaoContentFragment second = page(kb);
        screen.waitFor("the second class's grid", () -> "兴趣小组".equals(cell(second, 0, 6)));
    }

    @Test
    public void weekAndClassDialogsCloseWhenTheScreenTurns() throws Exception {
        startSignedIn(TEACHER);
        KeBiaoActivity kb = openKeBiao();
        screen.waitForText("七年级1班第3周课表");
        screen.tap("选择周次");
        screen.waitForText("1 2 本周 4 5 6 7 8");
        turn("+land");
        assertFalse(screen.describe().contains("本周"));
        // turn recreates the top activity, so a new KeBiaoActivity replaces kb and is read from
        // then on.
        assertNotEquals(kb, screen.top());
        kb = (KeBiaoActivity) screen.top();
        screen.waitForText("七年级1班第3周课表");
        screen.tap(row(page(kb), 5).findViewById(CELLS[4]));
        screen.waitForText("老师：周敏");
        turn("+port");
        screen.waitForText("七年级1班第3周课表");
        assertFalse(screen.describe().contains("老师："));
    }

    @Test
    public void gridPlacesClassesBySectionAndWeekNameAndNeedsSevenDates() throws Exception {
        startSignedIn(ONE_CAMPUS);
        KeBiaoActivity kb = openKeBiao();
        screen.waitForText("七年级2班第3周课表");
        KeBiaoContentFragment page = page(kb);
        screen.waitFor("the grid", () -> "数学".equals(cell(page, 0, 1)));
        TeacherKeBiao timetable = new TeacherKeBiao();
        timetable.currentWeek = true;
        timetable.timetables = Arrays.asList(2, 1);
        timetable.weekDates = new ArrayList<>();
        int[][] dates = {{3, 29}, {3, 30}, {3, 31}, {4, 1}, {4, 2}, {4, 3}, {4, 4}};
        for (int i = 0; i < 7; i++) {
            TeacherKeBiao.WeekData date = new TeacherKeBiao.WeekData();
            date.month = dates[i][0];
            date.day = dates[i][1];
            // Day names Monday to Sunday, one character each, matched against each schedule's
            // weekName.
            date.weekName = "一二三四五六日".substring(i, i + 1);
            timetable.weekDates.add(date);
        }
        timetable.schedules = Arrays.asList(schedule("化学", 1, "三"), schedule("物理", 9, "一"), schedule("历史", 2, "八"));
        show(page, timetable);
        View root = page.requireView();
        assertEquals("3", text(root, R.id.textview_month));
        StringBuilder header = new StringBuilder();
        for (int id : DAYS) {
            header.append(text(root, id)).append(' ');
        }
        // The month comes from the first date, and the day that starts a new month shows the month
        // name, here "4月" for April 1.
        assertEquals("29 30 31 4月 2 3 4 ", header.toString());
        assertEquals("2", text(row(page, 0), R.id.textview_index));
        assertEquals("1", text(row(page, 1), R.id.textview_index));
        for (int position = 0; position < 2; position++) {
            for (int day = 1; day <= 7; day++) {
                assertEquals(position + "/" + day, position == 1 && day == 3 ? "化学" : "", cell(page, position, day));
            }
        }

        assertEquals(View.GONE, root.findViewById(R.id.view_no_kebiao).getVisibility());
        // Six dates instead of seven make the page show the no-timetable view.
        timetable.weekDates = timetable.weekDates.subList(0, 6);
        show(page, timetable);
        assertEquals(View.VISIBLE, root.findViewById(R.id.view_no_kebiao).getVisibility());
    }

    private static TeacherKeBiao.Schedule schedule(String subject, int section, String weekName) {
        TeacherKeBiao.Schedule schedule = new TeacherKeBiao.Schedule();
        schedule.subjectName = subject;
        schedule.section = section;
        schedule.weekName = weekName;
        return schedule;
    }

    /** Shows a timetable as the page does with the server's answer. */
    private void show(KeBiaoContentFragment page, TeacherKeBiao timetable) {
        // Sets the private field and calls the private showData, then pumps 100 ms so the views
        // update.
        ReflectionHelpers.setField(page, "mTeacherKeBiao", timetable);
        ReflectionHelpers.callInstanceMethod(page, "showData");
        screen.pump(100);
    }

    @Test
    public void noRightsShowNoPermissionViews() throws Exception {
        startSignedIn(NO_RIGHTS);
        screen.waitForText("您暂时没有【听课】权限");
        openKeBiao();
        screen.waitForText("您暂时没有【课表】权限");
    }

    @Test
    public void noClassesAndNoNetworkShowTheirViews() throws Exception {
        startSignedIn(TEACHER);
        // The second campus, where the teacher has no classes.
        CurrentUserInfo.get().schoolId = 2;
        // With schoolId now 2, the request finds no classes and the empty view shows.
        openKeBiao();
        screen.waitForText("暂无课表");
        screen.back();
        screen.waitForActivity(MainActivity.class);
        // With the server stopped, the next load fails and the network-error view shows.
        server.stop();
        openKeBiao();
        screen.waitForText("网络连接失败，请检查网络设置");
    }
}
