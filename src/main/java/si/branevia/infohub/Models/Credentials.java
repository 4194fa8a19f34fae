/*
 * Serializable holder of a client ID, a hash and a notification limit, which starts at 0 and is
 * replaced by UpdateNot.
 */
package si.branevia.infohub.Models;

import java.io.Serializable;

public class Credentials implements Serializable {

    public String clientID;
    public String hash;
    public int NotLimit = 0;
    public void UpdateNot(int notLimit){
        NotLimit = notLimit;
    }
}
