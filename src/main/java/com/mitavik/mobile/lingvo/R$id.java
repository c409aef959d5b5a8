/*
 * Declares the integer identifiers that Android code and layouts refer to by these names, one
 * public static final int field per name inside a single final class. Every value has the same top
 * two bytes, 0x7f and 0x09, while the low 16 bits run from 0x0000 to 0x01d8 in steps of one. So
 * the 473 fields fill one contiguous range with no value repeated. Fields are ordered by comparing
 * names character by character on their code values, and each number is the position in that
 * order. Nothing here holds state or runs logic: callers only read fields, typically passing them
 * to lookups such as findViewById.
 */
package com.mitavik.mobile.lingvo;

/**
 * The class is final and declares only static constants, so there is no instance state to manage.
 * Each field is an int constant, and Java inlines a constant's value into every class that reads
 * it, so a caller built against an older value keeps that old number until it is built again.
 * Being constants, the fields are also legal as case labels in a switch statement. Two labels with
 * the same value would not compile, and the distinct values here avoid that.
 */
public final class R$id {
    /**
     * Values follow the Android resource id layout 0xPPTTEEEE, here package byte 0x7f, type byte
     * 0x09 and entry 0x0000. In decimal that is 2130706432 plus 589824, that is 2131296256.
     * Because the top byte 0x7f is below 0x80 the sign bit is clear, so every field here is a
     * positive int and none equals View.NO_ID, which is -1. ALT heads the list because uppercase
     * letters have lower character codes than lowercase ones, which puts ALT through SYM before
     * about.
     */
    public static final int ALT = 0x7f090000;
    public static final int CTRL = 0x7f090001;
    public static final int FUNCTION = 0x7f090002;
    public static final int META = 0x7f090003;
    public static final int SHIFT = 0x7f090004;
    /**
     * SYM takes entry 0x0005, the last of the six all-uppercase names. Within that group the order
     * is plain alphabetical, ALT, CTRL, FUNCTION, META, SHIFT, SYM, at entries 0 through 5.
     */
    public static final int SYM = 0x7f090005;
    /**
     * The first lowercase name takes entry 0x0006, directly after SYM, so there is no gap between
     * the uppercase and lowercase groups. about sorts before accessibility because b has a lower
     * code than c.
     */
    public static final int about = 0x7f090006;
    /**
     * This name precedes the numbered custom action group because, comparing accessibility_action
     * with accessibility_custom, the first difference is a against c.
     */
    public static final int accessibility_action_clickable_span = 0x7f090007;
    /**
     * The numbered suffixes are compared as text, not as numbers, so _0 is entry 0x08, _1 is 0x09,
     * and _10 through _19 take 0x0a to 0x13 before _2 appears. Code that needs action n therefore
     * cannot add n to the value of _0. For n = 2, 0x7f090008 + 2 gives 0x7f09000a, which is the
     * value of _10, not _2.
     */
    public static final int accessibility_custom_action_0 = 0x7f090008;
    public static final int accessibility_custom_action_1 = 0x7f090009;
    public static final int accessibility_custom_action_10 = 0x7f09000a;
    public static final int accessibility_custom_action_11 = 0x7f09000b;
    public static final int accessibility_custom_action_12 = 0x7f09000c;
    public static final int accessibility_custom_action_13 = 0x7f09000d;
    public static final int accessibility_custom_action_14 = 0x7f09000e;
    public static final int accessibility_custom_action_15 = 0x7f09000f;
    public static final int accessibility_custom_action_16 = 0x7f090010;
    public static final int accessibility_custom_action_17 = 0x7f090011;
    public static final int accessibility_custom_action_18 = 0x7f090012;
    public static final int accessibility_custom_action_19 = 0x7f090013;
    /**
     * Entry 0x14, that is 20, is reached as 0x08 for _0, plus one for _1, plus ten for _10 to _19,
     * plus one more: 8 + 12 = 20.
     */
    public static final int accessibility_custom_action_2 = 0x7f090014;
    public static final int accessibility_custom_action_20 = 0x7f090015;
    public static final int accessibility_custom_action_21 = 0x7f090016;
    public static final int accessibility_custom_action_22 = 0x7f090017;
    public static final int accessibility_custom_action_23 = 0x7f090018;
    public static final int accessibility_custom_action_24 = 0x7f090019;
    public static final int accessibility_custom_action_25 = 0x7f09001a;
    public static final int accessibility_custom_action_26 = 0x7f09001b;
    public static final int accessibility_custom_action_27 = 0x7f09001c;
    public static final int accessibility_custom_action_28 = 0x7f09001d;
    public static final int accessibility_custom_action_29 = 0x7f09001e;
    /**
     * After _2 at 0x14 come _20 through _29 at 0x15 to 0x1e, so _3 lands on 0x1f. It is then
     * followed only by _30 and _31 before _4 takes 0x22.
     */
    public static final int accessibility_custom_action_3 = 0x7f09001f;
    public static final int accessibility_custom_action_30 = 0x7f090020;
    public static final int accessibility_custom_action_31 = 0x7f090021;
    public static final int accessibility_custom_action_4 = 0x7f090022;
    public static final int accessibility_custom_action_5 = 0x7f090023;
    public static final int accessibility_custom_action_6 = 0x7f090024;
    public static final int accessibility_custom_action_7 = 0x7f090025;
    public static final int accessibility_custom_action_8 = 0x7f090026;
    /**
     * _9 closes the group at 0x27. From 0x08 to 0x27 inclusive is 0x20, or 32, entries, matching
     * the suffixes 0 through 31 once each.
     */
    public static final int accessibility_custom_action_9 = 0x7f090027;
    /**
     * action0 comes before action_bar because the digit 0, code 48, is lower than the underscore,
     * code 95. It follows the accessibility names because, in accessibility versus action, the
     * third letters c and t decide.
     */
    public static final int action0 = 0x7f090028;
    public static final int action_bar = 0x7f090029;
    public static final int action_bar_activity_content = 0x7f09002a;
    public static final int action_bar_container = 0x7f09002b;
    public static final int action_bar_root = 0x7f09002c;
    public static final int action_bar_spinner = 0x7f09002d;
    public static final int action_bar_subtitle = 0x7f09002e;
    public static final int action_bar_title = 0x7f09002f;
    public static final int action_container = 0x7f090030;
    public static final int action_context_bar = 0x7f090031;
    public static final int action_divider = 0x7f090032;
    public static final int action_image = 0x7f090033;
    public static final int action_menu_divider = 0x7f090034;
    public static final int action_menu_presenter = 0x7f090035;
    public static final int action_mode_bar = 0x7f090036;
    public static final int action_mode_bar_stub = 0x7f090037;
    public static final int action_mode_close_button = 0x7f090038;
    public static final int action_text = 0x7f090039;
    /**
     * actions sorts after every action_ name because the underscore, code 95, is lower than s,
     * code 115. Names that share a stem are kept together only as far as these codes allow, not by
     * meaning.
     */
    public static final int actions = 0x7f09003a;
    public static final int activate = 0x7f09003b;
    /**
     * A name that is a prefix of another always sorts first, so activate takes 0x3b and
     * activatePromocode 0x3c.
     */
    public static final int activatePromocode = 0x7f09003c;
    public static final int activation = 0x7f09003d;
    public static final int activationRow = 0x7f09003e;
    public static final int activity_chooser_view_content = 0x7f09003f;
    public static final int add = 0x7f090040;
    public static final int adjust_height = 0x7f090041;
    public static final int adjust_width = 0x7f090042;
    public static final int alertTitle = 0x7f090043;
    public static final int all = 0x7f090044;
    public static final int allDictionaries = 0x7f090045;
    public static final int allPackages = 0x7f090046;
    public static final int always = 0x7f090047;
    public static final int analytics = 0x7f090048;
    public static final int annotation = 0x7f090049;
    public static final int announcement = 0x7f09004a;
    public static final int applicationBar = 0x7f09004b;
    public static final int applicationDescription1 = 0x7f09004c;
    public static final int applicationDescription2 = 0x7f09004d;
    public static final int async = 0x7f09004e;
    public static final int auto = 0x7f09004f;
    public static final int autoRenewal = 0x7f090050;
    public static final int autoRenewalState = 0x7f090051;
    public static final int barrier = 0x7f090052;
    public static final int baseline = 0x7f090053;
    public static final int beginning = 0x7f090054;
    public static final int blocking = 0x7f090055;
    public static final int body = 0x7f090056;
    public static final int bottom = 0x7f090057;
    public static final int browser_actions_header_text = 0x7f090058;
    public static final int browser_actions_menu_item_icon = 0x7f090059;
    public static final int browser_actions_menu_item_text = 0x7f09005a;
    public static final int browser_actions_menu_items = 0x7f09005b;
    public static final int browser_actions_menu_view = 0x7f09005c;
    /**
     * buttonPanel comes before buttons because uppercase P, code 80, is lower than lowercase s. A
     * camelCase name can therefore sort ahead of a shorter plural of the same stem.
     */
    public static final int buttonPanel = 0x7f09005d;
    public static final int buttons = 0x7f09005e;
    public static final int buyOnline = 0x7f09005f;
    public static final int cameraLayout = 0x7f090060;
    public static final int cameraPreviewBottomCover = 0x7f090061;
    public static final int cameraPreviewTopCover = 0x7f090062;
    public static final int cancel_action = 0x7f090063;
    public static final int center = 0x7f090064;
    public static final int center_horizontal = 0x7f090065;
    public static final int center_vertical = 0x7f090066;
    public static final int chains = 0x7f090067;
    public static final int changingState = 0x7f090068;
    public static final int check_all = 0x7f090069;
    public static final int checkbox = 0x7f09006a;
    public static final int chronometer = 0x7f09006b;
    public static final int clearHistory = 0x7f09006c;
    public static final int clearText = 0x7f09006d;
    public static final int clip_horizontal = 0x7f09006e;
    public static final int clip_vertical = 0x7f09006f;
    public static final int closeSearch = 0x7f090070;
    public static final int collapseActionView = 0x7f090071;
    public static final int column = 0x7f090072;
    public static final int column_reverse = 0x7f090073;
    public static final int communication = 0x7f090074;
    public static final int container = 0x7f090075;
    public static final int content = 0x7f090076;
    public static final int contentPanel = 0x7f090077;
    public static final int continueButton = 0x7f090078;
    public static final int coordinator = 0x7f090079;
    public static final int currentPrice = 0x7f09007a;
    public static final int currentPriceRow = 0x7f09007b;
    public static final int custom = 0x7f09007c;
    public static final int customPanel = 0x7f09007d;
    public static final int dark = 0x7f09007e;
    public static final int deactivate = 0x7f09007f;
    public static final int deactivationRow = 0x7f090080;
    public static final int decor_content_parent = 0x7f090081;
    public static final int default_activity_button = 0x7f090082;
    public static final int delete = 0x7f090083;
    public static final int deleteSound = 0x7f090084;
    public static final int deletionRow = 0x7f090085;
    public static final int description = 0x7f090086;
    public static final int design_bottom_sheet = 0x7f090087;
    public static final int design_menu_item_action_area = 0x7f090088;
    public static final int design_menu_item_action_area_stub = 0x7f090089;
    public static final int design_menu_item_text = 0x7f09008a;
    public static final int design_navigation_view = 0x7f09008b;
    public static final int detail = 0x7f09008c;
    public static final int details = 0x7f09008d;
    public static final int detailsToggle = 0x7f09008e;
    public static final int dialog_button = 0x7f09008f;
    /**
     * dictionaries at 0x90 precedes dictionary at 0x91 because, after the shared dictionar, the
     * letter i has a lower code than y. Here the plural gets the smaller number.
     */
    public static final int dictionaries = 0x7f090090;
    public static final int dictionary = 0x7f090091;
    public static final int dictionaryCount = 0x7f090092;
    public static final int dictionaryName = 0x7f090093;
    public static final int dimensions = 0x7f090094;
    public static final int direct = 0x7f090095;
    public static final int disableHome = 0x7f090096;
    public static final int discountedDictionaries = 0x7f090097;
    public static final int divider = 0x7f090098;
    public static final int drawer = 0x7f090099;
    public static final int edit_query = 0x7f09009a;
    public static final int empty = 0x7f09009b;
    public static final int end = 0x7f09009c;
    public static final int end_padder = 0x7f09009d;
    public static final int enterAlways = 0x7f09009e;
    public static final int enterAlwaysCollapsed = 0x7f09009f;
    public static final int entries = 0x7f0900a0;
    /**
     * The same i-before-y rule puts entries at 0xa0 ahead of entryCount at 0xa1.
     */
    public static final int entryCount = 0x7f0900a1;
    public static final int eula = 0x7f0900a2;
    public static final int exitUntilCollapsed = 0x7f0900a3;
    public static final int expand_activities_button = 0x7f0900a4;
    public static final int expanded_menu = 0x7f0900a5;
    public static final int faq = 0x7f0900a6;
    public static final int fileSize = 0x7f0900a7;
    public static final int fill = 0x7f0900a8;
    public static final int fill_horizontal = 0x7f0900a9;
    public static final int fill_vertical = 0x7f0900aa;
    public static final int filled = 0x7f0900ab;
    public static final int fixed = 0x7f0900ac;
    public static final int flex_end = 0x7f0900ad;
    public static final int flex_start = 0x7f0900ae;
    public static final int focusButtonTip = 0x7f0900af;
    public static final int footnote = 0x7f0900b0;
    public static final int forever = 0x7f0900b1;
    /**
     * fragment_container_view_tag at 0xb2 lands between forever and freePackages. o before r
     * settles fo against fr, and a before e settles fra against fre.
     */
    public static final int fragment_container_view_tag = 0x7f0900b2;
    public static final int freePackages = 0x7f0900b3;
    public static final int fullScreen = 0x7f0900b4;
    public static final int ghost_view = 0x7f0900b5;
    public static final int gone = 0x7f0900b6;
    public static final int group_divider = 0x7f0900b7;
    public static final int groups = 0x7f0900b8;
    public static final int hideExamplesOfUse = 0x7f0900b9;
    public static final int hitPackages = 0x7f0900ba;
    public static final int home = 0x7f0900bb;
    public static final int homeAsUp = 0x7f0900bc;
    public static final int icon = 0x7f0900bd;
    public static final int icon_frame = 0x7f0900be;
    public static final int icon_group = 0x7f0900bf;
    public static final int icon_only = 0x7f0900c0;
    public static final int ifRoom = 0x7f0900c1;
    public static final int image = 0x7f0900c2;
    public static final int imageTranslation = 0x7f0900c3;
    public static final int imageWithSelection = 0x7f0900c4;
    public static final int info = 0x7f0900c5;
    public static final int information = 0x7f0900c6;
    public static final int install = 0x7f0900c7;
    public static final int installAll = 0x7f0900c8;
    public static final int installMorphologies = 0x7f0900c9;
    public static final int installSound = 0x7f0900ca;
    public static final int installationRow = 0x7f0900cb;
    public static final int installedDictionaries = 0x7f0900cc;
    public static final int installedMark = 0x7f0900cd;
    public static final int intro = 0x7f0900ce;
    public static final int invertTranslationDirection = 0x7f0900cf;
    public static final int invisible = 0x7f0900d0;
    public static final int italic = 0x7f0900d1;
    public static final int item_touch_helper_previous_elevation = 0x7f0900d2;
    public static final int label = 0x7f0900d3;
    public static final int labeled = 0x7f0900d4;
    public static final int languageChooser = 0x7f0900d5;
    public static final int largeLabel = 0x7f0900d6;
    public static final int left = 0x7f0900d7;
    public static final int light = 0x7f0900d8;
    public static final int line1 = 0x7f0900d9;
    public static final int line3 = 0x7f0900da;
    /**
     * The four list names fall into three bands of characters. listContainer, listHint and
     * listMode carry uppercase letters after list and come first. list_item follows because the
     * underscore sits between the uppercase and lowercase codes.
     */
    public static final int listContainer = 0x7f0900db;
    public static final int listHint = 0x7f0900dc;
    public static final int listMode = 0x7f0900dd;
    public static final int list_item = 0x7f0900de;
    public static final int loadingProgress = 0x7f0900df;
    public static final int localPrice = 0x7f0900e0;
    public static final int localPriceRow = 0x7f0900e1;
    public static final int makeFirst = 0x7f0900e2;
    public static final int manageFlash = 0x7f0900e3;
    public static final int marketing = 0x7f0900e4;
    public static final int masked = 0x7f0900e5;
    public static final int master = 0x7f0900e6;
    public static final int media_actions = 0x7f0900e7;
    public static final int menuItemShowInGooglePlay = 0x7f0900e8;
    public static final int menu_item_check_all = 0x7f0900e9;
    public static final int message = 0x7f0900ea;
    public static final int middle = 0x7f0900eb;
    public static final int mini = 0x7f0900ec;
    public static final int misc = 0x7f0900ed;
    public static final int moreSign = 0x7f0900ee;
    public static final int moveDown = 0x7f0900ef;
    public static final int moveUp = 0x7f0900f0;
    /**
     * The mtrl names follow moveUp at 0xf0 because, after the shared m, o has a lower code than t.
     */
    public static final int mtrl_child_content_container = 0x7f0900f1;
    public static final int mtrl_internal_children_alpha_tag = 0x7f0900f2;
    public static final int multiply = 0x7f0900f3;
    public static final int name = 0x7f0900f4;
    public static final int navigation = 0x7f0900f5;
    public static final int navigation_header_container = 0x7f0900f6;
    public static final int never = 0x7f0900f7;
    public static final int newDictionaries = 0x7f0900f8;
    public static final int newPackages = 0x7f0900f9;
    public static final int nextMatch = 0x7f0900fa;
    public static final int noTranslation = 0x7f0900fb;
    public static final int none = 0x7f0900fc;
    public static final int normal = 0x7f0900fd;
    /**
     * The entry count crosses a byte boundary here: notification_background is 0x00fe, 254,
     * notification_main_column is 0x00ff, 255, and the next name takes 0x0100, 256. The entry is
     * the full low 16 bits, so the step is still one, while masking only the low byte would give
     * 0x00 for the next value.
     */
    public static final int notification_background = 0x7f0900fe;
    public static final int notification_main_column = 0x7f0900ff;
    /**
     * 0x7f090100 is 2131296256 + 256 = 2131296512 in decimal, which is how Integer.toString prints
     * it.
     */
    public static final int notification_main_column_container = 0x7f090100;
    public static final int nowrap = 0x7f090101;
    public static final int openTranslation = 0x7f090102;
    public static final int originalPrice = 0x7f090103;
    public static final int originalPriceRow = 0x7f090104;
    /**
     * The five os_bgimage_notif names run from 0x105 to 0x109. The bare _bgimage name comes first
     * as the shortest, then _align_layout and _right_aligned ordered a before r. All three bgimage
     * variants precede _body because g has a lower code than o, and _title comes last.
     */
    public static final int os_bgimage_notif_bgimage = 0x7f090105;
    public static final int os_bgimage_notif_bgimage_align_layout = 0x7f090106;
    public static final int os_bgimage_notif_bgimage_right_aligned = 0x7f090107;
    public static final int os_bgimage_notif_body = 0x7f090108;
    public static final int os_bgimage_notif_title = 0x7f090109;
    public static final int outline = 0x7f09010a;
    /**
     * These six short names order first by digit and then by letter, 1m, 1w, 1y, 3m, 4w, 6m, and
     * occupy 0x10b to 0x110.
     */
    public static final int p1m = 0x7f09010b;
    public static final int p1w = 0x7f09010c;
    public static final int p1y = 0x7f09010d;
    public static final int p3m = 0x7f09010e;
    public static final int p4w = 0x7f09010f;
    public static final int p6m = 0x7f090110;
    /**
     * packed follows p6m because every digit code, 48 to 57, is below every lowercase letter, so
     * names with a digit after p come before pa.
     */
    public static final int packed = 0x7f090111;
    public static final int parallax = 0x7f090112;
    public static final int parent = 0x7f090113;
    public static final int parentPanel = 0x7f090114;
    public static final int parent_matrix = 0x7f090115;
    public static final int percent = 0x7f090116;
    public static final int performAction = 0x7f090117;
    public static final int period = 0x7f090118;
    public static final int pin = 0x7f090119;
    public static final int placeholder = 0x7f09011a;
    public static final int previousMatch = 0x7f09011b;
    public static final int price = 0x7f09011c;
    public static final int privacyPolicy = 0x7f09011d;
    public static final int progress = 0x7f09011e;
    public static final int progressBar = 0x7f09011f;
    public static final int progressContainer = 0x7f090120;
    public static final int progress_circular = 0x7f090121;
    public static final int progress_horizontal = 0x7f090122;
    public static final int promocode = 0x7f090123;
    public static final int promotion = 0x7f090124;
    public static final int prompt = 0x7f090125;
    public static final int promptBackground = 0x7f090126;
    public static final int promptDetail = 0x7f090127;
    public static final int promptEndIndicator = 0x7f090128;
    public static final int promptMaster = 0x7f090129;
    public static final int promptMotionIndicatorContainer = 0x7f09012a;
    public static final int promptStartIndicator = 0x7f09012b;
    public static final int purchase = 0x7f09012c;
    public static final int purchaseRow = 0x7f09012d;
    public static final int purchasedMark = 0x7f09012e;
    public static final int pushes = 0x7f09012f;
    public static final int radio = 0x7f090130;
    public static final int rateApp = 0x7f090131;
    public static final int recognition = 0x7f090132;
    public static final int recognitionIndicator = 0x7f090133;
    public static final int recognitionProgress = 0x7f090134;
    public static final int recognitionState = 0x7f090135;
    public static final int recommendation = 0x7f090136;
    public static final int recoverPurchases = 0x7f090137;
    public static final int recycler_view = 0x7f090138;
    public static final int refresh = 0x7f090139;
    public static final int result = 0x7f09013a;
    public static final int right = 0x7f09013b;
    public static final int right_icon = 0x7f09013c;
    public static final int right_side = 0x7f09013d;
    public static final int root = 0x7f09013e;
    public static final int row = 0x7f09013f;
    public static final int row_reverse = 0x7f090140;
    public static final int salePackages = 0x7f090141;
    public static final int save_image_matrix = 0x7f090142;
    public static final int save_non_transition_alpha = 0x7f090143;
    public static final int save_scale_type = 0x7f090144;
    public static final int screen = 0x7f090145;
    public static final int scroll = 0x7f090146;
    public static final int scrollIndicatorDown = 0x7f090147;
    public static final int scrollIndicatorUp = 0x7f090148;
    public static final int scrollView = 0x7f090149;
    public static final int scrollable = 0x7f09014a;
    /**
     * search has nothing after its stem and sorts first at 0x14b. Names that continue with an
     * uppercase letter, such as searchPanel at 0x14f, come next. Every search_ name follows from
     * 0x150, again because the underscore sits between the two letter cases.
     */
    public static final int search = 0x7f09014b;
    public static final int searchInGoogle = 0x7f09014c;
    public static final int searchInWikipedia = 0x7f09014d;
    public static final int searchInYandex = 0x7f09014e;
    public static final int searchPanel = 0x7f09014f;
    public static final int search_badge = 0x7f090150;
    public static final int search_bar = 0x7f090151;
    public static final int search_button = 0x7f090152;
    public static final int search_close_btn = 0x7f090153;
    public static final int search_edit_frame = 0x7f090154;
    public static final int search_go_btn = 0x7f090155;
    public static final int search_mag_icon = 0x7f090156;
    public static final int search_plate = 0x7f090157;
    public static final int search_src_text = 0x7f090158;
    public static final int search_voice_btn = 0x7f090159;
    public static final int seekbar = 0x7f09015a;
    public static final int seekbar_value = 0x7f09015b;
    public static final int select_dialog_listview = 0x7f09015c;
    public static final int selected = 0x7f09015d;
    public static final int selectedWord = 0x7f09015e;
    public static final int selection = 0x7f09015f;
    public static final int settings = 0x7f090160;
    public static final int shortcut = 0x7f090161;
    public static final int showCustom = 0x7f090162;
    public static final int showExamplesOfUse = 0x7f090163;
    public static final int showHome = 0x7f090164;
    public static final int showInGooglePlay = 0x7f090165;
    public static final int showTitle = 0x7f090166;
    public static final int smallLabel = 0x7f090167;
    public static final int snackbar_action = 0x7f090168;
    public static final int snackbar_text = 0x7f090169;
    public static final int snap = 0x7f09016a;
    public static final int snapMargins = 0x7f09016b;
    public static final int sound = 0x7f09016c;
    public static final int soundDeletionRow = 0x7f09016d;
    public static final int soundInstallationRow = 0x7f09016e;
    public static final int soundState = 0x7f09016f;
    public static final int sourceLanguage = 0x7f090170;
    public static final int sourceLanguageArrow = 0x7f090171;
    public static final int space_around = 0x7f090172;
    public static final int space_between = 0x7f090173;
    public static final int space_evenly = 0x7f090174;
    public static final int spacer = 0x7f090175;
    public static final int special_effects_controller_view_tag = 0x7f090176;
    public static final int spinner = 0x7f090177;
    public static final int split_action_bar = 0x7f090178;
    public static final int spread = 0x7f090179;
    public static final int spread_inside = 0x7f09017a;
    public static final int src_atop = 0x7f09017b;
    public static final int src_in = 0x7f09017c;
    public static final int src_over = 0x7f09017d;
    public static final int standard = 0x7f09017e;
    public static final int start = 0x7f09017f;
    public static final int state = 0x7f090180;
    public static final int stateRow = 0x7f090181;
    /**
     * status_bar_latest_event_content sits between stateRow and store. After stat, e against u
     * settles the first pair, and after st, a against o settles the second.
     */
    public static final int status_bar_latest_event_content = 0x7f090182;
    public static final int store = 0x7f090183;
    public static final int stretch = 0x7f090184;
    public static final int submenuarrow = 0x7f090185;
    public static final int submit_area = 0x7f090186;
    public static final int support = 0x7f090187;
    public static final int switchWidget = 0x7f090188;
    public static final int tabLayout = 0x7f090189;
    public static final int tabMode = 0x7f09018a;
    /**
     * The tag_ names form a run of thirteen from 0x18b to 0x197: 0x197 minus 0x18b plus one is 13.
     * They follow tabLayout and tabMode because, in tab against tag, b is lower than g.
     */
    public static final int tag_accessibility_actions = 0x7f09018b;
    public static final int tag_accessibility_clickable_spans = 0x7f09018c;
    public static final int tag_accessibility_heading = 0x7f09018d;
    public static final int tag_accessibility_pane_title = 0x7f09018e;
    public static final int tag_on_apply_window_listener = 0x7f09018f;
    public static final int tag_on_receive_content_listener = 0x7f090190;
    public static final int tag_on_receive_content_mime_types = 0x7f090191;
    public static final int tag_screen_reader_focusable = 0x7f090192;
    public static final int tag_state_description = 0x7f090193;
    public static final int tag_transition_group = 0x7f090194;
    public static final int tag_unhandled_key_event_manager = 0x7f090195;
    public static final int tag_unhandled_key_listeners = 0x7f090196;
    /**
     * tag_window_insets_animation_callback closes that run at 0x197. target follows at 0x198
     * because, in tag against target, the third letters g and r decide.
     */
    public static final int tag_window_insets_animation_callback = 0x7f090197;
    public static final int target = 0x7f090198;
    public static final int targetLanguage = 0x7f090199;
    public static final int targetLanguageArrow = 0x7f09019a;
    public static final int text = 0x7f09019b;
    public static final int text2 = 0x7f09019c;
    public static final int textSpacerNoButtons = 0x7f09019d;
    public static final int textSpacerNoTitle = 0x7f09019e;
    public static final int textStart = 0x7f09019f;
    public static final int textToSearch = 0x7f0901a0;
    public static final int textTranslation = 0x7f0901a1;
    public static final int text_input_password_toggle = 0x7f0901a2;
    public static final int textinput_counter = 0x7f0901a3;
    public static final int textinput_error = 0x7f0901a4;
    public static final int textinput_helper_text = 0x7f0901a5;
    public static final int thirdPartyComponents = 0x7f0901a6;
    public static final int time = 0x7f0901a7;
    public static final int title = 0x7f0901a8;
    public static final int titleDividerNoCustom = 0x7f0901a9;
    public static final int title_template = 0x7f0901aa;
    public static final int toolbar = 0x7f0901ab;
    public static final int top = 0x7f0901ac;
    public static final int topPanel = 0x7f0901ad;
    public static final int touch_outside = 0x7f0901ae;
    public static final int transition_current_scene = 0x7f0901af;
    public static final int transition_layout_save = 0x7f0901b0;
    public static final int transition_position = 0x7f0901b1;
    public static final int transition_scene_layoutid_cache = 0x7f0901b2;
    public static final int transition_transform = 0x7f0901b3;
    public static final int translateInGoogle = 0x7f0901b4;
    public static final int translateInYandex = 0x7f0901b5;
    public static final int translateWithCamera = 0x7f0901b6;
    public static final int translatedText = 0x7f0901b7;
    public static final int translation = 0x7f0901b8;
    public static final int translationDirectionTip = 0x7f0901b9;
    public static final int translationIndicator = 0x7f0901ba;
    public static final int translationResult = 0x7f0901bb;
    public static final int translationText = 0x7f0901bc;
    public static final int translationTip = 0x7f0901bd;
    public static final int translationVariants = 0x7f0901be;
    public static final int uniform = 0x7f0901bf;
    public static final int unlabeled = 0x7f0901c0;
    public static final int up = 0x7f0901c1;
    public static final int useCamera = 0x7f0901c2;
    public static final int useGallery = 0x7f0901c3;
    public static final int useLogo = 0x7f0901c4;
    public static final int videoTranslation = 0x7f0901c5;
    public static final int viewInflectedForms = 0x7f0901c6;
    public static final int viewPager = 0x7f0901c7;
    public static final int viewTranslation = 0x7f0901c8;
    public static final int view_offset_helper = 0x7f0901c9;
    public static final int view_tree_lifecycle_owner = 0x7f0901ca;
    public static final int view_tree_on_back_pressed_dispatcher_owner = 0x7f0901cb;
    public static final int view_tree_saved_state_registry_owner = 0x7f0901cc;
    public static final int view_tree_view_model_store_owner = 0x7f0901cd;
    /**
     * visible at 0x1ce precedes visible_removing_fragment_view_tag at 0x1cf under the prefix-first
     * rule.
     */
    public static final int visible = 0x7f0901ce;
    public static final int visible_removing_fragment_view_tag = 0x7f0901cf;
    public static final int webView = 0x7f0901d0;
    public static final int wide = 0x7f0901d1;
    public static final int withText = 0x7f0901d2;
    /**
     * wrap, wrap_content and wrap_reverse show the same prefix rule and then c before r, at 0x1d3
     * to 0x1d5.
     */
    public static final int wrap = 0x7f0901d3;
    public static final int wrap_content = 0x7f0901d4;
    public static final int wrap_reverse = 0x7f0901d5;
    public static final int zoomIn = 0x7f0901d6;
    public static final int zoomOut = 0x7f0901d7;
    /**
     * zoomableImage is the last entry, 0x01d8 or 472, so the 473 fields map one to one onto
     * entries 0 to 472, and its decimal value is 2131296256 + 472 = 2131296728. If the numbering
     * keeps following sorted order, adding a name anywhere before the end shifts the value of
     * every name after it. That is another reason callers must read these fields rather than copy
     * the numbers.
     */
    public static final int zoomableImage = 0x7f0901d8;
}
