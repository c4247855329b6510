package models;

/**
 * The answered poll sent to the server, with the campaign and offer it belongs to.
 */
public class SendPollQueryJSON {

	private int campaign_id;
	private int offer_id;
	private PollJSON poll;

	public int getCampaign_id() {
		return campaign_id;
	}

	public void setCampaign_id(int campaign_id) {
		this.campaign_id = campaign_id;
	}

	public int getOffer_id() {
		return offer_id;
	}

	public void setOffer_id(int offer_id) {
		this.offer_id = offer_id;
	}

	public PollJSON getPoll() {
		return poll;
	}

	public void setPoll(PollJSON poll) {
		this.poll = poll;
	}
}
