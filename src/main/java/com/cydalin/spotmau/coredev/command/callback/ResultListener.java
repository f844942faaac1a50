/*
 * Listener with two steps: onCommand reports that a command was sent, and onResponse delivers the
 * resulting CommandQueue.
 */
package com.cydalin.spotmau.coredev.command.callback;

import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.CommandQueue;

public interface ResultListener {
    /** 命令发送结果 */
    void onCommand(Command command);
    /** 结果通知 */
    void onResponse(CommandQueue result);
}
