package app.permission2;

import kotlin.Unit;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a system settings screen: kind 0 shows the notification listener settings, and any other
 * kind runs the battery optimization flow.
 */
public final class SettingsLauncher extends Lambda implements Function0 {
    public final Context contextref;
    public final int kind;

    public SettingsLauncher(Context context, int kind) {
        super(0);
        this.kind = kind;
        this.contextref = context;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                // FLAG_ACTIVITY_NEW_TASK is required because the
                // context may not be an Activity.
                Intent component = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                this.contextref.startActivity(component);
                return Unit.INSTANCE;
            default:
            Context context = this.contextref;
            Intrinsics.checkNotNullParameter(context, "context");
            // Example: package name a.b gives the URI "package:a.b".
            Uri packageUri = Uri.parse("package:" + context.getPackageName());
            Intent batteryIntent = new Intent("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS").setData(packageUri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent detailsIntent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS").setData(packageUri).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Intent settingsIntent = new Intent("android.settings.IGNORE_BATTERY_OPTIMIZATION_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Falls back to the app details page, then to the general battery optimization list.
            try {
                context.startActivity(batteryIntent);
            } catch (ActivityNotFoundException notFound) {
                try {
                    context.startActivity(detailsIntent);
                } catch (ActivityNotFoundException fallbackNotFound) {
                    context.startActivity(settingsIntent);
                }
            } catch (SecurityException denied) {
                try {
                    context.startActivity(detailsIntent);
                } catch (ActivityNotFoundException fallbackNotFound) {
                    context.startActivity(settingsIntent);
                }
            }
            return Unit.INSTANCE;

        }
    }
}
