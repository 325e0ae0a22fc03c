/*
 * Supplies the int ID of every layout resource, the value taken when a layout is inflated or set
 * as an activity's content view. The 87 IDs run consecutively from 2130903040 (common_item_user)
 * to 2130903126 (welcome). Because listing order matches value order, an entry's value is
 * 2130903040 plus its zero-based position. For example, detail at position 2 is 2130903042. All
 * are compile-time constants that javac inlines into callers, so a renumbered ID reaches only
 * recompiled code.
 */
package com.cytaren.app;

public final class R$layout {
    public static final int common_item_user = 2130903040;
    public static final int common_path = 2130903041;
    /**
     * The detail_ family spans 2130903042 to 2130903072. An entry with an _item suffix directly
     * follows its base name, for example detail_guide at 2130903045 and detail_guide_item at
     * 2130903046.
     */
    public static final int detail = 2130903042;
    public static final int detail_about = 2130903043;
    public static final int detail_feedback = 2130903044;
    public static final int detail_guide = 2130903045;
    public static final int detail_guide_item = 2130903046;
    public static final int detail_hot = 2130903047;
    public static final int detail_letter = 2130903048;
    public static final int detail_letter_item = 2130903049;
    public static final int detail_mine = 2130903050;
    public static final int detail_mine_item_like = 2130903051;
    public static final int detail_mine_item_local = 2130903052;
    public static final int detail_person = 2130903053;
    public static final int detail_player = 2130903054;
    public static final int detail_player_item = 2130903055;
    public static final int detail_player_like = 2130903056;
    public static final int detail_player_like_item = 2130903057;
    public static final int detail_player_scene = 2130903058;
    public static final int detail_player_scene_item = 2130903059;
    public static final int detail_reg = 2130903060;
    public static final int detail_relation = 2130903061;
    public static final int detail_relation_item = 2130903062;
    public static final int detail_sceneprivate_item = 2130903063;
    public static final int detail_sceneprivate_item_header = 2130903064;
    public static final int detail_scenepublic = 2130903065;
    public static final int detail_scenepublic_item = 2130903066;
    public static final int detail_search = 2130903067;
    public static final int detail_search_item = 2130903068;
    public static final int detail_setup = 2130903069;
    public static final int detail_user_item_dynamic = 2130903070;
    public static final int detail_user_item_header = 2130903071;
    public static final int detail_user_item_scene = 2130903072;
    /**
     * The dialog_ layouts occupy 2130903073 to 2130903081. dialog_share is followed by
     * dialog_share_item_scene and dialog_share_item_social before dialog_sort.
     */
    public static final int dialog_city = 2130903073;
    public static final int dialog_login = 2130903074;
    public static final int dialog_name = 2130903075;
    public static final int dialog_sex = 2130903076;
    public static final int dialog_share = 2130903077;
    public static final int dialog_share_item_scene = 2130903078;
    public static final int dialog_share_item_social = 2130903079;
    public static final int dialog_sort = 2130903080;
    public static final int dialog_time = 2130903081;
    /**
     * main, at 2130903082, is a separate entry from the main_ layouts that follow it; that block
     * ends at main_more, 2130903091.
     */
    public static final int main = 2130903082;
    public static final int main_home = 2130903083;
    public static final int main_home_item = 2130903084;
    public static final int main_message = 2130903085;
    public static final int main_message_item = 2130903086;
    public static final int main_message_item_letter = 2130903087;
    public static final int main_message_item_notice = 2130903088;
    public static final int main_mine_item = 2130903089;
    public static final int main_mine_item_header = 2130903090;
    public static final int main_more = 2130903091;
    /**
     * pull_down_head, pulldown_footer and softupdate_progress take 2130903092 to 2130903094,
     * between the main_ and umeng_ blocks.
     */
    public static final int pull_down_head = 2130903092;
    public static final int pulldown_footer = 2130903093;
    public static final int softupdate_progress = 2130903094;
    /**
     * The umeng_ layouts form the longest run, 2130903095 through 2130903125, 31 IDs.
     * umeng_xp_download_dialog and its _landscape variant have adjacent values, as do the two
     * umeng_xp_fimageview entries.
     */
    public static final int umeng_common_download_notification = 2130903095;
    public static final int umeng_xp_banner = 2130903096;
    public static final int umeng_xp_clould_dialog = 2130903097;
    public static final int umeng_xp_component_back_bottom = 2130903098;
    public static final int umeng_xp_component_back_top = 2130903099;
    public static final int umeng_xp_component_flipper_content = 2130903100;
    public static final int umeng_xp_component_focus_banner = 2130903101;
    public static final int umeng_xp_component_foucused_app = 2130903102;
    public static final int umeng_xp_container_banner = 2130903103;
    public static final int umeng_xp_container_banner_more = 2130903104;
    public static final int umeng_xp_download_dialog = 2130903105;
    public static final int umeng_xp_download_dialog_landscape = 2130903106;
    public static final int umeng_xp_fimageview_landscape = 2130903107;
    public static final int umeng_xp_fimageview_portrait = 2130903108;
    public static final int umeng_xp_floatdialog_content = 2130903109;
    public static final int umeng_xp_full_screen_focus = 2130903110;
    public static final int umeng_xp_full_screen_list = 2130903111;
    public static final int umeng_xp_full_screen_list_layout = 2130903112;
    public static final int umeng_xp_handler_gallery = 2130903113;
    public static final int umeng_xp_handler_grid_item = 2130903114;
    public static final int umeng_xp_handler_template = 2130903115;
    public static final int umeng_xp_highlight_banner = 2130903116;
    public static final int umeng_xp_highlight_banner_more = 2130903117;
    public static final int umeng_xp_large_gallery = 2130903118;
    public static final int umeng_xp_large_gallery_item = 2130903119;
    public static final int umeng_xp_normal_banner = 2130903120;
    public static final int umeng_xp_partners_banner = 2130903121;
    public static final int umeng_xp_partners_banner_grid_item = 2130903122;
    public static final int umeng_xp_recom_header = 2130903123;
    public static final int umeng_xp_scroll_view_list = 2130903124;
    public static final int umeng_xp_webview_landing_page = 2130903125;
    /**
     * welcome closes the list at 2130903126, so the class covers 2130903126 − 2130903040 + 1 = 87
     * IDs.
     */
    public static final int welcome = 2130903126;
}
