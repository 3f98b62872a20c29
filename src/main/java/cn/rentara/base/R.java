package cn.rentara.base;

public final class R {
	public static final class drawable {
		public static final int umeng_common_gradient_green = 2130838139;
		public static final int umeng_common_gradient_orange = 2130838140;
		public static final int umeng_common_gradient_red = 2130838141;
		public static final int umeng_update_btn_check_off_focused_holo_light = 2130838142;
		public static final int umeng_update_btn_check_off_holo_light = 2130838143;
		public static final int umeng_update_btn_check_off_pressed_holo_light = 2130838144;
		public static final int umeng_update_btn_check_on_focused_holo_light = 2130838145;
		public static final int umeng_update_btn_check_on_holo_light = 2130838146;
		public static final int umeng_update_btn_check_on_pressed_holo_light = 2130838147;
		public static final int umeng_update_button_cancel_bg_focused = 2130838148;
		public static final int umeng_update_button_cancel_bg_normal = 2130838149;
		public static final int umeng_update_button_cancel_bg_selector = 2130838150;
		public static final int umeng_update_button_cancel_bg_tap = 2130838151;
		public static final int umeng_update_button_check_selector = 2130838152;
		public static final int umeng_update_button_close_bg_selector = 2130838153;
		public static final int umeng_update_button_ok_bg_focused = 2130838154;
		public static final int umeng_update_button_ok_bg_normal = 2130838155;
		public static final int umeng_update_button_ok_bg_selector = 2130838156;
		public static final int umeng_update_button_ok_bg_tap = 2130838157;
		public static final int umeng_update_close_bg_normal = 2130838158;
		public static final int umeng_update_close_bg_tap = 2130838159;
		public static final int umeng_update_dialog_bg = 2130838160;
		public static final int umeng_update_title_bg = 2130838161;
		public static final int umeng_update_wifi_disable = 2130838162;
	}
	
	public static final class id {
		public static final int umeng_common_icon_view = 2131296933;
		public static final int umeng_common_notification = 2131296937;
		public static final int umeng_common_notification_controller = 2131296934;
		public static final int umeng_common_progress_bar = 2131296940;
		public static final int umeng_common_progress_text = 2131296939;
		public static final int umeng_common_rich_notification_cancel = 2131296936;
		public static final int umeng_common_rich_notification_continue = 2131296935;
		public static final int umeng_common_title = 2131296938;
		public static final int umeng_update_content = 2131296943;
		public static final int umeng_update_id_cancel = 2131296946;
		public static final int umeng_update_id_check = 2131296944;
		public static final int umeng_update_id_close = 2131296942;
		public static final int umeng_update_id_ignore = 2131296947;
		public static final int umeng_update_id_ok = 2131296945;
		public static final int umeng_update_wifi_indicator = 2131296941;
	}

	public static final class layout {
		public static final int umeng_common_download_notification = 2130903161;
		public static final int umeng_update_dialog = 2130903162;
	}
	
	public static final class string {
		public static final int UMAppUpdate = 2131099709;
		public static final int UMBreak_Network = 2131099701;
		public static final int UMDialog_InstallAPK = 2131099713;
		public static final int UMGprsCondition = 2131099707;
		public static final int UMIgnore = 2131099711;
		public static final int UMNewVersion = 2131099703;
		public static final int UMNotNow = 2131099710;
		public static final int UMTargetSize = 2131099706;
		public static final int UMToast_IsUpdating = 2131099712;
		public static final int UMUpdateCheck = 2131099714;
		public static final int UMUpdateContent = 2131099704;
		public static final int UMUpdateNow = 2131099708;
		public static final int UMUpdateSize = 2131099705;
		public static final int UMUpdateTitle = 2131099702;
		public static final int app_name = 2131099685;
		public static final int umeng_common_action_cancel = 2131099690;
		public static final int umeng_common_action_continue = 2131099689;
		public static final int umeng_common_action_info_exist = 2131099686;
		public static final int umeng_common_action_pause = 2131099688;
		public static final int umeng_common_download_failed = 2131099696;
		public static final int umeng_common_download_finish = 2131099697;
		public static final int umeng_common_download_notification_prefix = 2131099691;
		public static final int umeng_common_icon = 2131099700;
		public static final int umeng_common_info_interrupt = 2131099687;
		public static final int umeng_common_network_break_alert = 2131099695;
		public static final int umeng_common_patch_finish = 2131099698;
		public static final int umeng_common_pause_notification_prefix = 2131099692;
		public static final int umeng_common_silent_download_finish = 2131099699;
		public static final int umeng_common_start_download_notification = 2131099693;
		public static final int umeng_common_start_patch_notification = 2131099694;
	}
	
}
