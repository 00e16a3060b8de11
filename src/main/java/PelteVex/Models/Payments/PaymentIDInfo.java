package PelteVex.Models.Payments;

/**
 * A stored payment id of the user (PaymentID and PaymentIDs calls). Nothing in the app sends or
 * reads one yet.
 */
public class PaymentIDInfo
{
}
