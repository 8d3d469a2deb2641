/*
 * Click handler that sends the user to the system setting for allowing this app to install unknown
 * apps. The result returns to LoginView under request code 10086.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

class UnknownSourcesClickListener2 implements View.OnClickListener {
    final LoginView loginView;

    UnknownSourcesClickListener2(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override public void onClick(View view) {
        // Building the URI from LoginView's package name opens the setting page for this app only.
        Uri packageURI = Uri.parse("package:" + loginView.getPackageName());
        Intent intent =
            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);

        loginView.startActivityForResult(intent, 10086);
    }
}
