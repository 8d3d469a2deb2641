/*
 * Checks the launch path. Building and setting up Main starts LoginView and finishes Main.
 * LoginView, built from that same intent, then shows its company, user, password and sign-in
 * controls.
 */
package hk.com.valvator.gpshongkong.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import hk.com.valvator.gpshongkong.R;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    @Test
    public void mainHandsOverToLoginView() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Under Robolectric the started intent is only recorded. The test inspects it and launches
        // LoginView from it itself.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginView.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        Activity login = Robolectric.buildActivity(LoginView.class, next).setup().get();
        // Each control is checked twice: its own visibility flag, and isShown, which also needs
        // every parent to be visible.
        for (int id : new int[]{R.id.CtlCompID, R.id.CtlUserID, R.id.CtlPassword, R.id.btnSignIn}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
            assertTrue(login.findViewById(id).isShown());
        }
    }
}
