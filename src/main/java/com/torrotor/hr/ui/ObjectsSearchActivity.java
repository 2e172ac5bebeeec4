/*
 * Declares an empty class in the UI package.
 */
package com.torrotor.hr.ui;

public class ObjectsSearchActivity {
}
