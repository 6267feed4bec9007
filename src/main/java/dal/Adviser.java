/*
 * Holds the signed-in adviser's login, name, zone and phone number.
 */
package dal;

/**
 * The signed-in adviser (AkeoLib.adviser). Plain holder with public fields.
 */
public class Adviser {

	public String AdviserID; // login
	public String Name; // "Prénom Nom"
	public int IDZone;
	public String PhoneNumber;
}
