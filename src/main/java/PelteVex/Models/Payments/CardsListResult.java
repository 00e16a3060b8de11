/*
 * Wraps a reply listing saved cards; the response and the card array start null and are read only.
 */
package PelteVex.Models.Payments;

import PelteVex.Models.BaseResult;

public class CardsListResult extends BaseResult
{
	private CardsList_Response	response;

	public CardsList_Response getResponse()
	{
		return response;
	}

	public class CardsList_Response
	{
		private CardInfo[]	cardsInfo		= null;

		public CardInfo[] getCardsInfo()
		{
			return cardsInfo;
		}

	}
}
