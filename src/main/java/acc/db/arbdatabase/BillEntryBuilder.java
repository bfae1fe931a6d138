/*
 * Builds the journal entry lines for one bill and saves them, or hands the whole job to a SQL
 * Server stored procedure when the data server setting is on. generateEntry reads the bill row,
 * its pattern's default accounts and flags, and the bill items. It then calls addItemEntries,
 * which turns item amounts, gifts, discounts, extras, VAT, bill totals, payments and the customer
 * cash transfer into paired lines through addEntry. addEntry appends each line to the shared
 * entries list. generateEntry then adds inventory lines when enabled, converts the accumulated
 * lines to RecordData2 rows and saves them with a merge mode picked from the pattern flags.
 */
package acc.db.arbdatabase;

import app.main.BillingUtils;
import app.main.QueryHelper;

import arb.mhm.arbsqlserver.ArbDbCursor;
import arb.mhm.arbsqlserver.ArbDbSQL;
import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbsqlserver.ArbSQLGlobal;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

import java.util.ArrayList;

/**
 * Holds the bill's header values, the pattern's accounts and flags, and the growing entries list
 * as public fields. generateEntry fills the fields first, so addItemEntries and addEntry must run
 * after it has loaded them.
 */
public final class BillEntryBuilder {
   /**
    * Target entry of the bill, loaded from Bills.EntryGUID; addItemEntries produces no lines while
    * this is still the all-zero GUID.
    */
   public String EntryGUID = "00000000-0000-0000-0000-000000000000";
   public String custAccGuid = "00000000-0000-0000-0000-000000000000";
   public String currencyGuid = "00000000-0000-0000-0000-000000000000";
   /**
    * Exchange rate copied into every line built by addEntry, together with currencyGuid.
    */
   public double currencyVal = 1.0D;
   public String customerName = "";
   /**
    * PayType from the bill: 0, 2, 3, 4 and 5 allow the customer cash transfer, and 1 leaves the
    * customer's line note empty.
    */
   public int payType = 0;
   public double disc = 0.0D;
   public double extra = 0.0D;
   public double tax = 0.0D;
   public double payCash = 0.0D;
   public double payBank = 0.0D;
   /**
    * Row count of the item query; it sizes the item array and bounds every per-item loop in this
    * class.
    */
   public int itemCount = 0;
   /**
    * Pattern's IsInput flag; it decides which side each line of a pair lands on, and the two lines
    * of a pair always take opposite values.
    */
   public boolean isInput = true;
   public boolean detailsTaxEntry = false;
   public boolean costBelongsItems = false;
   public boolean costBelongsCustomer = false;
   public boolean costBelongsAccTotal = false;
   public boolean costBelongsAccTotalContra = false;
   /**
    * Starts as the pattern's IsIncludeCustCashEntry flag, then is cleared unless the pay type and
    * customer allow the transfer.
    */
   public boolean includeCustCashEntry = false;
   /**
    * Bill's original CustAccGUID, kept when custAccGuid is replaced by the customer's own account.
    */
   public String prevCustAccGuid = "00000000-0000-0000-0000-000000000000";
   /**
    * Taken from DefCashAccGUID only while it is still the all-zero GUID, so the first pattern read
    * wins.
    */
   public String fallbackCashAccGuid = "00000000-0000-0000-0000-000000000000";
   public String cashAccGuid = "00000000-0000-0000-0000-000000000000";
   public String billAccGuid = "00000000-0000-0000-0000-000000000000";
   public String discAccGuid = "00000000-0000-0000-0000-000000000000";
   public String extraAccGuid = "00000000-0000-0000-0000-000000000000";
   public String discItemAccGuid = "00000000-0000-0000-0000-000000000000";
   public String extraItemAccGuid = "00000000-0000-0000-0000-000000000000";
   public String taxAccGuid = "00000000-0000-0000-0000-000000000000";
   public String vatAccGuid = "00000000-0000-0000-0000-000000000000";
   public String costAccGuid = "00000000-0000-0000-0000-000000000000";
   public String storeAccGuid = "00000000-0000-0000-0000-000000000000";
   public String bonusAccGuid = "00000000-0000-0000-0000-000000000000";
   public String bonusContraAccGuid = "00000000-0000-0000-0000-000000000000";
   public String bankAccGuid = "00000000-0000-0000-0000-000000000000";
   public String costGuid = "00000000-0000-0000-0000-000000000000";
   /**
    * When set, generateEntry adds store and cost lines per item and requires both storeAccGuid and
    * costAccGuid.
    */
   public boolean perpetualInventory = false;
   /**
    * Together with mergingEntry, this selects the merge mode passed to
    * BillingUtils.saveEntryItems.
    */
   public boolean generateContraAccount = true;
   public boolean mergingEntry = false;
   /**
    * Price selector passed to MaterialCostHelper.getUnitPrice for gift items; zero turns gift
    * lines off.
    */
   public int bonusPrice = 0;
   /**
    * Method selector passed to MaterialCostHelper.getCostByMethod for perpetual inventory cost.
    */
   public int costPrice = 0;
   /**
    * ItemRecord2 lines in the order addEntry created them; the shown code only ever appends to
    * this list.
    */
   public final ArrayList entries = new ArrayList();
   /**
    * Used for the bill, item and stored procedure queries, while pattern and customer lookups go
    * through AppDatabase.getDatabase().
    */
   public final ArbDbSQL database;

   public BillEntryBuilder(ArbDbSQL db) {
      this.database = db;
   }

   /**
    * Doubles each single quote so the value can sit inside a quoted SQL literal; String.valueOf
    * turns a null into the text "null".
    */
   private static String quoteText(String value) {
      return String.valueOf(value).replace("'", "''");
   }

   /**
    * Works locally unless the database is SQL Server and isUseDataServer is set. In that case the
    * stored procedure builds the entry and only its State code is checked here.
    */
   /** The bill's journal entry (another name of generateEntry). */
   public final void build(ArbBaseActivity c, String billGuid) throws Exception {
      generateEntry(c, billGuid);
   }

   /**
    * Runs either the local path (read bill, pattern and items, build lines, save) or the stored
    * procedure path. Throws when an account the lines need is missing, when the pattern read fails
    * or when the procedure returns a State other than 1.
    */
   public final void generateEntry(ArbBaseActivity c, String billGuid) throws Exception {
      int lastErrorCode = AppSettings.lastErrorCode;
      // The procedure path is taken only when both conditions hold; SQLite or any other type
      // always builds locally.
      boolean isSql = this.database.typeSQL == ArbSQLClass.TypeSQL.MSSQL;
      boolean isPrompt = false;
      if (isSql && AppSettings.isUseDataServer) {
         isPrompt = true;
      }

      // Holds the bill date on the local path and is reused as the error message text on the
      // procedure path.
      String dateText = "";
      if (!isPrompt) {
         String billDateTime;
         String billsPatternsGuid;
         String custGuidValue;
         ArbDbCursor curBill = null;

         try {
            // One query returns the header and the customer name through a subquery; the GUID is
            // quoted by quoteText.
            curBill = this.database.rawQuery(QueryHelper.concat3(" select Date, DateTime, Number, CustGUID, CostGUID, EntryGUID, BillsPatternsGUID, CustAccGUID, PayType, Total, Disc, Extra, Tax, PayCash, PayBank, CurrencyGUID, CurrencyVal, (select Customers.Name from Customers where Customers.GUID = Bills.CustGUID) as CustomerName from Bills where GUID = '", quoteText(billGuid), "' "));
            curBill.moveToFirst();
            // When the bill is missing, the header fields keep their current values and the local
            // GUIDs fall back to all-zero, which also turns off the customer cash transfer below.
            if (!curBill.isAfterLast()) {
               dateText = curBill.getDate("Date");
               billDateTime = curBill.getDateTime("DateTime");
               custGuidValue = curBill.getGuid("CustGUID");
               this.EntryGUID = curBill.getGuid("EntryGUID");
               this.custAccGuid = curBill.getGuid("CustAccGUID");
               billsPatternsGuid = curBill.getGuid("BillsPatternsGUID");
               this.payType = curBill.getInt("PayType");
               curBill.getDouble("Total");
               this.disc = curBill.getDouble("Disc");
               this.extra = curBill.getDouble("Extra");
               this.tax = curBill.getDouble("Tax");
               this.payCash = curBill.getDouble("PayCash");
               this.payBank = curBill.getDouble("PayBank");
               this.currencyGuid = curBill.getGuid("CurrencyGUID");
               this.currencyVal = curBill.getDouble("CurrencyVal");
               this.costGuid = curBill.getGuid("CostGUID");
               this.customerName = curBill.getStr("CustomerName");
            } else {
               billDateTime = "";
               billsPatternsGuid = "00000000-0000-0000-0000-000000000000";
               custGuidValue = "00000000-0000-0000-0000-000000000000";
            }
         } finally {
            if (curBill != null) {
               curBill.close();
            }

         }

         try {
            String patternQuery = " select * from BillsPatterns where GUID = '" + quoteText(billsPatternsGuid) + "' ";
            ArbDbCursor curPattern = null;

            try {
               // Pattern flags and default accounts; if no pattern row matches, every field keeps
               // its previous or initial value.
               curPattern = AppDatabase.getDatabase().rawQuery(patternQuery);
               curPattern.moveToFirst();
               if (!curPattern.isAfterLast()) {
                  this.isInput = curPattern.getBool("IsInput");
                  curPattern.getBool("IsAutoEntry");
                  curPattern.getBool("IsNotGenerateEntry");
                  this.costBelongsItems = curPattern.getBool("IsCostBelongsItems");
                  this.detailsTaxEntry = curPattern.getBool("IsDetailsTaxEntry");
                  this.costBelongsCustomer = curPattern.getBool("IsCostBelongsCustomer");
                  this.costBelongsAccTotal = curPattern.getBool("IsCostBelongsAccTotal");
                  this.costBelongsAccTotalContra = curPattern.getBool("IsCostBelongsAccTotalContra");
                  if (this.fallbackCashAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                     this.fallbackCashAccGuid = curPattern.getGuid("DefCashAccGUID");
                  }

                  this.cashAccGuid = curPattern.getGuid("DefCashAccGUID");
                  this.billAccGuid = curPattern.getGuid("DefBillAccGUID");
                  this.discAccGuid = curPattern.getGuid("DefDiscAccGUID");
                  this.extraAccGuid = curPattern.getGuid("DefExtraAccGUID");
                  this.discItemAccGuid = curPattern.getGuid("DefDiscItemAccGUID");
                  this.extraItemAccGuid = curPattern.getGuid("DefExtraItemAccGUID");
                  this.taxAccGuid = curPattern.getGuid("DefTaxAccGUID");
                  this.vatAccGuid = curPattern.getGuid("DefVatAccGUID");
                  this.storeAccGuid = curPattern.getGuid("DefStoreAccGUID");
                  this.costAccGuid = curPattern.getGuid("DefCostAccGUID");
                  curPattern.getGuid("DefStoreGUID");
                  this.bonusAccGuid = curPattern.getGuid("DefBonusAccGUID");
                  this.bankAccGuid = curPattern.getGuid("DefBankAccGUID");
                  curPattern.getGuid("DefCardAccGUID");
                  curPattern.getGuid("DefGiftAccGUID");
                  curPattern.getGuid("DefPaypalAccGUID");
                  this.perpetualInventory = curPattern.getBool("IsPerpetualInventory");
                  this.generateContraAccount = curPattern.getBool("IsGenerateContraAccount");
                  this.mergingEntry = curPattern.getBool("IsMergingEntry");
                  this.bonusContraAccGuid = curPattern.getGuid("DefBonusContraAccGUID");
                  curPattern.getInt("Type");
                  this.bonusPrice = curPattern.getInt("DefBonusPrice");
                  this.costPrice = curPattern.getInt("DefCostPrice");
                  this.includeCustCashEntry = curPattern.getBool("IsIncludeCustCashEntry");
               }
            } finally {
               if (curPattern != null) {
                  curPattern.close();
               }

            }

            // Item-level discount and extra accounts fall back to the bill-level ones, so only a
            // pattern with neither set makes the per-item checks throw.
            if (this.discItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
               this.discItemAccGuid = this.discAccGuid;
            }

            if (this.extraItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
               this.extraItemAccGuid = this.extraAccGuid;
            }
         } catch (Exception e) {
            // A failed pattern read is logged and passed on to the caller, so no entry is built
            // from partly set fields. The fallbacks above are skipped in that case.
            ArbGlobal.addError("DB145", e);
            throw e;
         }

         // Example: pay type 0 with a customer set stores the bill's account in prevCustAccGuid
         // and switches custAccGuid to Customers.AccountGUID, so every later customer line uses
         // the customer's own account. Pay type 1, or no customer, clears the flag.
         if (this.includeCustCashEntry) {
            int payTypeValue = this.payType;
            if ((payTypeValue == 0 || payTypeValue == 2 || payTypeValue == 3 || payTypeValue == 4 || payTypeValue == 5) && !custGuidValue.equals("00000000-0000-0000-0000-000000000000")) {
               this.prevCustAccGuid = this.custAccGuid;
               this.custAccGuid = AppDatabase.getDatabase().getValueGuid("Customers", "AccountGUID", QueryHelper.concat3("GUID = '", quoteText(custGuidValue), "'"));
            } else {
               this.includeCustCashEntry = false;
            }
         } else {
            this.includeCustCashEntry = false;
         }

         DocumentState[] itemList;

         try {
            // Unity 1 to 4 select Unit2 to Unit5 and their factors; any other value uses the base
            // unit with factor 1. Missing tax rows yield an empty name and zero price and type,
            // and rows come back in Number order.
            curBill = this.database.rawQuery(" select it.Number as Number, it.CostGUID, it.Printer, it.BonusQty, it.Disc, it.Extra, it.GUID as GUID, it.MaterialGUID as MaterialGUID, Materials." + AppDatabase.nameColumn() + " as MaterialName, it.Price as Price, it.Qty as Qty, it.VATInclusive, it.VATExclusive, it.Notes as Notes" + "  ,it.Unity as UnityID" + "  ,case it.Unity" + "    When 1 then Materials.Unit2" + "    When 2 then Materials.Unit3" + "    When 3 then Materials.Unit4" + "    When 4 then Materials.Unit5" + "    else Materials.Unity" + "  end as UnityName" + "  ,case it.Unity" + "    When 1 then Materials.Unit2Fact" + "    When 2 then Materials.Unit3Fact" + "    When 3 then Materials.Unit4Fact" + "    When 4 then Materials.Unit5Fact" + "    else 1" + "  end as Fact" + "  , Coalesce(Taxes." + AppDatabase.nameColumn() + ", '') as TaxName" + "  , Coalesce(Taxes.Price, 0) as TaxPrice" + "  , Coalesce(Taxes.Type, 0) as TaxType" + "  from BillItems as it" + "  inner join Materials on Materials.GUID = MaterialGUID" + "  left join Taxes on Taxes.GUID = TaxGUID" + "  where it.ParentGUID = '" + quoteText(billGuid) + "'" + "  order by it.Number ");
            this.itemCount = curBill.getCountRow();
            // The array is sized from getCountRow, so the loop below relies on the cursor
            // returning exactly that many rows.
            itemList = new DocumentState[this.itemCount];
            curBill.moveToFirst();

            // The index starts at -1 and is raised before each use, so the first row lands in slot
            // 0.
            for(int i = -1; !curBill.isAfterLast(); curBill.moveToNext()) {
               ++i;
               itemList[i] = new DocumentState();
               itemList[i].rate = curBill.getDouble("Fact");
               itemList[i].quantity = curBill.getDouble("Qty");
               itemList[i].totalDiscount = curBill.getDouble("Price");
               // Qty is divided by the unit factor; e.g. Qty 12 with Fact 6 gives quantity 2, and
               // the line amount later becomes 2 × Price. A zero factor leaves Qty unchanged.
               if (itemList[i].rate != 0.0D) {
                  itemList[i].quantity /= itemList[i].rate;
               }

               itemList[i].note = curBill.getStr("MaterialName");
               curBill.getStr("TaxName");
               itemList[i].baseAmount = curBill.getDouble("TaxPrice");
               itemList[i].sign = curBill.getInt("TaxType");
               // Columns are kept in fields by position, not by meaning: Disc goes to totalTax,
               // Extra to netTotal, BonusQty to discount, VATInclusive to minPrice and
               // VATExclusive to maxPrice. addItemEntries reads them back the same way.
               itemList[i].totalTax = curBill.getDouble("Disc");
               itemList[i].netTotal = curBill.getDouble("Extra");
               itemList[i].discount = curBill.getDouble("BonusQty");
               itemList[i].minPrice = curBill.getDouble("VATInclusive");
               itemList[i].maxPrice = curBill.getDouble("VATExclusive");
               itemList[i].reference = curBill.getGuid("MaterialGUID");
               itemList[i].flagA = curBill.getInt("UnityID");
               itemList[i].itemGuid = curBill.getGuid("CostGUID");
               // Gift pricing runs only with a non-zero bonus quantity, a bonus price selector and
               // both bonus accounts set; otherwise tax is not assigned here and addItemEntries
               // skips the gift lines when it is zero.
               if (itemList[i].discount != 0.0D && this.bonusPrice != 0 && !this.bonusAccGuid.equals("00000000-0000-0000-0000-000000000000") && !this.bonusContraAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  if (itemList[i].rate != 0.0D) {
                     itemList[i].discount /= itemList[i].rate;
                  }

                  itemList[i].tax = MaterialCostHelper.getUnitPrice(itemList[i].reference, this.bonusPrice, itemList[i].flagA);
               }
            }
         } finally {
            if (curBill != null) {
               curBill.close();
            }

         }

         // Sales lines are built before inventory lines, so they come first in entries and in the
         // saved entry.
         this.addItemEntries(itemList);
         if (this.perpetualInventory) {
            if (this.storeAccGuid.equals("00000000-0000-0000-0000-000000000000") || this.costAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
               throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_store_account));
            }

            // Per item with a non-zero amount, the cost from 2000-01-01 to the bill date is scaled
            // by the unit factor. Two opposite lines then move quantity × cost between the store
            // and cost accounts; e.g. quantity 2 and scaled cost 30 give 60 on each.
            for(int i = 0; i < this.itemCount; ++i) {
               if (itemList[i].quantity * itemList[i].totalDiscount != 0.0D) {
                  double cost = MaterialCostHelper.getCostByMethod(itemList[i].reference, this.costPrice, false, false, "2000-01-01", dateText) * itemList[i].rate;
                  String itemCost = itemList[i].itemGuid;
                  // An item without its own cost centre uses the bill's cost centre only when the
                  // pattern says costs belong to items.
                  if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                     itemCost = this.costGuid;
                  }

                  this.addEntry(this.storeAccGuid, this.costAccGuid, itemList[i].quantity * cost, itemCost, itemList[i].note, !this.isInput);
                  itemCost = itemList[i].itemGuid;
                  if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                     itemCost = this.costGuid;
                  }

                  this.addEntry(this.costAccGuid, this.storeAccGuid, itemList[i].quantity * cost, itemCost, itemList[i].note, this.isInput);
               }
            }
         }

         ArrayList recordList = new ArrayList();

         // Lines with neither a positive debit nor a positive credit are dropped. The debit
         // account maps to parentGuid, the credit account to unitGuid, the cost GUID to
         // accountGuid, the note text to name, the currency to storeGuid and rate, and the bill
         // date and time to notes and reference.
         for(int i = 0; i < this.entries.size(); ++i) {
            if (((ItemRecord2)this.entries.get(i)).quantity > 0.0D || ((ItemRecord2)this.entries.get(i)).unitPrice > 0.0D) {
               RecordData2 rd = new RecordData2();
               rd.guid = ArbSQLGlobal.newGuid();
               rd.parentGuid = ((ItemRecord2)this.entries.get(i)).name;
               rd.unitGuid = ((ItemRecord2)this.entries.get(i)).code;
               rd.quantity = ((ItemRecord2)this.entries.get(i)).quantity;
               rd.price = ((ItemRecord2)this.entries.get(i)).unitPrice;
               rd.storeGuid = ((ItemRecord2)this.entries.get(i)).unit;
               rd.rate = ((ItemRecord2)this.entries.get(i)).discount;
               rd.notes = dateText;
               rd.reference = billDateTime;
               rd.name = ((ItemRecord2)this.entries.get(i)).guid;
               rd.accountGuid = ((ItemRecord2)this.entries.get(i)).note;
               recordList.add(rd);
            }
         }

         int mergeMode;
         // Merging without contra gives 2, merging with contra 4, contra without merging 3, and
         // neither 5.
         if (!this.generateContraAccount && this.mergingEntry) {
            mergeMode = 2;
         } else if (this.mergingEntry) {
            mergeMode = 4;
         } else if (this.generateContraAccount) {
            mergeMode = 3;
         } else {
            mergeMode = 5;
         }

         // All lines go into the bill's EntryGUID in a single call, after every check that could
         // throw has passed.
         BillingUtils.saveEntryItems(c, this.EntryGUID, recordList, true, false, mergeMode);
      } else {
         // On SQL Server the entry is generated by a stored procedure.
         boolean isAsynchronous = false;
         // Warning settings or a missing view permission make the call asynchronous, which is
         // passed to the procedure and triggers the account limit check after it succeeds.
         if (AppSettings.isAccNatureWarning || AppSettings.isAccBalancesWarning || !BillingUtils.canView("allow_nature_account") || !BillingUtils.canView("allow_balance_account")) {
            isAsynchronous = true;
         }

         // The procedure receives the bill, the profile, the settings flags and translated labels
         // for material, gift, cash, bank and points lines.
         String query = " exec proGenerateEntryBill " + SqlText.quoteGuid(billGuid)
               + ", " + SqlText.quoteGuid(AppDatabase.profile.guid)
               + ", " + SqlText.booleanToSql(AppSettings.isAccepting)
               + ", " + SqlText.quoteUnicodeForDatabase(AppDatabase.getString(R.string.materials))
               + ", " + SqlText.quoteUnicodeForDatabase(AppDatabase.getString(R.string.gifts))
               + ", " + SqlText.quoteUnicodeForDatabase(AppDatabase.getString(R.string.cash_payment))
               + ", " + SqlText.quoteUnicodeForDatabase(AppDatabase.getString(R.string.bank_payment))
               + ", " + SqlText.quoteUnicodeForDatabase(AppDatabase.getString(R.string.points_payment))
               + ", " + SqlText.booleanToSql(isAsynchronous)
               + ", " + SqlText.booleanToSql(AppSettings.isAutoPrint)
               + ", " + SqlText.booleanToSql(AppSettings.isShowAlertAccPos)
               + ", " + SqlText.booleanToSql(AppSettings.isOfflineMode);
         ArbDbCursor curBill = this.database.rawQuery(query);

         try {
            curBill.moveToFirst();
            if (!curBill.isAfterLast()) {
               // State 1 means success; codes 2 to 14 pick a message, and every code other than 1
               // ends in the exception below.
               int procCode = curBill.getInt("State");
               if (procCode != 1) {
                  switch (procCode) {
                     case 2:
                        dateText = "Warning Therewas an error";
                        break;
                     case 3:
                        dateText = "Please confirm the cash account";
                        break;
                     case 4:
                        dateText = "Please confirm the bank account";
                        break;
                     case 5:
                        dateText = "Please confirm the credit card account";
                        break;
                     case 6:
                        dateText = "Please confirm the gift card account";
                        break;
                     case 7:
                        dateText = "Please confirm the paypal account";
                        break;
                     case 8:
                        dateText = "Please confirm the points account";
                        break;
                     case 9:
                        dateText = "Please confirm the disc account";
                        break;
                     case 10:
                        dateText = "Please confirm the extra account";
                        break;
                     case 11:
                        dateText = "Please confirm the tax account";
                        break;
                     case 12:
                        dateText = "Please confirm the vat account";
                        break;
                     case 13: {
                        StringBuilder errorMessage = new StringBuilder();
                        errorMessage.append(AppDatabase.translate("There was an error generating the entry bond"));
                        errorMessage.append("\n");
                        dateText = errorMessage.append(AppDatabase.translate("Indus unbalanced")).toString();
                        break;
                     }
                     case 14: {
                        StringBuilder errorMessage = new StringBuilder();
                        errorMessage.append(AppDatabase.translate("The main account cannot be used"));
                        errorMessage.append("\n");
                        // Code 14 appends the Name column of the result row to the message.
                        dateText = errorMessage.append(curBill.getStr("Name")).toString();
                        break;
                     }
                  }

                  throw new Exception(AppDatabase.translate(dateText));
               }

               // The open cursor is handed to checkAccountLimits before the finally block closes
               // it.
               if (isAsynchronous) {
                  AccountQueries.checkAccountLimits(c, curBill);
               }
            }
         } finally {
            if (curBill != null) {
               curBill.close();
            }

         }
      }

   }

   /**
    * Appends paired lines for each item amount, gift, item discount, item extra and VAT, then the
    * bill discount, extra, tax, cash and bank payments, and finally the customer cash transfer.
    * The two lines of each pair take opposite isPurchase values. Requires itemCount to match the
    * array length; nothing happens while EntryGUID is the all-zero GUID.
    */
   public final void addItemEntries(DocumentState[] item) throws Exception {
      if (!this.EntryGUID.equals("00000000-0000-0000-0000-000000000000")) {
         for(int i = 0; i < this.itemCount; ++i) {
            // Example: quantity 2 at price 50 with VATInclusive 15 gives 100 − 15 = 85 on both the
            // customer and the bill lines, because inclusive VAT is posted separately below.
            double val = item[i].quantity * item[i].totalDiscount;
            if (val != 0.0D) {
               String customerCost;
               if (this.costBelongsCustomer) {
                  customerCost = this.costGuid;
               } else {
                  customerCost = "00000000-0000-0000-0000-000000000000";
               }

               String customerNote;
               // A pay type 1 bill carries no customer name on its customer line.
               if (this.payType == 1) {
                  customerNote = "";
               } else {
                  customerNote = this.customerName;
               }

               this.addEntry(this.custAccGuid, this.billAccGuid, val - item[i].minPrice, customerCost, customerNote, this.isInput);
               String itemCost = item[i].itemGuid;
               if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                  itemCost = this.costGuid;
               }

               this.addEntry(this.billAccGuid, this.custAccGuid, item[i].quantity * item[i].totalDiscount - item[i].minPrice, itemCost, item[i].note, !this.isInput);
            }
         }

         for(int i = 0; i < this.itemCount; ++i) {
            // Gift lines use unit price × gift quantity; e.g. 3 gifts at 4 each give 12 between
            // the bonus contra and bonus accounts.
            if (item[i].discount != 0.0D && item[i].tax != 0.0D) {
               String itemCost = item[i].itemGuid;
               if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                  itemCost = this.costGuid;
               }

               this.addEntry(this.bonusContraAccGuid, this.bonusAccGuid, item[i].tax * item[i].discount, itemCost, AppDatabase.translate("Gifts"), this.isInput);
               itemCost = item[i].itemGuid;
               if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                  itemCost = this.costGuid;
               }

               this.addEntry(this.bonusAccGuid, this.bonusContraAccGuid, item[i].discount * item[i].tax, itemCost, item[i].note + " (" + AppDatabase.getString(R.string.gifts) + ")", !this.isInput);
            }
         }

         for(int i = 0; i < this.itemCount; ++i) {
            // Item discounts (Disc column) require the item discount account; this side flag is
            // the opposite of the sales lines, so a discount reduces the customer balance.
            if (item[i].totalTax != 0.0D) {
               if (this.discItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_discount_account));
               }

               String customerCost;
               if (this.costBelongsCustomer) {
                  customerCost = this.costGuid;
               } else {
                  customerCost = "00000000-0000-0000-0000-000000000000";
               }

               this.addEntry(this.custAccGuid, this.discItemAccGuid, item[i].totalTax, customerCost, "", !this.isInput);
               String itemCost = item[i].itemGuid;
               if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                  itemCost = this.costGuid;
               }

               this.addEntry(this.discItemAccGuid, this.custAccGuid, item[i].totalTax, itemCost, item[i].note, this.isInput);
            }
         }

         for(int i = 0; i < this.itemCount; ++i) {
            // Item extras (Extra column) follow the same side as the sales lines and require the
            // item extra account.
            if (item[i].netTotal != 0.0D) {
               if (this.extraItemAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_additional_account));
               }

               String customerCost;
               if (this.costBelongsCustomer) {
                  customerCost = this.costGuid;
               } else {
                  customerCost = "00000000-0000-0000-0000-000000000000";
               }

               this.addEntry(this.custAccGuid, this.extraItemAccGuid, item[i].netTotal, customerCost, "", this.isInput);
               String itemCost = item[i].itemGuid;
               if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                  itemCost = this.costGuid;
               }

               this.addEntry(this.extraItemAccGuid, this.custAccGuid, item[i].netTotal, itemCost, item[i].note, !this.isInput);
            }
         }

         for(int i = 0; i < this.itemCount; ++i) {
            // Inclusive and exclusive VAT are added together; the item note appears on the VAT
            // line only when the pattern asks for detailed tax entries.
            if (item[i].maxPrice + item[i].minPrice != 0.0D) {
               if (this.vatAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
                  throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_vat_account));
               }

               String customerCost;
               if (this.costBelongsCustomer) {
                  customerCost = this.costGuid;
               } else {
                  customerCost = "00000000-0000-0000-0000-000000000000";
               }

               this.addEntry(this.custAccGuid, this.vatAccGuid, item[i].maxPrice + item[i].minPrice, customerCost, "", this.isInput);
               String itemCost = item[i].itemGuid;
               if (itemCost.equals("00000000-0000-0000-0000-000000000000") && this.costBelongsItems) {
                  itemCost = this.costGuid;
               }

               String vatEntryNote = "";
               if (this.detailsTaxEntry) {
                  vatEntryNote = item[i].note;
               }

               this.addEntry(this.vatAccGuid, this.custAccGuid, item[i].maxPrice + item[i].minPrice, itemCost, vatEntryNote, !this.isInput);
            }
         }

         // Bill-level discount uses the bill's cost centre on the customer side when it belongs to
         // the customer or the total contra account, and on the discount account side when it
         // belongs to the account total.
         if (this.disc != 0.0D) {
            if (this.discAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
               throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_discount_account));
            }

            String totalCost;
            if (!this.costBelongsCustomer && !this.costBelongsAccTotalContra) {
               totalCost = "00000000-0000-0000-0000-000000000000";
            } else {
               totalCost = this.costGuid;
            }

            this.addEntry(this.custAccGuid, this.discAccGuid, this.disc, totalCost, "", !this.isInput);
            String accountCost;
            if (this.costBelongsAccTotal) {
               accountCost = this.costGuid;
            } else {
               accountCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(this.discAccGuid, this.custAccGuid, this.disc, accountCost, "", this.isInput);
         }

         if (this.extra != 0.0D) {
            if (this.extraAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
               throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_additional_account));
            }

            String totalCost;
            if (!this.costBelongsCustomer && !this.costBelongsAccTotalContra) {
               totalCost = "00000000-0000-0000-0000-000000000000";
            } else {
               totalCost = this.costGuid;
            }

            this.addEntry(this.custAccGuid, this.extraAccGuid, this.extra, totalCost, "", this.isInput);
            String accountCost;
            if (this.costBelongsAccTotal) {
               accountCost = this.costGuid;
            } else {
               accountCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(this.extraAccGuid, this.custAccGuid, this.extra, accountCost, "", !this.isInput);
         }

         if (this.tax != 0.0D) {
            if (this.taxAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
               throw new Exception(AppDatabase.getString(R.string.mes_please_confirm_tax_account));
            }

            String totalCost;
            if (!this.costBelongsCustomer && !this.costBelongsAccTotalContra) {
               totalCost = "00000000-0000-0000-0000-000000000000";
            } else {
               totalCost = this.costGuid;
            }

            this.addEntry(this.custAccGuid, this.taxAccGuid, this.tax, totalCost, "", this.isInput);
            String accountCost;
            if (this.costBelongsAccTotal) {
               accountCost = this.costGuid;
            } else {
               accountCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(this.taxAccGuid, this.custAccGuid, this.tax, accountCost, "", !this.isInput);
         }

         // Unlike discount, extra and tax, a payment whose account is unset is skipped silently
         // instead of throwing.
         if (this.payCash != 0.0D && !this.cashAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
            String totalCost;
            if (this.costBelongsCustomer || this.costBelongsAccTotalContra) {
               totalCost = this.costGuid;
            } else {
               totalCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(this.custAccGuid, this.cashAccGuid, this.payCash, totalCost, AppDatabase.getString(R.string.cash_payment), !this.isInput);
            String accountCost = this.costBelongsAccTotal ? this.costGuid : "00000000-0000-0000-0000-000000000000";
            this.addEntry(this.cashAccGuid, this.custAccGuid, this.payCash, accountCost, AppDatabase.getString(R.string.cash_payment), this.isInput);
         }

         if (this.payBank != 0.0D && !this.bankAccGuid.equals("00000000-0000-0000-0000-000000000000")) {
            String totalCost;
            if (this.costBelongsCustomer || this.costBelongsAccTotalContra) {
               totalCost = this.costGuid;
            } else {
               totalCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(this.custAccGuid, this.bankAccGuid, this.payBank, totalCost, AppDatabase.getString(R.string.bank_payment), !this.isInput);
            String accountCost;
            if (this.costBelongsAccTotal) {
               accountCost = this.costGuid;
            } else {
               accountCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(this.bankAccGuid, this.custAccGuid, this.payBank, accountCost, AppDatabase.getString(R.string.bank_payment), this.isInput);
         }

         // Moves the customer's balance from the bill account to the customer's own account.
         if (this.includeCustCashEntry && !this.prevCustAccGuid.equals("00000000-0000-0000-0000-000000000000") && !this.prevCustAccGuid.equals(this.custAccGuid)) {
            double balance = 0.0D;

            // The balance sums debit minus credit over lines whose debit account is the
            // customer's; e.g. lines of 100 debit and 30 credit give 70.
            for(int i = 0; i < this.entries.size(); ++i) {
               if (((ItemRecord2)this.entries.get(i)).name.equals(this.custAccGuid)) {
                  balance = ((ItemRecord2)this.entries.get(i)).quantity - ((ItemRecord2)this.entries.get(i)).unitPrice + balance;
               }
            }

            boolean firstSide;
            double firstAmount;
            // A negative balance flips the side and the sign; e.g. −40 posts 40 with the side
            // opposite isInput.
            if (balance > 0.0D) {
               firstSide = this.isInput;
               firstAmount = balance;
            } else {
               firstSide = !this.isInput;
               firstAmount = balance * -1.0D;
            }

            String firstDebit;
            String firstCredit;
            if (this.isInput) {
               firstDebit = this.custAccGuid;
               firstCredit = this.prevCustAccGuid;
            } else {
               firstDebit = this.prevCustAccGuid;
               firstCredit = this.custAccGuid;
            }

            String customerCost;
            if (this.costBelongsCustomer) {
               customerCost = this.costGuid;
            } else {
               customerCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(firstDebit, firstCredit, firstAmount, customerCost, "", firstSide);
            boolean secondSide;
            // The second line uses the side opposite the first and swapped accounts, so the pair
            // moves the balance between the bill account and the customer's own account.
            if (balance > 0.0D) {
               secondSide = !this.isInput;
            } else {
               balance *= -1.0D;
               secondSide = this.isInput;
            }

            String secondDebit;
            String secondCredit;
            if (this.isInput) {
               secondDebit = this.prevCustAccGuid;
               secondCredit = this.custAccGuid;
            } else {
               secondDebit = this.custAccGuid;
               secondCredit = this.prevCustAccGuid;
            }

            if (this.costBelongsCustomer) {
               customerCost = this.costGuid;
            } else {
               customerCost = "00000000-0000-0000-0000-000000000000";
            }

            this.addEntry(secondDebit, secondCredit, balance, customerCost, "", secondSide);
         }
      }

   }

   // Adds one entry line; non-positive amounts are skipped and the flag selects the credit side.
   public final void addEntry(String debitAccountGuid, String creditAccountGuid, double quantity, String itemGuid, String note, boolean isPurchase) {
      // Example: addEntry(A, B, 50, …, true) stores debit 0 and credit 50, while false stores
      // debit 50 and credit 0; the debit account always goes into name and the credit account into
      // code.
      int side;
      if (isPurchase) {
         side = 2;
      } else {
         side = 1;
      }

      double creditAmount = 0.0D;
      // Zero or negative amounts add no line, so a negative item total or a zero payment never
      // reaches entries.
      if (quantity <= 0.0D) {
         return;
      }

      if (side == 2) {
         creditAmount = quantity;
         quantity = 0.0D;
      }

      // The cost centre is kept in note and the note text in guid, and generateEntry reads them
      // back in that layout.
      ItemRecord2 tmp = new ItemRecord2();
      tmp.name = debitAccountGuid;
      tmp.code = creditAccountGuid;
      tmp.quantity = quantity;
      tmp.unitPrice = creditAmount;
      tmp.note = itemGuid;
      tmp.unit = this.currencyGuid;
      tmp.discount = this.currencyVal;
      tmp.guid = note;
      this.entries.add(tmp);
   }
}
