package PelteVex.Models.Payments;

/**
 * Body of the BraintreePay call. Nothing in the app sends one yet.
 */
public class BrainTreePayment
{
}
