/*
 * Lists the users of a facility and fetches one user's permissions, both as GETs. userPermissions
 * takes a raw callback, so the reply type is whatever that callback reports.
 */
package cl.telsarel.mobile.services;

import cl.telsarel.mobile.models.User;
import cl.telsarel.mobile.rpc.AsyncCallback;

import java.util.List;

public class SecurityService extends BaseService {
    public void listUsers(int facilityId, AsyncCallback<ListUsersRs> callback) {
        execute("/Pos/ListUsersByFacility.rails?facilityId=" + facilityId, callback);
    }

    public void userPermissions(String user, AsyncCallback callback) {
        execute("/Security/UserPermissions.rails?username=" + encode(user), callback);
    }

    public class ListUsersRs {
        List<User> users;

        public List<User> getUsers() {
            return users;
        }
    }
}
