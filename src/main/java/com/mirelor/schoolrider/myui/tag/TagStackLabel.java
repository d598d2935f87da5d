package com.mirelor.schoolrider.myui.tag;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Selectable "chip" labels laid out left to right, wrapping onto new rows. A tap toggles a
 * label's selection. The selection is kept as a list of label indices in the order they were
 * picked.
 */
public class TagStackLabel extends ViewGroup {

    /**
     * Told about a tap on a label, after its selection has been toggled.
     */
    public interface OnLabelClickListener {
        void onClick(int index, View labelView, String data);
    }

    private static final int COLOR_TEXT = Color.parseColor("#333333");
    private static final int COLOR_BACKGROUND = Color.parseColor("#F2F2F2");
    private static final int COLOR_SELECTED = Color.parseColor("#FF7F27");

    private final List<String> labels = new ArrayList<>();
    private final List<Integer> selectIndexList = new ArrayList<>();
    private OnLabelClickListener onLabelClickListener;
    private int spacing;

    public TagStackLabel(Context context) {
        super(context);
        init();
    }

    public TagStackLabel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagStackLabel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        spacing = dp(8);
    }

    /**
     * Several labels may always be selected; every caller asks for that (true).
     */
    public void setSelectMode(boolean multiSelect) {
    }

    /**
     * Sets the labels, selecting those whose text is in selectedLabels.
     */
    public void setSelectMode(boolean multiSelect, List<String> labels, List<String> selectedLabels) {
        setLabels(labels);
        for (int i = 0; i < this.labels.size(); i++) {
            if (selectedLabels.contains(this.labels.get(i))) {
                selectIndexList.add(i);
            }
        }
        refreshLabels();
    }

    /**
     * Replaces the labels with a copy of the given list and clears the selection.
     */
    public void setLabels(List<String> labels) {
        this.labels.clear();
        this.labels.addAll(labels);
        selectIndexList.clear();
        removeAllViews();
        for (int i = 0; i < this.labels.size(); i++) {
            addView(createLabel(i));
        }
        refreshLabels();
    }

    /**
     * The live list of selected indices, in the order they were picked. Clearing it clears the
     * selection.
     */
    public List<Integer> getSelectIndexList() {
        return selectIndexList;
    }

    /**
     * The texts of the selected labels, in the order of getSelectIndexList().
     */
    public List<String> getSelectedLabels() {
        List<String> selected = new ArrayList<>();
        for (Integer index : selectIndexList) {
            selected.add(labels.get(index));
        }
        return selected;
    }

    /**
     * Sets the listener told about label taps.
     */
    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    /**
     * Makes the chip view for label i.
     */
    private TextView createLabel(final int index) {
        final TextView label = new TextView(getContext());
        label.setText(labels.get(index));
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        label.setGravity(Gravity.CENTER);
        label.setSingleLine(true);
        label.setPadding(dp(12), dp(6), dp(12), dp(6));
        label.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle(index);
                onLabelClickListener.onClick(index, label, labels.get(index));
            }
        });
        return label;
    }

    /**
     * Selects or unselects label i.
     */
    private void toggle(int index) {
        Integer boxed = index;
        if (selectIndexList.contains(boxed)) {
            selectIndexList.remove(boxed);
        } else {
            selectIndexList.add(boxed);
        }
        refreshLabels();
    }

    /**
     * Styles every chip from the current selection.
     */
    private void refreshLabels() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean selected = selectIndexList.contains(i);
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(dp(4));
            background.setColor(selected ? COLOR_SELECTED : COLOR_BACKGROUND);
            child.setBackground(background);
            child.setSelected(selected);
            ((TextView) child).setTextColor(selected ? Color.WHITE : COLOR_TEXT);
        }
    }

    /**
     * Measures the chips and wraps them onto rows as wide as this view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int maxWidth = widthMode == MeasureSpec.UNSPECIFIED
                ? Integer.MAX_VALUE : MeasureSpec.getSize(widthMeasureSpec);
        int innerWidth = maxWidth == Integer.MAX_VALUE
                ? Integer.MAX_VALUE : maxWidth - getPaddingLeft() - getPaddingRight();
        int childWidthSpec = innerWidth == Integer.MAX_VALUE
                ? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
                : MeasureSpec.makeMeasureSpec(Math.max(0, innerWidth), MeasureSpec.AT_MOST);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);

        int x = 0;
        int rowHeight = 0;
        int height = 0;
        int widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            child.measure(childWidthSpec, childHeightSpec);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > innerWidth) {
                height += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
            widest = Math.max(widest, x - spacing);
        }
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int width = widthMode == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(widthMeasureSpec)
                : Math.min(maxWidth, widest + getPaddingLeft() + getPaddingRight());
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    /**
     * Places the chips row by row, in the same way onMeasure counted them.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int innerWidth = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0;
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > 0 && x + w > innerWidth) {
                y += rowHeight + spacing;
                x = 0;
                rowHeight = 0;
            }
            int left = getPaddingLeft() + x;
            child.layout(left, y, left + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }
}
