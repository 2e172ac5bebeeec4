/*
 * Declares an empty class with no fields, methods or behaviour of its own.
 */
package com.torrotor.hr.ui;

public class NoteLookPhotoActivity {
}
