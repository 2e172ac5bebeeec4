/*
 * Empty class with no fields or methods.
 */
package com.torrotor.hr.model;

public class Merchants {
}
