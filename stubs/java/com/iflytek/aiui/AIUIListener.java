// Stand-in for the iFlytek AIUI SDK (not served by any registry): receives the agent's events.
package com.iflytek.aiui;

public interface AIUIListener {
    void onEvent(AIUIEvent event);
}
