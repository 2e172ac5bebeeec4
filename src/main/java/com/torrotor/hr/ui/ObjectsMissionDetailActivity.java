/*
 * Declares an empty class with no fields, methods or behavior.
 */
package com.torrotor.hr.ui;

public class ObjectsMissionDetailActivity {}
