/*
 * Request body naming the action to credit, where actionId stays -1 until it is set.
 */
package PelteVex.Models.Campaigns;

public class CampaignCreditRequest {
    private Integer actionId = -1;
    private int actionType = 0;

    public Integer getActionId() {
        return actionId;
    }

    public void setActionId(Integer actionId) {
        this.actionId = actionId;
    }
}
