/*
 * Tests the floating input box. The default box must show the configured button label, hint and
 * starting text, submit the typed text when send is clicked, and call onCancel when the dialog is
 * cancelled. openInputBox must show the exact view it was given.
 */
package com.gardavex.oxeplayer.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.gardavex.oxeplayer.R;
import com.gardavex.oxeplayer.edit.callback.DefaultEditorCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FloatingInputBoxDialogTest {
    private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();
    private final List<String> mCalls = new ArrayList<>();
    private final DefaultEditorCallback mCallback = new DefaultEditorCallback() {
        @Override
        public void onSubmit(String msg) {
            mCalls.add("submit:" + msg);
        }

        @Override
        public void onCancel() {
            mCalls.add("cancel");
        }
    };

    @Test
    public void defaultBoxShowsConfigAndSendSubmitsTypedText() {
        // The assertions show that "Go" becomes the send label, "say" the hint and "hi" the
        // starting text; the null and "T" arguments are not checked here.
        FloatingInputBoxDialog.openDefaultInputBox(mActivity, new DefaultUiConfig(null, "T", "Go", "say"), "hi", mCallback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.et_write);
        TextView send = dialog.findViewById(R.id.tv_send);
        assertEquals("say", edit.getHint().toString());
        assertEquals("hi", edit.getText().toString());
        assertEquals("Go", send.getText().toString());
        edit.setText("hello");
        send.performClick();
        // Runs the queued main-thread work so that dismissal and the callback have happened before
        // the checks.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
        assertEquals(List.of("submit:hello"), mCalls);
    }

    @Test
    public void cancellingDefaultBoxCallsOnCancel() {
        FloatingInputBoxDialog.openDefaultInputBox(mActivity, mCallback);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Without a config the send button shows the default label "发送".
        assertEquals("发送", ((TextView) dialog.findViewById(R.id.tv_send)).getText().toString());
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        // Cancelling reports onCancel only, with no submit.
        assertEquals(List.of("cancel"), mCalls);
    }

    @Test
    public void customBoxShowsGivenView() {
        TextView view = new TextView(mActivity);
        view.setId(42);
        FloatingInputBoxDialog.openInputBox(mActivity, view);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The same view instance is placed in the dialog, not a copy.
        assertSame(view, dialog.findViewById(42));
    }
}
