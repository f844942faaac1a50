package com.cydalin.common;

public final class R {
	public static final class array {
		public static final int datepicker_calendar_week=0x7f030004;
	}
	public static final class attr {
		public static final int autoScrollEnable=0x7f040031;
		public static final int calendarHeight=0x7f040065;
		public static final int clockBackground=0x7f040091;
		public static final int clockHour=0x7f040092;
		public static final int clockMinute=0x7f040093;
		public static final int clockOrigin=0x7f040094;
		public static final int clockSecond=0x7f040095;
		public static final int colorCurrentDay=0x7f0400a9;
		public static final int colorDayName=0x7f0400aa;
		public static final int colorMonthName=0x7f0400ac;
		public static final int colorNormalDay=0x7f0400ad;
		public static final int colorPreviousDay=0x7f0400ae;
		public static final int colorSelectedDayBackground=0x7f0400b2;
		public static final int colorSelectedDayText=0x7f0400b3;
		public static final int currentDaySelected=0x7f0400d0;
		public static final int cycleScrollingEnable=0x7f0400dd;
		public static final int drawRoundRect=0x7f0400f1;
		public static final int enablePreviousDay=0x7f0400fd;
		public static final int firstMonth=0x7f04011d;
		public static final int gridColor=0x7f040131;
		public static final int headerMonthHeight=0x7f040133;
		public static final int indicatorBottomMargin=0x7f040153;
		public static final int indicatorRadius=0x7f040154;
		public static final int indicatorSpace=0x7f040155;
		public static final int indicatorVisible=0x7f040156;
		public static final int indicatorVisibleInSingle=0x7f040157;
		public static final int lastMonth=0x7f040189;
		public static final int lineColor=0x7f0401cc;
		public static final int lineWidth=0x7f0401d0;
		public static final int passwordLength=0x7f04020b;
		public static final int passwordTransformation=0x7f040211;
		public static final int passwordType=0x7f040212;
		public static final int scrollFactor=0x7f04023f;
		public static final int selectedDayRadius=0x7f040249;
		public static final int selectedIndicatorColor=0x7f04024a;
		public static final int slide_begin_img=0x7f040273;
		public static final int slide_end_img=0x7f040274;
		public static final int slide_unlock_background=0x7f040275;
		public static final int textColor=0x7f0402cf;
		public static final int textSize=0x7f0402d5;
		public static final int textSizeDay=0x7f0402d6;
		public static final int textSizeDayName=0x7f0402d7;
		public static final int textSizeMonth=0x7f0402d8;
		public static final int timeInterval=0x7f0402e4;
		public static final int unselectedIndicatorColor=0x7f040302;
	}
	public static final class color {
		public static final int datepicker_normal_day=0x7f060033;
		public static final int datepicker_selected_day_background=0x7f060034;
		public static final int datepicker_selected_day_text=0x7f060035;
	}
	public static final class dimen {
		public static final int datepicker_calendar_height=0x7f070085;
		public static final int datepicker_header_month_height=0x7f070086;
		public static final int datepicker_selected_day_radius=0x7f070087;
		public static final int datepicker_text_size_day=0x7f070088;
		public static final int datepicker_text_size_day_name=0x7f070089;
		public static final int datepicker_text_size_month=0x7f07008a;
	}
	public static final class id {
		public static final int april=0x7f09002f;
		public static final int august=0x7f090036;
		public static final int container_view=0x7f0900fb;
		public static final int december=0x7f090120;
		public static final int february=0x7f09019c;
		public static final int iv_simple_image=0x7f090310;
		public static final int january=0x7f090348;
		public static final int july=0x7f09034a;
		public static final int june=0x7f09034b;
		public static final int march=0x7f0904ab;
		public static final int may=0x7f0904ad;
		public static final int november=0x7f0904fb;
		public static final int numberPassword=0x7f0904fd;
		public static final int october=0x7f0904fe;
		public static final int page_control=0x7f090507;
		public static final int scroll_view=0x7f0905c0;
		public static final int september=0x7f0905da;
		public static final int textPassword=0x7f090727;
		public static final int textVisiblePassword=0x7f09072c;
		public static final int textWebPassword=0x7f09072d;
	}
	public static final class layout {
		public static final int view_simple_image=0x7f0c020f;
	}
	public static final class string {
		public static final int app_name=0x7f0f00da;
		public static final int datepicker_sans_serif=0x7f0f01eb;
	}
	public static final class styleable {
		public static final int[] AutoScrollViewPager= {
			0x7f040031, 0x7f0400dd, 0x7f040153, 0x7f040154,
			0x7f040155, 0x7f040156, 0x7f040157, 0x7f04023f,
			0x7f04024a, 0x7f0402e4, 0x7f040302
		};
		public static final int AutoScrollViewPager_autoScrollEnable=0;
		public static final int AutoScrollViewPager_cycleScrollingEnable=1;
		public static final int AutoScrollViewPager_indicatorBottomMargin=2;
		public static final int AutoScrollViewPager_indicatorRadius=3;
		public static final int AutoScrollViewPager_indicatorSpace=4;
		public static final int AutoScrollViewPager_indicatorVisible=5;
		public static final int AutoScrollViewPager_indicatorVisibleInSingle=6;
		public static final int AutoScrollViewPager_scrollFactor=7;
		public static final int AutoScrollViewPager_selectedIndicatorColor=8;
		public static final int AutoScrollViewPager_timeInterval=9;
		public static final int AutoScrollViewPager_unselectedIndicatorColor=10;
		public static final int[] ClockView= {
			0x7f040091, 0x7f040092, 0x7f040093, 0x7f040094,
			0x7f040095
		};
		public static final int ClockView_clockBackground=0;
		public static final int ClockView_clockHour=1;
		public static final int ClockView_clockMinute=2;
		public static final int ClockView_clockOrigin=3;
		public static final int ClockView_clockSecond=4;
		public static final int[] DayPickerView= {
			0x7f040065, 0x7f0400a9, 0x7f0400aa, 0x7f0400ac,
			0x7f0400ad, 0x7f0400ae, 0x7f0400b2, 0x7f0400b3,
			0x7f0400d0, 0x7f0400f1, 0x7f0400fd, 0x7f04011d,
			0x7f040133, 0x7f040189, 0x7f040249, 0x7f0402d6,
			0x7f0402d7, 0x7f0402d8
		};
		public static final int DayPickerView_calendarHeight=0;
		public static final int DayPickerView_colorCurrentDay=1;
		public static final int DayPickerView_colorDayName=2;
		public static final int DayPickerView_colorMonthName=3;
		public static final int DayPickerView_colorNormalDay=4;
		public static final int DayPickerView_colorPreviousDay=5;
		public static final int DayPickerView_colorSelectedDayBackground=6;
		public static final int DayPickerView_colorSelectedDayText=7;
		public static final int DayPickerView_currentDaySelected=8;
		public static final int DayPickerView_drawRoundRect=9;
		public static final int DayPickerView_enablePreviousDay=10;
		public static final int DayPickerView_firstMonth=11;
		public static final int DayPickerView_headerMonthHeight=12;
		public static final int DayPickerView_lastMonth=13;
		public static final int DayPickerView_selectedDayRadius=14;
		public static final int DayPickerView_textSizeDay=15;
		public static final int DayPickerView_textSizeDayName=16;
		public static final int DayPickerView_textSizeMonth=17;
		public static final int[] SlideUnlockView= {
			0x7f040273, 0x7f040274, 0x7f040275
		};
		public static final int SlideUnlockView_slide_begin_img=0;
		public static final int SlideUnlockView_slide_end_img=1;
		public static final int SlideUnlockView_slide_unlock_background=2;
		public static final int[] gridPasswordView= {
			0x7f040131, 0x7f0401cc, 0x7f0401d0, 0x7f04020b,
			0x7f040211, 0x7f040212, 0x7f0402cf, 0x7f0402d5
		};
		public static final int gridPasswordView_gridColor=0;
		public static final int gridPasswordView_lineColor=1;
		public static final int gridPasswordView_lineWidth=2;
		public static final int gridPasswordView_passwordLength=3;
		public static final int gridPasswordView_passwordTransformation=4;
		public static final int gridPasswordView_passwordType=5;
		public static final int gridPasswordView_textColor=6;
		public static final int gridPasswordView_textSize=7;
	}
}
