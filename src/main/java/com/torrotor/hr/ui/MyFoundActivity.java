/*
 * Declares MyFoundActivity as an empty class with no members or behaviour.
 */
package com.torrotor.hr.ui;

public class MyFoundActivity{}
