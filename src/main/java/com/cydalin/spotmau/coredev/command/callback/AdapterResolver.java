/*
 * Declares how the preferred adapter type for a command is chosen, optionally with a callback for
 * its Reply. Also holds a Filter that decides whether a Reply is accepted.
 */
package com.cydalin.spotmau.coredev.command.callback;

import com.cydalin.common.ResultCallback;
import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;
import com.cydalin.spotmau.coredev.hal.AdapterType;

public interface AdapterResolver {
    /**
     * 获取APP首选Adapter类型
     * @return 首选Adapter
     */
    AdapterType resolveAdapter(Command command);

    AdapterType resolveAdapter(Command command, ResultCallback<Reply> callback);

    interface Filter {
        boolean accept(Reply reply);
    }
}
