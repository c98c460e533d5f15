package com.nordenia.wlbcommon;

/**
 * This file is an excerpt of the resource-constant class R. It shows the
 * style, styleable and xml constant groups, including the static block that
 * assigns the style ids declared without initializers.
 */
public final class R {
    public static final class style {
        public static final int AnimBottom=0x7f0b001c;
        public static final int AnimationActivity=0x7f0b0027;
        public static final int Animations=0x7f0b0097;
        public static final int Animations_PopDownMenu=0x7f0b0098;
        public static final int Animations_PopDownMenu_Center;
        public static final int Animations_PopDownMenu_Left;
        public static final int Animations_PopDownMenu_Reflect;
        public static final int Animations_PopDownMenu_Right;
        public static final int Animations_PopUpMenu=0x7f0b009d;
        public static final int Animations_PopUpMenu_Center;
        public static final int Animations_PopUpMenu_Left;
        public static final int Animations_PopUpMenu_Reflect;
        public static final int Animations_PopUpMenu_Right;
        public static final int AppBaseTheme=0x7f0b0019;
        public static final int AppTheme=0x7f0b001a;
        public static final int CustomTabPageIndicator_Text=0x7f0b008a;
        public static final int DialogStyleBottom=0x7f0b001d;
        public static final int FlatThemes=0x7f0b0000;
        public static final int FlatThemes_TextAppearance=0x7f0b0007;
        public static final int FlatThemes_TextAppearance_WindowTitle=0x7f0b0008;
        public static final int FlatThemes_Widget_Button=0x7f0b0001;
        public static final int FlatThemes_Widget_EditText=0x7f0b0002;
        public static final int FlatThemes_Widget_ListView=0x7f0b0003;
        public static final int FlatThemes_Widget_TabWidget=0x7f0b0005;
        public static final int FlatThemes_Widget_TextView_ListSeparator=0x7f0b0009;
        public static final int FlatThemes_WindowTitle=0x7f0b0004;
        public static final int FlatThemes_WindowTitleBackground=0x7f0b0006;
        public static final int IndustryTrade=0x7f0b0037;
        public static final int IndustryTrade_TextAppearance=0x7f0b003e;
        public static final int IndustryTrade_TextAppearance_WindowTitle=0x7f0b003f;
        public static final int IndustryTrade_Widget_Button=0x7f0b0038;
        public static final int IndustryTrade_Widget_EditText=0x7f0b0039;
        public static final int IndustryTrade_Widget_ListView=0x7f0b003a;
        public static final int IndustryTrade_Widget_TabWidget=0x7f0b003c;
        public static final int IndustryTrade_Widget_TextView_ListSeparator=0x7f0b0040;
        public static final int IndustryTrade_WindowTitle=0x7f0b003b;
        public static final int IndustryTrade_WindowTitleBackground=0x7f0b003d;
        public static final int KdCheckBox=0x7f0b0028;
        public static final int MMFontTitleInList=0x7f0b00a4;
        public static final int MMListCatalog=0x7f0b00a2;
        public static final int MMListItem=0x7f0b00a3;
        public static final int OA_ActionDropDown=0x7f0b000e;
        public static final int OA_PopupMenu=0x7f0b0010;
        public static final int OA_TextAppearance_Widget_PopupMenu=0x7f0b000f;
        public static final int PopupAnimation=0x7f0b004d;
        public static final int TabText=0x7f0b0055;
        public static final int Theme_FlatThemes=0x7f0b000a;
        public static final int Theme_FlatThemes_NoTitleBar=0x7f0b000b;
        public static final int Theme_Holo_WLB=0x7f0b0076;
        public static final int Theme_Holo_WLB_BO=0x7f0b007d;
        public static final int Theme_Holo_WLB_FastCode=0x7f0b0077;
        public static final int Theme_Holo_WLB_Light=0x7f0b0079;
        public static final int Theme_Holo_WLB_OA=0x7f0b000c;
        public static final int Theme_Holo_WLB_OA_OAMain=0x7f0b0011;
        public static final int Theme_IndustryTrade=0x7f0b0053;
        public static final int Theme_IndustryTrade_NoTitleBar=0x7f0b0054;
        public static final int Theme_OA_Light=0x7f0b000d;
        public static final int WLB_ActionBar=0x7f0b007f;
        public static final int WLB_ActionBar_BO=0x7f0b007e;
        public static final int WLB_ActionBar_FastCode=0x7f0b0078;
        public static final int WLB_ActionBar_OA=0x7f0b0012;
        public static final int WLB_BO_Widget_TitleText=0x7f0b0081;
        public static final int WLB_PopuMenu=0x7f0b007c;
        public static final int WLB_PopumenuText=0x7f0b007a;
        public static final int WLB_Theme_Widget=0x7f0b007b;
        public static final int WLB_Widget_ActionBar_actionMenuTextAppearance=0x7f0b0080;
        public static final int WLB_Widget_Button=0x7f0b0084;
        public static final int WLB_Widget_CheckBox=0x7f0b0087;
        public static final int WLB_Widget_EditText=0x7f0b0085;
        public static final int WLB_Widget_ListView=0x7f0b0089;
        public static final int WLB_Widget_RadioButton=0x7f0b0088;
        public static final int WLB_Widget_Spinner=0x7f0b0086;
        public static final int WLB_Widget_TextView_Default=0x7f0b0083;
        public static final int WLB_Widget_TitleText=0x7f0b0082;
        public static final int dialog;
        public static final int edit_inforeport=0x7f0b004a;
        public static final int et_projectsearch_eachrow=0x7f0b0049;
        public static final int floatwindow_item_id=0x7f0b0043;
        public static final int floatwindow_item_param=0x7f0b0044;
        public static final int floatwindow_item_text=0x7f0b0042;
        public static final int gd_ll_style=0x7f0b0032;
        public static final int homepage_submenu_imageview_style=0x7f0b0034;
        public static final int homepage_submenu_parent_gridview_style=0x7f0b0033;
        public static final int homepage_submenu_parent_linearlayout_style=0x7f0b0036;
        public static final int homepage_submenu_textview_style=0x7f0b0035;
        public static final int image_leftmenu_left=0x7f0b0016;
        public static final int image_leftmenu_right=0x7f0b0017;
        public static final int information_tab_bottom=0x7f0b0041;
        public static final int kb_anim_style=0x7f0b0020;
        public static final int ll_projectsearch_basefile_eachrow=0x7f0b0048;
        public static final int mcs_menu_btn_style1=0x7f0b002c;
        public static final int mcs_menu_btn_style2=0x7f0b002d;
        public static final int mcs_menu_btn_style3=0x7f0b002f;
        public static final int mcs_menu_btn_style4=0x7f0b002e;
        public static final int menu_btn=0x7f0b0030;
        public static final int metro_bg_style=0x7f0b0029;
        public static final int metro_menu_btn_style=0x7f0b002b;
        public static final int metro_menu_style=0x7f0b002a;
        public static final int msg=0x7f0b001e;
        public static final int muledittext=0x7f0b0021;
        public static final int mypopwindow_anim_style=0x7f0b001f;
        public static final int oa_basebg_style=0x7f0b0050;
        public static final int oa_basebgwithpadding_style=0x7f0b004f;
        public static final int oa_portrait=0x7f0b0075;
        public static final int oa_pulltorefresh=0x7f0b0052;
        public static final int passwordStyle=0x7f0b004e;
        public static final int password_divide_line=0x7f0b00a9;
        public static final int popwindow_delete_btn_anim_style=0x7f0b0018;
        public static final int rl_leftmenu=0x7f0b0014;
        public static final int second_right_gd_ll_style=0x7f0b0031;
        public static final int style_btn_base_match_wrap=0x7f0b0091;
        public static final int style_btn_base_wrap=0x7f0b008f;
        public static final int style_btn_base_wrap_match=0x7f0b0090;
        public static final int style_btn_bill=0x7f0b00a5;
        public static final int style_btn_locationoverlay=0x7f0b0095;
        public static final int style_btn_order=0x7f0b00a8;
        public static final int style_btn_overlay=0x7f0b0096;
        public static final int style_btn_print=0x7f0b00a6;
        public static final int style_ll_base=0x7f0b0093;
        public static final int style_ll_base_inner=0x7f0b0094;
        public static final int style_match=0x7f0b008c;
        public static final int style_match_wrap=0x7f0b008e;
        public static final int style_tv_customer_name=0x7f0b0092;
        public static final int style_tv_order=0x7f0b00a7;
        public static final int style_wrap=0x7f0b008b;
        public static final int style_wrap_match=0x7f0b008d;
        public static final int tc_select_date=0x7f0b0047;
        public static final int tc_select_text=0x7f0b0046;
        public static final int tc_text=0x7f0b0045;
        public static final int text01=0x7f0b0024;
        public static final int text02=0x7f0b0025;
        public static final int text03=0x7f0b0026;
        public static final int text_noreply=0x7f0b0051;
        public static final int textview_title=0x7f0b0022;
        public static final int textview_title1=0x7f0b0023;
        public static final int tv_searchbtype_eachrow=0x7f0b004b;
        public static final int tv_searchbtype_eachrowhint=0x7f0b004c;
        public static final int txt_leftmenu=0x7f0b0015;
        public static final int wlb_background_all=0x7f0b0063;
        public static final int wlb_big_lightblue_style=0x7f0b0057;
        public static final int wlb_billlist_eachline=0x7f0b0059;
        public static final int wlb_billlist_edittext=0x7f0b005c;
        public static final int wlb_billlist_filedtitle=0x7f0b005a;
        public static final int wlb_billlist_textfiled=0x7f0b005b;
        public static final int wlb_clearbtn_small=0x7f0b0072;
        public static final int wlb_companyplatform_title=0x7f0b0064;
        public static final int wlb_default_gray_style=0x7f0b0056;
        public static final int wlb_detail_eachline=0x7f0b005d;
        public static final int wlb_detail_edittext=0x7f0b005f;
        public static final int wlb_detail_filedtitle=0x7f0b005e;
        public static final int wlb_detail_textfiled=0x7f0b0060;
        public static final int wlb_middle_lightblack_style=0x7f0b0058;
        public static final int wlb_moneyamount_style_light_blue=0x7f0b0062;
        public static final int wlb_notice_author=0x7f0b0067;
        public static final int wlb_notice_content=0x7f0b006b;
        public static final int wlb_notice_footnote=0x7f0b006c;
        public static final int wlb_notice_footnote_alert=0x7f0b006d;
        public static final int wlb_notice_image_title=0x7f0b0069;
        public static final int wlb_notice_replyauthor=0x7f0b0068;
        public static final int wlb_notice_subtitle=0x7f0b006a;
        public static final int wlb_notice_title=0x7f0b0066;
        public static final int wlb_noticelist_title=0x7f0b0065;
        public static final int wlb_searchbtn_special=0x7f0b0073;
        public static final int wlb_searchinfo_textview=0x7f0b0071;
        public static final int wlb_textcolor_normal=0x7f0b0074;
        public static final int wlb_textview_widthinweight3=0x7f0b0061;
        public static final int wlb_userconfig_eachline=0x7f0b006f;
        public static final int wlb_userconfig_eachtitle=0x7f0b006e;
        public static final int wlb_userconfig_filedtitle=0x7f0b0070;
        public static final int wrap_content_parent=0x7f0b0013;

        // These ids are assigned at class initialization, not as compile-time constants.
        static {
            Animations_PopDownMenu_Center=0x7f0b0099;
            Animations_PopDownMenu_Left=0x7f0b009a;
            Animations_PopDownMenu_Reflect=0x7f0b009c;
            Animations_PopDownMenu_Right=0x7f0b009b;
            Animations_PopUpMenu_Center=0x7f0b009e;
            Animations_PopUpMenu_Left=0x7f0b009f;
            Animations_PopUpMenu_Reflect=0x7f0b00a1;
            Animations_PopUpMenu_Right=0x7f0b00a0;
            dialog=0x7f0b001b;
        }
    }
    public static final class styleable {
        public static final int[] CircleFlowIndicator={
            0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c, 
            0x7f01000d, 0x7f01000e, 0x7f01000f, 0x7f010010, 
            0x7f010011
        };
        public static final int CircleFlowIndicator_activeColor=0;
        public static final int CircleFlowIndicator_activeRadius=8;
        public static final int CircleFlowIndicator_activeType=6;
        public static final int CircleFlowIndicator_centered=3;
        public static final int CircleFlowIndicator_circleSeparation=7;
        public static final int CircleFlowIndicator_fadeOut=4;
        public static final int CircleFlowIndicator_inactiveColor=1;
        public static final int CircleFlowIndicator_inactiveType=5;
        public static final int CircleFlowIndicator_radius=2;
        public static final int[] CircleImageView={
            0x7f010013, 0x7f010014, 0x7f010015
        };
        public static final int CircleImageView_border_color=1;
        public static final int CircleImageView_border_overlay=2;
        public static final int CircleImageView_border_width=0;
        public static final int[] PagerSlidingTabStrip={
            0x7f010016, 0x7f010017, 0x7f010018, 0x7f010019, 
            0x7f01001a, 0x7f01001b, 0x7f01001c, 0x7f01001d, 
            0x7f01001e, 0x7f01001f, 0x7f010020, 0x7f010021
        };
        public static final int PagerSlidingTabStrip_pstsDividerColor=2;
        public static final int PagerSlidingTabStrip_pstsDividerPadding=5;
        public static final int PagerSlidingTabStrip_pstsIndicatorColor=0;
        public static final int PagerSlidingTabStrip_pstsIndicatorHeight=3;
        public static final int PagerSlidingTabStrip_pstsScrollOffset=7;
        public static final int PagerSlidingTabStrip_pstsSetSelectedText=11;
        public static final int PagerSlidingTabStrip_pstsShouldExpand=9;
        public static final int PagerSlidingTabStrip_pstsTabBackground=8;
        public static final int PagerSlidingTabStrip_pstsTabPaddingLeftRight=6;
        public static final int PagerSlidingTabStrip_pstsTextAllCaps=10;
        public static final int PagerSlidingTabStrip_pstsUnderlineColor=1;
        public static final int PagerSlidingTabStrip_pstsUnderlineHeight=4;
        public static final int[] ViewFlow={
            0x7f010012
        };
        public static final int ViewFlow_sidebuffer=0;
        public static final int[] horizontalPhotoDisplay={
            0x7f010000, 0x7f010001, 0x7f010002, 0x7f010003, 
            0x7f010004, 0x7f010005, 0x7f010006, 0x7f010007, 
            0x7f010008
        };
        public static final int horizontalPhotoDisplay_btnHeight=8;
        public static final int horizontalPhotoDisplay_btnWidth=7;
        public static final int horizontalPhotoDisplay_hdpHeight=1;
        public static final int horizontalPhotoDisplay_hdpWeight=3;
        public static final int horizontalPhotoDisplay_hpdGravity=2;
        public static final int horizontalPhotoDisplay_hpdWidth=0;
        public static final int horizontalPhotoDisplay_imgHeight=5;
        public static final int horizontalPhotoDisplay_imgScaleType=6;
        public static final int horizontalPhotoDisplay_imgWidth=4;
    }
    public static final class xml {
        public static final int symbols=0x7f050000;
    }
}
