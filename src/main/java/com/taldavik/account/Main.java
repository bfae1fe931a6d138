/*
 * Subclasses MainActivity; its onCreate override only hands the saved state to the superclass.
 */
package com.taldavik.account;

import app.main.MainActivity;

import android.os.Bundle;

public class Main extends MainActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
