/*
 * Holds journal entries. Entry is non-static, so creating one directly needs an enclosing
 * ListInvoiceJournalRs.
 */
package cl.telsarel.mobile.services.dtos.guias;

import java.util.List;

public class ListInvoiceJournalRs {

	public List<Entry> entries;

	public class Entry {
		public int takeCountId;
		public String date;
		public String username;
		public String reason;
		public String comment;
	}

}
