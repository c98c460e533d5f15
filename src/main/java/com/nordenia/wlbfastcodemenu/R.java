package com.nordenia.wlbfastcodemenu;

public final class R {
	
	public static final class anim {
		public static final int activity_in = 0x7f040000;
		public static final int activity_out = 0x7f040001;
		public static final int delete_btn_hide = 0x7f040002;
		public static final int delete_btn_show = 0x7f040003;
		public static final int disappear = 0x7f040004;
		public static final int grow_from_bottom = 0x7f040005;
		public static final int grow_from_bottomleft_to_topright = 0x7f040006;
		public static final int grow_from_bottomright_to_topleft = 0x7f040007;
		public static final int grow_from_top = 0x7f040008;
		public static final int grow_from_topleft_to_bottomright = 0x7f040009;
		public static final int grow_from_topright_to_bottomleft = 0x7f04000a;
		public static final int hide = 0x7f04000b;
		public static final int kb_hide = 0x7f04000c;
		public static final int kb_show = 0x7f04000d;
		public static final int popuwindow_dimiss = 0x7f04000e;
		public static final int popuwindow_show = 0x7f04000f;
		public static final int pump_bottom = 0x7f040010;
		public static final int pump_top = 0x7f040011;
		public static final int push_bottom_in = 0x7f040012;
		public static final int push_bottom_out = 0x7f040013;
		public static final int show = 0x7f040014;
		public static final int shrink_from_bottom = 0x7f040015;
		public static final int shrink_from_bottomleft_to_topright = 0x7f040016;
		public static final int shrink_from_bottomright_to_topleft = 0x7f040017;
		public static final int shrink_from_top = 0x7f040018;
		public static final int shrink_from_topleft_to_bottomright = 0x7f040019;
		public static final int shrink_from_topright_to_bottomleft = 0x7f04001a;
		public static final int slide_in_left = 0x7f04001b;
		public static final int slide_in_right = 0x7f04001c;
		public static final int slide_left_in = 0x7f04001d;
		public static final int slide_left_out = 0x7f04001e;
	}

	public static final class array {
		public static final int t_base_vchconfig = 0x7f070001;
		public static final int t_base_vchconfigdetail = 0x7f070002;
		public static final int t_base_vchtype = 0x7f070000;
		public static final int infodialog = 0x7f070003;
		public static final int baseinfo = 0x7f070004;
		public static final int billstatus = 0x7f070005;
		public static final int defaultunit = 0x7f070006;
		public static final int defaultunit1 = 0x7f070007;
		public static final int wholesale = 0x7f070008;
	}

	public static final class attr {
		//hpd
		public static final int hpdWidth = 0x7f010000;
		public static final int hdpHeight = 0x7f010001;
		public static final int hpdGravity = 0x7f010002;
		public static final int hdpWeight = 0x7f010003;
		public static final int imgWidth = 0x7f010004;
		public static final int imgHeight = 0x7f010005;
		public static final int imgScaleType = 0x7f010006;
		public static final int btnWidth = 0x7f010007;
		public static final int btnHeight = 0x7f010008;
		
		public static final int activeColor=0x7f010009;
		public static final int inactiveColor=0x7f01000a;
		public static final int radius=0x7f01000b;
		public static final int centered=0x7f01000c;
		public static final int fadeOut=0x7f01000d;
		public static final int inactiveType=0x7f01000e;
		public static final int activeType=0x7f01000f;

		public static final int circleSeparation=0x7f010010;
		public static final int activeRadius=0x7f010011;
		public static final int sidebuffer=0x7f010012;
		
		//CircleImageView
		public static final int border_width=0x7f010013;
		public static final int border_color=0x7f010014;
		public static final int border_overlay = 0x7f010015;
		
		//PagerSlidingTabStrip
		public static final int pstsIndicatorColor = 0x7f010016;
		public static final int pstsUnderlineColor = 0x7f010017;
		public static final int pstsDividerColor = 0x7f010018;
		public static final int pstsIndicatorHeight = 0x7f010019;
		public static final int pstsUnderlineHeight = 0x7f01001a;
		public static final int pstsDividerPadding = 0x7f01001b;
		public static final int pstsTabPaddingLeftRight = 0x7f01001c;
		public static final int pstsScrollOffset = 0x7f01001d;
		public static final int pstsTabBackground = 0x7f01001e;
		public static final int pstsShouldExpand = 0x7f01001f;
		public static final int pstsTextAllCaps = 0x7f010020;
		public static final int pstsSetSelectedText = 0x7f010021;
		
	}

	public static final class color {
		public static final int imgbg_lightblack = 0x7f090000;
		public static final int login_bg = 0x7f090001;
		public static final int login_text_normoal = 0x7f090002;
		public static final int login_layout_bg = 0x7f090003;
		
		public static final int oa_basebg_grey = 0x7f090004;
		public static final int wlb_table_divider_lightgray = 0x7f090005;
		public static final int wlb_actionbar_bg_darkblue = 0x7f090009;
		public static final int wlb_bo_actionbar_bg_darkblue = 0x7f090007;
		public static final int wlb_background_all = 0x7f090008;
		public static final int wlb_actionbar_fastcode_bg_darkblue = 0x7f09000a;
		
		public static final int wlb_background_tab_pressed = 0x7f090006;
		public static final int wlb_actionmode = 0x7f09000b;
		public static final int wlb_mainpage_bg = 0x7f09000c;
		public static final int wlb_drawer_gray = 0x7f09000d;
		public static final int wlb_moneyamount_blue = 0x7f09000e;
		public static final int wlb_lightgray = 0x7f09000f;
		public static final int wlb_lightblack = 0x7f090010;
		public static final int wlb_white_color = 0x7f090011;
		public static final int wlb_divider_lightblue_color = 0x7f090012;
		public static final int wlb_tableheader_lightshiningblue = 0x7f090013;
		
		public static final int wlb_titlealert_blue = 0x7f090014;
		public static final int wlb_titlealert_yellow = 0x7f090015;
		public static final int wlb_footnote_lightgrey = 0x7f090016;
		public static final int wlb_offlinemap_tabtitle = 0x7f090017;

		public static final int deepdimgray = 0x7f09002f;
		public static final int deepgray = 0x7f090030;
		public static final int tv_color_pblue = 0x7f090031;
		public static final int dimgray = 0x7f09002e;
		public static final int lavenderblush = 0x7f09002d;
		
		public static final int palevioletred = 0x7f09002c;
		public static final int mistyrose = 0x7f090029;
		public static final int indianred = 0x7f090028;
		public static final int lightcoral = 0x7f090027;
		public static final int dateGreyColor = 0x7f090026;
		public static final int crimson = 0x7f090023;
		public static final int deepwhite = 0x7f090024;
		public static final int bigred = 0x7f090025;
		public static final int brulywood = 0x7f09002a;
		public static final int firebrick = 0x7f09002b;
		
		public static final int darkblue = 0x7f09001f;
		public static final int darkgrey = 0x7f090020;
		public static final int lightgrey = 0x7f090021;
		public static final int headerback = 0x7f09001a;
		public static final int basic_color = 0x7f09001b;
		public static final int main_text_color = 0x7f09001c;
		public static final int common_textcolor = 0x7f090022;
		public static final int white = 0x7f09001e;
		public static final int viewfinder_laser = 0x7f09001d;
		public static final int black = 0x7f090043;
		public static final int pull_refresh_textview = 0x7f090044;
		
		public static final int common_title = 0x7f090042;
		public static final int gray_font = 0x7f090041;
		public static final int grays = 0x7f090040;
		public static final int whites = 0x7f09003f;
		public static final int gray = 0x7f090050;
		public static final int blue = 0x7f09003e;
		public static final int dark_blue = 0x7f090068;
		public static final int deepgrey2 = 0x7f090067;
		public static final int bg_chart = 0x7f090069;
		public static final int table_foot_total = 0x7f09006a;
		public static final int tab_normal_color = 0x7f090066;
		
		public static final int chart_grid = 0x7f090065;
		public static final int busireport_top10_search_bg = 0x7f090064;
		public static final int color1 = 0x7f090063;
		public static final int color_lightred = 0x7f090062;
		public static final int remind_color = 0x7f090061;
		public static final int lightpurple = 0x7f09006b;
		public static final int notice_theme_color = 0x7f09006c;
		public static final int lightdark_gray = 0x7f09006d;
		
		public static final int weekblue = 0x7f090019;
		public static final int deepskyblue = 0x7f090018;
		public static final int cb_color_grey = 0x7f090032;
		public static final int deepcolor = 0x7f090052;
		public static final int darkgray = 0x7f09003a;
		public static final int light_gray = 0x7f09003c;
		
		public static final int devide_line = 0x7f09003d;
		public static final int dark_gray = 0x7f09003b;
		public static final int row_background = 0x7f090038;
		public static final int theme_color = 0x7f090039;
		public static final int ll_background = 0x7f090034;
		public static final int btn_textColor = 0x7f090035;
		public static final int tv_color_grey = 0x7f090036;
		public static final int tv_color_mulblue = 0x7f090037;
		public static final int tv_color = 0x7f090033;
		
		public static final int orange_yellow = 0x7f090056;
		public static final int wtransparent = 0x7f090057;
		public static final int remote_connect_text = 0x7f090058;
		public static final int remote_disconnect_text = 0x7f090059;
		public static final int choosebill_textblackcolor = 0x7f09005a;
		
		public static final int choosebill_textgraycolor = 0x7f09005b;
		public static final int choosebill_childitemcolor = 0x7f09005c;
		public static final int choosebill_dividercolor = 0x7f09005d;
		public static final int textcolor = 0x7f09005e;
		public static final int umeng_fb_color_btn_pressed = 0x7f09005f;
		public static final int umeng_fb_color_btn_normal = 0x7f090060;
		public static final int refresh_head_bg = 0x7f090047;
		public static final int red = 0x7f090048;
		public static final int transparent = 0x7f090046;
		public static final int gold = 0x7f090045;
		
		public static final int orange = 0x7f090051;
		public static final int naming = 0x7f090054;
		public static final int shadowcolor = 0x7f090053;
		
		public static final int background = 0x7f090055;
		public static final int viewfinder_mask = 0x7f09004d;
		public static final int viewfinder_frame = 0x7f09004c;
		public static final int defaultTextColor = 0x7f09004b;

		public static final int detail_bgColor = 0x7f09004a;
		public static final int backColor = 0x7f090049;

		public static final int possible_result_points = 0x7f09004e;
		public static final int result_view = 0x7f09004f;
	}

	public static final class dimen {
		public static final int activity_horizontal_margin = 0x7f0a0000;
		public static final int activity_vertical_margin = 0x7f0a0001;
		public static final int bottom_tab_padding_drawable = 0x7f0a0002;
		public static final int bottom_tab_padding_up = 0x7f0a0003;
		public static final int bottom_tab_font_size = 0x7f0a0004;
		public static final int common_distance = 0x7f0a0009;
		public static final int common_textsize = 0x7f0a0008;
		public static final int textsize = 0x7f0a000a;
		public static final int textSize_12 = 0x7f0a000b;
		public static final int textSize_13 = 0x7f0a000c;
		public static final int textSize_14 = 0x7f0a000d;
		public static final int textSize_14_ = 0x7f0a000e;
		public static final int textSize_15 = 0x7f0a0010;
		public static final int textSize_16 = 0x7f0a0011;
		public static final int textSize_18 = 0x7f0a0012;
		public static final int textSize_20 = 0x7f0a0013;
		public static final int et_textSize = 0x7f0a000f;
		public static final int ll_paddingRight_10 = 0x7f0a0026;
		public static final int rl_height_47 = 0x7f0a0024;
		public static final int btn_height_34 = 0x7f0a002b;
		public static final int floatwindow_item_text = 0x7f0a0005;
		public static final int floatwindow_item_id = 0x7f0a0006;
		public static final int floatwindow_item_param = 0x7f0a0007;
		public static final int btn_marginLeft_45 = 0x7f0a0022;
		public static final int btn_marginRight_45 = 0x7f0a0023;
		public static final int ll_marginBottom_60 = 0x7f0a0021;
		public static final int ll_marginLeft_35 = 0x7f0a0018;
		public static final int ll_marginRight_35 = 0x7f0a0019;
		public static final int ll_marginTop_15 = 0x7f0a001a;
		public static final int ll_paddingLeft_30 = 0x7f0a0031;
		public static final int ll_paddingRight_30 = 0x7f0a0032;
		public static final int ll_paddingTop_15 = 0x7f0a0033;
		public static final int tv_marginLeft_35 = 0x7f0a0016;
		public static final int tv_marginTop_35 = 0x7f0a0017;
		public static final int tv_marginTop_13 = 0x7f0a0015;
		public static final int iv_width_90 = 0x7f0a0036;
		public static final int iv_height_90 = 0x7f0a0037;
		public static final int ll_marginRight_2 = 0x7f0a001f;
		public static final int tv_marginLeft_2 = 0x7f0a005f;
		public static final int iv_width_20 = 0x7f0a0075;
		public static final int iv_width_30 = 0x7f0a006f;
		public static final int iv_height_15 = 0x7f0a0076;
		public static final int iv_height_20 = 0x7f0a0070;
		public static final int iv_marginLeft_10 = 0x7f0a006e;
		public static final int iv_marginRight_5 = 0x7f0a0071;
		public static final int btn_marginLeft_10 = 0x7f0a0025;
		public static final int et_marginLeft_2 = 0x7f0a0060;
		public static final int et_marginLeft_3 = 0x7f0a0029;
		public static final int et_paddingLeft_4 = 0x7f0a002a;
		public static final int ll_height_48 = 0x7f0a0028;
		public static final int ll_height_50 = 0x7f0a0049;
		public static final int ll_paddingRight_14 = 0x7f0a0068;
		public static final int tv_maxWidth_200 = 0x7f0a0083;
		public static final int ll_minWidth_100 = 0x7f0a008f;
		public static final int ll_minHeight_30 = 0x7f0a008d;
		
		public static final int ll_marginLeft_5 = 0x7f0a008c;
		public static final int ll_marginLeft_10 = 0x7f0a002e;
		public static final int ll_marginRight_10 = 0x7f0a002f;
		public static final int ll_height_40 = 0x7f0a0027;
		public static final int et_marginLeft_10 = 0x7f0a0048;
		public static final int et_marginRight_10 = 0x7f0a007d;
		public static final int rl_paddingLeft_5 = 0x7f0a0056;
		public static final int rl_paddingRight_5 = 0x7f0a0057;
		public static final int rl_paddingBottom_4 = 0x7f0a00af;
		public static final int ll_padding_5 = 0x7f0a005a;
		public static final int ll_padding_10 = 0x7f0a00b9;
		public static final int ll_height_37 = 0x7f0a0058;
		public static final int rl_marginBottom_10 = 0x7f0a0050;
		public static final int spinner_height_48 = 0x7f0a0051;
		public static final int spinner_height_40 = 0x7f0a0052;
		public static final int ll_marginTop_20 = 0x7f0a0041;
		public static final int ll_marginLeft_3 = 0x7f0a00b5;
		public static final int ll_marginRight_3 = 0x7f0a00b6;
		public static final int tv_marginLeft_3 = 0x7f0a00b2;
		public static final int tv_marginTop_3 = 0x7f0a00b4;
		public static final int iv_marginTop_40 = 0x7f0a0046;
		public static final int iv_marginBottom_40 = 0x7f0a0045;
		public static final int et_marginTop_10 = 0x7f0a0042;
		public static final int et_paddingLeft_5 = 0x7f0a003d;
		public static final int ll_paddingRight_12 = 0x7f0a003b;
		public static final int ll_marginLeft_20 = 0x7f0a003f;
		public static final int ll_marginRight_20 = 0x7f0a0040;
		public static final int ll_paddingLeft_14 = 0x7f0a003a;
		public static final int tv_marginLeft_10 = 0x7f0a0039;
		public static final int tv_marginLeft_13 = 0x7f0a0047;
		public static final int tv_marginLeft_20 = 0x7f0a009d;
		public static final int tv_marginRight_20 = 0x7f0a009e;
		public static final int iv_height_80 = 0x7f0a00b0;
		public static final int textSize_10 = 0x7f0a004b;
		public static final int textSize_13_ = 0x7f0a004c;
		public static final int textSize_25 = 0x7f0a004d;
		public static final int textSize_title = 0x7f0a004e;
		public static final int tv_height_30 = 0x7f0a00a7;
		public static final int tv_height_40 = 0x7f0a0065;
		public static final int ll_marginTop_80 = 0x7f0a0091;
		
		public static final int iv_marginRight_20 = 0x7f0a00a1;
		public static final int ll_padding_2 = 0x7f0a0090;
		public static final int lv_height_200 = 0x7f0a0098;
		public static final int lv_minHeight_20 = 0x7f0a0097;
		public static final int btn_marginLeft_5 = 0x7f0a005b;
		public static final int btn_marginLeft_20 = 0x7f0a00ba;
		public static final int btn_marginRight_5 = 0x7f0a003e;
		public static final int btn_marginRight_10 = 0x7f0a0044;
		public static final int btn_marginRight_20 = 0x7f0a00bb;
		public static final int btn_marginTop_10 = 0x7f0a0055;
		public static final int btn_marginTop_12 = 0x7f0a0064;
		public static final int btn_marginTop_15 = 0x7f0a00bd;
		public static final int btn_marginTop_20 = 0x7f0a00bc;
		public static final int btn_marginBottom_15 = 0x7f0a00be;
		public static final int ll_marginTop_5 = 0x7f0a0020;
		public static final int btn_width_80 = 0x7f0a0094;
		public static final int btn_width_60 = 0x7f0a0093;
		public static final int btn_width_40 = 0x7f0a0092;
		public static final int btn_margin_2 = 0x7f0a009b;
		public static final int btn_padding_10 = 0x7f0a009c;
		public static final int lv_marginLeft_10 = 0x7f0a0095;
		public static final int lv_marginRight_10 = 0x7f0a0096;
		public static final int textSize_8 = 0x7f0a004a;

		public static final int btn_paddingTop_5 = 0x7f0a007c;
		public static final int btn_paddingBottom_5 = 0x7f0a0079;
		public static final int btn_paddingLeft_6 = 0x7f0a006c;
		public static final int btn_paddingLeft_10 = 0x7f0a007a;
		public static final int btn_paddingRight_10 = 0x7f0a007b;
		public static final int et_padding_5 = 0x7f0a007e;
		
		public static final int rl_padding_5 = 0x7f0a0078;
		public static final int lv_marginTop_10 = 0x7f0a0077;
		public static final int tv_paddingRight_5 = 0x7f0a0059;
		public static final int cb_marginLeft_5 = 0x7f0a0061;
		public static final int btn_height_40 = 0x7f0a0053;
		public static final int btn_width_200 = 0x7f0a0054;
		public static final int tv_paddingLeft_5 = 0x7f0a005e;
		
		public static final int tv_paddingTop_5 = 0x7f0a0034;
		public static final int ll_marginTop_3 = 0x7f0a0035;
		public static final int ll_paddingTop_10 = 0x7f0a0062;
		public static final int btn_width_30 = 0x7f0a0069;
		public static final int btn_height_35 = 0x7f0a005c;
		public static final int tv_marginTop_23 = 0x7f0a001c;
		public static final int ll_margin_5 = 0x7f0a002d;
		public static final int lmlv_marginTop_5 = 0x7f0a002c;
		public static final int rl_marginLeft_5 = 0x7f0a00a3;
		public static final int tv_marginTop_5 = 0x7f0a001d;
		public static final int tv_marginTop_10 = 0x7f0a008e;
		public static final int tv_marginTop_20 = 0x7f0a001e;
		public static final int ll_marginTop_10 = 0x7f0a00a5;
		public static final int iv_marginTop_10 = 0x7f0a00a2;
		public static final int ll_marginBottom_20 = 0x7f0a0043;
		public static final int rl_marginRight_5 = 0x7f0a00a4;
		
		public static final int ll_width_60 = 0x7f0a0066;
		public static final int spinner_width_235 = 0x7f0a0099;
		public static final int spinner_marginLeft_2 = 0x7f0a009a;
		public static final int fl_paddingTop_10 = 0x7f0a0089;
		public static final int gv_horizontalSpacing_10 = 0x7f0a0085;
		public static final int gv_verticalSpacing_10 = 0x7f0a0086;
		public static final int ib_marginLeft_20 = 0x7f0a008b;
		public static final int rl_marginBottom_20 = 0x7f0a008a;
		public static final int vp_height_450 = 0x7f0a004f;
		public static final int btn_width_100 = 0x7f0a0063;
		public static final int lv_width_150 = 0x7f0a00a8;
		
		public static final int ll_paddingLeft_10 = 0x7f0a00ae;
		public static final int tv_marginTop_218 = 0x7f0a0014;
		public static final int tv_marginRight_3 = 0x7f0a00b3;
		public static final int ll_padding_15 = 0x7f0a0038;
		public static final int ll_height_45 = 0x7f0a0067;
		public static final int tv_paddingLeft_3 = 0x7f0a00a9;
		public static final int et_paddingRight_5 = 0x7f0a006b;
		public static final int et_padding_10 = 0x7f0a0072;
		public static final int ll_marginLeft_25 = 0x7f0a006a;
		public static final int iv_width_80 = 0x7f0a00b1;
		public static final int iv_height_280 = 0x7f0a009f;
		public static final int btn_marginTop_5 = 0x7f0a001b;
		public static final int iv_marginLeft_20 = 0x7f0a00a0;
		public static final int rl_margin_50 = 0x7f0a00ad;
		public static final int ll_paddingBottom_15 = 0x7f0a0030;
		public static final int tv_width_60 = 0x7f0a00ac;
		public static final int tv_width_80 = 0x7f0a0087;
		public static final int tv_width_150 = 0x7f0a00a6;
		public static final int tv_width_154 = 0x7f0a00ab;
		public static final int tv_width_220 = 0x7f0a00b7;
		public static final int ll_paddingBottom_20 = 0x7f0a0084;
		public static final int rl_height_60 = 0x7f0a007f;
		public static final int rl_height_45 = 0x7f0a006d;
		public static final int rl_height_40 = 0x7f0a0074;
		public static final int rl_height_20 = 0x7f0a0080;
		public static final int tv_marginRight_15 = 0x7f0a0082;
		public static final int tv_marginLeft_15 = 0x7f0a0081;
		public static final int tv_padding_5 = 0x7f0a0073;
		public static final int tv_size = 0x7f0a0088;
		public static final int ll_marginRight_15 = 0x7f0a00aa;
		public static final int tv_width_250 = 0x7f0a00b8;
		public static final int tv_width_70 = 0x7f0a005d;
		public static final int ll_marginRight_5 = 0x7f0a003c;
		
		public static final int widget_padding = 0x7f0a00bf;

		public static final int wlb_dp_0 = 0x7f0a00c0;
		public static final int wlb_dp_1 = 0x7f0a00c1;
		public static final int wlb_dp_2 = 0x7f0a00c2;
	
		public static final  int wlb_widget_margin_or_padding_small=0x7f0a00c3;
		public static final  int wlb_widget_margin_or_padding=0x7f0a00c4;
		public static final  int wlb_widget_margin_or_padding_large=0x7f0a00c5;
		public static final  int wlb_widget_margin_or_padding_xlarge=0x7f0a00c6;
		public static final  int wlb_widget_margin_or_padding_xxlarge=0x7f0a00c7;
		public static final  int wlb_widget_margin_or_padding_xxxlarge=0x7f0a00c8;
		
		
		public static final  int wlb_actionbar_height=0x7f0a00c9;
	
		
		public static final  int wlb_textsize_14 = 0x7f0a00cb;
		public static final  int wlb_textsize_12 = 0x7f0a00cc;
		public static final  int wlb_textsize_10 = 0x7f0a00cd;
		public static final  int wlb_textsize_18 = 0x7f0a00ce;
		public static final  int wlb_textsize_16 = 0x7f0a00cf;
		
		
		public static final  int wlb_widget_height = 0x7f0a00ca;
		
		public static final  int wlb_notice_titlepic_widthhight = 0x7f0a00d0;
		public static final  int wlb_notice_headpic_widthhight = 0x7f0a00d1;
		
		public static final  int wlb_spinnerwidth_small = 0x7f0a00d2;
		public static final  int wlb_spinnerwidth_middle = 0x7f0a00d3;
	}
}
