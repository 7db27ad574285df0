/*
 * Declares a hook for Runtime.exec with a single command string, returning a non-null Process.
 */
package app.hooks;

import java.io.IOException;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface RuntimeExecHook {
    @NonNull Process exec(@NonNull Runtime thiz, @Nullable String command) throws IOException;
}
