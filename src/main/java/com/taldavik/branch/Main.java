/*
 * Subclasses MainActivity with an empty body, so all behaviour is inherited.
 */
package com.taldavik.branch;

import app.main.MainActivity;

public class Main extends MainActivity {
}
