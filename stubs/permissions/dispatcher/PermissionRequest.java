// Stand-in for PermissionsDispatcher 3.x runtime (permissions.dispatcher): a pending permission
// request the rationale UI can go on with or drop.
package permissions.dispatcher;

public interface PermissionRequest {

    void proceed();

    void cancel();
}
