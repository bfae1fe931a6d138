/*
 * Looks up the customer at a reported location and selects it in the POS screen's customer picker.
 * An exact latitude and longitude match is tried first. Failing that, the first customer inside a
 * small box around the point is taken, and if neither query finds one a not-found message is
 * shown. Errors are logged, not rethrown.
 */
package app.main;

import acc.app.accapp.PosTouchBase;
import acc.db.arbdatabase.AppDatabase;
import acc.db.arbdatabase.LocationHelper;

import arb.mhm.arbsqlserver.ArbSQLClass;
import arb.mhm.arbstandard.ArbClass;
import arb.mhm.arbstandard.ArbGlobal;

import com.taldavik.delivery.R;

@SuppressWarnings({"unused", "ConstantConditions", "UnnecessaryLocalVariable"})
public final class LocationSearchListener implements LocationHelper.OnLocationListener {

    public final PosTouchBase activity;

    @Override
    public void onLocation(ArbClass.ArbTLocation loc) {
        PosTouchBase r = activity;
        try {
            ArbGlobal.addMes("searchCustomerLocation: " + loc.lat + " , " + loc.lon);

            // Limiting to one row needs top 1 on MSSQL and a trailing limit 1 on other engines, so
            // each query is built in two parts around the where clause.
            String sql = AppDatabase.getSqlDb()
                    .typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " Select   top 1 " : " Select  ";
            sql += " GUID from Customers " + " where Latitude = " +
                    '\'' + Double.toString(loc.lat) + '\'' +
                    " and Longitude = " +
                    '\'' + Double.toString(loc.lon) + '\'' + " ";

            if (AppDatabase.getSqlDb()
                    .typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                sql += " limit 1 ";

            // getValueSQL is given the zero GUID as its default, and a zero result sends the
            // lookup on to the box query.
            String myCustomerGUID = AppDatabase.getSqlDb()
                    .getValueSQL(sql, "GUID", "00000000-0000-0000-0000-000000000000");
            if (!myCustomerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                r.customersEdit.setGUID(myCustomerGUID);
            } else {

                // The box is open on every side. For 24.5, 46.7 it keeps latitudes strictly
                // between about 24.49999 and 24.50001, and longitudes between about 46.69999 and
                // 46.70001.
                double minLatitude = 0.00001;
                double minLongitude = 0.00001;

                double diffLat = loc.lat + minLatitude;
                double diffLon = loc.lon + minLongitude;

                String sql3 = AppDatabase.getSqlDb()
                        .typeSQL == ArbSQLClass.TypeSQL.MSSQL ? " Select top 1 GUID from Customers " : " Select GUID from Customers ";

                sql3 += " where (Latitude"
                        + " > " + '\'' + Double.toString(loc.lat - minLatitude)
                        + '\'' + " and Longitude"
                        + " > " + '\'' + Double.toString(loc.lon - minLongitude)
                        + '\'' + ")" + " ";

                sql3 += " and (Latitude"
                        + " < " + '\'' + Double.toString(diffLat)
                        + '\'' + " and Longitude"
                        + " < " + '\'' + Double.toString(diffLon)
                        + '\'' + ")" + " ";

                // When several customers fall in the box, the one with the lowest latitude, then
                // the lowest longitude, is chosen.
                sql3 += " order by Latitude, Longitude ";

                if (AppDatabase.getSqlDb().typeSQL != ArbSQLClass.TypeSQL.MSSQL)
                    sql3 += " limit 1 ";

                myCustomerGUID = AppDatabase.getSqlDb()
                        .getValueSQL(sql3, "GUID", "00000000-0000-0000-0000-000000000000");
                if (!myCustomerGUID.equals("00000000-0000-0000-0000-000000000000")) {
                    r.customersEdit.setGUID(myCustomerGUID);
                } else {
                    r.showMes(R.string.not_found);
                }
            }

        } catch (Exception err2) {
            ArbGlobal.addError("Acc982", err2);
        }
    }

    public LocationSearchListener(PosTouchBase base) {
        super();
        this.activity = base;
    }
}
