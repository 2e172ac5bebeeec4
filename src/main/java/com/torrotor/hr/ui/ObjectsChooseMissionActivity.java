/*
 * Declares an empty class with no fields, methods or superclass.
 */
package com.torrotor.hr.ui;

public class ObjectsChooseMissionActivity {

}
