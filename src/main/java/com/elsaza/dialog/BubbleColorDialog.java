/*
 * Shows a dialog where the user picks four chat colors (sent and received bubble backgrounds, and
 * sent and received text) from a palette grid, with a live preview of two bubbles. Four target
 * buttons decide which of the four colors the grid edits, and exactly one of the receivedOn,
 * receivedFontOn, sentOn and sentFontOn flags is true at a time. onCreate matches the starting and
 * default colors against the ImageAdapter palette to find their grid positions, paints the preview
 * and wires every listener, so onClick and grid taps only work after it has run. Grid taps update
 * the preview and the stored color for the active target, and the reset button restores all four
 * defaults. Confirm hands a BubbleColors to the OnFinished callback and then dismisses.
 */
package com.elsaza.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class BubbleColorDialog extends Dialog implements
        android.view.View.OnClickListener {

    /**
     * Assigned in onCreate, which also attaches every click listener that reads it.
     */
    private ImageAdapter imageAdapter;
    /**
     * Colors shown when the dialog opens; only onCreate reads them.
     */
    private BubbleColors startColors;
    /**
     * Reference colors for the reset button and the confirm check; when the chosen colors equal
     * them, this same instance is flagged and passed back.
     */
    private BubbleColors defaultColors;
    private OnFinished onFinished;

    /**
     * Grid index of each target's current color, which becomes the checkmark again when its target
     * button is tapped; each stays 0 if its starting color is not in the palette.
     */
    private int receivedPosition = 0;
    private int receivedFontPosition = 0;
    private int sentPosition = 0;
    private int sentFontPosition = 0;

    /**
     * Grid index of each default color, found in onCreate by matching defaultColors against the
     * palette; 0 if no entry matches.
     */
    private int receivedDefaultPosition = 0;
    private int receivedFontDefaultPosition = 0;
    private int sentDefaultPosition = 0;
    private int sentFontDefaultPosition = 0;

    /**
     * The chosen colors as ARGB ints; confirm compares and returns these, not the positions.
     */
    private int receivedBubbleColor = 0;
    private int sentFontColor = 0;
    private int receivedFontColor = 0;
    private int sentBubbleColor = 0;

    /**
     * Selects which target the grid edits; the received bubble starts active, in step with the
     * checkmark that onCreate's last palette loop leaves.
     */
    private boolean receivedOn = true;
    private boolean receivedFontOn = false;
    private boolean sentOn = false;
    private boolean sentFontOn = false;

    public Dialog d;
    private Button yes, no, resetButton, receivedBubble, sentBubble, sentFont, receivedFont;
    private Activity activity;

    /**
     * Only stores the arguments; views are looked up later, after onCreate has set the content
     * view.
     */
    public BubbleColorDialog(Activity a, BubbleColors startColors, BubbleColors defaultColors, OnFinished onFinished) {
        super(a, R.style.custom_dialog);
        this.activity = a;
        this.startColors = startColors;
        this.defaultColors = defaultColors;
        this.onFinished = onFinished;
    }

    /**
     * Dispatches on the clicked view's id across the confirm, cancel and reset buttons and the
     * four target buttons.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_yes) {
            // Colors are compared as exact ints, alpha included, so all four must equal the
            // defaults for the default instance to be reused.
            if(sentBubbleColor == defaultColors.getSentBubbleColor() && receivedBubbleColor == defaultColors.getReceivedBubbleColor() && sentFontColor == defaultColors.getSentFontColor() && receivedFontColor == defaultColors.getReceivedFontColor())
            {
                // The caller's own defaultColors object is flagged and passed back, not a new
                // object.
                defaultColors.setIsDefault(true);
                onFinished.finished(defaultColors);
            } else
            {
                // Constructor order is sent bubble, received bubble, sent font, received font.
                BubbleColors colors = new BubbleColors(sentBubbleColor, receivedBubbleColor, sentFontColor, receivedFontColor);
                colors.setIsDefault(false);
                onFinished.finished(colors);
            }
            // Dismissal comes after the callback, so the callback runs while the dialog is still
            // showing.
            dismiss();
        } else if (v.getId() == R.id.btn_no) {
            // Cancel dismisses without calling onFinished, so no choice is reported.
            dismiss();
        } else if (v.getId() == R.id.btn_default) {

            // Only the active target's checkmark moves, since the four targets share one grid and
            // one checkmark.
            if(receivedOn){
                imageAdapter.setCheckmark(receivedDefaultPosition);
            } else if(receivedFontOn){
                imageAdapter.setCheckmark(receivedFontDefaultPosition);
            } else if(sentOn){
                imageAdapter.setCheckmark(sentDefaultPosition);
            } else if(sentFontOn){
                imageAdapter.setCheckmark(sentFontDefaultPosition);
            }

            // All four targets are reset, each by loading its default position into the adapter
            // and reading the color back; afterwards the adapter's selected color is the sent font
            // default.
            LinearLayout bubbleLeftLayout = (LinearLayout) findViewById(R.id.BubbleLeft);
            imageAdapter.setSelectedColor(receivedDefaultPosition);
            // MULTIPLY tints the bubble background by multiplying its pixels with the chosen
            // color.
            bubbleLeftLayout.getBackground().setColorFilter(imageAdapter.getSelectedColor(), PorterDuff.Mode.MULTIPLY);
            receivedPosition = receivedDefaultPosition;
            receivedBubbleColor = imageAdapter.getSelectedColor();

            TextView receivedText = (TextView) findViewById(R.id.TextReceived);
            imageAdapter.setSelectedColor(receivedFontDefaultPosition);
            receivedText.setTextColor(imageAdapter.getSelectedColor());
            receivedFontPosition = receivedFontDefaultPosition;
            receivedFontColor = imageAdapter.getSelectedColor();

            LinearLayout bubbleRightLayout = (LinearLayout) findViewById(R.id.BubbleRight);
            imageAdapter.setSelectedColor(sentDefaultPosition);
            bubbleRightLayout.getBackground().setColorFilter(imageAdapter.getSelectedColor(), PorterDuff.Mode.MULTIPLY);
            sentPosition = sentDefaultPosition;
            sentBubbleColor = imageAdapter.getSelectedColor();

            TextView sentText = (TextView) findViewById(R.id.TextSent);
            imageAdapter.setSelectedColor(sentFontDefaultPosition);
            sentText.setTextColor(imageAdapter.getSelectedColor());
            sentFontPosition = sentFontDefaultPosition;
            sentFontColor = imageAdapter.getSelectedColor();

        } else if (v.getId() == R.id.receivedBubbleBtn) {
            ((Button)findViewById(R.id.receivedBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_green_500));
            ((Button)findViewById(R.id.receivedFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.sentBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.sentFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            // After the label colors mark this target as active, the flags are set so that only
            // this one is true.
            receivedOn = true;
            receivedFontOn = false;
            sentOn = false;
            sentFontOn = false;

            // Moves the grid checkmark to this target's stored position without changing any
            // color.
            imageAdapter.setCheckmark(receivedPosition);
        } else if (v.getId() == R.id.receivedFontBtn) {
            ((Button)findViewById(R.id.receivedBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.receivedFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_green_500));
            ((Button)findViewById(R.id.sentBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.sentFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            receivedOn = false;
            receivedFontOn = true;
            sentOn = false;
            sentFontOn = false;

            imageAdapter.setCheckmark(receivedFontPosition);
        } else if (v.getId() == R.id.sentBubbleBtn) {
            ((Button)findViewById(R.id.receivedBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.receivedFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.sentBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_green_500));
            ((Button)findViewById(R.id.sentFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            receivedOn = false;
            receivedFontOn = false;
            sentOn = true;
            sentFontOn = false;

            imageAdapter.setCheckmark(sentPosition);
        } else if (v.getId() == R.id.sentFontBtn) {
            ((Button)findViewById(R.id.receivedBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.receivedFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.sentBubbleBtn)).setTextColor(activity.getResources().getColor(R.color.md_black));
            ((Button)findViewById(R.id.sentFontBtn)).setTextColor(activity.getResources().getColor(R.color.md_green_500));
            receivedOn = false;
            receivedFontOn = false;
            sentOn = false;
            sentFontOn = true;

            imageAdapter.setCheckmark(sentFontPosition);
        }

    }

    /**
     * Order matters here: content view, adapter, layout tweak, four palette lookups, then
     * listeners.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(activity.getResources().getString(R.string.bubble_color_dialog_title));
        // Every findViewById below depends on this layout having been set first.
        setContentView(R.layout.bubble_color_dialog);
        GridView gridview = (GridView) findViewById(R.id.gridview);

        final ImageAdapter adapter = new ImageAdapter(activity);
        gridview.setAdapter(adapter);
        // The field serves onClick; the final local is what the grid listener captures.
        this.imageAdapter = adapter;

        // Before Lollipop the preview needs extra side margins
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            LinearLayout previewBubbles = (LinearLayout) findViewById(R.id.preview);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) previewBubbles.getLayoutParams();

            // setMargins takes pixels, so these margins do not scale with screen density.
            params.setMargins(48,5,48,0);
            previewBubbles.setLayoutParams(params);
        }

        LinearLayout bubbleRightLayout = (LinearLayout) findViewById(R.id.BubbleRight);
        // Each loop scans the palette for the starting color, moving the checkmark there, and for
        // the default color; on several matches the last index wins, and on none the position
        // stays 0.
        for(int i=0;i<adapter.colorCircles.length;i++)
        {
            if (startColors.getSentBubbleColor() == adapter.colorCircles[i]) {
                sentPosition = i;
                adapter.setCheckmark(sentPosition);
            }
            // For example, if the default sent bubble color equals colorCircles[14],
            // sentDefaultPosition becomes 14.
            if(defaultColors.getSentBubbleColor() == adapter.colorCircles[i])
                sentDefaultPosition = i;
        }
        // The preview uses the starting color itself, even when it is not in the palette.
        bubbleRightLayout.getBackground().setColorFilter(startColors.getSentBubbleColor(), PorterDuff.Mode.MULTIPLY);
        sentBubbleColor = startColors.getSentBubbleColor();

        for(int i=0;i<adapter.colorCircles.length;i++)
        {
            if (startColors.getReceivedFontColor() == adapter.colorCircles[i]) {
                receivedFontPosition = i;
                adapter.setCheckmark(receivedFontPosition);
            }

            if(defaultColors.getReceivedFontColor() == adapter.colorCircles[i])
                receivedFontDefaultPosition = i;
        }
        TextView receivedText = (TextView) findViewById(R.id.TextReceived);
        receivedText.setTextColor(startColors.getReceivedFontColor());
        receivedFontColor = startColors.getReceivedFontColor();

        TextView sentText = (TextView) findViewById(R.id.TextSent);
        for(int i=0;i<adapter.colorCircles.length;i++)
        {
            if (startColors.getSentFontColor() == adapter.colorCircles[i]) {
                sentFontPosition = i;
                adapter.setCheckmark(sentFontPosition);
            }
            if(defaultColors.getSentFontColor() == adapter.colorCircles[i])
                sentFontDefaultPosition = i;
        }
        sentText.setTextColor(startColors.getSentFontColor());
        sentFontColor = startColors.getSentFontColor();

        // This loop runs last, so its setCheckmark call is the one left visible, matching
        // receivedOn starting true.
        LinearLayout bubbleLeftLayout = (LinearLayout) findViewById(R.id.BubbleLeft);
        for(int i=0;i<adapter.colorCircles.length;i++)
        {
            if (startColors.getReceivedBubbleColor() == adapter.colorCircles[i]) {
                receivedPosition = i;
                adapter.setCheckmark(receivedPosition);
            }
            if(defaultColors.getReceivedBubbleColor() == adapter.colorCircles[i])
                receivedDefaultPosition = i;
        }
        bubbleLeftLayout.getBackground().setColorFilter(startColors.getReceivedBubbleColor(), PorterDuff.Mode.MULTIPLY);
        receivedBubbleColor = startColors.getReceivedBubbleColor();

        // A tap applies to whichever target flag is set: the checkmark moves, and the adapter
        // turns the position into a color that is previewed and stored with its position.
        gridview.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position,
                                    long id) {

                adapter.setCheckmark(position);
                if(receivedOn) {
                    LinearLayout bubbleLeftLayout = (LinearLayout) findViewById(R.id.BubbleLeft);
                    // setSelectedColor must come before getSelectedColor, which otherwise returns
                    // the previous selection.
                    adapter.setSelectedColor(position);
                    bubbleLeftLayout.getBackground().setColorFilter(adapter.getSelectedColor(), PorterDuff.Mode.MULTIPLY);
                    receivedPosition = position;
                    receivedBubbleColor = adapter.getSelectedColor();
                } else if (receivedFontOn) {
                    TextView receivedText = (TextView) findViewById(R.id.TextReceived);
                    adapter.setSelectedColor(position);
                    receivedText.setTextColor(adapter.getSelectedColor());
                    receivedFontPosition = position;
                    receivedFontColor = adapter.getSelectedColor();
                } else if (sentOn) {
                    LinearLayout bubbleRightLayout = (LinearLayout) findViewById(R.id.BubbleRight);
                    adapter.setSelectedColor(position);
                    bubbleRightLayout.getBackground().setColorFilter(adapter.getSelectedColor(), PorterDuff.Mode.MULTIPLY);
                    sentPosition = position;
                    sentBubbleColor = adapter.getSelectedColor();
                } else if (sentFontOn) {
                    TextView sentText = (TextView) findViewById(R.id.TextSent);
                    adapter.setSelectedColor(position);
                    sentText.setTextColor(adapter.getSelectedColor());
                    sentFontPosition = position;
                    sentFontColor = adapter.getSelectedColor();
                }
            }
        });

        // The same condensed font is applied to all seven buttons below.
        Typeface tf = Typeface.createFromAsset(activity.getAssets(),"fonts/RobotoCondensed-Regular.ttf");

        yes = (Button) findViewById(R.id.btn_yes);
        yes.setTypeface(tf);
        no = (Button) findViewById(R.id.btn_no);
        no.setTypeface(tf);
        resetButton = (Button) findViewById(R.id.btn_default);
        resetButton.setTypeface(tf);
        receivedBubble = (Button) findViewById(R.id.receivedBubbleBtn);
        receivedBubble.setTypeface(tf);
        sentBubble = (Button) findViewById(R.id.sentBubbleBtn);
        sentBubble.setTypeface(tf);
        sentFont = (Button) findViewById(R.id.sentFontBtn);
        sentFont.setTypeface(tf);
        receivedFont = (Button) findViewById(R.id.receivedFontBtn);
        receivedFont.setTypeface(tf);

        // All seven buttons share this dialog as listener, and onClick tells them apart by view
        // id.
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        resetButton.setOnClickListener(this);
        receivedBubble.setOnClickListener(this);
        receivedFont.setOnClickListener(this);
        sentBubble.setOnClickListener(this);
        sentFont.setOnClickListener(this);
    }
}
