/*
 * Draws a two-state toggle whose thumb slides along a track placed to the right of the button's
 * own text, and lets the user drag or fling the thumb as well as tap it. Text size, typeface and
 * the on/off labels feed cached StaticLayouts, which onMeasure rebuilds whenever they are cleared.
 * onMeasure derives the track and thumb widths, onLayout places the track and snaps the thumb, and
 * onDraw paints the track, the thumb and the label for the nearer end. thumbPosition is shared by
 * touch handling, setChecked and drawing.
 */
package com.priratix.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.widget.CompoundButton;

import com.priratix.R;
import com.priratix.ViewAttrs;

/**
 * A Switch is a two-state toggle switch widget that can select between two
 * options. The user may drag the "thumb" back and forth to choose the selected option,
 * or simply tap to toggle as if it were a checkbox.
 */
public class Switch extends CompoundButton {

    private Drawable thumbDrawable;
    private Drawable trackDrawable;

    private int thumbTextPadding;
    private int switchMinWidth;
    private int switchPadding;

    private CharSequence textOn;
    private CharSequence textOff;

    /**
     * 0 means no gesture, 1 a press that landed on the thumb, and 2 an active drag; onTouchEvent
     * and stopDrag move between these values.
     */
    private int touchMode;
    private int touchSlop;
    private float touchX;
    private float touchY;
    /**
     * Fed every touch event and cleared when a gesture ends without a drag; stopDrag reads its
     * horizontal velocity to detect flings.
     */
    private final VelocityTracker velocityTracker = VelocityTracker.obtain();
    private int minFlingVelocity;

    /**
     * Pixels from the left of the track's inner area, clamped to 0 through getThumbScrollRange().
     * It is rounded to the nearest int when drawn or hit-tested.
     */
    private float thumbPosition;

    private int switchWidth;
    private int switchHeight;
    /**
     * The widest label plus thumbTextPadding on each side, computed in onMeasure.
     */
    private int thumbWidth;
    /** Bounds of the switch track, set in onLayout */
    private int switchTop;
    private int switchLeft;
    private int switchRight;
    private int switchBottom;

    /**
     * Scratch rectangle reused by the getPadding calls of both drawables, so its contents are
     * valid only right after each call.
     */
    private final Rect paddingRect = new Rect();
    private final TextPaint textPaint;
    private ColorStateList textColors;

    /**
     * Any change to text, size or typeface sets these to null, and onMeasure recreates them.
     */
    private Layout textOnLayout;
    private Layout textOffLayout;

    /**
     * Construct a new Switch with the given context's theme.
     *
     * @param context The Context that will determine this widget's theme
     */
    public Switch(Context context) {
        this(context, null);
    }

    /**
     * Construct a new Switch with default styling,
     * overriding specific style attributes as requested.
     *
     * @param context The Context that will determine this widget's theme
     * @param attrs   Specification of attributes that should deviate from default styling
     */
    public Switch(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.switchStyle);
    }

    /**
     * Construct a new Switch with a default style determined by the given theme attribute,
     * overriding specific style attributes as requested.
     *
     * @param context  The Context that will determine this widget's theme
     * @param attrs    Specification of attributes that should deviate from the default styling
     * @param defStyle An attribute ID within the active theme containing a reference to a
     *                 style resource that will be used for the view.
     */
    public Switch(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // The paint must exist before applyTextAppearance below writes the size and typeface to
        // it.
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.density = getResources().getDisplayMetrics().density;
        TypedArray a = context.obtainStyledAttributes(attrs, ViewAttrs.Styleable.Switch, defStyle, 0);
        thumbDrawable = a.getDrawable(R.styleable.Switch_thumb);
        trackDrawable = a.getDrawable(R.styleable.Switch_track);
        textOn = a.getText(R.styleable.Switch_textOn);
        textOff = a.getText(R.styleable.Switch_textOff);
        thumbTextPadding = a.getDimensionPixelSize(R.styleable.Switch_thumbTextPadding, 0);
        switchMinWidth = a.getDimensionPixelSize(R.styleable.Switch_switchMinWidth, 0);
        switchPadding = a.getDimensionPixelSize(R.styleable.Switch_switchPadding, 0);

        // Zero means no text appearance was given. The paint then keeps its defaults and
        // textColors stays null, so onDraw leaves the paint color unchanged.
        final int appearance = a.getResourceId(R.styleable.Switch_switchTextAppearance, 0);
        if (appearance != 0) {
            applyTextAppearance(context, appearance);
        }
        a.recycle();

        // Touch slop both enlarges the thumb's hit area and sets how far a press must move to
        // become a drag; both values are scaled for screen density.
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
        minFlingVelocity = config.getScaledMinimumFlingVelocity();

        // Refresh display with current params
        refreshDrawableState();
        // Re-applies the current state now that the drawables are loaded, so thumbPosition and the
        // redraw reflect it.
        setChecked(isChecked());
    }


    /**
     * Load the text colors and size from a style resource that determines how the text should be styled.
     *
     * @param context       The Context that will be used.
     * @param appearanceRes The resource identifier of the style for the switch text.
     */
    public void applyTextAppearance(Context context, int appearanceRes) {
        // Reads by position within ViewAttrs.Styleable.Android: index 0 is read as a size, 1 and 2
        // as typeface and style indexes, and 3 as a color state list.
        TypedArray ta = context.obtainStyledAttributes(appearanceRes, ViewAttrs.Styleable.Android);
        textColors = ta.getColorStateList(3);
        // If the style has no color, the labels take the button's own text colors.
        if (textColors == null) {
            textColors = getTextColors();
        }

        int textSize = ta.getDimensionPixelSize(0, 0);
        if (textSize != 0) {
            // Only a real change clears the cached layouts and requests a new layout pass; a
            // missing size of 0 leaves the paint alone.
            if (textSize != textPaint.getTextSize()) {
                textPaint.setTextSize(textSize);
                textOnLayout = textOffLayout = null;
                requestLayout();
            }
        }

        int typefaceIndex, styleIndex;
        typefaceIndex = ta.getInt(1, -1);
        styleIndex = ta.getInt(2, -1);

        applyTypefaceAttributes(typefaceIndex, styleIndex);

        ta.recycle();
    }

    private void applyTypefaceAttributes(int typefaceIndex, int styleIndex) {
        Typeface typeface = null;

        // Values 1 to 3 pick a built-in family. Any other value, including the -1 default, leaves
        // typeface null, so applyTypeface falls back to the default family.
        switch (typefaceIndex) {
            case 1:
                typeface = Typeface.SANS_SERIF;
                break;

            case 2:
                typeface = Typeface.SERIF;
                break;

            case 3:
                typeface = Typeface.MONOSPACE;
                break;
        }

        applyTypeface(typeface, styleIndex);
    }

    /**
     * Apply the typeface to the Switch in bold and italic style.
     *
     * @param tf    The Typeface
     * @param style The style
     */
    public void applyTypeface(Typeface tf, int style) {
        // A positive style asks for bold, italic or both; zero or less clears any synthesized
        // styling and applies tf as given.
        if (style > 0) {
            if (tf == null) {
                tf = Typeface.defaultFromStyle(style);
            } else {
                tf = Typeface.create(tf, style);
            }

            setSwitchTypeface(tf);
            // now compute what (if any) algorithmic styling is needed
            int typefaceStyle = tf != null ? tf.getStyle() : 0;
            // Bits the chosen typeface cannot supply are faked on the paint. For BOLD_ITALIC on a
            // typeface whose style is BOLD, need is 3 & ~1 = 2, so only the italic skew of -0.25
            // is applied.
            int need = style & ~typefaceStyle;

            textPaint.setFakeBoldText((need & Typeface.BOLD) != 0);
            textPaint.setTextSkewX((need & Typeface.ITALIC) != 0 ? -0.25f : 0);
        } else {
            textPaint.setFakeBoldText(false);
            textPaint.setTextSkewX(0);

            setSwitchTypeface(tf);
        }
    }

    /**
     * Apply the typeface to the Switch.
     *
     * @param tf The Typeface
     */
    public void setSwitchTypeface(Typeface tf) {
        // Compares by reference, so passing the current typeface does nothing; otherwise both
        // label layouts are dropped and remeasured.
        if (textPaint.getTypeface() != tf) {
            textPaint.setTypeface(tf);
            textOnLayout = textOffLayout = null;
            requestLayout();
            invalidate();
        }
    }

    /**
     * Get the text displayed when the button is in the checked state.
     */
    public CharSequence getTextOn() {
        return textOn;
    }

    /**
     * Set the text displayed when the button is in the checked state.
     */
    public void setTextOn(CharSequence textOn) {
        this.textOn = textOn;
        // Only the affected layout is cleared, and onMeasure rebuilds it on the next pass.
        textOnLayout = null;
        requestLayout();
    }

    /**
     * Get the text displayed when the button is not in the checked state.
     */
    public CharSequence getTextOff() {
        return textOff;
    }

    /**
     * Set the text displayed when the button is not in the checked state.
     */
    public void setTextOff(CharSequence textOff) {
        this.textOff = textOff;
        textOffLayout = null;
        requestLayout();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (textOnLayout == null) {
            textOnLayout = makeLayout(textOn);
        }

        if (textOffLayout == null) {
            textOffLayout = makeLayout(textOff);
        }

        final Rect padding = paddingRect;
        trackDrawable.getPadding(padding);

        // The track must hold both labels side by side with padding, while the thumb covers one of
        // them. Example: a widest label of 40, thumbTextPadding of 8 and track padding of 4 on
        // each side give max(switchMinWidth, 80 + 32 + 8) = 120, and a thumb 40 + 16 = 56 wide.
        final int maxTextWidth = Math.max(textOnLayout.getWidth(), textOffLayout.getWidth());
        final int switchWidth = Math.max(switchMinWidth,
                maxTextWidth * 2 + thumbTextPadding * 4 + padding.left + padding.right);
        // Height comes only from the track drawable's intrinsic height; the label height does not
        // affect it.
        final int switchHeight = trackDrawable.getIntrinsicHeight();

        thumbWidth = maxTextWidth + thumbTextPadding * 2;

        if (widthMode == MeasureSpec.AT_MOST) {
            widthSize = Math.min(widthSize, switchWidth);
        }

        if (heightMode == MeasureSpec.AT_MOST) {
            heightSize = Math.min(heightSize, switchHeight);
        }

        // Stored for onLayout, getThumbScrollRange and getCompoundPaddingRight, which all read
        // these fields rather than the measured size.
        this.switchWidth = switchWidth;
        this.switchHeight = switchHeight;

        // The superclass measures the button with its compound padding, which includes switchWidth
        // through getCompoundPaddingRight. The height is then raised to at least the track's
        // height if needed.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (getMeasuredHeight() < switchHeight) {
            setMeasuredDimension(getMeasuredWidth(), switchHeight);
        }
    }

    private Layout makeLayout(CharSequence text) {
        // The layout width is the text's desired width rounded up, so a label without line breaks
        // lays out on one line of exactly its own width.
        return new StaticLayout(text, textPaint,
                (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)),
                Layout.Alignment.ALIGN_NORMAL, 1.f, 0, true);
    }


    private boolean hitThumb(float x, float y) {
        // The thumb's box is widened by the touch slop on every side so that presses near it still
        // count. Its right edge adds the thumb drawable's left and right padding to thumbWidth.
        final int thumbPadding = touchSlop;

        thumbDrawable.getPadding(paddingRect);
        final int thumbTop = this.switchTop - thumbPadding;
        final int thumbLeft = this.switchLeft + (int) (thumbPosition + 0.5f) - thumbPadding;
        final int thumbRight = thumbWidth +
                thumbLeft + paddingRect.left + paddingRect.right + thumbPadding;
        final int thumbBottom = this.switchBottom + thumbPadding;
        return x > thumbLeft && x < thumbRight && y > thumbTop && y < thumbBottom;

    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Every event is recorded, including ones that never start a drag, so the velocity covers
        // the whole gesture.
        velocityTracker.addMovement(ev);

        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                final float x = ev.getX();
                final float y = ev.getY();
                // A press off the thumb, or on a disabled switch, leaves touchMode at 0. Either
                // way the event also reaches the superclass, so a plain tap still toggles like a
                // checkbox.
                if (isEnabled() && hitThumb(x, y)) {
                    touchMode = 1;
                    touchX = x;
                    touchY = y;
                }
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                switch (touchMode) {
                    case 0:
                        break;

                    case 1: {
                        final float x = ev.getX();
                        final float y = ev.getY();
                        // Movement past the slop on either axis turns the press into a drag. The
                        // parent is told not to intercept so an enclosing scroller cannot take the
                        // gesture, and returning true keeps the superclass from seeing the move.
                        if (Math.abs(x - touchX) > touchSlop || Math.abs(y - touchY) > touchSlop) {
                            touchMode = 2;
                            getParent().requestDisallowInterceptTouchEvent(true);
                            touchX = x;
                            touchY = y;
                            return true;
                        }
                        break;
                    }

                    case 2: {
                        final float x = ev.getX();
                        final int thumbScrollRange = getThumbScrollRange();
                        final float thumbScrollOffset = x - touchX;
                        // The position is clamped to the track. touchX advances only when the
                        // thumb actually moves, so after dragging past an end the finger must come
                        // back to where the thumb stopped before the thumb moves again.
                        float thumbPosition = Math.max(0, Math.min(this.thumbPosition + thumbScrollOffset, thumbScrollRange));

                        if (thumbPosition != this.thumbPosition) {
                            this.thumbPosition = thumbPosition;
                            touchX = x;
                            invalidate();
                        }
                        return true;
                    }
                }
                break;
            }

            case MotionEvent.ACTION_UP: {
                // A drag ends in stopDrag and is consumed. Any other release resets the mode,
                // clears the velocity and then reaches the superclass, which handles the tap.
                if (touchMode == 2) {
                    stopDrag(ev);
                    return true;
                }
                touchMode = 0;
                velocityTracker.clear();
                break;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (touchMode == 2) {
                    stopDrag(ev);
                    return true;
                }
                touchMode = 0;
                velocityTracker.clear();
                break;
            }
        }
        return super.onTouchEvent(ev);
    }

    private void cancelTouch(MotionEvent ev) {
        // Feeds the superclass a copy of the event marked ACTION_CANCEL. This clears its pressed
        // state without treating the drag's release as a click, which would toggle a second time.
        // The copy is recycled after use.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.onTouchEvent(cancel);
        cancel.recycle();
    }
    private void stopDrag(MotionEvent ev) {
        touchMode = 0;

        // Read before cancelTouch. Only a release on an enabled switch commits a new state; a
        // cancel snaps back to the current checked state.
        final boolean commitChange = ev.getAction() == MotionEvent.ACTION_UP && isEnabled();
        cancelTouch(ev);

        if (commitChange) {
            // A unit of 1000 gives pixels per second. A horizontal fling faster than the minimum
            // decides by direction alone, with rightward meaning checked; a slower release picks
            // the nearer end.
            velocityTracker.computeCurrentVelocity(1000);
            final float xVelocity = velocityTracker.getXVelocity();

            boolean newState;
            if (Math.abs(xVelocity) > minFlingVelocity) {
                newState = xVelocity > 0;
            } else {
                newState = getTargetCheckedState();
            }
            setCheckedState(newState);
        } else {
            setCheckedState(isChecked());
        }
    }

    private void setCheckedState(boolean checked) {
        setChecked(checked);
    }

    private boolean getTargetCheckedState() {
        // Uses integer half of the range: with a range of 56, a thumb at 28 or more counts as
        // checked. onDraw also calls this, so the label flips mid-drag as the thumb crosses the
        // middle.
        return thumbPosition >= (getThumbScrollRange() / 2);
    }

    /**
     * Sets the checked state of the switch and moves the thumb instantly to the
     * <code>checked</code> position.
     *
     * @param checked <code>true</code> to check the button,
     *                <code>false</code> to uncheck it.
     */
    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Snaps the thumb to an end without animation. Before the first measure switchWidth is 0,
        // so onLayout recomputes the position anyway.
        thumbPosition = checked ? getThumbScrollRange() : 0;
        invalidate();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Measurement may have changed the range, so the thumb is snapped to the checked end again
        // here.
        thumbPosition = isChecked() ? getThumbScrollRange() : 0;
        final int switchRight = getWidth() - getPaddingRight();
        // The track is right-aligned inside the right padding, and its left edge follows from the
        // measured switchWidth.
        final int switchLeft = switchRight - switchWidth;

        final int gravity = getGravity();
        final int switchTop;
        final int switchBottom;
        // Any gravity other than top, center-vertical or bottom falls through to top. Centered
        // example: padding of 10 at top and bottom, a height of 100 and a track of 40 give top (10
        // + 100 - 10) / 2 - 20 = 30 and bottom 70.
        switch (gravity & Gravity.VERTICAL_GRAVITY_MASK) {
            default:
            case Gravity.TOP:
                switchTop = getPaddingTop();

                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.CENTER_VERTICAL:
                switchTop = (getPaddingTop() + getHeight() - getPaddingBottom()) / 2 -
                        switchHeight / 2;

                switchBottom = switchTop + switchHeight;
                break;

            case Gravity.BOTTOM:
                switchBottom = getHeight() - getPaddingBottom();

                switchTop = switchBottom - switchHeight;
                break;
        }

        this.switchLeft = switchLeft;
        this.switchTop = switchTop;
        this.switchBottom = switchBottom;
        this.switchRight = switchRight;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        trackDrawable.setBounds(switchLeft, switchTop, switchRight, switchBottom);
        trackDrawable.draw(canvas);

        // save and restore bracket the clip and translate below, so later drawing on this canvas
        // is unaffected.
        canvas.save();

        trackDrawable.getPadding(paddingRect);
        int switchInnerLeft = switchLeft + paddingRect.left;
        int switchInnerTop = switchTop + paddingRect.top;
        int switchInnerRight = switchRight - paddingRect.right;
        int switchInnerBottom = switchBottom - paddingRect.bottom;
        // Clips horizontally to the track's inner area but keeps its full height, so the thumb
        // cannot paint over the track's side padding.
        canvas.clipRect(switchInnerLeft, switchTop, switchInnerRight, switchBottom);

        thumbDrawable.getPadding(paddingRect);
        final int thumbPos = (int) (thumbPosition + 0.5f);
        // The thumb's bounds extend past its content by the drawable's own padding on each side,
        // so its content region is thumbWidth wide starting at thumbPos.
        int thumbLeft = switchInnerLeft - paddingRect.left + thumbPos;
        int thumbRight = switchInnerLeft + thumbPos + thumbWidth + paddingRect.right;

        thumbDrawable.setBounds(thumbLeft, switchTop, thumbRight, switchBottom);
        thumbDrawable.draw(canvas);

        // When a text appearance supplied colors, the label color follows the view's current
        // drawable state, such as pressed or checked.
        if (textColors != null) {
            textPaint.setColor(textColors.getColorForState(getDrawableState(),
                    textColors.getDefaultColor()));
        }
        textPaint.drawableState = getDrawableState();

        final Layout switchText = getTargetCheckedState() ? textOnLayout : textOffLayout;
        // Centers the chosen label on the thumb horizontally and on the track's inner area
        // vertically.
        canvas.translate((thumbLeft + thumbRight) / 2 - switchText.getWidth() / 2,
                (switchInnerTop + switchInnerBottom) / 2 - switchText.getHeight() / 2);
        switchText.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getCompoundPaddingRight() {
        // Reserving switchWidth on the right keeps the button's own text from running under the
        // track; switchPadding is added only when that text is non-empty.
        int padding = super.getCompoundPaddingRight() + switchWidth;
        if (!TextUtils.isEmpty(getText())) {
            padding += switchPadding;
        }
        return padding;
    }

    private int getThumbScrollRange() {
        // Returns 0 while trackDrawable is still unset during construction.
        if (trackDrawable == null) {
            return 0;
        }
        trackDrawable.getPadding(paddingRect);
        // Travel is the track's inner width minus the thumb; with the example above that is 120 -
        // 56 - 4 - 4 = 56.
        return switchWidth - thumbWidth - paddingRect.left - paddingRect.right;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested so the checked state can be merged in.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        int[] myDrawableState = getDrawableState();

        // Set the state of the Drawable
        // Drawable may be null when checked state is set from XML, from super constructor
        if (thumbDrawable != null) thumbDrawable.setState(myDrawableState);
        if (trackDrawable != null) trackDrawable.setState(myDrawableState);

        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // Accepting the two drawables lets their own invalidation requests redraw this view.
        return super.verifyDrawable(who) || (who == thumbDrawable) || (who == trackDrawable);
    }

    private static final int[] CHECKED_STATE_SET = {
            android.R.attr.state_checked
    };

}
