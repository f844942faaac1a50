/*
 * Callback that receives a command together with the Reply it produced.
 */
package com.cydalin.spotmau.coredev.command.callback;

import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;

public interface CommandResultHandler {
    void onResult(Command command, Reply reply);
}
