/*
 * Receives the reply to a command, paired with the command that produced it.
 */
package com.cydalin.spotmau.coredev.command.callback;

import com.cydalin.spotmau.coredev.command.Command;
import com.cydalin.spotmau.coredev.command.Reply;

public interface ReplyListener {
    /** 命令回复结果 */
    void onReply(Command command, Reply reply);
}
