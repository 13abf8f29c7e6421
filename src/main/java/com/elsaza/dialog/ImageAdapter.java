/*
 * Feeds a GridView with one tinted circle per palette entry and a checkmark on at most one cell.
 * The dialog sets the checkmark index, which triggers a redraw. It turns grid positions into
 * colors by calling setSelectedColor and then getSelectedColor. getView reuses recycled cells
 * through a tag that holds their image views.
 */
package com.elsaza.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

public class ImageAdapter extends BaseAdapter {
    private Context mContext;

    /**
     * -1 means no cell shows the checkmark, since no position is negative.
     */
    private int _checkMark = -1;

    /**
     * The last color set by setSelectedColor; 0 until the first call.
     */
    private int selectedColor = 0;

    public ImageAdapter(Context c) {
        mContext = c;
    }

    @Override
    public int getCount() {
        // One grid cell per palette color.
        return colorCircles.length;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }


    /**
     * 28 ARGB colors; grid position i shows colorCircles[i], and the dialog matches saved colors
     * against these exact values.
     */
    public Integer[] colorCircles = {
            Color.parseColor("#ffcccccc"),
            Color.parseColor("#FFFFFF"),
            Color.parseColor("#000000"),
            Color.parseColor("#616161"),
            Color.parseColor("#9e9e9e"),
            Color.parseColor("#F44336"),
            Color.parseColor("#D01716"),
            Color.parseColor("#E91E63"),
            Color.parseColor("#C2185B"),
            Color.parseColor("#FF4081"),
            Color.parseColor("#7B1FA2"),
            Color.parseColor("#E040FB"),
            Color.parseColor("#7E57C2"),
            Color.parseColor("#3F51B5"),
            Color.parseColor("#2196F3"),
            Color.parseColor("#03A9F4"),
            Color.parseColor("#0277BD"),
            Color.parseColor("#0091EA"),
            Color.parseColor("#00BCD4"),
            Color.parseColor("#607D8B"),
            Color.parseColor("#009688"),
            Color.parseColor("#4CAF50"),
            Color.parseColor("#0A8F08"),
            Color.parseColor("#8BC34A"),
            Color.parseColor("#EF6C00"),
            Color.parseColor("#f1c40f"),
            Color.parseColor("#795548"),
            Color.parseColor("#B00BEE")
    };

    /**
     * Caches a cell's two image views in its tag, so a recycled cell skips findViewById.
     */
    private class ViewHolder {
        public ImageView image, checkmark;

        public ViewHolder(ImageView image, ImageView checkmark) {
            this.image = image;
            this.checkmark = checkmark;
        }
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.bubble_color_dialog_colors_image_adapter, null);

            ImageView img = (ImageView) convertView .findViewById(R.id.imageview_color);
            ImageView check = (ImageView) convertView .findViewById(R.id.imageview_selected);

            viewHolder = new ViewHolder(img, check);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Visibility is set in both branches because a recycled cell may still carry its previous
        // checkmark state.
        if (position == _checkMark) {
            viewHolder.checkmark.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkmark.setVisibility(View.GONE);
        }

        viewHolder.image.setImageResource(R.drawable.circle);
        viewHolder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // The circle drawable's pixels are multiplied by the palette color to tint it.
        viewHolder.image.setColorFilter(colorCircles[position], PorterDuff.Mode.MULTIPLY);

        return convertView;
    }

    public void setCheckmark(int position) {
        _checkMark = position;
        // Invalidating makes the grid rebuild its cells, so getView applies the new checkmark
        // position.
        notifyDataSetInvalidated();
    }

    public void setSelectedColor(int position)
    {
        // A position outside 0 to 27 throws ArrayIndexOutOfBoundsException.
        selectedColor = colorCircles[position];
    }
}
