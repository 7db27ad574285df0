/*
 * Each method forwards to the given ClipboardManager and caches nothing, so reads reflect the
 * clipboard at call time.
 */
package device.access;

import android.content.ClipData;
import android.content.ClipboardManager;

import app.hooks.ClipboardHook;

/** Default clipboard handler: reads and writes the framework's clipboard. */
public class ClipboardAccess implements ClipboardHook {
    @Override
    public boolean hasPrimaryClip(ClipboardManager cm) {
        return cm.hasPrimaryClip();
    }

    @Override
    public void setPrimaryClip(ClipboardManager cm, ClipData clip) {
        cm.setPrimaryClip(clip);
    }

    @Override
    public ClipData getPrimaryClip(ClipboardManager cm) {
        return cm.getPrimaryClip();
    }

    @Override
    public void setText(ClipboardManager cm, CharSequence text) {
        // This uses the deprecated text-only setter, which replaces the primary clip just as
        // setPrimaryClip does.
        cm.setText(text);
    }
}
