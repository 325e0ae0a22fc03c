/*
 * Lists the int IDs of the string resources, used where text is looked up by resource ID rather
 * than written inline. The 73 IDs fill 2131165184 through 2131165256 without gaps. Fields are
 * sorted by name with the capitalized UM entries first, so listing order and value order disagree.
 * Each value is a compile-time constant that javac copies into the classes that read it.
 */
package com.cytaren.app;

public final class R$string {
    /**
     * The UM-prefixed strings occupy 2131165201 to 2131165239, with UMEmptyFbNotAllowed lowest and
     * UMDialog_InstallAPK highest. In value order, the feedback-named entries precede the
     * update-named ones.
     */
    public static final int UMAppUpdate = 2131165236;
    public static final int UMBreak_Network = 2131165229;
    public static final int UMContentTooLong = 2131165202;
    public static final int UMDeleteFeedback = 2131165223;
    public static final int UMDeleteMsg = 2131165225;
    public static final int UMDeleteThread = 2131165221;
    public static final int UMDialog_InstallAPK = 2131165239;
    public static final int UMEmptyFbNotAllowed = 2131165201;
    /**
     * The four UMFbList_ListItem_State_ values are not in name order: ReSend is 2131165203,
     * Sending 2131165204, Resending 2131165205 and Fail 2131165206.
     */
    public static final int UMFbList_ListItem_State_Fail = 2131165206;
    public static final int UMFbList_ListItem_State_ReSend = 2131165203;
    public static final int UMFbList_ListItem_State_Resending = 2131165205;
    public static final int UMFbList_ListItem_State_Sending = 2131165204;
    public static final int UMFb_Atom_State_Fail = 2131165207;
    public static final int UMFb_Atom_State_Resending = 2131165209;
    public static final int UMFb_Atom_State_Sending = 2131165208;
    public static final int UMFeedbackContent = 2131165214;
    public static final int UMFeedbackConversationTitle = 2131165212;
    public static final int UMFeedbackGoBack = 2131165216;
    public static final int UMFeedbackGotIt = 2131165217;
    public static final int UMFeedbackListTitle = 2131165211;
    public static final int UMFeedbackSeeDetail = 2131165218;
    public static final int UMFeedbackSummit = 2131165215;
    public static final int UMFeedbackTitle = 2131165213;
    public static final int UMFeedbackUmengTitle = 2131165210;
    public static final int UMGprsCondition = 2131165234;
    public static final int UMNewReplyAlertTitle = 2131165220;
    public static final int UMNewReplyFlick = 2131165226;
    public static final int UMNewReplyHint = 2131165228;
    public static final int UMNewReplyTitle = 2131165227;
    public static final int UMNewVersion = 2131165231;
    public static final int UMNotNow = 2131165237;
    public static final int UMResendFeedback = 2131165224;
    public static final int UMTargetSize = 2131165233;
    public static final int UMToast_IsUpdating = 2131165238;
    public static final int UMUpdateNow = 2131165235;
    public static final int UMUpdateSize = 2131165232;
    public static final int UMUpdateTitle = 2131165230;
    public static final int UMViewFeedback = 2131165222;
    public static final int UMViewThread = 2131165219;
    /**
     * app_name and empty hold the two lowest IDs, 2131165184 and 2131165185. The soft_update
     * entries follow at 2131165186 to 2131165192.
     */
    public static final int app_name = 2131165184;
    public static final int empty = 2131165185;
    public static final int soft_update_cancel = 2131165192;
    public static final int soft_update_info = 2131165188;
    public static final int soft_update_later = 2131165190;
    public static final int soft_update_no = 2131165186;
    public static final int soft_update_title = 2131165187;
    public static final int soft_update_updatebtn = 2131165189;
    public static final int soft_updating = 2131165191;
    /**
     * The umeng_common_ strings take 2131165193 to 2131165200, directly after soft_update_cancel
     * and before the UM-prefixed block.
     */
    public static final int umeng_common_action_cancel = 2131165197;
    public static final int umeng_common_action_continue = 2131165196;
    public static final int umeng_common_action_info_exist = 2131165193;
    public static final int umeng_common_action_pause = 2131165195;
    public static final int umeng_common_download_failed = 2131165200;
    public static final int umeng_common_download_notification_prefix = 2131165198;
    public static final int umeng_common_info_interrupt = 2131165194;
    public static final int umeng_common_network_break_alert = 2131165199;
    /**
     * The umeng_xp_ strings hold the top of the range, from 2131165240 (umeng_xp_size) to
     * 2131165256 (umeng_xp_info_banner_deprecated).
     */
    public static final int umeng_xp_action_browse = 2131165242;
    public static final int umeng_xp_action_callphone = 2131165244;
    public static final int umeng_xp_action_download = 2131165243;
    public static final int umeng_xp_action_open = 2131165241;
    public static final int umeng_xp_back = 2131165248;
    public static final int umeng_xp_back_to_top = 2131165246;
    public static final int umeng_xp_dowloadOrNot = 2131165252;
    public static final int umeng_xp_dowload_dialog_cinfo = 2131165251;
    public static final int umeng_xp_dowload_dialog_dinfo = 2131165250;
    public static final int umeng_xp_failed_loading = 2131165253;
    public static final int umeng_xp_info_banner_deprecated = 2131165256;
    public static final int umeng_xp_more = 2131165247;
    public static final int umeng_xp_network_break_alert = 2131165245;
    public static final int umeng_xp_no_browser_tips = 2131165254;
    public static final int umeng_xp_size = 2131165240;
    public static final int umeng_xp_tip_download_pre = 2131165255;
    public static final int umeng_xp_title_info = 2131165249;
}
