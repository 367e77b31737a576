// Stand-in for flexbox's FlexboxLayout (the served flexbox needs androidx). A plain single-line flex layout on top
// of LinearLayout: the direction is the orientation, justify-content and align-items become the gravity, a child's
// flex-grow is its weight and its align-self its gravity. Lines do not wrap.
package com.google.android.flexbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public class FlexboxLayout extends LinearLayout {

    private static final int ALIGN_FLEX_START = 0;
    private static final int ALIGN_FLEX_END = 1;
    private static final int ALIGN_CENTER = 2;

    private int flexDirection = FlexDirection.ROW;
    private int flexWrap = FlexWrap.NOWRAP;
    private int justifyContent = JustifyContent.FLEX_START;
    private int alignItems = 4;

    public FlexboxLayout(Context context) {
        super(context);
        applyFlex();
    }

    public FlexboxLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFlex();
    }

    public FlexboxLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFlex();
    }

    public void setFlexDirection(int flexDirection) {
        this.flexDirection = flexDirection;
        applyFlex();
    }

    public void setFlexWrap(int flexWrap) {
        // The wrap value is only stored, and lines never wrap; the library wraps children onto new
        // lines.
        this.flexWrap = flexWrap;
    }

    public int getJustifyContent() {
        return justifyContent;
    }

    public void setJustifyContent(int justifyContent) {
        this.justifyContent = justifyContent;
        applyFlex();
    }

    public void setAlignItems(int alignItems) {
        this.alignItems = alignItems;
        applyFlex();
    }

    private void applyFlex() {
        // The reverse directions only set the orientation, so children keep their order; the
        // library reverses it.
        boolean row = flexDirection == FlexDirection.ROW || flexDirection == FlexDirection.ROW_REVERSE;
        setOrientation(row ? HORIZONTAL : VERTICAL);
        int main;
        switch (justifyContent) {
            case JustifyContent.FLEX_END:
                main = row ? Gravity.END : Gravity.BOTTOM;
                break;
            case JustifyContent.CENTER:
            // Space-around and space-evenly just centre the children, and space-between packs them
            // at the start; the library spreads the free space between them.
            case JustifyContent.SPACE_AROUND:
            case JustifyContent.SPACE_EVENLY:
                main = row ? Gravity.CENTER_HORIZONTAL : Gravity.CENTER_VERTICAL;
                break;
            default:
                main = row ? Gravity.START : Gravity.TOP;
                break;
        }
        setGravity(main | crossGravity(alignItems, row));
    }

    private static int crossGravity(int align, boolean row) {
        // Only flex-end and center are told apart here; any other value, the default 4 included,
        // puts children at the cross start.
        switch (align) {
            case ALIGN_FLEX_END:
                return row ? Gravity.BOTTOM : Gravity.END;
            case ALIGN_CENTER:
                return row ? Gravity.CENTER_VERTICAL : Gravity.CENTER_HORIZONTAL;
            default:
                return row ? Gravity.TOP : Gravity.START;
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new LayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    public static class LayoutParams extends LinearLayout.LayoutParams {

        private float flexGrow;
        private int alignSelf = -1;

        public LayoutParams(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public void setFlexGrow(float flexGrow) {
            this.flexGrow = flexGrow;
            this.weight = flexGrow;
        }

        /**
         * -1 (auto) follows the layout's align-items.
         */
        public void setAlignSelf(int alignSelf) {
            this.alignSelf = alignSelf;
            if (alignSelf == ALIGN_FLEX_START) {
                gravity = Gravity.TOP | Gravity.START;
            } else if (alignSelf == ALIGN_FLEX_END) {
                gravity = Gravity.BOTTOM | Gravity.END;
            } else if (alignSelf == ALIGN_CENTER) {
                gravity = Gravity.CENTER;
            } else {
                gravity = -1;
            }
        }
    }
}
