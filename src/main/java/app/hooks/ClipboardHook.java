/*
 * Declares hook points mirroring ClipboardManager's primary-clip check, read and write, plus a
 * text setter whose text argument may be null.
 */
package app.hooks;

import android.content.ClipData;
import android.content.ClipboardManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface ClipboardHook {
    boolean hasPrimaryClip(@NonNull ClipboardManager cm);
    void setPrimaryClip(@NonNull ClipboardManager cm, @NonNull ClipData clip);
    ClipData getPrimaryClip(@NonNull ClipboardManager cm);
    void setText(@NonNull ClipboardManager cm, @Nullable CharSequence text);
}
