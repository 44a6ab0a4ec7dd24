/*
 * With no consent stored, each launch here shows the privacy dialog; the tests drive its checkbox
 * and its OK and Cancel buttons, and check what each one leaves behind.
 */
package com.prilelix.dishashool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PrivacyDialogTest {

    @Test
    public void okOnlyWhileTickedRecordsConsentAndLaterStartsSkipTheDialog() {
        MainActivity main = AppStart.start(new Intent(Intent.ACTION_MAIN));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        WebView page = dialog.findViewById(R.id.webview);
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Privacy Policy"));

        CheckBox box = dialog.findViewById(R.id.checkBox);
        Button ok = dialog.findViewById(R.id.button_ok);
        // OK follows the checkbox both ways, so ticking it twice disables OK again.
        assertFalse(ok.isEnabled());
        box.performClick();
        assertTrue(ok.isEnabled());
        box.performClick();
        assertFalse(ok.isEnabled());
        box.performClick();
        ok.performClick();
        // Runs work posted by the OK click before its results are checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        // The default of true makes this assert fail if the flag was never written.
        assertFalse(main.getSharedPreferences("alarm", Context.MODE_PRIVATE).getBoolean("isfirst", true));
        AppStart.start(new Intent(Intent.ACTION_MAIN));
        // The count still holds only the first privacy dialog, so the second start showed none.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void cancelClosesTheApp() {
        MainActivity main = AppStart.start(new Intent(Intent.ACTION_MAIN));
        ShadowDialog.getLatestDialog().findViewById(R.id.button_cancel).performClick();
        // Cancel finishes MainActivity rather than only closing the dialog.
        assertTrue(main.isFinishing());
    }
}
