package cl.telsarel.mobile.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import cl.telsarel.mobile.AppTestCase;
import cl.telsarel.mobile.MainActivity;
import cl.telsarel.mobile.R;

/** Issue 7: start, company sign-in, company registration, login, switch company, log out. */
public class LoginJobsTest extends AppTestCase {

    @Test
    public void startWithoutCompanyShowsVersionThenCompanySignIn() {
        ActivitySplash splash = Robolectric.buildActivity(ActivitySplash.class).setup().get();
        assertTrue(app instanceof TelsarelApp);
        assertEquals("ver. 24.0", ((TextView) splash.findViewById(R.id.version_txt)).getText().toString());
        LoginActivity login = started(LoginActivity.class);
        assertNotNull(login.findViewById(R.id.txt_rut));
    }

    @Test
    public void loginOpensThePos() {
        MainActivity main = signIn("admin", "admin123");
        assertNotNull(main.findViewById(R.id.toolbar));
    }
}
