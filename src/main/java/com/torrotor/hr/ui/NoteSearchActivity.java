/*
 * Declares NoteSearchActivity as an empty class with no fields or methods.
 */
package com.torrotor.hr.ui;

public class NoteSearchActivity {
}
