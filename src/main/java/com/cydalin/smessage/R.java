package com.cydalin.smessage;

public final class R {
	
	/****************************************************************************************************
	*@function desp: 文本
	***************************************************************************************************/	
	public final static class string {
		
		public final static int app_name = 2131689690;
		public final static int sys_first_msg_title = 2131692548;
		public final static int sys_first_msg_text = 2131692547;

	}
	// endof string
}
