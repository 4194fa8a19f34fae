package si.branevia.infohub.Models;

import java.io.Serializable;

/**
 * Serializable user profile whose text fields start as empty strings and GenderIndex as 0.
 * ConfirmBonus, AActivation, Date and Email stay null until set.
 */
public class Profile implements Serializable {

    public String Name = "";
    public String Surname = "";
    public Boolean ConfirmBonus;
    public String Address = "";
    public String City = "";
    public String Phone = "";
    public int GenderIndex = 0;
    public String Date;
    public String Email;
    public String Tag ="";
    public Boolean AActivation;
}
