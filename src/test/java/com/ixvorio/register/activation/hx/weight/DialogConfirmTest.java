/*
 * Checks both shapes of DialogConfirm: two buttons when show gets two callbacks, or a single known
 * button when it gets one. Every click appends to one list, so the final list proves which
 * callback each button runs and in what order.
 */
package com.ixvorio.register.activation.hx.weight;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.ixvorio.register.activation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The confirm dialog with two buttons (sure / close) or one (known). */
@RunWith(RobolectricTestRunner.class)
public class DialogConfirmTest {

    @Test
    public void twoButtonsAndOneButton() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        final List<String> clicks = new ArrayList<>();

        DialogConfirm two = new DialogConfirm(activity);
        two.setTitle("提示");
        two.setContent("确定提交吗？");
        two.setNegativeButton("提交");
        // Hides the known button, leaving only the positive and negative buttons.
        two.setHideKnownButton(true);
        // Trace of the clicks below: tapping negativeButton records "sure", then positiveButton
        // records "close". So the second runnable runs on the negative button and the first on the
        // positive one.
        two.show(() -> clicks.add("close"), () -> clicks.add("sure"));
        assertEquals("确定提交吗？", ((TextView) two.findViewById(R.id.message)).getText().toString());
        assertEquals("提交", ((TextView) two.findViewById(R.id.negativeButton)).getText().toString());
        assertEquals(View.GONE, two.findViewById(R.id.knownButton).getVisibility());
        assertEquals(View.VISIBLE, two.findViewById(R.id.positiveButton).getVisibility());
        two.findViewById(R.id.negativeButton).performClick();
        assertFalse(two.isShowing());
        // Showing again with no arguments keeps the listeners from the earlier call, because the
        // later positive click still records.
        two.show();
        two.findViewById(R.id.positiveButton).performClick();
        assertEquals("[sure, close]", clicks.toString());

        DialogConfirm one = new DialogConfirm(activity);
        one.setContent("上传成功");
        // The one-callback show hides the negative button and shows the known one without any call
        // to setHideKnownButton.
        one.show(() -> clicks.add("known"));
        assertTrue(one.isShowing());
        assertEquals(View.GONE, one.findViewById(R.id.negativeButton).getVisibility());
        assertEquals(View.VISIBLE, one.findViewById(R.id.knownButton).getVisibility());
        // Tapping known both dismisses the dialog and runs its callback.
        one.findViewById(R.id.knownButton).performClick();
        assertFalse(one.isShowing());
        assertEquals("[sure, close, known]", clicks.toString());
    }
}
