package app.permission2;

public final class PermissionState {
    public final boolean batteryOptimization;
    public final boolean notificationListener;
    public final boolean postNotifications;

    /**
     * Argument order is postNotifications, notificationListener, batteryOptimization, which
     * differs from the field declaration order. Swapped booleans here still compile.
     */
    public PermissionState(boolean postNotifications, boolean notificationListener, boolean batteryOptimization) {
        this.postNotifications = postNotifications;
        this.notificationListener = notificationListener;
        this.batteryOptimization = batteryOptimization;
    }

    /**
     * False if any one of the three is not granted.
     */
    public final boolean isAllGranted() {
        return this.postNotifications && this.notificationListener && this.batteryOptimization;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PermissionState)) {
            return false;
        }
        PermissionState permissionState = (PermissionState) obj;
        if (this.postNotifications != permissionState.postNotifications || this.notificationListener != permissionState.notificationListener) {
            return false;
        }
        return this.batteryOptimization == permissionState.batteryOptimization;
    }

    @Override
    public final int hashCode() {
        // Uses all three fields, matching equals, so equal states hash alike.
        return Boolean.hashCode(this.batteryOptimization) + (Boolean.hashCode(this.postNotifications) * 31 + Boolean.hashCode(this.notificationListener)) * 31;
    }

    @Override
    public final String toString() {
        return "PermissionState(postNotifications=" + this.postNotifications + ", notificationListener=" + this.notificationListener + ", batteryOptimization=" + this.batteryOptimization + ")";
    }
}
