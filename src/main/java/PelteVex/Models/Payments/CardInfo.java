package PelteVex.Models.Payments;

/**
 * A stored credit card of the user (AddCard and GetCards calls). Nothing in the app sends or reads
 * one yet.
 */
public class CardInfo
{
}
