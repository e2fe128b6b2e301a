/*
 * Holds a flat table of int ids as public static final fields of a class that cannot be
 * instantiated, with no methods and no behaviour beyond storing them. Some fields get their value
 * in their declaration and are therefore compile-time constants, which the compiler copies into
 * any class that reads them. The rest are blank finals filled in by the static initializer, so
 * readers fetch them at run time, and the first such read triggers initialization of this class.
 * Sorting all values gives an unbroken run from 2130903040 to 2130903195, one value per field, and
 * that numeric order follows the alphabetical order of the field names. Nothing here reads or
 * checks the values, so keeping them distinct is up to whoever edits the table.
 */
package app.resources2;

/**
 * Array resource ids.
 */
public final class ArrayIds {
    /**
     * Declared without a value, this blank final gets its one assignment in the static block:
     * 2130903156, the lowest id of the vivo_tws_catalog_item_cover group. Declarations here are
     * grouped differently from the assignments below, so find a field's value by name rather than
     * by position.
     */
    public static final int vivo_tws_catalog_item_cover;
    public static final int vivo_tws_catalog_item_cover_dpd2038;
    public static final int vivo_tws_catalog_item_cover_dpd2038_overseas_fos;
    public static final int vivo_tws_catalog_item_cover_dpd2038b;
    public static final int vivo_tws_catalog_item_cover_dpd2136_overseas_fos;
    public static final int vivo_tws_catalog_item_cover_dpd2136b;
    public static final int vivo_tws_catalog_item_cover_exp1911;
    public static final int vivo_tws_catalog_item_cover_exp1911_no_trans;
    public static final int vivo_tws_catalog_item_cover_exp1911_overseas;
    public static final int vivo_tws_catalog_item_cover_feiyu;
    public static final int vivo_tws_catalog_item_cover_overseas;
    /**
     * Given its value inline, so unlike its neighbours it is a constant expression: a class
     * compiled against it keeps 2130903075 built in and will not see a change made here until it
     * is recompiled. Every field ending in _nos is set inline like this.
     */
    public static final int vivo_catalog_item_cover_tws1_nos = 2130903075;
    /**
     * The cover block fills 2130903075 through 2130903095 with no gap. The inline _nos ids sit at
     * 2130903078, 2130903082, 2130903089 and 2130903093, and the static block assigns every value
     * in between; for example, this field takes 2130903076 and the next one 2130903077.
     */
    public static final int vivo_catalog_item_cover_tws_dpd2039;
    public static final int vivo_catalog_item_cover_tws_dpd2039_no_trans;
    public static final int vivo_catalog_item_cover_tws_dpd2039_nos = 2130903078;
    public static final int vivo_catalog_item_cover_tws_dpd2039_overseas;
    public static final int vivo_catalog_item_cover_tws_dpd2039b;
    public static final int vivo_catalog_item_cover_tws_dpd2039b_no_trans;
    public static final int vivo_catalog_item_cover_tws_dpd2039b_nos = 2130903082;
    public static final int vivo_catalog_item_cover_tws_dpd2039b_overseas;
    public static final int vivo_catalog_item_cover_tws_dpd2135;
    public static final int vivo_catalog_item_cover_tws_dpd2135_no_trans;
    public static final int vivo_catalog_item_cover_tws_dpd2135_overseas;
    public static final int vivo_catalog_item_cover_tws_dpd2205;
    public static final int vivo_catalog_item_cover_tws_dpd2205_no_trans;
    public static final int vivo_catalog_item_cover_tws_dpd2205_nos = 2130903089;
    public static final int vivo_catalog_item_cover_tws_dpd2205_overseas;
    public static final int vivo_catalog_item_cover_tws_neo;
    public static final int vivo_catalog_item_cover_tws_neo_no_trans;
    public static final int vivo_catalog_item_cover_tws_neo_nos = 2130903093;
    public static final int vivo_catalog_item_cover_tws_neo_overseas;
    public static final int vivo_catalog_item_cover_tws_neo_sa;
    /**
     * The description block runs from 2130903096 to 2130903115. The values 2130903096, 2130903099,
     * 2130903103, 2130903110 and 2130903114 are set inline on the _nos fields, and the static
     * block supplies the rest.
     */
    public static final int vivo_catalog_item_description_tws1_nos = 2130903096;
    public static final int vivo_catalog_item_description_tws_dpd2039;
    public static final int vivo_catalog_item_description_tws_dpd2039_no_trans;
    public static final int vivo_catalog_item_description_tws_dpd2039_nos = 2130903099;
    public static final int vivo_catalog_item_description_tws_dpd2039_overseas;
    public static final int vivo_catalog_item_description_tws_dpd2039b;
    public static final int vivo_catalog_item_description_tws_dpd2039b_no_trans;
    public static final int vivo_catalog_item_description_tws_dpd2039b_nos = 2130903103;
    public static final int vivo_catalog_item_description_tws_dpd2039b_overseas;
    public static final int vivo_catalog_item_description_tws_dpd2135;
    public static final int vivo_catalog_item_description_tws_dpd2135_no_trans;
    public static final int vivo_catalog_item_description_tws_dpd2135_overseas;
    public static final int vivo_catalog_item_description_tws_dpd2205;
    public static final int vivo_catalog_item_description_tws_dpd2205_no_trans;
    public static final int vivo_catalog_item_description_tws_dpd2205_nos = 2130903110;
    public static final int vivo_catalog_item_description_tws_dpd2205_overseas;
    public static final int vivo_catalog_item_description_tws_neo;
    public static final int vivo_catalog_item_description_tws_neo_no_trans;
    public static final int vivo_catalog_item_description_tws_neo_nos = 2130903114;
    public static final int vivo_catalog_item_description_tws_neo_overseas;
    /**
     * The icon block runs from 2130903116 to 2130903135, with inline values at 2130903116,
     * 2130903118, 2130903122, 2130903129 and 2130903133. Alphabetical order decides the numbering:
     * dpd2039_no_trans_rom13 (2130903117) sorts before dpd2039_nos (2130903118) because an
     * underscore sorts before s, and dpd2039_rom13 comes last at 2130903120.
     */
    public static final int vivo_catalog_item_icon_tws1_nos = 2130903116;
    public static final int vivo_catalog_item_icon_tws_dpd2039_no_trans_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2039_nos = 2130903118;
    public static final int vivo_catalog_item_icon_tws_dpd2039_overseas_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2039_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2039b_no_trans_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2039b_nos = 2130903122;
    public static final int vivo_catalog_item_icon_tws_dpd2039b_overseas_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2039b_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2135_no_trans_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2135_overseas_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2135_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2205_no_trans_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2205_nos = 2130903129;
    public static final int vivo_catalog_item_icon_tws_dpd2205_overseas_rom13;
    public static final int vivo_catalog_item_icon_tws_dpd2205_rom13;
    public static final int vivo_catalog_item_icon_tws_neo_no_trans_rom13;
    public static final int vivo_catalog_item_icon_tws_neo_nos = 2130903133;
    public static final int vivo_catalog_item_icon_tws_neo_overseas_rom13;
    public static final int vivo_catalog_item_icon_tws_neo_rom13;
    /**
     * The title block runs from 2130903136 to 2130903155, with the five _nos fields inline at
     * 2130903136, 2130903139, 2130903143, 2130903150 and 2130903154.
     */
    public static final int vivo_catalog_item_title_tws1_nos = 2130903136;
    public static final int vivo_catalog_item_title_tws_dpd2039;
    public static final int vivo_catalog_item_title_tws_dpd2039_no_trans;
    public static final int vivo_catalog_item_title_tws_dpd2039_nos = 2130903139;
    public static final int vivo_catalog_item_title_tws_dpd2039_overseas;
    public static final int vivo_catalog_item_title_tws_dpd2039b;
    public static final int vivo_catalog_item_title_tws_dpd2039b_no_trans;
    public static final int vivo_catalog_item_title_tws_dpd2039b_nos = 2130903143;
    public static final int vivo_catalog_item_title_tws_dpd2039b_overseas;
    public static final int vivo_catalog_item_title_tws_dpd2135;
    public static final int vivo_catalog_item_title_tws_dpd2135_no_trans;
    public static final int vivo_catalog_item_title_tws_dpd2135_overseas;
    public static final int vivo_catalog_item_title_tws_dpd2205;
    public static final int vivo_catalog_item_title_tws_dpd2205_no_trans;
    public static final int vivo_catalog_item_title_tws_dpd2205_nos = 2130903150;
    public static final int vivo_catalog_item_title_tws_dpd2205_overseas;
    public static final int vivo_catalog_item_title_tws_neo;
    public static final int vivo_catalog_item_title_tws_neo_no_trans;
    public static final int vivo_catalog_item_title_tws_neo_nos = 2130903154;
    public static final int vivo_catalog_item_title_tws_neo_overseas;
    /**
     * The vivo_tws_catalog_item_description group spans 2130903167 to 2130903175. Only one of its
     * members, the dpd2038b variant, is set inline.
     */
    public static final int vivo_tws_catalog_item_description;
    public static final int vivo_tws_catalog_item_description_dpd2038;
    public static final int vivo_tws_catalog_item_description_dpd2038_overseas_fos;
    /**
     * The only vivo_tws_ field assigned inline, so it is the one member of these groups that is a
     * compile-time constant. Its value, 2130903170, sits between dpd2038_overseas_fos at
     * 2130903169 and exp1911 at 2130903171. Moving it into the static block, or moving a sibling
     * out of it, changes whether readers must be recompiled after an id change.
     */
    public static final int vivo_tws_catalog_item_description_dpd2038b = 2130903170;
    public static final int vivo_tws_catalog_item_description_exp1911;
    public static final int vivo_tws_catalog_item_description_exp1911_no_trans;
    public static final int vivo_tws_catalog_item_description_exp1911_overseas;
    public static final int vivo_tws_catalog_item_description_feiyu;
    public static final int vivo_tws_catalog_item_description_overseas;
    /**
     * The vivo_tws icon group takes 2130903176 to 2130903184, all assigned in the static block.
     */
    public static final int vivo_tws_catalog_item_icon_dpd2038_overseas_fos_rom13;
    public static final int vivo_tws_catalog_item_icon_dpd2038_rom13;
    public static final int vivo_tws_catalog_item_icon_exp1911_no_trans_rom13;
    public static final int vivo_tws_catalog_item_icon_exp1911_overseas_rom13;
    public static final int vivo_tws_catalog_item_icon_exp1911_rom13;
    public static final int vivo_tws_catalog_item_icon_feiyu_rom13;
    public static final int vivo_tws_catalog_item_icon_no_trans_rom13;
    public static final int vivo_tws_catalog_item_icon_overseas_rom13;
    public static final int vivo_tws_catalog_item_icon_rom13;
    /**
     * The vivo_tws title group takes 2130903185 to 2130903193, all assigned in the static block.
     * These are the highest values set there.
     */
    public static final int vivo_tws_catalog_item_title;
    public static final int vivo_tws_catalog_item_title_dpd2038;
    public static final int vivo_tws_catalog_item_title_dpd2038_overseas_fos;
    public static final int vivo_tws_catalog_item_title_exp1911;
    public static final int vivo_tws_catalog_item_title_exp1911_no_trans;
    public static final int vivo_tws_catalog_item_title_exp1911_overseas;
    public static final int vivo_tws_catalog_item_title_feiyu;
    public static final int vivo_tws_catalog_item_title_no_trans;
    public static final int vivo_tws_catalog_item_title_overseas;
    /**
     * This group holds the lowest ids in the class, 2130903040 to 2130903048, numbered in the same
     * order as they are declared.
     */
    public static final int double_click_entries;
    public static final int double_click_entries_no_trans;
    public static final int double_click_entries_overseas;
    public static final int double_click_entries_values_left;
    public static final int double_click_entries_values_left_no_trans;
    public static final int double_click_entries_values_left_overseas;
    public static final int double_click_entries_values_right;
    public static final int double_click_entries_values_right_no_trans;
    public static final int double_click_entries_values_right_overseas;
    /**
     * Continues straight on from the group above, taking 2130903049 to 2130903057.
     */
    public static final int double_click_press_entries;
    public static final int double_click_press_entries_no_trans;
    public static final int double_click_press_entries_overseas;
    public static final int double_click_press_entries_values_left;
    public static final int double_click_press_entries_values_left_no_trans;
    public static final int double_click_press_entries_values_left_overseas;
    public static final int double_click_press_entries_values_right;
    public static final int double_click_press_entries_values_right_no_trans;
    public static final int double_click_press_entries_values_right_overseas;
    /**
     * Takes 2130903063 to 2130903065. The values 2130903058 to 2130903062 that come before it
     * belong to the inline earphone_log_level and linearview fields declared further down.
     */
    public static final int long_press_entries;
    public static final int long_press_entries_values_left;
    public static final int long_press_entries_values_right;
    /**
     * Takes 2130903066 to 2130903068. slide_left_entries_values sorts before
     * slide_left_right_entries because e sorts before r, so it gets the lower id.
     */
    public static final int slide_left_entries_values;
    public static final int slide_left_right_entries;
    public static final int slide_right_entries_values;
    /**
     * Set to 2130903074 in the static block. This falls between tws_recording_mode_values at
     * 2130903073 and vivo_catalog_item_cover_tws1_nos at 2130903075.
     */
    public static final int vivo_bluetooth_a2dp_codec_titles;

    /**
     * These twelve fields are all given their values inline, so each is a compile-time constant.
     * Unlike the static-block fields, they can serve as case labels in a switch. They are not
     * declared in numeric order: the tws_recording_mode ids 2130903071 to 2130903073 are listed
     * before the tws_audio_effect ids 2130903070 and 2130903069.
     */
    public static final int tws_recording_mode_entries = 2130903071;
    public static final int tws_recording_mode_item_desc = 2130903072;
    public static final int tws_recording_mode_values = 2130903073;
    /**
     * Declared before its partner but numbered after it: the _modified field is 2130903069 and
     * this one is 2130903070, because modified sorts before values alphabetically.
     */
    public static final int tws_audio_effect_click_entries_values = 2130903070;
    public static final int tws_audio_effect_click_entries_modified = 2130903069;
    /**
     * These two hold the highest ids in the class, 2130903194 and 2130903195.
     */
    public static final int volume_adjustment_entries = 2130903194;
    public static final int volume_adjustment_entries_values = 2130903195;
    /**
     * Takes 2130903060 to 2130903062, filling the gap between earphone_log_level (2130903058 to
     * 2130903059) and long_press_entries (2130903063).
     */
    public static final int linearview_item_space = 2130903060;
    public static final int linearview_padding_end = 2130903061;
    public static final int linearview_padding_start = 2130903062;
    /**
     * Takes 2130903058 and 2130903059, directly after the double_click_press group ends at
     * 2130903057.
     */
    public static final int earphone_log_level_entries = 2130903058;
    public static final int earphone_log_level_entries_values = 2130903059;

    // Assigned here rather than inline, so these are not compile-time constants
    static {
        // The language requires each blank final above to be assigned exactly once here; leaving
        // one out or assigning it twice will not compile. The block runs once, when the class is
        // initialized, so no outside reader can see a static-block field before its value is set.
        // Assignments appear in ascending order of value, skipping each value already given
        // inline.
        double_click_entries = 2130903040;
        double_click_entries_no_trans = 2130903041;
        double_click_entries_overseas = 2130903042;
        double_click_entries_values_left = 2130903043;
        double_click_entries_values_left_no_trans = 2130903044;
        double_click_entries_values_left_overseas = 2130903045;
        double_click_entries_values_right = 2130903046;
        double_click_entries_values_right_no_trans = 2130903047;
        double_click_entries_values_right_overseas = 2130903048;
        double_click_press_entries = 2130903049;
        double_click_press_entries_no_trans = 2130903050;
        double_click_press_entries_overseas = 2130903051;
        double_click_press_entries_values_left = 2130903052;
        double_click_press_entries_values_left_no_trans = 2130903053;
        double_click_press_entries_values_left_overseas = 2130903054;
        double_click_press_entries_values_right = 2130903055;
        double_click_press_entries_values_right_no_trans = 2130903056;
        double_click_press_entries_values_right_overseas = 2130903057;
        // The run jumps from 2130903057 to 2130903063 here because 2130903058 to 2130903062 are
        // held by inline fields.
        long_press_entries = 2130903063;
        long_press_entries_values_left = 2130903064;
        long_press_entries_values_right = 2130903065;
        slide_left_entries_values = 2130903066;
        slide_left_right_entries = 2130903067;
        slide_right_entries_values = 2130903068;
        // The jump from 2130903068 to 2130903074 skips the five inline tws_audio_effect and
        // tws_recording_mode ids, 2130903069 to 2130903073.
        vivo_bluetooth_a2dp_codec_titles = 2130903074;
        // The jump from 2130903074 to 2130903076 skips 2130903075, which
        // vivo_catalog_item_cover_tws1_nos holds inline.
        vivo_catalog_item_cover_tws_dpd2039 = 2130903076;
        vivo_catalog_item_cover_tws_dpd2039_no_trans = 2130903077;
        vivo_catalog_item_cover_tws_dpd2039_overseas = 2130903079;
        vivo_catalog_item_cover_tws_dpd2039b = 2130903080;
        vivo_catalog_item_cover_tws_dpd2039b_no_trans = 2130903081;
        vivo_catalog_item_cover_tws_dpd2039b_overseas = 2130903083;
        vivo_catalog_item_cover_tws_dpd2135 = 2130903084;
        vivo_catalog_item_cover_tws_dpd2135_no_trans = 2130903085;
        vivo_catalog_item_cover_tws_dpd2135_overseas = 2130903086;
        vivo_catalog_item_cover_tws_dpd2205 = 2130903087;
        vivo_catalog_item_cover_tws_dpd2205_no_trans = 2130903088;
        vivo_catalog_item_cover_tws_dpd2205_overseas = 2130903090;
        vivo_catalog_item_cover_tws_neo = 2130903091;
        vivo_catalog_item_cover_tws_neo_no_trans = 2130903092;
        vivo_catalog_item_cover_tws_neo_overseas = 2130903094;
        vivo_catalog_item_cover_tws_neo_sa = 2130903095;
        vivo_catalog_item_description_tws_dpd2039 = 2130903097;
        vivo_catalog_item_description_tws_dpd2039_no_trans = 2130903098;
        vivo_catalog_item_description_tws_dpd2039_overseas = 2130903100;
        vivo_catalog_item_description_tws_dpd2039b = 2130903101;
        vivo_catalog_item_description_tws_dpd2039b_no_trans = 2130903102;
        vivo_catalog_item_description_tws_dpd2039b_overseas = 2130903104;
        vivo_catalog_item_description_tws_dpd2135 = 2130903105;
        vivo_catalog_item_description_tws_dpd2135_no_trans = 2130903106;
        vivo_catalog_item_description_tws_dpd2135_overseas = 2130903107;
        vivo_catalog_item_description_tws_dpd2205 = 2130903108;
        vivo_catalog_item_description_tws_dpd2205_no_trans = 2130903109;
        vivo_catalog_item_description_tws_dpd2205_overseas = 2130903111;
        vivo_catalog_item_description_tws_neo = 2130903112;
        vivo_catalog_item_description_tws_neo_no_trans = 2130903113;
        vivo_catalog_item_description_tws_neo_overseas = 2130903115;
        vivo_catalog_item_icon_tws_dpd2039_no_trans_rom13 = 2130903117;
        vivo_catalog_item_icon_tws_dpd2039_overseas_rom13 = 2130903119;
        vivo_catalog_item_icon_tws_dpd2039_rom13 = 2130903120;
        vivo_catalog_item_icon_tws_dpd2039b_no_trans_rom13 = 2130903121;
        vivo_catalog_item_icon_tws_dpd2039b_overseas_rom13 = 2130903123;
        vivo_catalog_item_icon_tws_dpd2039b_rom13 = 2130903124;
        vivo_catalog_item_icon_tws_dpd2135_no_trans_rom13 = 2130903125;
        vivo_catalog_item_icon_tws_dpd2135_overseas_rom13 = 2130903126;
        vivo_catalog_item_icon_tws_dpd2135_rom13 = 2130903127;
        vivo_catalog_item_icon_tws_dpd2205_no_trans_rom13 = 2130903128;
        vivo_catalog_item_icon_tws_dpd2205_overseas_rom13 = 2130903130;
        vivo_catalog_item_icon_tws_dpd2205_rom13 = 2130903131;
        vivo_catalog_item_icon_tws_neo_no_trans_rom13 = 2130903132;
        vivo_catalog_item_icon_tws_neo_overseas_rom13 = 2130903134;
        vivo_catalog_item_icon_tws_neo_rom13 = 2130903135;
        vivo_catalog_item_title_tws_dpd2039 = 2130903137;
        vivo_catalog_item_title_tws_dpd2039_no_trans = 2130903138;
        vivo_catalog_item_title_tws_dpd2039_overseas = 2130903140;
        vivo_catalog_item_title_tws_dpd2039b = 2130903141;
        vivo_catalog_item_title_tws_dpd2039b_no_trans = 2130903142;
        vivo_catalog_item_title_tws_dpd2039b_overseas = 2130903144;
        vivo_catalog_item_title_tws_dpd2135 = 2130903145;
        vivo_catalog_item_title_tws_dpd2135_no_trans = 2130903146;
        vivo_catalog_item_title_tws_dpd2135_overseas = 2130903147;
        vivo_catalog_item_title_tws_dpd2205 = 2130903148;
        vivo_catalog_item_title_tws_dpd2205_no_trans = 2130903149;
        vivo_catalog_item_title_tws_dpd2205_overseas = 2130903151;
        vivo_catalog_item_title_tws_neo = 2130903152;
        vivo_catalog_item_title_tws_neo_no_trans = 2130903153;
        vivo_catalog_item_title_tws_neo_overseas = 2130903155;
        // The vivo_tws groups begin at 2130903156, one past the last catalog title id, 2130903155.
        vivo_tws_catalog_item_cover = 2130903156;
        vivo_tws_catalog_item_cover_dpd2038 = 2130903157;
        vivo_tws_catalog_item_cover_dpd2038_overseas_fos = 2130903158;
        vivo_tws_catalog_item_cover_dpd2038b = 2130903159;
        vivo_tws_catalog_item_cover_dpd2136_overseas_fos = 2130903160;
        vivo_tws_catalog_item_cover_dpd2136b = 2130903161;
        vivo_tws_catalog_item_cover_exp1911 = 2130903162;
        vivo_tws_catalog_item_cover_exp1911_no_trans = 2130903163;
        vivo_tws_catalog_item_cover_exp1911_overseas = 2130903164;
        vivo_tws_catalog_item_cover_feiyu = 2130903165;
        vivo_tws_catalog_item_cover_overseas = 2130903166;
        vivo_tws_catalog_item_description = 2130903167;
        vivo_tws_catalog_item_description_dpd2038 = 2130903168;
        vivo_tws_catalog_item_description_dpd2038_overseas_fos = 2130903169;
        // Goes from 2130903169 straight to 2130903171, because 2130903170 is held inline by the
        // dpd2038b description field.
        vivo_tws_catalog_item_description_exp1911 = 2130903171;
        vivo_tws_catalog_item_description_exp1911_no_trans = 2130903172;
        vivo_tws_catalog_item_description_exp1911_overseas = 2130903173;
        vivo_tws_catalog_item_description_feiyu = 2130903174;
        vivo_tws_catalog_item_description_overseas = 2130903175;
        vivo_tws_catalog_item_icon_dpd2038_overseas_fos_rom13 = 2130903176;
        vivo_tws_catalog_item_icon_dpd2038_rom13 = 2130903177;
        vivo_tws_catalog_item_icon_exp1911_no_trans_rom13 = 2130903178;
        vivo_tws_catalog_item_icon_exp1911_overseas_rom13 = 2130903179;
        vivo_tws_catalog_item_icon_exp1911_rom13 = 2130903180;
        vivo_tws_catalog_item_icon_feiyu_rom13 = 2130903181;
        vivo_tws_catalog_item_icon_no_trans_rom13 = 2130903182;
        vivo_tws_catalog_item_icon_overseas_rom13 = 2130903183;
        vivo_tws_catalog_item_icon_rom13 = 2130903184;
        // The title group starts at 2130903185, one past the last icon id, 2130903184.
        vivo_tws_catalog_item_title = 2130903185;
        vivo_tws_catalog_item_title_dpd2038 = 2130903186;
        vivo_tws_catalog_item_title_dpd2038_overseas_fos = 2130903187;
        vivo_tws_catalog_item_title_exp1911 = 2130903188;
        vivo_tws_catalog_item_title_exp1911_no_trans = 2130903189;
        vivo_tws_catalog_item_title_exp1911_overseas = 2130903190;
        vivo_tws_catalog_item_title_feiyu = 2130903191;
        vivo_tws_catalog_item_title_no_trans = 2130903192;
        // This is the last value assigned here. The only ids above it, 2130903194 and 2130903195,
        // are the inline volume_adjustment fields.
        vivo_tws_catalog_item_title_overseas = 2130903193;
    }

    /**
     * The only constructor is private and empty, so no instance can be created outside this class,
     * and callers use the static fields directly.
     */
    private ArrayIds() {
    }
}
