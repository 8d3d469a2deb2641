/*
 * Click handler that opens the system screen where the user can let this app install packages from
 * unknown sources. The outcome comes back to LoginView's onActivityResult under request code
 * 10086.
 */
package hk.com.valvator.gpshongkong.View;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

class UnknownSourcesClickListener implements View.OnClickListener {
    final LoginView loginView;

    UnknownSourcesClickListener(LoginView loginView) {
        this.loginView = loginView;
    }

    @Override public void onClick(View view) {
        // The package: URI aims the settings screen at this app alone instead of the list of all
        // apps.
        Uri packageURI = Uri.parse("package:" + loginView.getPackageName());
        Intent intent =
            new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);

        loginView.startActivityForResult(intent, 10086);
    }
}
