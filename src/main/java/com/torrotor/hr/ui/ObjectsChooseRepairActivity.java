/*
 * Declares an empty activity class with no members or behaviour.
 */
package com.torrotor.hr.ui;

public class ObjectsChooseRepairActivity {
}
