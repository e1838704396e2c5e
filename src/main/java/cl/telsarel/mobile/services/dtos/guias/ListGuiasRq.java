package cl.telsarel.mobile.services.dtos.guias;

/**
 * Filters for ListTransferDocuments. Unset dates and number are left out of the JSON; unset ids
 * and transferState are sent as 0 (all).
 */
public class ListGuiasRq {
	String from;
	String to;
	String number;
	int origin;
	int destination;
	int transferState;

	public void setFrom(String from) {
		this.from = from;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public void setOrigin(int origin) {
		this.origin = origin;
	}

	public void setDestination(int destination) {
		this.destination = destination;
	}

	public void setTransferState(int transferState) {
		this.transferState = transferState;
	}
}
