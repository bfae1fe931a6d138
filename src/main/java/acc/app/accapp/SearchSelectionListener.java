/*
 * Forwards a material guid picked in MaterialSearchDialog to the base screen's applySelection,
 * always passing false as the second argument.
 */
package acc.app.accapp;

public final class SearchSelectionListener implements MaterialSearchDialog.OnMaterialSelectedListener {
  public final PosTouchBase base;

  public SearchSelectionListener(PosTouchBase base) {
    this.base = base;
  }

  @Override
  public void onSelected(String materialGuid) {
    base.applySelection(materialGuid, false);
  }
}
