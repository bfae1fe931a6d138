/*
 * Holds arrays of string resource IDs used as option labels, plus one array of already-translated
 * status names. Several arrays come in pairs whose WithNone variant puts R.string.none first,
 * which moves every label of the base array up by one index. The fields are final references only,
 * so any caller can still reassign the int elements, and every reader sees that change.
 */
package app.main;

import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.DbPaths;

import com.taldavik.delivery.R;

public final class OptionLabels extends DbPaths {

    public static final int[] orderActions = new int[]{
            R.string.open,
            R.string.hold,
            R.string.close,
            R.string.delete
    };

    /**
     * These are the same four actions as orderActions, shifted by one. For example, open is index
     * 0 there and index 1 here, with none at 0.
     */
    public static final int[] orderActionsWithNone = new int[]{
            R.string.none,
            R.string.open,
            R.string.hold,
            R.string.close,
            R.string.delete
    };

    public static final int[] paymentTypes = new int[]{
            R.string.cash,
            R.string.futures,
            R.string.bank,
            R.string.credit_card,
            R.string.gift_card,
            R.string.paypal
    };

    /**
     * This is paymentTypes with none put first, so cash moves from index 0 to 1 and paypal from 5
     * to 6.
     */
    public static final int[] paymentTypesWithNone = new int[]{
            R.string.none,
            R.string.cash,
            R.string.futures,
            R.string.bank,
            R.string.credit_card,
            R.string.gift_card,
            R.string.paypal
    };

    public static final int[] orderTypes = new int[]{
            R.string.internal,
            R.string.external,
            R.string.hospitality,
            R.string.delivery
    };

    /**
     * This is orderTypes with none put first; delivery is index 3 in orderTypes but index 4 here.
     */
    public static final int[] orderTypesWithNone = new int[]{
            R.string.none,
            R.string.internal,
            R.string.external,
            R.string.hospitality,
            R.string.delivery
    };

    /**
     * Five printer kinds with printer_general at 0; the way a printer is connected is listed
     * separately in connectionTypes.
     */
    public static final int[] printerTypes = new int[]{
            R.string.printer_general,
            R.string.thermal_printer,
            R.string.epson,
            R.string.bixolon,
            R.string.sunmi
    };

    public static final int[] connectionTypes = new int[]{
            R.string.bluetooth,
            R.string.network,
            R.string.usb
    };

    /**
     * Fourteen paper-size labels in this order: two 58 entries, eight 80 entries and four 100
     * entries.
     */
    public static final int[] paperSizes = new int[]{
            R.string.size_paper_58a,
            R.string.size_paper_58b,
            R.string.size_paper_80a,
            R.string.size_paper_80b,
            R.string.size_paper_80c,
            R.string.size_paper_80d,
            R.string.size_paper_80e,
            R.string.size_paper_80f,
            R.string.size_paper_80g,
            R.string.size_paper_80h,
            R.string.size_paper_100a,
            R.string.size_paper_100b,
            R.string.size_paper_100c,
            R.string.size_paper_100d
    };

    /** Bill pattern types by BillType: 0 purchase, 1 sales, 2 sales return, 3 purchase return. */
    public static final int[] billTypes = new int[]{
            R.string.purchase,
            R.string.sales,
            R.string.sales_return,
            R.string.purchase_return
    };

    /** Cost price methods: 0 the last purchase, 1 the average of purchases (BillingUtils.computeAssemblyCosts). */
    public static final int[] costPriceTypes = new int[]{
            R.string.last_purchase,
            R.string.average_purchase
    };

    /**
     * This refers to the very same array object as costPriceTypes, not a copy, so changing an
     * element through either name shows in both.
     */
    public static final int[] costPrices = costPriceTypes;

    /** Operations of a record's usage status (UserStatus): added, modified, deleted. */
    public static final int[] operations = new int[]{
            R.string.add,
            R.string.modified,
            R.string.delete
    };

    /**
     * Nine interface-language labels, with English first.
     */
    public static final int[] languages = new int[]{
            R.string.acc_english,
            R.string.acc_arabic,
            R.string.acc_french,
            R.string.acc_german,
            R.string.acc_turkish,
            R.string.acc_kurdish,
            R.string.acc_chinese,
            R.string.acc_spanish,
            R.string.acc_indonesian
    };

    /**
     * Unlike the other fields, this holds resolved text. getLangText runs only once, while
     * OptionLabels is being initialized, so these names stay in whatever language was current at
     * that moment.
     */
    public static final String[] statusNames = new String[]{
            AppDatabase.getLangText(R.string.new1),
            AppDatabase.getLangText(R.string.active),
            AppDatabase.getLangText(R.string.present),
            AppDatabase.getLangText(R.string.canceled),
            AppDatabase.getLangText(R.string.delayed)
    };

    /**
     * Ten levels with none at 0. Indexes 1 to 7 (wholesale through offer) match
     * priceLevelsWithCost, while the_last and latest_custom_price exist only here, at indexes 8
     * and 9.
     */
    public static final int[] priceLevels = new int[]{
            R.string.none,
            R.string.wholesale,
            R.string.wholesale_half,
            R.string.distributor,
            R.string.export,
            R.string.mafraq,
            R.string.consumer,
            R.string.offer,
            R.string.the_last,
            R.string.latest_custom_price
    };
    /**
     * Eight entries: cost takes index 0 where priceLevels has none, and the list ends at offer.
     */
    public static final int[] priceLevelsWithCost = new int[]{
            R.string.cost,
            R.string.wholesale,
            R.string.wholesale_half,
            R.string.distributor,
            R.string.export,
            R.string.mafraq,
            R.string.consumer,
            R.string.offer
    };

    /**
     * last_purchase and average_purchase sit at indexes 2 and 5 here but at 0 and 1 in
     * costPriceTypes, so the indexes of the two arrays do not line up.
     */
    public static final int[] costMethods = new int[]{
            R.string.maximum,
            R.string.middle,
            R.string.last_purchase,
            R.string.last_deductions_additions,
            R.string.default1,
            R.string.average_purchase
    };

    /**
     * This is costMethods followed by priceLevelsWithCost. The first six entries keep the indexes
     * they have in costMethods, and entry 6 + k equals priceLevelsWithCost[k]; for example,
     * wholesale is at index 7.
     */
    public static final int[] costMethodsAndLevels = new int[]{
            R.string.maximum,
            R.string.middle,
            R.string.last_purchase,
            R.string.last_deductions_additions,
            R.string.default1,
            R.string.average_purchase,
            R.string.cost,
            R.string.wholesale,
            R.string.wholesale_half,
            R.string.distributor,
            R.string.export,
            R.string.mafraq,
            R.string.consumer,
            R.string.offer
    };

    public static final int[] transactionTypes = new int[]{
            R.string.buy,
            R.string.sale,
            R.string.returned_buy,
            R.string.returned_sale,
            R.string.input,
            R.string.output
    };

    /**
     * Four daily report kinds, with revenue first and disability last.
     */
    public static final int[] dailyReportTypes = new int[]{
            R.string.daily_revenue,
            R.string.daily_expenses,
            R.string.surplus,
            R.string.disability
    };

    public static final int[] salesTypes = new int[]{
            R.string.touch_sales,
            R.string.barcode_sales
    };

    /**
     * sale and returned_sale are at indexes 0 and 1 here, whereas transactionTypes holds them at 1
     * and 3.
     */
    public static final int[] saleReturnTypes = new int[]{
            R.string.sale,
            R.string.returned_sale
    };

    public static final int[] secondaryScreenTypes = new int[]{
            R.string.none,
            R.string.secondary_screen,
            R.string.sunmi_t1mini,
            R.string.screen_vfd,
            R.string.secondary_screen_full
    };

    /**
     * Six unit labels with the default unit at 0, so first_unit is index 1.
     */
    public static final int[] unitNames = new int[]{
            R.string.default_unit,
            R.string.first_unit,
            R.string.second_unit,
            R.string.third_unit,
            R.string.fourth_unit,
            R.string.five_unit
    };

    /**
     * none is at 0, then add, modified and delete at 1 to 3, which is one above their places in
     * operations, and print is at 4.
     */
    public static final int[] itemActions = new int[]{
            R.string.none,
            R.string.add,
            R.string.modified,
            R.string.delete,
            R.string.print
    };

    /**
     * none is at 0, followed by the bill's number, code and info at 1 to 3.
     */
    public static final int[] billInfoTypes = new int[]{
            R.string.none,
            R.string.bill_number,
            R.string.bill_code,
            R.string.bill_info
    };

    /**
     * Nine tax systems with none at 0; the Saudi system has two entries, one for each phase.
     */
    public static final int[] taxSystems = new int[]{
            R.string.none,
            R.string.saudi_system_first_phase,
            R.string.saudi_system_second_phase,
            R.string.egypt_system,
            R.string.lebanon_system,
            R.string.turkish_system,
            R.string.iraqi_system,
            R.string.malaysia_system,
            R.string.yemeni_system
    };

    public static final int[] dateTypeLabels = new int[]{
            R.string.acc_date,
            R.string.type
    };

    /**
     * Twelve column headers, with code first and profit last.
     */
    public static final int[] materialColumns = new int[]{
            R.string.code,
            R.string.material,
            R.string.group,
            R.string.part,
            R.string.cost_center,
            R.string.unity,
            R.string.qty,
            R.string.price,
            R.string.total,
            R.string.cost,
            R.string.balance,
            R.string.profit
    };

    public static final int[] accountTypes = new int[]{
            R.string.normal_account,
            R.string.final_account,
            R.string.assembly_account,
            R.string.distributive_account
    };

    public static final int[] offerTypes = new int[]{
            R.string.grants_offers,
            R.string.discounts_offers
    };

    public static final int[] warehouseTypes = new int[]{
            R.string.warehouse,
            R.string.service
    };

    public static final int[] warnOptions = new int[]{
            R.string.warn,
            R.string.deny
    };

    public static final int[] generalSettingTabs = new int[]{
            R.string.general,
            R.string.point_of_sale,
            R.string.maps,
            R.string.point_of_sale,
            R.string.distributor,
            R.string.search_window
    };

    public static final int[] screenSettingTabs = new int[]{
            R.string.general,
            R.string.waiter,
            R.string.delivery,
            R.string.catalogue,
            R.string.display_screen,
            R.string.orders_screen
    };
}
