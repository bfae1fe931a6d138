/*
 * Plain public fields with no behaviour. Every flag starts false, every number 0, every text ""
 * and every GUID reference the all-zero GUID, the value DbSearchField treats as no row.
 */
package acc.db.arbdatabase;

/**
 * The settings of a voucher pattern (and the screen state built from them) that a bonds screen works with.
 */
public class BillState {
	public boolean amountEnabled = false;
	/**
	 * Several settings exist under two or three names: calcVat and isCalVat; readOnlyVat,
	 * isReadOnlyVat and isVatReadOnly; deleteFinal and isDeleteFinal; showNumberRegister and
	 * isShowNumberRegester; showUserOnlyBonds and isShowUserOnlyBonds. They are separate fields,
	 * so setting one leaves the others at their defaults.
	 */
	public boolean calcVat = false;
	public boolean canChangeDate = false;
	/**
	 * Colours are plain ints that stay 0 until set, and 0 as an Android colour int is fully
	 * transparent.
	 */
	public int color1 = 0;
	public int color2 = 0;
	public String currencyGuid = "00000000-0000-0000-0000-000000000000";
	public String defAccFaceGuid = "00000000-0000-0000-0000-000000000000";
	public String defAccGuid = "00000000-0000-0000-0000-000000000000";
	public String defCostGuid = "00000000-0000-0000-0000-000000000000";
	public String defVatAccGuid = "00000000-0000-0000-0000-000000000000";
	public double defaultRate = 0;
	public boolean deleteDirectly = false;
	public boolean deleteFinal = false;
	public boolean dirty = false;
	public int gridAltColor = 0;
	public int gridBackColor = 0;
	public boolean hasCurrency = false;
	public boolean hideVat = false;
	public int id = 0;
	public boolean isAllowModifiedDate = false;
	public boolean isAutoPostingAccounts = false;
	public boolean isCalVat = false;
	public boolean isCostAccBoth = false;
	public boolean isCostCenter = false;
	public boolean isDeleteFinal = false;
	public boolean isEntryEachItem = false;
	public boolean isFieldCredit = false;
	public boolean isFieldCurrency = false;
	public boolean isFieldDebit = false;
	public boolean isFieldNotes = false;
	public boolean isFieldTie = false;
	public boolean isFieldVatRate = false;
	public boolean isFieldVatValue = false;
	public boolean isForceCostCenter = false;
	public boolean isMandatoryNumberRegester = false;
	public boolean isNotChangeAccount = false;
	public boolean isReadOnlyVat = false;
	public boolean isShowNumberRegester = false;
	public boolean isShowUserOnlyBonds = false;
	public boolean isVatReadOnly = false;
	public boolean lockAccount = false;
	public String name = "";
	public boolean noMainAccount = false;
	public boolean notesVisible = false;
	public boolean readOnly = false;
	public boolean readOnlyVat = false;
	public boolean showEditor = false;
	public boolean showNumberRegister = false;
	public boolean showUserOnlyBonds = false;
	public boolean showVatRate = false;
	public boolean showVatValue = false;
	public String title = "";
	public int type = 0;
	public boolean useAccountTax = false;
	public boolean extendedHeader = false;
	public boolean extendedItems = false;
	public boolean lockEnabled = false;
	public int entryOption = 0;
}
