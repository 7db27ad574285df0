package device.access;

import java.io.IOException;

import app.hooks.RuntimeExecHook;

/** Default shell handler: runs the command through the given Runtime. */
public class ShellAccess implements RuntimeExecHook {
    @Override
    public Process exec(Runtime thiz, String command) throws IOException {
        return thiz.exec(command);
    }
}
