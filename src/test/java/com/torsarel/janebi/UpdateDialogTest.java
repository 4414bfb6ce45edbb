/*
 * Checks that UpdateDialog ends with RESULT_OK for both of its buttons and reports the choice in
 * the needUpdate extra. A new dialog is built for each button. The default given to
 * getBooleanExtra is the opposite of the expected value, so an extra that is missing fails the
 * check.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class UpdateDialogTest {

    @Test
    public void eachButtonReturnsWhetherAnUpdateIsWanted() {
        for (int button : new int[]{R.id.yes, R.id.not_now}) {
            UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class).setup().get();
            dialog.findViewById(button).performClick();
            ShadowActivity shadow = shadowOf(dialog);
            assertEquals(Activity.RESULT_OK, shadow.getResultCode());
            assertEquals(button == R.id.yes, shadow.getResultIntent().getBooleanExtra("needUpdate", button != R.id.yes));
        }
    }
}
