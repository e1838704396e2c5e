package org.seltetia.moneytextview;

public final class R {
    private R() {
    }

    public static final class attr {
        public static final int amount = 2130968622;
        public static final int baseTextColor = 2130968651;
        public static final int baseTextSize = 2130968652;
        public static final int decimalDigitsTextSize = 2130968815;
        public static final int decimalGravity = 2130968816;
        public static final int decimalMargin = 2130968817;
        public static final int decimalSeparator = 2130968818;
        public static final int decimalTextColor = 2130968819;
        public static final int decimalUnderline = 2130968820;
        public static final int fontPath = 2130968900;
        public static final int format = 2130968911;
        public static final int gravity = 2130968917;
        public static final int includeDecimalSeparator = 2130968944;
        public static final int symbol = 2130969231;
        public static final int symbolGravity = 2130969232;
        public static final int symbolMargin = 2130969233;
        public static final int symbolTextColor = 2130969234;
        public static final int symbolTextSize = 2130969235;


        private attr() {
        }
    }

    public static final class id {
        public static final int bottom = 2131296381;
        public static final int center = 2131296450;
        public static final int centerHorizontal = 2131296451;
        public static final int centerVertical = 2131296452;
        public static final int end = 2131296537;
        public static final int left = 2131296601;
        public static final int right = 2131296849;
        public static final int start = 2131296907;
        public static final int top = 2131296986;


        private id() {
        }
    }

    public static final class string {
        public static final int default_decimal_separator = 2131820592;
        public static final int default_format = 2131820593;


        private string() {
        }
    }

    public static final class style {
        public static final int MoneyTextViewDefaultStyle = 2131886321;
        public static final int MoneyTextViewStyleA = 2131886322;
        public static final int MoneyTextViewStyleB = 2131886323;
        public static final int MoneyTextViewStyleC = 2131886324;
        public static final int MoneyTextViewStyleD = 2131886325;
        public static final int MoneyTextViewStyleE = 2131886326;
        public static final int MoneyTextViewStyleF = 2131886327;
        public static final int MoneyTextViewStyleG = 2131886328;
        public static final int MoneyTextViewStyleH = 2131886329;
        public static final int MoneyTextViewStyleI = 2131886330;
        public static final int MoneyTextViewStyleJ = 2131886331;
        public static final int MoneyTextViewStyleK = 2131886332;
        public static final int MoneyTextViewStyleL = 2131886333;
        public static final int MoneyTextViewStyleM = 2131886334;
        public static final int MoneyTextViewStyleN = 2131886335;


        private style() {
        }
    }

    public static final class styleable {
        public static final int MoneyTextView_amount = 0;
        public static final int MoneyTextView_baseTextColor = 1;
        public static final int MoneyTextView_baseTextSize = 2;
        public static final int MoneyTextView_decimalDigitsTextSize = 3;
        public static final int MoneyTextView_decimalGravity = 4;
        public static final int MoneyTextView_decimalMargin = 5;
        public static final int MoneyTextView_decimalSeparator = 6;
        public static final int MoneyTextView_decimalTextColor = 7;
        public static final int MoneyTextView_decimalUnderline = 8;
        public static final int MoneyTextView_fontPath = 9;
        public static final int MoneyTextView_format = 10;
        public static final int MoneyTextView_gravity = 11;
        public static final int MoneyTextView_includeDecimalSeparator = 12;
        public static final int MoneyTextView_symbol = 13;
        public static final int MoneyTextView_symbolGravity = 14;
        public static final int MoneyTextView_symbolMargin = 15;
        public static final int MoneyTextView_symbolTextColor = 16;
        public static final int MoneyTextView_symbolTextSize = 17;
        public static final int[] MoneyTextView =
                {R.attr.amount, R.attr.baseTextColor, R.attr.baseTextSize, R.attr.decimalDigitsTextSize,
                        R.attr.decimalGravity, R.attr.decimalMargin, R.attr.decimalSeparator, R.attr.decimalTextColor,
                        R.attr.decimalUnderline, R.attr.fontPath, R.attr.format, R.attr.gravity,
                        R.attr.includeDecimalSeparator, R.attr.symbol, R.attr.symbolGravity, R.attr.symbolMargin,
                        R.attr.symbolTextColor, R.attr.symbolTextSize};


        private styleable() {
        }
    }
}
