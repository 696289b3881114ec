/*
 * Checks how the login screen's password field shows its text. Each character, non-ASCII ones
 * included, is masked as one asterisk, and the hide button switches between masked and plain
 * display. shown() idles the main looper and forces measure and layout, because the transformed
 * text is only read from the field's Layout.
 */
package com.milavex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.milavex.Accountandpassword.MainActivity;
import com.milavex.baby.R;

import org.junit.Test;

public class PasswordTransformTest extends AppTestBase {

    /** What the field shows: its laid-out (transformed) text. */
    private String shown(EditText field) {
        shadowOf(Looper.getMainLooper()).idle();
        field.measure(0, 0);
        field.layout(0, 0, field.getMeasuredWidth(), field.getMeasuredHeight());
        return field.getLayout().getText().toString();
    }

    @Test
    public void typedPasswordIsMaskedAndTheEyeShowsIt() {
        MainActivity login = start(MainActivity.class);
        EditText password = login.findViewById(R.id.password);
        password.setText("ab1");
        password.append("Zü");
        // Five characters give five asterisks.
        assertEquals("*****", shown(password));
        click(login, R.id.hide);
        assertEquals("ab1Zü", shown(password));
        password.append("x");
        assertEquals("ab1Züx", shown(password));
        // The second click masks again, and later setText and append calls stay masked while
        // getText keeps the plain characters.
        click(login, R.id.hide);
        password.setText("secret");
        password.append("ÿ");
        assertEquals("*******", shown(password));
        assertEquals("secretÿ", password.getText().toString());
    }
}
