/*
 * Initialises a player for a given id; Callback reports when it is ready and passes per-frame
 * times through onFrame.
 */
package com.cydalin.spotmau.dev.ipc.listener;

import android.content.Context;

public interface InitListener {

	interface Callback {

		/**
		 * desc:id对应的播放器，已经初始化完成
		 */
		void onReady(InitListener initListener);

		void onFrame(InitListener initListener, PlayerListener listener, long timeUs);
	}

	/**
	 * desc:对指定id值进行播放器的初始化操作
	 */
	void init(Context context, String id);
}
