/*
 * Group record with an ID, a name, a send date and a checked flag that starts true.
 * UserGroupsHelper reads the ID and GroupName.
 */
package si.branevia.infohub.Models;

public class UserGroup {
    public long ID;
    public String GroupName;
    public String sentDate;
    public boolean checked = true;
}
