package com.torrotor.hr;

/**
 * 自动生成类
 */
public final class R {
	public static final class anim {
		public static final int audio_animation_asc=0x7f040000;
		public static final int audio_animation_desc=0x7f040001;
		public static final int loading=0x7f040002;
		/**  Activity的切换动画 */
		public static final int push_left_in=0x7f040003;
		public static final int push_left_out=0x7f040004;
		public static final int push_right_in=0x7f040005;
		public static final int push_right_out=0x7f040006;
		
		public static final int umeng_socialize_fade_in=0x7f040007;
		public static final int umeng_socialize_fade_out=0x7f040008;
		public static final int umeng_socialize_shareboard_animation_in=0x7f040009;
		public static final int umeng_socialize_shareboard_animation_out=0x7f04000a;
		public static final int umeng_socialize_slide_in_from_bottom=0x7f04000b;
		public static final int umeng_socialize_slide_out_from_bottom=0x7f04000c;
	}
	public static final class array{
		public static final int MaterialsTypeItemArray=0x7f090000;
		public static final int note_type_array=0x7f090001;
		public static final int note_type_array1=0x7f090002;
		public static final int tip_type_array=0x7f090003;
		public static final int juanzeng_array=0x7f090005;
		public static final int zhuanrang_array=0x7f090004;
	}
	
	public static final class attr{
		
	}
	
	
	   /**
     * Color(颜色)   eg:<TextView  
     *                 		   android:layout_width="match_parent"
            					   android:layout_height="wrap_content"
            					   android:background="@color/home_grey_bg"></TextView>
     */
	public static final class color {
		/**  the top color is background color*/
		public static final int home_grey_bg=0x7f060000;
		
		//绿
		public static final int home_green=0x7f060001;
		//橙
		public static final int home_orange=0x7f060002;
		//灰
		public static final int home_dark_grey=0x7f060003;
		
		public static final int page_bg=0x7f060004;
		
		public static final int white=0x7f060005;
		
		public static final int weight_bar_buttondown = 0x7f060006;
		public static final int weight_bar_buttonup = 0x7f060007;
		public static final int bantouming=0x7f060008;
		
		public static final int luckymom_color_blue=0x7f060009;
		
		public static final int tb_munion_item_force=0x7f06000a;
		public static final int umeng_socialize_comments_bg=0x7f06000b;
		public static final int umeng_socialize_color_group=0x7f06000c;
		public static final int umeng_socialize_list_item_textcolor=0x7f06000d;
		public static final int umeng_socialize_list_item_bgcolor=0x7f06000e;
		public static final int umeng_socialize_divider=0x7f06000f;
		public static final int umeng_socialize_text_time=0x7f060010;
		public static final int umeng_socialize_text_title=0x7f060011;
		public static final int umeng_socialize_text_friends_list=0x7f060012;
		public static final int umeng_socialize_text_share_content=0x7f060013;
		public static final int umeng_socialize_ucenter_bg=0x7f060014;
		public static final int umeng_socialize_text_ucenter=0x7f060015;
		public static final int umeng_socialize_edit_bg=0x7f060016;
		public static final int umeng_socialize_grid_divider_line=0x7f060017;
	}
	
	   /**
		 * 设置Dimens(尺寸)
		 */
	public static final class dimen {
		
		public static final int titlebar_height=0x7f070002;
		//公用边距
		public static final int activity_horizontal_margin=0x7f070000;
		public static final int activity_vertical_margin=0x7f070001;
		public static final int object_padding=0x7f070003;
		
		//一般text size
		public static final int object_textsize_normal=0x7f070004;
		
		//Title text size
		public static final int title_size=0x7f070005;
		//普通的
		public static final int common_size=0x7f070006;
		public static final int historyscore_tb=0x7f070007;
		
		public static final int alphabet_size=0x7f070008;
		
		//友盟
		public static final int umeng_socialize_pad_window_height=0x7f070009;
		public static final int umeng_socialize_pad_window_width=0x7f07000a;
	}
	
	
	   /**
		 * Get  The Resour of Drawable  Back-ground
		 */
	public static final class drawable{
		public static final int home=0x7f02001f;
		public static final int main_tab_found_selector=0x7f02003a;
		public static final int main_tab_my_selector=0x7f02003d;
		
		public static final int main_tab_note_selector=0x7f020043;
		public static final int main_tab_object_selector=0x7f020046;
		public static final int main_tab_tip_selector=0x7f020049;
		public static final int home_logo=0x7f020020;
		public static final int home_rule=0x7f020021;
		public static final int homerule_bg=0x7f020022;
		/** Foot Bar  Background*/
		public static final int main_tab_my=0x7f02003b;
		public static final int main_tab_my_s=0x7f02003c;
		public static final int main_tab_note=0x7f02003e;
		public static final int main_tab_note_s=0x7f020041;
		public static final int main_tab_note_dot=0x7f02003f;
		public static final int main_tab_note_dot_selector=0x7f020040;
		public static final int main_tab_note_s_dot=0x7f020042;
		public static final int main_tab_object=0x7f020044;
		public static final int main_tab_object_s=0x7f020045;
		public static final int main_tab_tip=0x7f020047;
		public static final int main_tab_tip_s=0x7f020048;
		
		public static final int menu_bg=0x7f02004b;
		public static final int check_select=0x7f02000f;
		
		public static final int ic_calender=0x7f020024;
		public static final int ic_add=0x7f020023;
		public static final int ic_launcher=0x7f020025;
		public static final int ic_ok=0x7f020026;
		public static final int ic_return=0x7f020028;
		public static final int today_tip=0x7f020072;
		
		public static final int add_photo_en=0x7f020001;
		public static final int add_photo=0x7f020000;
		
		public static final int wheel_bg=0x7f0200f2;
		public static final int wheel_val=0x7f0200f3;
		
		public static final int selete_on=0x7f020065;
		
		public static final int onclick_selector=0x7f020056;
		
		public static final int shape=0x7f020066;
		
		public static final int defaulticon=0x7f020014;
		
		public static final int logo=0x7f020036;
		
		public static final int tip_dian=0x7f020070;
		
		public static final int my_right=0x7f02004c;
		public static final int right_arrow=0x7f020063;
		public static final int shape_an=0x7f020067;
	
		public static final int object_return=0x7f020055;
		
		public static final int star_on=0x7f02006c;
		public static final int star_off=0x7f02006b;
		
		public static final int note_globle=0x7f020051;
		public static final int zk_bg=0x7f0200f6;
		
		public static final int qd_bg=0x7f020060;
		public static final int qd_img=0x7f020061;
		
		public static final int note_location=0x7f020053;
		public static final int note_clock=0x7f02004f;
		
		public static final int note_add_audio=0x7f02004d;
		public static final int note_add_photo=0x7f02004e;
		public static final int default_user_round=0x7f020013;
		
		/** chat bg */
		public static final int chat_footer_bg=0x7f02000c;
		/** chat bg search btn*/
		public static final int chat_send_btn=0x7f02000d;
		
		public static final int ic_search=0x7f020029;
		public static final int search=0x7f020064;
		
		/** Project Logo */
		public static final int logo_appstart=0x7f020037;
		
		public static final int loading_bg=0x7f020034;
		
		public static final int login_edit_normal=0x7f020035;
		
		public static final int guoduye=0x7f02001c;
		public static final int guoduye2=0x7f02001d;
		public static final int ic_pulltorefresh_arrow=0x7f020027;
		
		public static final int android_find=0x7f020002;
		public static final int android_find_hover=0x7f020003;
		public static final int guoduye3=0x7f02001e;
		/** 弹窗背景图*/
		public static final int popup_bg=0x7f020059;
		public static final int object_click_items=0x7f020054;
		public static final int repair_icon=0x7f020062;
		
		/** 分割线*/
		public static final int line_dotted=0x7f02002b;
		public static final int dot=0x7f020017;
		public static final int tweet_amp1=0x7f020073;
		public static final int tweet_amp2=0x7f020074;
		public static final int tweet_amp3=0x7f020075;
		public static final int tweet_amp4=0x7f020076;
		public static final int tweet_amp5=0x7f020077;
		public static final int tweet_amp6=0x7f020078;
		public static final int tweet_amp7=0x7f020079;
		public static final int tweet_confirm_dialog_load=0x7f02007a;
		public static final int shape_btn=0x7f020068;
		public static final int orange_cicle=0x7f020057;
		public static final int title_function_bg=0x7f020071;
		public static final int delete_icon=0x7f020015;
		
		public static final int user_camera=0x7f0200e6;
		public static final int edit=0x7f020018;
		public static final int checkbutton_normal=0x7f020011;
		public static final int checkbutton_checkd=0x7f020010;
		
		public static final int dialog_white_bg=0x7f020016;
		
		public static final int loading_0=0x7f02002c;
		public static final int loading_1=0x7f02002d;
		public static final int loading_2=0x7f02002e;
		public static final int loading_3=0x7f02002f;
		public static final int loading_4=0x7f020030;
		public static final int loading_5=0x7f020031;
		public static final int loading_6=0x7f020032;
		public static final int loading_7=0x7f020033;
		//share logo  分享用的Logo
		public static final int logo_share=0x7f020038;
		public static final int logo_share1=0x7f020039;
		public static final int audio0=0x7f020004;
		public static final int audio1=0x7f020005;
		public static final int audio2=0x7f020006;
		public static final int audio3=0x7f020007;
		public static final int user_name_left=0x7f0200ed;
		public static final int user_code_left=0x7f0200e7;
		public static final int user_pass_left=0x7f0200ee;
		public static final int user_forgetpass_input_bg=0x7f0200e8;
		public static final int user_input_bg=0x7f0200eb;
		public static final int shape_dl=0x7f02006a;
		public static final int user_login_btn=0x7f0200ec;
		public static final int user_register_btn=0x7f0200ef;
		public static final int user_fp_delete=0x7f0200e9;
		public static final int user_fp_sure=0x7f0200ea;
		
		public static final int calendar_bg_tag=0x7f020008;
		public static final int calendar_date_focused=0x7f020009;
		public static final int calendar_date_focused_d=0x7f02000a;
		public static final int calendar_day_bg=0x7f02000b;
		
		public static final int shape_conor_fff1f2f3=0x7f020069;
		
		public static final int voice_rcd_btn_nor=0x7f0200f0;
		public static final int voice_rcd_btn_pressed=0x7f0200f1;
		
		public static final int tweet_rcd_cancel_bg=0x7f02007b;
		public static final int tweet_rcd_cancel_icon=0x7f02007c;
		
		public static final int tweet_voice_rcd_hint=0x7f02007d;
		public static final int tweet_voice_rcd_hint_bg=0x7f02007e;
		public static final int tweet_voice_to_short=0x7f02007f;
		public static final int pl=0x7f020058;
		
		public static final int popwindow_selector=0x7f02005a;
		public static final int push_left_out=0x7f02005d;
		public static final int push_left_in=0x7f02005c;
		public static final int push_right_in=0x7f02005e;
		public static final int push_right_out=0x7f02005f;
		
		public static final int note_line=0x7f020052;
		public static final int friend_check=0x7f020019;
		public static final int friend_uncheck=0x7f02001b;
		public static final int checked=0x7f020012;
		public static final int pressed=0x7f02005b;
		public static final int friend_check_selector=0x7f02001a;
		public static final int member_select_default=0x7f02004a;
		
		//tweet
		public static final int note_content_background=0x7f020050;
		public static final int imageview_selector=0x7f02002a;
		
		public static final int star_ratingbar=0x7f02006d;
		
		public static final int tb_munion_icon=0x7f02006e;
		public static final int tb_munion_item_selector=0x7f02006f;
		
		//友盟
		public static final int umeng_common_gradient_green=0x7f020080;
		public static final int umeng_common_gradient_orange=0x7f020081;
		public static final int umeng_common_gradient_red=0x7f020082;
		
		public static final int umeng_socialize_action_back=0x7f020083;
		public static final int umeng_socialize_action_back_normal=0x7f020084;
		public static final int umeng_socialize_action_back_selected=0x7f020085;
		
		public static final int umeng_socialize_at_button=0x7f020086;
		public static final int umeng_socialize_at_normal=0x7f020087;
		public static final int umeng_socialize_at_selected=0x7f020088;
		public static final int umeng_socialize_bind_bg=0x7f020089;
		
		public static final int umeng_socialize_button_blue=0x7f02008a;
		public static final int umeng_socialize_button_grey=0x7f02008b;
		
		public static final int umeng_socialize_button_grey_blue=0x7f02008c;
		public static final int umeng_socialize_button_login=0x7f02008d;
		
		public static final int umeng_socialize_button_login_normal=0x7f02008e;
		public static final int umeng_socialize_button_login_pressed=0x7f02008f;
		public static final int umeng_socialize_button_red=0x7f020090;
		public static final int umeng_socialize_button_red_blue=0x7f020091;
		public static final int umeng_socialize_button_white=0x7f020092;
		public static final int umeng_socialize_button_white_blue=0x7f020093;
		public static final int umeng_socialize_facebook=0x7f020097;
		public static final int umeng_socialize_fetch_image=0x7f020098;
		public static final int umeng_socialize_follow_check=0x7f020099;
		public static final int umeng_socialize_follow_off=0x7f02009a;
		public static final int umeng_socialize_follow_on=0x7f02009b;
		public static final int umeng_socialize_google=0x7f02009c;
		public static final int umeng_socialize_light_bar_bg=0x7f02009d;
		public static final int umeng_socialize_light_bar_bg_pad=0x7f02009e;
		
		public static final int umeng_socialize_location_off=0x7f0200a0;
		public static final int umeng_socialize_location_on=0x7f0200a1;
		public static final int umeng_socialize_nav_bar_bg=0x7f0200a2;
		public static final int umeng_socialize_nav_bar_bg_pad=0x7f0200a3;
		
		public static final int umeng_socialize_oauth_check=0x7f0200a4;
		public static final int umeng_socialize_oauth_check_off=0x7f0200a5;
		public static final int umeng_socialize_oauth_check_on=0x7f0200a6;
		
		public static final int umeng_socialize_douban_off=0x7f020095;
		public static final int umeng_socialize_douban_on=0x7f020096;
		public static final int umeng_socialize_qq_off=0x7f0200a7;
		public static final int umeng_socialize_qq_on=0x7f0200a8;
		public static final int umeng_socialize_qzone_off=0x7f0200a9;
		public static final int umeng_socialize_qzone_on=0x7f0200aa;
		public static final int umeng_socialize_refersh=0x7f0200ab;
		public static final int umeng_socialize_renren_off=0x7f0200ac;
		public static final int umeng_socialize_renren_on=0x7f0200ad;
		public static final int umeng_socialize_search_icon=0x7f0200ae;
		public static final int umeng_socialize_shape_solid_black=0x7f0200af;
		public static final int umeng_socialize_shape_solid_grey=0x7f0200b0;
		public static final int umeng_socialize_share_music=0x7f0200b1;
		public static final int umeng_socialize_share_pic=0x7f0200b2;
		public static final int umeng_socialize_share_to_button=0x7f0200b3;
		public static final int umeng_socialize_share_transparent_corner=0x7f0200b4;
		
		public static final int umeng_socialize_share_video=0x7f0200b5;
		public static final int umeng_socialize_shareboard_item_background=0x7f0200b6;
		public static final int umeng_socialize_sidebar_normal=0x7f0200b7;
		public static final int umeng_socialize_sidebar_selected=0x7f0200b8;
		public static final int umeng_socialize_sidebar_selector=0x7f0200b9;
		public static final int umeng_socialize_sina_off=0x7f0200ba;
		public static final int umeng_socialize_sina_on=0x7f0200bb;
		public static final int umeng_socialize_title_back_bt=0x7f0200bc;
		public static final int umeng_socialize_title_back_bt_normal=0x7f0200bd;
		public static final int umeng_socialize_title_back_bt_selected=0x7f0200be;
		
		public static final int umeng_socialize_title_right_bt=0x7f0200bf;
		public static final int umeng_socialize_title_right_bt_normal=0x7f0200c0;
		public static final int umeng_socialize_title_right_bt_selected=0x7f0200c1;
		public static final int umeng_socialize_title_tab_left_normal=0x7f0200c4;
		public static final int umeng_socialize_title_tab_left_pressed=0x7f0200c5;
		public static final int umeng_socialize_title_tab_right_normal=0x7f0200c6;
		public static final int umeng_socialize_title_tab_right_pressed=0x7f0200c7;
		
		public static final int umeng_socialize_title_tab_button_left=0x7f0200c2;
		public static final int umeng_socialize_title_tab_button_right=0x7f0200c3;
		public static final int umeng_socialize_tx_off=0x7f0200c9;
		public static final int umeng_socialize_tx_on=0x7f0200ca;

		public static final int umeng_socialize_x_button=0x7f0200d0;
		public static final int umeng_socialize_default_avatar=0x7f020094;

		public static final int umeng_socialize_wxcircle_gray=0x7f0200cf;
		public static final int umeng_socialize_wxcircle=0x7f0200ce;
		public static final int umeng_socialize_wechat_gray=0x7f0200cc;
		public static final int umeng_socialize_wechat=0x7f0200cb;
		public static final int umeng_socialize_twitter=0x7f0200c8;
		public static final int umeng_socialize_window_shadow_pad=0x7f0200cd;

		public static final int umeng_socialize_location_ic=0x7f02009f;
		public static final int check=0x7f02000e;
		
		//友盟
		public static final int umeng_update_btn_check_off_focused_holo_light=0x7f0200d1;
		public static final int umeng_update_btn_check_off_holo_light=0x7f0200d2;
		public static final int umeng_update_btn_check_off_pressed_holo_light=0x7f0200d3;
		public static final int umeng_update_btn_check_on_focused_holo_light=0x7f0200d4;
		public static final int umeng_update_btn_check_on_holo_light=0x7f0200d5;
		
		public static final int umeng_update_btn_check_on_pressed_holo_light=0x7f0200d6;
		public static final int umeng_update_button_cancel_bg_focused=0x7f0200d7;
		public static final int umeng_update_button_cancel_bg_normal=0x7f0200d8;
		public static final int umeng_update_button_cancel_bg_selector=0x7f0200d9;
		public static final int umeng_update_button_cancel_bg_tap=0x7f0200da;
		public static final int umeng_update_button_check_selector=0x7f0200db;
		public static final int umeng_update_button_close_bg_selector=0x7f0200dc;
		
		public static final int umeng_update_button_ok_bg_focused=0x7f0200dd;
		public static final int umeng_update_button_ok_bg_normal=0x7f0200de;
		public static final int umeng_update_button_ok_bg_selector=0x7f0200df;
		public static final int umeng_update_button_ok_bg_tap=0x7f0200e0;
		public static final int umeng_update_dialog_bg=0x7f0200e3;
		
		public static final int umeng_update_close_bg_normal=0x7f0200e1;
		public static final int umeng_update_close_bg_tap=0x7f0200e2;
		public static final int umeng_update_title_bg=0x7f0200e4;
		public static final int umeng_update_wifi_disable=0x7f0200e5;
		
		public static final int zhuanrang_icon=0x7f0200f4;
		public static final int zhuanzeng_icon=0x7f0200f5;
	}
	
	public static final class id{
		public static final int pager = 0x7f0c0000;
		
		/** Back Button */
		public static final int return_ib =0x7f0c0001;
		
		/** Title Content */
		public static final int title_textView =0x7f0c00f2;
		
		public static final int mingcheng =0x7f0c0002;
		public static final int name_tv =0x7f0c0003;
		/**  物品名称 */
		public static final int mingchengd =0x7f0c0056;
		
		public static final int miaoshu =0x7f0c0038;
		/**  Object  Detial 描述*/
		public static final int desprition =0x7f0c0004;
		/**  物品描述*/
		public static final int desprition_tv =0x7f0c007c;
		/**  物品资讯*/
		public static final int zixun_tv =0x7f0c0005;
		public static final int shouqi_reply_tv =0x7f0c0006;
		/**  物品Time  */
		public static final int detail_time_tv =0x7f0c0007;
		/**  物品name  */
		public static final int detail_name_tv =0x7f0c0008;

		public static final int send_bbsreply_rl =0x7f0c000a;
		public static final int lv_myfamily_member =0x7f0c000b;
		public static final int isv_checkbox =0x7f0c00fe;
		
		public static final int pull_listview =0x7f0c0009;
		public static final int name_own_tv =0x7f0c00a5;
		public static final int date_own_tv =0x7f0c00a7;
		public static final int content_own_tv =0x7f0c00a6;
		public static final int he_relative =0x7f0c00a1;
		public static final int logo_iv =0x7f0c0016;
		public static final int product_introduce =0x7f0c0017;
		public static final int service_introduce =0x7f0c001b;
		public static final int share_project =0x7f0c0019;
		public static final int delete_ib =0x7f0c001c;
		public static final int add_lv =0x7f0c001d;
		public static final int search_et =0x7f0c0014;
		public static final int faxian_lv =0x7f0c0015;
		public static final int iv_arrow =0x7f0c003e;
		public static final int nick_name_linear =   0x7f0c0023;
		public static final int family_name_text =   0x7f0c003f;
		public static final int iv_jiantou =   0x7f0c003a;
		public static final int iv_jiantou1  =0x7f0c0018;
		public static final int et_categoryadd_name  =0x7f0c000d;
		public static final int tv_category_add_title  =0x7f0c000c;
		public static final int tv_title =0x7f0c002c;
		public static final int logo_own_iv =0x7f0c00a4;
		public static final int scrollView1 =0x7f0c0039;
		public static final int own_relative =0x7f0c00a3;
		public static final int imageView1 =   0x7f0c0136;
		public static final int iv_mysetting_photo =0x7f0c003b;
		public static final int tv_mysetting_name =0x7f0c003c;
		public static final int member_invate_textView =0x7f0c0040;
		public static final int family_member_textView =0x7f0c0042;
		public static final int iv_arrow9 =   0x7f0c0041;
		public static final int tv_mysetting_soundssetting =0x7f0c0045;
		public static final int family_setting_textView =0x7f0c003d;
		public static final int tv_mysoundsetting_sound =   0x7f0c004a;
		public static final int cb_mysoundsetting_zhendong    =0x7f0c004b;
		public static final int et_password_old =  0x7f0c0093;
		public static final int et_password_new1  =0x7f0c0095;
		public static final int et_password_new2  =0x7f0c0096;
		public static final int bt_dialog_changename_ok =   0x7f0c00b0;
		public static final int bt_dialog_changename_cancle =   0x7f0c00b1;
		public static final int iv_myfamily_myicon =   0x7f0c001e;

		public static final int tv_myfamily_myjiaxun =   0x7f0c001f;
		public static final int et_categoryadd_dec  =0x7f0c000e;
		public static final int lv_materialslocation =   0x7f0c000f;
		public static final int tv_familymemberadd_title =   0x7f0c0020;
		public static final int et_familymemberadd_name =   0x7f0c0024;
		public static final int et_familymember_add_phonenumber  =0x7f0c0022;
		public static final int rl_familyaddmember_addphoto =   0x7f0c0025;
		public static final int iv_familyaddmember_addphoto  =0x7f0c0026;
		public static final int ll_familysetting_photo =   0x7f0c0029;
		public static final int iv_familysetting_photo =   0x7f0c002a;
		public static final int et_familysetting_name  =0x7f0c0027;
		public static final int et_familysetting_jiaxun  =0x7f0c002b;
		public static final int et_familysetting_zuxi  =0x7f0c0028;
		public static final int go_check  =0x7f0c0021;
		public static final int iv_arrow2  =0x7f0c0043;
		public static final int et_dialog_changename =  0x7f0c00af;
		public static final int about_title =   0x7f0c01a1;
		public static final int action_edit = 0x7f0c01a6;
	    public static final int action_delete = 0x7f0c01a7;
		public static final int action_share = 0x7f0c01a8;
		public static final int action_stop = 0x7f0c01a9;
		public static final int action_add =  0x7f0c01aa;
		public static final int action_search =  0x7f0c01ab;
		public static final int iv_myfamilymeber_membericon =  0x7f0c00c3;
		public static final int tv_myfamilymeber_membername =  0x7f0c00c4;
		public static final int tv_date = 0x7f0c00b2; 
		public static final int tv_record = 0x7f0c00ac; 
		public static final int tv_content_title = 0x7f0c00ab; 
		public static final int sure_tv = 0x7f0c00b6; 
		public static final int cancle_tv = 0x7f0c00b7; 
		public static final int beizhu_tv = 0x7f0c007b;
		public static final int add_tip_editText = 0x7f0c0121;
		public static final int year = 0x7f0c00b3;
		public static final int month = 0x7f0c00b4;
		public static final int day = 0x7f0c00b5;
		public static final int hour = 0x7f0c00b8;
		public static final int minute = 0x7f0c00b9;
		public static final int time = 0x7f0c00ba;
		public static final int back_btn = 0x7f0c0099;
		public static final int sure_btn = 0x7f0c009a;
		public static final int ring_lv = 0x7f0c009b;
		public static final int agree_tv = 0x7f0c009d;
		public static final int jujue_tv = 0x7f0c009c;
		public static final int content_tv = 0x7f0c0053;
		public static final int reply = 0x7f0c00a2;
		public static final int iv_gridview = 0x7f0c009f;
		public static final int delete_tv = 0x7f0c009e;
		public static final int status_tv = 0x7f0c00a0;
		public static final int tip_date_relative = 0x7f0c0075;
		public static final int tip_time_relative = 0x7f0c0078;
		public static final int tip_date_tv = 0x7f0c0077;
		public static final int tip_time_tv = 0x7f0c007a;
		public static final int date_tv = 0x7f0c0086;
		public static final int scro_view = 0x7f0c007d;
		public static final int picture_gridview = 0x7f0c0080;
		public static final int phonenumber_tv = 0x7f0c0085;
		public static final int repair_tv = 0x7f0c0083;
		public static final int des_tv = 0x7f0c0081;
		public static final int linear_jiju = 0x7f0c004d;
		public static final int lingshengceshi = 0x7f0c004c;
		public static final int yunxu_rb = 0x7f0c0059;
		public static final int nieming_rb = 0x7f0c005b;
		public static final int niming_relative = 0x7f0c005a;
		public static final int yunxu_relative = 0x7f0c0058;
		public static final int price_et = 0x7f0c0057;
		public static final int price_relative = 0x7f0c0030;
		public static final int pinpai_tv = 0x7f0c007f;
		public static final int sound_imageView2 = 0x7f0c0063;
		public static final int pinpai_et = 0x7f0c0062;
		public static final int buy_date_tv = 0x7f0c0067;
		public static final int buy_price_et = 0x7f0c0068;
		public static final int shuzhu_tv = 0x7f0c006b;
		public static final int shuzhu_relative = 0x7f0c0069;
		public static final int kejian_people_tv = 0x7f0c006e;
		public static final int kejian_people_relative = 0x7f0c006c;
		public static final int kongjian_location_tv = 0x7f0c0071;
		public static final int kongjian_location_relative = 0x7f0c006f;
		public static final int good_status_tv = 0x7f0c0073;
		public static final int good_status_relative = 0x7f0c0072;
		public static final int buy_price_tv = 0x7f0c0033;
		public static final int buy_price_show_tv = 0x7f0c0032;
		public static final int buy_price_relative = 0x7f0c0031;
		public static final int zhuan_price_tv = 0x7f0c0036;
		public static final int zhuan_price_show_tv = 0x7f0c0035;
		public static final int zhuan_price_relative = 0x7f0c0034;
		public static final int right_arrow4 = 0x7f0c006a;
		public static final int right_arrow5 = 0x7f0c006d;
		public static final int type_tv = 0x7f0c002f;
		public static final int right_arrow3 = 0x7f0c0066;
		public static final int catogrey_tv = 0x7f0c0060;
		public static final int catogrey_relative = 0x7f0c005e;
		public static final int right_arrow1 = 0x7f0c005f;
		public static final int iv_jiantou2 = 0x7f0c0044;
		
		public static final int pinpai_relative = 0x7f0c0061;
		public static final int right_arrow6 = 0x7f0c0070;
		public static final int buy_date_relative = 0x7f0c0065;
		public static final int sound_imageView1 = 0x7f0c0082;
		public static final int sound_imageView = 0x7f0c005d;
		public static final int youbian_tv = 0x7f0c0052;
		public static final int contact_tv = 0x7f0c004f;
		public static final int tel_tv = 0x7f0c0050;
		public static final int phone_tv = 0x7f0c0051;
		public static final int adress_tv = 0x7f0c004e;
	
		public static final int register_checkbox = 0x7f0c019f;
		public static final int register_text = 0x7f0c01a0;
		
		public static final int loading = 0x7f0c011b;
		public static final int status_msg = 0x7f0c011a;
		public static final int tip_time_textView = 0x7f0c0120;
		public static final int tip_date_textView = 0x7f0c011e;
		public static final int remind_date_relative = 0x7f0c011d;
		public static final int remind_quarter_relative = 0x7f0c011f;
		public static final int ahead_time_textView = 0x7f0c0127;
		public static final int tip_cishu_textView = 0x7f0c0129;
		public static final int remind_times_linearlayout = 0x7f0c0128;
		public static final int check_ring = 0x7f0c012a;
		public static final int check_vibrate = 0x7f0c0074;
		public static final int tip_title_textView = 0x7f0c012b;
		public static final int tip_alarm_ok_btn = 0x7f0c012c;
		public static final int tip_member_textView = 0x7f0c0123;
		public static final int owner_flag_linearlayout = 0x7f0c0122;
		public static final int visible_flag_linearlayout = 0x7f0c0124;
		public static final int visible_member_textView = 0x7f0c0125;
		
		public static final int ahead_time_linearlayout = 0x7f0c0126;
		public static final int tv_myfamilymeber_name = 0x7f0c00c7;
		public static final int tip_createuser_textView = 0x7f0c012d;
		public static final int tip_tipuser_textView = 0x7f0c012e;
		
		public static final int tip_aheadtime_textView = 0x7f0c012f;
		public static final int tip_content_textView = 0x7f0c0131;
		public static final int tip_type_textView = 0x7f0c0130;
		
		public static final int promoter_frame = 0x7f0c0118;
		public static final int frame_layout = 0x7f0c007e;
		public static final int progress_frame = 0x7f0c0119;
		
		public static final int select_imagebtn_btn = 0x7f0c0114;
		public static final int select_imagebtn_ring_tv = 0x7f0c0113;
		public static final int selectadapter = 0x7f0c0112;
		
		public static final int progress_bar_parent = 0x7f0c0170;
		
		public static final int send_reply_btn = 0x7f0c0116;
		public static final int sendmessage_edit = 0x7f0c0115;
		public static final int ad_image = 0x7f0c0117;
		
		public static final int object_items_ib = 0x7f0c0087;
		public static final int linear_all = 0x7f0c005c;
		public static final int objec_finish = 0x7f0c0055;
		public static final int duixiang_introduce_tv = 0x7f0c0054;
		
		public static final int pop_xiugai =   0x7f0c0102;
		public static final int pop_weixiu =   0x7f0c0103;
		
		public static final int pop_zhuanzeng =   0x7f0c0104;
		public static final int pop_zhuanrang =   0x7f0c0105;
		public static final int pop_xiuli =   0x7f0c0106;
		public static final int pop_feiqi =   0x7f0c0107;
		public static final int pop_delete =   0x7f0c0108;
		public static final int pop_history =   0x7f0c0109;
		public static final int pop_zhuanrang_finish =   0x7f0c010a;
		public static final int pop_juanzeng_finish =   0x7f0c010b;
		public static final int pop_zhuangrang_finish =   0x7f0c010c;
	
		public static final int linear_pop = 0x7f0c0101;
		public static final int goods_pager =  0x7f0c008b;
		public static final int tools_scrlllview =  0x7f0c0089;
		public static final int linear_view =   0x7f0c0088;
		public static final int tools =   0x7f0c008a;
		
		public static final int search_lv =   0x7f0c008c;
		public static final int distance_tv =  0x7f0c008f;
		public static final int juli_tv =   0x7f0c0091;
		public static final int start_rat =   0x7f0c0090;
		public static final int bmapView =   0x7f0c008d;
		public static final int repair_reply_ib =  0x7f0c008e;
		public static final int repair_item_listview =  0x7f0c0092;
		
		public static final int imageView =   0x7f0c00ff;
		public static final int button1 =   0x7f0c0100;
		public static final int view =   0x7f0c01a5;
		/***   Popwindow to show the selected  item*/
		public static final int popup_title_textView =   0x7f0c00cc;
		public static final int listview_pop =   0x7f0c00cd;
		
		public static final int loading_text =   0x7f0c00cf;
		public static final int loading_bar =   0x7f0c00ce;
		public static final int repair_title_tv =   0x7f0c00aa;
		public static final int listview_foot_more =   0x7f0c00cb;
		public static final int typename =   0x7f0c00c9;
		public static final int iv_myfamilymeber_icon =   0x7f0c00c6;
		public static final int typeicon =   0x7f0c00c8;
		
		public static final int time_title_tv =  0x7f0c00a8;
		public static final int time_tv =   0x7f0c00a9;
		
		public static final int main_footbar_rg =    0x7f0c00d1;
		public static final int main_footbar_note =    0x7f0c00d2;
		public static final int main_footbar_tip =    0x7f0c00d3;
		public static final int main_footbar_objects =    0x7f0c00d4;
		public static final int main_footbar_found =    0x7f0c00d5;
		public static final int main_footbar_my =    0x7f0c00d6;
		public static final int main_linearlayout_footer =    0x7f0c00d0;
		
		public static final int main_note_read =    0x7f0c00d7;
		public static final int main_note_add =    0x7f0c00d8;
		public static final int main_tip_search =    0x7f0c00dd;
		public static final int main_tip_add =    0x7f0c00de;
		public static final int calender_month_textView =    0x7f0c00dc;
		public static final int local_current_data =    0x7f0c00db;
		
		public static final int tips_listView =    0x7f0c00e0;
		public static final int main_note_return =    0x7f0c00e1;
		public static final int activity_title_textView =    0x7f0c00e2;
		public static final int main_note_ok =    0x7f0c00e3;
		
		public static final int note_add_content =    0x7f0c00e4;
		public static final int note_add_audio =    0x7f0c00e5;
		public static final int note_add_photo =    0x7f0c00e7;
		public static final int note_add_photo_btn =    0x7f0c0064;
		public static final int note_imageViews_linear =    0x7f0c0037;
		public static final int take_audio_btn =    0x7f0c00e6;
		public static final int select_owner_flag_linearlayout =    0x7f0c00e8;
		public static final int select_visble_flag_linearlayout =    0x7f0c00ea;
		public static final int owner_flag_textView =    0x7f0c00e9;
		public static final int visible_flag_textView =    0x7f0c00eb;
		
		public static final int note_add_time =    0x7f0c00f3;
		public static final int main_note_menu =   0x7f0c00f1;
		public static final int tweet_pub_record_status =   0x7f0c00ee;
		public static final int tweet_pub_record_status_show =   0x7f0c00ef;
		public static final int tweet_pub_record_status_time_mes =   0x7f0c00f0;	
		public static final int note_listView =   0x7f0c00da;	
		public static final int note_search_edit =   0x7f0c00d9;	
		
		public static final int calendar =   0x7f0c00df;	
		public static final int note_item_content =   0x7f0c00f6;
		public static final int note_item_time =   0x7f0c00f7;
		public static final int new_msg_imageView =   0x7f0c00f4;
		public static final int family_member_nickname =   0x7f0c00f5;
	
		public static final int note_search_btn =   0x7f0c00f8;	
		public static final int notification_large_icon =   0x7f0c00f9;
		public static final int notification_title =   0x7f0c00fa;
		public static final int notification_text =   0x7f0c00fb;
		public static final int notification_small_icon =   0x7f0c00fc;	
		public static final int tv_location_name =   0x7f0c00fd;	
		
		public static final int webView =    0x7f0c016f;
		
		public static final int web_view =   0x7f0c01a2;
		
		public static final int iv_arrow3    =  0x7f0c0046;	
		
		public static final int iv_arrow6     =  0x7f0c0047;
		
		public static final int iv_arrow7    =  0x7f0c0048;	
		
		public static final int iv_arrow8     =  0x7f0c0049;
		
		public static final int connection_us =   0x7f0c001a;
		
		public static final int image =   0x7f0c00c5;
		
		public static final int check_member =   0x7f0c00c2;
		
 		public static final int search_text =   0x7f0c0157;
 		
 		public static final int section    =    0x7f0c0154;	
 		
 		public static final int slideBar    =    0x7f0c0158;
 		
 		public static final int title    =    0x7f0c0155;
 		
 		public static final int coco_view =    0x7f0c01a4;	
 		
 		public static final int title_progress =    0x7f0c01a3;	

		public static final int umeng_xp_ScrollView =        0x7f0c0166;
         
 		public static final int header =               0x7f0c0165;  
 		
		public static final int umeng_common_icon_view =     			0x7f0c014c;		
		public static final int umeng_common_notification_controller =  0x7f0c014d;	
		public static final int umeng_common_notification  =  			0x7f0c0150;
		public static final int umeng_common_rich_notification_continue =0x7f0c014e;
		public static final int umeng_common_rich_notification_cancel =  0x7f0c014f;
		public static final int umeng_common_title =        			0x7f0c0151;
		public static final int umeng_common_progress_text  =  			0x7f0c0152;
		public static final int umeng_common_progress_bar = 			0x7f0c0153;
		
		public static final int umeng_update_content =               0x7f0c018d;  
		
		public static final int umeng_update_frame =               0x7f0c018a;  
		
		public static final int umeng_update_id_close =               0x7f0c018c;  
		
		public static final int umeng_update_id_check =               0x7f0c018e;  
		
		public static final int umeng_update_id_ok =               0x7f0c018f;  
		public static final int umeng_update_wifi_indicator =               0x7f0c018b;  
		public static final int umeng_update_id_cancel =               0x7f0c0190;  
		public static final int umeng_update_id_ignore =         0x7f0c0191;  
		
		public static final int umeng_socialize_progress                       =        0x7f0c0159;
		public static final int umeng_socialize_tipinfo                           =        0x7f0c015a;
		public static final int umeng_socialize_alert_footer                     =        0x7f0c015c;
		public static final int umeng_socialize_bind_qzone                              =        0x7f0c015e;
		public static final int umeng_socialize_bind_tel                              =        0x7f0c015f;
		public static final int umeng_socialize_bind_sina                              =        0x7f0c0160;
		public static final int umeng_socialize_bind_renren                              =        0x7f0c0161;
		public static final int umeng_socialize_bind_douban                              =        0x7f0c0162;
		public static final int umeng_socialize_bind_no_tip                              =        0x7f0c0163;
		public static final int umeng_socialize_bind_cancel                              =        0x7f0c0164;
		public static final int umeng_socialize_first_area_title                              =        0x7f0c0167;
		public static final int umeng_socialize_first_area                                  =        0x7f0c0168;
		public static final int umeng_socialize_full_alert_dialog_divider                              =        0x7f0c016b;
		public static final int umeng_socialize_second_area_title                              =        0x7f0c0169;
		public static final int umeng_socialize_second_area                                  =        0x7f0c016a;
		public static final int umeng_socialize_follow                              =        0x7f0c016d;
		public static final int umeng_socialize_follow_check                              =        0x7f0c016e;
		public static final int umeng_socialize_titlebar                              =        0x7f0c016c;
		public static final int umeng_socialize_follow_layout                              =        0x7f0c0174;  
		public static final int umeng_socialize_share_root                              =        0x7f0c0171;  
		public static final int umeng_socialize_share_titlebar                              =        0x7f0c0172;   
		public static final int umeng_socialize_share_bottom_area                              =        0x7f0c0173;    
		public static final int umeng_socialize_share_location                              =        0x7f0c0175;    
		public static final int umeng_socialize_location_ic                              =        0x7f0c0176;  
		public static final int umeng_socialize_location_progressbar                              =        0x7f0c0177;   
		public static final int umeng_socialize_share_at                              =        0x7f0c0178;  
		public static final int umeng_socialize_share_previewImg                              =        0x7f0c0179;  
		public static final int umeng_socialize_share_previewImg_remove                              =        0x7f0c017a;   
		public static final int umeng_socialize_share_previewImg_progressbar                              =        0x7f0c017b;    
		public static final int umeng_socialize_share_edittext                              =        0x7f0c017c;    
		public static final int umeng_socialize_share_word_num                              =        0x7f0c017d;    
		public static final int umeng_socialize_post_fetch_image                              =        0x7f0c017e;    
		public static final int umeng_socialize_shareboard_image                              =        0x7f0c017f;    
		public static final int umeng_socialize_shareboard_pltform_name                              =        0x7f0c0180;  
		public static final int umeng_socialize_spinner_img                              =        0x7f0c0181;  
		public static final int umeng_socialize_spinner_txt                              =        0x7f0c0182;   
		public static final int umeng_socialize_text_view                              =        0x7f0c0144;   
		public static final int umeng_socialize_platforms_lv                              =        0x7f0c014a;   
		public static final int umeng_socialize_platforms_lv_second                              =        0x7f0c014b;   
		public static final int umeng_socialize_switcher                              =        0x7f0c013e;   
		public static final int umeng_socialize_avatar_imv                              =        0x7f0c0143;   
		public static final int umeng_socialize_line_serach                              =        0x7f0c0156;   
		public static final int umeng_socialize_share_info                              =        0x7f0c0149;    
		public static final int umeng_socialize_title                              =        0x7f0c0148;   
		public static final int umeng_socialize_full_alert_dialog_item_icon                              =        0x7f0c0145;    
		public static final int umeng_socialize_full_alert_dialog_item_text                              =        0x7f0c0146;    
		public static final int umeng_socialize_full_alert_dialog_item_status                              =        0x7f0c0147;  
		public static final int umeng_socialize_list_recently_fds_root                              =        0x7f0c013f;    
		public static final int umeng_socialize_list_fds                              =        0x7f0c0140;  
		public static final int umeng_socialize_list_progress                              =        0x7f0c0141;   
		public static final int umeng_socialize_list_fds_root                             =        0x7f0c0142;  
		public static final int umeng_socialize_alert_body                              =        0x7f0c015b;   
		public static final int umeng_socialize_alert_button                              =        0x7f0c015d;  
		public static final int umeng_socialize_title_bar_leftBt                              =        0x7f0c0183;  
		public static final int umeng_socialize_title_bar_middleTv                              =        0x7f0c0184;  
		public static final int umeng_socialize_title_bar_middle_tab                              =        0x7f0c0185;  
		public static final int umeng_socialize_title_middle_left                              =        0x7f0c0186;  
		public static final int umeng_socialize_title_middle_right                              =        0x7f0c0187;  
		public static final int umeng_socialize_title_bar_rightBt                              =        0x7f0c0188;  
		public static final int umeng_socialize_title_bar_rightBt_progress                              =        0x7f0c0189;  
		
		public static final int main_tip_ok =               0x7f0c011c; 
		
		public static final int toptype =               0x7f0c00bb;
		public static final int text =               0x7f0c00c0;

		public static final int create_time_linear =               0x7f0c00ec;
		 
		public static final int create_time_textView =               0x7f0c00ed;
		 
		public static final int viewFlipper1 =               0x7f0c00bf;
		public static final int progressBar =               0x7f0c00be;
		public static final int listView =               0x7f0c00bc;
		public static final int hint_img =               0x7f0c00bd;
		public static final int line =               0x7f0c00c1;
		public static final int listview_foot_progress =               0x7f0c00ca;
		public static final int repair_shangjia_et =             0x7f0c0084;
		public static final int tip_search_edit =             0x7f0c0132;
		public static final int tip_listview =             0x7f0c0133;

         public static final int change_name_imageView =             0x7f0c0192;

         public static final int head_contentLayout =             0x7f0c010d;
         public static final int head_arrowImageView =             0x7f0c010e;
         public static final int head_progressBar =             0x7f0c010f;
         public static final int head_tipsTextView =             0x7f0c0110;
         public static final int head_lastUpdatedTextView =             0x7f0c0111;
         
         public static final int tweet_pub_voice_rcd_hint_anim_area =             0x7f0c0135;
         
         public static final int tweet_pub_voice_rcd_hint_rcding =             0x7f0c0134;
         
         public static final int tweet_pub_voice_rcd_hint_anim =             0x7f0c0137;
         
         public static final int tweet_pub_voice_rcd_hint_cancel_area =             0x7f0c0138;
         
         public static final int tweet_pub_voice_rcd_hint_cancel_icon =             0x7f0c0139;
         
         public static final int tweet_pub_voice_rcd_hint_cancel_text =             0x7f0c013a;
         
         public static final int tweet_pub_voice_rcd_hint_loading =             0x7f0c013b;
         
         public static final int tweet_pub_voice_rcd_hint_tooshort =             0x7f0c013d;
         
         public static final int tweet_pub_progressBar1 =             0x7f0c013c;

         public static final int tweet_audio_layout =             0x7f0c00ad;
         public static final int tweet_audio_controller =             0x7f0c00ae;

         public static final int title_tv =             0x7f0c0013;
         public static final int tv_addposition_title =             0x7f0c0010;
         public static final int et_addposition_name =             0x7f0c0011;
         public static final int et_addposition_dec =             0x7f0c0012;
         public static final int headImageView =             0x7f0c002d;
         public static final int bind_tv =             0x7f0c002e;
         public static final int right_arrow9 =             0x7f0c0076;
         public static final int right_arrow10 =             0x7f0c0079;
         public static final int image_app =             0x7f0c019b;

         public static final int user_telephone_edittext =             0x7f0c0094;
         public static final int user_changepass_btn =             0x7f0c0097;
         public static final int user_forgetpass_cancel_btn =             0x7f0c0098;
         public static final int user_register_telephone_edittext =             0x7f0c0193;
         public static final int user_register_pwd_edittext =             0x7f0c0194;
         public static final int user_register_verify_edittext =             0x7f0c0195;
         public static final int user_getverify_btn =             0x7f0c0196;
         public static final int user_register_btn =             0x7f0c0197;
         public static final int user_verify_edittext =             0x7f0c0198;
         public static final int user_pwd_edittext =             0x7f0c0199;
         public static final int user_forgetpass_btn =             0x7f0c019a;
         public static final int user_login_telno_edittext =             0x7f0c019c;
         public static final int user_login_pwd_edittext =             0x7f0c019d;
         public static final int user_login_btn =             0x7f0c019e;
}
	
	
	public static final class layout{
		public static final int guide = 0x7f03002f;
		public static final int app_start =0x7f030028;
		public static final int activity_main =0x7f030002;
		public static final int activity_my_zhuanrang =         0x7f030009;		
		public static final int activity_my_history =          0x7f030008;	
		public static final int activity_password =           0x7f03001d;	
		
		public static final int activity_myabout =          0x7f03000a;	
		public static final int activity_myseting =          0x7f030011;	
		public static final int activity_materialslocation =          0x7f030005;	
		public static final int activity_objectdetail =             0x7f030016;		
		public static final int activity_objectmain =              0x7f030018;	
		
		public static final int activity_myaddfamily =          0x7f03000b;	
		public static final int activity_myfamily =          0x7f03000c;	
		public static final int activity_materialslocationaddr =          0x7f030006;	
		public static final int activity_materialscategoryedit =          0x7f030004;	
		public static final int activity_myfamily_member =          0x7f03000d;	
		public static final int layout_myfamilymember_item =          0x7f030033;	
		public static final int activity_myfamilysetting =          0x7f03000f;	
		public static final int activity_myfamilyaddmember =          0x7f03000e;	
		public static final int activity_materials_type =          0x7f030003;	
		
		public static final int activity_object_welfare_detail =          0x7f030013;	
		public static final int activity_mysoundsetting =          0x7f030012;	
		public static final int note_check =           0x7f03003d;		
		public static final int dialog_person_height_and_date =           0x7f03002b;		
		public static final int item_note_choose_member =           0x7f030031;
		public static final int layout_note_choose_member =            0x7f030034;	
		public static final int tip_alarm =           0x7f03004d;		

		public static final int ac_image_pager =           0x7f030000;
		public static final int activity_history_detail =           0x7f030001;
		public static final int activity_my_faxian =           0x7f030007;
		public static final int activity_myfaxian_detail =           0x7f030010;
		public static final int activity_objectabandoned =           0x7f030014;
		public static final int activity_objectadd =           0x7f030015;
		public static final int activity_objectjuanzeng =           0x7f030017;
		public static final int activity_objectmap =           0x7f030019;
		public static final int activity_objectrepairadetail =           0x7f03001a;
		public static final int activity_objectrepairlist =           0x7f03001b;
		public static final int activity_objectxiuli =           0x7f03001c;
		public static final int activity_ringselect =           0x7f03001e;
		public static final int adapter_addfamily =           0x7f03001f;
		public static final int adapter_chanjianadd_gridview_item =           0x7f030020;
		public static final int adapter_faxian_item =           0x7f030021;
		public static final int adapter_faxian_reply =           0x7f030022;
		public static final int adapter_my_zhuanrang =           0x7f030023;
		public static final int adapter_object_xiuli =           0x7f030024;
		public static final int adapter_objectrepair =           0x7f030025;
		public static final int adapter_objectrepairreply =           0x7f030026;
		public static final int adapter_objectsearch =           0x7f030027;
		public static final int audio_layout =           0x7f030029;
		public static final int dialog_changename =           0x7f03002a;
		public static final int dialog_tip_time =           0x7f03002c;
		public static final int dialog_tiptime =           0x7f03002d;
		public static final int fragment_pro_type =           0x7f03002e;
		public static final int item_b_top_nav_layout =           0x7f030030;
		public static final int item_pager_image =           0x7f030032;
		public static final int list_pro_type_item =           0x7f030035;
		public static final int listview_footer =           0x7f030036;
		public static final int listview_pop =           0x7f030037;
		public static final int loadingdialog =           0x7f030038;
		public static final int main_footer =           0x7f030039;
		public static final int main_note =           0x7f03003a;
		public static final int main_tip =           0x7f03003b;
		public static final int note_add =           0x7f03003c;
		public static final int note_item =           0x7f03003e;
		public static final int note_search =           0x7f03003f;
		public static final int note_update =           0x7f030040;
		public static final int notification_view =           0x7f030041;
		public static final int object_location_item =           0x7f030042;
		public static final int object_type =           0x7f030043;
		public static final int pageguide =           0x7f030044;
		public static final int popwindow_objectdetail =           0x7f030045;
		public static final int popwindowup_main_objectdetail =           0x7f030046;
		public static final int pull_to_refresh_head =           0x7f030047;
		public static final int select_iamgebutton_adapter =           0x7f030048;
		public static final int send_messege_view =           0x7f030049;
		public static final int tb_munion_aditem =           0x7f03004a;
		public static final int tb_munion_adview =           0x7f03004b;
		public static final int tip_add =           0x7f03004c;
		public static final int tip_detail =           0x7f03004e;
		public static final int tip_item =           0x7f03004f;
		public static final int tip_main_item =           0x7f030050;
		public static final int tip_search =           0x7f030051;
		public static final int tweet_pub_voice_rcd_hint_window =           0x7f030052;
		public static final int umeng_bak_at_list =           0x7f030053;
		public static final int umeng_bak_at_list_item =           0x7f030054;
		public static final int umeng_bak_platform_item_simple =           0x7f030055;
		public static final int umeng_bak_platform_selector_dialog =           0x7f030056;
		public static final int umeng_common_download_notification =           0x7f030057;
		public static final int umeng_socialize_at_item =           0x7f030058;
		public static final int umeng_socialize_at_overlay =           0x7f030059;
		public static final int umeng_socialize_at_view =           0x7f03005a;
		public static final int umeng_socialize_base_alert_dialog =           0x7f03005b;
		public static final int umeng_socialize_base_alert_dialog_button =           0x7f03005c;
		public static final int umeng_socialize_bind_select_dialog =           0x7f03005d;
		public static final int umeng_socialize_composer_header =           0x7f03005e;
		public static final int umeng_socialize_failed_load_page =           0x7f03005f;
		public static final int umeng_socialize_full_alert_dialog =           0x7f030060;
		public static final int umeng_socialize_full_alert_dialog_item =           0x7f030061;
		public static final int umeng_socialize_full_curtain =           0x7f030062;
		public static final int umeng_socialize_oauth_dialog =           0x7f030063;
		public static final int umeng_socialize_post_share =           0x7f030064;
		public static final int umeng_socialize_shareboard_item =           0x7f030065;
		public static final int umeng_socialize_simple_spinner_item =           0x7f030066;
		public static final int umeng_socialize_titile_bar =           0x7f030067;
		public static final int umeng_update_dialog =           0x7f030068;
		public static final int user_change_name =           0x7f030069;
		public static final int user_change_pass =           0x7f03006a;
		public static final int user_forget_pass =           0x7f03006b;
		public static final int user_login =           0x7f03006c;
		public static final int user_register =           0x7f03006d;
		public static final int web_view =           0x7f03006e;
		public static final int xml_zhedang =           0x7f03006f;
	}
	
	   /**
		 * Get menu resource
		 */
	public static final class menu{
		public static final int main =0x7f0b0000;
		//TIP
		public static final int tip_detail_main = 0x7f0b0001;
		public static final int tip_main = 0x7f0b0002;
		
	}	
	   /**
		 * Sound Asset
		 */
	public static final class raw{
		public static final int  notificationsound=0x7f050000;
	}	
	   /**
		 * Get  The Resour of String  Back-ground
		 */
	public static final class string{
		/**  项目名称*/
		public static final int   app_name=0x7f080000;
		public static final int   edit=0x7f08001c;
		public static final int   delete=0x7f08001d;
		
		/**  app_run_err*/
		public static final int   app_run_code_error=0x7f080009;
		public static final int   io_exception_error=0x7f080005;
		/**  Access of http error*/
		public static final int   http_exception_error=0x7f080007;
		public static final int   http_status_code_error=0x7f080006;
		public static final int   socket_exception_error=0x7f080008;
		
		public static final int   xml_parser_failed=0x7f080004;
		public static final int   network_not_connected=0x7f080003;
		
		public static final int hello_world=0x7f080002;
		public static final int action_settings=0x7f080001;
		public static final int user_register =0x7f08000a;
		public static final int user_login =0x7f08000b;
		public static final int user_forget_pass =0x7f08000c;
		public static final int user_forget_pass_s =0x7f08000d;
		public static final int user_modify_pass =0x7f08000e;
		public static final int sure =0x7f08000f;
		public static final int cancel =0x7f080010;
		public static final int load_more =0x7f080011;
		public static final int load_ing =0x7f080012;
		
		//加载更多
		public static final int load_full =0x7f080013;
		public static final int load_empty =0x7f080014;
		public static final int load_error =0x7f080015;
		public static final int pull_to_refresh_update =0x7f080016;
		public static final int main_note =0x7f080017;
		public static final int main_note_add =0x7f080018;
		public static final int main_note_content =0x7f080019;
		public static final int main_note_detail =0x7f08001a;
		public static final int main_tip =0x7f08001b;
		//WUPIN
		public static final int add_wupin =0x7f080021;
		public static final int wupin =0x7f080020;
		public static final int abandoned =0x7f080022;
		public static final int user_check_phone =0x7f08001e;
		public static final int user_check_pwd =0x7f08001f;
		public static final int mingcheng =0x7f080023;
		public static final int catergory =0x7f080024;
		public static final int pinpai =0x7f080025;
		public static final int buy_date =0x7f080026;
		public static final int buy_price =0x7f080027;
		public static final int shuzhu =0x7f080028;
		public static final int kejian_people =0x7f080029;
		public static final int kongjian_location =0x7f08002a;
		public static final int object_search_hint =       0x7f08002b;		
		public static final int select_weixiu =        0x7f08002c;	
		/** 拉可刷新*/
		public static final int pull_to_refresh_pull_label =0x7f08002d;
		/** 松释行*/
		public static final int pull_to_refresh_release_label =0x7f08002e;
		/** 刷新中*/
		public static final int pull_to_refresh_refreshing_label =0x7f08002f;
		public static final int pull_to_refresh_tap_label =0x7f080030;
		
		
		public static final int tip_add =0x7f080031;
		public static final int tip_descprition =0x7f080032;
		public static final int tip_member =0x7f080033;
		public static final int tip_visble_member =0x7f080034;
		public static final int tip_time =0x7f080035;
		public static final int tip_cishu =0x7f080036;
		public static final int time =0x7f080037;
		public static final int vibarate =0x7f080039;
		public static final int ring_setting =0x7f080038;
		public static final int changename_title = 0x7f080045;
		public static final int mysetting_title = 0x7f08003a;
		public static final int myabout_title = 0x7f08003b;
		public static final int myfamilymember_title = 0x7f08003c;
		public static final int materialslocation_title = 0x7f08003d;
		public static final int materialslocationadd_title = 0x7f08003e;
		
		public static final int materialstype = 0x7f08003f;
		public static final int materialscategoryedit = 0x7f080040;
		public static final int myfamily_title = 0x7f080041;
		public static final int myfamilysetting_title = 0x7f080042;
		public static final int myfamilymemberAdd_title = 0x7f080043;
		
		public static final int password_title = 0x7f080044;
		public static final int mysoundsetting_title = 0x7f080046;

		public static final int tb_munion_tip_download_prefix = 0x7f080047;
		public static final int umeng_common_action_info_exist = 0x7f080048;
		public static final int umeng_common_info_interrupt = 0x7f080049;
		public static final int umeng_common_action_pause = 0x7f08004a;
		public static final int umeng_common_action_continue = 0x7f08004b;
		public static final int umeng_common_action_cancel = 0x7f08004c;
		public static final int umeng_common_download_notification_prefix = 0x7f08004d;
		public static final int umeng_common_pause_notification_prefix = 0x7f08004e;
		public static final int umeng_common_start_download_notification = 0x7f08004f;
		public static final int umeng_common_start_patch_notification = 0x7f080050;
		public static final int umeng_common_network_break_alert = 0x7f080051;
		public static final int umeng_common_download_failed = 0x7f080052;
		public static final int umeng_common_download_finish = 0x7f080053;
		public static final int umeng_common_patch_finish = 0x7f080054;
		public static final int umeng_common_silent_download_finish = 0x7f080055;
		public static final int umeng_common_icon = 0x7f080056;
		public static final int umeng_socialize_network_break_alert = 0x7f080057;
		public static final int umeng_socialize_comment = 0x7f080058;
		public static final int umeng_socialize_comment_detail = 0x7f080059;
		public static final int umeng_socialize_back = 0x7f08005a;
		public static final int umeng_socialize_near_At = 0x7f08005b;
		public static final int umeng_socialize_friends = 0x7f08005c;
		public static final int umeng_socialize_send = 0x7f08005d;
		public static final int umeng_socialize_tip_blacklist = 0x7f08005e;
		public static final int umeng_socialize_tip_loginfailed = 0x7f08005f;
		public static final int umeng_socialize_msg_sec = 0x7f080060;
		public static final int umeng_socialize_msg_min = 0x7f080061;
		public static final int umeng_socialize_msg_hor = 0x7f080062;
		public static final int umeng_socialize_ucenter_login_title_guide = 0x7f080063;
		public static final int umeng_socialize_ucenter_login_title_platform = 0x7f080064;
		public static final int umeng_socialize_share_content = 0x7f080065;
		public static final int umeng_socialize_login_qq = 0x7f080066;
		public static final int umeng_socialize_login = 0x7f080067;
		public static final int umeng_socialize_text_choose_account = 0x7f080068;
		public static final int umeng_socialize_text_authorize = 0x7f080069;
		public static final int umeng_socialize_text_unauthorize = 0x7f08006a;
		public static final int umeng_socialize_text_ucenter = 0x7f08006b;
		public static final int umeng_socialize_text_login_fail = 0x7f08006c;
		public static final int umeng_socialize_text_comment_hint = 0x7f08006d;
		public static final int umeng_socialize_text_friend_list = 0x7f08006e;
		public static final int umeng_socialize_text_visitor = 0x7f08006f;
		public static final int umeng_socialize_text_tencent_no_connection = 0x7f080070;
		public static final int umeng_socialize_text_tencent_oauth_login_fail = 0x7f080071;
		public static final int umeng_socialize_text_tencent_version_no_match = 0x7f080072;
		public static final int umeng_socialize_text_tencent_no_install = 0x7f080073;
		public static final int umeng_socialize_text_waitting = 0x7f080074;
		public static final int umeng_socialize_text_waitting_weixin = 0x7f080075;
		public static final int umeng_socialize_text_waitting_weixin_circle = 0x7f080076;
		public static final int umeng_socialize_text_waitting_yixin = 0x7f080077;
		public static final int umeng_socialize_text_waitting_yixin_circle = 0x7f080078;
		public static final int umeng_socialize_text_waitting_qq = 0x7f080079;
		public static final int umeng_socialize_text_waitting_qzone = 0x7f08007a;
		public static final int umeng_socialize_text_waitting_redirect = 0x7f08007b;
		public static final int umeng_socialize_text_waitting_message = 0x7f08007c;
		public static final int umeng_socialize_text_loading_message = 0x7f08007d;
		public static final int umeng_socialize_text_tencent_key = 0x7f08007e;
		public static final int umeng_socialize_text_sina_key = 0x7f08007f;
		public static final int umeng_socialize_text_qq_key = 0x7f080080;
		public static final int umeng_socialize_text_qq_zone_key = 0x7f080081;
		public static final int umeng_socialize_text_renren_key = 0x7f080082;
		public static final int umeng_socialize_text_douban_key = 0x7f080083;
		public static final int umeng_socialize_text_weixin_key = 0x7f080084;
		public static final int umeng_socialize_text_weixin_circle_key = 0x7f080085;
		public static final int umeng_socialize_text_add_custom_platform = 0x7f080086;
		public static final int umeng_example_home_btn_plus = 0x7f080087;
		public static final int umeng_socialize_text_waitting_share = 0x7f080088;
		public static final int umeng_socialize_content_hint = 0x7f080089;
		public static final int umeng_socialize_cancel_btn_str = 0x7f08008a;
		public static final int umeng_socialize_send_btn_str = 0x7f08008b;
		public static final int umeng_socialize_img_des = 0x7f08008c;
		public static final int umeng_socialize_share = 0x7f08008d;
		public static final int UMBreak_Network = 0x7f08008e;
		public static final int UMUpdateTitle = 0x7f08008f;
		public static final int UMNewVersion = 0x7f080090;
		public static final int UMUpdateContent = 0x7f080091;
		public static final int UMUpdateSize = 0x7f080092;
		public static final int UMTargetSize = 0x7f080093;
		public static final int UMGprsCondition = 0x7f080094;
		public static final int UMUpdateNow = 0x7f080095;
		public static final int UMAppUpdate = 0x7f080096;
		public static final int UMNotNow = 0x7f080097;
		public static final int UMIgnore = 0x7f080098;
		public static final int UMToast_IsUpdating = 0x7f080099;
		public static final int UMDialog_InstallAPK = 0x7f08009a;
		public static final int UMUpdateCheck = 0x7f08009b;
	}
	/**  Style of Res to Config resource*/
	public static final class style{
		/** Base application theme, dependent on API level. This theme is replaced
	        by AppBaseTheme from res/values-vXX/styles.xml on newer devices.*/
		public static final int AppBaseTheme =0x7f0a0000;
		/** Application theme.
		    <b>All customizations that are NOT specific to a particular API-level can go here.</b>*/
		public static final int AppTheme =0x7f0a0001;
		public static final int home_text_style = 0x7f0a0003;
		public static final int titlebar_textView_style = 0x7f0a0002;
		public static final int user_input_style = 0x7f0a0004;
		public static final int main_footbar_radio = 0x7f0a0005;
		
		public static final int roomRatingBar = 0x7f0a0007;
		
		public static final int loading_small = 0x7f0a0006;

		public static final int Dialog = 0x7f0a000c;
		public static final int phone_number_input_style = 0x7f0a0008;
		public static final int password_style = 0x7f0a0009;
		public static final int my_popup_style=0x7f0a000a;	
		public static final int titlebar_btn_style = 0x7f0a000b;

		public static final int umeng_socialize_action_bar_itemlayout = 0x7f0a000d;
		public static final int umeng_socialize_action_bar_item_im = 0x7f0a000e;
		public static final int umeng_socialize_action_bar_item_tv = 0x7f0a000f;
		public static final int umeng_socialize_popup_dialog_anim = 0x7f0a0010;
		public static final int umeng_socialize_popup_dialog = 0x7f0a0011;
		public static final int umeng_socialize_dialog_animations = 0x7f0a0012;
		public static final int umeng_socialize_dialog_anim_fade = 0x7f0a0013;
		public static final int umeng_socialize_shareboard_animation = 0x7f0a0014;
		public static final int Theme_UMDialog = 0x7f0a0015;
		public static final int Theme_UMDefault = 0x7f0a0016;
		public static final int umeng_socialize_divider = 0x7f0a0017;
		public static final int umeng_socialize_list_item = 0x7f0a0018;
		public static final int umeng_socialize_edit_padding = 0x7f0a0019;
	}
}
