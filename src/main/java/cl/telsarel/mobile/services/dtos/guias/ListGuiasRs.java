/*
 * Holds a list of Guia records and a separate totalCount. Guia is a non-static inner class, so
 * creating one directly needs a ListGuiasRs instance.
 */
package cl.telsarel.mobile.services.dtos.guias;

import java.util.Date;
import java.util.List;

public class ListGuiasRs {

	public int totalCount;
	public List<Guia> guias;

	public class Guia {
		public int id;
		public String type;
		public String status;
		public String reason;
		public String origin;
		public String destination;
		public String folio;
		public double total;
		public Date fecha;
		public boolean isProcessFinished;
	}

}
