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

    /**
     * Fills the form from position index of the parallel arrays and saves the record. Every array
     * must have more than index entries.
     */
    @Override
    public final void run() {
        int index = this.index;
        SmartMaterials materials = this.materials;

        try {
            materials.clearFields();
            materials.editName.setText(materials.names[index]);

            materials.editLatinName.setText(materials.latinNames[index]);
            materials.editPrice.setText(materials.prices[index]);

            materials.editPrice3.setText(materials.prices3[index]);
            materials.editUnit00.setText(materials.units00[index]);

            materials.editBarcode.setText(materials.barcodes[index]);
            materials.editUnit02.setText(materials.units02[index]);

            materials.editUnit02Factor.setText(materials.unit02Factors[index]);
            // Group and part are found by name, with single quotes doubled for the SQL literal.
            String strGroupGUID = AppDatabase.getDatabase().getValueGuid("Groups", "GUID", "Name='"
                    + materials.groups[index].replace("'", "''") + "'");
            materials.editGroup.setGUID(strGroupGUID);

            String strPartGUID = AppDatabase.getDatabase().getValueGuid("Parts", "GUID", "Name='"
                    + materials.parts[index].replace("'", "''") + "'");
            materials.editPart.setGUID(strPartGUID);

            // Each name that fails to save is appended to invalidNames on a new line.
            if (!materials.saveRecord(true, true)) {
                String cur = "\n" + materials.names[index];
                materials.invalidNames += cur;
                ArbGlobal.addMes(materials.names[index]);
            }
        } catch (Exception e) {
            ArbGlobal.addError("Acc351", e);
        } finally {
            // waitingForUi is cleared on every path, including exceptions.
            materials.waitingForUi = false;
        }
    }
}
