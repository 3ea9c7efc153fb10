package com.bravara.isz.androidcockpit;

public final class R {
    public static final class array {
        public static final int kostenrechner_calculation_array = 0x7f010000;
        public static final int kostenrechner_calculation_array_values = 0x7f010001;
        public static final int kostenrechner_usage_array = 0x7f010002;
        public static final int kostenrechner_usage_array_values = 0x7f010003;
    }

    public static final class attr {
        public static final int icon = 0x7f020000;
        public static final int label = 0x7f020001;
    }

    public static final class color {
        public static final int background_gradient_66 = 0x7f030000;
        public static final int background_gradient_end = 0x7f030001;
        public static final int background_gradient_start = 0x7f030002;
        public static final int bar_color = 0x7f030003;
        public static final int black = 0x7f030004;
        public static final int blue = 0x7f030005;
        public static final int grey = 0x7f030006;
        public static final int horizontorange = 0x7f030007;
        public static final int power_baseload = 0x7f030008;
        public static final int power_leistung = 0x7f030009;
        public static final int tacho_footer = 0x7f03000a;
        public static final int white = 0x7f03000b;
        public static final int white_transparent = 0x7f03000c;
    }

    public static final class dimen {
        public static final int text_size_large = 0x7f040000;
        public static final int text_size_m_small = 0x7f040001;
        public static final int text_size_medium = 0x7f040002;
        public static final int text_size_small = 0x7f040003;
        public static final int text_size_x_large = 0x7f040004;
        public static final int text_size_x_small = 0x7f040005;
    }

    public static final class drawable {
        public static final int background_gradient = 0x7f050000;
        public static final int chart_bar_gradient_co2 = 0x7f050001;
        public static final int chart_bar_gradient_gp = 0x7f050002;
        public static final int chart_bar_gradient_ht = 0x7f050003;
        public static final int chart_bar_gradient_nt = 0x7f050004;
        public static final int chart_footer_gradient = 0x7f050005;
        public static final int chart_ht_gradient = 0x7f050006;
        public static final int chart_interval_button_active_selector = 0x7f050007;
        public static final int chart_interval_button_gradient_active_default = 0x7f050008;
        public static final int chart_interval_button_gradient_active_focused = 0x7f050009;
        public static final int chart_interval_button_gradient_default = 0x7f05000a;
        public static final int chart_interval_button_gradient_focused = 0x7f05000b;
        public static final int chart_interval_button_selector = 0x7f05000c;
        public static final int chart_level_active_gradient = 0x7f05000d;
        public static final int chart_level_gradient = 0x7f05000e;
        public static final int chart_nt_gradient = 0x7f05000f;
        public static final int dashboard_icon_indicator = 0x7f050010;
        public static final int dashboard_separator = 0x7f050011;
        public static final int ic_co2 = 0x7f050012;
        public static final int ic_co2_hover = 0x7f050013;
        public static final int ic_config = 0x7f050014;
        public static final int ic_kosten = 0x7f050015;
        public static final int ic_kosten_hover = 0x7f050016;
        public static final int ic_launcher = 0x7f050017;
        public static final int ic_leistung = 0x7f050018;
        public static final int ic_leistung_aktualisieren = 0x7f050019;
        public static final int ic_leistung_aktualisieren_hover = 0x7f05001a;
        public static final int ic_leistung_hover = 0x7f05001b;
        public static final int ic_menu_help = 0x7f05001c;
        public static final int ic_menu_refresh = 0x7f05001d;
        public static final int ic_status_green = 0x7f05001e;
        public static final int ic_status_orange = 0x7f05001f;
        public static final int ic_status_red = 0x7f050020;
        public static final int ic_verbrauch = 0x7f050021;
        public static final int ic_verbrauch_hover = 0x7f050022;
        public static final int icon_klima_selector = 0x7f050023;
        public static final int icon_kosten_selector = 0x7f050024;
        public static final int icon_leistung_levellist = 0x7f050025;
        public static final int icon_leistung_nometer_selector = 0x7f050026;
        public static final int icon_leistung_selector = 0x7f050027;
        public static final int icon_sparziel_char = 0x7f050028;
        public static final int icon_verbrauch_selector = 0x7f050029;
        public static final int logo_enbw = 0x7f05002a;
        public static final int power_measure_background = 0x7f05002b;
        public static final int power_measure_option = 0x7f05002c;
        public static final int power_measure_start = 0x7f05002d;
        public static final int power_measure_stop = 0x7f05002e;
        public static final int sparziel_marker_down = 0x7f05002f;
        public static final int sparziel_marker_up = 0x7f050030;
        public static final int sparziel_marker_ziel = 0x7f050031;
        public static final int sparziel_verlauf = 0x7f050032;
        public static final int timepicker_down_btn = 0x7f050033;
        public static final int timepicker_down_disabled = 0x7f050034;
        public static final int timepicker_down_disabled_focused = 0x7f050035;
        public static final int timepicker_down_normal = 0x7f050036;
        public static final int timepicker_down_pressed = 0x7f050037;
        public static final int timepicker_down_selected = 0x7f050038;
        public static final int timepicker_input = 0x7f050039;
        public static final int timepicker_input_disabled = 0x7f05003a;
        public static final int timepicker_input_normal = 0x7f05003b;
        public static final int timepicker_input_pressed = 0x7f05003c;
        public static final int timepicker_input_selected = 0x7f05003d;
        public static final int timepicker_up_btn = 0x7f05003e;
        public static final int timepicker_up_disabled = 0x7f05003f;
        public static final int timepicker_up_disabled_focused = 0x7f050040;
        public static final int timepicker_up_normal = 0x7f050041;
        public static final int timepicker_up_pressed = 0x7f050042;
        public static final int timepicker_up_selected = 0x7f050043;
        public static final int warn = 0x7f050044;
        public static final int zaehler = 0x7f050045;
    }

    public static final class id {
        public static final int accept_button = 0x7f060000;
        public static final int accountNetworkDialogText = 0x7f060001;
        public static final int account_form = 0x7f060002;
        public static final int account_headline = 0x7f060003;
        public static final int account_hint = 0x7f060004;
        public static final int apply_button = 0x7f060005;
        public static final int back_button = 0x7f060006;
        public static final int buttonOptions = 0x7f060007;
        public static final int buttonStartMeasuring = 0x7f060008;
        public static final int buttonStopMeasuring = 0x7f060009;
        public static final int chartHeadline = 0x7f06000a;
        public static final int chartLevelDay = 0x7f06000b;
        public static final int chartLevelMonth = 0x7f06000c;
        public static final int chartLevelWeek = 0x7f06000d;
        public static final int chartOverlayLoading = 0x7f06000e;
        public static final int chartOverlayNoData = 0x7f06000f;
        public static final int chartValue = 0x7f060010;
        public static final int chartValueEinheit = 0x7f060011;
        public static final int chartValueLayout = 0x7f060012;
        public static final int chartValueNoData = 0x7f060013;
        public static final int chartValueText = 0x7f060014;
        public static final int chartView = 0x7f060015;
        public static final int dashboard_status_text = 0x7f060016;
        public static final int dashboard_status_zeit = 0x7f060017;
        public static final int decrement = 0x7f060018;
        public static final int dialogText = 0x7f060019;
        public static final int enbwChartView = 0x7f06001a;
        public static final int err_EmptyResult = 0x7f06001b;
        public static final int err_ForecastKonnteNichtGeladenWerden = 0x7f06001c;
        public static final int err_KeinSparzielKonfiguriert = 0x7f06001d;
        public static final int err_NotLoggedIn = 0x7f06001e;
        public static final int err_SessionNotInitialized = 0x7f06001f;
        public static final int err_UnsupportedAppVersion = 0x7f060020;
        public static final int err_tech_BackendProcessing = 0x7f060021;
        public static final int err_tech_NetworkAccess = 0x7f060022;
        public static final int err_tech_ResponseProcessing = 0x7f060023;
        public static final int hourPicker = 0x7f060024;
        public static final int iconImageButton = 0x7f060025;
        public static final int iconIndicator = 0x7f060026;
        public static final int iconLayout = 0x7f060027;
        public static final int iconText = 0x7f060028;
        public static final int iconValue = 0x7f060029;
        public static final int icon_klima = 0x7f06002a;
        public static final int icon_kosten = 0x7f06002b;
        public static final int icon_leistung = 0x7f06002c;
        public static final int icon_verbrauch = 0x7f06002d;
        public static final int increment = 0x7f06002e;
        public static final int menu_about = 0x7f06002f;
        public static final int menu_info = 0x7f060030;
        public static final int menu_item_agb = 0x7f060031;
        public static final int menu_item_datenschutz = 0x7f060032;
        public static final int menu_item_impressum = 0x7f060033;
        public static final int menu_item_refresh = 0x7f060034;
        public static final int minutePicker = 0x7f060035;
        public static final int notify_KeinKontoEingerichtet = 0x7f060036;
        public static final int notify_KeinSparzielEingerichtet = 0x7f060037;
        public static final int passwort_edit = 0x7f060038;
        public static final int passwort_label = 0x7f060039;
        public static final int powerChartHeadline = 0x7f06003a;
        public static final int powerChartLeistungLayout = 0x7f06003b;
        public static final int powerChartLeistungValue = 0x7f06003c;
        public static final int powerChartMessungLayout = 0x7f06003d;
        public static final int powerChartMessungValue = 0x7f06003e;
        public static final int powerChartMessungValueBaseload = 0x7f06003f;
        public static final int powerChartView = 0x7f060040;
        public static final int powerTimer = 0x7f060041;
        public static final int privacy_webview = 0x7f060042;
        public static final int secondPicker = 0x7f060043;
        public static final int sparziel_headline = 0x7f060044;
        public static final int sparziel_laoding_indicator = 0x7f060045;
        public static final int sparziel_layout = 0x7f060046;
        public static final int sparziel_layout_data = 0x7f060047;
        public static final int sparziel_layout_loading = 0x7f060048;
        public static final int sparziel_layout_none = 0x7f060049;
        public static final int sparziel_layout_none_button = 0x7f06004a;
        public static final int sparziel_layout_none_text = 0x7f06004b;
        public static final int sparziel_marker_heute = 0x7f06004c;
        public static final int sparziel_marker_prognose = 0x7f06004d;
        public static final int sparziel_marker_ziel = 0x7f06004e;
        public static final int sparziel_save = 0x7f06004f;
        public static final int sparziel_text_heute = 0x7f060050;
        public static final int sparziel_text_prognose = 0x7f060051;
        public static final int sparziel_timeline = 0x7f060052;
        public static final int tarifEditHT = 0x7f060053;
        public static final int tarifEditNT = 0x7f060054;
        public static final int timepicker_input = 0x7f060055;
        public static final int unsername_label = 0x7f060056;
        public static final int username_edit = 0x7f060057;
        public static final int webview = 0x7f060058;
        public static final int welcome_explanation = 0x7f060059;
    }

    public static final class layout {
        public static final int account_activity_network_dialog = 0x7f070000;
        public static final int account_create_activity = 0x7f070001;
        public static final int chart_activity = 0x7f070002;
        public static final int chart_list_item = 0x7f070003;
        public static final int dashboard_activity = 0x7f070004;
        public static final int dashboard_icon = 0x7f070005;
        public static final int menu_dialog = 0x7f070006;
        public static final int menu_info_dialog = 0x7f070007;
        public static final int number_picker = 0x7f070008;
        public static final int number_picker_dialog = 0x7f070009;
        public static final int power_activity = 0x7f07000a;
        public static final int power_calculator_tarif_dialog = 0x7f07000b;
        public static final int sparziel_preferences = 0x7f07000c;
        public static final int webview_activity = 0x7f07000d;
        public static final int welcome_activity = 0x7f07000e;
    }

    public static final class menu {
        public static final int mainmenu = 0x7f080000;
    }

    public static final class string {
        public static final int about_dialog_headline = 0x7f090000;
        public static final int about_dialog_text = 0x7f090001;
        public static final int account_activity_accept_agb_button = 0x7f090002;
        public static final int account_activity_apply_button = 0x7f090003;
        public static final int account_activity_back_button = 0x7f090004;
        public static final int account_agb_title = 0x7f090005;
        public static final int account_anmeldung = 0x7f090006;
        public static final int account_hint = 0x7f090007;
        public static final int account_input_nutzername = 0x7f090008;
        public static final int account_input_passwort = 0x7f090009;
        public static final int account_no_network = 0x7f09000a;
        public static final int account_no_network_button = 0x7f09000b;
        public static final int account_notification_noaccount_headline = 0x7f09000c;
        public static final int account_notification_noaccount_text = 0x7f09000d;
        public static final int account_nutzername = 0x7f09000e;
        public static final int account_passwort = 0x7f09000f;
        public static final int account_title = 0x7f090010;
        public static final int app_name = 0x7f090011;
        public static final int authenticator_label = 0x7f090012;
        public static final int button_cancel = 0x7f090013;
        public static final int button_close = 0x7f090014;
        public static final int button_save = 0x7f090015;
        public static final int chart_date_dialog_button_ok = 0x7f090016;
        public static final int chart_date_dialog_headline = 0x7f090017;
        public static final int chart_goto_dialog_co2 = 0x7f090018;
        public static final int chart_goto_dialog_datum = 0x7f090019;
        public static final int chart_goto_dialog_headline = 0x7f09001a;
        public static final int chart_goto_dialog_kosten = 0x7f09001b;
        public static final int chart_goto_dialog_verbrauch = 0x7f09001c;
        public static final int chart_no_data = 0x7f09001d;
        public static final int chart_no_future_data = 0x7f09001e;
        public static final int chart_text_co2 = 0x7f09001f;
        public static final int chart_text_default_value = 0x7f090020;
        public static final int chart_text_einheit_euro = 0x7f090021;
        public static final int chart_text_einheit_kg = 0x7f090022;
        public static final int chart_text_einheit_kwh = 0x7f090023;
        public static final int chart_text_kosten = 0x7f090024;
        public static final int chart_text_verbrauch = 0x7f090025;
        public static final int credentials_reminder_button_demo_label = 0x7f090026;
        public static final int credentials_reminder_button_ok_label = 0x7f090027;
        public static final int credentials_reminder_text = 0x7f090028;
        public static final int credentials_reminder_title = 0x7f090029;
        public static final int dashboard_klima = 0x7f09002a;
        public static final int dashboard_kosten = 0x7f09002b;
        public static final int dashboard_leistung = 0x7f09002c;
        public static final int dashboard_leistung_drei = 0x7f09002d;
        public static final int dashboard_leistung_ein = 0x7f09002e;
        public static final int dashboard_leistung_kein = 0x7f09002f;
        public static final int dashboard_leistung_meter = 0x7f090030;
        public static final int dashboard_leistung_zwei = 0x7f090031;
        public static final int dashboard_sparziel_heute = 0x7f090032;
        public static final int dashboard_sparziel_loading = 0x7f090033;
        public static final int dashboard_sparziel_not_found = 0x7f090034;
        public static final int dashboard_sparziel_prognose = 0x7f090035;
        public static final int dashboard_sparziel_status = 0x7f090036;
        public static final int dashboard_status_text = 0x7f090037;
        public static final int dashboard_verbrauch = 0x7f090038;
        public static final int demo_mode = 0x7f090039;
        public static final int mainmenu_about = 0x7f09003a;
        public static final int mainmenu_agb = 0x7f09003b;
        public static final int mainmenu_dashboard = 0x7f09003c;
        public static final int mainmenu_datenschutz = 0x7f09003d;
        public static final int mainmenu_hilfe = 0x7f09003e;
        public static final int mainmenu_impressum = 0x7f09003f;
        public static final int mainmenu_refresh = 0x7f090040;
        public static final int power_basislast = 0x7f090041;
        public static final int power_chart_xaxis = 0x7f090042;
        public static final int power_chart_yaxis = 0x7f090043;
        public static final int power_dialog_meters = 0x7f090044;
        public static final int power_dialog_title = 0x7f090045;
        public static final int power_leistung = 0x7f090046;
        public static final int power_messung_zeit_default = 0x7f090047;
        public static final int power_messung_zeit_format = 0x7f090048;
        public static final int power_optionen = 0x7f090049;
        public static final int power_starte_geraet = 0x7f09004a;
        public static final int power_starte_messung = 0x7f09004b;
        public static final int power_stoppe_messung = 0x7f09004c;
        public static final int power_watt = 0x7f09004d;
        public static final int preferences_ipaddress_key = 0x7f09004e;
        public static final int preferences_meterid_key = 0x7f09004f;
        public static final int preferences_password_key = 0x7f090050;
        public static final int preferences_userid_key = 0x7f090051;
        public static final int req_getAggregationsDates = 0x7f090052;
        public static final int req_getCO2Factor = 0x7f090053;
        public static final int req_getForecast = 0x7f090054;
        public static final int req_getMaxPowerCurrentMonth = 0x7f090055;
        public static final int req_getSparzielState = 0x7f090056;
        public static final int req_login = 0x7f090057;
        public static final int req_setSparzielConfiguration = 0x7f090058;
        public static final int sparziel_create_button = 0x7f090059;
        public static final int sparziel_create_text = 0x7f09005a;
        public static final int sparziel_edit_not_possible = 0x7f09005b;
        public static final int sparziel_err_not_saved = 0x7f09005c;
        public static final int sparziel_loading = 0x7f09005d;
        public static final int sparziel_pref_enddate_invalid = 0x7f09005e;
        public static final int sparziel_pref_ende = 0x7f09005f;
        public static final int sparziel_pref_sparziel = 0x7f090060;
        public static final int sparziel_pref_sparziel_invalid = 0x7f090061;
        public static final int sparziel_pref_start = 0x7f090062;
        public static final int sparziel_pref_startdate_invalid = 0x7f090063;
        public static final int sparziel_pref_title = 0x7f090064;
        public static final int sparziel_pref_zeitraum = 0x7f090065;
        public static final int welcome_droid = 0x7f090066;
        public static final int welcome_explanation = 0x7f090067;
    }

    public static final class style {
        public static final int AndroidCockpitTheme = 0x7f0a0000;
        public static final int Theme = 0x7f0a0001;
        public static final int welcome_text = 0x7f0a0002;
    }

    public static final class styleable {
        public static final int[] DashboardIconView = { 0x7f020000, 0x7f020001 };
        public static final int DashboardIconView_icon = 0;
        public static final int DashboardIconView_label = 1;
    }

    public static final class xml {
        public static final int authenticator = 0x7f0c0000;
        public static final int chart_stackcolumn = 0x7f0c0001;
        public static final int chart_stackcolumn_co2 = 0x7f0c0002;
        public static final int chart_stackcolumn_cost = 0x7f0c0003;
        public static final int power_calculator_activity = 0x7f0c0004;
        public static final int sparziel_preferences = 0x7f0c0005;
        public static final int syncadapter = 0x7f0c0006;
    }
}
