package com.zenrolia.nextcloudcalendar;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int appWidgetInnerRadius = 0x7f030033;

        public static final int appWidgetPadding = 0x7f030034;

        public static final int appWidgetRadius = 0x7f030035;

        private attr() {
        }
    }

    public static final class color {
        public static final int blue = 0x7f050021;

        public static final int dark_blue = 0x7f050030;

        public static final int ic_launcher_background = 0x7f050061;

        public static final int white = 0x7f0502e9;

        private color() {
        }
    }

    public static final class dimen {
        public static final int fab_margin = 0x7f060090;

        private dimen() {
        }
    }

    public static final class drawable {
        public static final int app_widget_background = 0x7f070077;

        public static final int appwidget_preview = 0x7f070078;

        public static final int calendar = 0x7f070083;

        public static final int calendar_list = 0x7f070084;

        public static final int refresh = 0x7f0700e3;

        private drawable() {
        }
    }

    public static final class id {
        public static final int calendars = 0x7f080059;

        public static final int fab = 0x7f08009f;

        public static final int lastUpdate = 0x7f0800cb;

        public static final int login = 0x7f0800d5;

        public static final int logout = 0x7f0800d6;

        public static final int refresh = 0x7f080138;

        public static final int todayCalendar = 0x7f0801a7;

        public static final int todayLabel = 0x7f0801a8;

        public static final int tomorrowCalendar = 0x7f0801aa;

        public static final int tomorrowLabel = 0x7f0801ab;

        public static final int webView = 0x7f0801c3;

        private id() {
        }
    }

    public static final class layout {
        public static final int activity_login = 0x7f0b001c;

        public static final int activity_main = 0x7f0b001d;

        public static final int app_widget = 0x7f0b001e;

        private layout() {
        }
    }

    public static final class menu {
        public static final int menu_main = 0x7f0d0000;

        private menu() {
        }
    }

    public static final class mipmap {
        public static final int ic_launcher = 0x7f0e0000;

        public static final int ic_launcher_foreground = 0x7f0e0001;

        public static final int ic_launcher_round = 0x7f0e0002;

        private mipmap() {
        }
    }

    public static final class string {
        public static final int app_name = 0x7f10001c;

        public static final int app_widget_description = 0x7f10001d;

        public static final int calendarItems = 0x7f100025;

        public static final int calendars = 0x7f100026;

        public static final int lastUpdate = 0x7f10003a;

        public static final int login = 0x7f10003b;

        public static final int logout = 0x7f10003c;

        public static final int refresh = 0x7f1000a5;

        public static final int today = 0x7f1000ad;

        public static final int tomorrow = 0x7f1000ae;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_NextcloudCalendar = 0x7f110268;

        public static final int Theme_NextcloudCalendar_AppWidgetContainer = 0x7f110269;

        public static final int Theme_NextcloudCalendar_AppWidgetContainerParent = 0x7f11026a;

        public static final int Widget_NextcloudCalendar_AppWidget_Container = 0x7f11044f;

        private style() {
        }
    }

    public static final class styleable {
        /**
         * Attributes that can be used with a AppWidgetAttrs.
         *
         * @see #AppWidgetAttrs_appWidgetInnerRadius
         * @see #AppWidgetAttrs_appWidgetPadding
         * @see #AppWidgetAttrs_appWidgetRadius
         */
        public static final int[] AppWidgetAttrs = {0x7f030033, 0x7f030034, 0x7f030035};

        /**
         * <p>This symbol is the offset where the {@link R.attr#appWidgetInnerRadius}
         * attribute's value can be found in the {@link #AppWidgetAttrs} array.
         */
        public static final int AppWidgetAttrs_appWidgetInnerRadius = 0;

        /**
         * <p>This symbol is the offset where the {@link R.attr#appWidgetPadding}
         * attribute's value can be found in the {@link #AppWidgetAttrs} array.
         */
        public static final int AppWidgetAttrs_appWidgetPadding = 1;

        /**
         * <p>This symbol is the offset where the {@link R.attr#appWidgetRadius}
         * attribute's value can be found in the {@link #AppWidgetAttrs} array.
         */
        public static final int AppWidgetAttrs_appWidgetRadius = 2;

        private styleable() {
        }
    }

    public static final class xml {
        public static final int app_widget_info = 0x7f130000;

        private xml() {
        }
    }
}
