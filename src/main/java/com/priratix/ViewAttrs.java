/*
 * Groups the attribute arrays that views pass when reading styled attributes; a reader indexes the
 * results by position in these arrays.
 */
package com.priratix;

/**
 * The attribute arrays the app's views read, in the order they read them.
 */
public final class ViewAttrs {

    private ViewAttrs() {
    }

    /**
     * In Android, index 0 is textSize and index 3 is textColor, so reordering an array changes
     * what each index reads.
     */
    public static final class Styleable {

        private Styleable() {
        }

        /** switchMinWidth, switchPadding, switchTextAppearance, textOff, textOn, thumb, thumbTextPadding, track */
        public static final int[] Switch = R.styleable.Switch;

        /** The text appearance attributes Switch reads: textSize, typeface, textStyle, textColor */
        public static final int[] Android = {
                android.R.attr.textSize, android.R.attr.typeface, android.R.attr.textStyle, android.R.attr.textColor
        };
    }
}
