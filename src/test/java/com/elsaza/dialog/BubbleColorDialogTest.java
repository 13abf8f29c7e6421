/*
 * Drives the bubble colour dialog through its buttons and grid. Confirming must report one
 * BubbleColors with the picked colours. Reset followed by confirm must report the defaults object
 * itself. Cancelling must report nothing and close the dialog.
 */
package com.elsaza.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.widget.GridView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BubbleColorDialogTest {
    private static final int RED = Color.parseColor("#F44336");
    private static final int PINK = Color.parseColor("#E91E63");

    private final BubbleColors start = new BubbleColors(Color.WHITE, Color.BLACK, Color.BLACK, Color.WHITE);
    private final BubbleColors defaults = new BubbleColors(Color.parseColor("#2196F3"), Color.parseColor("#ffcccccc"),
            Color.WHITE, Color.BLACK);
    /**
     * Every result the dialog reports through its callback.
     */
    private final List<BubbleColors> results = new ArrayList<>();
    private BubbleColorDialog dialog;

    @Before
    public void showDialog() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new BubbleColorDialog(activity, start, defaults, results::add);
        dialog.show();
    }

    private void click(int id) {
        dialog.findViewById(id).performClick();
    }

    private void pick(int color) {
        // Looks up the colour's index in a fresh adapter's colorCircles and clicks that grid
        // position, with no view and an id of 0.
        int position = Arrays.asList(new ImageAdapter(dialog.getContext()).colorCircles).indexOf(color);
        ((GridView) dialog.findViewById(R.id.gridview)).performItemClick(null, position, 0);
    }

    @Test
    public void confirmReportsThePickedColours() {
        // A target button is chosen first and the next pick colours it: here the sent font becomes
        // pink and the received bubble red.
        click(R.id.sentFontBtn);
        pick(PINK);
        click(R.id.receivedBubbleBtn);
        pick(RED);
        click(R.id.btn_yes);

        assertEquals(1, results.size());
        BubbleColors colors = results.get(0);
        assertFalse(colors.getIsDefault());
        assertEquals(RED, colors.getReceivedBubbleColor());
        assertEquals(PINK, colors.getSentFontColor());
        // Entries never picked keep the colours passed in as start.
        assertEquals(Color.WHITE, colors.getSentBubbleColor());
        assertEquals(Color.WHITE, colors.getReceivedFontColor());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void resetReportsTheDefaultsAndCancelReportsNothing() {
        pick(RED);
        click(R.id.btn_default);
        click(R.id.btn_yes);
        assertEquals(1, results.size());
        // Reset reports the very defaults instance, marked as default, even though a colour was
        // picked before it.
        assertSame(defaults, results.get(0));
        assertTrue(defaults.getIsDefault());

        // A second dialog is shown for the cancel case; results still holds the first report, so
        // its size must stay 1.
        showDialog();
        pick(RED);
        click(R.id.btn_no);
        assertEquals(1, results.size());
        assertFalse(dialog.isShowing());
    }
}
