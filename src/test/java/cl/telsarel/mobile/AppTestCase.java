package cl.telsarel.mobile;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PipedOutputStream;
import java.nio.charset.Charset;
import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import cl.telsarel.mobile.activities.ActivitySplash;
import cl.telsarel.mobile.activities.LoginActivity;
import cl.telsarel.mobile.activities.TelsarelApp;
import cl.telsarel.stub.BackendStub;

/**
 * Base of the job tests: a freshly seeded backend stand-in per test, the app pointed at it by its
 * settings, and helpers that run the main looper while Volley's threads talk to the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected BackendStub backend;
    protected TelsarelApp app;

    @Before
    public void startBackend() {
        backend = BackendStub.start();
        app = TelsarelApp.getInstance();
        app.setTelsarelUrl(backend.url());
    }

    @After
    public void stopBackend() {
        // A reply still on its way would otherwise reach the next test's main looper.
        app.getRequestQueue().cancelAll(request -> true);
        backend.stop();
    }

    /** Runs the main looper, its clock moving on, until the condition holds; fails after 20 s. */
    protected void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The app's backend requests still unanswered, once countRequests() has run. */
    protected final AtomicInteger pending = new AtomicInteger();

    /** Counts the app's backend requests still unanswered, for settle(). */
    protected void countRequests() {
        app.getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) pending.incrementAndGet();
            if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) pending.decrementAndGet();
        });
    }

    /** Waits until every request the app sent (and those its answers sent) has been answered. */
    protected void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        waitFor("backend answers", () -> pending.get() == 0);
    }

    /** Waits for the app to start an activity of the given type, then creates and resumes it. */
    protected <T extends Activity> T started(Class<T> type) {
        return screen(type).get();
    }

    /** As started(type), with the controller to leave or rebuild the activity. */
    protected <T extends Activity> ActivityController<T> screen(Class<T> type) {
        waitFor(type.getSimpleName(), () -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(type.getName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** What a paired Bluetooth printer received (left unconnected; only the write methods are used). */
    public static class Capture extends PipedOutputStream {
        public final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        @Override
        public synchronized void write(int b) {
            bytes.write(b);
        }

        @Override
        public synchronized void write(byte[] b, int o, int l) {
            bytes.write(b, o, l);
        }

        public synchronized String text() {
            return new String(bytes.toByteArray(), Charset.forName("windows-1252"));
        }

        /** The receipt as text, once it is complete (ESC @ ... GS V 1), else null. */
        public String receipt() {
            String text = text();
            return text.startsWith("\u001b@") && text.endsWith("\u001dV\u0001") ? text : null;
        }
    }

    /** Allows Bluetooth; with paired, a thermal printer "MTP-II" is bonded and what it receives is returned. */
    public static Capture printer(boolean paired) throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothDevice device = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(device).setName("MTP-II");
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(paired ? new HashSet<>(Collections.singletonList(device)) : new HashSet<>());
        BluetoothSocket socket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
        Capture printed = new Capture();
        shadowOf(socket).setOutputStream(printed);
        return printed;
    }

    protected static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** Company sign-in and login through the app's own screens, from the launcher to the POS. */
    protected MainActivity signIn(String user, String password) {
        Robolectric.buildActivity(ActivitySplash.class).setup();
        LoginActivity login = started(LoginActivity.class);
        type(login.getWindow().getDecorView(), R.id.txt_rut, "76543210");
        type(login.getWindow().getDecorView(), R.id.txt_dv, "3");
        login.findViewById(R.id.company_rut_continue_btn).performClick();
        waitFor("login screen", () -> login.findViewById(R.id.login_submit) != null
                && login.findViewById(R.id.login_cash_registers_spinner).isEnabled()
                && app.getSaleTypes() != null && app.getBanks() != null && app.getProductCategoryTree() != null);
        type(login.getWindow().getDecorView(), R.id.login_user, user);
        type(login.getWindow().getDecorView(), R.id.login_password, password);
        login.findViewById(R.id.login_submit).performClick();
        return started(MainActivity.class);
    }
}
