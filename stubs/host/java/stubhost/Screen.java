/*
 * Host stand-in: what a person sees and does on the device, under Robolectric. It runs the main looper as time
 * passes, follows the activities that the app starts, reads the visible text of the top screen and dialog, and
 * taps or types into views. Used by the launcher (AppRun) and by the tests.
 */
package stubhost;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;

public class Screen {
    private final Deque<ActivityController<? extends Activity>> mStack = new ArrayDeque<>();
    private final List<Intent> mOtherApps = new ArrayList<>();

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
        if (next != null && next.getComponent() == null) {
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

    /** The root views a person sees: the top activity's window and its dialogs that show. */
    public List<View> roots() {
        List<View> roots = new ArrayList<>();
        Activity activity = top();
        if (activity == null) {
            return roots;
        }
        roots.add(activity.getWindow().getDecorView());
        if (activity instanceof FragmentActivity) {
            addDialogs(((FragmentActivity) activity).getSupportFragmentManager().getFragments(), roots);
        }
        return roots;
    }

    private static void addDialogs(List<Fragment> fragments, List<View> roots) {
        for (Fragment fragment : fragments) {
            if (fragment instanceof DialogFragment) {
                Dialog dialog = ((DialogFragment) fragment).getDialog();
                if (dialog != null && dialog.isShowing()) {
                    roots.add(0, dialog.getWindow().getDecorView());
                }
            }
            if (fragment.isAdded()) {
                addDialogs(fragment.getChildFragmentManager().getFragments(), roots);
            }
        }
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

    /** The first visible view showing this text (or hint), dialogs first; null when none. */
    public View find(String text) {
        for (View root : roots()) {
            View found = find(root, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static View find(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            if (text.contentEquals(textView.getText()) || (textView.getHint() != null && text.contentEquals(textView.getHint()))) {
                return view;
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps the view showing this text, or the nearest clickable view around it. */
    public void tap(String text) {
        View view = find(text);
        if (view == null) {
            throw new AssertionError("no view shows \"" + text + "\"; screen: " + describe());
        }
        tap(view);
    }

    public void tap(View view) {
        View target = view;
        while (!target.isClickable() && target.getParent() instanceof View) {
            target = (View) target.getParent();
        }
        (target.isClickable() ? target : view).performClick();
        step();
    }

    /** Types into the input that shows this hint or text. */
    public void type(String hint, String value) {
        View view = find(hint);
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
