/*
 * Stand-in for androidx.viewbinding.ViewBinding (the view binding runtime), which is not served
 * here; PermissionX's dialogs refer to it.
 */
package androidx.viewbinding;

import android.view.View;

import androidx.annotation.NonNull;

public interface ViewBinding {
    @NonNull
    View getRoot();
}
