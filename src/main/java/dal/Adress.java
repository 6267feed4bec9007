/*
 * Holds a meeting place: its room title, its readable address and a URL-encoded form of it.
 */
package dal;

/**
 * Address of a meeting shown on the map (AkeoLib.adressLocation). Plain holder with public fields.
 */
public class Adress {

	public String title; // salle
	public String adress; // adresse lisible, séparée par des espaces
	public String mapAddress; // même texte, encodé pour une URL (espaces remplacés par '+')
}
