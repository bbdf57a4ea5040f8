/*
 * Runs the app under Robolectric as a manual harness. It builds the activity through its
 * lifecycle, optionally fills the email and password fields by id and clicks the footer button,
 * then polls the main looper until a toast appears or the activity finishes. It then prints the
 * session stored in DataHolder and the last toast, and draws the decor view into a PNG.
 */
package com.nornetia;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.nornetia.ui.intro.login.LoginActivity;

import backend.LoginBackend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app in its host: the backend stand-in with stubs/accounts.txt (unless one runs already), then LoginActivity, whose screen goes to
 * target/login.png. With -Demail and -Dpassword, types them in and validates.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        LoginBackend backend = null;
        // The constructor throws BindException when its port is taken, and the run then continues
        // against the server already listening.
        try {
            backend = new LoginBackend(Files.readString(Path.of("stubs/accounts.txt")));
        } catch (BindException e) {
            System.out.println("A backend stand-in started on its own answers");
        }
        // setup() drives create, start, resume and visible, so the views are laid out before they
        // are drawn.
        final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        if (System.getProperty("email") != null) {
            ((EditText) activity.findViewById(R.id.step_email)).setText(System.getProperty("email"));
            ((EditText) activity.findViewById(R.id.step_password)).setText(System.getProperty("password"));
            activity.findViewById(R.id.form_footer_button).performClick();
            // At most 100 rounds of 50 ms, about 5 seconds, for the login to come back. The loop
            // stops early on a toast, as shown by failedProcess, or on a finishing activity, as
            // caused by exit().
            for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null && !activity.isFinishing(); i++) {
                Thread.sleep(50);
                // idle runs what was posted to the main looper in the meantime, such as work
                // posted back from the job thread.
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The session prints as null when none was stored.
            System.out.println("Session: " + MyApplication.getInstance().getDataHolder().getSession() + ", message: " + ShadowToast.getTextOfLatestToast());
        }
        final View screen = activity.getWindow().getDecorView();
        // Uses the decor view's laid-out size; ARGB_8888 keeps alpha in the PNG.
        final Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The target directory must already exist, or the stream throws FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/login.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // backend is null when another server was already running, and that server is left alone.
        if (backend != null) {
            backend.stop();
        }
    }
}
