/*
 * Tests the sign-up screen, whose five fields are added at run time once the form request returns.
 * The first test seeds old sign-in state in GC, in the info table and in the push-token
 * preferences. It then checks each field's tag, hint, input type and end icon, submits the form,
 * and checks that the user is signed in, the old state is reset and the push token reaches the
 * server. The second test goes through a local refusal, a server refusal and a network failure,
 * and then a screen that cannot load its form at all.
 */
package com.torsarel.janebi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.InputType;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class UserSignUpTest extends ShopTest {

    /** The new user's key is unknown to the next test's server: leave no one signed in. */
    @After
    public void signOut() {
        GC.privateKey = "";
        GC.signIn = false;
    }

    @Test
    public void signUpBuildsTheServerFormAndSignsTheNewUserIn() throws Exception {
        GC.signIn = false;
        GC.privateKey = "";
        GC.basketCount = 3;
        GC.activeAddressId = "7";
        GC.paymentMethodId = "4";
        DBHelper db = ((AppStarter) app).appDB;
        // Each of these rows is set to "old", so the checks below show that sign-up overwrote
        // every one of them; row 11 must end up holding the new private key.
        for (int row : new int[]{9, 11, 12, 15, 18, 19})
            db.insertInfo(row, "row" + row, "old");
        // The token stored under regId must later reach the server together with the device model
        // and the new private key.
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("regId", "push-token-1").commit();

        UserSignUp screen = Robolectric.buildActivity(UserSignUp.class).setup().get();
        LinearLayout form = form(screen);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < form.getChildCount(); i++) {
            EditText field = (EditText) form.getChildAt(i);
            // Index 2 is the right-hand drawable. A field without one records 0; the others record
            // the resource id the drawable was made from.
            Drawable icon = field.getCompoundDrawables()[2];
            shown.add(field.getTag() + " " + field.getHint() + " " + field.getInputType() + " "
                    + (icon == null ? 0 : shadowOf(icon).getCreatedFromResId()));
        }
        int text = InputType.TYPE_CLASS_TEXT;
        assertEquals(List.of("user_name_0 User name " + text + " 0",
                "user_password_1 Password " + text + " " + R.drawable.password_lock,
                "user_nickname_2 Nickname " + text + " " + R.drawable.ic_keyboard_black_24dp,
                "user_mobile_3 Mobile " + InputType.TYPE_CLASS_NUMBER + " " + R.drawable.ic_smartphone_black_24dp,
                "user_email_4 Email " + (text | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS) + " " + R.drawable.ic_mail_outline_black_24dp), shown);

        // The email is left empty and the form accepts it, just as it accepts an empty nickname in
        // the next test.
        fill(form, "sara", "secret", "Sara K", "09121234567", "");
        screen.findViewById(R.id.register_button).performClick();
        waitFor("the sign-up to finish", screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(app.getString(R.string.register_done), ShadowToast.getTextOfLatestToast());
        assertTrue(GC.signIn);
        assertEquals("Sara K", GC.userNickName);
        // Row 9 becomes "1", row 12 the nickname and row 15 "0", while rows 18 and 19 are emptied;
        // GC's basket count, active address and payment method are reset too.
        assertEquals(List.of("1", GC.privateKey, "Sara K", "0", "", ""),
                List.of(db.getInfoData(9), db.getInfoData(11), db.getInfoData(12), db.getInfoData(15), db.getInfoData(18), db.getInfoData(19)));
        assertEquals(List.of(0, "", ""), List.of(GC.basketCount, GC.activeAddressId, GC.paymentMethodId));
        // The token is sent after the screen has finished, so a second wait is needed.
        waitFor("the push token to be registered", () -> !server.devices().isEmpty());
        assertEquals(Map.of("reg_id", "push-token-1", "device_model", Build.MODEL, "private_key", GC.privateKey), server.devices().get(0));
    }

    @Test
    public void signUpRefusesMissingFieldsShowsTheServerErrorAndFailsWithoutAnAnswer() throws Exception {
        GC.signIn = false;
        GC.privateKey = "";
        UserSignUp screen = Robolectric.buildActivity(UserSignUp.class).setup().get();
        LinearLayout form = form(screen);

        // An empty mobile is refused on the device with the required-fields toast.
        fill(form, "newcomer", "secret", "", "", "");
        screen.findViewById(R.id.register_button).performClick();
        assertEquals(app.getString(R.string.fill_require_fields), ShadowToast.getTextOfLatestToast());

        // The server already has the user name "Demo", so its refusal message is shown as the
        // toast.
        fill(form, "Demo", "secret", "", "09121234567", "");
        screen.findViewById(R.id.register_button).performClick();
        waitFor("the server's refusal", () -> "This user name is already taken".equals(ShadowToast.getTextOfLatestToast()));

        // With the server down, the request fails: the screen stays open and no one is signed in.
        server.stop();
        fill(form, "newcomer", "secret", "", "09121234567", "");
        screen.findViewById(R.id.register_button).performClick();
        waitFor("the failure notice", () -> app.getString(R.string.internetFail).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(GC.signIn);

        UserSignUp noForm = Robolectric.buildActivity(UserSignUp.class).setup().get();
        // The toast is reset after building, so the toast checked is the one that comes once the
        // form request fails and the screen closes.
        ShadowToast.reset();
        waitFor("the screen to close", noForm::isFinishing);
        assertEquals(app.getString(R.string.internetFail), ShadowToast.getTextOfLatestToast());
    }

    private static LinearLayout form(UserSignUp screen) throws Exception {
        LinearLayout form = screen.findViewById(R.id.dynamic_fields);
        waitFor("the sign-up form", () -> form.getChildCount() == 5);
        return form;
    }

    /**
     * Fills the first values.length fields in order: name, password, nickname, mobile and email.
     */
    private static void fill(LinearLayout form, String... values) {
        for (int i = 0; i < values.length; i++)
            ((EditText) form.getChildAt(i)).setText(values[i]);
    }
}
