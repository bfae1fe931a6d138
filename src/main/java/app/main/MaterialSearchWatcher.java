package app.main;

import acc.app.accapp.ListMaterials;

import android.text.Editable;
import android.text.TextWatcher;

// ══════════════════════════════════════════════════════════════
// ★ مُستمع / مُنصت لتغيير نص مربع البحث عن المواد.
// ★ عند تعديل البحث، يستدعي ListMaterials لتحديث القائمة المفلترة باعتماد النص الجديد.

public final class MaterialSearchWatcher implements TextWatcher {

	// ★ الإشارة إلى شاشة المواد الرئيسية
	public final ListMaterials materials;
	

     public MaterialSearchWatcher(final ListMaterials materials) {
          
          this.materials = materials;
     }

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
		{}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{}

	// ★ عند تعديل نص البحث، نمرر النص بعد حذف الفراغات الطرفية إلى بحث المهايئ
	@Override
	public void afterTextChanged(Editable editable) {

		// The text is read from the search box rather than from the Editable. Edge spaces are
		// trimmed, so " abc " searches "abc".
		String charSequence = materials.searchEdit.getText().toString().trim();
		materials.adapter.search(charSequence);
	}
}
