/*
 * Host stand-in: what a person sees and does on the device, under Robolectric. It runs the main looper as time
 * passes, follows the activities that the app starts, reads the visible text of the top screen and dialog, and
 * taps, types, swipes lists, drags seek bars and answers permission requests. Used by the launcher (AppRun) and by
 * the tests.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Screen {
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final List<Intent> mOtherApps = new ArrayList<>();
    private PermissionsRequest mAnswered;

    public static Screen start(Class<? extends Activity> first) {
        Screen screen = new Screen();
        screen.mStack.push(Robolectric.buildActivity(first).setup());
        return screen;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.peek().get();
    }

    /** Runs the main looper for about this long, in steps, following started and finished activities. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Pumps until the condition holds; fails after 15 s. */
    public void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what + "; screen: " + describe());
            }
            step();
        }
    }

    public void waitForText(String text) {
        waitFor("\"" + text + "\"", () -> describe().contains(text));
    }

    public <T extends Activity> T waitForActivity(Class<T> type) {
        waitFor(type.getSimpleName(), () -> type.isInstance(top()));
        return type.cast(top());
    }

    private void step() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next != null && next.getComponent() == null && !PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
            mOtherApps.add(next);
        }
        if (next != null && next.getComponent() != null) {
            try {
                @SuppressWarnings("unchecked")
                Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
                if ((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                    while (!mStack.isEmpty()) {
                        close(mStack.pop());
                    }
                }
                mStack.push(Robolectric.buildActivity(type, next).setup());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        while (!mStack.isEmpty() && mStack.peek().get().isFinishing()) {
            close(mStack.pop());
            if (!mStack.isEmpty()) {
                mStack.peek().resume();
            }
        }
        if (!mStack.isEmpty()) {
            followRequestedOrientation(mStack.peek());
        }
    }

    /** Turns the device as the top activity asks with setRequestedOrientation (landscape or portrait), as a device does. */
    private static void followRequestedOrientation(ActivityController<? extends Activity> controller) {
        int requested = controller.get().getRequestedOrientation();
        int wanted = requested == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_LANDSCAPE
                : requested == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT ? Configuration.ORIENTATION_PORTRAIT : 0;
        if (wanted != 0 && controller.get().getResources().getConfiguration().orientation != wanted) {
            RuntimeEnvironment.setQualifiers(wanted == Configuration.ORIENTATION_LANDSCAPE ? "+land" : "+port");
            controller.configurationChange();
        }
    }

    private static void close(ActivityController<? extends Activity> controller) {
        Activity activity = controller.get();
        if (!activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Leaves every screen, so that no activity stays registered on the EventBus. */
    public void closeAll() {
        while (top() != null) {
            top().finish();
            pump(40);
        }
    }

    public void back() {
        top().onBackPressed();
        step();
    }

    /** The root views a person sees: the top activity's window and its dialogs that show, the newest first. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity activity = top();
        if (activity == null) {
            return roots;
        }
        roots.add(activity.getWindow().getDecorView());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context instanceof ContextWrapper && context != activity) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                roots.add(0, dialog.getWindow().getDecorView());
            }
        }
        return roots;
    }

    /** The screen's name and its visible texts, dialogs first. */
    public String describe() {
        Activity activity = top();
        StringBuilder text = new StringBuilder(activity == null ? "(no screen)" : activity.getClass().getSimpleName());
        for (View root : roots()) {
            appendTexts(root, text);
        }
        return text.toString();
    }

    private static void appendTexts(View view, StringBuilder text) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            text.append(" [").append(edit.getText()).append("|").append(edit.getHint()).append("]");
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            text.append(" ").append(((TextView) view).getText());
        } else if (!(view instanceof TextView) && view.getContentDescription() != null
                && (view.isClickable() || (view.getParent() instanceof View && ((View) view.getParent()).isClickable()))) {
            text.append(" [").append(view.getContentDescription()).append("]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), text);
            }
        }
    }

    /** The intents the app handed to other apps (no component of its own, e.g. the installer), oldest first. */
    public List<Intent> otherAppIntents() {
        return mOtherApps;
    }

    public static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The first visible view showing this text (or hint, or icon word), dialogs first; null when none. */
    public View find(String text) {
        List<View> found = findAll(text);
        return found.isEmpty() ? null : found.get(0);
    }

    /** Every visible view showing this text (or hint, or icon word), in screen order, dialogs first. */
    public List<View> findAll(String text) {
        List<View> found = new ArrayList<>();
        for (View root : roots()) {
            find(root, text, found);
        }
        return found;
    }

    private static void find(View view, String text, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.contentEquals(textView.getText()) || (textView.getHint() != null && text.contentEquals(textView.getHint()))) {
                found.add(view);
            }
        } else if (view.getContentDescription() != null && text.contentEquals(view.getContentDescription())) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                find(group.getChildAt(i), text, found);
            }
        }
    }

    /** Taps the view showing this text, or the nearest clickable view around it; "TEXT #N" taps the N-th such view. */
    public void tap(String text) {
        Matcher numbered = Pattern.compile("(.+) #(\\d+)").matcher(text);
        String shown = numbered.matches() ? numbered.group(1) : text;
        int n = numbered.matches() ? Integer.parseInt(numbered.group(2)) : 1;
        List<View> found = findAll(shown);
        if (n < 1 || found.size() < n) {
            throw new AssertionError("no view shows \"" + text + "\"; screen: " + describe());
        }
        tap(found.get(n - 1));
    }

    /** Taps the view, or the nearest clickable view around it; a disabled one ignores the tap, as on a device. */
    public void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        target = target.isClickable() ? target : view;
        if (!target.isEnabled() || !view.isEnabled()) {
            CharSequence label = view instanceof TextView ? ((TextView) view).getText() : view.getContentDescription();
            System.out.println("DISABLED: \"" + label + "\" is disabled; not tapped");
            return;
        }
        target.performClick();
        step();
    }

    /** Swipes the shown list: up scrolls toward its end and loads more there, down toward its top and refreshes there. */
    public void swipe(boolean up) {
        RecyclerView list = (RecyclerView) first(v -> v instanceof RecyclerView && ((RecyclerView) v).getLayoutManager() != null
                && ((RecyclerView) v).getLayoutManager().canScrollVertically() && v.getGlobalVisibleRect(new Rect()));
        if (list == null) {
            throw new AssertionError("no list shows; screen: " + describe());
        }
        int direction = up ? 1 : -1;
        View refresh = list;
        while (refresh.getParent() instanceof View && !(refresh instanceof RefreshLayout)) {
            refresh = (View) refresh.getParent();
        }
        if (list.canScrollVertically(direction)) {
            list.scrollBy(0, direction * list.getHeight() * 2 / 3);
        } else if (refresh instanceof RefreshLayout) {
            if (up) {
                ((RefreshLayout) refresh).autoLoadMore();
            } else {
                ((RefreshLayout) refresh).autoRefresh();
            }
        }
        step();
    }

    /** Drags the thumb of the shown seek bar to this fraction of its track, as a finger does. */
    public void seek(float fraction) {
        View bar = first(SeekBar.class::isInstance);
        if (bar == null) {
            throw new AssertionError("no seek bar shows; screen: " + describe());
        }
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long time = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, bar.getHeight() / 2f, 0));
        }
        step();
    }

    /** The first visible view that matches, in the shown roots (dialogs first); null when none. */
    public View first(Predicate<View> match) {
        for (View root : roots()) {
            View found = find(root, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first visible view under this one that matches, or null. */
    public static View find(View view, Predicate<View> match) {
        if (!view.isShown()) {
            return null;
        } else if (match.test(view)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The permissions the top activity asks for and that are not answered yet; null when none. */
    public String[] askedPermissions() {
        PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        return request == null || request == mAnswered ? null : request.requestedPermissions;
    }

    /**
     * Answers the permission request as the system dialog does: allow grants them; the activity gets the result through
     * its result dispatch, which also ends its pending request so that the next one is asked again.
     */
    public void answerPermissions(boolean allow) {
        if (askedPermissions() == null) {
            throw new AssertionError("no permission is asked for");
        }
        mAnswered = shadowOf(top()).getLastRequestedPermission();
        int[] results = new int[mAnswered.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(mAnswered.requestedPermissions);
        }
        Intent request = top().getPackageManager().buildRequestPermissionsIntent(mAnswered.requestedPermissions);
        shadowOf(top()).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, mAnswered.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        step();
    }

    /** Types into the input that shows this hint or text; an empty hint types into the focused input. */
    public void type(String hint, String value) {
        View view = hint.isEmpty() ? first(v -> v instanceof EditText && v.isFocused()) : find(hint);
        if (!(view instanceof EditText)) {
            throw new AssertionError("no input shows \"" + hint + "\"; screen: " + describe());
        }
        ((EditText) view).setText(value);
        step();
    }

    /** Taps the link (a ClickableSpan) whose text contains this text, in the first visible text view that has one. */
    public void tapLink(String text) {
        for (View root : roots()) {
            if (tapLink(root, text)) {
                step();
                return;
            }
        }
        throw new AssertionError("no link shows \"" + text + "\"; screen: " + describe());
    }

    private static boolean tapLink(View view, String text) {
        if (!view.isShown()) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText() instanceof Spanned) {
            Spanned spanned = (Spanned) ((TextView) view).getText();
            for (ClickableSpan span : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                if (spanned.subSequence(spanned.getSpanStart(span), spanned.getSpanEnd(span)).toString().contains(text)) {
                    span.onClick(view);
                    return true;
                }
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (tapLink(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
