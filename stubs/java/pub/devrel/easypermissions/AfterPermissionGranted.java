package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Stands in for EasyPermissions' AfterPermissionGranted (no registry serves the library here):
 * marks a no-arg method that EasyPermissions.onRequestPermissionsResult runs again once every
 * permission asked for under this request code is granted.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
