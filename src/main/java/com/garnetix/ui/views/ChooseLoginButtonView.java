/*
 * Builds one clickable horizontal row, with an icon on the left and a text label, used as a list
 * item view. setText and setImageIcon only store values, and creatView reads them once when it
 * builds the children. They must therefore be called first, and later calls do not change the
 * shown views. Sizes come from named dimension resources: the row height, the side margin that
 * also becomes the icon size, and the icon's own margins and padding.
 */
package com.garnetix.ui.views;

import app.core.SdkCore;
import app.ui.widget.ListItemView;
import app.auth.ResourceUtil;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ChooseLoginButtonView extends LinearLayout implements ListItemView {

    public CharSequence text;
    public Drawable imageIcon;

    public Context context;

    public ChooseLoginButtonView(Context context) {
        super(context);

        this.context = context;
    }

    @Override
    public void creatView() {

        // Style first, then the icon before the text, so in this horizontal row the icon sits on
        // the left.
        applyDefaultStyle();
        Resources resources = getResources();
        // setupLayoutParams returns the side margin, which addIconView reuses as the icon's width
        // and height.
        addIconView(resources, setupLayoutParams(resources));
        addView(createTextView());
    }

    /*
     * Returns the side margin, which is also used as the icon size.
     */
    public final float setupLayoutParams(Resources resources) {
        float heightDimension = resources.getDimension(ResourceUtil.getDimenId(context, "garnetix_layout_value_40"));
        float leftRightMargin = resources.getDimension(ResourceUtil.getDimenId(SdkCore.getInstance().getContext(), "garnetix_layout_value_45"));
        int height = (int) heightDimension;
        // FILL_PARENT equals MATCH_PARENT, so the row spans its parent's width.
        LayoutParams lp = new LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, height);
        lp.leftMargin = lp.rightMargin = (int) leftRightMargin;
        // Top and bottom margins are a third of the row height, rounded down; e.g. a 61 px row
        // gets 20 px above and below.
        lp.topMargin = lp.bottomMargin = (height / 3);
        setLayoutParams(lp);
        return leftRightMargin;
    }

    public final void applyDefaultStyle() {
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundResource(ResourceUtil.getDrawableId(SdkCore.getInstance().getContext(), "garnetix_choose_login_bg_select"));
        setClickable(true);
        setPadding(0, 0, 0, 0);
        setGravity(Gravity.CENTER_VERTICAL);
    }

    public final TextView createTextView() {

        TextView textView = new TextView(context);
        textView.setText(text);
        // Set in sp, so the label follows the user's font size setting.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(context.getResources().getColor(
                android.R.color.black));
        return textView;
    }

    /*
     * Adds a square icon whose side is the given size.
     */
    public final void addIconView(Resources resources, float sideMargin) {
        ImageView iconView = new ImageView(context);
        float distanceMarginToIcon = resources.getDimension(ResourceUtil.getDimenId(context, "garnetix_layout_value_20"));
        // The int cast drops the fraction of the dimension; e.g. 22.5 px gives a 22 px square.
        int widthAndHeight = (int) sideMargin;
        LayoutParams lp = new LayoutParams(widthAndHeight, widthAndHeight);
        lp.leftMargin = lp.rightMargin = (int) distanceMarginToIcon;
        iconView.setLayoutParams(lp);
        iconView.setImageDrawable(imageIcon);
        // Padding on all sides shrinks the drawable inside the square, and FIT_CENTER keeps its
        // aspect ratio.
        int padding = (int) resources.getDimension(ResourceUtil.getDimenId(context, "garnetix_layout_value_8"));
        iconView.setPadding(padding, padding, padding, padding);
        iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(iconView);
    }

    /**
     * The view itself is the list item.
     */
    @Override
    public View getView() {
        return this;
    }

    /**
     * Stored only; takes effect at the next creatView.
     */
    @Override
    public void setImageIcon(Drawable drawable) {
        imageIcon = drawable;

    }

    @Override
    public void setText(CharSequence text) {
        this.text = text;

    }

}
