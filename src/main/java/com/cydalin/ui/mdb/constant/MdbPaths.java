/*
 * Holds the voice directory with a trailing separator, so file names can be appended directly.
 */
package com.cydalin.ui.mdb.constant;

import com.cydalin.business.voice.manager.VoiceManager;

import java.io.File;

public class MdbPaths {
	public final static String recordDir = VoiceManager.voiceDir + File.separator;
}
