// Stand-in for PermissionsDispatcher PermissionRequest: lets a rationale go on with the request or cancel it.
package permissions.dispatcher;

public interface PermissionRequest {
    void proceed();

    void cancel();
}
