/*
 * Fills the SmartMaterials edit fields from one index of its parallel arrays, resolves the group
 * and part names to GUIDs, and saves the record. Names whose save fails are appended to
 * invalidNames. waitingForUi is cleared in finally, whatever the outcome.
 */
package app.main;

import acc.app.accapp.SmartMaterials;
import acc.db.arbdatabase.AppDatabase;

import arb.mhm.arbstandard.ArbGlobal;

public final class MaterialFillRunnable implements Runnable {
    public final SmartMaterials materials;
    public final int index;

    public MaterialFillRunnable(SmartMaterials materials, int index) {
        this.materials = materials;
        this.index = index;
    }

    @Override
    public final void run() {
        int index = this.index;
        SmartMaterials materials = this.materials;

        try {
            // Clears the fields first so values from the previous row do not carry into this save.
            materials.clearFields(true);
            materials.nameEdit.setText(materials.names[index]);

            materials.latinNameEdit.setText(materials.ltNames[index]);
            materials.consumer.setText(materials.prices[index]);

            materials.consumer3.setText(materials.prices3[index]);
            materials.unity.setText(materials.units00[index]);

            materials.barcode.setText(materials.barcodes[index]);
            materials.unit2.setText(materials.units02[index]);

            materials.unit2Factor.setText(materials.unit02Facts[index]);
            // Quotes in the name are doubled for the SQL literal, so O'Neil is matched as O''Neil.
            String strGroupGUID = AppDatabase.getDatabase().getValueGuid("Groups", "GUID", "Name='"
                    + materials.groups[index].replace("'", "''") + "'");
            materials.groupsEdit.setGUID(strGroupGUID);

            String strPartGUID = AppDatabase.getDatabase().getValueGuid("Parts", "GUID", "Name='"
                    + materials.parts[index].replace("'", "''") + "'");
            materials.partsEdit.setGUID(strPartGUID);

            // saveRecord returning false adds a newline and the name, building a list with one
            // line per failed row.
            if (!materials.saveRecord(true, true)) {
                materials.invalidNames += "\n" + materials.names[index];
                ArbGlobal.addMes(materials.names[index]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        } finally {
            materials.waitingForUi = false;
        }
    }
}
